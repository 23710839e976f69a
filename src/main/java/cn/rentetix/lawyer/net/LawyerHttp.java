/*
 * Provides one shared client for the lawyer app's server API, built on Retrofit over OkHttp, with
 * responses parsed by Gson and calls returned as RxJava 2 streams. Each request method takes the
 * caller's Observer, the token and a JSON parameter object. It passes the token, a signature that
 * RequestBuilder.signBody computes from the params and token, and the params converted to a
 * request body to the matching LawyerApi method. The call runs on an IO thread and results arrive
 * on the Android main thread. The avatar upload builds a multipart form instead, with a signature
 * the caller supplies. The instance is created lazily, and clear() drops it so that the next
 * getInstance() builds a new client and reads the base URL again.
 */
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

    /**
     * In seconds, and applied only as the connect timeout in getOkHttpClient; read and write
     * timeouts keep OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object, not one whose fields are still being assigned.
     */
    private static volatile LawyerHttp instance;

    /**
     * Built once per instance in the constructor; it holds the base URL that was current at
     * construction time.
     */
    private Retrofit mRetrofit;
    /**
     * Retrofit-generated implementation of LawyerApi that every request method below delegates to.
     */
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

        // Builds a new client on every call, so each LawyerHttp instance gets its own connection
        // pool while all of them share the one static logging interceptor at BASIC level.
        return new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each building a client.
     */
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

    /**
     * Only drops the reference; requests already subscribed keep running, and any caller that
     * still holds the old instance keeps using the old base URL.
     */
    public static void clear() {

        instance = null;
    }

    /**
     * Private so that instances come only from getInstance; the base URL is read from ServerConfig
     * once, here.
     */
    private LawyerHttp() {

        OkHttpClient okHttpClient = getOkHttpClient();

        // The Gson converter turns response bodies into the *ResponseJson types, and the RxJava 2
        // call adapter is what lets the LawyerApi methods return streams that can be subscribed to
        // below.
        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerConfig.getApiBaseUrl())
                .build();

        mLinApi = mRetrofit.create(LawyerApi.class);
    }

    /**
     * Template shared by the request methods that follow: the token is passed both to the API call
     * and into the signature, so changing the params after signing would send a body that no
     * longer matches its signature. subscribeOn(io) keeps the network call off the main thread,
     * observeOn(mainThread) lets the Observer update views, and unsubscribeOn(io) runs disposal
     * off the main thread.
     */
    public void loginByUsernamePassword(Observer<LawyerLoginResponseJson> response, String tokenId,
                                        JSONObject params) {

        mLinApi.loginByUsernamePassword(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    /**
     * Same signed-JSON pattern as loginByUsernamePassword; only the LawyerApi endpoint and the
     * response type differ.
     */
    public void publishTrip(Observer<PublishTripResponseJson> response, String tokenId, JSONObject params) {

        mLinApi.publishTrip(tokenId, RequestBuilder.signBody(params, tokenId), RequestBuilder.toRequestBody(params))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void updateTrip(Observer<UpdateTripResponseJson> response, String tokenId, JSONObject params) {

        mLinApi.updateTrip(tokenId, RequestBuilder.signBody(params, tokenId), RequestBuilder.toRequestBody(params))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void modifyLawyerInfo(Observer<ModifyLawyerInfoResponseJson> response, String tokenId,
                                 JSONObject params) {

        mLinApi.modifyLawyerInfo(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void loginOrRegisterByPhoneNumberAndMessageCode(
            Observer<LawyerLoginOrRegisterByMessageResponseJson> response, String tokenId,
            JSONObject params) {

        mLinApi.loginOrRegisterByPhoneNumberAndMessageCode(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void sendIdentifyingCode(Observer<LawyerSendMessageResponseJson> response, String tokenId,
                                    JSONObject params) {

        mLinApi.sendIdentifyingCode(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void updateLawyerInfo(Observer<UpdateLawyerInfoResponseJson> response, String tokenId,
                                 JSONObject params) {

        mLinApi.updateLawyerInfo(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void resetPassword(Observer<ResetPasswordResponseJson> response, String tokenId,
                              JSONObject params) {

        mLinApi.resetPassword(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    /**
     * The response is parsed as TripListResponseJson, so callers receive a trip list from this
     * route call.
     */
    public void getRoute(Observer<TripListResponseJson> response, String tokenId, JSONObject params) {

        mLinApi.getRoute(tokenId, RequestBuilder.signBody(params, tokenId), RequestBuilder.toRequestBody(params))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getPersonInfo(Observer<PersonInfoResponseJson> response, String tokenId, JSONObject params) {

        mLinApi.getPersonInfo(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getTripDetail(Observer<TripDetailResponseJson> response, String tokenId, JSONObject params) {

        mLinApi.getTripDetail(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void signInWorkSpace(Observer<SignInWorkspaceResponseJson> response, String tokenId,
                                JSONObject params) {

        mLinApi.signInWorkSpace(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getTripAndPersonalInfo(Observer<TripAndPersonalInfoResponseJson> response, String tokenId,
                                       JSONObject params) {

        mLinApi.getTripAndPersonalInfo(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    /**
     * Public name differs from the API method it calls, tripWorkspaceRecord; renaming either side
     * does not affect the other.
     */
    public void getTripWorkspaceRecord(Observer<TripWorkspaceRecordResponseJson> response, String tokenId,
                                       JSONObject params) {

        mLinApi.tripWorkspaceRecord(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void fazhijiangzuoFinish(Observer<TripFazhijiangzuoFinishResponseJson> response, String tokenId,
                                    JSONObject params) {

        mLinApi.fazhijiangzuoFinish(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void changeTripStatus(Observer<TripChangeStatusResponseJson> response, String tokenId,
                                 JSONObject params) {

        mLinApi.changeTripStatus(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getDoneTripDetail(Observer<GetDoneTripDetailResponseJson> response, String tokenId,
                                  JSONObject params) {

        mLinApi.getDoneTripDetail(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getCommunityList(Observer<CommunityListResponseJson> response, String tokenId,
                                 JSONObject params) {

        mLinApi.getCommunityList(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getNeeds(Observer<NeedsResponseJson> response, String tokenId,
                         JSONObject params) {

        mLinApi.getNeeds(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    /**
     * Delegates to LawyerApi.demandDetail; the public name carries a get prefix that the API
     * method lacks.
     */
    public void getDemandDetail(Observer<DemandDetailResponseJson> response, String tokenId,
                            JSONObject params) {

        mLinApi.demandDetail(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void modifyDemandState(Observer<ModifyDemandStateResponseJson> response, String tokenId,
                                  JSONObject params) {

        mLinApi.modifyDemandState(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    public void getAd(Observer<AdResponseJson> response, String tokenId,
                      JSONObject params) {

        mLinApi.getAd(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    /**
     * Response type is RecordShareJson, without the ResponseJson suffix the other methods use, but
     * the call pattern is unchanged.
     */
    public void getRecordShare(Observer<RecordShareJson> response, String tokenId,
                      JSONObject params) {

        mLinApi.getRecordShare(tokenId, RequestBuilder.signBody(params, tokenId),
                RequestBuilder.toRequestBody(params)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    /**
     * Unlike the JSON methods, the signature arrives ready-made in sign and is not computed from
     * the fields. Each of the seven text fields and the file travel as separate multipart parts.
     */
    public void uploadAvatar(Observer<UploadAvatarResponseJson> response, String tokenId, String sign,
                             File file, String upId, String upType, String appVersion, String busDate, String busTime,
                             String deviceId, String tranCode) {

        // Keys are the form-field names the server sees; each value is wrapped as its own body by
        // toTextRequestBody.
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("upId", toTextRequestBody(upId));
        params.put("upType", toTextRequestBody(upType));
        params.put("appVersion", toTextRequestBody(appVersion));
        params.put("busDate", toTextRequestBody(busDate));
        params.put("busTime", toTextRequestBody(busTime));
        params.put("deviceId", toTextRequestBody(deviceId));
        params.put("tranCode", toTextRequestBody(tranCode));

        // The file is streamed from disk when the request is written, not read here, so it must
        // still exist when the IO thread sends the request.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("image/*"), file);
        // The part is named upFile and carries the file's own name as filename, for example
        // "avatar.jpg" for a file at /sdcard/avatar.jpg.
        MultipartBody.Part body = MultipartBody.Part.createFormData("upFile", file.getName(), requestBody);

        // Same threading chain as the JSON requests: the upload runs on IO and the Observer is
        // called on the main thread.
        mLinApi.uploadAvatar(tokenId, sign, params, body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response);
    }

    /**
     * Public and static so other code can build text parts the same way without an instance.
     */
    public static RequestBody toTextRequestBody(String value) {

        // The raw string is sent unchanged, with no JSON quoting or escaping, and only labelled
        // application/json; "abc" goes over the wire as the three bytes abc.
        return RequestBody.create(MediaType.parse("application/json"), value);
    }

}
