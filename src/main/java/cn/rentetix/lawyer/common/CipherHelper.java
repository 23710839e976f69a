/*
 * Lazily created singleton. It encrypts text with AES and Base64-encodes the result, and decrypt
 * reverses both steps. Empty input and any failure both return an empty string, so a caller cannot
 * tell a failure from an empty value.
 */
package cn.rentetix.lawyer.common;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的敏感信息（令牌、密码、审核状态）的加解密
 */
public class CipherHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private volatile static CipherHelper instance = null;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final SecretKeySpec key = new SecretKeySpec("cn.rentetix.lawy".getBytes(UTF_8), "AES");

    private CipherHelper() {
    }

    public static CipherHelper getInstance() {
        if (instance == null) {
            synchronized (CipherHelper.class) {
                if (instance == null) {
                    instance = new CipherHelper();
                }
            }
        }
        return instance;
    }

    public String encrypt(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        try {
            // A new Cipher is made on each call because Cipher objects keep state and are not
            // thread-safe, so the shared instance can be used from any thread.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the output on a single line; decrypt decodes with the same flag.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String decrypt(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
