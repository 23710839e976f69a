package cn.rentetix.lawyer.common;

import android.app.Activity;

/**
 * 页面切换动画：打开页面时从左滑入，关闭页面时向右滑出
 */
public class ActivityAnimUtil {

    /** 打开新页面后调用 */
    private static void overrideEnter(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /** finish() 之后调用 */
    private static void overrideExit(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    public static void playEnterAnimation(Activity activity) {
        overrideEnter(activity);
    }

    public static void enterAnim(Activity activity) {
        overrideEnter(activity);
    }

    public static void overrideEnterAnim(Activity activity) {
        overrideEnter(activity);
    }

    public static void startAnim(Activity activity) {
        overrideEnter(activity);
    }

    public static void playEnterAnim(Activity activity) {
        overrideEnter(activity);
    }

    public static void exitAnim(Activity activity) {
        overrideExit(activity);
    }

    public static void exit(Activity activity) {
        overrideExit(activity);
    }

    public static void overrideExitAnim(Activity activity) {
        overrideExit(activity);
    }

    public static void finishAnim(Activity activity) {
        overrideExit(activity);
    }

    public static void applyFinishAnimation(Activity activity) {
        overrideExit(activity);
    }

    public static void playFinishAnim(Activity activity) {
        overrideExit(activity);
    }
}
