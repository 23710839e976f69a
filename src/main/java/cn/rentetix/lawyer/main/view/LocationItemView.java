/*
 * List row for a place result. bindLocation shows a Place's name and address and keeps it. A tap
 * on the row root posts a LocationSelectedEvent with that Place on the default EventBus, so
 * another component can act on the choice. The row has no callback of its own; the selection
 * travels only through the event.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.event.LocationSelectedEvent;
import cn.rentetix.lawyer.main.item.Place;

import org.greenrobot.eventbus.EventBus;

public class LocationItemView extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private TextView detailView;
    private Place location;

    private Context context;

    public LocationItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_item_location, this);
        rootView = findViewById(R.id.item_root);
        titleView = (TextView) findViewById(R.id.text_view_title);
        detailView = (TextView) findViewById(R.id.text_view_detail);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_root:
                EventBus.getDefault().post(new LocationSelectedEvent(location));
                break;
        }
    }

    public void bindLocation(Place location) {
        this.location = location;
        // location must be non-null, since its name and address are read directly.
        titleView.setText(location.name);
        detailView.setText(location.address);
    }

}
