/*
 * Trip row for the home list. bindTrip fills the title, a yyyy-MM-dd HH:mm time, the lawyer's
 * avatar, name and company, the area plus door address, and up to four service-type tags. bindTags
 * decodes the tags from the trip's tripBusType flag string into names from
 * ServerConfig.ServiceTypeNames. It shows them in four fixed TextViews.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.ImageLoader;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.net.bean.Trip;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import java.util.ArrayList;
import java.util.Date;

public class TripHomeItemView extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private TextView addressView;
    private TextView timeDetailView;
    private TextView nameView;
    private TextView companyView;
    private AvatarImageView avatarView;

    private TextView tag0View;
    private TextView tag1View;
    private TextView tag2View;
    private TextView tag3View;
    /**
     * Holds the four tag views in display order, so bindTags can fill them by index.
     */
    private ArrayList<TextView> tagViews = new ArrayList<>();

    private Trip trip;
    private Context context;

    public TripHomeItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_trip_home_item, this);
        rootView = findViewById(R.id.item_root);
        titleView = (TextView) findViewById(R.id.text_view_title);
        avatarView = (AvatarImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.text_view_name);
        companyView = (TextView) findViewById(R.id.text_view_company);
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
                break;
        }

    }

    /**
     * 绑定行程数据，填充item
     */
    public void bindTrip(Trip trip) {
        this.trip = trip;
        titleView.setText(trip.tripName);
        timeDetailView.setText(formatTime(trip.tripDate, trip.tripTime));
        ImageLoader.loadImage(getContext(), avatarView, trip.lawHead, R.drawable.icon_default_avatar);
        nameView.setText(trip.lawName);
        companyView.setText(trip.lawCompany);
        // Area and door are joined with one space; by Java string concatenation, a null part shows
        // as "null".
        addressView.setText(trip.tripArea + " " + trip.tripDoor);
        bindTags(trip);
    }

    private String formatTime(String date, String time) {
        Date dateTime = DateUtil.parseDateTime(date, time);
        return DateUtil.formatDate(dateTime, "yyyy-MM-dd HH:mm");
    }

    private void bindTags(Trip trip) {
        String tripBusType = trip.tripBusType;
        ArrayList<String> tags = new ArrayList<>();
        // tripBusType must be non-null. Each '1' at index 0 to 7 adds name entry index+1, so
        // "10100000" gives entries 1 and 3. A '1' at index 8 or later counts only when it is the
        // last character, and then maps to entry 9. So "000000001" gives entry 9, while
        // "0000000010" gives nothing.
        for (int i = 0; i < tripBusType.length(); i++) {
            if ('1' == tripBusType.charAt(i)) {
                if (i < 8) {
                    tags.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(i + 1));
                } else if (i == tripBusType.length() - 1) {
                    tags.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(9));
                }
            }
        }
        // Hiding all four first clears tags left from a previous bind. INVISIBLE keeps their
        // layout space.
        tag0View.setVisibility(INVISIBLE);
        tag1View.setVisibility(INVISIBLE);
        tag2View.setVisibility(INVISIBLE);
        tag3View.setVisibility(INVISIBLE);
        // Only the first four tags are shown; any further ones are dropped.
        int size = tags.size() > 4 ? 4 : tags.size();
        for (int i = 0; i < size; i++) {
            tagViews.get(i).setText(tags.get(i));
            tagViews.get(i).setVisibility(VISIBLE);
        }
    }

}
