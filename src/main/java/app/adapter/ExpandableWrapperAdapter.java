package app.adapter;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import app.animation.ExpandCollapseAnimation;

import com.valletro.dzh.R;

/**
 * A wrapper for list view adapter used by Expandable list view.
 * This adapter is a wrapper for a normale array adapter. When expand or
 * collapse a list item, extra views of the list item will be hidden or shown.
 * This wrapper will also try to apply an animation for expanding or collapsing 
 * the hidden view.
 */
public class ExpandableWrapperAdapter<T extends Intent> implements WrapperListAdapter {

	public final String className = getClass().getCanonicalName();

	/** The wrapped adapter */
	private ArrayAdapter<T> adapter;

	/** The id of the view to be hidden and which the animation will be applied */
	private int expandTargetId;

	/** The id of the header which toggles the expand state when clicked */
	private int headerId;

	private ExpandListener listener;

	/**
	 * A listener to perform additional process on item being expanded.
	 */
	public interface ExpandListener {
		/**
		 * Called when an item is expanded
		 * 
		 * @param item The item being expanded
		 */
		void onItemExpanded(Object item);
	}

	/**
	 * The constructor.
	 * 
	 * @param adapter The adapter to be wrapped
	 * @param expandable The id of the layout inside list item which is to be expanded and collapsed, 
	 *                   or a non-positive value to use the first child of the item view
	 * @param header The id for the header layout inside list item which toggles the expand state,
	 *               or a negative value to disable toggling by click
	 * @param listener To listen to expand action taken on item.
	 */
	public ExpandableWrapperAdapter(ArrayAdapter<T> adapter, int expandable, int header,
			ExpandListener listener) {
		// Both backgrounds set to 0 turn off the header background switch in getView.
		this(adapter, expandable, header, 0, 0, listener);
	}

	/**
	 * The constructor.
	 * 
	 * @param adapter The adapter to be wrapped
	 * @param expandable The id of the layout inside list item which is to be expanded and collapsed, 
	 *                   or a non-positive value to use the first child of the item view
	 * @param header The id for the header layout inside list item which toggles the expand state,
	 *               or a negative value to disable toggling by click
     * @param colaBg Background resource id applied to header when collapsed
     * @param expandBg Background resource id applied to header when expanded
	 * @param listener To listen to expand action taken on item
	 */
	public ExpandableWrapperAdapter(ArrayAdapter<T> adapter, int expandable, int header, 
            int colaBg, int expandBg, ExpandListener listener) {
		this.adapter = adapter;
		expandTargetId = expandable;
		headerId = header;
        collapsedBackground = colaBg;
        expandedBackground = expandBg;
		this.listener = listener;
	}

	/**
	 * Called to determine whether an item should be animated to its stored
	 * expand state when its view is bound.
	 * 
	 * @param item The item which is a data holder in a list item.
	 * 
	 * @return Whether that item should be animated.
	 */
	protected boolean isExpandable(T item) {
		// The base returns false so no item animates on bind; subclasses override to replay the
		// stored state.
		return false;
	}

	/**
	 * Get the duration of the animation for expanding or collpasing item view
	 * 
	 * @return The duration of the animation
	 */
	protected long getAnimationDuration() {
		// Shared by every expand and collapse; subclasses may override for a different duration.
		return 330L;
	}

	public View getHeaderView(View v) {
		// A non-positive header id makes the whole item view act as the header.
		return headerId > 0 ? v.findViewById(headerId) : v;
	}
	
	public View getExpandTargetView(View v) {
		// A positive id looks up the target; otherwise the first child of a ViewGroup is used,
		// else the item view itself.
		if (expandTargetId > 0) {
			return v.findViewById(expandTargetId);
		} else if (v instanceof ViewGroup) {
			return ((ViewGroup) v).getChildAt(0);
		}
		
		return v;
	}

	/**
	 * Called while binding an item view with its current expand state.
	 * 
	 * @param header The header of that list item
	 * @param collapsible Whether items can be expanded
	 * @param expandState Whether the item is expanded
	 */
	protected void onExpandStateChanged(View header, boolean collapsible, boolean expandState) {
	}

