/*
 * Retrofit service declarations for the backend; each method is a POST returning an RxJava
 * Observable of a typed JSON response. Every JSON call goes to the same path /renteTix/phone, and
 * the server operation is chosen only by the fixed tranCode header, so that string is what ties a
 * method to its server action. Each method also takes caller-supplied tokenId and sign headers and
 * a prebuilt RequestBody; this interface does no signing or body building itself. uploadAvatar
 * alone is multipart and targets /renteTix/sys.
 */
package cn.rentetix.lawyer.net;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import java.util.Map;

public interface LawyerApi {
  /**
   * The response is parsed as TripWorkspaceRecordResponseJson; this call sits in the LAW022x group
   * with signInWorkSpace and fazhijiangzuoFinish.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0221"})
  Observable<TripWorkspaceRecordResponseJson> tripWorkspaceRecord(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0110"})
  Observable<LawyerLoginOrRegisterByMessageResponseJson> loginOrRegisterByPhoneNumberAndMessageCode(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  /**
   * updateLawyerInfo (LAW0120) and modifyLawyerInfo (LAW0121) are separate server operations with
   * distinct response types. Swapping their tranCodes would route each call to the other action.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0120"})
  Observable<UpdateLawyerInfoResponseJson> updateLawyerInfo(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  /**
   * Uses a SYS-prefixed tranCode on the same /renteTix/phone path as the LAW calls; the prefix
   * lives only in the header value, not in the URL.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: SYS0110"})
  Observable<LawyerSendMessageResponseJson> sendIdentifyingCode(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0121"})
  Observable<ModifyLawyerInfoResponseJson> modifyLawyerInfo(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  /**
   * Retrofit sends nothing until the returned Observable is subscribed, and each new subscription
   * issues a new request, so subscribing twice logs in twice.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0130"})
  Observable<LawyerLoginResponseJson> loginByUsernamePassword(@Header("tokenId") String tokenId,
                                                       @Header("sign") String sign, @Body RequestBody body);

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0140"})
  Observable<ResetPasswordResponseJson> resetPassword(@Header("tokenId") String tokenId,
                                                       @Header("sign") String sign, @Body RequestBody body);

  /**
   * getPersonInfo (LAW0180) and getTripAndPersonalInfo (LAW0182) use neighbouring codes but are
   * parsed into different response classes.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0180"})
  Observable<PersonInfoResponseJson> getPersonInfo(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0182"})
  Observable<TripAndPersonalInfoResponseJson> getTripAndPersonalInfo(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: SYS0180"})
  Observable<CommunityListResponseJson> getCommunityList(@Header("tokenId") String tokenId,
                                                          @Header("sign") String sign, @Body RequestBody body);

  /**
   * Multipart call to /renteTix/sys instead of /renteTix/phone. No Content-Type is fixed here
   * because Retrofit sets the multipart type and boundary. params holds text fields, and file is
   * the image part.
   */
  @Multipart
  @POST("/renteTix/sys")
  @Headers({"tranCode: SYS0130",
          "Accept: */*",
          "Accept-Encoding: gzip, deflate"})
  Observable<UploadAvatarResponseJson> uploadAvatar(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @PartMap Map<String, RequestBody> params,
          @Part MultipartBody.Part file
  );

  /**
   * publishTrip (LAW0210) and updateTrip (LAW0211) have the same headers and body parameter at
   * this layer; only the tranCode and the response class tell them apart.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0210"})
  Observable<PublishTripResponseJson> publishTrip(@Header("tokenId") String tokenId,
                                                    @Header("sign") String sign, @Body RequestBody body);

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0211"})
  Observable<UpdateTripResponseJson> updateTrip(@Header("tokenId") String tokenId,
                                                    @Header("sign") String sign, @Body RequestBody body);

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0280"})
  Observable<TripListResponseJson> getRoute(@Header("tokenId") String tokenId,
                                                          @Header("sign") String sign, @Body RequestBody body);

  /**
   * getDoneTripDetail and getTripDetail send the same tranCode, LAW0281, to the same path. They
   * differ only in the class the response JSON is parsed into, so changing the code on one does
   * not change the other.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0281"})
  Observable<GetDoneTripDetailResponseJson> getDoneTripDetail(@Header("tokenId") String tokenId,
                                                   @Header("sign") String sign, @Body RequestBody body);

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0281"})
  Observable<TripDetailResponseJson> getTripDetail(@Header("tokenId") String tokenId,
                                                   @Header("sign") String sign, @Body RequestBody body);

  /**
   * LAW0240, LAW0241 and LAW0242 are spread over modifyDemandState, getNeeds and demandDetail,
   * which are declared here out of numeric order.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0241"})
  Observable<NeedsResponseJson> getNeeds(@Header("tokenId") String tokenId,
                                                   @Header("sign") String sign, @Body RequestBody body);

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0240"})
  Observable<ModifyDemandStateResponseJson> modifyDemandState(@Header("tokenId") String tokenId,
                                      @Header("sign") String sign, @Body RequestBody body);

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0242"})
  Observable<DemandDetailResponseJson> demandDetail(@Header("tokenId") String tokenId,
                                                          @Header("sign") String sign, @Body RequestBody body);

  /**
   * signInWorkSpace, tripWorkspaceRecord and fazhijiangzuoFinish use the consecutive codes
   * LAW0220, LAW0221 and LAW0222.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0220"})
  Observable<SignInWorkspaceResponseJson> signInWorkSpace(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  /**
   * changeTripStatus uses LAW0212, next to the LAW0210 and LAW0211 trip calls.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0212"})
  Observable<TripChangeStatusResponseJson> changeTripStatus(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  /**
   * Returns RecordShareJson, the one response type here without the ResponseJson suffix.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0230"})
  Observable<RecordShareJson> getRecordShare(@Header("tokenId") String tokenId,
                                      @Header("sign") String sign, @Body RequestBody body);

  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: LAW0222"})
  Observable<TripFazhijiangzuoFinishResponseJson> fazhijiangzuoFinish(
          @Header("tokenId") String tokenId,
          @Header("sign") String sign,
          @Body RequestBody body
  );

  /**
   * One of three SYS-coded calls on /renteTix/phone, along with sendIdentifyingCode and
   * getCommunityList; uploadAvatar's SYS0130 is the only call sent to /renteTix/sys.
   */
  @POST("/renteTix/phone")
  @Headers({"Content-Type: application/json;charset=utf-8", "tranCode: SYS0132"})
  Observable<AdResponseJson> getAd(@Header("tokenId") String tokenId,
                            @Header("sign") String sign, @Body RequestBody body);

}
