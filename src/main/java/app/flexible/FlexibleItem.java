package app.flexible;

import adapter.BaseListAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Contract for a list item. It supplies its layout, creates and binds its own view holder, and
 * carries the flags an adapter reads.
 */
public interface FlexibleItem<VH extends RecyclerView.ViewHolder> {
    int getLayoutRes();

    boolean isCompatibleWith(FlexibleItem item);

    void bindWithPayloads(BaseListAdapter<FlexibleItem> adaptergVH, VH holder, int position, List<Object> payloads);

    void bindViewHolder(BaseListAdapter<FlexibleItem> adapter, VH holder, int position);

    VH createViewHolder(View view, BaseListAdapter<FlexibleItem> adapter);

    void unbindViewHolder(BaseListAdapter<FlexibleItem> adapter, VH holder, int position);

    boolean isDraggable();

    boolean isEnabled();

    boolean isSelectable();

    boolean isExpanded();

    void setExpandedState(boolean expanded);

    void setSelectable(boolean selectable);

    boolean isPinned();

    void setPinned(boolean pinned);

    void attachViewHolder(BaseListAdapter<FlexibleItem> adapters, VH holder, int position);

    /**
     * FlexibleItemBase returns getLayoutRes() here.
     */
    int getViewType();
}
