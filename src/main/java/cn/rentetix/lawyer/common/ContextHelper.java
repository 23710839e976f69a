/*
 * Returns the fragment's context while it is attached, else the application instance. The fallback
 * suits work that only needs an application context.
 */
package cn.rentetix.lawyer.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.rentetix.lawyer.LawyerApplication;

/**
 * 取得 Fragment 可用的 Context，Fragment 已脱离页面时退回到 Application
 */
public class ContextHelper {

    public static Context getContext(Fragment fragment) {
        Context context = fragment.getContext();
        return context != null ? context : LawyerApplication.instance;
    }
}
