/*
 * Shows a centred dialog with one number field and posts the entered number as a FalvyuanzhuEvent
 * when the done button is tapped. Builder.create() attaches Params before show(), and onCreate
 * relies on them to set cancelability, the title and the prefilled count. Validation rejects empty
 * or non-parsable text with a toast and posts nothing, and the dialog stays open after a
 * successful post.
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
import cn.rentetix.lawyer.event.FalvyuanzhuEvent;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unused")
public class LawyerCountDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView doneView;
    private View bottomContainer;
    private InputEditTextView inputView;

    /**
     * Set by the Builder and first read in onCreate, so a dialog not built through create() has
     * none.
     */
    private Params params;

    private void setParams(final Params params) {
        this.params = params;
    }

    protected LawyerCountDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_falvyuanzhu);
        applyWindowLayout();
        initViews();
    }

    /**
     * Width is 80% of the screen, so a 720-pixel display gives a 576-pixel dialog. When
     * params.cancelable is false, neither the back key nor outside touches cancel, even though
     * outside-touch cancelling is switched on first.
     */
    public void applyWindowLayout() {
        final Window window = this.getWindow();
        final View decor = window.getDecorView();
        decor.setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (0.8 * getScreenWidth(getContext()));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(params.cancelable);
    }

    /**
     * Pixel width of the default display, obtained through the deprecated Display.getWidth().
     */
    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        //noinspection deprecation
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * The title and the bottom bar get white backgrounds rounded at 4dp on their outer edges; the
     * field accepts numbers only.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);

        titleView.setText(params.title);
        titleView.setBackgroundDrawable(
                createTopRoundBackground(getContext(), 4, 0xFFFFFFFF));

        doneView.setOnClickListener(this);

        bottomContainer = findViewById(R.id.rl_bottom_container);
        bottomContainer.setBackgroundDrawable(
                createBottomRoundBackground(getContext(), 4, 0xFFFFFFFF));

        inputView = (InputEditTextView) findViewById(R.id.input);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // A count of 0 is treated as no preset, and the field starts empty.
        if (params.count != 0)
            inputView.getEditText().setText(String.valueOf(params.count));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                onSubmitClicked();
                break;
        }
    }

    /**
     * Parses the field and posts the new number with the Builder's preset count; a preset of 0 and
     * typed 12 gives FalvyuanzhuEvent(12, 0).
     */
    private void onSubmitClicked() {
        String texts = inputView.getContent();

        if (TextUtils.isEmpty(texts)) {
            ToastUtils.show(getContext(), "请输入次数");
            return;
        }

        // Digits beyond the int range are refused the same way.
        int count;
        try {
            count = Integer.valueOf(texts);
        } catch (NumberFormatException e) {
            ToastUtils.show(getContext(), "请输入次数");
            return;
        }

        EventBus.getDefault().post(
                new FalvyuanzhuEvent(count, params.count));
    }

    /**
     * Fills a RoundRectShape with solid white using the given eight corner radii, ordered
     * top-left, top-right, bottom-right, bottom-left as x/y pairs.
     */
    private Drawable createRoundRectDrawable(float[] radii, int fillColor) {
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(fillColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * Rounds only the two top corners.
     */
    private Drawable createTopRoundBackground(Context context, int radiusDp, int fillColor) {
        final int radius = dp2px(context, radiusDp);
        return createRoundRectDrawable(new float[] {
                radius, radius, radius, radius, 0, 0, 0, 0
        }, fillColor);
    }

    /**
     * Rounds only the two bottom corners.
     */
    private Drawable createBottomRoundBackground(Context context, int radiusDp, int fillColor) {
        final int radius = dp2px(context, radiusDp);
        return createRoundRectDrawable(new float[] {
                0, 0, 0, 0, radius, radius, radius, radius
        }, fillColor);
    }

    /**
     * The added 0.5 rounds to the nearest pixel: 4dp at density 1.5 gives 6.5, which becomes 6.
     */
    private int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Setters return the builder for chaining; create() returns the dialog unshown, with the
     * shared Params attached.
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
            params.title = title.toString();
            return this;
        }

        public Builder setCount(int count) {
            params.count = count;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setFirstSign(boolean firstSign) {
            params.firstSign = firstSign;
            return this;
        }

        public LawyerCountDialog create() {
            LawyerCountDialog dialog = new LawyerCountDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }

    }

    /**
     * cancelable defaults to true, while count starts at 0, which means no prefilled value.
     */
    private static class Params {
        public Context context;
        public String title;
        public boolean cancelable = true;
        public int count;
        public boolean firstSign;
    }
}
