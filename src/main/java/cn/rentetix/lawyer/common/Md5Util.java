/*
 * Computes MD5 digests of UTF-8 text and renders them as lowercase hexadecimal. PhoneUtil also
 * calls toHexString directly on other byte arrays.
 */
package cn.rentetix.lawyer.common;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Util {
    /**
     * Hashes srcStr followed directly by salt; a null argument is joined in as the text "null".
     * Returns null, not an empty string, when hashing throws.
     */
    public static String md5Salted(String srcStr, String salt) {
        String encryptedStr = null;
        String targetStr = srcStr + salt;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(targetStr.getBytes("utf-8"));
            encryptedStr = toHexString(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encryptedStr;
    }

    public static String toHexString(byte[] data) {
        StringBuffer dataBuffer = new StringBuffer();

        for (int i = 0; i < data.length; ++i) {
            // Shifts negative bytes into 0..255 and pads values below 16 with a zero, so each byte
            // becomes exactly two characters: -1 gives ff and 10 gives 0a.
            int bit = data[i];
            if (bit < 0) {
                bit += 256;
            }

            if (bit < 16) {
                dataBuffer.append("0");
            }

            dataBuffer.append(Integer.toHexString(bit));
        }

        return dataBuffer.toString().toLowerCase();
    }

    /**
     * Empty or null input and any hashing failure both return an empty string.
     */
    public static String md5(String srcStr) {
        String encryptedStr = "";
        if (TextUtils.isEmpty(srcStr)) {
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] result = digest.digest(srcStr.getBytes("utf-8"));
                encryptedStr = toHexString(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return encryptedStr;
        }
    }
}
