/*
 * Child row of an expandable list; setTitle writes to its single title TextView. Every constructor
 * chains to the three-argument one, which inflates the layout, so creation from XML and from code
 * behave alike.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;

public class ExpandChildView extends RelativeLayout {

    private TextView titleView;

    public ExpandChildView(Context context) {
        this(context, null);
    }

    public ExpandChildView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_expand_child, this);
        titleView = (TextView) findViewById(R.id.text_view_title);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

}
