/*
 * Asks for a whole number in a centred dialog 80% of the screen wide, then posts it on the default
 * EventBus as a GuganEvent, paired with the count the dialog was built with. Builder fills a
 * Params object, and create() attaches it before the dialog is shown. This is required because
 * setupWindow and initViews, both run from onCreate, read it. The title and bottom bar get white
 * backgrounds with 4dp rounded corners, drawn in code. A blank or non-numeric entry gives a toast
 * and nothing is posted.
 */
package cn.rentetix.lawyer.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.GuganEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Only the done button's click is handled, through onClick.
 */
public class GuganCountDialog extends Dialog implements View.OnClickListener {

    /**
     * Assigned by Builder.create; onCreate relies on it being non-null.
     */
    private Params params;
    private TextView titleView;
    private TextView doneView;
    private InputEditTextView inputView;
    private View bottomContainer;

    private void setParams(Params params) {
        this.params = params;
    }

    /**
     * Protected, so callers build through Builder, which also sets params.
     */
    protected GuganCountDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_gugan);
        setupWindow();
        initViews();
    }


    public void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A display 720px wide, for example, yields a 576px window.
        lp.width = (int) (getScreenWidth(getContext()) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // This must follow setCanceledOnTouchOutside(true), which re-enables cancelling in
        // Android's Dialog. With cancelable false, outside touches stop closing the dialog too.
        setCancelable(params.cancelable);
    }

    /**
     * Width in pixels from the deprecated Display.getWidth.
     */
    private int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);
        titleView.setText(params.title);

        titleView.setBackgroundDrawable(createTopBackground(getContext(), 4, Color.WHITE));
        doneView.setOnClickListener(this);

        bottomContainer = findViewById(R.id.rl_bottom_container);
        bottomContainer.setBackgroundDrawable(createBottomBackground(getContext(), 4, Color.WHITE));

        inputView = (InputEditTextView) findViewById(R.id.input);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Zero is treated as no starting value, so the field opens blank.
        if(params.count != 0){
            inputView.getEditText().setText(String.valueOf(params.count));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                submit();
                break;
        }
    }

    /**
     * After posting, the dialog remains visible; dismissal is not done here.
     */
    private void submit() {
        String times = inputView.getContent();
        if (TextUtils.isEmpty(times)) {
            ToastUtils.showToast(getContext(), "请输入人次数");
            return;
        }
        // Digits beyond the int range are refused the same way.
        int count;
        try {
            count = Integer.valueOf(times);
        } catch (NumberFormatException e) {
            ToastUtils.showToast(getContext(), "请输入人次数");
            return;
        }
        // The first argument is the new entry and the second the original count: entering 12 after
        // setCount(10) posts (12, 10).
        EventBus.getDefault().post(new GuganEvent(count, params.count));
    }

    public static class Builder {
        /**
         * The same Params instance is handed to the dialog, so later builder calls still take
         * effect until onCreate runs.
         */
        private final Params params = new Params();

        public Builder(Context context) {
            this.params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // Passing a null title throws NullPointerException.
            params.title = title.toString();
            return this;
        }


        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public Builder setCount(int count) {
            this.params.count = count;
            return this;
        }

        public Builder setFirstSign(boolean firstSign) {
            this.params.firstSign = firstSign;
            return this;
        }

        public GuganCountDialog create() {
            GuganCountDialog dialog = new GuganCountDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }
    }


    /**
     * Defaults: cancelable true and count 0, meaning no prefill.
     */
    private static class Params {
        public Context context;

        public boolean cancelable = true;

        public String title;
        public int count;
        public boolean firstSign;
    }


    /**
     * RoundRectShape reads radii as four x/y pairs, clockwise from the top-left corner. A null
     * inner rectangle makes the shape solid.
     */
    private Drawable createRoundBackground(float[] radii, int fillColor) {
        RoundRectShape rr = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(fillColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * Only the top-left and top-right corners are rounded.
     */
    private Drawable createTopBackground(Context context, int radius, int fillColor) {
        int radiusPx = dpToPx(context, radius);
        return createRoundBackground(
                new float[]{radiusPx, radiusPx, radiusPx, radiusPx,
                        0, 0, 0, 0}, fillColor);
    }

    private Drawable createBottomBackground(Context context, int radius, int fillColor) {
        int radiusPx = dpToPx(context, radius);
        return createRoundBackground(
                new float[]{0, 0, 0, 0,
                        radiusPx, radiusPx, radiusPx, radiusPx}, fillColor);
    }

    /**
     * Rounds to the nearest pixel. At density 3, 4dp gives 12 + 0.5, truncated to 12.
     */
    private int dpToPx(Context context, float
            dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


}
