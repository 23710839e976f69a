/*
 * Hosts five bottom-tab fragments in one container, showing one at a time. onCreate reads the tag
 * array, adds the home fragment under the first tag, connects the tabs and registers for EventBus.
 * switchFragment looks up each tab by tag and creates it only on first use, then hides the
 * previous fragment and shows or adds the chosen one. EventBus events open the trip screens or
 * close the page. A back press within two seconds of the previous one sends the user to the home
 * screen.
 */
package cn.rentetix.lawyer.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.event.LogoutEvent;
import cn.rentetix.lawyer.event.MyTripDoneActivityEvent;
import cn.rentetix.lawyer.event.MyTripModifyActivityEvent;
import cn.rentetix.lawyer.main.fragment.HomeFragment;
import cn.rentetix.lawyer.main.fragment.MineFragment;
import cn.rentetix.lawyer.main.fragment.MyNeedsFragment;
import cn.rentetix.lawyer.main.fragment.PublishTripFragment;
import cn.rentetix.lawyer.main.fragment.PublishedTripFragment;
import cn.rentetix.lawyer.main.view.BottomBarView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main page hosting the bottom tab fragments
 *
 */

public class MainActivity extends BaseActivity {

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;
    private BottomBarView bottomBar;

    /**
     * previousFragment is the one hidden by the next switch, and currentFragment is the one
     * visible afterwards.
     */
    private Fragment previousFragment;
    private Fragment currentFragment;
    /**
     * Tab tags from a string array resource. Index i is both the tag and the tab position used by
     * switchFragment, so it needs at least five entries.
     */
    private String[] fragmentTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomBar = (BottomBarView) findViewById(R.id.bottom_bar);
        fragmentTags = getResources().getStringArray(R.array.main_bottom_items);
        initDefaultFragment();
        initTabListener();

        EventBus.getDefault().register(this);

        adjustBottomBarLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initDefaultFragment() {
        // Created directly and added under fragmentTags[0], so a later switchFragment(0) finds it
        // by that tag instead of creating a second one.
        currentFragment = new HomeFragment(); // default tab, page index 0
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_frame, currentFragment, fragmentTags[0]);
        // Commits even after the state is saved. The state is never saved anyway, since
        // onSaveInstanceState below is empty.
        transaction.commitAllowingStateLoss();
    }

    private void initTabListener() {
        bottomBar.setTabClickedListener(new BottomBarView.TabClickedListener() {
            @Override
            public void onTabClicked(View view) {
                switch (view.getId()) {
                case R.id.tab_home:
                    switchFragment(0);
                    break;

                case R.id.tab_search:
                    switchFragment(1);
                    break;

                case R.id.tab_needs:
                    switchFragment(2);
                    break;

                case R.id.tab_cart:
                    switchFragment(3);
                    break;

                case R.id.tab_mine:
                    switchFragment(4);
                    break;
                }
            }
        });
    }

    // content fragments: HomeFragment|PublishTripFragment|MyNeedsFragment|PublishedTripFragment|MineFragment
    public void switchFragment(int fragmentIndex) {
        // fragmentIndex must be 0 to 4. The tag lookup and the switch below depend on it.
        previousFragment = currentFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A fragment already added under this tag is reused, and only a missing one is created
        // below.
        currentFragment = fragmentManager.findFragmentByTag(fragmentTags[fragmentIndex]);

        if (currentFragment == null) {

            switch (fragmentIndex) {
            case 0:
                currentFragment = HomeFragment.newInstance();
                break;

            case 1:
                currentFragment = PublishTripFragment.newInstance();
                break;

            case 2:
                currentFragment = MyNeedsFragment.newInstance();
                break;

            case 3:
                currentFragment = PublishedTripFragment.newInstance();
                break;

            case 4:
                currentFragment = MineFragment.newInstance();
                break;
            }
        }

        // The first visit adds the new fragment under its tag, hiding the previous one, and later
        // visits only toggle visibility. Tapping the current tab hides and shows the same
        // fragment, so it stays visible.
        if (!currentFragment.isAdded()) {
            transaction.hide(previousFragment)
                       .add(R.id.content_frame, currentFragment, fragmentTags[fragmentIndex])
                       .commit();
        } else {
            // simply change visible fragment
            transaction.hide(previousFragment).show(currentFragment).commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyTripModifyActivityEvent event) {
        // open MyTripModifyActivity
        Intent intent = new Intent(this, MyTripModifyActivity.class);
        // The trip number, date and time are passed on as extras for the modify screen.
        intent.putExtra("Trip_No", event.trip.tripNo);
        intent.putExtra("Trip_Date", event.trip.tripDate);
        intent.putExtra("Trip_Time", event.trip.tripTime);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyTripDoneActivityEvent event) {
        // open MyTripDoneActivity
        Intent intent = new Intent(this, MyTripDoneActivity.class);
        intent.putExtra("Trip_No", event.tripNo);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The check runs on key release. If more than 2000 ms have passed since the last recorded
        // press, it shows the toast and records the time. For example, presses at 0 ms and 1500 ms
        // leave the app on the second press, while a gap of 2500 ms only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2 * 1000) {
                ToastUtils.showToast(this, "再按一次退出程序");
                lastBackPressTime = currentTime;
                return true;
            } else {
                // go to the home screen
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Starting the home intent moves the user out of the app rather than finishing
                // this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
            }
        }
        // Only other keys reach this; both back presses have already returned.
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        // Closes the main page when LogoutEvent is posted.
        finish();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // deliberately saves no state
    }

    /**
     * Runs 300 ms after onCreate, once the bar has usually been laid out. It reads the bar's
     * current top, keeps its height and full width, and replaces its layout params with a top
     * margin equal to that top. For example, a top of 1800 px becomes a 1800 px top margin, fixing
     * the bar at that position.
     */
    private void adjustBottomBarLayout() {
        getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                int top = bottomBar.getTop();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomBar.getLayoutParams().height);
                params.setMargins(0, top, 0, 0);
                bottomBar.setLayoutParams(params);
            }
        }, 300);
    }
}
