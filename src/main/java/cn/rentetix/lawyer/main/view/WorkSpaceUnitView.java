/*
 * Tile in a workspace grid combining an icon, a label and a number label, each set through its own
 * setter after construction. The constructors chain to the three-argument form, which inflates
 * view_workspace_unit into this layout. The tile therefore works both from XML and from code.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;

public class WorkSpaceUnitView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;
    private TextView numberTextView;

    public WorkSpaceUnitView(Context context) {
        this(context, null);
    }

    public WorkSpaceUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkSpaceUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_workspace_unit, this); //自动将layout传递到当前对象下
        textView = (TextView) findViewById(R.id.text_view);
        numberTextView = (TextView) findViewById(R.id.text_view_number);
        imageView = (ImageView) findViewById(R.id.image_view);
    }

    public void setImageViewRes(int res) {
        imageView.setImageResource(res);
    }

    public void setTextViewText(String text) {
        textView.setText(text);
    }

    /**
     * Takes the number as a String, so callers format counts themselves.
     */
    public void setTextViewNumber(String number) {
        numberTextView.setText(number);
    }
}
