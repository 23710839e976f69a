/*
 * Auto-advancing ViewPager for trip banners. start schedules a runnable after showTime
 * milliseconds, and the runnable moves one page in the set direction and calls start again, so
 * paging repeats until stop removes it. A page-change listener added in onFinishInflate stops the
 * cycle while the user drags and restarts it once scrolling goes idle. setTrips installs a fresh
 * TripPagerAdapter, jumps to page 0 and starts the cycle.
 */
package cn.rentetix.lawyer.main.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.rentetix.lawyer.common.JsonLog;
import cn.rentetix.lawyer.net.bean.Trip;

import java.lang.reflect.Field;
import java.util.List;

public class TripHeaderView extends ViewPager {

  public static enum Direction {
    LEFT, RIGHT
  }


  private int showTime = 8000;
  private Direction direction = Direction.LEFT;
  private Runnable autoScrollRunnable = new Runnable() {
    @Override
    public void run() {
      advance(direction);
    }
  };

  public TripHeaderView(Context context) {
    super(context);
    init();
  }

  private void init() {
    initScroller();
  }

  public void setShowTime(int showTime) {
    this.showTime = showTime;
  }

  public void setDirection(Direction direction) {
    this.direction = direction;
  }

  /**
   * Removing any pending callback first keeps at most one scheduled advance, so repeated start
   * calls reset the timer instead of stacking.
   */
  public void start() {
    stop();
    postDelayed(autoScrollRunnable, showTime);
  }

  public void stop() {
    removeCallbacks(autoScrollRunnable);
  }

  /**
   * LEFT moves to the next page, wrapping to 0 at count; RIGHT moves back, wrapping to count - 1.
   * With TripPagerAdapter's count of Integer.MAX_VALUE, RIGHT from page 0 lands on page
   * Integer.MAX_VALUE - 1.
   */
  private synchronized void advance(Direction direction) {
    PagerAdapter adapter = getAdapter();
    if (adapter != null) {
      int count = adapter.getCount();
      int currentItem = getCurrentItem();
      switch (direction) {
        case LEFT:
          if (++currentItem >= count) {
            currentItem = 0;
          }
          break;
        case RIGHT:
          if (--currentItem < 0) {
            currentItem = count - 1;
          }
        default:
          break;
      }
      setCurrentItem(currentItem);
    }
    // Rescheduled even when no adapter is set, so the timer keeps firing until stop is called.
    start();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    addOnPageChangeListener(new OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          start();
        }else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
          stop();
        }
      }
    });
  }

  // Swaps ViewPager's private scroller for one with a fixed page-switch duration.
  private void initScroller() {
    try {
      // Depends on the support ViewPager's private field name. If the lookup or the assignment
      // throws, the trace is printed and the default scroller stays.
      Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
      scrollerField.setAccessible(true);
      BannerScroller scroller = new BannerScroller(getContext(), new AccelerateDecelerateInterpolator());
      scrollerField.set(this, scroller);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setTrips(List<Trip> trips) {
    Log.d("bannerdebug", "autoPlayViewPager trips : "+ JsonLog.toJsonLog(trips));
    // A null or empty list returns early and leaves any current adapter and timer as they were.
    if (trips == null || trips.size() == 0) {
      return;
    }
    TripPagerAdapter tripPagerAdapter = new TripPagerAdapter(getContext());
    tripPagerAdapter.setTrips(trips);
    setAdapter(tripPagerAdapter);
    setDirection(Direction.LEFT);
    setCurrentItem(0);
    start();
  }
}
