/*
 * Shows one not-yet-started trip as a card. bindTrip copies the Trip's name, date, relative-day
 * text, address and service flags into the inflated layout and keeps the Trip. Tapping the card
 * posts a MyTripModifyActivityEvent with that Trip on the default EventBus. Tapping the share icon
 * starts PosterActivity with the Trip as extra "Trip_User". Both taps read the stored trip field,
 * so bindTrip has to run before the user can tap, or a null Trip is sent.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.event.MyTripModifyActivityEvent;
import cn.rentetix.lawyer.net.bean.Trip;
import cn.rentetix.lawyer.poster.PosterActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class TripNotStartedItemView extends RelativeLayout implements View.OnClickListener {
  private Context context;
  private View rootView;
  private TextView titleView;
  private TextView timeView;
  private TextView timeDetailView;
  private TextView addressView;
  private TextView tagView0;
  private TextView tagView1;
  private TextView tagView2;
  private TextView tagView3;
  /**
   * Holds the four tag views in slot order so bindTags can fill them by index.
   */
  private ArrayList<TextView> tagViews = new ArrayList<>();

  private ImageView shareView;

  private Trip trip;

  public TripNotStartedItemView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    inflate(context, R.layout.view_trip_item_not_started, this);
    rootView = findViewById(R.id.item_root);
    titleView = (TextView) findViewById(R.id.text_view_title);
    timeView = (TextView) findViewById(R.id.text_view_time);
    timeDetailView = (TextView) findViewById(R.id.text_view_time_detail);
    addressView = (TextView) findViewById(R.id.text_view_address);
    tagView0 = (TextView) findViewById(R.id.text_view_tag_0);
    tagView1 = (TextView) findViewById(R.id.text_view_tag_1);
    tagView2 = (TextView) findViewById(R.id.text_view_tag_2);
    tagView3 = (TextView) findViewById(R.id.text_view_tag_3);

    shareView = (ImageView) findViewById(R.id.image_view_share);

    // The add order fixes which slot shows which label: the first label goes into tagView0.
    tagViews.add(tagView0);
    tagViews.add(tagView1);
    tagViews.add(tagView2);
    tagViews.add(tagView3);

    // The whole card and the share icon use this one listener, and onClick tells them apart by
    // view id.
    rootView.setOnClickListener(this);
    shareView.setOnClickListener(this);
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.item_root: {
        postModifyEvent();
        break;
      }
      case R.id.image_view_share:
        openPoster();
        break;
      default:
        break;
    }
  }

  private void openPoster() {
    Intent intent = new Intent(getContext(), PosterActivity.class);
    intent.putExtra("Trip_User", trip);
    getContext().startActivity(intent);
  }

  private void postModifyEvent() {
    EventBus.getDefault().post(new MyTripModifyActivityEvent(trip));
  }

  public void bindTrip(Trip trip) {
    this.trip = trip;
    titleView.setText(trip.tripName);
    timeDetailView.setText(formatDateTime(trip.tripDate, trip.tripTime));
    // The detail line gets the absolute date-time, and timeView gets a relative-day text; both
    // come from the same tripDate and tripTime strings.
    timeView.setText(DateUtil.getRelativeDays(trip.tripDate, trip.tripTime));
    addressView.setText(trip.tripArea + " " + trip.tripDoor);
    bindTags(trip);
  }

  private String formatDateTime(String date, String time) {
    return DateUtil.formatDate(DateUtil.parseDateTime(date, time), "yyyy-MM-dd HH:mm");
  }

  /**
   * Beyond index 7 only the final character is read, so in a ten-character string index 8 is
   * ignored. For "100000001", index 0 adds type 1, and index 8, being last, adds type 9, which
   * gives two labels.
   */
  private void bindTags(Trip trip) {
    String tripBusType = trip.tripBusType;
    ArrayList<String> labels = new ArrayList<>();
    // Each '1' flags a service type: the first eight positions map to types 1-8,
    // the last position maps to type 9.
    for (int i = 0; i < tripBusType.length(); i++) {
      if ('1' == tripBusType.charAt(i)) {
        if (i < 8) {
          labels.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(i + 1));
        }else {
          if (i == tripBusType.length() - 1) {
            labels.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(9));
          }
        }
      }
    }

    // All four slots are hidden first so labels from an earlier bind do not linger. INVISIBLE
    // keeps their space in the layout.
    tagView0.setVisibility(View.INVISIBLE);
    tagView1.setVisibility(View.INVISIBLE);
    tagView2.setVisibility(View.INVISIBLE);
    tagView3.setVisibility(View.INVISIBLE);
    // At most four labels show: with six flags set, only the first four in string order appear.
    int size = (labels.size() > 4) ? 4 : labels.size();
    for (int i=0; i<size; i++) {
      tagViews.get(i).setText(labels.get(i));
      tagViews.get(i).setVisibility(View.VISIBLE);
    }
  }
}
