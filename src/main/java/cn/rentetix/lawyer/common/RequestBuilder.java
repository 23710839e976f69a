/*
 * Assembles the JSON envelope sent to the server: a head with business date, time, transaction
 * code, stored device id and app version, plus the caller's body. toRequestBody wraps the envelope
 * as an application/json OkHttp body, and signBody salts and MD5-hashes a body string.
 */
package cn.rentetix.lawyer.common;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSONObject;

public class RequestBuilder {
    public static JSONObject buildHead(Context context, String tranCode) {
        // The ordered JSONObject serialises keys in insertion order: busDate, tranCode, deviceId,
        // appVersion, busTime. deviceId is empty until one has been stored in UserPrefs.
        JSONObject head = new JSONObject(true);
        String busDate = DateUtil.getCurrentCompactDate();
        String deviceId = UserPrefs.getRestoredDeviceId(context);
        String busTime = DateUtil.getCurrentCompactTime();
        head.put("busDate", busDate);
        head.put("tranCode", tranCode);
        head.put("deviceId", deviceId);
        head.put("appVersion", "2.5.0");
        head.put("busTime", busTime);
        return head;
    }

    public static JSONObject buildRequest(Context context, String tranCode, JSONObject body) {
        JSONObject request = new JSONObject(true);
        request.put("head", buildHead(context, tranCode));
        request.put("body", body);
        return request;
    }

    public static RequestBody toRequestBody(JSONObject request) {
        return RequestBody.create(MediaType.parse("application/json"), request.toJSONString());
    }

    public static String signBody(JSONObject body, String secretKey) {
        return Md5Util.md5Salted(body.toString(), secretKey);
    }
}
