/*
 * Shows a centred dialog whose action button changes its look and behaviour with a status code
 * from the Builder, and posts a FazhiSetEvent when that button is tapped. With status 0, the
 * button uses the start background, a number field is shown, and a tap posts the parsed number
 * with type 1. With status 1, the button uses the end background, the field is hidden, and a tap
 * posts count -1 with type 2. Params must be set through Builder.create() before show(), because
 * onCreate reads them while binding the views.
 */
package cn.rentetix.lawyer.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.FazhiSetEvent;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unused")
public class StaffCountDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView doneView;
    private View bottomContainer;
    private InputEditTextView inputView;
    /**
     * The content area under the title; it gets the same bottom-rounded white background as the
     * bottom bar.
     */
    private View contentView;
    /**
     * Label on the action button, whose text is set from status.
     */
    private TextView statusView;

    private Params params;

    private void setParams(Params params) {
        this.params = params;
    }

    protected StaffCountDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_fazhi);
        applyWindowLayout();
        initViews();
    }

    /**
     * Width is 80% of the screen and height wraps the content; cancelable is left at the Dialog
     * default, so outside touches close the dialog.
     */
    public void applyWindowLayout() {
        Window window = this.getWindow();
        View decor = window.getDecorView();
        decor.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (0.8 * getScreenWidth(getContext()));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Display width in pixels, read through the deprecated Display.getWidth().
     */
    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        //noinspection deprecation
        return wm.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);
        contentView = findViewById(R.id.ll_content);

        titleView.setText(params.title);
        titleView.setBackgroundDrawable(
                createTopRoundBackground(getContext(), 4, 0xFFFFFFFF));

        doneView.setOnClickListener(this);
        statusView = (TextView) findViewById(R.id.text_view_begin_or_end);
        bottomContainer = findViewById(R.id.rl_bottom_container);
        bottomContainer.setBackgroundDrawable(
                createBottomRoundBackground(getContext(), 4, 0xFFFFFFFF));
        contentView.setBackgroundDrawable(
                createBottomRoundBackground(getContext(), 4, 0xFFFFFFFF));

        inputView = (InputEditTextView) findViewById(R.id.input);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Taps on the action view are routed to onActionClicked through onClick.
        findViewById(R.id.view_begin_or_end).setOnClickListener(this);

        // A status other than 0 or 1 keeps the layout's own button background and label and leaves
        // the field visible.
        switch (params.status) {
            case 0:
                findViewById(R.id.view_begin_or_end)
                        .setBackgroundResource(R.drawable.shape_fazhi_btn_begin);
                statusView.setText("开始");
                break;
            case 1:
                findViewById(R.id.view_begin_or_end)
                        .setBackgroundResource(R.drawable.shape_fazhi_btn_end);
                statusView.setText("结束");
                inputView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_begin_or_end:
                onActionClicked();
                break;
        }
    }

    /**
     * Empty text is rejected only in status 0; other statuses never parse the text, so they pass
     * with an empty field.
     */
    private void onActionClicked() {
        String texts = inputView.getContent();

        if (TextUtils.isEmpty(texts)) {
            if (params.status == 0) {
                ToastUtils.show(getContext(), "请输入人数");
                return;
            }
        }

        // Maps status to the event type: 0 gives type 1 with the typed count, 1 or 2 give type 2,
        // and any other value gives type 0. The count stays -1 outside status 0, so status 0 with
        // 12 typed posts FazhiSetEvent(12, 1), and status 1 posts FazhiSetEvent(-1, 2).
        int type = -1;
        int count = -1;
        switch (params.status) {
            case 0:
                type = 1;
                // The number input type allows only digits, and the empty check above ran for
                // status 0, so the text here is a digit string. Digits beyond the int range are
                // refused like empty input.
                try {
                    count = Integer.valueOf(texts);
                } catch (NumberFormatException e) {
                    ToastUtils.show(getContext(), "请输入人数");
                    return;
                }
                break;
            case 1:
            case 2:
                type = 2;
                break;
            default:
                type = 0;
                break;
        }

        EventBus.getDefault().post(
                new FazhiSetEvent(count, type));
    }

    /**
     * Solid white shape drawable whose eight radii are x/y pairs for the top-left, top-right,
     * bottom-right and bottom-left corners.
     */
    private Drawable createRoundRectDrawable(float[] radii, int fillColor) {
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(fillColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * Non-zero radii only in the first four slots round the top edge.
     */
    private Drawable createTopRoundBackground(Context context, int radiusDp, int fillColor) {
        final int radius = dp2px(context, radiusDp);
        return createRoundRectDrawable(new float[] {
                radius, radius, radius, radius, 0, 0, 0, 0
        }, fillColor);
    }

    /**
     * Non-zero radii only in the last four slots round the bottom edge.
     */
    private Drawable createBottomRoundBackground(Context context, int radiusDp, int fillColor) {
        final int radius = dp2px(context, radiusDp);
        return createRoundRectDrawable(new float[] {
                0, 0, 0, 0, radius, radius, radius, radius
        }, fillColor);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast; 4dp at density 3 gives 12.5,
     * which becomes 12.
     */
    private int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The status defaults to 0, so a builder without setStatus opens the dialog in the start state
     * with the number field.
     */
    public static class Builder {
        private final Params params;

        /**
         * Constructor using a context for this builder and the {@link Dialog} it creates.
         */
        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // title must not be null, because toString() is called on it.
            params.title = title.toString();
            return this;
        }

        public Builder setStatus(int status) {
            params.status = status;
            return this;
        }

        public StaffCountDialog create() {
            StaffCountDialog dialog = new StaffCountDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }

    }

    private static class Params {
        public Context context;
        public String title;
        public int status;
    }
}
