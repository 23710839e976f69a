/*
 * Checks whether text looks like an email address; null or empty text fails before the pattern
 * runs.
 */
package cn.rentetix.lawyer.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class ValidationUtils {
    // 用户名@域名，域名至少有一个点
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }
}
