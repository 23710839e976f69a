/*
 * Row in a community filter list. bindCommunity stores a CommunityInfo and shows its name. A tap
 * on the title posts a FilterDemandCommunityEvent carrying that stored value on the default
 * EventBus, for whichever subscriber applies the filter. Only the title is clickable, not the
 * whole row.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.model.CommunityInfo;
import cn.rentetix.lawyer.event.FilterDemandCommunityEvent;

import org.greenrobot.eventbus.EventBus;

public class FilterCommunityView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private View dividerView;
    private CommunityInfo community;

    public FilterCommunityView(Context context) {
        this(context, null);
    }

    public FilterCommunityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_filter_community, this);

        dividerView = findViewById(R.id.divider);
        titleView = (TextView) findViewById(R.id.text_view_title);
        titleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_title:
                // The event carries whatever bindCommunity last stored. This is null if the row
                // was bound with no community or never bound.
                EventBus.getDefault().post(new FilterDemandCommunityEvent(community));
                break;
        }
    }

    /**
     * position is the row index. Only the first row hides its divider, and INVISIBLE keeps the row
     * height the same as the others.
     */
    public void bindCommunity(CommunityInfo info, int position) {
        this.community = info;
        // A null info clears the title, so text from an earlier bind does not remain.
        if (info == null) {
            titleView.setText("");
        } else {
            titleView.setText(info.communityName);
        }
        if (position == 0) {
            dividerView.setVisibility(INVISIBLE);
        } else {
            dividerView.setVisibility(VISIBLE);
        }
    }
}
