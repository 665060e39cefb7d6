// Stand-in for eu.davidea:flexible-adapter 5.1.0 (the served AAR is Java 21 bytecode, unreadable by this JDK 17
// build): the default item, enabled, shown, selectable and not draggable.
package eu.davidea.flexibleadapter.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Unlike the library's class, this stub keeps no swipeable flag.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {
    protected boolean mEnabled = true;
    protected boolean mHidden = false;
    protected boolean mSelectable = true;
    protected boolean mDraggable = false;

    /** Items are compared by the adapter (contains, position lookups, updates), so each item says what equal means. */
    @Override
    public abstract boolean equals(Object o);

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean isHidden() {
        return mHidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    @Override
    public boolean isSelectable() {
        return mSelectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    @Override
    public boolean isDraggable() {
        return mDraggable;
    }

    @Override
    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    @Override
    public int getItemViewType() {
        return getLayoutRes();
    }

    @Override
    public abstract int getLayoutRes();

    @Override
    public abstract VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    @Override
    public abstract void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);

    @Override
    public void unbindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position) {
    }

    @Override
    public void onViewAttached(FlexibleAdapter<IFlexible> adapter, VH holder, int position) {
    }

    @Override
    public void onViewDetached(FlexibleAdapter<IFlexible> adapter, VH holder, int position) {
    }
}
