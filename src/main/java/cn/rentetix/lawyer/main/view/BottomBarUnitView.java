/*
 * A bottom-bar tab made of an icon and a label, with a normal look and a pressed look. The
 * constructor reads the icons, colours, label and starting pressed state from XML attributes.
 * refresh then applies whichever pair the pressed flag selects, and setUnitPressed changes the
 * flag and redraws only when it actually changes.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.res.StyleableAttrs;

public class BottomBarUnitView extends LinearLayout {

    private ImageView imageView;
    private TextView mTextView;
    private int normalColor;
    private int pressedColor;
    private Drawable normalIcon;
    private Drawable pressedIcon;
    private String text;
    /**
     * The tab's selected state used for drawing. It is separate from View's own pressed state.
     */
    private boolean pressed;

    public BottomBarUnitView(Context context) {
        this(context,null);
    }

    public BottomBarUnitView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BottomBarUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are loaded first because the colour cases below pass them as fallbacks.
        initColors(context);
        View view=inflate(context,R.layout.view_bottom_bar_unit,this);
        // Switch cases are positions in StyleableAttrs.bottomUnit. Only attributes set in XML are
        // visited, so unset colours keep their defaults and unset icons stay null, which clears
        // the image.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, StyleableAttrs.bottomUnit);
        final int indexCount=typedArray.getIndexCount();
        for(int i=0;i<indexCount;i++){
            final int attr=typedArray.getIndex(i);
            switch (attr){
                case 0:
                    normalIcon=typedArray.getDrawable(attr);
                    break;
                case 1:
                    normalColor=typedArray.getColor(attr,normalColor);
                    break;
                case 2:
                    pressed=typedArray.getBoolean(attr,false);
                    break;
                case 3:
                    pressedIcon=typedArray.getDrawable(attr);
                    break;
                case 4:
                    pressedColor=typedArray.getColor(attr,pressedColor);
                    break;
                case 5:
                    text=typedArray.getString(attr);
                    break;
            }
        }
        typedArray.recycle();
        this.mTextView=(TextView) view.findViewById(R.id.text_view);
        this.imageView=(ImageView) view.findViewById(R.id.image_view);
        refresh();
    }

    private void initColors(Context context){
        normalColor=context.getResources().getColor(R.color.colorBottomNormal);
        pressedColor=context.getResources().getColor(R.color.colorBottomPressed);
    }

    /**
     * Does nothing when the tab is already in the requested state, so BottomBarView can call it on
     * every tab on each click without redrawing them all.
     */
    public void setUnitPressed(boolean pressed){
        if(this.pressed!=pressed){
            this.pressed=pressed;
            refresh();
        }
    }

    /**
     * The label text is set on every call, whether or not the state changed.
     */
    public void refresh(){
        this.mTextView.setText(text);
        if(pressed){
            this.mTextView.setTextColor(pressedColor);
            this.imageView.setImageDrawable(pressedIcon);
        }else{
            this.mTextView.setTextColor(normalColor);
            this.imageView.setImageDrawable(normalIcon);
        }
    }
}
