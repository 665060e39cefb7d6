/*
 * Extends FlexibleAdapter with a set of on/off flags, an opaque page-state integer and a single
 * callback for item actions. The constructor swaps the base handler for one on the main looper
 * whose callback narrows which messages count as handled. The source object given to the base
 * class is also kept, so it can be returned as either of two listener types when it implements
 * them.
 */
package app.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import app.flexible.FlexibleItemBase;
import app.highlow.WatchlistContainerItem;
import app.highlow.WatchlistMixItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public class HandlerListAdapter<T extends FlexibleItemBase> extends FlexibleAdapter<T> {

	private ActionListener2 actionListener;
	private Object source;
	private boolean moreEnabled = false;
	private boolean refreshEnabled = true;
	private boolean selectable = true;
	private boolean sortEnabled = true;
	private boolean filterEnabled = true;
	private boolean editable = true;
	/**
	 * Only stored and returned; this class gives its values no meaning.
	 */
	private int pageState = 0;

	public HandlerListAdapter(List<T> objects, Object source, ActionListener2 actionListener) {
		super(objects, source, true);
		this.actionListener = actionListener;
		// Replaces the base class's handler, so its messages are processed on the main thread
		// through the callback below.
		mHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());
		this.source = source;
	}

	public void setRefreshEnabled(boolean refreshEnabled) {
		this.refreshEnabled = refreshEnabled;
	}

	public void setMoreEnabled(boolean moreEnabled) {
		this.moreEnabled = moreEnabled;
	}
	
	/**
	 * Returns null when the source does not implement MixItemListener; getSourceListener follows
	 * the same rule for ContainerClickListener.
	 */
	public WatchlistMixItem.MixItemListener getSourceCallback(){
		if (this.source instanceof WatchlistMixItem.MixItemListener){
			return (WatchlistMixItem.MixItemListener)this.source;
		} else {
			return null;
		}
	}
	
	public int getPageState(){
		return this.pageState;
	}

	public WatchlistContainerItem.ContainerClickListener getSourceListener(){
		if (this.source instanceof WatchlistContainerItem.ContainerClickListener){
			return (WatchlistContainerItem.ContainerClickListener)this.source;
		} else {
			return null;
		}
	}
  
  
	private class HandlerCallback extends FlexibleAdapter<T>.HandlerCallback {

		@Override
		public boolean handleMessage(Message msg) {
			// The base class always processes the message first; the checks below change only the
			// value returned.
			boolean result = super.handleMessage(msg);
			int what = msg.what;

			// Messages 1, 2, 3 and 8 keep the base result; only 10 and 11 are otherwise consumed
			if (what != 1 && what != 2 && what != 3 && what != 8) {
				return what == 10 || what == 11;
			}

			return result;
		}
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	
	public boolean isSelectable(){
		return selectable;
	}
	
	public boolean isMoreEnabled() {
		return moreEnabled;
	}


	public boolean isEditable() {
		return editable;
	}

	/**
	 * Drops the action without effect when no listener was supplied.
	 */
	public void dispatchItemAction(FlexibleItemBase item, String tag) {
		if (actionListener != null) {
			actionListener.onAction(item, tag);
		}
	}

	public void setPageState(int newPageState) {
		this.pageState = newPageState;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isSortEnabled() {
		return sortEnabled;

	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setSortEnabled(boolean sortEnabled) {
		this.sortEnabled = sortEnabled;
	}

	public interface ActionListener2 {

		void onAction(FlexibleItemBase item, String key);

	}
}
