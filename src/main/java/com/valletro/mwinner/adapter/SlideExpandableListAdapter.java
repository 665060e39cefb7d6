/*
 * Wraps an ArrayAdapter of Intents, passing count, items, ids, view types and observers straight
 * to it, and adds a slide-open panel to each row. The expanded flag is kept on the item itself as
 * the boolean extra ITEM_EXPAND, so it survives view recycling. getView sets the panel's
 * visibility from that flag and wires a toggle view; clicking the toggle runs the expand or
 * collapse animation, flips the flag and, on expand only, calls RowExpandListener. The toggle and
 * the panel are found by id, or fall back to the row itself and the row's first child when the ids
 * are not positive.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.valletro.dzh.R;
import app.animation.ExpandCollapseAnimation;

public class SlideExpandableListAdapter<T extends Intent> implements WrapperListAdapter {

    public static final String ITEM_EXPAND = "item_expand";

    public final String TAG = this.getClass().getSimpleName();

    private ArrayAdapter<T> mAdapter;
    private int mExpandId;
    private int mExpandToggleButtonId;
    /**
     * When false, rows always bind collapsed and the stored flag is reset to false on each bind.
     */
    private boolean mSaveState = true;
    private int mButtonResId;
    private int mButtonExpandResId;
    private RowExpandListener mRowExpandListener;

    private View.OnClickListener mExpandableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These tags are rewritten on every bind by enableFor, so they always point at the
            // current row's panel and item.
            final View target = (View) v.getTag(R.string.tag_key_expand_target);
            final Object item = v.getTag(R.string.tag_key_expand_item);
            // Type 1 means the panel is showing and will collapse; type 0 means it will expand.
            // For example, a VISIBLE panel gives type 1, a collapse runs, the flag becomes false,
            // and the listener is not called.
            int type = target.getVisibility() == View.VISIBLE ? 1 : 0;
            performRowExpandCollapseAnimation(v, target, (T) item, type);
            if (type == 0 && mRowExpandListener != null) {
                mRowExpandListener.rowExpand(item);
            }
        }
    };

    public SlideExpandableListAdapter(ArrayAdapter<T> baseAdapter, int expandableViewId) {
        // With ids of 0, the whole row is the toggle and its first child is the panel.
        this(baseAdapter, expandableViewId, 0, 0, 0);
    }

    public SlideExpandableListAdapter(ArrayAdapter<T> baseAdapter, int expandableViewId, int expandToggleButtonId) {
        this(baseAdapter, expandableViewId, expandToggleButtonId, 0, 0);
    }

    public SlideExpandableListAdapter(ArrayAdapter<T> baseAdapter, int expandableViewId, int expandToggleButtonId, RowExpandListener rowExpandListener) {
        this(baseAdapter, expandableViewId, expandToggleButtonId, 0, 0, rowExpandListener);
    }

    public SlideExpandableListAdapter(ArrayAdapter<T> baseAdapter, int expandableViewId, int expandToggleButtonId,
    		int backgroundResId, int backgroundExpandResId) {
        this(baseAdapter, expandableViewId, expandToggleButtonId, backgroundResId, backgroundExpandResId, null);
    }

    public SlideExpandableListAdapter(ArrayAdapter<T> baseAdapter, int expandableViewId, int expandToggleButtonId,
    		int backgroundResId, int backgroundExpandResId, RowExpandListener rowExpandListener) {
        mAdapter = baseAdapter;
        mExpandId = expandableViewId;
        mExpandToggleButtonId = expandToggleButtonId;
        mButtonResId = backgroundResId;
        mButtonExpandResId = backgroundExpandResId;
        mRowExpandListener = rowExpandListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    protected Context getContext() {
        return mAdapter.getContext();
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }
    
	public View getExpandableView(View parentView) {
		View viewExpand = parentView;
		// For example, with mExpandId 0, a ViewGroup row yields its first child, while a row that
		// is not a ViewGroup yields the row itself.
		if (mExpandId > 0) {
			viewExpand = parentView.findViewById(mExpandId);
		} else {
			if (parentView instanceof ViewGroup) {
				viewExpand = ((ViewGroup) parentView).getChildAt(0);
			}
		}
		return viewExpand;
	}
	
	public View getExpandToggleButton(View parentView) {
		// A toggle id of 0 or below makes the whole row clickable as the toggle.
		return mExpandToggleButtonId > 0 ? parentView.findViewById(mExpandToggleButtonId) : parentView;
	}

    @Override
    public T getItem(int position) {
        return (T) mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = mAdapter.getView(position, convertView, parent);
        final View button = getExpandToggleButton(rowView);
        final View expandableView = getExpandableView(rowView);

        // If either id is absent from the row layout, the row is returned as the base adapter made
        // it, with no expand handling.
        if (button == null || expandableView == null) {
            return rowView;
        }

        final T item = getItem(position);
        // An item with no flag counts as collapsed.
        boolean isExpand = item.getBooleanExtra(ITEM_EXPAND, false);
        if (mSaveState) {
            expandableView.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        } else {
            expandableView.setVisibility(View.GONE);
        }
        restoreButtonState(button, mSaveState, isExpand);

        // Off by default; a subclass that enables it gets the animation posted so it runs after
        // this bind and layout, using the flag as it reads at run time.
        if (needToPerformRowAnimation(item)) {
            expandableView.post(new Runnable() {
                @Override
                public void run() {
                    performRowExpandCollapseAnimation(button, expandableView, item,
                            item.getBooleanExtra(ITEM_EXPAND, false) ? 1 : 0);
                }
            });
        }

        // Runs before the posted animation, so that animation sees the value written here.
        if (!item.hasExtra(ITEM_EXPAND) || !mSaveState) {
            item.putExtra(ITEM_EXPAND, false);
        }

        // Backgrounds are swapped only when a separate toggle id and both background resources are
        // given; clearAnimation drops a rotation left on a recycled button.
        if (mExpandToggleButtonId > 0 && mButtonExpandResId != 0 && mButtonResId != 0) {
            button.clearAnimation();
            button.setBackgroundResource(item.getBooleanExtra(ITEM_EXPAND, false) ? mButtonExpandResId : mButtonResId);
        }

        // Wires the click handler last, after the flag has been settled for this bind.
        enableFor(rowView, getItem(position));

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    public boolean isSaveState() {
        return mSaveState;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    public final void performRowExpandCollapseAnimation(final View button, final View targetView, final T item, int type) {
        // Type 0 stores true and type 1 stores false, so the flag always matches the state after
        // the animation.
        Animation animation = new ExpandCollapseAnimation(targetView, getExpandAnimDuration(), type);
        performButtonAnimation(button, type, item, mButtonResId, mButtonExpandResId);
        targetView.startAnimation(animation);
        item.putExtra(ITEM_EXPAND, type == 0 ? true : false);
    }

    public void setSaveState(boolean saveState) {
        this.mSaveState = saveState;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    private void enableFor(View rowView, T item) {
        // A negative toggle id skips click wiring; 0 wires the whole row.
        if (mExpandToggleButtonId >= 0) {
            View v = getExpandToggleButton(rowView);
            View expandView = getExpandableView(rowView);
            enableFor(v, expandView, item);
        }
    }

    private void enableFor(View button, View targetView, T item) {
        button.setTag(R.string.tag_key_expand_target, targetView);
        button.setTag(R.string.tag_key_expand_item, item);
        button.setOnClickListener(mExpandableOnClickListener);
    }

    protected void performButtonAnimation(final View button, int type, final T item,
                                int backResId, int backExpandResId) {
    	// Collapse (type 1) rotates the button from 90 back to 0 degrees, and expand rotates from
    	// 0 to 90, over the same duration as the panel.
    	Animation buttonAnimation = AnimationUtils.loadAnimation(mAdapter.getContext(), 
    			type == 1 ? R.anim.rotate_90_to_0 : R.anim.rotate_0_to_90);
        buttonAnimation.setDuration(getExpandAnimDuration());
        // The button is set to the collapsed background before the rotation starts.
        if(button != null && mButtonResId > 0) {
            button.setBackgroundResource(mButtonResId);
        }
        button.startAnimation(buttonAnimation);
    }

    /**
     * A hook for subclasses; the base class leaves the button as it is.
     */
    protected void restoreButtonState(View button, boolean needToStoreState, boolean isExpand) {
    }

    protected long getExpandAnimDuration() {
        // Duration in milliseconds, shared by the panel and button animations.
        return 330;
    }

    protected boolean needToPerformRowAnimation(T item) {
        return false;
    }

    public final void setExpand(T item, boolean isExpand) {
        // Changes only the stored flag; the row's view follows on its next getView.
        item.putExtra(ITEM_EXPAND, isExpand);
    }

    public void setRowExpandListener(RowExpandListener rowExpandListener) {
        mRowExpandListener = rowExpandListener;
    }

    /**
     * Notified with the clicked item only when a click expands a row, never on collapse and never
     * from a posted bind animation.
     */
    public interface RowExpandListener {

        public void rowExpand(Object object);

    }

}
