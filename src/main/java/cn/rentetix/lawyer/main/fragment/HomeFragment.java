/*
 * Shows a home screen listing trips: a header row built from one trip query and a paged list of
 * trips below it, both drawn by the inner adapter. When the view is created, it sets up the views,
 * asks for permissions and checks for a pending trip. Once every permission request has been
 * answered, AMap location starts. The first location result stores the coordinates and calls
 * loadFirstPage, whose answer fills firstPageTrips and then calls loadPage(1), whose answer fills
 * tripList and redraws the adapter. Load-more gestures request later pages, tracked by
 * currentPage, and three EventBus events trigger a full reload.
 */
package cn.rentetix.lawyer.main.fragment;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ContextHelper;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.DensityUtils;
import cn.rentetix.lawyer.common.LocationCache;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.LoadMoreFooterView;
import cn.rentetix.lawyer.event.EndTripEvent;
import cn.rentetix.lawyer.event.PublishTripSuccessEvent;
import cn.rentetix.lawyer.event.TripModifySuccessEvent;
import cn.rentetix.lawyer.main.dialog.TripIngDialog;
import cn.rentetix.lawyer.main.view.TripHomeItemView;
import cn.rentetix.lawyer.main.view.banner.TripHeaderView;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.bean.Trip;
import cn.rentetix.lawyer.net.json.TripListResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;
import cn.carbs.refreshandloadmorerecyclerview.OnRALMNotFullScreenListener;
import cn.carbs.refreshandloadmorerecyclerview.LoadMoreListener;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment {

    /**
     * Turns an adapter view type into a row view: 0 gives the header and 1 a trip row. Any other
     * type gives null, which TripAdapter never asks for because getItemViewType returns only 0 or
     * 1.
     */
    public interface ViewFactory {
        View createView(int viewType);
    }

    private CommonTopBarView topBar;
    private RefreshAndLoadMoreRecyclerView recyclerView;
    private View emptyView;

    private ViewFactory viewFactory;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Trips shown in the header row. The adapter reads it on every header bind, and clearFirstPage
     * keeps it non-null.
     */
    private List<Trip> firstPageTrips = new ArrayList<>();

    public HomeFragment() {
    }

    /**
     * Builds the fragment with an empty arguments bundle, so no arguments need to be read back.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before the views
        // exist; refresh guards against that.
        EventBus.getDefault().register(this);
        ensureViewFactory();
    }

    private void ensureViewFactory() {
        if (viewFactory == null) {
            viewFactory = new ViewFactory() {
                @Override
                public View createView(int viewType) {
                    if (viewType == 0) {
                        return new TripHeaderView(getContext());
                    }else if(viewType==1){
                        return new TripHomeItemView(getContext());
                    }
                    return null;
                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        requestPermissions();
        checkPendingTrip();
    }

    private void initViews() {
        topBar = (CommonTopBarView) getView().findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftButtonClicked() {

            }

            @Override
            public void onLeftTextClicked() {

            }

            @Override
            public void onRightTextClicked() {

            }

            @Override
            public void onRightButtonClicked() {

            }
        });
        // The bar is used only as a title: both side areas are hidden and every click callback
        // above is empty.
        topBar.setCenterText("示例应用");
        topBar.setLeftVisible(false);
        topBar.setRightVisible(false);
        recyclerView = (RefreshAndLoadMoreRecyclerView) getView().findViewById(R.id.refresh_recycler_view);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        emptyView = getView().findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting currentPage makes the page-1 answer count as the new starting point
                // for the load-more check in onLoadMore.
                currentPage = 0;
                refreshLayout.setRefreshing(true);
                loadFirstPage();
            }
        });
        initRecyclerView();
    }

    /**
     * When the list is hidden it becomes INVISIBLE, which keeps its place in the layout, while the
     * empty view becomes GONE and takes no space at all.
     */
    private void showEmpty(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The last load-more pull progress as a whole percent; it is only checked for being above
     * zero.
     */
    private int pullPercent;
    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(R.color.colorBtnNormal, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner the gesture started is stopped at once, and
                // currentPage is left unchanged.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    refreshLayout.setRefreshing(false);
                    ToastUtils.show(getContext(), "请先连接网络");
                    return;
                }
                currentPage = 0;
                loadFirstPage();
            }
        });
        // The adapter keeps a reference to this same list, so updatePage changes the items in
        // place and notifyDataSetChanged shows them; replacing tripList with a new list would
        // disconnect it from the adapter.
        tripList = new ArrayList<>();
        adapter = new TripAdapter(tripList);
        recyclerView.setAdapter(adapter);
        // The library's own pull-to-refresh is turned off because the SwipeRefreshLayout handles
        // refresh; the library is used only for load-more.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        final LoadMoreFooterView loadMoreFooter = new LoadMoreFooterView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 52));
        loadMoreFooter.setLayoutParams(params);
        recyclerView.setFooterView(loadMoreFooter);
        recyclerView.setOnRALMNotFullScreenListener(new OnRALMNotFullScreenListener() {
            @Override
            public void onNotFullScreen(RecyclerView recyclerView, boolean notFullScreen) {
                // Once the content fills the screen, the footer text is hidden until a load-more
                // pull shows it again.
                if (!notFullScreen) {
                    loadMoreFooter.setTextViewVisible(false);
                }
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {

            @Override
            public void onLoadMoreProgress(float percent, View footerView) {
                // The fraction becomes a whole percent, for example 0.35 becomes 35. footerShown
                // stops the text from being shown again on every move until onLoadMoreEnd resets it.
                pullPercent = (int) (percent * 100);
                if (pullPercent > 0 && !footerShown) {
                    loadMoreFooter.setTextViewVisible(true);
                    footerShown = true;
                }
            }

            @Override
            public void onLoadMore(int loadPage) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    refreshLayout.setRefreshing(false);
                    ToastUtils.show(getContext(), "请先连接网络");
                    return;
                }
                // This check skips a page. For example, with currentPage 1, a request for page 3
                // gives 3 − 1 = 2 and is ignored, while page 2 goes on to load.
                if (loadPage - currentPage > 1) {
                    return;
                }
                loadPage(loadPage);
            }

            @Override
            public void onLoadMoreEnd(int loadPage) {
                // Resetting footerShown lets the next pull show the footer text again.
                loadMoreFooter.setTextViewVisible(false);
                footerShown = false;
            }
        });
        recyclerView.setRetreatToTopWithHeaderShownDuration(300);
        recyclerView.setRetreatToTopWithHeaderHiddenDuration(300);
    }

    /**
     * The last page whose answer arrived. It stays 0 until the first page-1 answer, and a failed
     * request does not advance it, so the same page can be asked for again.
     */
    private int currentPage = 0;
    /**
     * Posting to the decor view puts the request on the UI thread's queue, so the context check
     * inside run is needed because the fragment may detach before it runs. This query uses today
     * as both begin and end dates and zero coordinates. Its answer only feeds the header, and then
     * page 1 of the list is loaded.
     */
    private void loadFirstPage(){
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
            if (getContext() == null) {
                return;
            }
            // The true flag makes fastjson keep the keys in insertion order, so the parameters are
            // serialised in the order they are put.
            final JSONObject params = new JSONObject(true);
            params.fluentPut("lawId", UserSession.getInstance().getUserId(ContextHelper.getContext(HomeFragment.this)));
            params.fluentPut("tripStt", "2");
            params.fluentPut("beginDate", DateUtil.getCurrentCompactDate());
            params.fluentPut("endDate", DateUtil.getCurrentCompactDate());
            params.fluentPut("longitude", "0");
            params.fluentPut("latitude", "0");
            params.fluentPut("distanceSize", "4");
            params.fluentPut("pageNum", "1");
            params.fluentPut("pageSize", "20");
            // Each of the three queries builds the same request under one request code; they
            // differ only in tripStt, dates, coordinates and pageNum.
            JSONObject queryParams = RequestBuilder.buildRequest(ContextHelper.getContext(HomeFragment.this), "LAW0280", params);
            String tokenId = UserSession.getInstance().getTokenId(ContextHelper.getContext(HomeFragment.this));
            LawyerHttp.getInstance().getRoute(firstPageCallback(), tokenId, queryParams);
            }
        });
    }

    /**
     * Runs once when the view is created. It asks for trips with tripStt "1" from today up to a
     * fixed endDate constant and, if the answer holds any, opens a dialog for the first one.
     */
    private void checkPendingTrip() {
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                final JSONObject params = new JSONObject(true);
                params.fluentPut("lawId", UserSession.getInstance().getUserId(ContextHelper.getContext(HomeFragment.this)));
                params.fluentPut("tripStt", "1");
                // 先获取当日的xingcheng
                params.fluentPut("beginDate", DateUtil.getCurrentCompactDate());
                params.fluentPut("endDate", "99991231");
                params.fluentPut("longitude", "0");
                params.fluentPut("latitude", "0");
                params.fluentPut("distanceSize", "4");
                params.fluentPut("pageNum", "1");
                params.fluentPut("pageSize", "20");
                JSONObject queryParams = RequestBuilder.buildRequest(ContextHelper.getContext(HomeFragment.this), "LAW0280", params);
                String tokenId = UserSession.getInstance().getTokenId(ContextHelper.getContext(HomeFragment.this));
                LawyerHttp.getInstance().getRoute(pendingTripCallback(), tokenId, queryParams);
            }
        });
    }

    private Observer<TripListResponseJson> pendingTripCallback() {
        return new Observer<TripListResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(TripListResponseJson response) {
                handleResponse(response);
            }

            public void handleResponse(TripListResponseJson responseJson) {
                // A null answer, a non-matching head error code, a missing body or list, or an
                // empty list all end here with no dialog; errors are only printed.
                if (responseJson == null || responseJson.head == null || !"GRN00000".equals(responseJson.head.errorCode)
                        || responseJson.body == null || responseJson.body.tripList == null || responseJson.body.tripList.size() <= 0) {
                    return;
                }
                showTripDialog(responseJson.body.tripList.get(0));
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void showTripDialog(Trip trip) {
        TripIngDialog dialog = new TripIngDialog.Builder(getContext())
                .setTrip(trip)
                .create();
        // A non-cancelable dialog cannot be dismissed with the back button or by touching outside
        // it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private Observer<TripListResponseJson> firstPageCallback() {
        return new Observer<TripListResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(TripListResponseJson response) {
                handleResponse(response);
            }

            public void handleResponse(TripListResponseJson responseJson) {
                // The header is updated first, so the page-1 answer that comes next redraws both
                // the header and the list in one adapter refresh.
                updateFirstPage(responseJson);
                loadPage(1);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed header query still empties the header and goes on to page 1, so the
                // list is refreshed either way.
                updateFirstPage(null);
                loadPage(1);
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * True while the footer text shown by a load-more pull is visible. It stops repeated show
     * calls during a drag and is cleared in onLoadMoreEnd.
     */
    private boolean footerShown = false;

    private void loadPage(final int loadPage) {
        // The header's answer calls this, and may arrive after the fragment was detached.
        if (getContext() == null) {
            return;
        }
        // Unlike loadFirstPage, this query sends the stored coordinates and an endDate that
        // reaches past today. pageNum is the requested page, with 20 items per page.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                final JSONObject params = new JSONObject(true);
                params.fluentPut("lawId", UserSession.getInstance().getUserId(ContextHelper.getContext(HomeFragment.this)));
                params.fluentPut("tripStt", "2");
                // 先获取当日的xingcheng
                params.fluentPut("beginDate", DateUtil.getCurrentCompactDate());
                params.fluentPut("endDate", "99991231");
                params.fluentPut("longitude", longitude);
                params.fluentPut("latitude", latitude);
                params.fluentPut("distanceSize", "4");
                params.fluentPut("pageNum", String.valueOf(loadPage));
                params.fluentPut("pageSize", "20");
                JSONObject queryParams = RequestBuilder.buildRequest(ContextHelper.getContext(HomeFragment.this), "LAW0280", params);
                String tokenId = UserSession.getInstance().getTokenId(ContextHelper.getContext(HomeFragment.this));
                LawyerHttp.getInstance().getRoute(pageCallback(loadPage), tokenId, queryParams);
            }
        });
    }

    private Observer<TripListResponseJson> pageCallback(final int loadPage) {
        return new Observer<TripListResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(TripListResponseJson response) {
                handleResponse(response);
            }

            public void handleResponse(TripListResponseJson tripListResponseJson) {
                // A page-1 answer resets the load-more state, so paging starts again after a
                // refresh.
                if (loadPage == 1) {
                    recyclerView.resetLoadMore();
                }
                // Both spinners stop before the data is applied, whether the answer holds data or
                // not.
                refreshLayout.setRefreshing(false);
                recyclerView.finishLoadMore();

                updatePage(tripListResponseJson, loadPage);
                // currentPage is set only after a successful answer has been applied, never in
                // onError.
                currentPage = loadPage;
            }

            @Override
            public void onError(Throwable throwable) {
                refreshLayout.setRefreshing(false);
                recyclerView.finishLoadMore();
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Recreates the list only if it is null, so the reference stays the same and the adapter sees
     * the change on the next bind.
     */
    private void clearFirstPage() {
        if (firstPageTrips == null) {
            firstPageTrips = new ArrayList<>();
        }
        firstPageTrips.clear();
    }

    private void updateFirstPage(TripListResponseJson responseJson) {
        // Besides the usual checks, a null first element also counts as no data, so the header
        // ends up empty rather than partly filled.
        if (responseJson == null || responseJson.head == null || !"GRN00000".equals(responseJson.head.errorCode)
                || responseJson.body == null || responseJson.body.tripList == null || responseJson.body.tripList.size() == 0 || responseJson.body.tripList.get(0) == null) {
            clearFirstPage();
            return;
        }
        clearFirstPage();
        firstPageTrips.addAll(responseJson.body.tripList);
    }

    private ArrayList<Trip> tripList;
    private void updatePage(TripListResponseJson responseJson, int page) {
        // On a failed answer only page 1 has visible effects. If the header still has trips, the
        // adapter is redrawn with the old list; otherwise the empty view is shown. A failed later
        // page changes nothing here.
        if (responseJson == null || responseJson.head == null || !"GRN00000".equals(responseJson.head.errorCode)) {
            if (page == 1) {
                if (firstPageTrips != null && firstPageTrips.size()!= 0) {
                    refreshAdapter();
                } else {
                    showEmpty(true);
                }
            }
            return;
        }
        if (tripList == null) {
            tripList = new ArrayList<>();
        }
        // Page 1 (or lower) replaces the list; any later page appends to it. For example, pages 1
        // and 2 with 20 trips each give 40 items.
        if (page <= 1) {
            tripList.clear();
        }
        if (responseJson.body != null && responseJson.body.tripList != null) {
            tripList.addAll(responseJson.body.tripList);
        }
        // A successful answer hides the empty view even when its trip list is empty, leaving only
        // the header row.
        showEmpty(false);
        refreshAdapter();
    }

    private TripAdapter adapter;
    /**
     * The adapter is null only before initRecyclerView runs, which can happen when an EventBus
     * event arrives early.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // requestEach emits one Permission for each name in turn and completes after the last one.
        rxPermissions.requestEach(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.WRITE_SETTINGS
                )
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Permission permission) {
                        handlePermission(permission);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    // Location starts once every permission has been answered
                    @Override
                    public void onComplete() {
                        startLocating();
                    }

                    public void handlePermission(Permission permission) {
                        if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                permission.name.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (permission.granted) {
                            }
                        }
                    }
                });
    }

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private void startLocating() {
        // The listener below reloads the list only on its first call; later fixes only update
        // LocationCache.
        locationClient = new AMapLocationClient(getContext());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A zero error code means a valid fix. If the first result is a failure, zero
                // coordinates are applied and the flag is still set, so a later valid fix updates
                // the cache but does not reload the list.
                if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
                    double lat = aMapLocation.getLatitude();
                    double lng = aMapLocation.getLongitude();
                    LocationCache.getInstance().setLatLng(lat, lng);
                    if (!locationReported) {
                        applyLocation(String.valueOf(lat), String.valueOf(lng));
                        locationReported = true;
                    }
                } else if (!locationReported) {
                    applyLocation("0", "0");
                    locationReported = true;
                }
            }
        });
        locationOption = new AMapLocationClientOption();
        // The options ask for continuous high-accuracy location with address lookup and active
        // Wi-Fi scans, reject mock locations and repeat every 60000 ms (1 × 60 × 1000).
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(1 * 60 * 1000L);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Set by the first location result, whether valid or not, so applyLocation runs at most once
     * for each location client.
     */
    private boolean locationReported = false;

    /**
     * Coordinates as strings for the page query. They stay "0" until applyLocation sets them.
     */
    private String latitude = "0";
    private String longitude = "0";
    /**
     * The coordinates must be stored before loadFirstPage runs, because its answer calls loadPage,
     * which reads these fields.
     */
    private void applyLocation(String lat, String lng) {
        latitude = lat;
        longitude = lng;
        refreshLayout.setRefreshing(true);
        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            // Releases the AMap client created in startLocating; it stays null if permissions
            // never completed.
            locationClient.onDestroy();
        }
    }

    /**
     * Message 1 restarts location updates on the existing client. onResume schedules it and
     * onPause cancels it.
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (locationClient != null) {
                        try {
                            locationClient.startLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // On resume, location is stopped and restarted after 60000 ms. Removing the message first
        // keeps at most one restart pending when the fragment resumes several times.
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stopLocation();
            }
            locationHandler.removeMessages(1);
            locationHandler.sendEmptyMessageDelayed(1, 1 * 60 * 1000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the pending restart here stops a delayed message from starting location while
        // the fragment is paused.
        locationHandler.removeMessages(1);
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Editing, ending and publishing a trip all lead to the same full reload through refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TripModifySuccessEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishTripSuccessEvent event) {
        refresh();
    }

    /**
     * Does nothing when the fragment is detached or offline. refreshLayout can still be null when
     * an event arrives before onViewCreated, which is why it is checked here.
     */
    private void refresh() {
        if (getContext() == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            loadFirstPage();
        }
    }

    /**
     * Position 0 is always the header row, and each later position p shows list item p − 1. For
     * example, 20 trips give a count of 21 and position 3 binds trip 2; an empty list still gives
     * one item, the header.
     */
    public class TripAdapter extends RecyclerView.Adapter<TripAdapter.ItemViewHolder> implements View.OnClickListener {

        private final List<Trip> list;

        public TripAdapter(List<Trip> list) {
            this.list = list;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public TripAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = viewFactory.createView(viewType);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                final TripHeaderView headerView = (TripHeaderView) holder.itemView;
                // The header is given zero size when it has no trips, so it takes no space;
                // otherwise it is full width and 224 dp tall.
                headerView.setTrips(firstPageTrips);
                if (firstPageTrips == null) {
                    headerView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else if (firstPageTrips.size() == 0) {
                    headerView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 224)));
                }
            } else if (getItemViewType(position) == 1) {
                final Trip trip = list.get(position - 1);
                final TripHomeItemView itemView = (TripHomeItemView) holder.itemView;
                itemView.bindTrip(trip);
            }
        }

        @Override
        public int getItemCount() {
            return list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
