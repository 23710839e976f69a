/*
 * Trip row for the user's own trip list. bindTrip shows the title, a yyyy.MM.dd HH:mm time, a day
 * countdown relative to now, the area plus door address, and up to four service-type tags. A tap
 * on the row posts a MyTripDoneActivityEvent with the bound trip's tripNo on the default EventBus.
 * bindTrip must run first, because the tap reads the stored trip. Tags are decoded with the same
 * flag-string scheme as the home trip row.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.event.MyTripDoneActivityEvent;
import cn.rentetix.lawyer.net.bean.Trip;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class TripItemView extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private TextView addressView;
    private TextView timeView;
    private TextView timeDetailView;

    private TextView tag0View;
    private TextView tag1View;
    private TextView tag2View;
    private TextView tag3View;
    private ArrayList<TextView> tagViews = new ArrayList<>();

    private Trip trip;
    private Context context;

    public TripItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_trip_item, this);
        rootView = findViewById(R.id.item_root);
        titleView = (TextView) findViewById(R.id.text_view_title);
        timeView = (TextView) findViewById(R.id.text_view_time);
        timeDetailView = (TextView) findViewById(R.id.text_view_time_detail);
        addressView = (TextView) findViewById(R.id.text_view_address);
        tag0View = (TextView) findViewById(R.id.text_view_tag_0);
        tag1View = (TextView) findViewById(R.id.text_view_tag_1);
        tag2View = (TextView) findViewById(R.id.text_view_tag_2);
        tag3View = (TextView) findViewById(R.id.text_view_tag_3);

        //预制4个
        tagViews.add(tag0View);
        tagViews.add(tag1View);
        tagViews.add(tag2View);
        tagViews.add(tag3View);

        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_root:
                openTripDetail();
                break;
        }

    }

    private void openTripDetail() {
        // Opening the detail is left to the event's subscriber; this view only supplies the trip
        // number.
        EventBus.getDefault().post(new MyTripDoneActivityEvent(trip.tripNo));
    }

    /**
     * 绑定行程数据，填充item
     */
    public void bindTrip(Trip trip) {
        this.trip = trip;
        titleView.setText(trip.tripName);
        timeDetailView.setText(formatTime(trip.tripDate, trip.tripTime));
        timeView.setText(formatCountdown(trip.tripDate, trip.tripTime));
        addressView.setText(trip.tripArea + " " + trip.tripDoor);
        bindTags(trip);
    }

    /**
     * 格式化出发时间计时
     * 如果距离今天24小时之内，显示今天
     * 超过24小时，显示天数
     * 未到：后，已过：前
     */
    private String formatCountdown(String startDate, String startTime) {
        String timeText;
        if (startDate != null && startTime != null) {

            Date now = new Date();
            Date tripDate;

            // A 6-character time is read as HHmmss with its seconds dropped, and a 4-character one
            // as HHmm. Any other length returns an empty label. In both accepted cases, date and
            // time are concatenated and parsed with DateUtil.compactDateTimeFormat.
            if (startTime.length() == 6) {
                tripDate = DateUtil.parseDate(startDate + startTime.substring(0, 4), DateUtil.compactDateTimeFormat);
            } else if (startTime.length() == 4) {
                tripDate = DateUtil.parseDate(startDate + startTime, DateUtil.compactDateTimeFormat);
            } else {
                return "";
            }

            // A positive difference means the trip is still ahead; a negative one means it has
            // passed.
            long diff = tripDate.getTime() - now.getTime();
            timeText = formatDayOffset(diff);
        } else {
            timeText = "";
        }

        return timeText;
    }

    private String formatDayOffset(long timeOffset) {
        // Integer division truncates toward zero, so anything under a full day either way reads
        // 今天. For example, 23 hours ahead and 23 hours ago both give 0. 36 hours ahead gives 1天后,
        // and 50 hours ago gives 2天前.
        long dayCount = timeOffset / (24 * 60 * 60 * 1000);
        if (dayCount == 0) {
            return "今天";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(Math.abs(dayCount))
                    .append("天");
            if (timeOffset > 0) {
                builder.append("后");
            } else {
                builder.append("前");
            }
            return builder.toString();
        }
    }

    private String formatTime(String date, String time) {
        // Expects an 8-character yyyyMMdd date, shown as yyyy.MM.dd, and a time of at least four
        // characters HHmm, shown as HH:mm. A 6-character time keeps only its first four; shorter
        // strings make subSequence throw.
        CharSequence formattedDate = date.subSequence(0, 4) + "." + date.subSequence(4, 6) + "." + date.subSequence(6, 8);
        CharSequence formattedTime = time.subSequence(0, 2) + ":" + time.subSequence(2, 4);
        return formattedDate + " " + formattedTime;
    }

    private void bindTags(Trip trip) {
        String tripBusType = trip.tripBusType;
        ArrayList<String> tags = new ArrayList<>();
        // Same decoding as the home row: a '1' at index 0 to 7 adds entry index+1. A '1' at index
        // 8 or later counts only as the final character, and then maps to entry 9.
        for (int i = 0; i < tripBusType.length(); i++) {
            if ('1' == tripBusType.charAt(i)) {
                if (i < 8) {
                    tags.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(i + 1));
                } else if (i == tripBusType.length() - 1) {
                    tags.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(9));
                }
            }
        }
        // Resetting before showing means a reused view drops its previous trip's tags; at most
        // four are then shown.
        tag0View.setVisibility(INVISIBLE);
        tag1View.setVisibility(INVISIBLE);
        tag2View.setVisibility(INVISIBLE);
        tag3View.setVisibility(INVISIBLE);
        int size = tags.size() > 4 ? 4 : tags.size();
        for (int i = 0; i < size; i++) {
            tagViews.get(i).setText(tags.get(i));
            tagViews.get(i).setVisibility(VISIBLE);
        }
    }

}
