package cn.rentetix.lawyer.net;

import a.a.h_2;

import b.ab;
import b.b.a_2;
import b.v;
import b.w;
import b.x;

import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.net.json.AdResponseJson;
import cn.rentetix.lawyer.net.json.CommunityListResponseJson;
import cn.rentetix.lawyer.net.json.DemandDetailResponseJson;
import cn.rentetix.lawyer.net.json.GetDoneTripDetailResponseJson;
import cn.rentetix.lawyer.net.json.LawyerLoginOrRegisterByMessageResponseJson;
import cn.rentetix.lawyer.net.json.LawyerLoginResponseJson;
import cn.rentetix.lawyer.net.json.LawyerSendMessageResponseJson;
import cn.rentetix.lawyer.net.json.ModifyDemandStateResponseJson;
import cn.rentetix.lawyer.net.json.ModifyLawyerInfoResponseJson;
import cn.rentetix.lawyer.net.json.NeedsResponseJson;
import cn.rentetix.lawyer.net.json.PersonInfoResponseJson;
import cn.rentetix.lawyer.net.json.PublishTripResponseJson;
import cn.rentetix.lawyer.net.json.RecordShareJson;
import cn.rentetix.lawyer.net.json.ResetPasswordResponseJson;
import cn.rentetix.lawyer.net.json.SignInWorkspaceResponseJson;
import cn.rentetix.lawyer.net.json.TripAndPersonalInfoResponseJson;
import cn.rentetix.lawyer.net.json.TripChangeStatusResponseJson;
import cn.rentetix.lawyer.net.json.TripDetailResponseJson;
import cn.rentetix.lawyer.net.json.TripFazhijiangzuoFinishResponseJson;
import cn.rentetix.lawyer.net.json.TripListResponseJson;
import cn.rentetix.lawyer.net.json.TripWorkspaceRecordResponseJson;
import cn.rentetix.lawyer.net.json.UpdateLawyerInfoResponseJson;
import cn.rentetix.lawyer.net.json.UpdateTripResponseJson;
import cn.rentetix.lawyer.net.json.UploadAvatarResponseJson;

import com.a.a.e_2;

import d.a.a.h;
import d.n;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 网络接口
 */
public class LawyerHttp {

    private static final int DEFAULT_TIMEOUT = 10;

    private static LawyerHttp instance;

    private n mRetrofit;
    private LawyerApi mLinApi;

    /**
     * 打印log
     */
    private static a_2 loggingInterceptor = new a_2()
            .a(a_2.a_3.BODY);

