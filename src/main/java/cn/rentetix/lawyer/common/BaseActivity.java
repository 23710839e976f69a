/*
 * Base for every screen. It adds a reusable indeterminate progress dialog and soft-keyboard
 * callbacks. Keyboard state is worked out from layout changes of the content view. The listener is
 * attached in onPostCreate, after subclasses have set their content, and detached in onDestroy,
 * which also closes the progress dialog so it does not outlive the activity.
 */
package cn.rentetix.lawyer.common;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 所有页面的基类：进度弹窗，软键盘弹出/收起的回调
 */
public class BaseActivity extends AppCompatActivity {

    private MaterialDialog progressDialog;

    private View contentView;
    /**
     * Last reported keyboard state, so a callback fires only when the state changes. It starts as
     * false.
     */
    private boolean keyboardShown;

    /**
     * 可见区域比整个窗口矮出四分之一以上，就认为软键盘已弹出
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect visible = new Rect();
                    contentView.getWindowVisibleDisplayFrame(visible);
                    int rootHeight = contentView.getRootView().getHeight();
                    // Skips layout passes made before the window has been measured, while the
                    // heights are still zero.
                    if (visible.height() <= 0 || rootHeight <= 0) {
                        return;
                    }
                    // Example: a 1920 px root with a 1200 px visible frame differs by 720, more
                    // than 480, so the keyboard counts as shown. A 1800 px frame differs by only
                    // 120, so it counts as hidden.
                    boolean shown = rootHeight - visible.height() > rootHeight / 4;
                    if (shown != keyboardShown) {
                        keyboardShown = shown;
                        if (shown) {
                            onKeyboardShown();
                        } else {
                            onKeyboardHidden();
                        }
                    }
                }
            };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            // Registered here rather than in onCreate so the content view already exists, whatever
            // a subclass does in its own onCreate.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }
    }

    @Override
    protected void onDestroy() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    /** 软键盘弹出 */
    public void onKeyboardShown() {
    }

    /** 软键盘收起 */
    public void onKeyboardHidden() {
    }

    /**
     * 显示不确定进度的弹窗，已显示时只更新文字
     */
    public void showProgressDialog(String title, String msg) {
        // Once the activity is finishing, nothing new is shown.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            // Built once and then reused. An outside tap does not close it, so it stays until
            // dismissProgressDialog.
            progressDialog = new MaterialDialog.Builder(this)
                    .title(title)
                    .content(msg)
                    .progress(true, 0)
                    .canceledOnTouchOutside(false)
                    .build();
        } else {
            progressDialog.setTitle(title);
            progressDialog.setContent(msg);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 关闭进度弹窗，没有弹窗时什么也不做
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
