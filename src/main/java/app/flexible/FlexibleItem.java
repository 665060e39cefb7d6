/*
 * Declares the item contract on top of FlexibleAdapter's IFlexible. It covers the layout resource,
 * view-holder creation, binding with and without payloads, unbinding and attaching. It also covers
 * state flags for dragging, enabling, selection, expansion and pinning, plus a view type.
 */
package app.flexible;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface FlexibleItem<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
    int getLayoutRes();

    boolean isCompatibleWith(FlexibleItem item);

    void bindViewHolder(FlexibleAdapter<IFlexible> adaptergVH, VH holder, int position, List<Object> payloads);

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position);

    VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    void unbindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position);

    boolean isDraggable();

    boolean isEnabled();

    boolean isSelectable();

    boolean isExpanded();

    void setExpandedState(boolean expanded);

    void setSelectable(boolean selectable);

    boolean isPinned();

    void setPinned(boolean pinned);

    void attachViewHolder(FlexibleAdapter<IFlexible> adapters, VH holder, int position);

    int getViewType();
}
