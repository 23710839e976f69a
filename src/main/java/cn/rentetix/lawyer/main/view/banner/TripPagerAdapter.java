/*
 * PagerAdapter that shows a list of trips as an endless row of pages, building one HomeTopView per
 * page and cycling through the trips in order by position.
 */
package cn.rentetix.lawyer.main.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.rentetix.lawyer.main.view.HomeTopView;
import cn.rentetix.lawyer.net.bean.Trip;

import java.util.ArrayList;
import java.util.List;

public class TripPagerAdapter extends PagerAdapter {
  private Context mContext;
  private List<Trip> trips = new ArrayList<>();
  public TripPagerAdapter(Context context) {
    mContext = context;
  }

  /**
   * Copies the given items into the adapter's own list and replaces earlier contents, so later
   * changes to the caller's list do not reach the pager.
   */
  public void setTrips(List<Trip> trips) {
    if (this.trips == null) {
      this.trips = new ArrayList<>();
    }
    this.trips.clear();
    this.trips.addAll(trips);
  }

  // Effectively endless paging; positions wrap around the trip list.
  @Override
  public int getCount() {
    return trips == null ? 0 : Integer.MAX_VALUE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Each page object is the HomeTopView returned by instantiateItem, so an identity comparison
    // is enough.
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View)object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    HomeTopView homeTopView = new HomeTopView(mContext);
    // Position is reduced modulo the list size: with three trips, position 7 shows trips.get(1).
    homeTopView.bindTrip(trips.get(position % trips.size()));
    container.addView(homeTopView);
    return homeTopView;
  }
}
