package cn.carbs.refreshandloadmorerecyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for RefreshAndLoadMoreRecyclerView's not-full-screen listener (the library is not
 * served): told after each layout whether all rows, footer included, fit in the view.
 */
public interface OnRALMNotFullScreenListener {
    void onNotFullScreen(RecyclerView recyclerView, boolean isNotFullScreen);
}
