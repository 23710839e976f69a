/*
 * Builds and at once shows platform AlertDialogs in three shapes. None of them returns the dialog,
 * so a caller cannot dismiss it from code.
 */
package cn.rentetix.lawyer.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 系统样式的提示弹窗，按钮点击后弹窗关闭，listener 可为 null
 */
public class DialogUtils {

    /**
     * 一个按钮的提示
     */
    public static void showDialog(Context context, String title, String msg, String positive,
                                  DialogInterface.OnClickListener listener) {
        // The back key can still cancel this dialog, which closes it without calling listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive, listener)
                .show();
    }

    /**
     * 确定、取消两个按钮
     */
    public static void showDialog(Context context, String title, String msg, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        // Cancelling with the back key closes this dialog without calling either listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }

    /**
     * 较长的说明文字，只能点按钮关闭
     */
    public static void showMessageDialog(Context context, String title, String msg, String positive,
                                         DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positive, listener)
                .show();
    }
}
