/*
 * One row of the community picker, built in code by inflating its layout into itself. Taps are
 * posted on EventBus carrying the bound Community, and the list screen decides what selecting or
 * going down a level means. Rows are reused, so bind swaps in the community and resets whether the
 * next-level entry shows.
 */
package cn.rentetix.lawyer.account.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.event.CommunityNextLevelEvent;
import cn.rentetix.lawyer.event.CommunitySelectedEvent;
import cn.rentetix.lawyer.net.json.Community;

import org.greenrobot.eventbus.EventBus;

/**
 * 社区选择列表的一行。点名称选中该社区；第一、二级（queryType "01"、"02"）还可以进入下一级。
 */
public class CommunityItemView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView nextLevelView;

    private Community community;

    public CommunityItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Full width with height from content, set up front because the row is created in code
        // without a parent.
        setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.view_community_item, this);
        nameView = (TextView) findViewById(R.id.text_view_community_name);
        nextLevelView = (TextView) findViewById(R.id.text_view_next_level);
        nameView.setOnClickListener(this);
        nextLevelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_community_name:
                // The event carries whatever bind last set, so a tap before any bind posts a null
                // community.
                EventBus.getDefault().post(new CommunitySelectedEvent(community));
                break;
            case R.id.text_view_next_level:
                EventBus.getDefault().post(new CommunityNextLevelEvent(community));
                break;
        }
    }

    /**
     * 第三级和搜索结果没有下一级，不显示"下一级"
     */
    public void bind(Community community) {
        this.community = community;
        nameView.setText(community.returnName);
        // Calling equals on the constant keeps a null queryType from throwing. A null, like any
        // value other than "01" or "02", means no next level.
        boolean hasNextLevel = "01".equals(community.queryType) || "02".equals(community.queryType);
        nextLevelView.setVisibility(hasNextLevel ? VISIBLE : GONE);
    }
}
