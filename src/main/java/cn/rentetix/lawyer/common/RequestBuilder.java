package cn.rentetix.lawyer.common;

import android.content.Context;

import b.ab;
import b.v;

import com.a.a.e_2;

public class RequestBuilder {
    public static e_2 buildHead(Context context, String tranCode) {
        e_2 head = new e_2(true);
        String busDate = DateUtil.getCurrentCompactDate();
        String deviceId = UserPrefs.getRestoredDeviceId(context);
        String busTime = DateUtil.getCurrentCompactTime();
        head.d("busDate", busDate);
        head.d("tranCode", tranCode);
        head.d("deviceId", deviceId);
        head.d("appVersion", "2.5.0");
        head.d("busTime", busTime);
        return head;
    }

    public static e_2 buildRequest(Context context, String tranCode, e_2 body) {
        e_2 request = new e_2(true);
        request.d("head", buildHead(context, tranCode));
        request.d("body", body);
        return request;
    }

    public static ab toRequestBody(e_2 request) {
        return ab.a(v.cc("application/json"), request.ee());
    }

    public static String signBody(e_2 body, String secretKey) {
        return Md5Util.md5Salted(body.toString(), secretKey);
    }
}
