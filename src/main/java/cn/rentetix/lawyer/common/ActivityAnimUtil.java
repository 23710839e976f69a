/*
 * Wraps overridePendingTransition with built-in slide and fade animations. Each call must directly
 * follow startActivity or finish to affect that transition.
 */
package cn.rentetix.lawyer.common;

import android.app.Activity;

/**
 * 页面切换动画：打开页面时从左滑入，关闭页面时向右滑出
 */
public class ActivityAnimUtil {

    /** 打开新页面后调用 */
    public static void overrideEnterAnim(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /** finish() 之后调用 */
    public static void overrideExitAnim(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
