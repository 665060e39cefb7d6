/*
 * Gives FlexibleItem implementations default state and empty hooks on top of FlexibleAdapter's
 * AbstractFlexibleItem. Items start enabled, collapsed, pinned, selectable and draggable, and
 * subclasses change these through the setters or the protected fields. Binding without payloads,
 * unbinding and attaching do nothing, and every item reports itself compatible with any other
 * item.
 */
package app.flexible;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FlexibleItemBase<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> implements FlexibleItem<VH> {
    /**
     * ExpandableItemBase's constructor overrides the expanded and pinned defaults below.
     */
    protected boolean enabled = true;
    protected boolean expanded = false;
    protected boolean pinned = true;
    protected boolean selectable = true;
    protected boolean draggable = true;

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adaptergVH, VH holder, int position) {

    }

    @Override
    public abstract int getLayoutRes();

    @Override
    public boolean isCompatibleWith(FlexibleItem item) {
        return true;
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position) {

    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setExpandedState(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void attachViewHolder(FlexibleAdapter<IFlexible> adapter, VH holderVH, int holderAdapterPosition) {
    }

    @Override
    public int getViewType() {
        return getLayoutRes();
    }

    @Override
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
