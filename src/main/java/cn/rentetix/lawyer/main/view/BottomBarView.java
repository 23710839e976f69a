/*
 * A five-tab bottom bar that acts as a single-choice group. A tap first goes to the listener, then
 * that tab is marked pressed and every other tab unpressed. Each tab carries a string tag, so a
 * listener can tell the tabs apart by tag or by view.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentetix.lawyer.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBarView extends LinearLayout implements View.OnClickListener{

    private BottomBarUnitView homeTab;
    private BottomBarUnitView searchTab;
    private BottomBarUnitView needsTab;
    private BottomBarUnitView cartTab;
    private BottomBarUnitView mineTab;
    private TabClickedListener tabClickedListener;

    public BottomBarView(Context context) {
        super(context);
        init(context);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The layout must provide these five ids as BottomBarUnitView instances, or the casts and
        // listener calls below fail.
        View view=inflate(context, R.layout.view_bottom_bar,this);
        homeTab=(BottomBarUnitView)view.findViewById(R.id.tab_home);
        searchTab=(BottomBarUnitView)view.findViewById(R.id.tab_search);
        needsTab=(BottomBarUnitView)view.findViewById(R.id.tab_needs);
        cartTab=(BottomBarUnitView)view.findViewById(R.id.tab_cart);
        mineTab=(BottomBarUnitView)view.findViewById(R.id.tab_mine);
        homeTab.setOnClickListener(this);
        searchTab.setOnClickListener(this);
        needsTab.setOnClickListener(this);
        cartTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        homeTab.setTag("mHome");
        searchTab.setTag("mSearch");
        needsTab.setTag("mNeeds");
        cartTab.setTag("mCart");
        mineTab.setTag("mMine");
        // tabs already exists here because field initialisers run right after the super call.
        // Clearing it keeps the list at exactly five tabs.
        tabs.clear();
        tabs.add(homeTab);
        tabs.add(searchTab);
        tabs.add(needsTab);
        tabs.add(cartTab);
        tabs.add(mineTab);
    }

    /**
     * Holds the tabs in the order they are added in init: home, search, needs, cart, mine.
     */
    private List<View> tabs=new ArrayList<>();

    public void setTabClickedListener(TabClickedListener listener){
        this.tabClickedListener=listener;
    }

    @Override
    public void onClick(View v) {
        // The listener sees the click before the pressed states change, so the tabs still show the
        // old selection during the call.
        if(tabClickedListener!=null){
            tabClickedListener.onTabClicked(v);
        }
        // Compares by identity, so a view that is not in tabs leaves every tab unpressed.
        for (View child:tabs) {
            if(v==child){
                ((BottomBarUnitView)child).setUnitPressed(true);
            }else{
                ((BottomBarUnitView)child).setUnitPressed(false);
            }
        }
    }

    public interface TabClickedListener{
        void onTabClicked(View v);
    }
}
