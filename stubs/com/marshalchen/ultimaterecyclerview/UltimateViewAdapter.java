// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview:library), whose AAR needs support-library
// artifacts that are not served: an adapter of items followed by an optional load-more footer row.
package com.marshalchen.ultimaterecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_HEADER = 2;

    protected View customLoadMoreView;
    protected View customHeaderView;
    private boolean loadMoreEnabled;

    public abstract int getAdapterItemCount();

    public abstract VH newFooterHolder(View view);

    public abstract VH newHeaderHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER && customLoadMoreView != null) {
            if (customLoadMoreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
            }
            return newFooterHolder(customLoadMoreView);
        }
        if (viewType == VIEW_TYPE_HEADER && customHeaderView != null) {
            return newHeaderHolder(customHeaderView);
        }
        return onCreateViewHolder(parent);
    }

    @Override
    public int getItemViewType(int position) {
        if (customHeaderView != null && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customHeaderView != null ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    private boolean hasFooter() {
        return loadMoreEnabled && customLoadMoreView != null;
    }

    public void setCustomLoadMoreView(View view) {
        customLoadMoreView = view;
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    public void setCustomHeaderView(View view) {
        customHeaderView = view;
        notifyDataSetChanged();
    }

    public void enableLoadMore(boolean enabled) {
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }
}
