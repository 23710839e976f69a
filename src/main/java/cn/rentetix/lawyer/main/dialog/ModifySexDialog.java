/*
 * Presents two radio buttons for sex in a centred dialog 80% of the screen wide, preselected from
 * the value given to Builder. On confirm, an unchanged choice just closes the dialog. A changed
 * choice posts a ModifySexEvent on the default EventBus, holding the old value and the new one as
 * "0" or "1". Builder's create() supplies Params before onCreate reads the title and sex. Unlike
 * the count dialogs, setCancelable is never called, so back press and outside touches can close
 * it.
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
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.event.ModifySexEvent;

import org.greenrobot.eventbus.EventBus;

public class ModifySexDialog extends Dialog implements View.OnClickListener {

    /**
     * Filled only by Builder.create and read from onCreate on.
     */
    private Params params;
    private TextView titleView;
    private TextView doneView;
    private AppCompatRadioButton manRadio;
    private AppCompatRadioButton womanRadio;
    private View bottomContainer;

    private void setParams(Params params) {
        this.params = params;
    }

    /**
     * Protected so construction goes through Builder.
     */
    protected ModifySexDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_modifysex);
        setupWindow();
        initViews();
    }


    public void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // On a 1440px wide display this gives 1152px.
        lp.width = (int) (getScreenWidth(getContext()) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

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
        manRadio = (AppCompatRadioButton) findViewById(R.id.rb_man);
        womanRadio = (AppCompatRadioButton) findViewById(R.id.rb_woman);
        // Any value other than "0", including null, preselects the woman button.
        if ("0".equals(params.sex)) {//男
            manRadio.setChecked(true);
            womanRadio.setChecked(false);
        } else {
            manRadio.setChecked(false);
            womanRadio.setChecked(true);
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

    private void submit() {
        // Only "0" and "1" are recognised as unchanged; an unchanged choice just closes the dialog.
        // Any other stored value always leads to a post.
        if (("0".equals(params.sex) && manRadio.isChecked()) || ("1".equals(params.sex) && womanRadio.isChecked())) {//没有修改
            dismiss();
            return;
        }
        // The man button maps to 0 and the woman button to 1.
        int sex = manRadio.isChecked() ? 0 : 1;
        // String.valueOf turns a null stored sex into the text "null". After posting, the dialog
        // is not dismissed here.
        EventBus.getDefault().post(new ModifySexEvent(String.valueOf(params.sex), String.valueOf(sex)));
    }

    public static class Builder {
        /**
         * create() shares this Params with the dialog rather than copying it.
         */
        private final Params params = new Params();

        public Builder(Context context) {
            this.params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // A null title throws NullPointerException.
            params.title = title.toString();
            return this;
        }

        /**
         * Only "0" and "1" are matched anywhere in the dialog; other strings are passed through as
         * the old value.
         */
        public Builder setSex(String sex) {
            params.sex = sex;
            return this;
        }

        public ModifySexDialog create() {
            ModifySexDialog dialog = new ModifySexDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }
    }


    private static class Params {
        public Context context;

        public String title;
        public String sex;
    }


    /**
     * The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners. With no inset, it paints a solid fill.
     */
    private Drawable createRoundBackground(float[] radii, int fillColor) {
        RoundRectShape rr = new RoundRectShape(radii

                , null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(fillColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * Rounds just the top corners; the bottom variant below rounds just the bottom ones.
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
     * Adding 0.5 before truncation rounds: 4dp at density 1.5 is 6.0, plus 0.5 gives 6.
     */
    private int dpToPx(Context context, float
            dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


}
