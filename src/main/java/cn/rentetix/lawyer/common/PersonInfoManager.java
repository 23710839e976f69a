/*
 * Fetches the logged-in lawyer's profile from the server and, by default, stores the service
 * communities it lists. requestPersonInfo keeps the application context, builds a request with
 * transaction code LAW0180 and the user id through RequestBuilder, and sends it with the session
 * token via LawyerHttp. When the caller passes no observer, a default one receives the response
 * and, on the success code, hands it to saveCommunities, which writes the filtered list through
 * UserSession. A caller-supplied observer replaces that default, so the communities are not saved
 * here in that case.
 */
package cn.rentetix.lawyer.common;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.text.TextUtils;

import cn.rentetix.lawyer.common.model.CommunityInfo;
import com.alibaba.fastjson.JSONObject;

import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.PersonInfoResponseJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询个人信息及处理服务
 */
public class PersonInfoManager {
    private volatile static PersonInfoManager instance = null;
    /**
     * Set on every requestPersonInfo call and read later by saveCommunities, which does nothing
     * while it is still null.
     */
    private Context applicationContext;

    private PersonInfoManager() {
    }

    public static PersonInfoManager getInstance() {
        if (instance == null) {
            synchronized (PersonInfoManager.class) {
                if (instance == null) {
                    instance = new PersonInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求个人信息
     *
     * @param context  上下文环境
     * @param callback 请求的回调函数，为空时使用默认回调保存服务小区
     */
    public void requestPersonInfo(Context context, Observer<PersonInfoResponseJson> callback) {
        // Keeps the application context rather than the caller's context, for use when the
        // response arrives later.
        applicationContext = context.getApplicationContext();
        JSONObject body = new JSONObject(true);
        body.put("lawId", UserSession.getInstance().getUserId(context));
        JSONObject request = RequestBuilder.buildRequest(context, "LAW0180", body);
        String tokenId = UserSession.getInstance().getTokenId(context);

        // 异步获取个人信息
        LawyerHttp.getInstance().getPersonInfo(callback == null ? createPersonInfoCallback() : callback, tokenId, request);
    }

    private Observer<PersonInfoResponseJson> createPersonInfoCallback() {
        return new Observer<PersonInfoResponseJson>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(PersonInfoResponseJson response) {
                handleResponse(response);
            }

            private void handleResponse(PersonInfoResponseJson response) {
                if (response != null) {
                    // Only a head whose errorCode equals GRN00000 leads to saving. A null
                    // response, a null head or any other code is dropped.
                    if (response.head != null && "GRN00000".equals(response.head.errorCode)) {
                        saveCommunities(response);
                    } else {
                        // 刷新个人信息失败，但不需要提示用户
                    }
                }
            }


            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                // 刷新个人信息失败，但不需要提示用户
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * 保存已绑定的服务小区
     */
    private void saveCommunities(PersonInfoResponseJson response) {
        // Any successful response replaces the stored list, so a reply without communities stores
        // an empty list. Entries with an empty id or name are skipped, and duplicates are kept as
        // sent.
        if (applicationContext != null) {
            ArrayList<CommunityInfo> communities = new ArrayList<>();
            if (response != null && response.body != null && response.body.communityListInfos != null) {
                List<PersonInfoResponseJson.Body.Community> serverList = response.body.communityListInfos;
                if (serverList != null && serverList.size() != 0) {
                    for (PersonInfoResponseJson.Body.Community serverInfo : serverList) {
                        if (serverInfo != null && !TextUtils.isEmpty(serverInfo.communityId) && !TextUtils.isEmpty(serverInfo.communityName)) {
                            communities.add(new CommunityInfo(serverInfo.communityName, serverInfo.communityId));
                        }
                    }
                }
            }

            UserSession.getInstance().saveCommunities(applicationContext, communities);
        }
    }

}
