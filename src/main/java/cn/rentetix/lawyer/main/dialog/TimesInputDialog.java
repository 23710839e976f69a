/*
 * Shows a centred dialog, 80% of the screen wide, with a title and a numeric input that can be
 * prefilled with a count. The done button posts a DaixiewenshuEvent carrying the typed count and
 * the starting one. Builder fills a Params object that the dialog reads in onCreate, first in
 * setupWindow for cancelability and then in initViews, so the dialog has to come from build before
 * it is shown. Empty or unparsable input only shows a toast.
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
import cn.rentetix.lawyer.event.DaixiewenshuEvent;

import org.greenrobot.eventbus.EventBus;

public class TimesInputDialog extends Dialog implements View.OnClickListener {

    /**
     * Defaults: times 0 means no prefill, cancelable is true and firstSign is false.
     */
    private static class Params {
        public Context context;
        public String title;
        public int times;
        public boolean cancelable = true;
        public boolean firstSign;
    }

    private Params params;

    private void setParams(Params params) {
        this.params = params;
    }

    protected TimesInputDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_mddialog_daixiewenshu);

        setupWindow();

        initViews();
    }

    public void setupWindow() {
        final Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (0.8 * getScreenWidth(getContext()));
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // Order matters: setCanceledOnTouchOutside(true) also turns cancelability on, so this call
        // must come after it for a false value to hold. With false, neither back nor an outside
        // touch cancels the dialog.
        setCancelable(params.cancelable);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private TextView titleView;
    private TextView doneView;

    private View bottomContainer;

    private InputEditTextView input;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);

        titleView.setText(params.title);
        titleView.setBackgroundDrawable(createTopRoundedBackground(getContext(), 4, Color.WHITE));

        doneView.setOnClickListener(this);

        bottomContainer = findViewById(R.id.rl_bottom_container);
        bottomContainer.setBackgroundDrawable(createBottomRoundedBackground(getContext(), 4, Color.WHITE));

        input = (InputEditTextView) findViewById(R.id.input);
        // The number input type brings up the numeric keyboard.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // A count of 0 leaves the field empty, so 0 is never shown as a starting value; times 3
        // shows "3".
        if (params.times != 0) {
            input.getEditText().setText(String.valueOf(params.times));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                onDoneClicked();
                break;
        }
    }

    private void onDoneClicked() {
        final String txt = input.getContent();
        if (TextUtils.isEmpty(txt)) {
            ToastUtils.show(getContext(),"请输入次数");
            return;
        }
        // Digits beyond the int range are refused the same way.
        int count;
        try {
            // Integer.valueOf parses decimal text, so "007" gives 7.
            count = Integer.valueOf(txt);
        } catch (NumberFormatException e) {
            ToastUtils.show(getContext(),"请输入次数");
            return;
        }
        // Posts both the new count and the count the dialog opened with. The dialog is not
        // dismissed here.
        EventBus.getDefault().post(new DaixiewenshuEvent(count, params.times));
    }

    private Drawable createRoundedBackground(float[] radii, int color) {
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    private Drawable createTopRoundedBackground(Context context, int r, int color) {
        final int pr = dpToPx(context, r);
        // Only the first four entries, the top-left and top-right x/y radii, are non-zero, so just
        // the top corners are rounded.
        float[] radii = new float[] {pr, pr, pr, pr, 0, 0, 0, 0};
        return createRoundedBackground(radii, color);
    }

    private Drawable createBottomRoundedBackground(Context context, int r, int color) {
        final int pr = dpToPx(context, r);
        float[] radii = new float[] {0, 0, 0, 0, pr, pr, pr, pr};
        return createRoundedBackground(radii, color);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 4 dp at density 2 gives 8.5, truncated to 8 px.
        return (int) (dp * scale + 0.5f);
    }

    public static class Builder {

        private final Params params = new Params();

        public Builder(Context context) {
            this.params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // title must be non-null, since toString is called on it.
            this.params.title = title.toString();
            return this;
        }

        public Builder setCancelable(boolean dialogCancellable) {
            this.params.cancelable = dialogCancellable;
            return this;
        }

        /**
         * The same value is both the prefill and the old count posted with the event.
         */
        public Builder setTimes(int times) {
            this.params.times = times;
            return this;
        }

        public Builder setFirstSign(boolean firstSign) {
            this.params.firstSign = firstSign;
            return this;
        }

        public TimesInputDialog build() {
            final TimesInputDialog dialog = new TimesInputDialog(this.params.context);
            dialog.setParams(this.params);
            return dialog;
        }
    }
}
