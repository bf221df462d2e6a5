/*
 * Every adapter change goes through one observer into onDataChanged, which clears the refresh
 * spinner and the load-more flag, hides the progress view, and shows the empty view only when the
 * adapter has no items. Scroll callbacks drive checkLoadMore, which asks the OnMoreListener for
 * the next page once the end of the list is near. It then waits until a data change, setAdapter or
 * setLoadComplete clears the flag. Load-more needs both setupMoreListener and a
 * LinearLayoutManager set through setLayoutManager. showProgress hides the list until hideProgress
 * or a data change brings it back.
 */
package com.belvilin.widget.recycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garravex.pad.R;

/**
 * Pull-to-refresh list with load-more: a SwipeRefreshLayout around a RecyclerView, plus an empty
 * view (shown when the adapter reports no items) and a progress view. The inner views are built in
 * code; the empty view holds img_hint, textHintTitle, textHintText and tvHint for the callers to
 * fill.
 */
public class SuperRecyclerView extends FrameLayout implements ISuperRefreshView<RecyclerView.Adapter> {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyView;
    private ProgressBar mProgressView;

    private RecyclerView.Adapter mAdapter;
    /**
     * Null, the starting value, turns load-more off.
     */
    private OnMoreListener mOnMoreListener;
    /** Load-more fires once no more than this many items are left after the last visible one. */
    private int mMaxItemsLeft;
    /**
     * Raised when a page is asked for, so further scroll callbacks do not ask again while that
     * page loads.
     */
    private boolean mLoadingMore;
    /** Set by the caller when no further page exists. */
    private boolean mLoadComplete;

    /**
     * Every kind of notification is treated the same way, so even a single item change ends
     * loading and rechecks whether the list is empty.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onDataChanged();
        }
    };

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        mRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Children are stacked in the order they are added, so the empty view draws over the list
        // and the progress bar draws over both.
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyView = new LinearLayout(context);
        mEmptyView.setOrientation(LinearLayout.VERTICAL);
        mEmptyView.setGravity(Gravity.CENTER);
        ImageView imgHint = new ImageView(context);
        imgHint.setId(R.id.img_hint);
        mEmptyView.addView(imgHint, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mEmptyView.addView(hintText(context, R.id.textHintTitle, 16, 0xFF333333));
        mEmptyView.addView(hintText(context, R.id.textHintText, 14, 0xFF999999));
        mEmptyView.addView(hintText(context, R.id.tvHint, 14, 0xFF999999));
        // Stays hidden until onDataChanged finds an adapter with zero items.
        mEmptyView.setVisibility(GONE);
        // Not clickable, so touches fall through to the refresh layout underneath.
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgressView = new ProgressBar(context);
        mProgressView.setVisibility(GONE);
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called with 0, 0 after a layout that changed the visible range.
                checkLoadMore();
            }
        });
    }

    private TextView hintText(Context context, int id, float sp, int color) {
        TextView textView = new TextView(context);
        textView.setId(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        // Gives 8 dp of top padding, truncated to whole pixels: density 2.625 gives 21 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, 0);
        return textView;
    }

    private void checkLoadMore() {
        if (mOnMoreListener == null || mLoadingMore || mLoadComplete || mAdapter == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids qualify; any other manager never
        // triggers load-more.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int total = mAdapter.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // With no items or no laid-out row there is nothing to measure against, so no page is
        // asked for.
        if (total == 0 || lastVisible == RecyclerView.NO_POSITION) {
            return;
        }
        // With 20 items, the last visible row at position 17 and a threshold of 3, 20 - 17 = 3 is
        // within the threshold, so the next page is asked for. At position 16 the gap is 4 and
        // nothing happens.
        if (total - lastVisible <= mMaxItemsLeft) {
            // Set before the callback, so a scroll event raised while the listener runs returns
            // early.
            mLoadingMore = true;
            mOnMoreListener.onMoreAsked(total, mMaxItemsLeft, lastVisible);
        }
    }

    /**
     * Any data change ends a refresh or load-more in progress and shows the empty view for an
     * empty adapter.
     */
    private void onDataChanged() {
        mLoadingMore = false;
        // Also stops the pull-to-refresh spinner when the new data came from a refresh.
        mRefreshLayout.setRefreshing(false);
        mProgressView.setVisibility(GONE);
        // Undoes the INVISIBLE set by showProgress.
        mRefreshLayout.setVisibility(VISIBLE);
        // A null adapter keeps the empty view hidden.
        mEmptyView.setVisibility(mAdapter != null && mAdapter.getItemCount() == 0 ? VISIBLE : GONE);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Detached so the old adapter's changes no longer reset this view's state.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        // The new adapter may ask for pages again; mLoadComplete keeps its value.
        mLoadingMore = false;
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showProgress() {
        mEmptyView.setVisibility(GONE);
        // INVISIBLE keeps the list laid out while the progress bar covers the area.
        mRefreshLayout.setVisibility(INVISIBLE);
        mProgressView.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        // The empty view is left as it is; only a data change shows it.
        mProgressView.setVisibility(GONE);
        mRefreshLayout.setVisibility(VISIBLE);
    }

    @Override
    public void setupMoreListener(OnMoreListener moreListener, int maxLastVisiblePosition) {
        mOnMoreListener = moreListener;
        // checkLoadMore compares this threshold with the item count minus the last visible
        // position.
        mMaxItemsLeft = maxLastVisiblePosition;
    }

    @Override
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        mRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Called after each page: true when no further page exists. Also ends a refresh or load-more in
     * progress.
     */
    @Override
    public void setLoadComplete(boolean complete) {
        // While this is true, checkLoadMore returns at once, whatever the scroll position.
        mLoadComplete = complete;
        mLoadingMore = false;
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setRefreshingColorResources(int... colors) {
        mRefreshLayout.setColorSchemeResources(colors);
    }

    @Override
    public View getEmptyView() {
        return mEmptyView;
    }
}
