/*
 * Collects communities during first-time setup without any server call. The list starts empty,
 * grows from CommunitySelectedEvent and shrinks on CurrCommunityDeleteEvent, the same way as on
 * the editable community list, and it reuses that screen's layout. Done posts a
 * FirstCommunityAddEvent carrying the list as SelectedCommunity items, but only when something was
 * added or removed, and then closes. Back closes without posting anything.
 */
package cn.rentetix.lawyer.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.adapter.PersonCommunityAdapter;
import cn.rentetix.lawyer.account.model.SelectedCommunity;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.event.CommunitySelectedEvent;
import cn.rentetix.lawyer.event.CurrCommunityDeleteEvent;
import cn.rentetix.lawyer.event.FirstCommunityAddEvent;
import cn.rentetix.lawyer.net.json.Community;
import cn.rentetix.lawyer.net.json.PersonInfoResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首次设置,添加社区列表页
 */
public class FirstSetCommunityListActivity extends BaseActivity implements View.OnClickListener {
    private CommonTopBarView topBar;

    private RefreshAndLoadMoreRecyclerView recyclerView;
    private PersonCommunityAdapter adapter;
    private View emptyView;

    private ArrayList<PersonInfoResponseJson.Body.Community> communities = new ArrayList<>();
    /**
     * Set by any successful add or remove and never cleared. For example, adding "A" and then
     * removing it still makes Done post an event, carrying an empty list.
     */
    private boolean communityChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // topbar
        topBar = findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onBackClicked() {
                FirstSetCommunityListActivity.this.finish();
                ActivityAnimUtil.overrideExitAnim(FirstSetCommunityListActivity.this);
            }

            @Override
            public void onLeftClicked() {

            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightClicked() {
                finishWithResult();
            }
        });
        topBar.setCenterText("社区列表");
        topBar.setRightText("完成");

        // 添加社区
        findViewById(R.id.text_view_add_community).setOnClickListener(this);

        // recycler view
        recyclerView = findViewById(R.id.refresh_recycler_view);
        emptyView = findViewById(R.id.empty_view);

        initAdapter();
    }

    private void initAdapter() {
        // data
        communities = new ArrayList<>();
        adapter = new PersonCommunityAdapter(this, communities);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_add_community: {
                // The choice comes back as a CommunitySelectedEvent, handled below.
                startActivity(new Intent(this, CommunitySelectActivity.class));
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunitySelectedEvent event) {
        addCommunity(event.community);
    }

    private void addCommunity(Community community) {
        if (community == null || TextUtils.isEmpty(community.returnId)) {
            return;
        }

        // Duplicate ids are dropped: selecting an id already in the list leaves both the list and
        // communityChanged as they were.
        for (PersonInfoResponseJson.Body.Community tmp : communities) {
            if (community.returnId.equals(tmp.communityId)) {
                return;
            }
        }

        PersonInfoResponseJson.Body.Community needInsert = new PersonInfoResponseJson.Body.Community();
        needInsert.communityId = community.returnId;
        needInsert.communityName = community.returnName;
        communities.add(needInsert);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyState();
            communityChanged = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CurrCommunityDeleteEvent event) {
        if (event == null || TextUtils.isEmpty(event.communityId)) {
            return;
        }

        removeCommunity(event.communityId);
    }

    private void removeCommunity(String communityId) {
        for (PersonInfoResponseJson.Body.Community tmp : communities) {
            if (communityId.equals(tmp.communityId)) {
                // The break after remove stops the for-each from continuing over a modified
                // ArrayList, which can throw ConcurrentModificationException.
                communities.remove(tmp);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    communityChanged = true;
                }
                break;
            }
        }
    }

    private void updateEmptyState() {
        if (adapter == null
                || adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void finishWithResult() {
        if (communityChanged) {
            // The result goes out through the bus rather than setResult, so whoever needs it must
            // be registered when Done is pressed.
            EventBus.getDefault().post(new FirstCommunityAddEvent(buildCommunityItems()));
        }
        finish();
    }

    private ArrayList<SelectedCommunity> buildCommunityItems() {
        ArrayList<SelectedCommunity> communityItems = new ArrayList<>();
        for (PersonInfoResponseJson.Body.Community tmp : communities) {
            // Skips null entries and keeps the list's order.
            if (tmp != null) {
                communityItems.add(
                        new SelectedCommunity(tmp.communityId, tmp.communityName)
                );
            }
        }
        return communityItems;
    }
}
