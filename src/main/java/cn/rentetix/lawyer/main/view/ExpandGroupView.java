/*
 * Group header of an expandable list, pairing a title with a divider line. The constructors chain
 * to the three-argument form, which inflates the layout and finds both children. setTitle and
 * setDividerVisible therefore work right after construction.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;

public class ExpandGroupView extends RelativeLayout {

    private TextView titleView;
    private View dividerView;

    public ExpandGroupView(Context context) {
        this(context, null);
    }

    public ExpandGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_expand_group, this);
        titleView = (TextView) findViewById(R.id.text_view_title);
        dividerView = findViewById(R.id.divider);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setDividerVisible(boolean visible){
        if (visible){
            dividerView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space, so the header height is the
            // same whether or not the divider shows.
            dividerView.setVisibility(INVISIBLE);
        }
    }

}
