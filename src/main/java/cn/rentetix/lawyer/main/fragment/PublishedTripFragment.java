/*
 * Hosts the "my trips" screen: a top bar with its title and no left button, over a ViewPager of
 * two pages, upcoming trips and finished trips, with an indicator tied to the pager. onViewCreated
 * runs setup in a fixed order. It finds the views, builds the adapter from parallel title and
 * fragment lists, then attaches the adapter and the indicator.
 */
package cn.rentetix.lawyer.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.TabPagerAdapter;
import cn.rentetix.lawyer.common.view.IndicatorView;

import java.util.ArrayList;

public class PublishedTripFragment extends Fragment implements View.OnClickListener{

    /**
     * Tab labels, matched by position to the fragments from createFragments. Both lists must keep
     * the same length and order.
     */
    private String[] titles={"待出行","已完成"};
    private CommonTopBarView topBar;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private IndicatorView indicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static PublishedTripFragment newInstance(){
        Bundle bundle=new Bundle();
        PublishedTripFragment fragment=new PublishedTripFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_published_route,null);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // initTopBar also looks up viewPager and indicatorView, so it must run before
        // initViewPager uses them. initPagerAdapter must run before initViewPager, because it
        // creates the adapter that is set there.
        super.onViewCreated(v, savedInstanceState);
        initTopBar();
        initListeners();
        initPagerAdapter();
        initViewPager();
    }

    private void initTopBar(){
        topBar=(CommonTopBarView) getView().findViewById(R.id.v_top_bar);
        // All four bar callbacks are empty, so taps on the bar do nothing.
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftClicked() {

            }

            @Override
            public void onLeftTextClicked() {

            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onRightTextClicked() {

            }
        });
        topBar.setCenterText("我的行程");
        topBar.setLeftVisible(false);
        viewPager=(ViewPager)getView().findViewById(R.id.view_pager);
        indicatorView=(IndicatorView) getView().findViewById(R.id.indicator_view);
    }

    private void initListeners(){

    }

    private void initPagerAdapter(){
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter=new TabPagerAdapter(getChildFragmentManager(),createTitleList(),createFragments());
    }

    private ArrayList<Fragment> createFragments(){
        ArrayList<Fragment> fragments=new ArrayList<>();
        fragments.add(MyTripNotStartedFragment.newInstance());
        fragments.add(MyTripDoneFragment.newInstance());
        return fragments;
    }

    private ArrayList<String> createTitleList(){
        ArrayList<String> list=new ArrayList<>();
        // The array is copied into an ArrayList because the adapter takes a list.
        for (String title:titles) {
            list.add(title);
        }
        return list;
    }

    private void initViewPager(){
        // A limit of 2 is at least the page count, so neither page is destroyed while the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        indicatorView.setViewPager(viewPager);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
