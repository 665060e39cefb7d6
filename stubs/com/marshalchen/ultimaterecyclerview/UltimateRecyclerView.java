// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview:library), whose AAR needs support-library
// artifacts that are not served: a RecyclerView inside a SwipeRefreshLayout, with an empty view, a load-more footer and
// a load-more callback when the last row comes into view.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class UltimateRecyclerView extends FrameLayout {
    public static final int EMPTY_CLEAR_ALL = 0;
    public static final int EMPTY_SHOW_LOADMORE_ONLY = 1;
    public static final int EMPTY_KEEP_HEADER = 2;
    public static final int EMPTY_KEEP_HEADER_AND_LOARMORE = 3;

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public final RecyclerView mRecyclerView;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyView;
    private int mEmptyPolicy = EMPTY_CLEAR_ALL;
    private int mLoadMoreLayout;
    private boolean mLoadMoreEnabled;
    private boolean mLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mLoading = false;
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mLoading = false;
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // XML attributes reach only this FrameLayout. The inner SwipeRefreshLayout and
        // RecyclerView are built in code and read none of the library's own list attributes.
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        RecyclerView.Adapter<?> old = mRecyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mObserver);
        }
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            applyLoadMore();
        }
        updateEmptyView();
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.addOnScrollListener(listener);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    /** Inflates the empty view, shown in place of the list while the adapter has no items. */
    public void setEmptyView(int emptyResourceId, int emptyPolicy) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyPolicy = emptyPolicy;
        mEmptyView = LayoutInflater.from(getContext()).inflate(emptyResourceId, this, false);
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView);
        updateEmptyView();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setLoadMoreView(int layoutResId) {
        mLoadMoreLayout = layoutResId;
        applyLoadMore();
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        mLoadMoreEnabled = true;
        applyLoadMore();
    }

    public void disableLoadmore() {
        mLoadMoreEnabled = false;
        applyLoadMore();
    }

    public void reenableLoadmmore() {
        mLoadMoreEnabled = true;
        applyLoadMore();
    }

    public void scrollVerticallyToPosition(int position) {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
    }

    private void applyLoadMore() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (adapter instanceof UltimateViewAdapter) {
            UltimateViewAdapter<?> ultimate = (UltimateViewAdapter<?>) adapter;
            if (mLoadMoreLayout != 0 && ultimate.getCustomLoadMoreView() == null) {
                ultimate.setCustomLoadMoreView(LayoutInflater.from(getContext()).inflate(mLoadMoreLayout, mRecyclerView, false));
            }
            ultimate.enableLoadMore(mLoadMoreEnabled);
        }
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnabled || mLoading || mOnLoadMoreListener == null) {
            return;
        }
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, lead to a
        // load-more call here, so with a StaggeredGridLayoutManager the listener is never called,
        // whereas UltimateRecyclerView also tracks staggered grids.
        if (!(lm instanceof LinearLayoutManager) || adapter == null) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        int count = adapter.getItemCount();
        if (count > 0 && last >= count - 1) {
            mLoading = true;
            mOnLoadMoreListener.loadMore(count, last);
        }
    }

    private void updateEmptyView() {
        if (mEmptyView == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        int items = adapter instanceof UltimateViewAdapter ? ((UltimateViewAdapter<?>) adapter).getAdapterItemCount()
                : adapter == null ? 0 : adapter.getItemCount();
        boolean empty = items == 0;
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        // Only EMPTY_CLEAR_ALL hides the list. The other three policies all leave the whole list
        // visible under the empty view, rather than keeping just the header or the load-more
        // footer as the library's policies do.
        mSwipeRefreshLayout.setVisibility(empty && mEmptyPolicy == EMPTY_CLEAR_ALL ? GONE : VISIBLE);
    }
}