    /**
     * OkHttpClient
     */
    public static x getOkHttpClient() {

        return new x.a_2()
                .a(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .a(loggingInterceptor)
                .a(SSLSocketClient.getSSLSocketFactory())
                .a(SSLSocketClient.getHostnameVerifier())
                .tT();
    }

    public static LawyerHttp getInstance() {

        if (instance == null) {

            synchronized (LawyerHttp.class) {

                if (instance == null) {

                    instance = new LawyerHttp();
                }
            }
        }

        return instance;
    }

    public static void clear() {

        instance = null;
    }

    private LawyerHttp() {

        x okHttpClient = getOkHttpClient();

        mRetrofit = new n.a_2()
                .a(okHttpClient)
                .a(d.b.a.a_2.xU())
                .a(h.xT())
                .cJ(ServerConfig.getApiBaseUrl())
                .xP();

        mLinApi = mRetrofit.x(LawyerApi.class);
    }

    public void loginByUsernamePassword(h_2<LawyerLoginResponseJson> response, String tranCode,
                                        e_2 params) {

        mLinApi.loginByUsernamePassword(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void publishTrip(h_2<PublishTripResponseJson> response, String tranCode, e_2 params) {

        mLinApi.publishTrip(tranCode, RequestBuilder.signBody(params, tranCode), RequestBuilder.toRequestBody(params))
                .b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void updateTrip(h_2<UpdateTripResponseJson> response, String tranCode, e_2 params) {

        mLinApi.updateTrip(tranCode, RequestBuilder.signBody(params, tranCode), RequestBuilder.toRequestBody(params))
                .b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void modifyLawyerInfo(h_2<ModifyLawyerInfoResponseJson> response, String tranCode,
                                 e_2 params) {

        mLinApi.modifyLawyerInfo(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void loginOrRegisterByPhoneNumberAndMessageCode(
            h_2<LawyerLoginOrRegisterByMessageResponseJson> response, String tranCode,
            e_2 params) {

        mLinApi.loginOrRegisterByPhoneNumberAndMessageCode(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void sendIdentifyingCode(h_2<LawyerSendMessageResponseJson> response, String tranCode,
                                    e_2 params) {

        mLinApi.sendIdentifyingCode(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void updateLawyerInfo(h_2<UpdateLawyerInfoResponseJson> response, String tranCode,
                                 e_2 params) {

        mLinApi.updateLawyerInfo(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void resetPassword(h_2<ResetPasswordResponseJson> response, String tranCode,
                              e_2 params) {

        mLinApi.resetPassword(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getRoute(h_2<TripListResponseJson> response, String tranCode, e_2 params) {

        mLinApi.getRoute(tranCode, RequestBuilder.signBody(params, tranCode), RequestBuilder.toRequestBody(params))
                .b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getPersonInfo(h_2<PersonInfoResponseJson> response, String tranCode, e_2 params) {

        mLinApi.getPersonInfo(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getTripDetail(h_2<TripDetailResponseJson> response, String tranCode, e_2 params) {

        mLinApi.getTripDetail(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void signInWorkSpace(h_2<SignInWorkspaceResponseJson> response, String tranCode,
                                e_2 params) {

        mLinApi.signInWorkSpace(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getTripAndPersonalInfo(h_2<TripAndPersonalInfoResponseJson> response, String tranCode,
                                       e_2 params) {

        mLinApi.getTripAndPersonalInfo(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getTripWorkspaceRecord(h_2<TripWorkspaceRecordResponseJson> response, String tranCode,
                                       e_2 params) {

        mLinApi.tripWorkspaceRecord(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void fazhijiangzuoFinish(h_2<TripFazhijiangzuoFinishResponseJson> response, String tranCode,
                                    e_2 params) {

        mLinApi.fazhijiangzuoFinish(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void changeTripStatus(h_2<TripChangeStatusResponseJson> response, String tranCode,
                                 e_2 params) {

        mLinApi.changeTripStatus(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getDoneTripDetail(h_2<GetDoneTripDetailResponseJson> response, String tranCode,
                                  e_2 params) {

        mLinApi.getDoneTripDetail(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getCommunityList(h_2<CommunityListResponseJson> response, String tranCode,
                                 e_2 params) {

        mLinApi.getCommunityList(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getNeeds(h_2<NeedsResponseJson> response, String tranCode,
                         e_2 params) {

        mLinApi.getNeeds(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getDemandDetail(h_2<DemandDetailResponseJson> response, String tranCode,
                            e_2 params) {

        mLinApi.demandDetail(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void modifyDemandState(h_2<ModifyDemandStateResponseJson> response, String tranCode,
                                  e_2 params) {

        mLinApi.modifyDemandState(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getAd(h_2<AdResponseJson> response, String tranCode,
                      e_2 params) {

        mLinApi.getAd(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void getRecordShare(h_2<RecordShareJson> response, String tranCode,
                      e_2 params) {

        mLinApi.getRecordShare(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public void uploadAvatar(h_2<UploadAvatarResponseJson> response, String token, String tranCode,
                             File file, String upId, String upType, String appVersion, String busDate, String busTime,
                             String deviceId, String tranCodeMethod) {

        HashMap<String, ab> params = new HashMap<>();
        params.put("upId", toTextRequestBody(upId));
        params.put("upType", toTextRequestBody(upType));
        params.put("appVersion", toTextRequestBody(appVersion));
        params.put("busDate", toTextRequestBody(busDate));
        params.put("busTime", toTextRequestBody(busTime));
        params.put("deviceId", toTextRequestBody(deviceId));
        params.put("tranCode", toTextRequestBody(tranCodeMethod));

        ab requestBody = ab.a(
                v.cc("image/*"), file);
        w.b_2 body = w.b_2.a("upFile", file.getName(), requestBody);

        mLinApi.uploadAvatar(token, tranCode, params, body).b(a.a.h.a_2.si()).c(a.a.h.a_2.si()).a(a.a.a.b.a_2.rG()).a(response);
    }

    public static ab toTextRequestBody(String value) {

        return ab.a(v.cc("application/json"), value);
    }

}
