/*
 * A settings-style row with a type label, a coloured hint and a trailing image. The constructor
 * reads an icon, a hint colour and whether to show the image from XML attributes. Setters then
 * change the label, the hint text and its colour.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.res.StyleableAttrs;

public class MineWorkUnitView extends LinearLayout {

    private TextView typeTextView;
    private TextView hintTextView;
    private ImageView imageView;

    /**
     * Starts empty and is not read from attributes, so the hint stays blank until setHintString is
     * called.
     */
    private String hint="";
    private boolean showArrow=false;
    private int hintColor= Color.GRAY;
    private int iconResId=0;

    public MineWorkUnitView(Context context) {
        this(context,null);
    }

    public MineWorkUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineWorkUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_mine_work_unit,this);
        // Switch cases are positions in StyleableAttrs.mineWorkUnit. Positions not listed are
        // ignored, and unset attributes keep the field defaults.
        final TypedArray arr=context.obtainStyledAttributes(attrs,StyleableAttrs.mineWorkUnit);
        final int indexCount=arr.getIndexCount();
        for(int i=0;i<indexCount;i++){
            final int attr=arr.getIndex(i);
            switch (attr){
                case 0:
                    iconResId=arr.getResourceId(attr,0);
                    break;
                case 1:
                    hintColor=arr.getColor(attr,Color.GRAY);
                    break;
                case 3:
                    showArrow=arr.getBoolean(attr,false);
                    break;
            }
        }
        arr.recycle();
        this.typeTextView=(TextView) findViewById(R.id.text_view_type);
        this.hintTextView=(TextView) findViewById(R.id.text_view_hint);
        this.imageView=(ImageView) findViewById(R.id.image_view);
        // The arrow flag controls the visibility of the same image the icon goes into. An icon set
        // while the flag is off is laid out but not drawn.
        if(showArrow){
            this.imageView.setVisibility(VISIBLE);
        }else{
            this.imageView.setVisibility(INVISIBLE);
        }
        this.hintTextView.setTextColor(hintColor);
        this.hintTextView.setText(hint);
        // 0 means no icon was given, and then the image from the layout stays.
        if(iconResId>0){
            this.imageView.setImageResource(iconResId);
        }
    }

    public void setTypeString(String type){
        this.typeTextView.setText(type);
    }

    public void setHintString(String hint){
        this.hintTextView.setText(hint);
    }

    public void setHintColor(int color){
        this.hintTextView.setTextColor(color);
    }

}
