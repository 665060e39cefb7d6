package com.valletro.mwinner.fragment;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CodeListLoader;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;

import util.ListUtils;

import app.adapter.EditStockAdapter;
import app.adapter.ExpandListAdapter;
import app.adapter.ExpandableStockAdapter;
import app.adapter.LatestSearchStockAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.adapter.StockListAdapter;
import app.bubble.SortableEntry;
import app.dialog.OptionDialogFragment;
import app.dialog.PortfolioOptionDialog;
import app.dialog.Top20Dialog;
import controller.ChartController;
import refresh.RefreshController;
import watchlist.WatchlistData;
import widget.BottomBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment that shows one stock list page chosen by pageType. It registers itself as the listener
 * for clicks, long clicks, scrolling, pull-to-refresh, drag-and-drop and data loading.
 */
public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener,
		ExpandListAdapter.ExpandListener, View.OnClickListener, AbsListView.OnScrollListener,
		RefreshController.OnDataLoadListener, TouchInterceptor.DragListener, AdapterView.OnItemLongClickListener {

	private View emptyLayout;
	private LinearLayout contentLayout;

	private int pageType;
	private Setting settings;
	private ArrayList<Object> codeList;
	private int[] dataTypeIndexes;
	private int[] categoryIndexes;
	private String[] categoryNames;
	private ArrayList<Object> itemList;

	private HorizontalScrollView columnScrollView;

	private boolean sortChanged = false;

	private List<Stock> displayedStocks;
	private ArrayList<Stock> stockListBackup;
	private ArrayList<Stock> stockList;
	private View rootView;
	private TextView detailText;
	private View headerView;
	private ImageButton alertButton;
	private View accountView;
	private View columnView;
	private TextView accountStatusText;
	private View refreshView;
	private View nameColumn;
	private View priceColumn;
	private TextView priceLabel;
	private View changeColumn;
	private TextView changeLabel;
	private TextView relatedCodeLabel;
	private TextView changeHeader;
	private TextView changeHeader2;
	private View codeColumnView;
	private BounceListView listView2;
	private TouchInterceptor dragListView;
	private SectionedListAdapter<Stock, Object> stockAdapter2;
	private int listMode;
	private View bottomBar;
	private Button buyButton;
	private Button modifyButton;
	private Button deleteButton;
	private Button actionButton;
	private EditStockAdapter stockAdapter;
	private List<SortableEntry> constituentCategories;
	private CharSequence[] dataTypeLabels;
	private Button codeButton;
	private Button dataTypeButton;
	private ArrayList<String> popupItems;
	private int lastVisibleIndex;
	private CodeListLoader bannerRefresher;
	private ListView listView;
	private PopupListAdapter sortAdapter;
	private Button allTabButton;
	private Button cancelButton;
	private Button confirmButton;
	private int filterMode;
	private WatchlistData pageAdapter;
	private ChartController chartController;
	private BottomBar dataLoader;

	@Override
	protected void onBindViews(View view) {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the trade function shows only in listMode 2. The cast assumes the
			// expandable section adapter always wraps a LatestSearchStockAdapter; any other
			// wrapped type throws ClassCastException.
			ListAdapter adapter = stockAdapter2.getSectionAdapter(0);

			if (adapter instanceof ExpandableStockAdapter) {
				((LatestSearchStockAdapter) ((ExpandableStockAdapter) adapter).getWrappedAdapter())
						.setTradeFunctionVisible(listMode == 2);
			}
		} else {
			switch (pageType) {
			case 1:
			case 76:
			case 125:
				MainActivity activity = ((MainActivity) getActivity());
				accountStatusText.setText(activity.isLoggedIn() ? R.string.price_alert_account_logged_in
						: R.string.price_alert_account_not_log_in);

				if (activity.isLoggedIn()) {
					detailText.setText(activity.getCurrentUser().getStringExtra("user_id"));
					detailText.setVisibility(View.VISIBLE);
				}

				// Page headers are added before rootView, so they sit above it. They are added
				// with isSelectable false so taps on them never reach onItemClick.
				listView2.addHeaderView(headerView, null, false);

				alertButton.setOnClickListener(this);
				changeColumn.setOnClickListener(this);
				nameColumn.setOnClickListener(this);
				priceColumn.setOnClickListener(this);
				refreshView.setOnClickListener(this);
				break;
			case 128:
				// Inflating with the list as parent but attachToRoot false gives the tab bar
				// list-compatible layout params; the ListView attaches it as a header itself.
				View tabBar = LayoutInflater.from(getActivity()).inflate(R.layout.us_leading_sector_tab_bar, listView2, false);

				listView2.addHeaderView(tabBar);
				columnScrollView = (HorizontalScrollView) tabBar.findViewById(R.id.horizontal_scroll_view_tab);
				break;
			default:
				break;
			}
		}

		// All headers and the footer are added before setAdapter, which older ListView versions
		// require.
		listView2.addHeaderView(rootView, null, false);
		listView2.addFooterView(contentLayout, null, false);
		listView2.setAdapter(stockAdapter2);
		listView2.setOnItemClickListener(this);
		listView2.setOnItemLongClickListener(this);

		// In listMode 1 no scroll listener is set, so scroll callbacks never fire in that mode.
		if (listMode != 1) {
			listView2.setOnScrollListener(this);
		}

		// Full-access users on pages 1, 9, 16 and 17 get no pull-to-refresh: the header is hidden
		// and no refresh listener is set. Every other case can pull to refresh.
		if (((MainActivity) getActivity()).hasFullAccess()) {
			switch (pageType) {
			case 1:
			case 9:
			case 16:
			case 17:
				listView2.setBouceRefreshHeaderVisibility(View.INVISIBLE);
				break;
			default:
				listView2.setOnRefreshListener(this);
				break;
			}
		} else {
			listView2.setOnRefreshListener(this);
		}

		dragListView.setAdapter(stockAdapter);
		dragListView.setDropListener(this);
		if (priceLabel != null) {
			// Pages 9, 78, 87, 107 and 108 cannot be sorted. The same five values are tested again
			// in the else branch, so both lists must change together.
			if (pageType == 9
					|| pageType == 78
					|| pageType == 87
					|| pageType == 108
					|| pageType == 107) {
				// these pages cannot be sorted by column
				((TextView) codeColumnView).setCompoundDrawables(null, null,
						null, null);
				priceLabel.setCompoundDrawables(null, null, null, null);
				changeLabel.setCompoundDrawables(null, null, null, null);
				// relatedCodeLabel and changeHeader2 are expected to exist together; only the
				// first is null-checked.
				if (relatedCodeLabel != null) {
					relatedCodeLabel.setCompoundDrawables(null, null, null,
							null);
					changeHeader2.setCompoundDrawables(null, null, null, null);
				}
			} else {
				priceLabel.setOnClickListener(this);
				changeLabel.setOnClickListener(this);
				if (relatedCodeLabel != null) {
					relatedCodeLabel.setOnClickListener(this);
					changeHeader2.setOnClickListener(this);
				}
				accountView.setOnClickListener(this);
				codeColumnView.setOnClickListener(this);
			}
		} else {
			if (pageType != 9
					&& pageType != 78
					&& pageType != 87
					&& pageType != 108
					&& pageType != 107) {
				codeColumnView.setOnClickListener(this);
			}
		}

		// landscape
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switch (pageType) {
			case 10:
			case 80:
				ListAdapter adapter = stockAdapter2.getSectionAdapter(0);

				// The section adapter may be wrapped several times, so unwrap until the innermost
				// adapter is reached.
				while (adapter instanceof WrapperListAdapter) {
					adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
				}

				if (adapter instanceof StockListAdapter) {
					((StockListAdapter) adapter).setDisplayMode(2);
				}
				break;
			case 78:
			case 87:
			case 107:
			case 108:
				// Pages 78, 87, 107 and 108 use column label set 1 in both orientations; all other
				// pages use set 0.
				updateColumnLabels(1);
				break;
			default:
				updateColumnLabels(0);
				break;
			}

			int height = getResources().getDimensionPixelOffset(R.dimen.watch_list_stock_header);

			ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

			layoutParams.height = height;
		} else {
			switch (pageType) {
			case 78:
			case 87:
			case 107:
			case 108:
				updateColumnLabels(1);
				break;
			default:
				updateColumnLabels(0);
				break;
			}
		}

		// Only pages 16 and 17 show the bottom bar. Other pages hide it and set the header height
		// directly on its existing layout params.
		if (bottomBar != null) {
			if (pageType == 16
					|| pageType == 17) {
				bottomBar.setVisibility(View.VISIBLE);

				changeHeader.setOnClickListener(this);
				codeButton.setOnClickListener(this);
			} else {
				bottomBar.setVisibility(View.GONE);

				int height = getResources().getDimensionPixelOffset(R.dimen.watch_list_stock_header);

				ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

				layoutParams.height = height;
			}
		}
		listView.setAdapter(sortAdapter);
		listView.setOnItemClickListener(this);
		allTabButton.setOnClickListener(this);
		dataTypeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		if (buyButton != null && modifyButton != null
				&& deleteButton != null && actionButton != null) {
			buyButton.setOnClickListener(this);
			modifyButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			actionButton.setOnClickListener(this);
		}

		// INVISIBLE rather than GONE keeps the bid/ask space in the layout for users without full
		// access.
		if (view.findViewById(R.id.layout_bid_ask) != null) {
			view.findViewById(R.id.layout_bid_ask).setVisibility(
					!((MainActivity) getActivity()).hasFullAccess() ? View.INVISIBLE
							: View.VISIBLE);
		}

		dataLoader.update();
	}

	@Override
	public void onReceiveEvent(int event) {
		// Only event 1, a refresh, is handled here. This switch mirrors case 1 of onEventClick, so
		// keep the two in step.
		if (event != 1) {
			super.onReceiveEvent(event);
			return;
		}
		switch (pageType) {
		case 1:
		case 76:
			// Page 76 reads "latest_search_sh" and page 1 reads "latest_search", both as Integer
			// codes. Page 125 reads String codes. The reorder-done casts depend on these element
			// types.
			codeList.clear();
			codeList.addAll(settings
					.getIntegerArrayListExtra(pageType == 76 ? "latest_search_sh" : "latest_search"));

			if (codeList == null || codeList.isEmpty()) {
				// With no codes there is nothing to fetch, so only the refresh spinner is stopped.
				// Posting runs this after the current UI message is handled.
				listView2.post(new Runnable() {
					@Override
					public void run() {
						getWarrantList(WatchlistFragment2.this).setRefreshing(false);
					}
				});
			} else {
				refreshData(dataTypeIndexes);
			}
			break;
		case 125:
			codeList.clear();
			codeList.addAll(settings
					.getStringArrayListExtra("us_latest_search"));

			if (codeList == null || codeList.isEmpty()) {
				listView2.post(new Runnable() {
					@Override
					public void run() {
						getWarrantList(WatchlistFragment2.this).setRefreshing(false);
					}
				});
			} else {
				refreshData(dataTypeIndexes);
			}
			break;
		case 126:
		case 127:
			// The banner loader is reset before every refetch on pages 126 to 128.
			bannerRefresher.reset();
			refreshData(dataTypeIndexes);
			break;
		case 128:
			bannerRefresher.reset();
			selectSectorAndRefresh(categoryIndexes);
			break;
		default:
			super.onReceiveEvent(event);
			break;
		}
	}

	@Override
	public void onItemExpanded(Object item) {
		if (chartController == null) {
			return;
		}

		if (pageType != 100) {
			Stock stock = (Stock) item;
			int code = stock.getIntExtra("code", 0);
			// A code extra of 0 marks a non-numeric code, which is parsed from its string form
			// instead.
			if (code == 0) { // none numeric stock code
				chartController.showStock(AppUtils.parseCode(stock.getStringExtra("code")));
			} else {
				chartController.showStock(code);
			}

		} else {
			ArrayList<String> list = new ArrayList<String>(1);
			// US page 100 charts by id plus ".US", so "ABC" becomes "ABC.US".
			list.add(((Stock) item).getStringExtra("id") + ".US");
			chartController.showUsStocks(list);
		}
	}

	@Override
	public void onEventClick(int event, View view) {
		MainActivity activity = (MainActivity) getActivity();
		
		switch (event) {
		case 1:
			switch (pageType) {
			case 1:
			case 76:
				codeList.clear();
				codeList.addAll(settings
						.getIntegerArrayListExtra(pageType == 76 ? "latest_search_sh" : "latest_search"));

				if (codeList == null || codeList.isEmpty()) {
					listView2.post(new Runnable() {
						@Override
						public void run() {
							getWarrantList(WatchlistFragment2.this).setRefreshing(false);
						}
					});
				} else {
					refreshData(dataTypeIndexes);
				}
				break;
			case 125:
				codeList.clear();
				codeList.addAll(settings
						.getStringArrayListExtra("us_latest_search"));

				if (codeList == null || codeList.isEmpty()) {
					listView2.post(new Runnable() {
						@Override
						public void run() {
							getWarrantList(WatchlistFragment2.this).setRefreshing(false);
						}
					});
				} else {
					refreshData(dataTypeIndexes);
				}
				break;
			case 126:
			case 127:
				bannerRefresher.reset();
				refreshData(dataTypeIndexes);
				break;
			case 128:
				bannerRefresher.reset();
				selectSectorAndRefresh(categoryIndexes);
				break;
			default:
				super.onEventClick(event, view);
				break;
			}
			break;
		case 47: {
			// filterMode records which chooser was opened. Each chooser in this method sets its
			// own value, from 0 to 8.
			filterMode = 2;
			// Four markets are offered. categoryIndexes[0] holds the chosen market and
			// categoryIndexes[1] the sorting; the callback passes both to saveSortOrder.
			ArrayList<String> markets = ListUtils.toArrayList(new String[] {
					Top20Dialog.getMarketName(requireActivity(), "SHHK.HK"),
					Top20Dialog.getMarketName(requireActivity(), "SHHK"),
					Top20Dialog.getMarketName(requireActivity(), "SZHK.HK"),
					Top20Dialog.getMarketName(requireActivity(), "SZHK") });
			ArrayList<String> sortings = ListUtils.toArrayList(getResources().getStringArray(R.array.top20_category_list));
			OptionDialogFragment.Companion.newInstance(getString(R.string.mix_portfolio_data_type_title),
					getString(R.string.popup_top20_header_category),
					markets,
					categoryIndexes[0],
					getString(R.string.popup_top20_header_data_sorting),
					sortings,
					categoryIndexes[1],
					(top20Type, type) -> saveSortOrder(top20Type, type)).show(getChildFragmentManager(),
							"GeneralOptionDialog2");
			break;
		}
		case 50:
			if (pageType == 1) {
				// Pages 1 and 76 toggle to each other. The target is stored as last_access_page
				// before it is opened.
				settings.putExtra("last_access_page", 76);

				activity.openPage(76);
			} else if (pageType == 76) {
				settings.putExtra("last_access_page", 1);

				activity.openPage(1);
			}
			break;
		case 54:
			if (isShenzhenHkType()) {
				// Turning zoom on hides the toolbar and turning it off shows it. The new value is
				// persisted, and column headers are rebuilt on every page.
				boolean isAAbvalue = settings.getBooleanExtra("zoom", false);
				activity.setToolbarVisibility(!isAAbvalue ? View.GONE : View.VISIBLE);
				settings.putExtra("zoom", !isAAbvalue);
				PreferenceStore.saveZoomSettings(activity, settings);

			}
			updateColumnHeaders(getView());
			break;
		case 59: {
			filterMode = 7;
			String[] categoryNames = getResources().getStringArray(R.array.leveraged_inverse_etfs_list);

			popupItems.clear();
			for (int i = 0; i < categoryNames.length; i++) {
				popupItems.add(categoryNames[i]);
			}
			activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
			break;
		}
		case 69: {
			filterMode = 8;
			String[] categoryNames = getResources().getStringArray(R.array.us_most_active_sectors);

			popupItems.clear();
			popupItems.addAll(Arrays.asList(categoryNames));
			activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
			break;
		}
		case 9:
			if (((MainActivity) getActivity()).isSettingEnabled()) {
				filterMode = 0;
				if (pageType == 80) {
					String[] categoryNames = getResources().getStringArray(R.array.watch_list_a_share_index);

					popupItems.clear();
					for (int i = 0; i < categoryNames.length; i++) {
						popupItems.add(categoryNames[i]);
					}
					activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
				} else if (pageType != 12) {
					// Add "ALL"
					int constituentsCount = constituentCategories.size() + (pageType == 12 ? 1 : 0);

					String[] categoryNames = new String[constituentsCount];
					int index = 1;

					if (pageType == 12) {
						categoryNames[0] = getString(R.string.watchlist_all);
					} else {
						index = 0;
					}

					for (int i = 0; index < constituentsCount && i < constituentCategories
							.size(); i++, index++) {
						categoryNames[index] = constituentCategories.get(i)
								.toString();
					}

					popupItems.clear();
					for (int i = 0; i < constituentsCount; i++) {
						popupItems.add(categoryNames[i]);
					}

					activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
				} else if (pageAdapter != null) {
					popupItems.clear();
					popupItems.add(getString(R.string.watchlist_all));
					popupItems.addAll(pageAdapter.getGroupNames());

					activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
				}
			}
			break;
		case 10:
			filterMode = 1;
			if (isShenzhenHkType()) {
				// Shenzhen-HK pages use a two-option dialog. The early return skips the list
				// popup, but filterMode stays 1.
				PortfolioOptionDialog.newInstance(
						getString(R.string.mix_portfolio_data_type_title),
								getString(R.string.mix_portfolio_data_type_title),
						ListUtils.toArrayList(new String[] {
								getString(R.string.mix_portfolio_data_type_change),
								getString(R.string.mix_portfolio_data_type_vol_turn) }),
						dataTypeIndexes[0], value -> saveSortField(value)).show(getChildFragmentManager(), PortfolioOptionDialog.FRAGMENT_TAG);
				return;
			}

			popupItems.clear();
			for (int i = 0; i < dataTypeLabels.length; i++) {
				popupItems.add(dataTypeLabels[i].toString());
			}

			// In zoom mode the popup also carries the change/change-percent selection label.
			if (settings.getBooleanExtra("zoom", false)) {
				activity.showListPopupWithSelection(view,
						getString(R.string.popup_window_desp),
						"",
						popupItems, this, dataTypeIndexes[0], true,
						getString(R.string.data_type_chg_chg_pct));
			} else {
				activity.showListPopup(view, R.string.popup_window_desp,
						popupItems, this, dataTypeIndexes[0]);
			}
			break;
		case 14: {
			filterMode = 2;
			String[] categoryNames = getResources().getStringArray(R.array.top20_category_list);

			popupItems.clear();
			for (int i = 0; i < categoryNames.length; i++) {
				popupItems.add(categoryNames[i]);
			}

			// This chooser shows the sort list from categoryIndexes[1] inside emptyLayout, not the
			// generic list popup.
			sortAdapter.setSelectedIndex(categoryIndexes[1]);
			sortAdapter.notifyDataSetChanged();

			activity.showPopupView(view, R.string.popup_window_desp, emptyLayout);
			updateTabSelection();
			break;
		}
		case 15:
			switch (pageType) {
			case 16:
				filterMode = 4;
				break;
			case 17:
				filterMode = 5;
				break;
			case 25:
				filterMode = 3;
				break;
			default:
				break;
			}

			popupItems.clear();
			// This loop reads the categoryNames field. Other cases declare a local with the same
			// name that shadows it.
			for (int i = 0; i < categoryNames.length; i++) {
				popupItems.add(categoryNames[i]);
			}

			activity.showListPopup(view, R.string.popup_window_desp, popupItems, this, categoryIndexes[0]);
			break;
		case 20:
			// enter reorder mode
			stopRefresh();

			activity.setFragmentSection(View.GONE);

			listView2.setVisibility(View.GONE);
			dragListView.setVisibility(View.VISIBLE);

			stockAdapter.notifyDataSetChanged();
			// These are shallow snapshots taken before dragging, so the Stock objects are shared
			// with stockList. lastVisibleIndex starts at the full list size.
			stockListBackup = (ArrayList<Stock>) stockList.clone();
			itemList = (ArrayList<Object>) codeList.clone();
			lastVisibleIndex = stockListBackup.size();
			sortChanged = false;
			break;
		case 21: { // reorder done
			activity.setFragmentSection(View.VISIBLE);

			listView2.setVisibility(View.VISIBLE);
			dragListView.setVisibility(View.GONE);

			stockAdapter2.reset();

			// After a drag, the displayed list, the backup and itemList are all re-synced to the
			// new stockList and codeList order.
			displayedStocks.clear();
			displayedStocks.addAll(stockList);

			stockListBackup.clear();
			stockListBackup.addAll(stockList);
			itemList.clear();
			itemList.addAll(codeList);

			// These casts assume Integer codes on every page except 125, which uses Strings; a
			// mismatch throws ClassCastException.
			if (pageType == 76) {
				ArrayList<Integer> watchLists = new ArrayList<Integer>();
				for (Object code : codeList) {
					watchLists.add((Integer) code);
				}

			} else if (pageType == 125) {
				ArrayList<String> watchLists = new ArrayList<String>();
				for (Object code : codeList) {
					watchLists.add((String) code);
				}

			} else {
				ArrayList<Integer> watchLists = new ArrayList<Integer>();
				for (Object code : codeList) {
					watchLists.add((Integer) code);
				}

				if (((MainActivity) getActivity()).isLoggedIn()
						&& ((MainActivity) getActivity()).hasFullAccess()) {
					startRefresh();
				}
			}
			// Data is always refetched after a reorder, whatever the page.
			refreshData(dataTypeIndexes);
			break;
		}
		default:
			super.onReceiveEvent(event);
			break;
		}
	}

}
