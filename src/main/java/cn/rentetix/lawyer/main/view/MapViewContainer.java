/*
 * Lets a child, such as a map, be dragged inside a ScrollView. While a gesture is under way it
 * tells the scroll view not to intercept, then releases that on ACTION_UP. setScrollView must be
 * called before any touch reaches it.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MapViewContainer extends LinearLayout{

    private ScrollView scrollView;

    public MapViewContainer(Context context) {
        super(context);
    }

    public MapViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView sv){
        this.scrollView=sv;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action=ev.getAction();
        if(action== MotionEvent.ACTION_UP){
            scrollView.requestDisallowInterceptTouchEvent(false);
        }else{
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false never takes events from children, so they still get the whole gesture.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