	/**
	 * Expand or collapse an item view with animation
	 * 
	 * @param view The view which clicking this view will trigger the
	 * 			expand or collapse action
	 * @param expandTarget The view which is to be expanded or collapsed
	 * @param item The item for the view
	 * @param expandState The expand state. 0 to expand, 1 to collapse
	 */
	public final void animateExpand(View view, View expandTarget, T item, int expandState) {

		// Add or remove animation
		ExpandCollapseAnimation animation = new ExpandCollapseAnimation(expandTarget,
				getAnimationDuration(), expandState);
		// The stored flag becomes true only for state 0, meaning expand; 1 stores collapsed.
		applyExpandState(view, expandState, item, collapsedBackground, expandedBackground);
		expandTarget.startAnimation(animation);
		item.putExtra("item_expand", expandState == 0);
	}

    /**
     * The background resource id when collapsed.
     */
    private int collapsedBackground;

    /**
     * The background resource id when expanded.
     */
    private int expandedBackground;

	/**
	 * This method is used to apply expanded state on the whole item view.
	 * Subclasses must override it; the base implementation throws.
     *
	 * @param view The whole item view
	 * @param collapsed The expand state. 0 to expand, 1 to collapse
	 * @param item The intent which holds the data to be used by item view.
     * @param colaBg Background resource id applied to header when collapsed
     * @param expandBg Background resource id applied to header when expanded
	 */
	protected void applyExpandState(View view, int collapsed, T item, int colaBg, int expandBg) {
        throw null;
	}

	private void setExpandTags(View header, View body, T item) {
		// Tags let the single shared clickListener find the target and item of whichever row was
		// clicked.
		header.setTag(R.string.tag_key_expand_target, body);
		header.setTag(R.string.tag_key_expand_item, item);
		header.setOnClickListener(clickListener);
	}

    /**
	 * Make the header element listen to some actions triggering some
	 * behaviour in list. This is used for triggering the expand or collapse
	 * behaviour when click the header. Additional behaviours may be appended
	 * on the header which links to list item view.
	 * 
	 * @param view The whole base view
	 */
	private void bindExpandViews(View view, T intent) {
		// A negative header id disables click toggling; 0 still binds, using the whole item view
		// as header.
		if (headerId < 0) {
			return;
		}
        setExpandTags(getHeaderView(view), getExpandTargetView(view), intent);
	}

	/**
	 * A listener on view clicking. When view is clicked, the tagged target
	 * is expanded or collapsed.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			View target = (View) v.getTag(R.string.tag_key_expand_target);
			T item = (T) v.getTag(R.string.tag_key_expand_item);

			// 1 collapses a visible target, 0 expands a hidden one
			int expandState = target.getVisibility() == View.VISIBLE 
					? 1 : 0;

			animateExpand(v, target, item, expandState);
			// The listener hears only expands, after the animation has started.
			if (expandState == 0 && listener != null) {
				listener.onItemExpanded(item);
			}
		}
	};

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The wrapped adapter builds the row; this wrapper only adjusts visibility, background and
		// click binding.
		View view = adapter.getView(position, convertView, parent);

		View header = getHeaderView(view);
		View body = getExpandTargetView(view);

		// Rows lacking a header or target view are returned unchanged and get no click binding.
		if (header == null || body == null) {
			return view;
		}

		T item = getItem(position);
		
		// A missing flag reads as collapsed.
		boolean expandState = item.getBooleanExtra("item_expand", false);
		if (expandable) {
			body.setVisibility(expandState ? View.VISIBLE : View.GONE);
		} else {
			body.setVisibility(View.GONE);
		}

		onExpandStateChanged(header, expandable, expandState);

		if (isExpandable(item)) {
			// Posted so the animation starts after the current bind pass rather than during it.
			body.post(new Runnable() {

				@Override
				public void run() {
					animateExpand(header, body, item, item.getBooleanExtra("item_expand", false)
							? 1 
									: 0);
				}
			});
		}
		
		// After this step every bound item carries an explicit item_expand flag.
		if (!item.hasExtra("item_expand") || !expandable) {
			item.putExtra("item_expand", false);
		}
		
		// The background swap needs a positive header id and both backgrounds non-zero; any
		// running header animation is cleared first.
		if (headerId > 0 && expandedBackground != 0 && collapsedBackground != 0) {
			header.clearAnimation();
			header.setBackgroundResource(
					item.getBooleanExtra("item_expand", false) ? expandedBackground : collapsedBackground);
		}
        // Rebound on every call because convertView may be a recycled row tied to another item.
        bindExpandViews(view, getItem(position));
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public T getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers go to the wrapped adapter so its data changes reach the list.
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	/** Whether items can be expanded */
	private boolean expandable = true;
}
