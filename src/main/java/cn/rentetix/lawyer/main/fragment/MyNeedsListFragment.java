/*
 * Shows a paged list of demands filtered by one state code and a community id, fetched 20 at a
 * time from the server. The list loads lazily: onLazyLoad wires the swipe-refresh spinner, the
 * load-more footer and the adapter, then requests page 1. Pull-to-refresh, a tap on the empty view
 * and three EventBus events also restart at page 1, while scrolling past the end asks for the next
 * page. Each request is posted to the activity's decor view, and the observer stops the loading
 * indicators, merges the page into the shared demands list and records currentPage. The empty view
 * replaces the list on any network error, on a rejected first page, or when no demands remain.
 */
package cn.rentetix.lawyer.main.fragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseLazyFragment;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.DensityUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.model.CommunityInfo;
import cn.rentetix.lawyer.common.view.LoadMoreFooterView;
import cn.rentetix.lawyer.event.DemandStateModifiedEvent;
import cn.rentetix.lawyer.event.FilterDemandCommunityEvent;
import cn.rentetix.lawyer.event.RefreshNeedsEvent;
import cn.rentetix.lawyer.main.adapter.DemandAdapter;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.bean.Demand;
import cn.rentetix.lawyer.net.json.NeedsResponseJson;
import cn.carbs.refreshandloadmorerecyclerview.RefreshAndLoadMoreRecyclerView;
import cn.carbs.refreshandloadmorerecyclerview.OnRALMNotFullScreenListener;
import cn.carbs.refreshandloadmorerecyclerview.LoadMoreListener;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyNeedsListFragment extends BaseLazyFragment {
	private SwipeRefreshLayout swipeRefreshLayout;
	private RefreshAndLoadMoreRecyclerView refreshRecyclerView;
	private DemandAdapter adapter;
	private View emptyView;

	/**
	 * Backing list for the adapter. initListView replaces it with a fresh list that it hands to
	 * the adapter, and handleResponse clears it for page 1 and appends every later page.
	 */
	private ArrayList<Demand> demands = new ArrayList<>();
	/**
	 * Last page whose response arrived, or 0 before any. onLoadMore uses it to refuse a jump
	 * ahead, e.g. with currentPage 2, page 3 may load but page 4 may not.
	 */
	private int currentPage = 0;
	/**
	 * Load-more pull progress scaled to a percent and truncated, e.g. an offset of 0.25 gives 25;
	 * only whether it is above zero is checked.
	 */
	private int loadMoreOffset;
	/**
	 * Keeps the footer text from being switched on again on every progress callback; it is cleared
	 * when load-more ends.
	 */
	private boolean footerTextShown;
	/**
	 * Null until the first request or a filter event; getCommunityId then fills it with a default
	 * whose id is the wildcard "*".
	 */
	private CommunityInfo communityFilter;
	private TextView emptyTextView;
	/**
	 * State code read from the arguments; it is sent as demStt and picks the empty-view text.
	 */
	private String type;

	/**
	 * Stores the state code in the fragment arguments under "TYPE", so onCreate reads it back even
	 * after the fragment is recreated.
	 */
	public static MyNeedsListFragment newInstance(String type) {
		MyNeedsListFragment fragment = new MyNeedsListFragment();
		Bundle args = new Bundle();
		args.putString("TYPE", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("TYPE");
		// Registered for the whole fragment lifetime, not only while the list is set up, so each
		// event handler checks adapter before reloading.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_trip_list, null);
		refreshRecyclerView = (RefreshAndLoadMoreRecyclerView) view.findViewById(R.id.refresh_recycler_view);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		emptyView = view.findViewById(R.id.empty_view);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = 0;
				swipeRefreshLayout.setRefreshing(true);
				loadPage(1);
			}
		});
		emptyTextView = (TextView) view.findViewById(R.id.empty_text_view);
		// Only the codes "2", "1" and "03" change the empty text; any other type keeps the
		// layout's own text.
		if ("2".equals(type)) {
			emptyTextView.setText("暂无待解决需求");
		}
		if ("1".equals(type)) {
			emptyTextView.setText("暂无解决中需求");
		}
		if ("03".equals(type)) {
			emptyTextView.setText("暂无已解决需求");
		}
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

	/**
	 * Also replaces the empty text with a server message, which then stays for later empty states,
	 * because showEmpty never restores it.
	 */
	private void showEmptyMessage(boolean show, String message) {
		if (show) {
			emptyView.setVisibility(View.VISIBLE);
			refreshRecyclerView.setVisibility(View.INVISIBLE);
			emptyTextView.setText(message);
		} else {
			emptyView.setVisibility(View.GONE);
			refreshRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLazyLoad() {
		super.onLazyLoad();
		// initListView must run before the first loadPage, because it creates the adapter and the
		// footer listeners that the response handling relies on.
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
		// A fresh list is shared with the new adapter, so notifyDataSetChanged in handleResponse
		// reflects what handleResponse adds.
		demands = new ArrayList<>();
		adapter = new DemandAdapter(getContext(), demands);
		refreshRecyclerView.setAdapter(adapter);
		// Refreshing is done by the surrounding SwipeRefreshLayout, so the recycler view's own
		// refresh is off and only its load-more footer is used.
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
				// The footer text is hidden once the list reports that it fills the screen.
				if (!isNotFullScreen) {
					footerView.setTextViewVisible(false);
				}
			}
		});
		refreshRecyclerView.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMoreProgress(float offset, View view) {
				loadMoreOffset = (int) (100 * offset);
				if (loadMoreOffset > 0 && !footerTextShown) {
					footerView.setTextViewVisible(true);
					footerTextShown = true;
				}
			}

			@Override
			public void onLoadMore(int nextPage) {
				// Offline, the request is dropped with a toast, and currentPage stays as it was.
				if (!NetworkUtils.isNetworkAvailable(MyNeedsListFragment.this.getContext())) {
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
	 * Defers the request by posting it to the activity's decor view, so it runs on the main
	 * thread; it needs an attached activity because getActivity() is used directly.
	 */
	private void loadPage(final int page) {
		final Activity activity = getActivity();
		View decorView = activity.getWindow().getDecorView();
		decorView.post(new Runnable() {
			@Override
			public void run() {
				JSONObject params = new JSONObject(true);
				params.fluentPut("lawId", UserSession.getInstance().getUserId(getContext()));
				params.fluentPut("demStt", type);
				params.fluentPut("communityId", getCommunityId());
				params.fluentPut("beginDate", "20180101");
				params.fluentPut("endDate", "99991231");
				params.fluentPut("pageNum", String.valueOf(page));
				params.fluentPut("pageSize", "20");
				// The fields are passed through RequestBuilder with the code LAW0241, and its
				// result is what gets sent.
				params = RequestBuilder.buildRequest(MyNeedsListFragment.this.getContext(), "LAW0241", params);

				String tokenId = UserSession.getInstance().getTokenId(MyNeedsListFragment.this.getContext());
				LawyerHttp.getInstance().getNeeds(
						createCallback(page),
						tokenId,
						params
				);
			}
		});
	}

	private String getCommunityId() {
		if (communityFilter == null) {
			communityFilter = new CommunityInfo("全部", "*");
		}
		return communityFilter.communityId;
	}

	/**
	 * The captured page tells the observer whether to reset load-more and clear the list.
	 * currentPage is set after handleResponse, even when the response was rejected.
	 */
	private Observer<NeedsResponseJson> createCallback(final int page) {
		return new Observer<NeedsResponseJson>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onNext(NeedsResponseJson response) {
				refreshRecyclerView.finishLoadMore();
				if (page == 1) {
					// Resets the library's load-more state after a page-1 load, so paging starts
					// over after a refresh or a filter change.
					refreshRecyclerView.resetLoadMore();
				}
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				handleResponse(response, page);
				currentPage = page;
			}

			@Override
			public void onError(Throwable error) {
				refreshRecyclerView.finishLoadMore();
				// Any error, on any page, swaps the list for the empty view.
				showEmpty(true);
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				error.printStackTrace();
			}

			@Override
			public void onSubscribe(Disposable disposable) {

			}
		};
	}

	private void handleResponse(NeedsResponseJson response, int page) {
		// Only the code GRN00000 counts as success; a missing response or head also counts as
		// failure.
		if (response == null || response.head == null || !"GRN00000".equals(response.head.errorCode)) {
			swipeRefreshLayout.setRefreshing(false);
			// A failure on a later page leaves the list shown. On page 1, a non-empty errorMsg
			// replaces the empty text; otherwise the plain empty view appears.
			if (page == 1) {
				if (response != null && response.head != null && !"GRN00000".equals(response.head.errorCode)
						&& !TextUtils.isEmpty(response.head.errorMsg)) {
					showEmptyMessage(true, response.head.errorMsg);
				} else {
					showEmpty(true);
				}
			}
			return;
		}
		if (demands == null) {
			demands = new ArrayList<>();
		}
		// Page 1 or lower replaces the list, and later pages append, e.g. page 2's 20 items follow
		// page 1's 20 for 40 rows.
		if (page <= 1) {
			demands.clear();
		}
		demands.addAll(response.body.demList);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// An empty result after a first-page reload shows the empty view instead of a blank
			// list.
			if (demands.size() > 0) {
				showEmpty(false);
			} else {
				showEmpty(true);
			}
		}
	}

	/**
	 * Reloads page 1 unless offline or the list is not set up yet, and it skips silently without a
	 * toast. Unlike pull-to-refresh, it leaves currentPage as it is until the response arrives.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RefreshNeedsEvent refreshNeedsEvent) {
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			return;
		}
		if (adapter == null) {
			return;
		}
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(true);
		}
		loadPage(1);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FilterDemandCommunityEvent filterDemandCommunityEvent) {
		// The filter is copied from the event first, so a page not loaded yet also sends the new
		// id when it first loads.
		communityFilter = new CommunityInfo(filterDemandCommunityEvent.filter.communityName, filterDemandCommunityEvent.filter.communityId);
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			return;
		}
		if (adapter == null) {
			return;
		}
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(true);
		}
		loadPage(1);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DemandStateModifiedEvent demandStateModifiedEvent) {
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			return;
		}
		if (adapter == null) {
			return;
		}
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(true);
		}
		loadPage(1);
	}
}
