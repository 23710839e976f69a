/*
 * Shows the current user's communities, lets the user add and remove entries on this screen, and
 * saves the edited list to the server when Done is pressed. onCreate fetches person info with
 * request LAW0180 and copies its community list into communities, which is the same list object
 * the adapter renders. Additions arrive as CommunitySelectedEvent from the bus after
 * CommunitySelectActivity is opened, and removals arrive as CurrCommunityDeleteEvent; each real
 * change sets communityChanged. Done sends the whole list with LAW0121 only when communityChanged
 * is set, and otherwise just closes the screen.
 */
package cn.rentetix.lawyer.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.adapter.PersonCommunityAdapter;
import cn.rentetix.lawyer.account.model.SelectedCommunity;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.PersonInfoManager;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.event.CommunitySelectedEvent;
import cn.rentetix.lawyer.event.CurrCommunityDeleteEvent;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.Community;
import cn.rentetix.lawyer.net.json.ModifyLawyerInfoResponseJson;
import cn.rentetix.lawyer.net.json.PersonInfoResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社区列表页
 */
public class CommunityListActivity extends BaseActivity implements View.OnClickListener {
    private CommonTopBarView topBar;

    private RefreshAndLoadMoreRecyclerView recyclerView;
    private PersonCommunityAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyView;

