/*
 * Passes the caller's adapter through the inner FooterAdapter, whose data observer re-posts each
 * change from the wrapper and then calls rowsChanged; that call is how a finished load turns its
 * asked page into the current page. onLayout and onScrolled both run checkLoadMore, and
 * lastRowWasShown makes it fire only on the step where the last row newly comes into view. The
 * footer view is moved into a FrameLayout row that the wrapper creates, and for that row the inner
 * adapter gets no recycle, attach or detach callbacks.
 */
package cn.carbs.refreshandloadmorerecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Stand-in for RefreshAndLoadMoreRecyclerView (the library is not served): a vertical RecyclerView
 * with its own LinearLayoutManager. setAdapter wraps the adapter so the footer view, when set, is
 * a last row, and passes on the adapter's change notifications. Paging: pages count from 1. When
 * load-more is enabled and the last row comes into view of a list longer than the view, and no
 * load is running, the listener gets onLoadMoreProgress(shown fraction of the footer, footer) and
 * onLoadMore(page + 1) once, and a load is running. finishLoadMore ends it and calls
 * onLoadMoreEnd(page); the asked page becomes the current page when the adapter reports a change
 * after that (a failed load changes no rows, so the same page is asked again). resetLoadMore goes
 * back to page 1. After each layout the not-full-screen listener is told whether all rows fit.
 * Pull-to-refresh and the retreat durations are kept only (no caller enables refresh).
 */
public class RefreshAndLoadMoreRecyclerView extends RecyclerView {
    private static final int FOOTER_TYPE = Integer.MIN_VALUE + 7;

    private FooterAdapter wrapper;
    private View footer;
    private OnRALMNotFullScreenListener notFullScreenListener;
    private LoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled;
    private long retreatShownDuration;
    private long retreatHiddenDuration;
    private int page = 1;
    private int askedPage;
    private boolean loading;
    private boolean awaitingRows;
    private boolean lastRowWasShown;

    public RefreshAndLoadMoreRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public RefreshAndLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapper != null) {
            wrapper.release();
        }
        wrapper = adapter != null ? new FooterAdapter(adapter) : null;
        super.setAdapter(wrapper);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setFooterView(View footerView) {
        footer = footerView;
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void setOnRALMNotFullScreenListener(OnRALMNotFullScreenListener listener) {
        notFullScreenListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRetreatToTopWithHeaderShownDuration(long millis) {
        retreatShownDuration = millis;
    }

    public void setRetreatToTopWithHeaderHiddenDuration(long millis) {
        retreatHiddenDuration = millis;
    }

    public void finishLoadMore() {
        if (loading) {
            loading = false;
            awaitingRows = true;
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMoreEnd(page);
        }
    }

    public void resetLoadMore() {
        page = 1;
        loading = false;
        awaitingRows = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LinearLayoutManager lm = linearLayoutManager();
        if (notFullScreenListener != null && lm != null && wrapper != null) {
            int count = wrapper.getItemCount();
            boolean allShown = count == 0 || (lm.findFirstCompletelyVisibleItemPosition() <= 0
                    && lm.findLastCompletelyVisibleItemPosition() == count - 1);
            notFullScreenListener.onNotFullScreen(this, allShown);
        }
        checkLoadMore();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        checkLoadMore();
    }

    private LinearLayoutManager linearLayoutManager() {
        return getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) getLayoutManager() : null;
    }

    /** Fires once each time the last row comes into view of a list scrolled away from its top. */
    private void checkLoadMore() {
        LinearLayoutManager lm = linearLayoutManager();
        int count = wrapper != null ? wrapper.getItemCount() : 0;
        boolean shown = lm != null && count > 0 && lm.findLastVisibleItemPosition() == count - 1
                && canScrollVertically(-1);
        boolean wasShown = lastRowWasShown;
        lastRowWasShown = shown;
        if (!shown || wasShown || loading || !loadMoreEnabled || loadMoreListener == null) {
            return;
        }
        View last = lm.findViewByPosition(count - 1);
        float fraction = 1f;
        if (last != null && last.getHeight() > 0) {
            fraction = (getHeight() - getPaddingBottom() - last.getTop()) / (float) last.getHeight();
            fraction = Math.max(0f, Math.min(1f, fraction));
        }
        loading = true;
        awaitingRows = false;
        askedPage = page + 1;
        loadMoreListener.onLoadMoreProgress(fraction, footer != null ? footer : last);
        loadMoreListener.onLoadMore(askedPage);
    }

    private void rowsChanged() {
        if (awaitingRows) {
            awaitingRows = false;
            page = askedPage;
        }
    }

    /** The caller's adapter plus the footer as the last row when one is set. */
    @SuppressWarnings("unchecked")
    private final class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                rowsChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
                rowsChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start, count, payload);
                rowsChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
                rowsChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
                rowsChanged();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                if (count == 1) {
                    notifyItemMoved(from, to);
                } else {
                    notifyDataSetChanged();
                }
                rowsChanged();
            }
        };

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        private boolean isFooter(int position) {
            return footer != null && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (footer != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? FOOTER_TYPE : inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? Long.MIN_VALUE : inner.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != FOOTER_TYPE) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(box) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder.getItemViewType() != FOOTER_TYPE) {
                inner.onBindViewHolder(holder, position);
                return;
            }
            ViewGroup box = (ViewGroup) holder.itemView;
            if (footer != null && footer.getParent() != box) {
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                box.removeAllViews();
                box.addView(footer);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder.getItemViewType() == FOOTER_TYPE) {
                onBindViewHolder(holder, position);
            } else {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (holder.getItemViewType() != FOOTER_TYPE) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder.getItemViewType() != FOOTER_TYPE) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (holder.getItemViewType() != FOOTER_TYPE) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
