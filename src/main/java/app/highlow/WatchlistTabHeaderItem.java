/*
 * Draws the watchlist tab strip and forwards taps to the listener. It has five tabs, indices 0 to
 * 4 for the all, HK, CN, US and hot tabs, plus an edit button. The item holds the selected index
 * and the display flags. Each bind applies the flags, disables the selected tab, enables the rest
 * and sets fresh click handlers. A tab tap stores its index, tells the listener and then asks the
 * adapter to rebind this item. While the item is locked, every tab and edit tap is ignored.
 */
package app.highlow;

import android.view.View;

import com.valletro.dzh.R;

import java.util.List;
import java.util.UUID;

import app.flexible.ExpandableItemBase;
import app.flexible.FlexibleItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

public class WatchlistTabHeaderItem extends ExpandableItemBase<WatchlistTabHeaderItem.WatchlistTabHeaderHolder> {

	public static class WatchlistTabHeaderHolder extends FlexibleViewHolder {
		private final View editButton;
		private final View allTab;
		private final View hkTab;
		private final View cnTab;
		private final View usTab;
		private final View hotTab;

		public WatchlistTabHeaderHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			editButton = view.findViewById(R.id.image_view_edit);
			allTab = view.findViewById(R.id.view_tab_all);
			hkTab = view.findViewById(R.id.view_tab_hk);
			cnTab = view.findViewById(R.id.view_tab_cn);
			usTab = view.findViewById(R.id.view_tab_us);
			hotTab = view.findViewById(R.id.view_tab_hot);
		}

		static View getEditButton(WatchlistTabHeaderHolder holder) {
			return holder.editButton;
		}

		static View getAllTab(WatchlistTabHeaderHolder holder) {
			return holder.allTab;
		}

		static View getCnTab(WatchlistTabHeaderHolder holder) {
			return holder.cnTab;
		}

		static View getHkTab(WatchlistTabHeaderHolder holder) {
			return holder.hkTab;
		}

		static View getHotTab(WatchlistTabHeaderHolder holder) {
			return holder.hotTab;
		}

