/*
 * Builds a mixed-market stock watchlist for an abstract fragment whose subclasses supply loading,
 * polling, sorting mode and item refresh through the abstract hooks. buildSectionItems creates one
 * reusable row per code in `codes` and stores it in `modelByCode`. rebuildRawList copies those
 * rows into `rawItems` in code order, and buildSections splits them by market into sorted HK, CN
 * and US groups that it appends to `displayItems`. Quote responses reach handleQuoteResponse
 * through `onResponse2` and the view-lifecycle `uiHandler`, and they replace each row's Stock in
 * place. The `quoteCallback` target of the `CodeListLoader` and the scroll listener gather codes
 * for polling requests, while chart codes collect in `pendingModels` and go to the
 * `ChartController` after a 300 ms debounce.
 */
package com.valletro.mwinner.fragment;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HandlerListAdapter;
import app.bubble.NewsArticle;
import app.bubble.WatchlistPopupMenu;
import app.channel.cache.ChannelCache;
import app.dialog.EditPortfolioDialog;
import app.dialog.PortfolioListDialog;
import app.dialog.PortfolioOptionDialog2;
import app.highlow.BannerItem;
import app.highlow.PortfolioHeaderItem;
import app.highlow.WatchlistContainerItem;
import app.highlow.WatchlistLabelHeaderItem;
import app.highlow.WatchlistLastUpdateItem;
import app.highlow.WatchlistMixItem;
import app.theme.ThemeResourceSets;
import trading.BottomBar;
import prefs.BrokerPrefs;
import controller.ChartController;
import divider.DividerDecorations;
import trading.ui.BrokerSelectionDialog;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.dm.model.ThreadSafeIntent;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CodeListLoader;
import com.valletro.mwinner.util.CoroutinesHelperWithLifecycle;
import com.valletro.mwinner.util.EmptyPortfolioView;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.StockRowComparator;
import com.valletro.mwinner.util.UsTimeChangeHelper;
import com.valletro.mwinner.util.WatchlistSettings;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.davidea.flexibleadapter.items.IFlexible;

import org.joda.time.DateTimeZone;

public abstract class WatchlistFragment extends BaseDataFragment {

	/**
	 * Bundles the adapter's long-click callback, the mix-item buy/sell/chart/broker actions and
	 * the container click callback into one type, so the single `rowListener` object can serve all
	 * of them.
	 */
	protected abstract static class WatchlistRowListener implements eu.davidea.flexibleadapter.FlexibleAdapter.OnItemLongClickListener, WatchlistMixItem.MixItemListener, WatchlistContainerItem.ContainerClickListener {

	}

	/**
	 * True while the bottom bar and the scroll-top button sit in their normal place. onScrolled
	 * clears it after sliding them 60 dp right and sets it after sliding them back, so each slide
	 * happens once per crossing of the row-16 threshold.
	 */
	private boolean arrowVisible = true;
	/**
	 * animatorListener sets this false while a slide animation runs and true when it ends.
	 * onScrolled starts a new slide only while it is true, so a second slide does not begin in the
	 * middle of a running one.
	 */
	private boolean leftArrowHidden = true;
	/**
	 * Read in onViewCreated as data_display_level == 2. When it is false, onDataRefresh returns
	 * before any chart controller is built.
	 */
	private boolean realtimeLevel = true;
	/**
	 * The inverse of the saved zoom setting. Event 54 flips it and stores the inverse back, and
	 * data field 4 is reset to 0 whenever this is false.
	 */
	private boolean compactView = false;
	/**
	 * True when data_update_mode is 1 (its default). It is handed to the adapter as the
	 * refresh-enabled flag.
	 */
	private boolean pollingMode = false;
	/**
	 * Taken from the is_from_home_page argument, which is then removed from the arguments, so a
	 * recreated view reads false.
	 */
	private boolean fromHomePage = false;
	/**
	 * Set when event 72 opens the sort options dialog and cleared by onPopupDismissed. A second
	 * event 72 that arrives while it is set is ignored.
	 */
	protected boolean popupShowing = false;

	/**
	 * Bottom bar created in onViewCreated. Its container is slid together with the scroll-top
	 * button in onScrolled.
	 */
	private BottomBar scrollHelper;
	private EmptyPortfolioView emptySubView;
	private Setting setting;
	private ChartSetting chartSetting;
	private AppVersion appVersion;
	/**
	 * Full codes with market suffix, in watchlist order. Rows in modelByCode are keyed by the same
	 * code with the suffix removed, so every lookup strips it first.
	 */
	private ArrayList<String> codes;
	/**
	 * Per-page data field and sort order. applySortState changes and saves them, and sortList and
	 * refreshHeader read them.
	 */
	protected WatchlistSettings sortSettings;

	/**
	 * Section headers are created once in buildSectionItems and shared by every row of their
	 * market. The update*Timestamp methods later overwrite their descriptions.
	 */
	private PortfolioHeaderItem hkSection = null;
	private PortfolioHeaderItem cnSection = null;
	private PortfolioHeaderItem usSection = null;
	private PortfolioHeaderItem hkDelaySection = null;
	private PortfolioHeaderItem cnDelaySection = null;

