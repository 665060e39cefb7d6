// Stand-in for eu.davidea:flexible-adapter 5.1.0 (the served AAR is Java 21 bytecode, unreadable by this JDK 17
// build): a RecyclerView adapter over IFlexible items, each creating and binding its own view holder; scrollable
// headers above and footers below the main items, expandable items that show their sub-items below them, single
// selection by position and item click listeners. Only the members the app calls.
package eu.davidea.flexibleadapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Message codes handled on mHandler. */
    protected final int UPDATE = 1, FILTER = 2, LOAD_MORE_COMPLETE = 8;

    public interface OnItemClickListener {
        /** Returns true when the click should also toggle the item's selection. */
        boolean onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;
    protected Handler mHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());

    /** Every shown item: the scrollable headers, the main items (with expanded sub-items) and the footers. */
    private final List<T> mItems = new ArrayList<>();
    private final List<T> mScrollableHeaders = new ArrayList<>();
    private final List<T> mScrollableFooters = new ArrayList<>();
    private final SparseArray<T> mTypeInstances = new SparseArray<>();
    private final Set<Integer> mSelectedPositions = new HashSet<>();
    private boolean mStickyHeaders;
    private boolean mHeadersShown;
    private boolean mAutoCollapseOnExpand;
    private int mStickyHeaderElevation;
    private long mAnimationDelay;
    private RecyclerView mRecyclerView;

    public FlexibleAdapter(List<T> items) {
        this(items, null, false);
    }

    public FlexibleAdapter(List<T> items, Object listeners) {
        this(items, listeners, false);
    }

    public FlexibleAdapter(List<T> items, Object listeners, boolean stableIds) {
        if (items != null) mItems.addAll(items);
        addListener(listeners);
        setHasStableIds(stableIds);
    }

    /** Takes whichever listener interfaces the object implements. */
    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) mItemClickListener = (OnItemClickListener) listener;
        if (listener instanceof OnItemLongClickListener) mItemLongClickListener = (OnItemLongClickListener) listener;
        return this;
    }

    /** Applies the messages posted to mHandler: UPDATE carries the new main item list. */
    public class HandlerCallback implements Handler.Callback {
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message message) {
            // Only UPDATE is handled in this stub; the library's callback also acts on FILTER and
            // LOAD_MORE_COMPLETE, which here return false and do nothing.
            if (message.what == UPDATE && message.obj instanceof List) {
                updateDataSet((List<T>) message.obj);
                return true;
            }
            return false;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** Scrolls the attached RecyclerView smoothly to the position; nothing happens while detached. */
    public void smoothScrollToPosition(int position) {
        if (mRecyclerView != null) mRecyclerView.smoothScrollToPosition(position);
    }

    // ---- items ----

    public T getItem(int position) {
        if (position < 0 || position >= mItems.size()) return null;
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        return item == null ? RecyclerView.NO_ID : item.hashCode();
    }

    public final List<T> getCurrentItems() {
        return Collections.unmodifiableList(mItems);
    }

    public boolean isEmpty() {
        return getMainItemCount() == 0;
    }

    public final int getMainItemCount() {
        return mItems.size() - mScrollableHeaders.size() - mScrollableFooters.size();
    }

    public final int getGlobalPositionOf(IFlexible item) {
        return item == null ? -1 : mItems.indexOf(item);
    }

    public boolean contains(T item) {
        return item != null && mItems.contains(item);
    }

    public boolean isEnabled(int position) {
        T item = getItem(position);
        return item != null && item.isEnabled();
    }

    /** Replaces the main items; scrollable headers and footers stay. */
    public void updateDataSet(List<T> items) {
        mItems.clear();
        mItems.addAll(mScrollableHeaders);
        if (items != null) {
            for (T item : items) {
                if (!mScrollableHeaders.contains(item) && !mScrollableFooters.contains(item)) mItems.add(item);
            }
        }
        mItems.addAll(mScrollableFooters);
        mSelectedPositions.clear();
        notifyDataSetChanged();
    }

    /** Rebinds the item where it stands. */
    public void updateItem(T item) {
        updateItem(item, null);
    }

    public void updateItem(T item, Object payload) {
        int position = getGlobalPositionOf(item);
        if (position < 0) return;
        mItems.set(position, item);
        notifyItemChanged(position, payload);
    }

    /** Adds an item at the end of the main items. */
    public boolean addItem(T item) {
        return addItem(mItems.size() - mScrollableFooters.size(), item);
    }

    public boolean addItem(int position, T item) {
        if (item == null) return false;
        position = Math.max(mScrollableHeaders.size(), Math.min(position, mItems.size() - mScrollableFooters.size()));
        mItems.add(position, item);
        notifyItemInserted(position);
        return true;
    }

    public void removeItem(int position) {
        T item = getItem(position);
        if (item == null) return;
        mItems.remove(position);
        mScrollableHeaders.remove(item);
        mScrollableFooters.remove(item);
        mSelectedPositions.remove(position);
        notifyItemRemoved(position);
    }

    /** Removes every main item; scrollable headers and footers stay. */
    public void clear() {
        updateDataSet(null);
    }

    // ---- scrollable headers and footers ----

    public final List<T> getScrollableHeaders() {
        return Collections.unmodifiableList(mScrollableHeaders);
    }

    public final List<T> getScrollableFooters() {
        return Collections.unmodifiableList(mScrollableFooters);
    }

    public final boolean addScrollableHeader(T header) {
        if (header == null || mScrollableHeaders.contains(header)) return false;
        // as the library does: a new header goes before the ones already there
        mScrollableHeaders.add(0, header);
        mItems.add(0, header);
        notifyItemInserted(0);
        return true;
    }

    public final boolean addScrollableFooter(T footer) {
        if (footer == null || mScrollableFooters.contains(footer)) return false;
        mScrollableFooters.add(footer);
        mItems.add(footer);
        notifyItemInserted(mItems.size() - 1);
        return true;
    }

    public final void removeScrollableHeader(T header) {
        if (mScrollableHeaders.remove(header)) removeShown(header);
    }

    public final void removeScrollableFooter(T footer) {
        if (mScrollableFooters.remove(footer)) removeShown(footer);
    }

    public final void removeAllScrollableHeaders() {
        for (T header : new ArrayList<>(mScrollableHeaders)) removeScrollableHeader(header);
    }

    public final void removeAllScrollableFooters() {
        for (T footer : new ArrayList<>(mScrollableFooters)) removeScrollableFooter(footer);
    }

    public final boolean isScrollableHeaderOrFooter(int position) {
        T item = getItem(position);
        return item != null && (mScrollableHeaders.contains(item) || mScrollableFooters.contains(item));
    }

    private void removeShown(T item) {
        int position = mItems.indexOf(item);
        if (position >= 0) {
            mItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Only the flag is kept; the library would also pin the current section header on top of the
     * list while scrolling, which this stub never does.
     */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        mStickyHeaders = sticky;
        return this;
    }

    public boolean areHeadersSticky() {
        return mStickyHeaders;
    }

    /**
     * Only the flag is kept; the library would also show the header items of sectionable items
     * once the list is loaded, while here nothing is added to the list.
     */
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        mHeadersShown = displayHeaders;
        return this;
    }

    /** When set, expanding an item first collapses the other expanded items. */
    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean collapseOnExpand) {
        mAutoCollapseOnExpand = collapseOnExpand;
        return this;
    }

    /**
     * Stored and never read here; in the library it sets the elevation of the sticky header view.
     */
    public FlexibleAdapter<T> setStickyHeaderElevation(int elevation) {
        mStickyHeaderElevation = elevation;
        return this;
    }

    public boolean areHeadersShown() {
        return mHeadersShown;
    }

    // ---- expandable items ----

    /** True when the item at position is expandable and its first sub-item is shown right below it. */
    public boolean isExpanded(int position) {
        // The library answers from the item's own expanded flag; this stub ignores setExpanded and
        // looks at the shown items instead, so an expandable item with no sub-items is never
        // reported as expanded.
        T item = getItem(position);
        if (!(item instanceof IExpandable)) return false;
        List subItems = ((IExpandable) item).getSubItems();
        return subItems != null && !subItems.isEmpty() && position + 1 < mItems.size()
                && mItems.get(position + 1).equals(subItems.get(0));
    }

    /** Shows the sub-items of the expandable item at position below it; returns how many were added. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || isExpanded(position)) return 0;
        if (mAutoCollapseOnExpand) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (i != position && isExpanded(i)) {
                    int removed = collapse(i);
                    if (i < position) position -= removed;
                }
            }
        }
        IExpandable expandable = (IExpandable) item;
        List<T> subItems = expandable.getSubItems();
        expandable.setExpanded(true);
        if (subItems == null || subItems.isEmpty()) return 0;
        mItems.addAll(position + 1, subItems);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    /** Hides the sub-items shown below the expandable item at position; returns how many were removed. */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable)) return 0;
        boolean shown = isExpanded(position);
        IExpandable expandable = (IExpandable) item;
        expandable.setExpanded(false);
        if (!shown) return 0;
        int count = expandable.getSubItems().size();
        for (int i = 0; i < count; i++) mItems.remove(position + 1);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    // ---- selection ----

    public boolean isSelectable(int position) {
        T item = getItem(position);
        return item != null && item.isSelectable();
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    public void toggleSelection(int position) {
        if (position < 0) return;
        if (!mSelectedPositions.remove(position) && isSelectable(position)) mSelectedPositions.add(position);
    }

    public void clearSelection() {
        mSelectedPositions.clear();
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(mSelectedPositions);
        Collections.sort(positions);
        return positions;
    }

    // ---- animation ----

    /** Delay between the item animations; this stand-in animates nothing and only keeps the value. */
    public FlexibleAdapter<T> setAnimationDelay(long delay) {
        mAnimationDelay = delay;
        return this;
    }

    // ---- binding ----

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        int viewType = item.getItemViewType();
        if (mTypeInstances.get(viewType) == null) mTypeInstances.put(viewType, item);
        return viewType;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = mTypeInstances.get(viewType);
        if (item == null) throw new IllegalStateException("No item for view type " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false);
        return item.createViewHolder(view, (FlexibleAdapter<IFlexible>) this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        T item = getItem(position);
        if (item == null) return;
        holder.itemView.setEnabled(item.isEnabled());
        holder.itemView.setActivated(isSelected(position));
        item.bindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position, payloads);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        T item = getItem(position);
        if (item != null) item.onViewAttached((FlexibleAdapter<IFlexible>) this, holder, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        T item = getItem(position);
        if (item != null) item.onViewDetached((FlexibleAdapter<IFlexible>) this, holder, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        T item = getItem(position);
        if (item != null) item.unbindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position);
    }
}
