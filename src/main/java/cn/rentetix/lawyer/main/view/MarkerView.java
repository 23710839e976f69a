/*
 * Small text bubble built from view_marker. setTextView replaces its only label, which is looked
 * up on the view returned by inflate, and that view is this layout itself.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;

public class MarkerView extends LinearLayout {

    private TextView textView;

    public MarkerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View root = inflate(context, R.layout.view_marker, this);
        textView = (TextView) root.findViewById(R.id.text_view);
    }

    public void setTextView(String text){
        textView.setText(text);
    }

}
