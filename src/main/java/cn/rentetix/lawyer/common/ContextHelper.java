package cn.rentetix.lawyer.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.rentetix.lawyer.LawyerApplication;

/**
 * 取得 Fragment 可用的 Context，Fragment 已脱离页面时退回到 Application
 */
public class ContextHelper {

    public static Context getContext(Fragment fragment) {
        if (fragment.getContext() != null) {
            return fragment.getContext();
        }
        if (fragment.getActivity() != null) {
            return fragment.getActivity();
        }
        return LawyerApplication.instance;
    }
}
