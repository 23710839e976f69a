/*
 * Centers a gray loading label in a frame. setTextViewVisible switches between VISIBLE and
 * INVISIBLE, never GONE, so the footer keeps the label's space whether it is shown or hidden.
 */
package cn.rentetix.lawyer.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 列表底部的"加载中..."，上拉加载时显示文字
 */
public class LoadMoreFooterView extends FrameLayout {

    private TextView textView;

    public LoadMoreFooterView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Starts hidden; only setTextViewVisible(true) shows it.
        textView.setVisibility(INVISIBLE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTextViewVisible(boolean visible) {
        textView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