		static View getUsTab(WatchlistTabHeaderHolder holder) {
			return holder.usTab;
		}
	}

	public interface WatchlistTabListener {
		public void onTabSelected(int tabIdx);

		public void onEditClicked();
	}


	private final WatchlistTabListener listener;
	private int selectedTab = 0;
	private boolean editVisible = true;
	/**
	 * When true, every click handler returns before changing selectedTab or calling the listener.
	 */
	private boolean locked = false;
	private boolean hideAllTab = false;
	private boolean hideUsTab = false;

	private final String uuid = UUID.randomUUID().toString();

	public WatchlistTabHeaderItem(WatchlistTabListener listener) {
		super();
		this.listener = listener;
	}

	@SuppressWarnings("unused")
	private void onAllTabClick(FlexibleAdapter adapter, View view) {

		if (locked) {
			return;
		}

		// The listener is called before the adapter rebinds this row, so the listener already sees
		// the new index.
		selectedTab = 0;

		if (listener != null) {
			listener.onTabSelected(0);
		}

		// updateItem rebinds this row, so updateTabEnabled moves the disabled state onto the newly
		// selected tab.
		adapter.updateItem(this);
	}

	@SuppressWarnings("unused")
	private void onHkTabClick(FlexibleAdapter adapter, View view) {

		if (locked) {
			return;
		}

		selectedTab = 1;

		if (listener != null) {
			listener.onTabSelected(1);
		}

		adapter.updateItem(this);
	}

	@SuppressWarnings("unused")
	private void onCnTabClick(FlexibleAdapter adapter, View view) {

		if (locked) {
			return;
		}

		selectedTab = 2;

		if (listener != null) {
			listener.onTabSelected(2);
		}

		adapter.updateItem(this);
	}

	@SuppressWarnings("unused")
	private void onUsTabClick(FlexibleAdapter adapter, View view) {

		if (locked) {
			return;
		}

		selectedTab = 3;

		if (listener != null) {
			listener.onTabSelected(3);
		}

		adapter.updateItem(this);
	}

	@SuppressWarnings("unused")
	private void onHotTabClick(FlexibleAdapter adapter, View view) {

		if (locked) {
			return;
		}

		selectedTab = 4;

		if (listener != null) {
			listener.onTabSelected(4);
		}

		adapter.updateItem(this);
	}

	@SuppressWarnings("unused")
	private void onEditClick(View view) {

		if (locked) {
			return;
		}

		if (listener != null) {
			listener.onEditClicked();
		}
	}

	/**
	 * Enabling all five tabs first and then disabling one leaves exactly one tab disabled for
	 * selectedTab 0 to 4. A disabled view does not deliver clicks, so tapping the current tab
	 * again calls nothing.
	 */
	private void updateTabEnabled(final WatchlistTabHeaderHolder holder) {

		WatchlistTabHeaderHolder.getAllTab(holder).setEnabled(true);
		WatchlistTabHeaderHolder.getUsTab(holder).setEnabled(true);
		WatchlistTabHeaderHolder.getCnTab(holder).setEnabled(true);
		WatchlistTabHeaderHolder.getHkTab(holder).setEnabled(true);
		WatchlistTabHeaderHolder.getHotTab(holder).setEnabled(true);

		switch (selectedTab) {
			case 0:
				WatchlistTabHeaderHolder.getAllTab(holder).setEnabled(false);
				break;
			case 1:
				WatchlistTabHeaderHolder.getHkTab(holder).setEnabled(false);
				break;
			case 2:
				WatchlistTabHeaderHolder.getCnTab(holder).setEnabled(false);
				break;
			case 3:
				WatchlistTabHeaderHolder.getUsTab(holder).setEnabled(false);
				break;
			case 4:
				WatchlistTabHeaderHolder.getHotTab(holder).setEnabled(false);
				break;
		}
	}

	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, WatchlistTabHeaderHolder holder, int position, List<java.lang.Object> payloads) {
		WatchlistTabHeaderHolder.getEditButton(holder).setVisibility(editVisible ? View.VISIBLE : View.GONE);
		((View)WatchlistTabHeaderHolder.getAllTab(holder).getParent()).setVisibility(hideAllTab ? View.GONE : View.VISIBLE);
		((View)WatchlistTabHeaderHolder.getUsTab(holder).getParent()).setVisibility(hideUsTab ? View.GONE : View.VISIBLE);
		updateTabEnabled(holder);
		// Handlers are set again on each bind so they capture the adapter passed to this bind.
		WatchlistTabHeaderHolder.getAllTab(holder).setOnClickListener(view -> onAllTabClick(adapter, view));
		WatchlistTabHeaderHolder.getHkTab(holder).setOnClickListener(view -> onHkTabClick(adapter, view));
		WatchlistTabHeaderHolder.getCnTab(holder).setOnClickListener(view -> onCnTabClick(adapter, view));
		WatchlistTabHeaderHolder.getUsTab(holder).setOnClickListener(view -> onUsTabClick(adapter, view));
		WatchlistTabHeaderHolder.getHotTab(holder).setOnClickListener(view -> onHotTabClick(adapter, view));

		WatchlistTabHeaderHolder.getEditButton(holder).setOnClickListener(view -> onEditClick(view));
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public WatchlistTabHeaderHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
		return new WatchlistTabHeaderHolder(view, adapter);
	}

	public WatchlistTabListener getListener() {

		return listener;
	}

	public void setHideAllTab(boolean hideAllTab) {

		this.hideAllTab = hideAllTab;
	}

	public void setHideUsTab(boolean hideUsTab) {
		this.hideUsTab = hideUsTab;
	}

	public void setSelectedTab(int selectedTab) {
		// Nothing checks the range; any value outside 0 to 4 leaves all five tabs enabled on the
		// next bind.
		this.selectedTab = selectedTab;
	}

	public void setEditVisible(boolean editVisible) {
		this.editVisible = editVisible;
	}

	@Override
	public boolean equals(Object obj) {
		// Accepts any ExpandableItemBase and compares hash codes, here the hash of this item's
		// uuid.
		return obj instanceof ExpandableItemBase && hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.view_mix_watchlist_tab_header;
	}
}