	/**
	 * Maps an integer HK code to a ratio. It is fetched from the activity on the first
	 * onDataRefresh, and buildSections copies matching values into each HK row's etfs_l_i_ratio
	 * extra.
	 */
	private TreeMap<Integer, Integer> etfRatioMap;
	private BannerItem chartCallback;
	private WatchlistLabelHeaderItem headerItem;
	private WatchlistLastUpdateItem footerInfo;
	/**
	 * Rows in codes order before grouping by market. The copy-on-write list lets a loop finish
	 * over its snapshot even if another thread edits the list meanwhile.
	 */
	private CopyOnWriteArrayList<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> rawItems;
	/**
	 * Rows grouped by market order and sorted within each group. The adapter is fed this list, and
	 * handleQuoteResponse only updates rows that it contains.
	 */
	private CopyOnWriteArrayList<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> displayItems;
	/**
	 * Chart code to row, waiting to be queried. Keying by chart code makes repeated puts of the
	 * same row collapse into one entry, and chartQueryTask drains the whole map at once.
	 */
	private ConcurrentMap<String, eu.davidea.flexibleadapter.items.AbstractFlexibleItem> pendingModels;
	/**
	 * Used only to post and cancel chartQueryTask, which gives the 300 ms debounce in
	 * scheduleChartQuery.
	 */
	private Handler chartQueryHandler = new Handler();
	/**
	 * Created on the first sortList call and reused. Each sort sets its field and direction again
	 * before sorting.
	 */
	private StockRowComparator sortComparator;
	/**
	 * Suffix-free code to row. A row is created once and then updated in place, so the adapter
	 * keeps showing the same object while quotes replace its Stock.
	 */
	private ConcurrentMap<String, WatchlistContainerItem> modelByCode;
	private PortfolioManager settingsHolder;
	private ChartController chartController;
	private CoroutinesHelperWithLifecycle uiHandler;
	/**
	 * Shared by both slide animations started together in onScrolled, so leftArrowHidden tracks
	 * the pair as one.
	 */
	private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animator) {
			leftArrowHidden = false;
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			leftArrowHidden = true;
		}

		@Override
		public void onAnimationCancel(Animator animator) {

		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}

	};
	/**
	 * Passed to every section header. The header's callback scrolls the list to its last item.
	 */
	private final PortfolioHeaderItem.PortfolioHeaderListener sectionListener = this::scrollToBottom;
	/**
	 * Page id from the fragment arguments, default 2. It keys the sort settings and selects the
	 * home and market modes.
	 */
	private int page;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Returned by getRefreshTask and posted 2 s after scrolling stops. It turns polling back on
	 * only if the fragment is still attached and not being removed.
	 */
	private final Runnable refreshTask = this::refreshIfVisible2;
	private WatchlistPopupMenu stockMenu;
	private UsTimeChangeHelper daylightSavingInfo;
	/**
	 * Created once in onBindViews and kept across view recreation. Every item change in this class
	 * goes through it.
	 */
	private HandlerListAdapter adapter;
	/**
	 * Target of quoteRefresher. updateQuote requests quotes for the rows on screen, updateSorting
	 * requests them for every displayed row while a sort order is active, and updateChart
	 * reschedules chart queries in real-time mode. Each boolean tells whether that market is due
	 * for a refresh.
	 */
	private final CodeListLoader.RefreshTarget quoteCallback = new CodeListLoader.RefreshTarget() {
		// Each guard below returns early, because the later steps read the adapter and call
		// getActivity(), which is null once the fragment is detached.
		@Override
		public void updateQuote(boolean hkEnabled, boolean cnEnabled, boolean usEnabled) {
			if (displayItems.isEmpty())
				return;
			if (!isAdded())
				return;
			if (isRemoving())
				return;

			// For sort modes 1, 2 and 4 the HK flag is dropped, so HK rows are left out of this
			// request even when HK is due.
			if (hkEnabled) {
				int sort = getSortMode();
				if (sort == 1 || sort == 4 || sort == 2) {
					hkEnabled = false;
				}
			}

			// Both visible positions are clamped into 0..count-1. A layout with nothing on screen
			// reports -1, and the clamp turns that into 0. Example: with 5 items and a reported
			// range of 3..9, the loop runs over 3..4.
			LinearLayoutManager reverseLayoutManager = (SmoothScrollLinearLayoutManager) recyclerView.getLayoutManager();
			if (reverseLayoutManager != null) {
				int firstPos = reverseLayoutManager.findFirstVisibleItemPosition();
				int lastPos = reverseLayoutManager.findLastVisibleItemPosition();
				int boundPos = adapter.getItemCount() - 1;

				firstPos = Math.min(firstPos, boundPos);
				lastPos = Math.min(lastPos, boundPos);

				firstPos = Math.max(0, firstPos);
				lastPos = Math.max(0, lastPos);

				AppUtils.logInfo(logTag, "[updateQuote] firstPos: " + firstPos + " ,lastPos: " + lastPos);

				if (firstPos != -1 && lastPos != -1) {
					final ArrayList<String> codes = com.google.common.collect.Lists.newArrayList();
					final ArrayList<String> delays = com.google.common.collect.Lists.newArrayList();
					// Only container rows count. A row whose desp is empty is skipped, which is
					// how the placeholder Stock from buildSectionItems looks. CN rows are always
					// skipped, HK rows go to codes only while hkEnabled, and any other market goes
					// to delays or codes by its is_delay flag, only while usEnabled.
					for (int i = firstPos; i <= lastPos; ++i) {
						IFlexible model = adapter.getItem(i);
						if (model instanceof WatchlistContainerItem) {
							WatchlistContainerItem container = (WatchlistContainerItem) model;
							Stock stock = container.getStock();
							if (TextUtils.isEmpty(stock.getStringExtra("desp"))) {
								continue;
							}
							if ("CN".equals(container.getMarket())) {
								continue;
							}
							if ("HK".equals(container.getMarket())) {
								if (hkEnabled) {
									codes.add(StockCodes.completeCode(stock.getStringExtra("code")));
								}
								continue;
							}
							if (usEnabled) {
								if (stock.getBooleanExtra("is_delay", false)) {
									delays.add(StockCodes.completeCode(stock.getStringExtra("code")));
								} else {
									codes.add(StockCodes.completeCode(stock.getStringExtra("code")));
								}
							}
						}
					}
					// The request is posted to the UI thread. requestQuotesIfVisible checks
					// attachment again there, because the fragment can detach before the runnable
					// runs.
					if (!(codes.isEmpty() && delays.isEmpty())) {
						getActivity().runOnUiThread(() -> requestQuotesIfVisible(codes, delays));
					}
				}
			}
		}

		// Reschedules chart queries only when data_display_level is 2, its default. In any other
		// mode this callback does nothing.
		@Override
		public void updateChart(boolean hkEnabled, boolean cnEnabled, boolean usEnabled) {
			final int delayMode = setting.getIntExtra("data_display_level", 2);
			if (delayMode == 2) { // real-time mode
				scheduleChartQuery();
			}
		}

		// Sort order 0 means the rows are unsorted, so nothing is requested. Otherwise every
		// displayed row is requested, not only the visible ones, so the next sort sees fresh
		// values for the whole list.
		@Override
		public void updateSorting(boolean hkEnabled, boolean cnEnabled, boolean usEnabled) {
			if (displayItems.isEmpty())
				return;
			if (!isAdded())
				return;
			if (isRemoving())
				return;
			if (sortSettings.getSortOrder(getPage()) != 0) {
				if (hkEnabled) {
					int sort = getSortMode();
					if (sort == 1 || sort == 4 || sort == 2) {
						hkEnabled = false;
					}
				}
			} else {
				return;
			}

			final ArrayList<String> codes = com.google.common.collect.Lists.newArrayList();
			final ArrayList<String> delays = com.google.common.collect.Lists.newArrayList();
			for (eu.davidea.flexibleadapter.items.AbstractFlexibleItem model : displayItems) {
				if (model instanceof WatchlistContainerItem) {
					WatchlistContainerItem container = (WatchlistContainerItem) model;
					Stock stock = container.getStock();
					if (TextUtils.isEmpty(stock.getStringExtra("desp"))) {
						continue;
					}
					if ("CN".equals(container.getMarket())) {
						continue;
					}
					if ("HK".equals(container.getMarket())) {
						if (hkEnabled) {
							codes.add(StockCodes.completeCode(stock.getStringExtra("code")));
						}
						continue;
					}
					if (usEnabled) {
						if (stock.getBooleanExtra("is_delay", false)) {
							delays.add(StockCodes.completeCode(stock.getStringExtra("code")));
						} else {
							codes.add(StockCodes.completeCode(stock.getStringExtra("code")));
						}
					}
				}
			}

			if (!(codes.isEmpty() && delays.isEmpty())) {
				getActivity().runOnUiThread(() -> sendQuoteRequest(codes, delays));
			}

		}

		// Sends an is_update request through requestQuotes after a final attachment check on the
		// UI thread.
		private void requestQuotesIfVisible(ArrayList<String> codes, ArrayList<String> delays) {
			if (!isAdded()) {
				return;
			}
			if (isRemoving()) {
				return;
			}
			requestQuotes(codes, delays);
		}

		// Builds the same request as requestQuotes but with is_update set to false. Because
		// quality is still 999, handleQuoteResponse still takes its in-place update path for the
		// response.
		private void sendQuoteRequest(ArrayList<String> codes, ArrayList<String> delays) {
			if (!isAdded()) {
				return;
			}
			if (isRemoving()) {
				return;
			}
			final Request request = getRequest(0);
			request.putExtra("quality", 999);
			request.putExtra("language", setting.getIntExtra("language", 0));
			request.putExtra("code_list", codes);
			request.putExtra("code_list_delay", delays);
			request.putExtra("is_update", false);
			((MainActivity) getActivity()).sendRequest(request, WatchlistFragment.this);
		}
	};
	private final Runnable scrollEndTask = this::onScrollQuotes;
	private CodeListLoader quoteRefresher;
	private View dataContainer;
	private View emptyView;
	private RecyclerView recyclerView;
	private View scrollTopButton;
	private final WatchlistRowListener rowListener = new WatchlistRowListener() {
		// Shows the popup menu only for container rows. Every touch on the list is consumed while
		// the menu is open so the anchor row cannot scroll away, and clearTouch restores touch
		// handling when the menu is dismissed.
		@Override
		public void onItemLongClick(int position) {
			AppUtils.logInfo(logTag, "[onItemLongClick] " + position);
			IFlexible model = adapter.getItem(position);
			if (!(model instanceof WatchlistContainerItem)) {
				return;
			}
			recyclerView.setOnTouchListener((v, event) -> true); // to block view scrolling when popup menu shows

			WatchlistContainerItem container = (WatchlistContainerItem) model;
			String desc = AppUtils.getMarketLabelByCode(requireContext(), container.getMarket());
			stockMenu.updateTradingMenu(((MainActivity) getActivity()).isTabletMode(), desc);
			stockMenu.updateItemVisibility(isDelayAllowed(), isPriceVisible());
			// The menu is anchored to the row's current view, and the trading entry is labelled
			// with the row's market.
			stockMenu.show(recyclerView.getLayoutManager().findViewByPosition(position), container.getStock());
			stockMenu.setOnDismissListener(this::clearTouch);

		}

		private void clearTouch() {
			recyclerView.setOnTouchListener(null);
		}

		// Maps the row's market to the trade mode passed to openTrade: HK 2, US 10, CN 8, and 2
		// for any other market. onBuyClick uses 1, 9 and 7 in the same way, which matches the
		// popup menu's onTradeClick.
		@Override
		public void onSellClick(WatchlistMixItem model) {
			int tradeMode = 2;
			switch (model.getMarket()) {
				case "HK":
					tradeMode = 2;
					break;
				case "US":
					tradeMode = 10;
					break;
				case "CN":
					tradeMode = 8;
					break;
			}
			((MainActivity) getActivity()).openTrade(model.getStock(), 2, tradeMode, "watchlist");
		}

		@Override
		public void onBuyClick(WatchlistMixItem model) {
			AppUtils.logInfo(logTag, "onBuyClicked: " + model.getMarket() + " @ " + model.getStock().getStringExtra("desp"));
			int tradeMode = 1;
			switch (model.getMarket()) {
				case "HK":
					tradeMode = 1;
					break;
				case "US":
					tradeMode = 9;
					break;
				case "CN":
					tradeMode = 7;
					break;
			}
			((MainActivity) getActivity()).openTrade(model.getStock(), 2, tradeMode, "watchlist");

		}

		// Stores the code as the last chart stock under a per-market key (stock_id_sh for SH and
		// SZ, stock_id_us for US, stock_id otherwise), opens it and saves the ids. It then
		// switches to the chart page that getChartTypeCode picks for that code.
		@Override
		public void onChartClick(WatchlistMixItem model) {
			if (getActivity() == null) {
				return;
			}
			String code = model.getStock().getStringExtra("code");
			switch (StockCodes.getMarket(code)) {
				case SH:
				case SZ:
					chartSetting.putExtra("stock_id_sh", code);
					AppUtils.openStock(getActivity(), code);
					PreferenceStore.saveStockIds(getActivity(), chartSetting);
					break;
				case US:
					chartSetting.putExtra("stock_id_us", code);
					AppUtils.openStock(getActivity(), code);
					PreferenceStore.saveStockIds(getActivity(), chartSetting);
					break;
				default:
					chartSetting.putExtra("stock_id", code);
					AppUtils.openStock(getActivity(), code);
					PreferenceStore.saveStockIds(getActivity(), chartSetting);
					break;
			}
			((MainActivity) getActivity()).switchPage(AppUtils.getChartTypeCode(setting, code));
		}

		@Override
		public void onThirdPartyClick(WatchlistMixItem model) {
			final String market = model.getMarket();
			// Tab index for the broker dialog: 0 for HK, 2 for US, 1 for anything else, the same
			// indexes onFabClick uses. The dialog opens only when no market label is found for the
			// market.
			int index = "HK".equals(market) ? 0 : "US".equals(market) ? 2 : 1;
			String exchangeCode = AppUtils.getMarketLabelByCode(requireContext(), market);
			if (exchangeCode == null) {
				BrokerSelectionDialog.newInstance(index, true, this::setTradingHub)
						.show(getChildFragmentManager(), BrokerSelectionDialog.TAG);
			}

		}

		// Reports the broker picked in the dialog to the activity and switches the fragment to its
		// loading state.
		private void setTradingHub(String brokerCode) {
			((MainActivity) getActivity()).onBrokerSelected("watchlist", brokerCode);

			setLoading(true);
		}

		// Opens the market's quote page once the row's Stock has a desp. Markets other than US, HK
		// and CN do nothing.
		@Override
		public void onClick(WatchlistContainerItem container) {
			if (container.getStock().getStringExtra("desp") != null) {
				switch (container.getMarket()) {
					case "US":
						((MainActivity) getActivity()).showUsQuote(container.getStock().getStringExtra("code"));
						break;
					case "HK":
						((MainActivity) getActivity()).showHkQuote(container.getStock().getStringExtra("code"));
						break;
					case "CN":
						((MainActivity) getActivity()).showCnQuote(container.getStock().getStringExtra("code"));
						break;
				}
			}
		}
	};
	/**
	 * Sends every pending chart code as one queued query and then empties the map. Until a
	 * controller exists or while the fragment is detached, the codes stay pending for a later run.
	 */
	private Runnable chartQueryTask = new Runnable() {
		@Override
		public void run() {
			if (chartController == null)
				return;
			if (!isAdded())
				return;
			if (!pendingModels.isEmpty()) {
				AppUtils.logInfo(logTag, "[queryChart] " + pendingModels.keySet());
				chartController.queueQuery(com.google.common.collect.Lists.newArrayList(pendingModels.keySet()));
				pendingModels.clear();
			}
		}
	};

	/**
	 * On the first call with an activity it loads the ETF ratio map and rebuilds the items. In
	 * real-time mode it then deactivates and releases any earlier chart controller and activates a
	 * new one, so only one controller is ever live. The new controller's updates are flushed
	 * immediately before pending chart codes are scheduled.
	 */
	@Override
	public void onDataRefresh() {
		if (getActivity() != null) {
			if (etfRatioMap == null) {
				etfRatioMap = ((MainActivity) getActivity()).getEtfRatioMap();
				refreshItems(false, true);
			}
		}
		if (!realtimeLevel) {
			return;
		}
		// only launch in real time mode
		if (chartController != null && chartController.isActivated()) {
			chartController.deactivateView();
		}

		if (chartController != null) {
			chartController.release();
			chartController = null;
		}
		(chartController = new ChartController(getActivity(), null) {

			// Posts the acknowledgement to the RecyclerView, so the adapter is only touched on the
			// thread that owns the view.
			@Override
			public void doRefresh() {
				recyclerView.post(this::onChartAck);
			}

			// Walks the adapter's current items and, for each child row or parent container whose
			// chart code has chart data, copies that data into the child row and refreshes that
			// child. Rows without chart data are left unchanged.
			private void onChartAck() {
				if (!handles(null)) {
					return;
				}
				AppUtils.logInfo("ChartController", "ChartController ack");

				for (Object model : WatchlistFragment.this.adapter.getCurrentItems()) {
					if (model instanceof WatchlistMixItem) {
						WatchlistMixItem container = (WatchlistMixItem) model;
						String key = ChartController.toChartCode(container.getStock());
						final boolean shouldRefresh = hasChartInfo(key);
						AppUtils.logInfo("ChartController", "[ack] found child expanded: " + container.getStock().getStringExtra("code") + ", hasChartData=" + shouldRefresh);
						if (shouldRefresh) {
							container.setQuote(getChartInfo(key));
							WatchlistFragment.this.adapter.updateItem(container);
						}
					} else if (model instanceof WatchlistContainerItem) {
						WatchlistContainerItem container = (WatchlistContainerItem) model;
						String key = ChartController.toChartCode(container.getStock());
						final boolean shouldRefresh = hasChartInfo(key);
						AppUtils.logInfo("ChartController", "[ack] found parent expanded: " + container.getStock().getStringExtra("code") + ", hasChartData=" + shouldRefresh);
						if (shouldRefresh) {
							container.getChild().setQuote(getChartInfo(key));
							WatchlistFragment.this.adapter.updateItem(((WatchlistContainerItem) model).getChild());
						}
					}
				}
			}
		}).activateView();
		chartController.getController().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
		chartController.getController().flushAllUpdates();

		scheduleChartQuery();
	}

	/**
	 * Callback passed to the adapter. It adds one row under its key and then schedules a query,
	 * and scheduling also re-adds every current container row.
	 */
	private void putModel(eu.davidea.flexibleadapter.items.AbstractFlexibleItem model, String key) {
		pendingModels.put(key, model);
		scheduleChartQuery();
	}

	private void onPullRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout event) {
		onRetry();
	}

	private void scrollToTop(View v) {
		recyclerView.smoothScrollToPosition(0);
	}

	/**
	 * Scrolls to the adapter's last position, item count minus one, which includes the footer.
	 */
	private void scrollToBottom() {
		recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
	}

	private void refreshIfVisible2() {
		if (isAdded() && !isRemoving()) {
			setPolling(true);
		}
	}

	/**
	 * Undoes what event 72 did when it opened the sort dialog. It clears popupShowing, restarts
	 * quoteRefresher if it is stopped, resumes streaming and updates the title bar.
	 */
	private void onPopupDismissed(DialogInterface dialog) {
		popupShowing = false;
		if (!quoteRefresher.isRunning()) {
			quoteRefresher.start(quoteCallback);
		}
		((MainActivity) getActivity()).resumeStreaming(3);
		((MainActivity) getActivity()).updateTitleBar();
	}

	/**
	 * Reactivates an existing chart controller only while the fragment is attached. It never
	 * creates a controller.
	 */
	public void resumeChart() {
		if (chartController != null) {
			if (isAdded()) {
				chartController.activateView();
			}
		}
	}

	/**
	 * Runs after a zoom toggle. Setting is_mix_watchlist_header_shown to true is what makes
	 * buildHeaderItems create the label header again during rebuildHeaders. The label mode and
	 * page state are then re-applied and the adapter data reset.
	 */
	private void refreshZoomHeader() {
		adapter.setMoreEnabled(compactView);

		getSetting().putExtra("is_mix_watchlist_header_shown", true);
		rebuildHeaders();

		refreshHeader();
		adapter.updateDataSet(getDisplayItems());
	}

	/**
	 * Data field 4 is allowed only in compact view. Otherwise it falls back to 0 and the 0 is
	 * stored for the page. Example: field 4 with zoom turned on (compactView false) becomes 0 in
	 * the header, in the adapter's page state and in sortSettings.
	 */
	protected void refreshHeader() {
		int value = sortSettings.getDataField(getPage());

		if (!compactView && value == 4) {
			value = 0;
			sortSettings.setDataField(getPage(), 0);
		}

		if (headerItem != null) {
			headerItem.setLabelMode(value);
			adapter.updateItem(headerItem);
		}
		adapter.setPageState(value);
	}

	/**
	 * Sets has_note on each stock to true when any NewsArticle in the default Realm has the
	 * suffix-free code in relatedSymbols.tag or in tags.tag. The Realm instance is closed in
	 * finally, even if a query throws.
	 */
	private void fillNoteFlags(ArrayList<Stock> models) {
		final Realm realm = Realm.getDefaultInstance();
		try {
		for (Stock row : models) {
			final String code = StockCodes.removeMarketSuffix(row.getStringExtra("code"));
			final boolean hasNote = !realm.where(NewsArticle.class).equalTo("relatedSymbols.tag", code)
					.or()
					.equalTo("tags.tag", code).findAll().isEmpty();
			row.putExtra("has_note", hasNote);
		}
		} finally {
			realm.close();
		}
	}

	/**
	 * Has two paths. Update responses (quality 999 or is_update) replace the Stock of each
	 * returned row that is still displayed and blank the rows that got no quote. Other responses
	 * match every code in codes against the body, replace those stocks, end loading, refresh the
	 * items (scrolling to top unless is_update) and turn polling off.
	 */
	private void handleQuoteResponse(Request request, Response response) {
		int quality = request.getIntExtra("quality", 0);
		if (quality == 999 || request.getBooleanExtra("is_update", false)) {
			// Starts with every requested code, and each returned code is removed from it, so what
			// remains got no quote. Example: requesting A and B and receiving only A leaves B,
			// whose row then gets a new Stock holding just its code.
			ArrayList<String> necessaryCodes = com.google.common.collect.Lists.newArrayList();
			if (request.hasExtra("code_list")) {
				necessaryCodes.addAll(request.getStringArrayListExtra("code_list"));
			}
			if (request.hasExtra("code_list_delay")) {
				necessaryCodes.addAll(request.getStringArrayListExtra("code_list_delay"));
			}

			final ArrayList<Stock> quotes = response.getParcelableArrayListExtra("body");
			// For main flag 104 the note flags are filled, and below the old row's news_counter_en
			// and is_ex_date are carried into the new Stock so the replacement does not lose them.
			if (request.getMainFlags() == 104) {
				fillNoteFlags(quotes);
			}
			// A quote whose row is missing or not displayed is skipped, and later quotes in the
			// same response are still applied.
			for (Stock stock : quotes) {
				necessaryCodes.remove(StockCodes.completeCode(stock.getStringExtra("code")));

				WatchlistContainerItem container = findModel(stock.getStringExtra("code"));
				if (container == null) {
					AppUtils.logMessage(logTag, "[polling] error, model not found: " + stock.getStringExtra("code"));
					continue;
				}

				if (!displayItems.contains(container)) {
					AppUtils.logMessage(logTag, "[polling] error, model not shown: " + stock.getStringExtra("code"));
					continue;
				}

				if (request.getMainFlags() == 104) {
					stock.putExtra("news_counter_en", container.getStock().getIntExtra("news_counter_en", 0));
					stock.putExtra("is_ex_date", container.getStock().getBooleanExtra("is_ex_date", false));
				}
				// Parent and child rows get the same Stock object, so both views show the new
				// quote.
				container.setStock(stock);
				container.getChild().setStock(stock);
			}

			// clear missing data
			if (!necessaryCodes.isEmpty()) {
				for (String i : necessaryCodes) {
					WatchlistContainerItem container = findModel(StockCodes.removeMarketSuffix(i));
					if (container != null) {
						Stock stock = new Stock();
						stock.putExtra("code", StockCodes.removeMarketSuffix(i));
						container.setStock(stock);
						container.getChild().setStock(stock);
					}
				}
			}

			refreshItems(false, false);
		} else {
			// Each code in codes is compared, without its suffix and ignoring case, with the
			// body's codes. The inner loop stops at the first match, and a code with no match or
			// no row is only logged.
			ArrayList<Stock> models = response.getParcelableArrayListExtra("body");
			ArrayList<String> formerCodes = codes;
			fillNoteFlags(models);
			setting.getIntExtra("data_display_level", 2);
			// The footer is reset before the rows are refilled, so updated timestamps can be
			// written into it later.
			footerInfo.reset();
			for (String code : formerCodes) {
				code = StockCodes.removeMarketSuffix(code);
				boolean found = false;
				for (Stock v : models) {
					final String newCode = v.getStringExtra("code");
					if (code.equalsIgnoreCase(newCode)) {
						found = true;

						WatchlistContainerItem container = findModel(newCode);
						if (container == null) {
							AppUtils.logMessage(logTag, "[onResponse] parent model not found: " + newCode);
							break;
						}

						container.setStock(v);
						container.getChild().setStock(v);

						break;
					}
				}
				if (!found) {
					AppUtils.logMessage(logTag, "[onResponse] parent model not found (2): " + code);
				}
			}

			setLoading(false);
			// A full load scrolls to the top unless the request was an update. Polling is switched
			// off after the list has been rebuilt.
			refreshItems(!request.getBooleanExtra("is_update", false), false);
			setPolling(false);
		}
	}

	/**
	 * Returns null when the map is missing or empty or when the code is null. Otherwise it looks
	 * the code up exactly, so callers must strip the suffix first.
	 */
	private WatchlistContainerItem findModel(String code) {
		if (modelByCode == null) {
			return null;
		}
		if (modelByCode.isEmpty()) {
			return null;
		}
		if (code == null) {
			return null;
		}
		return modelByCode.get(code);
	}

	/**
	 * Returns the code of the first displayed HK row whose aa_market_id is 23 or 24, scanning in
	 * display order. It returns "0" when no such row exists or nothing is displayed.
	 */
	protected String findIndexCode() {
		if (displayItems != null) {
			if (!displayItems.isEmpty()) {
				for (int i = 0; i < displayItems.size(); ++i) {
					if (displayItems.get(i) instanceof WatchlistContainerItem) {
						ThreadSafeIntent model = ((WatchlistContainerItem) displayItems.get(i)).getStock();
						if (StockCodes.isHkStock(model.getStringExtra("code"))) {
							final int category = model.getIntExtra("aa_market_id", 0);
							if (category == 23 || category == 24) {
								return model.getStringExtra("code");
							}
						}
					}
				}
			}
		}
		return "0";
	}

	/**
	 * Picks the container with the largest timestamp, and for US rows the pre- and post-market
	 * timestamps also count. Only a strictly larger value replaces the current pick, so ties keep
	 * the earlier row. Null input or no timestamp above 0 gives null. Example: A with last_update
	 * 100 and US row B with us_post_timestamp 150 gives B.
	 */
	private WatchlistContainerItem latestModel(List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> container) {
		if (container == null) {
			return null;
		}
		long latest = 0;
		WatchlistContainerItem latestModel = null;
		for (eu.davidea.flexibleadapter.items.AbstractFlexibleItem model : container) {
			if (model instanceof WatchlistContainerItem) {
				WatchlistContainerItem i = (WatchlistContainerItem) model;
				if (i.getStock() != null) {
					long current = i.getStock().getLongExtra("last_update", 0);
					if (current > latest) {
						latest = current;
						latestModel = i;
					}
					if ("US".equalsIgnoreCase(i.getMarket())) {
						long preTimeStamp = i.getStock().getLongExtra("us_pre_timestamp", 0);
						long postTimeStamp = i.getStock().getLongExtra("us_post_timestamp", 0);
						if (preTimeStamp > latest) {
							latest = preTimeStamp;
							latestModel = i;
						}
						if (postTimeStamp > latest) {
							latest = postTimeStamp;
							latestModel = i;
						}
					}
				}
			}
		}
		return latestModel;
	}

	/**
	 * Applies the options dialog result: showSector is the real-time/delay split flag, page is the
	 * data field for this page, and value is the sort order. A new data field alone pushes
	 * displayItems to the adapter at once, while a new sort order refreshes the items. The header
	 * flag that either change sets then rebuilds the headers and triggers a final refresh. Both
	 * settings objects are saved at the end.
	 */
	private void applySortState(boolean showSector, int page, int value) {
		syncZoomState();

		boolean needRefresh = false;
		if (settingsHolder.getPortfolio().shouldSeparateRTDelayQuote != showSector) {
			settingsHolder.getPortfolio().shouldSeparateRTDelayQuote = showSector;
			needRefresh = true;
		}

		if (page != sortSettings.getDataField(getPage())) {
			sortSettings.setDataField(getPage(), page);

			refreshHeader();
			setting.putExtra("is_mix_watchlist_header_shown", true);
			if (value == sortSettings.getSortOrder(getPage())) {
				adapter.updateDataSet(displayItems);
			}
		}

		if (value != sortSettings.getSortOrder(getPage())) {
			sortSettings.setSortOrder(getPage(), value);

			refreshItems(false, false);
			setting.putExtra("is_mix_watchlist_header_shown", true);
			needRefresh = false;
		}

		if (setting.getBooleanExtra("is_mix_watchlist_header_shown", false)) {
			rebuildHeaders();
			needRefresh = true;
		}

		if (needRefresh) {
			refreshItems(false, false);
		}

		settingsHolder.save(getContext());
		sortSettings.save(getContext());
	}

	/**
	 * Hook applied only to the HK footer description in updateHkTimestamp. The base version
	 * returns it unchanged.
	 */
	protected String adjustTimestamp(String src) {
		return src;
	}

	/**
	 * Empties the code list and both row lists but keeps modelByCode, so rows built earlier are
	 * reused when the codes come back.
	 */
	protected void clearLists() {
		codes.clear();
		rawItems.clear();
		displayItems.clear();
	}

	protected void stopRefreshing() {
		refreshLayout.finishRefresh();
		if (getActivity() != null) {
			((MainActivity) getActivity()).hideLoading();
		}
	}

	/**
	 * Request type 0 gets main flag 512, which onResponse2 accepts along with 104 and 544. Any
	 * other type gets a request with no flag set here.
	 */
	@Override
	protected Request createRequest(int i) {
		Request request = new Request();
		switch (i) {
			case 0:
				request.setMainFlags(512);
				break;
			default:
				break;
		}
		return request;
	}

	/**
	 * Creates the label header only when is_mix_watchlist_header_shown is true (default true) and
	 * then clears the flag. Repeated rebuilds therefore return no header until something sets the
	 * flag again, and headerItem keeps the last header made.
	 */
	protected List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> buildHeaderItems() {
		List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> headers = com.google.common.collect.Lists.newArrayList();
		final boolean firstLaunch = setting.getBooleanExtra("is_mix_watchlist_header_shown", true);
		if (firstLaunch) {
			headerItem = new WatchlistLabelHeaderItem();
			headerItem.setLabelMode(sortSettings.getDataField(getPage()));
			setting.putExtra("is_mix_watchlist_header_shown", false);
			headers.add(headerItem);
		}
		return headers;
	}

	/**
	 * Passed to the sort options dialog when event 72 opens it. The base version supplies null.
	 */
	public Map<String, String> getExtraHeaders() {
		return null;
	}

	/**
	 * uiHandler is tied to the view's lifecycle owner. onDestroyView clears it, so responses that
	 * arrive later are not applied to a dead view.
	 */
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		uiHandler = new CoroutinesHelperWithLifecycle(getViewLifecycleOwner());
		final View v = inflater.inflate(R.layout.fragment_mix_portfolio, container, false);
		recyclerView = v.findViewById(R.id.recycler_view);
		emptyView = v.findViewById(R.id.layout_portfolio_empty_view);
		dataContainer = v.findViewById(R.id.layout_data_container);
		refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
		scrollTopButton = v.findViewById(R.id.image_view_scroll_top_button);
		return v;
	}

	/**
	 * Without arguments the page stays at its field default. The lists and maps are created only
	 * when null, so on view recreation they keep the rows of the same fragment instance.
	 */
	@Override
	protected void onViewCreated(View view) {
		if (getArguments() != null) {
			page = getArguments().getInt("page", 2);
			fromHomePage = getArguments().getBoolean("is_from_home_page", false);
			getArguments().remove("is_from_home_page");
		}
		if (codes == null) {
			codes = com.google.common.collect.Lists.newArrayList();
		}
		if (rawItems == null) {
			rawItems = new CopyOnWriteArrayList<>();
		}
		if (displayItems == null) {
			displayItems = new CopyOnWriteArrayList<>();
		}
		if (modelByCode == null) {
			modelByCode = com.google.common.collect.Maps.newConcurrentMap();
		}
		if (pendingModels == null) {
			pendingModels = com.google.common.collect.Maps.newConcurrentMap();
		}
		setting = ((MainActivity) getActivity()).getSetting();
		chartSetting = ((MainActivity) getActivity()).getChartSetting();
		appVersion = ((MainActivity) getActivity()).getAppVersion();

		// The polling, zoom and real-time flags are read fresh from the activity's settings each
		// time the view is created.
		pollingMode = setting.getIntExtra("data_update_mode", 1) == 1;
		compactView = !setting.getBooleanExtra("zoom", false);
		realtimeLevel = setting.getIntExtra("data_display_level", 2) == 2;
		arrowVisible = true;
		settingsHolder = PortfolioManager.getInstance();
		sortSettings = WatchlistSettings.getInstance(requireActivity());
		quoteRefresher = new CodeListLoader(((MainActivity) getActivity()).getAppVersion(), page);
		quoteRefresher.setFullAccess(((MainActivity) getActivity()).getPortfolioConfig());
		// Same rule as refreshHeader: data field 4 is dropped back to 0 outside compact view.
		if (!compactView) {
			if (sortSettings.getDataField(getPage()) == 4) {
				sortSettings.setDataField(getPage(), 0);
			}
		}
		// On tablets the scroll-top button loses its right alignment, and on phones it gets it.
		// invalidate and requestLayout apply the new rule.
		scrollHelper = BottomBar.create(true, view, this::onFabClick);
		if (((MainActivity) getActivity()).isTabletMode()) {
			scrollHelper.alignForTablet();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollTopButton.getLayoutParams();
			layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scrollTopButton.invalidate();
			scrollTopButton.requestLayout();
		} else {
			scrollHelper.alignForPhone();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollTopButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scrollTopButton.invalidate();
			scrollTopButton.requestLayout();
		}
		emptySubView = new EmptyPortfolioView(view.findViewById(R.id.layout_sub_empty_view), this::onEmptyClick);
		stockMenu = new WatchlistPopupMenu(getActivity(), new WatchlistPopupMenu.ActionListener2() {
			// Stores the company code and resets news paging in the shared settings, then switches
			// to page 129 for US, SZ and SH codes or page 114 for HK. Other markets change only
			// the settings.
			@Override
			public void onNewsClick(Stock container) {
				if (getActivity() != null) {
					MainActivity activity = (MainActivity) getActivity();
					final String code = container.getStringExtra("code");
					setting.putExtra("company_news", true);
					setting.putExtra("news_headline_company_code", code);
					setting.putExtra("news_content_page_no", 1);
					setting.putExtra("news_headline_last_visit", 0);
					setting.putExtra("refresh_news_data", true);
					switch (StockCodes.getMarket(code)) {
						case US:
						case SZ:
						case SH:
							activity.switchPage(129);
							break;
						case HK:
							activity.switchPage(114);
							break;
						default:
							break;
					}
				}
			}

			// Delegates deletion of the stock to the subclass through onStockClick.
			@Override
			public void onDeleteClick(Stock v) {
				onStockClick(v);
			}

			// Trade modes by market: US 9 to buy and 10 to sell, SZ and SH 7 and 8, and every
			// other market 1 and 2. Unlike the row buttons, this passes the fragment's page to
			// openTrade.
			@Override
			public void onTradeClick(Stock v, boolean isBuy) {
				MainActivity activity = (MainActivity) getActivity();
				StockCodes.Market market = StockCodes.getMarket(v.getStringExtra("code"));
				if (activity != null) {
					if (market == StockCodes.Market.US) {
						activity.openTrade(v, page, isBuy ? 9 : 10, "watchlist");
						return;
					}
					if (market != StockCodes.Market.SZ && market != StockCodes.Market.SH) {
						activity.openTrade(v, page, isBuy ? 1 : 2, "watchlist");
						return;
					}
					activity.openTrade(v, page, isBuy ? 7 : 8, "watchlist");
				}
			}
		}, ((MainActivity) getActivity()).isTabletMode(), null);

		// The US section gets daylight-saving information only when both dates are present in the
		// app version. Otherwise daylightSavingInfo stays null.
		AppVersion appVersion = ((MainActivity) getActivity()).getAppVersion();
		if (appVersion != null) {
			if (!TextUtils.isEmpty(appVersion.getStringExtra("us_daylight_saving_time_start_date")) &&
					!TextUtils.isEmpty(appVersion.getStringExtra("us_daylight_saving_time_end_date"))) {
				daylightSavingInfo = new UsTimeChangeHelper(appVersion);
			}
		}
	}

	/**
	 * Market type 5 uses the CN broker and dialog index 1, type 6 the US broker and index 2, and
	 * anything else the HK broker and index 0. With no saved broker the selection dialog opens, a
	 * known broker code opens its trading screen, and an unknown code does nothing.
	 */
	private void onFabClick(View view) {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			int marketType = getMarketType();
			String brokerCode;
			int index;
			if (marketType == 5) {
				brokerCode = BrokerPrefs.getCnBroker(getActivity());
				index = 1;
			} else if (marketType == 6) {
				brokerCode = BrokerPrefs.getUsBroker(getActivity());
				index = 2;
			} else {
				brokerCode = BrokerPrefs.getHkBroker(getActivity());
				index = 0;
			}
			if (brokerCode == null) {
				BrokerSelectionDialog.newInstance(index, true, this::onBrokerPicked).show(getChildFragmentManager(), BrokerSelectionDialog.TAG);
				return;
			}
			switch (brokerCode) {
				case "AATG":
					activity.openPrimaryBrokerTrading(null, 2, marketType, "watchlist");
					break;
				case "BCHK":
					activity.openBankTrading(null, 2, marketType, "watchlist");
					break;
				case "BOCM":
					activity.openSecuritiesTrading(null, 2, marketType, "watchlist");
					break;
				case "CBHK":
					activity.openCustodianTrading(null, 2, marketType, "watchlist");
					break;
				case "KGCL":
					activity.openFuturesTrading(null, 2, marketType, "watchlist");
					break;
				case "USSL":
					activity.openUsBrokerTrading(null, 2, marketType, "watchlist");
					break;
				case "MIVONIX":
					activity.openAccountTrading(null, 2, marketType, "watchlist");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Reports the broker chosen from the floating button's dialog and reloads the list through the
	 * subclass.
	 */
	private void onBrokerPicked(String brokerCode) {
		((MainActivity) getActivity()).onBrokerSelected("watchlist", brokerCode);
		reloadData();
	}

	private void onEmptyClick(View v) {
		onSubItemClick(v);
	}

	/**
	 * Sends an is_update quote request at quality 999, so handleQuoteResponse updates the rows in
	 * place. It is synchronized because both the UI-thread callbacks and the scroll task call it.
	 */
	protected synchronized void requestQuotes(ArrayList<String> codes, ArrayList<String> delay) {
		Request request = getRequest(0);

		request.putExtra("quality", 999);
		request.putExtra("language", setting.getIntExtra("language", 0));
		request.putExtra("code_list", codes);
		request.putExtra("code_list_delay", delay);
		request.putExtra("is_update", true);

		((MainActivity) requireActivity()).sendRequest(request, this);
	}

	public HandlerListAdapter getAdapter() {
		return adapter;
	}

	public BannerItem getChartCallback() {
		return chartCallback;
	}

	/**
	 * Re-adds the chart code of every container row and restarts a 300 ms timer, so calls in quick
	 * succession produce one query. Example: three calls 100 ms apart give one chartQueryTask run
	 * 300 ms after the last call.
	 */
	protected void scheduleChartQuery() {
		for (Object model : WatchlistFragment.this.adapter.getCurrentItems()) {
			if (model instanceof WatchlistContainerItem) {
				WatchlistContainerItem child = (WatchlistContainerItem) model;
				pendingModels.put(ChartController.toChartCode(child.getStock()), child);
			}
		}
		chartQueryHandler.removeCallbacks(chartQueryTask);
		chartQueryHandler.postDelayed(chartQueryTask, 300);
	}

	protected abstract void refreshItems(boolean scrollToTop, boolean updateHeader);

	protected abstract void setLoading(boolean loading);

	protected abstract void onSubItemClick(View v);

	protected abstract void onStockClick(Stock model);

	protected abstract void syncZoomState();

	protected abstract void reloadData();

	protected abstract int getMarketType();

	protected abstract void onSortChanged();

	protected abstract int getSortMode();

	protected abstract void setPolling(boolean enabled);

	/**
	 * Event 54 toggles zoom, 72 opens the sort options dialog and 73 shows the more popup. Event 1
	 * is swallowed, and every other id goes to the parent class.
	 */
	@Override
	public void onEventClick(int id, View v) {
		switch (id) {
			case 1:
				break;
			case 54: {
				// Polling stops first, and the new zoom state is saved before the header refresh
				// is posted, so refreshZoomHeader runs after the current frame with compactView
				// already flipped. Only the listed pages update the title bar's zoom icon.
				quoteRefresher.stop();

				compactView = !compactView;
				setting.putExtra("zoom", !compactView);
				PreferenceStore.saveSetting(requireActivity(), setting);

				getRecyclerView().post(this::refreshZoomHeader);
				switch (page) {
					case 9:
					case 126:
					case 127:
					case 128:
					case 140:
					case 141:
					case 142:
					case 143:
					case 150:
						((MainActivity) requireActivity()).setZoomIcon(!compactView ? R.drawable.ic_zoom_in : R.drawable.ic_zoom_out);
						break;
					default:
						break;
				}
				break;
			}
			case 72: {
				// Opening is skipped when the flag is set or a dialog with the same tag is already
				// added, so a double tap cannot stack two dialogs. Polling and streaming pause
				// while it is open, and onPopupDismissed resumes both.
				if (popupShowing) {
					break;
				}
				Fragment fragment = getChildFragmentManager().findFragmentByTag(PortfolioOptionDialog2.TAG);
				if (fragment != null && fragment.isAdded()) {
					break;
				}
				popupShowing = true;
				quoteRefresher.stop();
				PortfolioOptionDialog2 portfolioDialogSort = PortfolioOptionDialog2.newInstance(((MainActivity) getActivity()).getPortfolioConfig(), getPage(), compactView, getExtraHeaders(), this::applySortState);
				portfolioDialogSort.setDismissListener(this::onPopupDismissed);
				portfolioDialogSort.show(getChildFragmentManager(), PortfolioOptionDialog2.TAG);
				((MainActivity) getActivity()).pauseStreaming();
				break;
			}
			case 73: {
				final Balloon.Builder builder = new Balloon.Builder(getActivity())
						.setLayout(R.layout.view_mix_portfolio_more_popup)
						.setArrowSize(10)
						.setArrowOrientation(ArrowOrientation.TOP)
						.setArrowPosition(0.8f)
						.setCornerRadius(4f)
						.setBackgroundColor(ThemeResourceSets.balloonBackgrounds[AppUtils.marketType])
						.setBalloonAnimation(BalloonAnimation.ELASTIC)
						.setLifecycleOwner(this);
				final Balloon balloon = builder.build();
				final View balloonView = balloon.getContentView();
				final View editButton = balloonView.findViewById(R.id.layout_edit);
				// The edit entry shows only when isTopSortEnabled allows it. The zoom text and
				// icon show the action the current compactView state would switch to.
				if (isTopSortEnabled()) {
					editButton.setVisibility(View.VISIBLE);
					editButton.setOnClickListener(view -> onEditClicked(balloon, view));
				} else {
					editButton.setVisibility(View.GONE);
				}
				balloonView.findViewById(R.id.layout_zoom).setOnClickListener(view -> onZoomClicked(balloon, view));
				final TextView zoomText = balloonView.findViewById(R.id.text_view_zoom_text);
				zoomText.setText(getString(compactView ? R.string.watchlist_button_text_zoom_out : R.string.watchlist_button_text_zoom_in));
				final ImageView zoomIcon = balloonView.findViewById(R.id.image_view_zoom_icon);
				zoomIcon.setImageResource(compactView ? R.drawable.title_bar_zoom_out : R.drawable.title_bar_zoom_in);
				balloon.showAlignBottom(v);
				break;
			}
			default:
				super.onEventClick(id, v);
				break;
		}
	}

	/**
	 * Stops polling before the subclass's sort change runs, so no quote refresh interleaves with
	 * it.
	 */
	private void onEditClicked(Balloon balloon, View view) {
		balloon.dismiss();
		quoteRefresher.stop();
		onSortChanged();
	}

	/**
	 * Reuses the event 54 path, so the popup's zoom entry behaves exactly like the toolbar event.
	 */
	private void onZoomClicked(Balloon balloon, View view) {
		balloon.dismiss();
		onEventClick(54, null);
	}

	public ChartController getChartController() {
		return chartController;
	}

	protected void onRetry() {
		reloadData();
	}

	/**
	 * Runs 500 ms after scrolling stops and requests quotes for the visible HK and CN rows, split
	 * by is_delay. Unlike updateQuote, it includes CN rows and ignores US rows and desp.
	 */
	private void onScrollQuotes() {
		if (!displayItems.isEmpty() && isAdded() && !isRemoving()) {
			LinearLayoutManager layoutManager = (SmoothScrollLinearLayoutManager) recyclerView.getLayoutManager();
			int firstPos = layoutManager.findFirstVisibleItemPosition();
			int lastPos = layoutManager.findLastVisibleItemPosition();
			int boundPos = getAdapter().getItemCount() - 1;
			firstPos = Math.max(0, Math.min(firstPos, boundPos));
			lastPos = Math.max(0, Math.min(lastPos, boundPos));
			AppUtils.logInfo(logTag, "[onScrollChange] firstPos: " + firstPos + " ,lastPos: " + lastPos);
			ArrayList<String> codes = com.google.common.collect.Lists.newArrayList();
			ArrayList<String> delays = com.google.common.collect.Lists.newArrayList();
			for (int i = firstPos; i <= lastPos; ++i) {
				IFlexible model = adapter.getItem(i);
				if (model instanceof WatchlistContainerItem) {
					WatchlistContainerItem container = (WatchlistContainerItem) model;
					if ("HK".equalsIgnoreCase(container.getMarket()) || "CN".equalsIgnoreCase(container.getMarket())) {
						Stock stock = container.getStock();
						if (stock.getBooleanExtra("is_delay", false)) {
							delays.add(StockCodes.completeCode(stock.getStringExtra("code")));
						} else {
							codes.add(StockCodes.completeCode(stock.getStringExtra("code")));
						}
					}
				}
			}
			if (!codes.isEmpty() || !delays.isEmpty()) {
				requestQuotes(codes, delays);
			}
		}
	}

	protected abstract boolean isEditable();

	/**
	 * A failed status (anything but 0, and 5 when the extra is missing) stops refreshing and shows
	 * a network alert, except for quality 999 polling requests, which fail silently. Successful
	 * responses with main flag 104, 512 or 544 are handled on uiHandler, and they are dropped once
	 * the view is gone.
	 */
	@Override
	public void onResponse2(Response response) {
		final Request request = (Request) response.getParcelableExtra("request");
		if (response.getIntExtra("status", 5) != 0) {
			if (request.getIntExtra("quality", 0) != 999) {
				stopRefreshing();
				AppUtils.createAlertDialog(getActivity(), getString(R.string.network_error), getString(R.string.ok), null).show();
			}
		} else {
			int mainFlags = request.getMainFlags();
			if (mainFlags == 104 || mainFlags == 512 || mainFlags == 544) {
				final CoroutinesHelperWithLifecycle handler = uiHandler;
				if (handler != null) {
					handler.post(() -> handleQuoteResponse(request, response));
				}
			}
		}
	}

	/**
	 * The adapter is reused if it already exists, but headers, footer and flags are applied again
	 * for the new view. Rows become selectable only in real-time mode.
	 */
	@Override
	protected void onBindViews(View view) {
		RecyclerView.LayoutManager layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		RecyclerView.ItemDecoration dividerDecoration = new DividerDecorations.DividerBuilder(getActivity())
				.showFirstDivider(false)
				.showLastDivider(false)
				.size(1)
				.color(ThemeResourceSets.dividerColors[AppUtils.marketType])
				.build();
		recyclerView.addItemDecoration(dividerDecoration);

		if (adapter == null) {
			adapter = new HandlerListAdapter<>(null, rowListener, this::putModel);
		}

		rebuildHeaders();

		// footers
		if (footerInfo == null) {
			footerInfo = new WatchlistLastUpdateItem();
		}
		adapter.addScrollableFooter(footerInfo);

		adapter.setSortEnabled(isSortable());
		adapter.setMoreEnabled(isCompactView());
		adapter.setRefreshEnabled(pollingMode);
		adapter.setEditable(((MainActivity) getActivity()).isTabletMode());
		adapter.setSelectable(setting.getIntExtra("data_display_level", 2) == 2);

		recyclerView.setHasFixedSize(false);
		// A larger view cache and a disabled item animator reduce rebinding when quote updates
		// refresh many rows at once.
		recyclerView.setItemViewCacheSize(20);
		recyclerView.setDrawingCacheEnabled(true);
		recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setAdapter(adapter);
		// Every scroll state change cancels the pending quote and refresh tasks. When scrolling
		// becomes idle (state 0), the visible-quote task is posted after 500 ms and the refresh
		// task after 2 s, so only the final stop triggers them.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				WatchlistFragment.this.recyclerView.removeCallbacks(scrollEndTask);
				Runnable refresh = getRefreshTask();
				if (refresh != null) {
					WatchlistFragment.this.recyclerView.removeCallbacks(refresh);
				}
				if (newState == 0) {
					WatchlistFragment.this.recyclerView.postDelayed(scrollEndTask, 500);
					if (refresh != null) {
						recyclerView.postDelayed(refresh, 2000);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Past row 16 the scroll-top button appears and the bottom bar and button slide 60
				// dp right. Going back above row 16 slides them back. Example: at density 3.0, 60
				// dp is 180 px.
				final boolean visible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() >= 16;
				scrollTopButton.setVisibility(visible ? View.VISIBLE : View.GONE);
				if (visible) {
					if (scrollHelper.isShowing() && arrowVisible) {
						final boolean hidden = leftArrowHidden;
						if (hidden) {
							if (scrollHelper.getButton() != null) {
								final float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
								scrollHelper.getContainer().animate().translationXBy(value).setDuration(1000).setListener(animatorListener).start();
								scrollTopButton.animate().translationXBy(value).setDuration(1000).setListener(animatorListener).start();
								arrowVisible = false;
							}
						}
					}
				} else {
					if (scrollHelper.isShowing() && !arrowVisible) {
						final boolean hidden = leftArrowHidden;
						if (hidden) {
							if (scrollHelper.getButton() != null) {
								final float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
								scrollHelper.getContainer().animate().translationXBy(-value).setDuration(1000).setListener(animatorListener).start();
								scrollTopButton.animate().translationXBy(-value).setDuration(1000).setListener(animatorListener).start();
								arrowVisible = true;
							}
						}
					}
				}
			}
		});

		// 禁用recyclerView的刷新动画
		recyclerView.setItemAnimator(null);

		// refresh layout
		ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.pull_to_refresh);
		// These labels, like the pulling label just above, are static fields of ClassicsHeader, so
		// they apply to every header created afterwards.
		ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
		ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
		ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.done);
		refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setEnableLastTime(false));
		refreshLayout.setOnRefreshListener(this::onPullRefresh);

		scrollTopButton.setOnClickListener(this::scrollToTop);

		// empty
		(((TextView) emptyView.findViewById(R.id.text_view_empty_view_sub_title))).setText(
				EmptyPortfolioView.formatDescription(getString(R.string.mix_portfolio_empty_desp))
		);
		(((ImageView) emptyView.findViewById(R.id.image_view_empty_view_row_1))).setImageResource(ThemeResourceSets.emptyRowIcons1[AppUtils.marketType]);
		(((ImageView) emptyView.findViewById(R.id.image_view_empty_view_row_2))).setImageResource(ThemeResourceSets.emptyRowIcons2[AppUtils.marketType]);
		(((ImageView) emptyView.findViewById(R.id.image_view_empty_view_row_3))).setImageResource(ThemeResourceSets.emptyRowIcons3[AppUtils.marketType]);
	}

	public PortfolioHeaderItem getCnSection() {
		return cnSection;
	}

	/**
	 * Clears the empty sub-view and the footer and re-enables pull to refresh before a new load.
	 */
	protected void resetLoading() {
		emptySubView.reset();
		footerInfo.reset();
		refreshLayout.setEnableRefresh(true);
	}

	public ArrayList<String> getCodes2() {
		return codes;
	}

	public int getPage() {
		return page;
	}

	public void setChartCallback(BannerItem chartCallback) {
		this.chartCallback = chartCallback;
	}

	public CodeListLoader getQuoteRefresher() {
		return quoteRefresher;
	}

	public void setEmptyVisibility(int visibility) {
		emptyView.setVisibility(visibility);
	}

	public CopyOnWriteArrayList<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> getDisplayItems() {
		return displayItems;
	}

	/**
	 * Removes all scrollable headers, sets the adapter's header options, then adds the headers
	 * from buildHeaderItems, walking that list from last to first.
	 */
	protected final void rebuildHeaders() {
		adapter.removeAllScrollableHeaders();
		adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(false).setAutoCollapseOnExpand(true).setStickyHeaderElevation(2);
		final List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> headers = buildHeaderItems();
		for (int i = headers.size() - 1; i >= 0; --i) {
			adapter.addScrollableHeader((IFlexible) headers.get(i));
		}
	}

	public View getEmptyView() {
		return emptyView;
	}

	/**
	 * HK rows get their ETF ratio and go to the HK list, or to a separate delay list when sort
	 * mode is 1 and the portfolio separates real-time from delay quotes. CN rows go to the CN
	 * list, and every other row is treated as US. Each non-empty list is sorted and appended to
	 * displayItems in the portfolio's market order, and then its section timestamp is updated.
	 */
	protected void buildSections() {
		final boolean delayEnabled = getSortMode() == 1 && settingsHolder.getPortfolio().shouldSeparateRTDelayQuote;
		List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> hkStocks = com.google.common.collect.Lists.newArrayList(), hkDelays = null, cnStocks = com.google.common.collect.Lists.newArrayList(), usStocks = com.google.common.collect.Lists.newArrayList();
		if (delayEnabled) {
			hkDelays = com.google.common.collect.Lists.newArrayList();
		}

		for (eu.davidea.flexibleadapter.items.AbstractFlexibleItem row : rawItems) {
			if (row instanceof WatchlistContainerItem) {
				WatchlistContainerItem item = (WatchlistContainerItem) row;
				if ("HK".equals(item.getMarket())) {
					if (etfRatioMap != null) {
						// The code is parsed to an int to match the map's integer keys.
						final int code = AppUtils.parseIntSafe(item.getStock().getStringExtra("code"));
						if (etfRatioMap.containsKey(code)) {
							item.getStock().putExtra("etfs_l_i_ratio", etfRatioMap.get(code));
						}
					}
					if (item.getStock().getBooleanExtra("is_delay", false) && hkDelays != null) {
						item.setSession(hkDelaySection);
						hkDelays.add(item);
					} else {
						item.setSession(hkSection);
						hkStocks.add(item);
					}
				} else if ("CN".equals(item.getMarket())) {
					item.getStock().getBooleanExtra("is_delay", false);
					item.setSession(cnSection);
					cnStocks.add(item);
				} else {
					usStocks.add(item);
				}
			}
		}

		for (String key : settingsHolder.getMarketOrder()) {
			switch (key) {
				case "HK":
					if (!hkStocks.isEmpty()) {
						sortList(hkStocks);
						displayItems.addAll(hkStocks);
						updateHkTimestamp(hkStocks);

						// add HK delay items after normal items
						if (hkDelays != null) {
							// HK delay rows are appended inside the non-empty HK check, right
							// after the normal HK rows, so they appear only when at least one
							// real-time HK row exists.
							if (!hkDelays.isEmpty()) {
								sortList(hkDelays);
								displayItems.addAll(hkDelays);
							}
						}
					}
					break;
				case "CN":
					if (!cnStocks.isEmpty()) {
						sortList(cnStocks);
						displayItems.addAll(cnStocks);
						updateCnTimestamp(cnStocks);
					}
					break;
				case "US":
					if (!usStocks.isEmpty()) {
						sortList(usStocks);
						displayItems.addAll(usStocks);
						updateUsTimestamp(usStocks);
					}
					break;
			}
		}
	}

	public EmptyPortfolioView getEmptySubView() {
		return emptySubView;
	}

	/**
	 * Refills rawItems in codes order from modelByCode and sets each child's market label. A code
	 * with no row yet is logged and skipped, so rows must exist from buildSectionItems first.
	 */
	protected void rebuildRawList() {
		rawItems.clear();
		((MainActivity) getActivity()).isTabletMode();

		for (String code : codes) {
			WatchlistContainerItem item = findModel(StockCodes.removeMarketSuffix(code));
			if (item == null) {
				AppUtils.logMessage(logTag, "[setupRawList] failed: " + code + " model not found");
				continue;
			}
			item.getChild().setMarketLabel(AppUtils.getMarketLabelByCode(requireContext(), item.getMarket()));
			rawItems.add(item);
		}
	}

	/**
	 * Clears uiHandler so pending responses are dropped. It also detaches the adapter from the old
	 * RecyclerView and releases the chart controller; onDataRefresh creates a new one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		uiHandler = null;
		adapter.onDetachedFromRecyclerView(recyclerView);
		if (chartController != null) {
			chartController.release();
			chartController = null;
		}
	}

	/**
	 * Hook passed to the adapter as its sort-enabled flag. The base version always allows sorting.
	 */
	protected boolean isSortable() {
		return true;
	}

	public WatchlistLastUpdateItem getFooterInfo() {
		return footerInfo;
	}

	/**
	 * Resource used for the HK description in updateHkTimestamp when the sort mode falls to the
	 * default branch and there are more than 20 HK rows.
	 */
	protected int getTimestampDesp() {
		return R.string.mix_portfolio_timestamp_desp_realtime_bmp_1_20;
	}

	/**
	 * Maps the page's sort order to a field and direction on the shared comparator: 1 and 2 sort
	 * by change, 3 and 4 by pct_change, 7 and 8 by code, while highs sort descending and lows
	 * ascending. Order 0 or an unknown value leaves the list as it is. Collections.sort is stable,
	 * so equal rows keep their code order.
	 */
	protected void sortList(List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> list) {
		if (sortComparator == null) {
			sortComparator = new StockRowComparator();
		}
		AppUtils.logDebug(logTag, "[sorting] value=" + sortSettings.getSortOrder(getPage()));
		switch (sortSettings.getSortOrder(getPage())) {
			case 1:
				sortComparator.setAscending(false);
				sortComparator.setSortField("change");
				Collections.sort(list, sortComparator);
				break;
			case 2:
				sortComparator.setAscending(true);
				sortComparator.setSortField("change");
				Collections.sort(list, sortComparator);
				break;
			case 3:
				sortComparator.setAscending(false);
				sortComparator.setSortField("pct_change");
				Collections.sort(list, sortComparator);
				break;
			case 4:
				sortComparator.setAscending(true);
				sortComparator.setSortField("pct_change");
				Collections.sort(list, sortComparator);
				break;
			case 5:
				sortComparator.setAscending(false);
				sortComparator.setSortField("pe");
				Collections.sort(list, sortComparator);
				break;
			case 6:
				sortComparator.setAscending(false);
				sortComparator.setSortField("tield_ttm");
				Collections.sort(list, sortComparator);
				break;
			case 7:
				sortComparator.setAscending(true);
				sortComparator.setSortField("code");
				Collections.sort(list, sortComparator);
				break;
			case 8:
				sortComparator.setAscending(false);
				sortComparator.setSortField("code");
				Collections.sort(list, sortComparator);
				break;
			case 9:
				sortComparator.setAscending(false);
				sortComparator.setSortField("volume");
				Collections.sort(list, sortComparator);
				break;
			case 10:
				sortComparator.setAscending(false);
				sortComparator.setSortField("turnover");
				Collections.sort(list, sortComparator);
				break;
			case 11:
				sortComparator.setAscending(false);
				sortComparator.setSortField("premium_pct");
				Collections.sort(list, sortComparator);
				break;
			case 12:
				sortComparator.setAscending(false);
				sortComparator.setSortField("etf_nav");
				Collections.sort(list, sortComparator);
				break;
			case 13: // per day high
				sortComparator.setAscending(false);
				sortComparator.setSortField("high");
				Collections.sort(list, sortComparator);
				break;
			case 14:
				sortComparator.setAscending(false);
				sortComparator.setSortField("_1_month_high");
				Collections.sort(list, sortComparator);
				break;
			case 15:
				sortComparator.setAscending(false);
				sortComparator.setSortField("_3_month_high");
				Collections.sort(list, sortComparator);
				break;
			case 16:
				sortComparator.setAscending(false);
				sortComparator.setSortField("_6_month_high");
				Collections.sort(list, sortComparator);
				break;
			case 17:
				sortComparator.setAscending(false);
				sortComparator.setSortField("52_week_high");
				Collections.sort(list, sortComparator);
				break;
			case 18:
				sortComparator.setAscending(false);
				sortComparator.setSortField("3y_high");
				Collections.sort(list, sortComparator);
				break;
			case 19:
				sortComparator.setAscending(false);
				sortComparator.setSortField("record_high");
				Collections.sort(list, sortComparator);
				break;
			case 20:
				sortComparator.setAscending(true);
				sortComparator.setSortField("low");
				Collections.sort(list, sortComparator);
				break;
			case 21:
				sortComparator.setAscending(true);
				sortComparator.setSortField("_1_month_low");
				Collections.sort(list, sortComparator);
				break;
			case 22:
				sortComparator.setAscending(true);
				sortComparator.setSortField("_3_month_low");
				Collections.sort(list, sortComparator);
				break;
			case 23:
				sortComparator.setAscending(true);
				sortComparator.setSortField("_6_month_low");
				Collections.sort(list, sortComparator);
				break;
			case 24:
				sortComparator.setAscending(true);
				sortComparator.setSortField("52_week_low");
				Collections.sort(list, sortComparator);
				break;
			case 25:
				sortComparator.setAscending(true);
				sortComparator.setSortField("3y_low");
				Collections.sort(list, sortComparator);
				break;
			case 26:
				sortComparator.setAscending(true);
				sortComparator.setSortField("record_low");
				Collections.sort(list, sortComparator);
				break;
			default:
				break;
		}

		AppUtils.logDebug(logTag, "[sorting] finished");
	}

	/**
	 * Decides whether the more popup shows its edit entry. The base version always shows it.
	 */
	public boolean isTopSortEnabled() {
		return true;
	}

	public PortfolioHeaderItem getHkDelaySection() {
		return hkDelaySection;
	}

	/**
	 * Passed with isDelayAllowed to the popup menu each time it opens, to set which menu items are
	 * visible.
	 */
	public boolean isPriceVisible() {
		return true;
	}

	public PortfolioHeaderItem getUsSection() {
		return usSection;
	}

	public PortfolioHeaderItem getHkSection() {
		return hkSection;
	}

	public boolean isDelayAllowed() {
		return true;
	}

	public TreeMap<Integer, Integer> getEtfRatioMap() {
		return etfRatioMap;
	}

	public PortfolioManager getSettingsHolder() {
		return settingsHolder;
	}

	/**
	 * Writes the CN section description and the second footer slot. The time is the newest row's
	 * last_update formatted as yyyy/MM/dd HH:mm in the default time zone, or empty when no row has
	 * a timestamp.
	 */
	protected void updateCnTimestamp(List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> items) {

		WatchlistContainerItem latestModel = latestModel(items);
		String postfix = getString(R.string.mix_portfolio_timestamp_desp_realtime_bmp, getString(R.string.mix_portfolio_cn_stock));

		cnSection.setDescription(postfix);
		footerInfo.setDate2(postfix);
		footerInfo.setTime2(latestModel == null ? "" : org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm").print(latestModel.getStock().getLongExtra("last_update", 0)));
	}

	public CopyOnWriteArrayList<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> getRawItems() {
		return rawItems;
	}

	/**
	 * Chooses the HK text by sort mode: 0 uses the streaming text, 2 the delay text, 4 the
	 * realtime_bmp text, and any other mode getTimestampDesp() for more than 20 rows or
	 * realtime_bmp otherwise. Example: mode 1 with 25 HK rows uses getTimestampDesp(). The footer
	 * time is the newest last_update.
	 */
	protected void updateHkTimestamp(List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> items) {
		String postfix;
		WatchlistContainerItem latestModel = latestModel(items);
		int mode = getSortMode();
		switch (mode) {
			case 0:
				postfix = getString(R.string.mix_portfolio_timestamp_desp_realtime_steaming, getString(R.string.mix_portfolio_hk_stock));
				break;
			case 2:
				postfix = getString(R.string.mix_portfolio_timestamp_desp_delay, getString(R.string.mix_portfolio_hk_stock));
				break;
			case 4:
				postfix = getString(R.string.mix_portfolio_timestamp_desp_realtime_bmp, getString(R.string.mix_portfolio_hk_stock));
				break;
			default:
				if (items.size() > 20) {
					postfix = getString(getTimestampDesp(), getString(R.string.mix_portfolio_hk_stock));
				} else {
					postfix = getString(R.string.mix_portfolio_timestamp_desp_realtime_bmp, getString(R.string.mix_portfolio_hk_stock));
				}
				break;
		}

		hkSection.setDescription(postfix);
		footerInfo.setDate1(adjustTimestamp(postfix));
		footerInfo.setTime1(latestModel == null ? "" : org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm").print(latestModel.getStock().getLongExtra("last_update", 0)));
	}

	/**
	 * Stops polling, deactivates the chart controller and closes the stock menu while the fragment
	 * is paused. onResume and resumeChart do not undo this themselves.
	 */
	@Override
	public void onPause() {
		super.onPause();
		quoteRefresher.stop();
		// stop chart
		if (chartController != null) {
			if (chartController.isActivated()) {
				chartController.deactivateView();
			}
		}
		if (stockMenu != null) {
			stockMenu.dismiss();
		}
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * The market_status of the newest row drives the header: PT or DC selects post-market and PR
	 * selects pre-market. The footer time is the largest of that row's last_update, pre and post
	 * timestamps, shown in New York time with the zone name. Example: values 100, 0 and 150 give
	 * 150.
	 */
	protected void updateUsTimestamp(List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> items) {

		WatchlistContainerItem latestModel = latestModel(items);
		String postfix;
		String marketStatus = latestModel == null ? null : latestModel.getStock().getStringExtra("market_status");
		usSection.setMarketType(marketStatus);
		usSection.setPostMarketSelected("PT".equals(marketStatus) || "DC".equals(marketStatus));
		usSection.setPreMarketSelected("PR".equals(marketStatus));

		long timestamp = 0;
		if (latestModel != null) {
			long latest = latestModel.getStock().getLongExtra("last_update", 0);
			long preTimeStamp = latestModel.getStock().getLongExtra("us_pre_timestamp", 0);
			long postTimeStamp = latestModel.getStock().getLongExtra("us_post_timestamp", 0);
			timestamp = Math.max(
					postTimeStamp,
					Math.max(preTimeStamp,
							latest
					));
		}

		postfix = getString(R.string.mix_portfolio_timestamp_desp_realtime_steaming, getString(R.string.mix_portfolio_us_stock));

		usSection.setDescription(postfix);

		footerInfo.setDate3(postfix);
		footerInfo.setTime3(latestModel == null ? "" : org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm z").withLocale(Locale.US).withZone(DateTimeZone.forID("America/New_York")).print(timestamp));
	}

	/**
	 * Subclasses may return null, and then the scroll listener posts no delayed refresh.
	 */
	protected Runnable getRefreshTask() {
		return refreshTask;
	}

	public Setting getSetting() {
		return setting;
	}

	public SmartRefreshLayout getSmartRefresh() {
		return refreshLayout;
	}

	public BottomBar getScrollHelper() {
		return scrollHelper;
	}

	/**
	 * Reloads on resume only when no managed dialog is open and the subclass is editable, so
	 * returning from a dialog does not reset the list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isDialogShowing()) {
			if (isEditable()) {
				reloadData();
			}
		}
	}

	/**
	 * Checks the edit, options, list and broker dialogs by tag. A fragment that is found but not
	 * added does not count.
	 */
	protected boolean isDialogShowing() {
		Fragment fragment = getChildFragmentManager().findFragmentByTag(EditPortfolioDialog.TAG);
		if (fragment != null && fragment.isAdded()) {
			return true;
		}
		fragment = getChildFragmentManager().findFragmentByTag(PortfolioOptionDialog2.TAG);
		if (fragment != null && fragment.isAdded()) {
			return true;
		}
		fragment = getChildFragmentManager().findFragmentByTag(PortfolioListDialog.TAG);
		if (fragment != null && fragment.isAdded()) {
			return true;
		}
		fragment = getChildFragmentManager().findFragmentByTag(BrokerSelectionDialog.TAG);
		return fragment != null && fragment.isAdded();
	}

	/**
	 * Pages 1, 76 and 125 count as home mode, and isMarketMode below uses 2, 77 and 100.
	 */
	protected boolean isHomeMode() {
		final int page = getPage();
		return page == 1 || page == 76 || page == 125;
	}

	protected boolean isMarketMode() {
		final int page = getPage();
		return page == 2 || page == 77 || page == 100;
	}

	public CodeListLoader.RefreshTarget getQuoteCallback() {
		return quoteCallback;
	}

	public CoroutinesHelperWithLifecycle getUiHandler() {
		return uiHandler;
	}

	/**
	 * Stops polling in both cases. When becoming visible, every existing row's quote is cleared to
	 * a placeholder. When hidden, the list is reloaded only if the subclass is editable.
	 */
	public void onVisibilityChange(boolean isVisible) {
		quoteRefresher.stop();
		if (isVisible) {
			buildSectionItems(true);
			isEditable();
			return;
		}
		if (isEditable()) {
			reloadData();
		}
	}

	/**
	 * Creates the five section headers once, then builds a row for each code missing from
	 * modelByCode according to its market: US, SH or SZ as CN, and HK; other markets get no row.
	 * With forUpdate, existing rows get a fresh Stock holding only the code and exchange, which
	 * clears their old quote data. The exchange keeps the dot, so a code ending in .X stores ".X".
	 */
	protected void buildSectionItems(boolean forUpdate) {
		final boolean realtime = setting.getIntExtra("data_display_level", 2) == 2;
		if (hkSection == null) {
			hkSection = new PortfolioHeaderItem(getString(R.string.real_time_1_20), R.drawable.ic_flag_hk_small, "HK", sectionListener);
		}
		if (cnSection == null) {
			cnSection = new PortfolioHeaderItem(getString(R.string.real_time), R.drawable.ic_flag_cn_small, "CN", sectionListener);
		}
		if (usSection == null) {
			usSection = new PortfolioHeaderItem(getString(R.string.auto_update_streaming), R.drawable.ic_flag_us_small, "US", sectionListener)
					.withDaylightSaving(daylightSavingInfo, setting);
		}
		if (hkDelaySection == null) {
			hkDelaySection = new PortfolioHeaderItem(getString(R.string.mix_portfolio_timestamp_desp_delay_bmp, getString(R.string.mix_portfolio_hk_stock)),
					R.drawable.ic_flag_hk_small, "HK", sectionListener);
		}
		if (cnDelaySection == null) {
			cnDelaySection = new PortfolioHeaderItem(getString(R.string.mix_portfolio_timestamp_desp_delay_bmp, getString(R.string.mix_portfolio_cn_stock)),
					R.drawable.ic_flag_cn_small, "CN", sectionListener);
		}
		for (String fullCode : codes) {
			String code = StockCodes.removeMarketSuffix(fullCode);
			WatchlistContainerItem container = findModel(code);
			if (container == null) {
				Stock stock = new Stock();
				stock.putExtra("code", code);
				stock.putExtra("exchange", fullCode.substring(fullCode.lastIndexOf(".")));
				switch (StockCodes.getMarket(fullCode)) {
					case US: {
						WatchlistMixItem child = new WatchlistMixItem(stock, "US", realtime);
						modelByCode.put(code, new WatchlistContainerItem(stock, "US", usSection, child));
						continue;
					}
					case SH:
					case SZ: {
						WatchlistMixItem child = new WatchlistMixItem(stock, "CN", realtime);
						modelByCode.put(code, new WatchlistContainerItem(stock, "CN", cnSection, child));
						continue;
					}
					case HK: {
						WatchlistMixItem child = new WatchlistMixItem(stock, "HK", realtime);
						modelByCode.put(code, new WatchlistContainerItem(stock, "HK", hkSection, child));
						continue;
					}
					default:
						continue;
				}
			}
			if (forUpdate) {
				Stock stock = new Stock();
				stock.putExtra("code", code);
				stock.putExtra("exchange", fullCode.substring(fullCode.lastIndexOf(".")));
				container.setStock(stock);
				container.getChild().setStock(stock);
			}
		}
	}

	/**
	 * Read by onBindViews to set the adapter's more flag. The zoom entry in the more popup
	 * reflects it.
	 */
	public boolean isCompactView() {
		return compactView;
	}
}
