/*
 * Phone-related helpers: they validate a mobile number, read or derive a device identifier, and
 * open the system dialer. Validation uses RegexUtil after stripping a leading +86. The fallback
 * device id is the hex form of DeviceSignature's bytes, produced by Md5Util.toHexString.
 */
package cn.rentetix.lawyer.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.rentetix.lawyer.common.view.DeviceSignature;

import java.util.ArrayList;

public class PhoneUtil {

    /**
     * 验证手机号
     *
     * @return 是否有效，以及去掉区号后的号码或错误提示
     */
    public static ArrayList<Object> validatePhone(String phoneNumber) {
        // The result always holds two items: a Boolean at index 0 and a String at index 1. The
        // String is the number on success and the error message on failure. Example: "+86"
        // followed by a valid number returns true and the number without the prefix.
        ArrayList<Object> result = new ArrayList<>();
        if (TextUtils.isEmpty(phoneNumber)) {
            result.add(false);
            result.add("手机号码不能为空");
        } else if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3);
            if (RegexUtil.isValidPhone(phoneNumber)) {
                result.add(true);
                result.add(phoneNumber);
            } else {
                result.add(false);
                result.add("手机格式不正确");
            }
        } else if (RegexUtil.isValidPhone(phoneNumber)) {
            result.add(true);
            result.add(phoneNumber);
        } else {
            result.add(false);
            result.add("手机格式不正确");
        }

        return result;
    }

    /**
     * 获取设备标识码。
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        Context appContext = context.getApplicationContext();
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission at runtime. The lint
        // check is suppressed here, so the caller has to make sure the permission is granted.
        return tm.getDeviceId();
    }

    public static String getDeviceIdOrFallback(Context context, String fallbackId) {
        String deviceId;
        byte[] signBundle = DeviceSignature.getSignatureBytes();
        // A non-empty signature becomes its lowercase hex string; otherwise the id is device_id_
        // followed by fallbackId.
        if (signBundle != null && signBundle.length != 0) {
            deviceId = Md5Util.toHexString(signBundle);
        } else {
            deviceId = "device_id_" + fallbackId;
        }

        return deviceId;
    }

    /**
     * 打开拨号界面
     */
    public static void dialPhone(Context context, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Uri uri = Uri.parse("tel:" + phone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            // NEW_TASK lets a non-Activity context start the dialer. ACTION_DIAL only fills in the
            // number and does not place the call.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }
}
