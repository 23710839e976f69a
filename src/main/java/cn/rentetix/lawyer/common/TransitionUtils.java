/*
 * Applies a cross-fade when an activity closes, using the platform's built-in fade-in and fade-out
 * animations.
 */
package cn.rentetix.lawyer.common;

import android.app.Activity;

/**
 * 关闭页面的过渡动画
 */
public class TransitionUtils {

    /**
     * 在 finish() 之后调用：当前页淡出，下面的页面淡入
     */
    public static void finishTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
