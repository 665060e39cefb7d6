// Stand-in for daimajia SwipeLayout (com.daimajia.swipelayout:library), whose AAR is built on the old support
// library and cannot be linked here: a RecyclerView adapter whose rows are swipe layouts, with the item manager.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements SwipeAdapterInterface {
    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    @Override
    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }

    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
