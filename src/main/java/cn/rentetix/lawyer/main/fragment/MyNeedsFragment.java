/*
 * Shows three need lists as tabs of a ViewPager under an IndicatorView, with a top-bar action that
 * opens a community picker. onViewCreated runs initViews, initAdapter and initViewPager in that
 * order. The adapter is built from the titles and the child fragments, and initViewPager needs
 * both the pager found by initViews and that adapter.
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
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.IndicatorView;
import cn.rentetix.lawyer.main.dialog.ListPickerDialog;

import java.util.ArrayList;

// 需求广场
public class MyNeedsFragment extends Fragment {
    private CommonTopBarView topBar;

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private IndicatorView indicatorView;

    ListPickerDialog pickerDialog;

    /**
     * Titles pair by index with the pages from createFragments, so both lists must keep the same
     * order and length.
     */
    private String[] tabTitles = new String[]{
            "未读需求",
            "解决中需求",
            "已解决需求",
    };

    public static MyNeedsFragment newInstance() {

        Bundle args = new Bundle();

        MyNeedsFragment fragment = new MyNeedsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_needs, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initAdapter();
        initViewPager();
    }

    private void initViews() {
        topBar = (CommonTopBarView) getView().findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftImageClicked() {

            }

            @Override
            public void onLeftTextClicked() {

            }

            @Override
            public void onRightImageClicked() {

            }

            @Override
            public void onRightTextClicked() {
                // The right-hand text, set to 筛选 below, opens the picker; the other bar actions do
                // nothing.
                showPicker();
            }
        });
        topBar.setCenterText("需求广场");
        topBar.setLeftVisible(false);
        topBar.setRightText("筛选");
        topBar.setRightVisible(true);

        viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        indicatorView = (IndicatorView) getView().findViewById(R.id.indicator_view);
    }

    /**
     * Builds a new dialog on every tap, listing the communities that UserSession returns for this
     * context.
     */
    private void showPicker() {
        pickerDialog = new ListPickerDialog.Builder(getContext())
                .setTitle("选择社区")
                .setItems(UserSession.getInstance().getCommunities(getContext()))
                .build();
        pickerDialog.show();
    }

    private void initAdapter() {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
                createTitles(), createFragments());
    }

    private ArrayList<Fragment> createFragments() {
        ArrayList<Fragment> list = new ArrayList<>();
        // Each list page gets a string argument: "2" for the first tab, "1" for the second and
        // "03" for the third.
        list.add(MyNeedsListFragment.newInstance("2"));
        list.add(MyNeedsListFragment.newInstance("1"));
        list.add(MyNeedsListFragment.newInstance("03"));

        return list;
    }

    private ArrayList<String> createTitles() {
        ArrayList<String> list = new ArrayList<>();

        for (String title : tabTitles) {
            list.add(title);
        }

        return list;
    }

    private void initViewPager() {
        // With three pages, a limit of two keeps every page alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter, so the pager the indicator follows already has its pages.
        indicatorView.setViewPager(viewPager);
    }
}
