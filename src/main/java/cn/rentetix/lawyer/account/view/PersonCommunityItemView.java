/*
 * One row of the user's chosen communities. Tapping delete posts the bound community's id on
 * EventBus so the list's owner can remove it; the row itself changes nothing. Rows are reused, so
 * bind replaces the community and the name shown.
 */
package cn.rentetix.lawyer.account.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.event.CurrCommunityDeleteEvent;
import cn.rentetix.lawyer.net.json.PersonInfoResponseJson;

import org.greenrobot.eventbus.EventBus;

/**
 * 已选社区列表的一行，点"删除"把该社区移出列表
 */
public class PersonCommunityItemView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;

    private PersonInfoResponseJson.Body.Community community;

    public PersonCommunityItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.view_person_community_item, this);
        nameView = (TextView) findViewById(R.id.text_view_community_name);
        // Only the delete text is clickable; the name is for display only.
        findViewById(R.id.text_view_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_view_delete) {
            // bind must have run before this tap, because the id is read from the bound community.
            EventBus.getDefault().post(new CurrCommunityDeleteEvent(community.communityId));
        }
    }

    public void bind(PersonInfoResponseJson.Body.Community community) {
        this.community = community;
        nameView.setText(community.communityName);
    }
}
