package swipe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * An adapter over a list of items whose rows (the subclass's getItemLayout) slide open to show
 * actions. Each bound row comes back closed; closeSwipedItems closes every open row but one.
 */
public abstract class SwipeableAdapter<T> extends UltimateViewAdapter<GenericViewHolder> {
    private final List<T> items;
    private final Set<SwipeLayout> boundSwipeLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    public SwipeableAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract int getItemLayout();

    protected abstract GenericViewHolder createItemHolder(View itemView);

    /** Binds a row; the base closes the row's swipe layout, which a recycled row may have left open. */
    protected void onBindItem(GenericViewHolder holder, T item, int position) {
        SwipeLayout swipeLayout = findSwipeLayout(holder.itemView);
        if (swipeLayout != null) {
            boundSwipeLayouts.add(swipeLayout);
            swipeLayout.close(false);
        }
    }

    /** Called for a row that is to leave the list; the subclass decides how. */
    protected void onItemRemoved(int position) {
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position + (customHeaderView != null ? 1 : 0));
        }
    }

    /** Closes every open row except the given one (null closes them all). */
    public void closeSwipedItems(SwipeLayout except) {
        for (SwipeLayout layout : boundSwipeLayouts) {
            if (layout != except && layout.getOpenStatus() != SwipeLayout.Status.Close) {
                layout.close();
            }
        }
    }

    @Override
    public int getAdapterItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
        return createItemHolder(view);
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        if (getItemViewType(position) != VIEW_TYPE_NORMAL) {
            return;
        }
        int index = position - (customHeaderView != null ? 1 : 0);
        if (index >= 0 && index < getAdapterItemCount()) {
            onBindItem(holder, items.get(index), index);
        }
    }

    private static SwipeLayout findSwipeLayout(View view) {
        if (view instanceof SwipeLayout) {
            return (SwipeLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeLayout found = findSwipeLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
