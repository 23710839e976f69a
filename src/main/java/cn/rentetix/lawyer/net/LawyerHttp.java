package cn.rentetix.lawyer.net;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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

import com.alibaba.fastjson.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 网络接口
 */
public class LawyerHttp {

    private static final int DEFAULT_TIMEOUT = 10;

    private static volatile LawyerHttp instance;

    private Retrofit mRetrofit;
    private LawyerApi mLinApi;

    /**
     * 打印log
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BASIC);

    /**
     * OkHttpClient
     */
    public static OkHttpClient getOkHttpClient() {

        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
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

        OkHttpClient okHttpClient = getOkHttpClient();

        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerConfig.getApiBaseUrl())
                .build();

        mLinApi = mRetrofit.create(LawyerApi.class);
    }

    public void loginByUsernamePassword(Observer<LawyerLoginResponseJson> response, String tranCode,
                                        JSONObject params) {

        mLinApi.loginByUsernamePassword(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void publishTrip(Observer<PublishTripResponseJson> response, String tranCode, JSONObject params) {

        mLinApi.publishTrip(tranCode, RequestBuilder.signBody(params, tranCode), RequestBuilder.toRequestBody(params))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void updateTrip(Observer<UpdateTripResponseJson> response, String tranCode, JSONObject params) {

        mLinApi.updateTrip(tranCode, RequestBuilder.signBody(params, tranCode), RequestBuilder.toRequestBody(params))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void modifyLawyerInfo(Observer<ModifyLawyerInfoResponseJson> response, String tranCode,
                                 JSONObject params) {

        mLinApi.modifyLawyerInfo(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void loginOrRegisterByPhoneNumberAndMessageCode(
            Observer<LawyerLoginOrRegisterByMessageResponseJson> response, String tranCode,
            JSONObject params) {

        mLinApi.loginOrRegisterByPhoneNumberAndMessageCode(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void sendIdentifyingCode(Observer<LawyerSendMessageResponseJson> response, String tranCode,
                                    JSONObject params) {

        mLinApi.sendIdentifyingCode(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void updateLawyerInfo(Observer<UpdateLawyerInfoResponseJson> response, String tranCode,
                                 JSONObject params) {

        mLinApi.updateLawyerInfo(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void resetPassword(Observer<ResetPasswordResponseJson> response, String tranCode,
                              JSONObject params) {

        mLinApi.resetPassword(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getRoute(Observer<TripListResponseJson> response, String tranCode, JSONObject params) {

        mLinApi.getRoute(tranCode, RequestBuilder.signBody(params, tranCode), RequestBuilder.toRequestBody(params))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getPersonInfo(Observer<PersonInfoResponseJson> response, String tranCode, JSONObject params) {

        mLinApi.getPersonInfo(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getTripDetail(Observer<TripDetailResponseJson> response, String tranCode, JSONObject params) {

        mLinApi.getTripDetail(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void signInWorkSpace(Observer<SignInWorkspaceResponseJson> response, String tranCode,
                                JSONObject params) {

        mLinApi.signInWorkSpace(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getTripAndPersonalInfo(Observer<TripAndPersonalInfoResponseJson> response, String tranCode,
                                       JSONObject params) {

        mLinApi.getTripAndPersonalInfo(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getTripWorkspaceRecord(Observer<TripWorkspaceRecordResponseJson> response, String tranCode,
                                       JSONObject params) {

        mLinApi.tripWorkspaceRecord(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void fazhijiangzuoFinish(Observer<TripFazhijiangzuoFinishResponseJson> response, String tranCode,
                                    JSONObject params) {

        mLinApi.fazhijiangzuoFinish(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void changeTripStatus(Observer<TripChangeStatusResponseJson> response, String tranCode,
                                 JSONObject params) {

        mLinApi.changeTripStatus(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getDoneTripDetail(Observer<GetDoneTripDetailResponseJson> response, String tranCode,
                                  JSONObject params) {

        mLinApi.getDoneTripDetail(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getCommunityList(Observer<CommunityListResponseJson> response, String tranCode,
                                 JSONObject params) {

        mLinApi.getCommunityList(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getNeeds(Observer<NeedsResponseJson> response, String tranCode,
                         JSONObject params) {

        mLinApi.getNeeds(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getDemandDetail(Observer<DemandDetailResponseJson> response, String tranCode,
                            JSONObject params) {

        mLinApi.demandDetail(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void modifyDemandState(Observer<ModifyDemandStateResponseJson> response, String tranCode,
                                  JSONObject params) {

        mLinApi.modifyDemandState(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getAd(Observer<AdResponseJson> response, String tranCode,
                      JSONObject params) {

        mLinApi.getAd(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getRecordShare(Observer<RecordShareJson> response, String tranCode,
                      JSONObject params) {

        mLinApi.getRecordShare(tranCode, RequestBuilder.signBody(params, tranCode),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void uploadAvatar(Observer<UploadAvatarResponseJson> response, String token, String tranCode,
                             File file, String upId, String upType, String appVersion, String busDate, String busTime,
                             String deviceId, String tranCodeMethod) {

        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("upId", toTextRequestBody(upId));
        params.put("upType", toTextRequestBody(upType));
        params.put("appVersion", toTextRequestBody(appVersion));
        params.put("busDate", toTextRequestBody(busDate));
        params.put("busTime", toTextRequestBody(busTime));
        params.put("deviceId", toTextRequestBody(deviceId));
        params.put("tranCode", toTextRequestBody(tranCodeMethod));

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upFile", file.getName(), requestBody);

        mLinApi.uploadAvatar(token, tranCode, params, body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public static RequestBody toTextRequestBody(String value) {

        return RequestBody.create(MediaType.parse("application/json"), value);
    }

}
