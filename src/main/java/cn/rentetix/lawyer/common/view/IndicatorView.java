/*
 * Builds one equal-width text tab per ViewPager page and keeps the highlighted tab and its
 * underline in step with the pager. setViewPager creates the tabs and subscribes to page changes.
 * A tab click, through setCurrentItem, and a swipe both reach select. select recolors the tabs and
 * records selectedIndex, which dispatchDraw uses to paint the underline.
 */
package cn.rentetix.lawyer.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;

/**
 * ViewPager 的标签栏：标题取自 adapter 的 getPageTitle，点击切换页面，当前页高亮并带下划线
 */
public class IndicatorView extends LinearLayout implements View.OnClickListener {

    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private ViewPager viewPager;
    /**
     * Index of the underlined tab. dispatchDraw reads it, so it changes through select, which also
     * requests the redraw.
     */
    private int selectedIndex;
    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private final int selectedColor;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        linePaint.setColor(selectedColor);
        // Underline thickness of 2dp converted to pixels, for example 6px on a screen with density
        // 3.
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    /**
     * 在 viewPager.setAdapter 之后调用
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setText(adapter.getPageTitle(i));
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the bar evenly. The Integer tag holds the page position
            // that onClick reads back.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The listener fires only on later changes, so the page that is current at setup is
        // highlighted here.
        select(pager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        viewPager.setCurrentItem((Integer) v.getTag());
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? selectedColor : NORMAL_COLOR);
        }
        // The underline is drawn by this view, not by the tabs, so recoloring alone would leave
        // the line under the old tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super puts the line above the tabs. getChildAt returns null for an index
        // outside the tabs, for example before any tabs exist, and then no line is drawn.
        View tab = getChildAt(selectedIndex);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }
}
