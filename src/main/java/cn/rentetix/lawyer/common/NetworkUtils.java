/*
 * Checks connectivity through ConnectivityManager. checkNetwork adds a toast and suits an early
 * return before a request.
 */
package cn.rentetix.lawyer.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetworkUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null context, a missing manager or no active network all count as offline.
        return info != null && info.isConnected();
    }

    /**
     * 没有网络时提示 hint 并返回 false
     */
    public static boolean checkNetwork(Context context, String hint) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        ToastUtils.show(context, hint);
        return false;
    }
}
