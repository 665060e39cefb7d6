// Stand-in for eu.davidea:flexible-adapter 5.1.0 (the served AAR is Java 21 bytecode, unreadable by this JDK 17
// build): a view holder that knows its adapter and hands clicks on its row to the adapter's item listeners.
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    protected final FlexibleAdapter mAdapter;
    private final View contentView;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /** stickyHeader: the library wraps sticky headers in a frame; this stand-in keeps the view as it is. */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        this.contentView = view;
        this.mAdapter = adapter;
        if (adapter != null && adapter.mItemClickListener != null) {
            contentView.setOnClickListener(this);
        }
        if (adapter != null && adapter.mItemLongClickListener != null) {
            contentView.setOnLongClickListener(this);
        }
    }

    public final View getContentView() {
        return contentView;
    }

    public final int getFlexibleAdapterPosition() {
        return getAdapterPosition();
    }

    @Override
    public void onClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !mAdapter.isEnabled(position)) return;
        if (mAdapter.mItemClickListener != null && mAdapter.mItemClickListener.onItemClick(view, position)
                && mAdapter.isSelectable(position)) {
            mAdapter.toggleSelection(position);
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !mAdapter.isEnabled(position)) return false;
        if (mAdapter.mItemLongClickListener != null) {
            mAdapter.mItemLongClickListener.onItemLongClick(position);
            return true;
        }
        return false;
    }
}
