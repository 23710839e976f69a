/*
 * Derives a 16-byte MD5 digest from several Build fields joined without separators, so the same
 * device build gives the same bytes. A failure to get the digest or the encoding returns null.
 */
package cn.rentetix.lawyer.common.view;

import android.os.Build;

import java.security.MessageDigest;

/**
 * 设备特征签名：由设备的硬件与系统信息摘要得到，无法取得时为 null
 */
public class DeviceSignature {
    public static byte[] getSignatureBytes() {
        String features = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        try {
            return MessageDigest.getInstance("MD5").digest(features.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
