/*
 * Lets the user pick a community either by drilling down through levels or by text search, showing
 * the current candidates in one shared result list. It starts with level "01", and on each
 * CommunityNextLevelEvent it requests the next level ("02", then "03") for the tapped item's
 * returnId; typing replaces the list with query type "04" search results. Every result is stamped
 * with the query type that produced it, the query id for levels, and requestCode, which is how a
 * later next-level event knows where the item came from. A CommunitySelectedEvent closes the
 * screen, and the list activities subscribe to the same event to add the choice.
 */
package cn.rentetix.lawyer.account.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.adapter.CommunityAdapter;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.view.InputEditTextView;
import cn.rentetix.lawyer.event.CommunityNextLevelEvent;
import cn.rentetix.lawyer.event.CommunitySelectedEvent;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.Community;
import cn.rentetix.lawyer.net.json.CommunityListResponseJson;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社区选择页
 */
public class CommunitySelectActivity extends BaseActivity {
    private CommonTopBarView topBar;

    private InputEditTextView searchInput;
    private RecyclerView resultRecyclerView;
    private CommunityAdapter adapter;

    private ArrayList<Community> results = new ArrayList<>();
    /**
     * Read from the "Request_Code" extra, defaulting to 0. The list activities here start this
     * screen without that extra, so it is 0 for them. It is copied onto every result.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_select);
        // initViews must run before initData, which uses the recycler view found there.
        initViews();
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        requestCode = getIntent().getIntExtra("Request_Code", 0);

        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommunityAdapter(this, results);
        resultRecyclerView.setAdapter(adapter);

        // 初始数据
        loadCommunityLevel("01", "01");
    }

    private void initViews() {
        // topbar
        topBar = findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onBackClicked() {
                CommunitySelectActivity.this.finish();
                ActivityAnimUtil.overrideExitAnim(CommunitySelectActivity.this);
            }

            @Override
            public void onLeftClicked() {}

            @Override
            public void onCenterClicked() {}

            @Override
            public void onRightClicked() {}
        });
        topBar.setCenterText("地址");
        topBar.setRightVisible(false);

        // input search
        searchInput = findViewById(R.id.input_search);
        searchInput.setAfterTextChangedListener(new InputEditTextView.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text clears the results instead of searching. Otherwise
                // the untrimmed text is sent, so "ab " and "ab" are separate queries.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearResults();
                } else {
                    searchCommunities(s.toString());
                }
            }
        });

        // result list
        resultRecyclerView = findViewById(R.id.recycler_view);
    }

    /**
     * Empties the shared list in place, so the adapter, which was built on this same object, shows
     * nothing.
     */
    private void clearResults() {
        if (results == null) {
            results = new ArrayList<>();
        }
        results.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void searchCommunities(final String searchText) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Unlike loadCommunityLevel, a search without network warns the user.
            ToastUtils.showToast(CommunitySelectActivity.this, "请连接网络");
            return;
        }

        JSONObject params = new JSONObject(true);
        params.put("queryType", "04");
        params.put("queryId", searchText);
        params.put("userId", UserSession.getInstance().getUserId(CommunitySelectActivity.this));
        params = RequestBuilder.buildRequest(CommunitySelectActivity.this, "SYS0180", params);

        String areaCode = UserSession.getInstance().getTokenId(CommunitySelectActivity.this);
        // Each text change with non-blank content sends its own request, so several can be in
        // flight while the user types.
        LawyerHttp.getInstance().getCommunityList(createSearchCallback(searchText), areaCode, params);
    }

    private Observer<CommunityListResponseJson> createSearchCallback(final String searchText) {
        return new Observer<CommunityListResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommunityListResponseJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void handleResponse(CommunityListResponseJson response) {
                if (response == null
                        || response.head == null
                        || !"GRN00000".equals(response.head.errorCode)
                        || !searchText.equals(searchInput.getContent())) {
                    // On failure, or for a text no longer in the field, the results stay as they are.
                    return;
                }

                if (response.body.returnListInfos != null) {
                    for (Community tmp : response.body.returnListInfos) {
                        // Search results are marked "04", which the next-level handler does not
                        // act on, so they cannot be drilled into.
                        tmp.queryType = "04";
                        tmp.requestCode = requestCode;
                    }
                }

                showResults(response.body.returnListInfos);
            }
        };
    }

    private void showResults(ArrayList<Community> newResults) {
        // An empty or missing answer clears the list rather than leaving the previous candidates
        // on screen.
        if (newResults == null || newResults.size() == 0) {
            clearResults();
            return;
        }

        if (results == null) {
            results = new ArrayList<>();
        }
        // Reloads in place, keeping the object the adapter was given.
        results.clear();
        results.addAll(newResults);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunitySelectedEvent event) {
        // Closing here, while the list activity handles the same event, returns the user to the
        // list with the choice added.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommunityNextLevelEvent event) {
        // Drill-down: an item from a "01" list loads "02" with its returnId, and one from "02"
        // loads "03". Items from "03" or "04" trigger nothing.
        if ("01".equals(event.community.queryType)) {
            loadCommunityLevel("02", event.community.returnId);
        } else if ("02".equals(event.community.queryType)) {
            loadCommunityLevel("03", event.community.returnId);
        }
    }

    private void loadCommunityLevel(final String queryType, final String queryId) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Without network the level request is skipped silently, leaving the current list as
            // it is.
            return;
        }

        JSONObject params = new JSONObject(true);
        params.put("queryType", queryType);
        params.put("queryId", queryId);
        params.put("userId", UserSession.getInstance().getUserId(CommunitySelectActivity.this));
        params = RequestBuilder.buildRequest(CommunitySelectActivity.this, "SYS0180", params);

        String areaCode = UserSession.getInstance().getTokenId(CommunitySelectActivity.this);
        LawyerHttp.getInstance().getCommunityList(createLevelCallback(queryType, queryId), areaCode, params);
    }

    private Observer<CommunityListResponseJson> createLevelCallback(final String queryType, final String queryId) {
        return new Observer<CommunityListResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CommunityListResponseJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void handleResponse(CommunityListResponseJson response) {
                if (response == null
                        || response.head == null
                        || !"GRN00000".equals(response.head.errorCode)) {
                    return;
                }

                if (response.body.returnListInfos != null) {
                    for (Community tmp : response.body.returnListInfos) {
                        // Stamping queryType lets the next-level handler pick the following level
                        // for an item, and queryId records which parent produced it.
                        tmp.queryType = queryType;
                        tmp.queryId = queryId;
                        tmp.requestCode = requestCode;
                    }
                }

                showResults(response.body.returnListInfos);
            }
        };
    }
}
