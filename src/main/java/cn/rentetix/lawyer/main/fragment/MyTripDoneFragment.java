/*
 * Shows the trips with state code "0" for the user id from UserSession, fetched 20 per page, and
 * subscribes to no events. onLazyLoad wires the spinner, the load-more footer and the adapter,
 * then requests page 1. Pull-to-refresh and a tap on the empty view restart at page 1, while
 * scrolling past the end asks for the next page. Each request is posted to the activity's decor
 * view, which stops both loading indicators before sending. The observer then merges the page into
 * the trips list and records currentPage.
 */
package cn.rentetix.lawyer.main.fragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.app.Activity;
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
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.DensityUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.view.LoadMoreFooterView;
import cn.rentetix.lawyer.main.adapter.TripCardAdapter;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.bean.Trip;
import cn.rentetix.lawyer.net.json.TripListResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;
import cn.carbs.refreshandloadmorerecyclerview.OnRALMNotFullScreenListener;
import cn.carbs.refreshandloadmorerecyclerview.LoadMoreListener;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class MyTripDoneFragment extends BaseLazyFragment {
	private SwipeRefreshLayout swipeRefreshLayout;
	private RefreshAndLoadMoreRecyclerView refreshRecyclerView;
	/**
	 * Null until initListView creates it and hands it to the adapter; handleResponse fills that
	 * same list.
	 */
	private ArrayList<Trip> trips;
	private TripCardAdapter adapter;
	private View emptyView;

	/**
	 * Last page whose response arrived, or 0 before any. onLoadMore refuses any page more than one
	 * past it, e.g. with currentPage 1 it allows only page 2.
	 */
	private int currentPage = 0;
	private int loadMoreOffset;
	private boolean footerTextShown;

	/**
	 * The arguments bundle stays empty, because nothing in this fragment reads it.
	 */
	public static MyTripDoneFragment newInstance() {
		MyTripDoneFragment fragment = new MyTripDoneFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_trip_list, null);
		refreshRecyclerView = (RefreshAndLoadMoreRecyclerView) view.findViewById(R.id.refresh_recycler_view);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		emptyView = view.findViewById(R.id.empty_view);
		// A tap restarts from page 1 after resetting currentPage.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = 0;
				swipeRefreshLayout.setRefreshing(true);
				loadPage(1);
			}
		});
		return view;
	}

	private void showEmpty(boolean show) {
		if (show) {
			emptyView.setVisibility(View.VISIBLE);
			refreshRecyclerView.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			refreshRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLazyLoad() {
		super.onLazyLoad();
		// Must run before loadPage, since it creates the trips list and the adapter that
		// handleResponse fills and notifies.
		initListView();
		swipeRefreshLayout.setRefreshing(true);
		loadPage(1);
	}

	private void initListView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.colorBtnNormal, R.color.colorPrimaryDark);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!NetworkUtils.isNetworkAvailable(getContext())) {
					swipeRefreshLayout.setRefreshing(false);
					ToastUtils.show(getContext(), "请先连接网络");
					return;
				}
				currentPage = 0;
				loadPage(1);
			}
		});
		trips = new ArrayList<Trip>();
		adapter = new TripCardAdapter(getContext(), trips);
		refreshRecyclerView.setAdapter(adapter);
		// Refreshing comes from the SwipeRefreshLayout, so only the recycler view's load-more
		// footer is enabled.
		refreshRecyclerView.setRefreshEnabled(false);
		refreshRecyclerView.setLoadMoreEnabled(true);
		final LoadMoreFooterView footerView = new LoadMoreFooterView(getContext());
		footerView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				DensityUtils.dp2px(getContext(), 52f)));
		refreshRecyclerView.setFooterView(footerView);

		refreshRecyclerView.setOnRALMNotFullScreenListener(new OnRALMNotFullScreenListener() {
			@Override
			public void onNotFullScreen(RecyclerView recyclerView, boolean isNotFullScreen) {
				if (!isNotFullScreen) {
					footerView.setTextViewVisible(false);
				}
			}
		});
		refreshRecyclerView.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMoreProgress(float offset, View view) {
				// Percent of the load-more pull, truncated, e.g. 0.25 gives 25; only a positive
				// value turns the footer text on, and only once until onLoadMoreEnd.
				loadMoreOffset = (int) (100 * offset);
				if (loadMoreOffset > 0 && !footerTextShown) {
					footerView.setTextViewVisible(true);
					footerTextShown = true;
				}
			}

			@Override
			public void onLoadMore(int nextPage) {
				if (!NetworkUtils.isNetworkAvailable(MyTripDoneFragment.this.getContext())) {
					swipeRefreshLayout.setRefreshing(false);
					ToastUtils.show(getContext(), "请先连接网络");
					return;
				}
				// only load the page directly after the last loaded one
				if (nextPage - currentPage > 1) {
					return;
				}
				loadPage(nextPage);
			}

			@Override
			public void onLoadMoreEnd(int i) {
				footerView.setTextViewVisible(false);
				footerTextShown = false;
			}
		});
		refreshRecyclerView.setRetreatToTopWithHeaderShownDuration(300);
		refreshRecyclerView.setRetreatToTopWithHeaderHiddenDuration(300);
	}

	/**
	 * Defers the request to the main thread through the activity's decor view, so it needs an
	 * attached activity.
	 */
	private void loadPage(final int page) {
		final Activity activity = getActivity();
		View decorView = activity.getWindow().getDecorView();
		decorView.post(new Runnable() {
			@Override
			public void run() {
				// Both indicators are stopped as the request is posted, not when the response
				// arrives, so the spinner goes away before the data comes in.
				swipeRefreshLayout.setRefreshing(false);
				refreshRecyclerView.finishLoadMore();
				JSONObject params = new JSONObject(true);
				params.fluentPut("lawId", UserSession.getInstance().getUserId(getContext()));
				params.fluentPut("tripStt", "0");
				params.fluentPut("beginDate", "20180101");
				params.fluentPut("endDate", "99991231");
				params.fluentPut("longitude", "0");
				params.fluentPut("latitude", "0");
				params.fluentPut("distanceSize", "4");
				params.fluentPut("pageNum", String.valueOf(page));
				params.fluentPut("pageSize", "20");
				// The fields are passed through RequestBuilder with the code LAW0280, and its
				// result is what gets sent.
				params = RequestBuilder.buildRequest(MyTripDoneFragment.this.getContext(), "LAW0280", params);

				String tokenId = UserSession.getInstance().getTokenId(MyTripDoneFragment.this.getContext());
				LawyerHttp.getInstance().getRoute(
						createCallback(page),
						tokenId,
						params
				);
			}
		});
	}

	private Observer<TripListResponseJson> createCallback(final int page) {
		return new Observer<TripListResponseJson>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onNext(TripListResponseJson response) {
				// Page 1 resets the load-more state, so paging starts over after a refresh;
				// currentPage is then set even if handleResponse rejected the response.
				if (page == 1) {
					refreshRecyclerView.resetLoadMore();
				}
				handleResponse(response, page);
				currentPage = page;
			}

			@Override
			public void onError(Throwable error) {
				// An error is only logged, and the list and the empty view keep their current
				// state.
				error.printStackTrace();
			}

			@Override
			public void onSubscribe(Disposable disposable) {

			}
		};
	}

	private void handleResponse(TripListResponseJson response, int page) {
		// Success is only the code GRN00000. A failed page 1 shows the empty view, while a failure
		// on a later page leaves the list as it is.
		if (response == null || response.head == null || !"GRN00000".equals(response.head.errorCode)) {
			swipeRefreshLayout.setRefreshing(false);
			if (page == 1) {
				showEmpty(true);
			}
			return;
		}
		if (trips == null) {
			trips = new ArrayList<>();
		}
		// Page 1 replaces the list and later pages append, e.g. two pages of 20 give 40 rows.
		if (page <= 1) {
			trips.clear();
		}
		trips.addAll(response.body.tripList);
		// Any successful response shows the list, even one with no trips, so an empty first page
		// leaves a blank list.
		showEmpty(false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
