/*
 * One row of a demand list. bindDemand copies a Demand's name, formatted date, service type,
 * description and status icon into the inflated layout, and keeps the Demand. A tap on the row
 * root then opens DemandDetailActivity, passing the stored demId under the "DEMAND_ID" extra.
 * bindDemand must run before the row is tapped, because onClick reads the stored Demand.
 */
package cn.rentetix.lawyer.main.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ServiceTypes;
import cn.rentetix.lawyer.main.activity.DemandDetailActivity;
import cn.rentetix.lawyer.net.bean.Demand;

public class DemandItemView extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private TextView typeView;
    private TextView descriptionView;
    private TextView timeView;
    private ImageView typeImageView;

    private Demand demand;

    public DemandItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_demand_item, this);
        rootView = findViewById(R.id.item_root);
        titleView = (TextView) findViewById(R.id.text_view_title);
        timeView = (TextView) findViewById(R.id.text_view_time);
        typeView = (TextView) findViewById(R.id.text_view_type);
        descriptionView = (TextView) findViewById(R.id.text_view_description);
        typeImageView = (ImageView) findViewById(R.id.image_view_demand_type);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_root:
                Intent intent = new Intent(getContext(), DemandDetailActivity.class);
                // The demand field is set only by bindDemand, so a tap before any bind has no id
                // to pass.
                intent.putExtra("DEMAND_ID", demand.demId);
                getContext().startActivity(intent);
                break;
        }

    }

    /**
     * 绑定需求列表的data，填充item
     */
    public void bindDemand(Demand demand) {
        this.demand = demand;
        titleView.setText(demand.demName);
        timeView.setText(formatDate(demand.demDate));
        typeView.setText(ServiceTypes.getType(demand.demType, demand.demDetailType));
        descriptionView.setText(demand.demDesc);
        // Status codes "0" to "3" each choose one icon. Any other value, null included, clears the
        // image so no icon from an earlier bind stays visible.
        if ("0".equals(demand.demStt)) {
            typeImageView.setImageResource(R.drawable.icon_demand_done);
        } else if ("1".equals(demand.demStt)) {
            typeImageView.setImageResource(R.drawable.icon_demand_accepted);
        } else if ("2".equals(demand.demStt)) {
            typeImageView.setImageResource(R.drawable.icon_demand_todeal);
        } else if ("3".equals(demand.demStt)) {
            typeImageView.setImageResource(R.drawable.icon_demand_confirmd);
        } else {
            typeImageView.setImageDrawable(null);
        }
    }

    private String formatDate(String date) {
        String result;
        // Only an 8-character string in yyyyMMdd layout is formatted. Null, empty or any other
        // length gives an empty label, and the characters are not checked to be digits.
        if (TextUtils.isEmpty(date) || date.length() != 8) {
            result = "";
        } else {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            // One leading zero is dropped from month and day, so "03" becomes "3" while "12"
            // stays. The result reads year年month月day日.
            if (month.startsWith("0")) {
                month = month.substring(1, 2);
            }
            String day = date.substring(6, 8);
            if (day.startsWith("0")) {
                day = day.substring(1, 2);
            }
            result = year + "年" + month + "月" + day + "日";
        }
        return result;
    }


}
