/*
 * Scroller whose scrolls always run for mDuration, 300 ms, whatever duration the caller passes;
 * TripHeaderView installs it to fix the page-switch speed.
 */
package cn.rentetix.lawyer.main.view.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class BannerScroller extends Scroller{
  private int mDuration = 300;

  public BannerScroller(Context context, Interpolator interpolator) {
    super(context, interpolator);
  }

  /**
   * The duration argument is discarded.
   */
  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    super.startScroll(startX, startY, dx, dy, mDuration);
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy) {
    super.startScroll(startX, startY, dx, dy, mDuration);
  }
}
