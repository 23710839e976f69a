/*
 * A row of three text views, a type and two hints, inflated from one layout. Only the type and the
 * first hint have setters, so the second hint keeps whatever the layout gives it.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;

public class TripDoneUnitView extends LinearLayout {

    private TextView typeTextView;
    private TextView hintTextView;
    private TextView hintTextView2;

    public TripDoneUnitView(Context context) {
        this(context,null);
    }

    public TripDoneUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripDoneUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated into this view itself, so the lookups below search its own children.
        inflate(context, R.layout.view_trip_done_unit,this);

        this.typeTextView=(TextView) findViewById(R.id.text_view_type);
        this.hintTextView=(TextView) findViewById(R.id.text_view_hint);
        this.hintTextView2=(TextView) findViewById(R.id.text_view_hint2);
    }

    public void setTypeString(String type){
        this.typeTextView.setText(type);
    }

    public void setHintString(String hint){
        this.hintTextView.setText(hint);
    }

}
