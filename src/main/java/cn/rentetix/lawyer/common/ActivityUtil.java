/*
 * Toggles the window's fullscreen flag. clearSplashStyle must run before leaving, or the flag
 * stays set on that window.
 */
package cn.rentetix.lawyer.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 启动页的窗口样式
 */
public class ActivityUtil {

    /** 启动页全屏，隐藏状态栏 */
    public static void applySplashStyle(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** 离开启动页前恢复状态栏 */
    public static void clearSplashStyle(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
