// Stand-in for eu.davidea:flexible-adapter 5.1.0 (the served AAR is Java 21 bytecode, unreadable by this JDK 17
// build): an item of a FlexibleAdapter that supplies its layout and creates and binds its own view holder.
package eu.davidea.flexibleadapter.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isSelectable();

    void setSelectable(boolean selectable);

    boolean isDraggable();

    void setDraggable(boolean draggable);

    /** The view type of the item; by default its layout resource. */
    int getItemViewType();

    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);

    void unbindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position);

    void onViewAttached(FlexibleAdapter<IFlexible> adapter, VH holder, int position);

    void onViewDetached(FlexibleAdapter<IFlexible> adapter, VH holder, int position);
}
