// Stand-in for eu.davidea:flexible-adapter 5.1.0 (the served AAR is Java 21 bytecode, unreadable by this JDK 17
// build): the holder of an expandable item; a click on the row expands or collapses the item's sub-items.
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

    protected boolean isViewExpandableOnClick() {
        return true;
    }

    protected void toggleExpansion() {
        int position = getFlexibleAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        if (mAdapter.isExpanded(position)) {
            collapseView(position);
        } else {
            expandView(position);
        }
    }

    protected void expandView(int position) {
        mAdapter.expand(position);
    }

    protected void collapseView(int position) {
        mAdapter.collapse(position);
    }

    @Override
    public void onClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.isEnabled(position) && isViewExpandableOnClick()) {
            toggleExpansion();
        }
        super.onClick(view);
    }
}
