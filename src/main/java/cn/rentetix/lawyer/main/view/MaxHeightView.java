/*
 * A FrameLayout with a capped height. The cap is fixed once at construction from two optional
 * attributes, an absolute dimension and a fraction of screen height. onMeasure clamps the height
 * spec to the cap before the normal frame measurement.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.rentetix.lawyer.res.StyleableAttrs;

public class MaxHeightView extends FrameLayout {

    /**
     * A value of zero or below means the attribute was not given.
     */
    private float maxHeightRatio=0;
    private float maxHeightDimen=0;
    private float maxHeight=0;

    /**
     * This constructor reads no attributes, so its cap is always 0.6 of the screen height.
     */
    public MaxHeightView(Context context) {
        super(context);
        init();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context,attrs);
        readAttributes(context, attrs);
        init();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs){
        // Index 1 is the ratio and index 0 the dimension, by position in
        // StyleableAttrs.MaxHeightView.
        final TypedArray arr=context.obtainStyledAttributes(attrs, StyleableAttrs.MaxHeightView);
        final int indexCount=arr.getIndexCount();
        for(int i=0;i<indexCount;i++){
            final int attr=arr.getIndex(i);
            if(attr==1){
                maxHeightRatio=arr.getFloat(attr,0);
            }else if(attr==0){
                maxHeightDimen=arr.getDimension(attr,0);
            }
        }
        arr.recycle();
    }

    /**
     * With neither value given, the cap is 0.6 of the screen, so 1200 on a 2000 screen. A ratio
     * alone gives ratio times screen, and a dimension alone gives the dimension. With both, the
     * cap is the smaller, so 800 and 0.5 on 2000 gives min(800, 1000) = 800.
     */
    private void init(){
        if(maxHeightDimen<=0&&maxHeightRatio<=0){
            maxHeight=getScreenHeight(getContext())*0.6f;
        }else if(maxHeightDimen<=0&&maxHeightRatio>0){
            maxHeight=getScreenHeight(getContext())*maxHeightRatio;
        }else if(maxHeightDimen>0&&maxHeightRatio<=0){
            maxHeight=maxHeightDimen;
        }else{
            maxHeight=Math.min(maxHeightDimen,getScreenHeight(getContext())*maxHeightRatio);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is clamped and the mode is kept, so EXACTLY 1500 under a cap of 1152
        // becomes EXACTLY 1152. An unspecified height becomes AT_MOST the cap. The cap is truncated
        // to int.
        int specMode=View.MeasureSpec.getMode(heightMeasureSpec);
        int specSize=View.MeasureSpec.getSize(heightMeasureSpec);
        if(specMode== View.MeasureSpec.EXACTLY){
            if(specSize<=maxHeight){

            }else{
                specSize=(int)maxHeight;
            }
        }
        // Runs before the AT_MOST check, which then sees a size equal to the cap and leaves it as
        // is.
        if(specMode== View.MeasureSpec.UNSPECIFIED){
            specSize=(int)maxHeight;
            specMode=View.MeasureSpec.AT_MOST;
        }
        if(specMode==View.MeasureSpec.AT_MOST){
            if(specSize<=maxHeight){

            }else{
                specSize=(int)maxHeight;
            }
        }
        super.onMeasure(widthMeasureSpec,View.MeasureSpec.makeMeasureSpec(specSize,specMode));
    }

    /**
     * Read only from init at construction, so the cap does not follow later changes in display
     * size unless the view is recreated.
     */
    private int getScreenHeight(Context context){
        final WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
}
