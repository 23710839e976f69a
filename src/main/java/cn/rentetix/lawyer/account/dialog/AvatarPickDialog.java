/*
 * Shows a bottom sheet with album, camera and cancel entries and turns a tap into an EventBus
 * event, so the screen that opened it reacts by subscribing instead of holding a callback. The
 * content is set first and the window is then stretched full width along the bottom. Any tap
 * closes the sheet, and cancel posts nothing.
 */
package cn.rentetix.lawyer.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.event.AlbumClickedEvent;
import cn.rentetix.lawyer.event.CameraClickedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择头像来源：相册或拍照。选择结果以事件发出，点任意一项后弹窗关闭。
 */
public class AvatarPickDialog extends Dialog implements View.OnClickListener {

    public AvatarPickDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_pick);
        setupWindow();
        findViewById(R.id.text_view_album).setOnClickListener(this);
        findViewById(R.id.text_view_camera).setOnClickListener(this);
        findViewById(R.id.text_view_cancel).setOnClickListener(this);
    }

    /**
     * 贴在屏幕底部，占满宽度
     */
    private void setupWindow() {
        Window window = getWindow();
        // Clearing the decor view's padding lets the MATCH_PARENT width really reach both screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes before the post, so the sheet is already closing when a subscriber
        // opens the album or camera. The cancel entry has no case and only closes.
        dismiss();
        switch (v.getId()) {
            case R.id.text_view_album:
                EventBus.getDefault().post(new AlbumClickedEvent());
                break;
            case R.id.text_view_camera:
                EventBus.getDefault().post(new CameraClickedEvent());
                break;
        }
    }
}