    /**
     * Shared by reference with the adapter. initRefresh replaces this initial list before handing
     * it over, and later updates change it in place (clear, add, remove), so the adapter and this
     * field keep pointing at the same object.
     */
    private ArrayList<PersonInfoResponseJson.Body.Community> communities = new ArrayList<>();
    /**
     * Set only by a successful add or remove, and never reset. saveCommunities reads it to skip
     * the save request when nothing was edited, so after a failed save a second Done sends the
     * request again.
     */
    private boolean communityChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);
        initViews();
        // initViews must run first, because the posted runnable in loadCommunities touches
        // swipeRefresh, and its callback touches recyclerView and emptyView.
        loadCommunities();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops delivering selection and delete
        // events to a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // topbar
        topBar = findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onBackClicked() {
                // Back leaves without saving, so any additions or removals made here are dropped.
                CommunityListActivity.this.finish();
                ActivityAnimUtil.overrideExitAnim(CommunityListActivity.this);
            }

            @Override
            public void onLeftClicked() {

            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightClicked() {
                saveCommunities();
            }
        });
        topBar.setCenterText("社区列表");
        topBar.setRightText("完成");

        // 添加社区
        findViewById(R.id.text_view_add_community).setOnClickListener(this);

        // recycler view
        recyclerView = findViewById(R.id.refresh_recycler_view);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        emptyView = findViewById(R.id.empty_view);

        // Tapping the empty placeholder retries the load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefresh.setRefreshing(true);
                loadCommunities();
            }
        });

        initRefresh();
    }

    private void initRefresh() {
        swipeRefresh.setColorSchemeResources(
                R.color.colorBtnNormal,
                R.color.colorPrimaryDark
        );
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull without network stops the spinner at once and shows a warning, so no
                // request is sent.
                if (!NetworkUtils.isNetworkAvailable(CommunityListActivity.this)) {
                    swipeRefresh.setRefreshing(false);
                    ToastUtils.showToast(getApplicationContext(), "请先连接网络");
                } else {
                    loadCommunities();
                }
            }
        });

        // data
        communities = new ArrayList<>();
        adapter = new PersonCommunityAdapter(this, communities);

        recyclerView.setAdapter(adapter);
    }

    private void loadCommunities() {
        // Posting to the decor view runs the request on the main thread on a later pass of the
        // message queue. The spinner is switched off before the request goes out, so it does not
        // follow the network call.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);

                JSONObject params = new JSONObject(true);
                params.put("lawId", UserSession.getInstance().getUserId(CommunityListActivity.this));
                // The value returned by RequestBuilder.buildRequest replaces params and is what gets sent
                // with "LAW0180".
                params = RequestBuilder.buildRequest(CommunityListActivity.this, "LAW0180", params);

                String areaCode = UserSession.getInstance().getTokenId(CommunityListActivity.this);
                // The token id is passed as areaCode, and the observer receives the parsed
                // PersonInfoResponseJson.
                LawyerHttp.getInstance().getPersonInfo(createPersonInfoCallback(), areaCode, params);
            }
        });
    }

    private Observer<PersonInfoResponseJson> createPersonInfoCallback() {
        return new Observer<PersonInfoResponseJson>() {
            // Only onNext acts on the result. Nothing is shown when onError is called, and the list stays as
            // it was.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PersonInfoResponseJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            // Accepts a response only when head.errorCode is "GRN00000". A null response or null
            // head also counts as failure, which only shows a toast and leaves the list unchanged.
            public void handleResponse(PersonInfoResponseJson response) {
                if (response == null
                        || response.head == null
                        || !"GRN00000".equals(response.head.errorCode)) {

                    ToastUtils.showToast(
                            getApplicationContext(),
                            "社区信息获取失败"
                    );
                    return;
                }

                showCommunities(response);
            }
        };
    }

    private void showCommunities(PersonInfoResponseJson response) {
        // A success with no body changes neither the list nor the views.
        if (response.body == null) {
            return;
        }

        // When the list is null or empty, the placeholder is shown instead of the list.
        if (response.body.communityListInfos == null || response.body.communityListInfos.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        if (communities == null) {
            communities = new ArrayList<>();
        }
        // clear plus addAll reloads the list in place, replacing whatever entries were held before
        // the response arrived.
        communities.clear();
        communities.addAll(response.body.communityListInfos);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_add_community: {
                // The chosen community comes back as a CommunitySelectedEvent, handled below, not
                // through an activity result.
                startActivity(new Intent(this, CommunitySelectActivity.class));
                break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the list and adapter updates it triggers need no hand-off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunitySelectedEvent event) {
        addCommunity(event.community);
    }

    private void addCommunity(Community community) {
        // A missing community, or one without a returnId, is ignored.
        if (community == null || TextUtils.isEmpty(community.returnId)) {
            return;
        }

        // Duplicates are dropped by id. For example, with entries "A" and "B", selecting "B" again
        // returns here, and both the list and communityChanged stay as they were.
        for (PersonInfoResponseJson.Body.Community tmp : communities) {
            if (community.returnId.equals(tmp.communityId)) {
                return;
            }
        }

        // The selected Community is converted into the person-info entry type, copying returnId to
        // communityId and returnName to communityName, and is appended at the end.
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
        // Events without a communityId are ignored.
        if (event == null || TextUtils.isEmpty(event.communityId)) {
            return;
        }

        removeCommunity(event.communityId);
    }

    private void removeCommunity(String communityId) {
        for (PersonInfoResponseJson.Body.Community tmp : communities) {
            if (communityId.equals(tmp.communityId)) {
                // Removes only the first match. The break right after it matters, because
                // continuing a for-each over an ArrayList after remove can throw
                // ConcurrentModificationException.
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

    /**
     * Chooses visibility from the adapter's item count, and falls back to the placeholder when
     * there is no adapter.
     */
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

    private void saveCommunities() {
        // 无修改，直接返回
        if (!communityChanged) {
            // Unlike Back, this finish skips the exit animation.
            finish();
            return;
        }

        // 判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without network the screen stays open with its edits kept, so Done can be pressed
            // again.
            ToastUtils.showToast(getApplicationContext(), "请先连接网络");
            return;
        }

        JSONObject params = new JSONObject(true);
        params.put("lawId", UserSession.getInstance().getUserId(this));
        // Request code LAW0121 with editType "07". The whole current list is sent, not just the
        // changes.
        params.put("editType", "07");
        // The list is serialised to a JSON string and parsed back, so the parameter holds a
        // fastjson JSONArray of plain JSON objects rather than SelectedCommunity instances.
        params.put("communityIds", com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(buildCommunityItems())));

        params = RequestBuilder.buildRequest(CommunityListActivity.this, "LAW0121", params);

        String areaCode = UserSession.getInstance().getTokenId(CommunityListActivity.this);

        // Dismissed in onError and on both outcomes in handleResponse.
        showProgressDialog("提醒", "正在获取数据");
        LawyerHttp.getInstance().modifyLawyerInfo(createModifyCallback(), areaCode, params);
    }

    /**
     * Skips null entries and turns each other entry into a SelectedCommunity of its id and name,
     * keeping list order.
     */
    private ArrayList<SelectedCommunity> buildCommunityItems() {
        ArrayList<SelectedCommunity> communityItems = new ArrayList<>();
        for (PersonInfoResponseJson.Body.Community tmp : communities) {
            if (tmp != null) {
                communityItems.add(
                        new SelectedCommunity(tmp.communityId, tmp.communityName)
                );
            }
        }
        return communityItems;
    }

    private Observer<ModifyLawyerInfoResponseJson> createModifyCallback() {
        return new Observer<ModifyLawyerInfoResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final ModifyLawyerInfoResponseJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {

            }

            public void handleResponse(ModifyLawyerInfoResponseJson response) {
                // A null response or null head only closes the dialog, with no toast, and the
                // screen stays open.
                if (response == null || response.head == null) {
                    dismissProgressDialog();
                    return;
                }

                // 判断执行结果
                if (!"GRN00000".equals(response.head.errorCode)) {
                    dismissProgressDialog();

                    ToastUtils.showToast(
                            getApplicationContext(),
                            "社区更新失败，" + response.head.errorMsg
                    );

                    return;
                }

                dismissProgressDialog();

                // 拉取最新数据
                PersonInfoManager.getInstance().requestPersonInfo(getApplicationContext(), null);

                ToastUtils.showToast(
                        getApplicationContext(),
                        "社区更新成功"
                );

                // finish runs only on success. On any failure the edited list stays on screen and
                // communityChanged remains set.
                finish();
            }
        };
    }

}
