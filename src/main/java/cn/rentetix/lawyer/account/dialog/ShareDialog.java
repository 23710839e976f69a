/*
 * Previews a poster bitmap. On share it writes the bitmap to a PNG in the cache and hands it to
 * the system chooser through a FileProvider content URI. The bitmap must be set before the first
 * show, because onCreate reads it only once, into the image view. A failed save or a missing share
 * target shows a toast and keeps the dialog open. Starting the chooser posts ShareSuccessEvent and
 * closes the dialog.
 */
package cn.rentetix.lawyer.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.event.ShareSuccessEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 海报分享：预览海报，点"分享"把海报存成 PNG 后交给系统分享，成功发出 ShareSuccessEvent。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the screen width, toasts, the FileProvider authority and starting the chooser.
     */
    private final Context context;
    private Bitmap bitmap;

    public ShareDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    /**
     * 在 show() 之前设置
     */
    public void setBitmap(Bitmap bitmap) {
        // Setting it after onCreate has run does not change the preview, only what a later share
        // saves.
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setupWindow();
        ((ImageView) findViewById(R.id.image_view_poster)).setImageBitmap(bitmap);
        findViewById(R.id.text_view_share).setOnClickListener(this);
        findViewById(R.id.text_view_cancel).setOnClickListener(this);
    }

    /**
     * 居中，宽度为屏幕的 80%
     */
    private void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a screen 1080 px wide gives (int) (1080 * 0.8) = 864 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_share:
                share();
                break;
            case R.id.text_view_cancel:
                dismiss();
                break;
        }
    }

    private void share() {
        // A null file covers both an unset bitmap and a write error.
        File file = saveBitmap();
        if (file == null) {
            ToastUtils.show(context, "海报保存失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The authority is the package name plus .fileprovider. getUriForFile needs a provider
        // registered under it whose paths include the cache directory, and the read grant lets the
        // receiving app open the URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, "分享到"));
        } catch (Exception e) {
            // No share target.
            e.printStackTrace();
            ToastUtils.show(context, "分享失败");
            return;
        }
        // This is reached as soon as the chooser starts, so whether the user finishes a share in
        // the chosen app is not known here.
        EventBus.getDefault().post(new ShareSuccessEvent());
        dismiss();
    }

    /**
     * 存到外部缓存目录，没有时用内部缓存目录；失败返回 null
     */
    private File saveBitmap() {
        if (bitmap == null) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The fixed name means each share overwrites the previous poster file instead of adding a
        // new one.
        File file = new File(dir, "poster_share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
