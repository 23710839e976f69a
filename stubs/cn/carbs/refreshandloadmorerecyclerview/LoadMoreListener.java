package cn.carbs.refreshandloadmorerecyclerview;

import android.view.View;

/**
 * Stand-in for RefreshAndLoadMoreRecyclerView's load-more listener (the library is not served): the
 * shown fraction of the footer when it scrolls into view, the page to load, and the end of a load.
 */
public interface LoadMoreListener {
    void onLoadMoreProgress(float offset, View footer);

    void onLoadMore(int page);

    void onLoadMoreEnd(int page);
}
