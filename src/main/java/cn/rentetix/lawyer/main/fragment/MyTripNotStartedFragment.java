/*
 * Shows the signed-in user's upcoming trips as a paged list, with pull-to-refresh, pull-up loading
 * and a reload of page 1 when a trip edit, end or publish event arrives. Nothing loads until
 * onLazyLoad builds the adapter and footer and asks for page 1. Every later request, whether from
 * a swipe, the empty view, load-more or an event, goes through requestTrips. requestTrips posts to
 * the window's decor view, stops both spinners and sends one request whose callback remembers its
 * page. handleTripResponse fills or replaces the shared trips list, and only after that does
 * currentPage move to the page just answered, which gates further load-more.
 */
package cn.rentetix.lawyer.main.fragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseLazyFragment;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.DensityUtils;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.view.LoadMoreFooterView;
import cn.rentetix.lawyer.event.EndTripEvent;
import cn.rentetix.lawyer.event.PublishTripSuccessEvent;
import cn.rentetix.lawyer.event.TripModifySuccessEvent;
import cn.rentetix.lawyer.main.adapter.TripItemAdapter;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.bean.Trip;
import cn.rentetix.lawyer.net.json.TripListResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;
import cn.carbs.refreshandloadmorerecyclerview.OnRALMNotFullScreenListener;
import cn.carbs.refreshandloadmorerecyclerview.LoadMoreListener;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTripNotStartedFragment extends BaseLazyFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshAndLoadMoreRecyclerView recyclerView;
    /**
     * True once the footer text has been shown during the current pull. It is cleared again in the
     * loader's onLoadMoreEnd callback.
     */
    private boolean loadMoreHintShown;
    /**
     * Last page that got a reply. 0 means nothing has loaded yet or a reload from page 1 is
     * pending, and the swipe and empty-view paths set it to 0 before asking for page 1.
     */
    private int currentPage=0;
    /**
     * Pull progress as a whole percentage, so 0.37 becomes 37. Only whether it is above zero is
     * used.
     */
    private int pullDistance;
    private TripItemAdapter adapter;
    /**
     * The same list instance the adapter renders. It is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Trip> trips;
    private View emptyView;

    public static MyTripNotStartedFragment newInstance() {
        MyTripNotStartedFragment fragment=new MyTripNotStartedFragment();
        Bundle bundle=new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View view=inflater.inflate(R.layout.fragment_trip_list,null);
        recyclerView=(RefreshAndLoadMoreRecyclerView)view.findViewById(R.id.refresh_recycler_view);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        emptyView=view.findViewById(R.id.empty_view);
        // Tapping the empty view retries from the first page. The spinner shows only until the
        // posted runnable in requestTrips turns it off, just before the request is sent.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage=0;
                swipeRefreshLayout.setRefreshing(true);
                requestTrips(1);
            }
        });
        return view;
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its place in layout while the empty
     * view shows.
     */
    private void setEmptyViewVisible(boolean show){
        if(show){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        initRefreshAndLoadMore();
        swipeRefreshLayout.setRefreshing(true);
        requestTrips(1);
    }

    /**
     * Swipe gestures come from the SwipeRefreshLayout, and the recycler's own refresh is turned
     * off, so the recycler handles only pull-up loading through its footer.
     */
    private void initRefreshAndLoadMore(){
        swipeRefreshLayout.setColorSchemeResources(R.color.colorBtnNormal, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // With no network, the spinner the gesture started is stopped, a toast is
                        // shown and nothing is requested.
                        if(!NetworkUtils.isNetworkAvailable(getContext())){
                            swipeRefreshLayout.setRefreshing(false);
                            ToastUtils.show(getContext(),"请先连接网络");
                            return;
                        }
                        currentPage=0;
                        requestTrips(1);
                    }
                });
        // A new list and adapter are made each time this runs, so anything loaded earlier is
        // dropped.
        trips=new ArrayList<>();
        adapter=new TripItemAdapter(getContext(),trips);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        final LoadMoreFooterView footerView=new LoadMoreFooterView(getContext());
        // Footer height is 52dp converted to pixels for the screen's density.
        footerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 52f)));
        recyclerView.setFooterView(footerView);
        recyclerView.setOnRALMNotFullScreenListener(new OnRALMNotFullScreenListener() {
            @Override
            public void onNotFullScreen(RecyclerView recyclerView, boolean isNotFullScreen) {
                // When the listener reports that the list is not short of the screen, the footer
                // text is hidden.
                if(!isNotFullScreen){
                    footerView.setTextViewVisible(false);
                }
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMoreProgress(float percentage, View parentView) {
                // The fraction is scaled by 100 and truncated, so 0.005 gives 0 and shows no hint.
                pullDistance=(int)(percentage*100);
                if(pullDistance>0&&!loadMoreHintShown){
                    footerView.setTextViewVisible(true);
                    loadMoreHintShown=true;
                }
            }

            @Override
            public void onLoadMore(int page) {
                if(!NetworkUtils.isNetworkAvailable(getContext())){
                    // This stops only the swipe spinner. finishLoadMore is called only from
                    // requestTrips, so the footer's load state is not ended here.
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.show(getContext(),"请先连接网络");
                    return;
                }
                // 仅在请求紧接着的下一页时加载
                if(page-currentPage<=1){
                    requestTrips(page);
                }
            }

            @Override
            public void onLoadMoreEnd(int page) {
                footerView.setTextViewVisible(false);
                loadMoreHintShown=false;
            }
        });
        // 为上拉返回顶部设置参数
        recyclerView.setRetreatToTopWithHeaderShownDuration(300L);
        recyclerView.setRetreatToTopWithHeaderHiddenDuration(300L);
    }

    private void requestTrips(final int page){
        // Posting to the decor view runs the work on the main thread after pending UI work.
        // getActivity must be non-null when this is called.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Both spinners stop as soon as the request is built, not when the reply arrives.
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.finishLoadMore();
                // true makes fastjson keep an ordered map, so the keys serialize in the order they
                // are put below.
                JSONObject params=new JSONObject(true);
                params.put("lawId",UserSession.getInstance().getUserId(getContext()));
                // These filters are fixed, and only pageNum changes between calls. beginDate is
                // today in compact form and endDate is a fixed far bound.
                params.put("tripStt","2");
                params.put("beginDate", DateUtil.getCurrentCompactDate());
                params.put("endDate","99991231");
                params.put("longitude","0");
                params.put("latitude","0");
                params.put("distanceSize","4");
                params.put("pageNum",String.valueOf(page));
                params.put("pageSize","20");
                // The parameters are wrapped and signed under the service code before sending.
                JSONObject signed= RequestBuilder.buildRequest(getContext(),"LAW0280",params);
                // The session's login token is passed on with the route call.
                String tokenId= UserSession.getInstance().getTokenId(getContext());
                LawyerHttp.getInstance().getRoute(createTripCallback(page),tokenId,signed);
            }
        });
    }

    /**
     * page is captured so each response knows which page it answers. Errors are only
     * printed, so the list, empty view and currentPage stay as they were.
     */
    private Observer<TripListResponseJson> createTripCallback(final int page){
        return new Observer<TripListResponseJson>() {
            @Override
            public void onNext(TripListResponseJson result) {
                onSuccess(result);
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            // Not an Observer method; onNext hands results here. For page 1 the load-more state is
            // reset before the list is rebuilt. currentPage moves to page whenever onNext ran,
            // even if handleTripResponse rejected the reply.
            public void onSuccess(TripListResponseJson tripListResponseJson) {
                if(page==1){
                    recyclerView.resetLoadMore();
                }
                handleTripResponse(tripListResponseJson,page);
                currentPage=page;
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void handleTripResponse(TripListResponseJson response,int page){
        // A missing response or header, or any code other than the success code, counts as
        // failure. On page 1 a failure puts the empty view over the list; on later pages the list
        // is left alone.
        if(response==null||response.head==null||!"GRN00000".equals(response.head.errorCode)){
            swipeRefreshLayout.setRefreshing(false);
            if(page==1){
                setEmptyViewVisible(true);
            }
            return;
        }
        // trips is normally set in initRefreshAndLoadMore; this covers a reply that arrives before
        // that.
        if(trips==null){
            trips=new ArrayList<>();
        }
        // page <= 1 replaces the list, so page 1 with 20 trips after 45 were loaded leaves 20.
        // Later pages append.
        if(page<=1){
            trips.clear();
            setEmptyViewVisible(false);
        }
        trips.addAll(response.body.tripList);
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TripModifySuccessEvent event){
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event){
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishTripSuccessEvent event){
        refresh();
    }

    /**
     * Shared by the three event handlers. It reloads page 1 only when attached and online, and
     * otherwise does nothing and shows no message.
     */
    private void refresh(){
        if(getContext()==null){
            return;
        }
        if(NetworkUtils.isNetworkAvailable(getContext())){
            if(swipeRefreshLayout!=null){
                swipeRefreshLayout.setRefreshing(true);
            }
            requestTrips(1);
        }
    }
}
