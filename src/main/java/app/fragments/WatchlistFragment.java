/*
 * Shows a watchlist of stocks as a sectioned list with a sortable header and optional trading
 * actions. On resume it sends a type-1 request carrying stockCode, and onResponse2 stores the
 * returned code list. requestQuotes then sends a type-2 request for those codes; the quote
 * response replaces stockList, re-sorts it into displayedStocks and labels the sections, and a
 * follow-up news request marks stocks that have news. The MainActivity setting object holds the
 * chosen data type and sort mode under separate keys for zoom and normal mode, and header taps and
 * popup choices write back to it and to PreferenceStore. onRestoreState must run before
 * onViewCreated, which builds the adapter chain that onBindViews attaches, and onDataRefresh swaps
 * in a new ChartController for live row updates.
 */
package app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.ExpandableStockAdapter;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.LatestSearchStockAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.adapter.StockListAdapter;
import app.bubble.WatchlistPopupMenu;
import app.channel.cache.ChannelCache;
import app.common.LogonConfig;
import app.theme.ThemeResourceSets;

import controller.ChartController;

import trading.ui.BrokerSelectionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import trading.BottomBar;
import prefs.BrokerPrefs;

import sort.StockComparator;

/**
 * Acts as its own listener for header and button clicks, row clicks and long clicks, scrolling and
 * row expansion, so one onClick switch covers every clickable view id that it registers.
 */
public class WatchlistFragment
        extends BaseDataFragment
        implements View.OnClickListener, ExpandableWrapperAdapter.ExpandListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

    /**
     * Popup labels for the data-type chooser. The list order must match the indices used in
     * dataTypeIndexMap, because the tapped popup row is stored directly as the selected position.
     */
    private ArrayList<String> dataTypeNames;
    /**
     * Codes from the last successful watchlist response. They are sent as "code_list" in quote
     * requests and copied into an int array for the news request.
     */
    private ArrayList<Integer> stockCodes;
    /**
     * Outermost adapter. It wraps either a plain StockListAdapter or an ExpandableStockAdapter
     * around a LatestSearchStockAdapter, so code that needs the row adapter unwraps it first.
     */
    private SectionedListAdapter<Stock, String> listAdapter;
    private ListView listView;
    private View sortCodeView;
    private View dataLayout;
    private View premiumView;
    private TextView dataField1View; //change, volume, P/E
    private TextView dataField2View; //change %, turnover, yield
    private TextView changeView;
    private TextView pctChangeView;
    private ChartController quoteStreamer;
    private StockComparator stockComparator;
    /**
     * Stocks in server order as last received; displayedStocks holds the same objects in the
     * current sort order and is the list the row adapters were built on.
     */
    private List<Stock> stockList;
    private List<Stock> displayedStocks;
    /**
     * Array read from the setting. Only element 0 is used, as the selected popup row, and it is
     * translated through dataTypeIndexMap before it picks fields or labels.
     */
    private int[] dataTypePosition;
    private int[] dataTypeIndexMap;
    /**
     * Set whenever a quote or detail request is sent. Together with pendingRefresh it decides
     * whether a quote response goes on to request news indicators.
     */
    private boolean refreshRequested = false;
    private boolean pendingRefresh = false;
    private boolean tradeEnabled = false;
    private BottomBar bottomBar;

    private WatchlistPopupMenu stockPopupMenu;
    private RefreshListener refreshListener;
    private View headerView;
    /**
     * Set when the trade toggle could not expand a row directly; the next response handled in
     * onResponse2 expands the first stock row and clears it.
     */
    private boolean expandPending = false;
    /**
     * Stock code sent with every type-1 request. It comes from the portfolio default in
     * onRestoreState and is replaced by requestStockDetail.
     */
    private int stockCode;
    private Setting setting;
    /**
     * Read from the setting with a default of 2. Level 1 changes which row adapter is built and
     * disables the scroll listener that drives the bottom bar.
     */
    private int dataDisplayLevel;
    /**
     * Handles the trade toggle in the section header: flips tradeEnabled, persists it, and updates
     * the header, the rows and the bottom bar to match.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is shared by the section header, so any other view id is ignored.
            if (view.getId() == R.id.layout_action) {
                AppUtils.logMessage(logTag, "[Header] action btn clicked: isUserEnabledTrade=" + isTradeEnabled(WatchlistFragment.this));
                setTradeEnabledState(WatchlistFragment.this, !isTradeEnabled(WatchlistFragment.this));
                PreferenceStore.saveWatchlistTradingEnabled(getActivity(), isTradeEnabled(WatchlistFragment.this));
                getListAdapter(WatchlistFragment.this).setActionSelected(isTradeEnabled(WatchlistFragment.this));

                // Only one level is unwrapped here, so the check below matches when the expandable
                // wrapper sits directly around a LatestSearchStockAdapter.
                ListAdapter wrappedListAdapter = getListAdapter(WatchlistFragment.this).getWrappedAdapterAt(0);
                if (wrappedListAdapter instanceof WrapperListAdapter) {
                    wrappedListAdapter = ((WrapperListAdapter) wrappedListAdapter).getWrappedAdapter();
                }
                // At display level 1 the rows are rebuilt rather than updated in place, which is
                // why that case goes to the refresh branch below.
                if (wrappedListAdapter instanceof LatestSearchStockAdapter && getDataDisplayLevel(WatchlistFragment.this) != 1) {
                    LatestSearchStockAdapter latestSearchStockAdapter = (LatestSearchStockAdapter) wrappedListAdapter;
                    latestSearchStockAdapter.setTradeOptions(isTradeEnabled(WatchlistFragment.this), BrokerPrefs.getHkBroker(getActivity()));
                    // Turning trade on should leave exactly one row expanded. The loop stops at
                    // the first row already marked "item_expand"; only when it reaches the last
                    // row without finding one does it expand the first non-banner row. With rows
                    // [banner, A, B] and none expanded, A is expanded. An empty adapter runs no
                    // iterations and expands nothing.
                    if (isTradeEnabled(WatchlistFragment.this)) {
                        // expand the first non-banner item when nothing is expanded yet
                        for (int i = 0; i < latestSearchStockAdapter.getCount(); i++) {
                            if (latestSearchStockAdapter.getItem(i).getBooleanExtra("item_expand", false)) {
                                break;
                            } else {
                                if (i == latestSearchStockAdapter.getCount() - 1) {
                                    for (int j = 0; j < latestSearchStockAdapter.getCount(); j++) {
                                        if (!latestSearchStockAdapter.getItem(j).getBooleanExtra("is_banner", false)) {
                                            latestSearchStockAdapter.getItem(j).putExtra("item_expand", true);
                                            // The scroll is posted so it runs after the list has
                                            // been laid out with the newly expanded row.
                                            getListView(WatchlistFragment.this).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getListView(WatchlistFragment.this).smoothScrollToPosition(0);
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Redraws the rows so the new trade options and expansion state show up.
                    getListAdapter(WatchlistFragment.this).notifyDataSetChanged();
                    // When trade is turned on, the bar appears only if the list is already
                    // scrolled past its first row; otherwise it is left as it was.
                    if (!isTradeEnabled(WatchlistFragment.this)) {
                        getBottomBar(WatchlistFragment.this).hide();
                    } else if (getListView(WatchlistFragment.this).getFirstVisiblePosition() > 0) {
                        getBottomBar(WatchlistFragment.this).show();
                    }
                } else {
                    // The current row adapter cannot take the new trade state in place, so the
                    // owner is asked to refresh. expandPending makes the next response expand the
                    // first stock row.
                    setPendingExpand(WatchlistFragment.this, true);
                    if (getRefreshListener(WatchlistFragment.this) != null) {
                        getRefreshListener(WatchlistFragment.this).onRefreshRequested();
                    }
                }
            }
        }
    };
    private boolean expandedFlag = false;
    private boolean loadedFlag = false;
    /**
     * Callbacks from the long-press popup menu. Trade actions go to MainActivity, and the news
     * action opens a company news page.
     */
    private WatchlistPopupMenu.ActionListener2 stockMenuListener = new WatchlistPopupMenu.ActionListener2() {
        @Override
        public void onTradeClick(Stock stock, boolean isBuy) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                // The side argument is 1 for buy and 2 for sell, the same values onClick passes
                // for the buy and sell buttons.
                mainActivity.handleBidAskClick(stock, 22, isBuy ? 1 : 2, "watchlist");
            }
        }

        @Override
        public void onDeleteClick(Stock stock) {

        }

        @Override
        public void onNewsClick(Stock stock) {
            int code = stock.getIntExtra("code", 0);
            // Codes are zero-padded to six digits for A-shares and to five otherwise, so code 5
            // becomes "000005" or "00005".
            String codeStr = AppUtils.isAShare(stock) ? String.format(Locale.US, "%06d", code) : String.format(Locale.US, "%05d", code);

            // The news page reads these setting extras: company mode, the padded code, first page,
            // a reset last-visit marker and a refresh flag. The page opened is chosen by market in
            // the same way as the padding.
            getSetting(WatchlistFragment.this).putExtra("company_news", true);
            getSetting(WatchlistFragment.this).putExtra("news_headline_company_code", codeStr);
            getSetting(WatchlistFragment.this).putExtra("news_content_page_no", 1);
            getSetting(WatchlistFragment.this).putExtra("news_headline_last_visit", 0);
            getSetting(WatchlistFragment.this).putExtra("refresh_news_data", true);
            ((MainActivity) getActivity()).openPage(AppUtils.isAShare(stock) ? 129 : 114);
        }
    };

    /**
     * Static accessors give the anonymous listeners above access to the fragment's private state
     * through an explicit fragment reference.
     */
    static boolean isTradeEnabled(WatchlistFragment fragment) {
        return fragment.tradeEnabled;
    }

    static SectionedListAdapter getListAdapter(WatchlistFragment fragment) {
        return fragment.listAdapter;
    }

    static ListView getListView(WatchlistFragment fragment) {
        return fragment.listView;
    }

    static RefreshListener getRefreshListener(WatchlistFragment fragment) {
        return fragment.refreshListener;
    }

    static Setting getSetting(WatchlistFragment fragment) {
        return fragment.setting;
    }

    static BottomBar getBottomBar(WatchlistFragment fragment) {
        return fragment.bottomBar;
    }

    static int getDataDisplayLevel(WatchlistFragment fragment) {
        return fragment.dataDisplayLevel;
    }

    static void setPendingExpand(WatchlistFragment fragment, boolean expandPending) {
        fragment.expandPending = expandPending;
    }

    static void setTradeEnabledState(WatchlistFragment fragment, boolean tradeEnabled) {
        fragment.tradeEnabled = tradeEnabled;
    }

    public WatchlistFragment() {
        super();
        setPageMode(3);
    }

    /**
     * Maps a data-type index to its two field keys. Sort mode 2 uses the first key and mode 3 the
     * second. Any index outside 0 to 9 returns null, and sortStockList would then fail when it
     * indexes the result.
     */
    private String[] getDataTypeFields(int dataTypePosition) {
        switch (dataTypePosition) {
            case 0:
                return new String[]{"change", "pct_change"};
            case 1:
                return new String[]{"volume", "turnover"};
            case 2:
                return new String[]{"pe", "yield"};
            case 3:
                return new String[]{"premium_pct", "etf_nav"};
            case 4:
                return new String[]{"market_cap", "10_day_change"};
            case 5:
                return new String[]{"1_month_change", "2_month_change"};
            case 6:
                return new String[]{"high", "52_week_high"};
            case 7:
                return new String[]{"high", "high_pct_chg"};
            case 8:
                return new String[]{"low", "52_week_low"};
            case 9:
                return new String[]{"low", "low_pct_chg"};
            default:
                return null;
        }
    }

    /**
     * Builds the trade suffix that is appended to section labels. With no default broker it is "|"
     * plus the third-party text; with one it is "|" plus the trade-now text plus "|" plus the
     * broker id. It is empty unless trading is available and the screen is in portrait.
     */
    private String getTradeFooter() {
        String defaultBroker = BrokerPrefs.getHkBroker(getActivity());
        String tradeBtnLink = defaultBroker == null ? "|" + getString(R.string.trading_third_party) : "|" + getString(R.string.quote_trade_now) + "|" + defaultBroker;
        return isTradeAvailable() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? tradeBtnLink : "";
    }

    /**
     * Returns false when the fragment is detached, so callers can use it before touching the
     * activity.
     */
    private boolean isTradeAvailable() {
        return getActivity() != null && ((MainActivity) getActivity()).isTradingAvailable();
    }

    /**
     * Callback for the broker selection dialog. It stores the picked broker as the default trading
     * hub for "watchlist" and then raises event 1.
     */
    private void openWatchlistPage(String brokerId) {
        ((MainActivity) getActivity()).setDefaultTradingHub("watchlist", brokerId);
        onReceiveEvent(1);
    }

    private void scrollToTop() {
        listView.smoothScrollToPosition(0);
    }

    /**
     * Sends the quote request for every code in stockCodes. The response is handled by the 136
     * branch of onResponse2.
     */
    private void requestQuotes() {
        refreshRequested = true;
        Request request = getRequest(2);
        request.putExtra("language", setting.getIntExtra("language", 0));
        MainActivity mainActivity = (MainActivity) getActivity();
        request.putExtra("member_id", mainActivity.isLoggedIn() ? mainActivity.getCurrentUser().getStringExtra("member_id") : "null");
        // "is_update" is true once stocks are on screen, so only the first load for a list is sent
        // as a fresh request.
        request.putExtra("is_update", !displayedStocks.isEmpty());
        // Full-access users ask for quality 0 and everyone else for 2. onResponse2 reads the same
        // value back to choose the section labels.
        request.putExtra("quality", mainActivity.hasFullAccess() ? 0 : 2);
        request.putIntegerArrayListExtra("code_list", stockCodes);
        // Default type; the switch below overrides it from the mapped data type. For example,
        // position 2 maps to index 2 and gives type_id 2, while index 0 or 1 keeps 1.
        request.putExtra("type_id", 1);

        switch (dataTypeIndexMap[dataTypePosition[0]]) {
            case 0:
            case 1:
                request.putExtra("type_id", 1);
                break;
            case 2:
                request.putExtra("type_id", 2);
                break;
            case 3:
                request.putExtra("type_id", 3);
                break;
        }
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * Relabels the two data header columns for a data-type index. It does nothing when the header
     * layout has no premium view.
     */
    private void updateHeaderLabels(int dataTypePosition) {
        if (premiumView != null) {
            switch (dataTypePosition) {
                case 0:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_chg);
                    dataField2View.setText(R.string.watchlist_chg_pct);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    break;
                case 1:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_vol);
                    dataField2View.setText(R.string.watchlist_turn);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    break;
                case 2:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_pe);
                    dataField2View.setText(R.string.watchlist_yield);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    break;
                // The NAV/premium type shows the premium header instead of the data layout and the
                // first data column, so sort mode 2 is reached through premiumView for this type.
                case 3:
                    dataLayout.setVisibility(View.GONE);
                    premiumView.setVisibility(View.VISIBLE);
                    dataField1View.setVisibility(View.GONE);
                    dataField2View.setText(R.string.watchlist_nav);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    break;
                case 4:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_mark_cap);
                    dataField2View.setText(R.string.watchlist_10_day_chg);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    break;
                case 5:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_1_mon_chg);
                    dataField2View.setText(R.string.watchlist_2_mon_chg);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    break;
                case 6:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_today_hi);
                    dataField2View.setText(R.string.watchlist_52w_hi);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    break;
                // The percentage-from-52-week labels are longer, so the second column uses the
                // smaller text size here and in case 9.
                case 7:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_today_hi);
                    dataField2View.setText(R.string.watchlist_pct_52w_today_hi);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_small_text_size));
                    break;
                case 8:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_today_lo);
                    dataField2View.setText(R.string.watchlist_52w_lo);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_secondary_text_size));
                    break;
                case 9:
                    dataLayout.setVisibility(View.VISIBLE);
                    premiumView.setVisibility(View.GONE);
                    dataField1View.setVisibility(View.VISIBLE);
                    dataField1View.setText(R.string.watchlist_today_lo);
                    dataField2View.setText(R.string.watchlist_pct_52w_today_lo);
                    dataField2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stock_item_small_text_size));
                    break;
            }
        }
    }

    /**
     * Applies a data-type selection: it switches the row display mode, requests quotes for the new
     * type and relabels the header. A null array is ignored and leaves the previous selection in
     * place.
     */
    private void setDataTypePosition(int... position) {
        if (position == null){
            return;
        }
        // Stores the caller's array itself rather than a copy, so later writes to element 0, as in
        // onItemClick, change this state too.
        this.dataTypePosition = position;
        // find the innermost adapter
        ListAdapter wrappedListAdapter = listAdapter.getWrappedAdapterAt(0);
        // Unwraps every wrapper level, unlike the single-level unwrap in the action listener, so a
        // StockListAdapter is found at any depth.
        while (wrappedListAdapter instanceof WrapperListAdapter) {
            wrappedListAdapter = ((WrapperListAdapter) wrappedListAdapter).getWrappedAdapter();
        }
        if (wrappedListAdapter instanceof StockListAdapter) {
            ((StockListAdapter) wrappedListAdapter).setMode(dataTypeIndexMap[dataTypePosition[0]]);
        }
        // Quotes are requested again because the type_id sent depends on the new selection.
        requestQuotes();
        updateHeaderLabels(dataTypeIndexMap[dataTypePosition[0]]);
    }

    /**
     * Records the sort mode for the current zoom state, restyles the header so only the active
     * column is highlighted, then re-sorts the rows. Mode 0 means no column is highlighted and
     * server order is kept.
     */
    private void setSortMode(int sortMode) {
        // Zoom and normal mode keep separate sort choices, and sortStockList reads back the key
        // that matches the current zoom flag.
        if (setting.getBooleanExtra("zoom", false)) {
            setting.putExtra("related_securities_sorting_zoom", sortMode);
        } else {
            setting.putExtra("related_securities_sorting", sortMode);
        }
        // Every header view first gets the theme shadow for the current market, so a column
        // highlighted by an earlier mode loses its black shadow before the new one gets it.
        PreferenceStore.saveSortingSettings(getActivity(), setting);

        ((TextView)sortCodeView).setShadowLayer(1 , 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        ((TextView)dataField1View).setShadowLayer(1 , 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        ((TextView)dataField2View).setShadowLayer(1 , 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        ((TextView)changeView).setShadowLayer(1 , 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        ((TextView)pctChangeView).setShadowLayer(1 , 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        ((TextView)premiumView).setShadowLayer(1 , 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
        switch (sortMode) {
            case 1:
                sortCodeView.setSelected(true);
                ((TextView)sortCodeView).setShadowLayer(1 , 1, 1, getResources().getColor(R.color.black));
                dataField1View.setSelected(false);
                dataField2View.setSelected(false);
                changeView.setSelected(false);
                pctChangeView.setSelected(false);
                premiumView.setSelected(false);
                break;
            // Mode 2 marks both the first data column and the premium header as selected, because
            // the premium header takes that column's place for the NAV type.
            case 2:
                sortCodeView.setSelected(false);
                dataField1View.setSelected(true);
                dataField1View.setShadowLayer(1 , 1, 1, getResources().getColor(R.color.black));
                dataField2View.setSelected(false);
                changeView.setSelected(false);
                pctChangeView.setSelected(false);
                premiumView.setSelected(true);
                break;
            case 3:
                sortCodeView.setSelected(false);
                dataField1View.setSelected(false);
                dataField2View.setSelected(true);
                dataField2View.setShadowLayer(1 , 1, 1, getResources().getColor(R.color.black));
                changeView.setSelected(false);
                pctChangeView.setSelected(false);
                premiumView.setSelected(false);
                break;
            case 4:
                sortCodeView.setSelected(false);
                dataField1View.setSelected(false);
                dataField2View.setSelected(false);
                changeView.setSelected(true);
                changeView.setShadowLayer(1 , 1, 1, getResources().getColor(R.color.black));
                pctChangeView.setSelected(false);
                premiumView.setSelected(false);
                break;

            case 5:
                sortCodeView.setSelected(false);
                dataField1View.setSelected(false);
                dataField2View.setSelected(false);
                changeView.setSelected(false);
                pctChangeView.setSelected(true);
                pctChangeView.setShadowLayer(1 , 1, 1, getResources().getColor(R.color.black));
                premiumView.setSelected(false);
                break;
            case 0:
                sortCodeView.setSelected(false);
                dataField1View.setSelected(false);
                dataField2View.setSelected(false);
                changeView.setSelected(false);
                pctChangeView.setSelected(false);
                premiumView.setSelected(false);
                break;
            default:
                break;
        }
        // Sorting runs after the mode has been saved, because sortStockList reads the mode back
        // from the setting.
        sortStockList();
    }

    /**
     * Rebuilds displayedStocks from stockList and orders it by the saved sort mode. Modes 2 to 5
     * sort descending and mode 1 ascending by code; 0 and any unknown mode keep server order.
     * Collections.sort is stable, so equal values keep their server order.
     */
    private void sortStockList() {
        // The list is refilled in place because the row adapters hold this same list instance.
        displayedStocks.clear();
        displayedStocks.addAll(stockList);

        // The zoom key, when zoom is on, replaces the normal key, mirroring where setSortMode
        // wrote the value.
        int sortMode = setting.getIntExtra("related_securities_sorting", 0);
        if (setting.getBooleanExtra("zoom", false)) {
            sortMode = setting.getIntExtra("related_securities_sorting_zoom", 0);
        }

        switch (sortMode) {
            case 1:
                stockComparator.setAscending(true);
                stockComparator.setSortKey("code", 0);
                Collections.sort(displayedStocks, stockComparator);
                break;
            case 2:
                stockComparator.setAscending(false);
                // The second argument is 2 when popup row 1 (volume/turnover) is selected and 1
                // otherwise. For example, row 1 in mode 2 sorts by "volume" with 2, and row 0 in
                // mode 3 sorts by "pct_change" with 1.
                stockComparator.setSortKey((getDataTypeFields(dataTypeIndexMap[dataTypePosition[0]]))[0], dataTypePosition[0] == 1 ? 2 : 1);
                Collections.sort(displayedStocks, stockComparator);
                break;
            case 3:
                stockComparator.setAscending(false);
                stockComparator.setSortKey((getDataTypeFields(dataTypeIndexMap[dataTypePosition[0]]))[1], dataTypePosition[0] == 1 ? 2 : 1);
                Collections.sort(displayedStocks, stockComparator);
                break;
            case 4:
                stockComparator.setAscending(false);
                stockComparator.setSortKey((new String[]{"change", "pct_change"})[0], 1);
                Collections.sort(displayedStocks, stockComparator);
                break;
            case 5:
                stockComparator.setAscending(false);
                stockComparator.setSortKey((new String[]{"change", "pct_change"})[1], 1);
                Collections.sort(displayedStocks, stockComparator);
                break;
        }

        // Notifying the outer adapter is enough for the rows to redraw from displayedStocks.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the header and row layouts between zoom and normal mode, then re-applies the stored
     * data type and sort mode. Only header layouts that contain a change column take part.
     */
    private void applyDataTypeLayout(View parentView) {
        if (changeView != null) {
            // Zoom shows the extra change column and hides the left margin spacer; normal mode
            // does the reverse. The row layout is switched to match.
            if (setting.getBooleanExtra("zoom", false)) {
                dataTypePosition = setting.getIntArrayExtra("related_securities_data_type_position_zoom");
            } else {
                dataTypePosition = setting.getIntArrayExtra("related_securities_data_type_position");
            }
            if (setting.getBooleanExtra("zoom", false)) {
                headerView.findViewById(R.id.layout_data_column_change).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.layout_data_column_margin_left).setVisibility(View.GONE);
                // This inspects only the first wrapped adapter: a StockListAdapter has its layout
                // set directly, and an ExpandableStockAdapter passes it on to the
                // LatestSearchStockAdapter inside it.
                ListAdapter wrappedListAdapter = listAdapter.getWrappedAdapterAt(0);
                if (wrappedListAdapter instanceof StockListAdapter) {
                    ((StockListAdapter) wrappedListAdapter).setLayout(R.layout.lite_list_item_latest_search_stock_zoom, true);
                    if (dataTypePosition != null){
                        setDataTypePosition(dataTypePosition);
                    }
                } else if (wrappedListAdapter instanceof ExpandableStockAdapter) {
                    ListAdapter listAdapter = ((ExpandableStockAdapter) wrappedListAdapter).getWrappedAdapter();
                    ((LatestSearchStockAdapter)listAdapter).setLayout(R.layout.list_expandable_item_latest_search_stock_zoom, true);
                    if (dataTypePosition != null){
                        setDataTypePosition(dataTypePosition);
                    }
                }
            } else {
                headerView.findViewById(R.id.layout_data_column_change).setVisibility(View.GONE);
                headerView.findViewById(R.id.layout_data_column_margin_left).setVisibility(View.VISIBLE);
                ListAdapter wrappedListAdapter = listAdapter.getWrappedAdapterAt(0);
                if (wrappedListAdapter instanceof StockListAdapter) {
                    ((StockListAdapter) wrappedListAdapter).setLayout(R.layout.lite_list_item_latest_search_stock, false);
                    if (dataTypePosition != null){
                        setDataTypePosition(dataTypePosition);
                    }
                } else if (wrappedListAdapter instanceof ExpandableStockAdapter) {
                    ListAdapter listAdapter = ((ExpandableStockAdapter) wrappedListAdapter).getWrappedAdapter();
                    ((LatestSearchStockAdapter)listAdapter).setLayout(R.layout.list_expandable_item_latest_search_stock, false);
                    if (dataTypePosition != null){
                        setDataTypePosition(dataTypePosition);
                    }
                }
            }
            // The sort mode is re-applied for the current zoom state, which also re-sorts the rows
            // and refreshes the column highlight.
            int select = setting.getIntExtra("related_securities_sorting", 0);
            setSortMode(setting.getBooleanExtra("zoom", false) ? setting.getIntExtra("related_securities_sorting_zoom", 0) : select);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the live quote controller. The old one is deactivated and released first, so only
     * one controller is feeding the rows.
     */
    @Override
    protected void onDataRefresh() {
        if (quoteStreamer != null) {
            if (quoteStreamer.isActivated()) {
                quoteStreamer.deactivateView();
            }
            quoteStreamer.release();
            quoteStreamer = null;
        }
        quoteStreamer = new ChartController(getActivity()) {
            @Override
            public void doRefresh() {
                // Updates from the controller redraw the list only while handles(null) is true.
                if (!WatchlistFragment.this.handles(null)) {
                    return;
                }
                WatchlistFragment.getListAdapter(WatchlistFragment.this).notifyDataSetChanged();
            }
        };
        // The controller is initialized, set to immediate update mode and then activated, in that
        // order, before it is handed to the row adapter.
        quoteStreamer.initialize();
        quoteStreamer.getController().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
        quoteStreamer.activate();

        // find the innermost adapter
        ListAdapter wrappedListAdapter = listAdapter;
        // The new controller goes to the innermost LatestSearchStockAdapter, replacing whatever
        // controller the adapter was built with.
        while (wrappedListAdapter instanceof WrapperListAdapter) {
            wrappedListAdapter = ((WrapperListAdapter) wrappedListAdapter).getWrappedAdapter();
        }
        if (wrappedListAdapter instanceof LatestSearchStockAdapter) {
            ((LatestSearchStockAdapter) wrappedListAdapter).setChartLoader(quoteStreamer);
        }
        // Without a pending refresh the base refresh tick runs; otherwise only the rows are
        // redrawn.
        if (!pendingRefresh) {
            onRefreshTick();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a request for a type: 1 gets main flags 248 and 2 gets 136, both with mode flags 0.
     * Any other type yields null.
     */
    @Override
    protected Request createRequest(int requestType) {

        Request request = new Request();

        switch (requestType) {
            case 1:
                request.addMainAndModeFlags(248, 0);
                break;
            case 2:
                request.addMainAndModeFlags(136, 0);
                break;
            default:
                return null;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_watchlist, container, false);
        // The top margin is cleared so the list sits flush with its container. This only happens
        // when the inflated view already has FrameLayout parameters.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = 0;
            view.setLayoutParams(layoutParams);
        }
        listView = ((ListView) view.findViewById(R.id.bounce_list_view));
        // The banner is hidden in layouts that include one.
        if (view.findViewById(R.id.layout_banner) != null) {
            view.findViewById(R.id.layout_banner).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds the header views, the stock lists and the adapter chain, and reads display settings.
     * It needs setting to be loaded already by onRestoreState.
     */
    @Override
    protected void onViewCreated(View view) {
        // The header is inflated against the list view for layout parameters but not attached yet;
        // onBindViews adds it as a header row.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_watchlist_header, listView, false);
        headerView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.watch_list_stock_header);
        sortCodeView = headerView.findViewById(R.id.text_view_sort_code);
        dataLayout = (TextView) (headerView.findViewById(R.id.text_view_header_low_high));
        premiumView = (TextView) (headerView.findViewById(R.id.text_view_header_premium));
        dataField1View = (TextView) (headerView.findViewById(R.id.text_view_sort_data_field_1));
        dataField2View = (TextView) (headerView.findViewById(R.id.text_view_sort_data_field_2));
        changeView = (TextView) (headerView.findViewById(R.id.text_view_header_change));
        pctChangeView = (TextView) (headerView.findViewById(R.id.text_view_header_pct_change));
        if (changeView != null) {
            changeView.setText(R.string.watchlist_chg);
            pctChangeView.setText(R.string.watchlist_chg_pct);
        }

        stockComparator = new StockComparator();
        stockCodes = new ArrayList<Integer>();
        // Stock lists survive view recreation and are created only once, so data already received
        // stays visible while new requests are pending.
        if (stockList == null) {
            stockList = new ArrayList<Stock>();
            displayedStocks = new ArrayList<Stock>();
        }

        dataDisplayLevel = setting.getIntExtra("data_display_level", 2);

        // Level 1 with trading builds an expandable adapter on the trade layout with the trade
        // function hidden, and level 1 without trading builds a plain StockListAdapter. Every
        // other level always builds an expandable LatestSearchStockAdapter and only switches its
        // trade options.
        if (dataDisplayLevel == 1) {
            if (isTradeAvailable() && tradeEnabled) {
                LatestSearchStockAdapter latestAdapter = new LatestSearchStockAdapter(getActivity(), displayedStocks, quoteStreamer, this);
                latestAdapter.setTradeOptions(true, BrokerPrefs.getHkBroker(getActivity()));
                latestAdapter.setTradeFunctionVisible(false);
                ExpandableStockAdapter expandableAdapter = new ExpandableStockAdapter<>(latestAdapter, R.id.layout_expand_trade, this);
                listAdapter = new SectionedListAdapter<Stock, String>(getActivity(), expandableAdapter, R.layout.list_item_header);
            } else {
                StockListAdapter stockListAdapter = new StockListAdapter(getActivity(), displayedStocks);
                listAdapter = new SectionedListAdapter<Stock, String>(getActivity(), stockListAdapter, R.layout.list_item_header);
            }
        } else {
            LatestSearchStockAdapter latestAdapter = new LatestSearchStockAdapter(getActivity(), displayedStocks, quoteStreamer, this);
            latestAdapter.setTradeOptions((isTradeAvailable() && tradeEnabled), BrokerPrefs.getHkBroker(getActivity()));
            ExpandableStockAdapter expandableAdapter = new ExpandableStockAdapter<>(latestAdapter, this);
            listAdapter = new SectionedListAdapter<Stock, String>(getActivity(), expandableAdapter, R.layout.list_item_header);
        }
        // Installs the section header's trade toggle state and its click handler.
        listAdapter.setActionSelected(tradeEnabled);
        listAdapter.setActionClickListener(actionClickListener);
        // Identity mapping for the four popup entries. Positions 0 to 3 pick data types 0 to 3 for
        // fields, labels, request type and row mode.
        dataTypeIndexMap = new int[]{0, 1, 2, 3};
        dataTypeNames = new ArrayList<String>();
        dataTypeNames.add(getString(R.string.data_type_chg_chg_pct));
        dataTypeNames.add(getString(R.string.data_type_volume_turnover));
        dataTypeNames.add(getString(R.string.data_type_pe_yield));
        dataTypeNames.add(getString(R.string.data_type_nav_update_premium));


        // The bottom bar is created hidden or shown according to trade availability; onScroll
        // later hides it at the end of the list.
        bottomBar = BottomBar.create(true, view, this);
        if (isTradeAvailable()) {
            bottomBar.show();
        }
        // Applies the stored zoom layout, data type and sort mode as soon as the adapter chain
        // exists.
        applyDataTypeLayout(view);
    }

    /**
     * Loads settings before any views are built: the shared setting, the default stock code, the
     * stored data type for the zoom state, and the trade toggle.
     */
    @Override
    protected void onRestoreState(Bundle state) {
        setting = ((MainActivity) getActivity()).getSetting();
        // The default code for the market is converted to an int after the replaceAll, with
        // parseIntSafe handling the conversion.
        stockCode = AppUtils.parseIntSafe(PortfolioManager.getInstance().getDefaultCodeFor(getContext(), StockCodes.Market.HK).replaceAll(".HK", ""));
        if (setting.getBooleanExtra("zoom", false)) {
            dataTypePosition = setting.getIntArrayExtra("related_securities_data_type_position_zoom");
        } else {
            dataTypePosition = setting.getIntArrayExtra("related_securities_data_type_position");
        }
        tradeEnabled = PreferenceStore.isWatchlistTradingEnabled(getActivity());
    }

    /**
     * Event 10 opens the data-type popup with the current row preselected, and event 54 re-applies
     * the zoom layout. Other ids go to the base handler.
     */
    @Override
    public void onEventClick(int eventId, View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (eventId) {
            case 10:
                if (setting.getBooleanExtra("zoom", false)) {
                    // Zoom mode uses the popup variant that also takes a default label.
                    mainActivity.showListPopupWithSelection(view, getString(R.string.popup_window_desp), "", dataTypeNames, this, dataTypePosition[0], true, getString(R.string.data_type_chg_chg_pct));
                }else {
                    mainActivity.showListPopup(view, R.string.popup_window_desp, dataTypeNames, this, dataTypePosition[0]);
                }
                break;
            case 54:
                applyDataTypeLayout(getView());
                break;
            default:
                super.onReceiveEvent(eventId);
                break;
        }
    }

    /**
     * Attaches the header and adapter to the list, registers listeners, and applies the stored
     * data type and sort mode, which also sends a quote request.
     */
    @Override
    protected void onBindViews(View view) {
        // The header is added before setAdapter and passed as not selectable, so taps on it do not
        // reach onItemClick as a row. Older Android versions reject addHeaderView after an adapter
        // has been set.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The scroll listener that toggles the bottom bar is only used when rows are not at
        // display level 1.
        if (dataDisplayLevel != 1) {
            listView.setOnScrollListener(this);
        }
        // Logged-in users with full access get no pull-to-refresh header. Everyone else gets a
        // pull-to-refresh that calls back into this fragment.
        if (((MainActivity) getActivity()).isLoggedIn() && ((MainActivity) getActivity()).hasFullAccess()) {
            ((BounceListView) listView).setBouceRefreshHeaderVisibility(View.INVISIBLE);
        } else {
            ((BounceListView) listView).setOnRefreshListener(this);
        }
        sortCodeView.setOnClickListener(this);
        dataField1View.setOnClickListener(this);
        dataField2View.setOnClickListener(this);
        if (changeView != null) {
            changeView.setOnClickListener(this);
            pctChangeView.setOnClickListener(this);
        }
        premiumView.setOnClickListener(this);
        setDataTypePosition(dataTypePosition);
        if (setting.getBooleanExtra("zoom", false)) {
            setSortMode(setting.getIntExtra("related_securities_sorting_zoom", 0));
        } else {
            setSortMode(setting.getIntExtra("related_securities_sorting", 0));
        }

        String defaultBroker = BrokerPrefs.getHkBroker(getActivity());
        // The popup menu starts with the current trade state and is updated again on every long
        // press.
        stockPopupMenu = new WatchlistPopupMenu(getActivity(), stockMenuListener, ((isTradeAvailable() && tradeEnabled)), defaultBroker);
        bottomBar.update();
    }

    /**
     * When a row is expanded, the controller is queried for that stock's code so the expanded
     * content can be filled. Nothing happens before onDataRefresh has created a controller.
     */
    @Override
    public void onItemExpanded(Object item) {
        if(quoteStreamer == null) {
            return;
        }
        Stock stock = (Stock) item;
        int code = stock.getIntExtra("code", 0);
        quoteStreamer.queryByIndexes(code);
    }

    /**
     * The controller is released with the view, and the field is cleared so a later onDataRefresh
     * starts from scratch.
     */
    @Override
    public void onDestroyView() {
        if (quoteStreamer != null) {
            quoteStreamer.release();
            quoteStreamer = null;
        }
        super.onDestroyView();
    }

    /**
     * Stops live updates and base refreshes while the fragment is not visible; onDataRefresh and
     * onResume start them again.
     */
    @Override
    public void onPause() {
        if (quoteStreamer != null && quoteStreamer.isActivated()) {
            quoteStreamer.deactivateView();
        }
        super.stopRefresh();
        super.onPause();
    }

    /**
     * The code is kept so onResume re-requests the same list.
     */
    public void requestStockDetail(int code) {
        // Marking the request lets the quote response that follows send the news request even
        // while a refresh is pending.
        refreshRequested = true;
        stockCode = code;
        Request request = getRequest(1);
        request.putExtra("code", stockCode);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).sendRequest(request, this);
        }
    }

    /**
     * Re-requests the watchlist codes for stockCode each time the fragment resumes, which starts
     * the codes, quotes and news chain in onResponse2.
     */
    @Override
    public void onResume() {
        super.onResume();
        Request request = getRequest(1);
        request.putExtra("code", stockCode);
        ((MainActivity) getActivity()).sendRequest(request, this);
        // Repeats the pull-to-refresh choice from onBindViews, since login or access may have
        // changed while the fragment was paused.
        if (((MainActivity) getActivity()).isLoggedIn() && ((MainActivity) getActivity()).hasFullAccess()) {
            ((BounceListView) listView).setBouceRefreshHeaderVisibility(View.INVISIBLE);
        } else {
            ((BounceListView) listView).setBouceRefreshHeaderVisibility(View.VISIBLE);
            ((BounceListView) listView).setOnRefreshListener(this);
        }

        // Clearing the flag lets the next quote response request news again.
        pendingRefresh = false;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Handles the header sort taps, trade buttons and chart taps. The current sort mode is read
     * from the zoom or normal key so the taps below can toggle relative to it.
     */
    @Override
    public void onClick(View view) {
        int select = setting.getIntExtra("related_securities_sorting", 0);
        if (setting.getBooleanExtra("zoom", false)) {
            select = setting.getIntExtra("related_securities_sorting_zoom", 0);
        }
        switch (view.getId()) {
            case R.id.text_view_trading_btn:
                {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        String defaultBroker = BrokerPrefs.getHkBroker(getActivity());
                        // With no default broker the user picks one first; the dialog callback
                        // opens the watchlist trading page, so the rest of this case is skipped.
                        if (defaultBroker == null) {
                            BrokerSelectionDialog.newInstance(0, true, brokerId -> openWatchlistPage(brokerId))
                                    .show(getChildFragmentManager(), BrokerSelectionDialog.TAG);
                            return;
                        }
                        // The broker id picks which trading flow to start. An id that matches no
                        // case does nothing.
                        switch (defaultBroker) {
                            case "AATG":
                                mainActivity.startAatgTrading(null, 22, 0, "watchlist");
                                break;
                            case "MIVONIX":
                                mainActivity.startMivonixTrading(null, 22, 0, "watchlist");
                                break;
                            case "KGCL":
                                mainActivity.startKgclTrading(null, 22, 0, "watchlist");
                                break;
                            case "USSL":
                                mainActivity.startUsslTrading(null, 22, 0, "watchlist");
                                break;
                            case "BCHK":
                                mainActivity.startBchkTrading(null, 22, 0, "watchlist");
                                break;
                            case "BOCM":
                                mainActivity.startBocmTrading(null, 22, 0, "watchlist");
                                break;
                            case "CBHK":
                                mainActivity.startCbhkTrading(null, 22, 0, "watchlist");
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Tapping the code column toggles between sorting by code and server order.
            case R.id.text_view_sort_code:
                if (select != 1) {
                    setSortMode(1);
                } else {
                    setSortMode(0);
                }
                break;
            // Both data columns share one cycle: 0 goes to 2, then 3, then 0. When the premium
            // header is visible, mode 2 belongs to it, so a tap here from 0 or 2 goes to 3, and
            // from 3 back to 0.
            case R.id.text_view_sort_data_field_1:
            case R.id.text_view_sort_data_field_2:
                if (select != 2) {
                    if (select == 3) {
                        setSortMode(0);
                        break;
                    }
                    if (!premiumView.isShown()) {
                        setSortMode(2);
                        break;
                    }
                }
                setSortMode(3);
                break;
            // The premium header toggles between sorting by the first data field (mode 2) and
            // server order.
            case R.id.text_view_header_premium:
                if (select != 2) {
                    setSortMode(2);
                } else {
                    setSortMode(0);
                }
                break;
            // Both change headers cycle 0, 4 (change), 5 (percent change), 0.
            case R.id.text_view_header_change:
            case R.id.text_view_header_pct_change:
                if (select != 4) {
                    if (select != 5) {
                        setSortMode(4);
                    } else {
                        setSortMode(0);
                    }
                } else {
                    setSortMode(5);
                }
                break;
            // Buttons carry their Stock as the view tag; buy-side and third-party buttons all use
            // side 1.
            case R.id.btn_buy:
            case R.id.btn_buy_2:
            case R.id.btn_third_party:
            case R.id.btn_third_party_2:
                {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        mainActivity.handleBidAskClick((Stock) view.getTag(), 22, 1, "watchlist");
                    }
                }
                break;
            case R.id.btn_sell:
            case R.id.btn_sell_2:
                {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        mainActivity.handleBidAskClick((Stock) view.getTag(), 22, 2, "watchlist");
                    }
                }
                break;
            // The stock id is stored as a tag keyed by the chart view's own id. It is saved into
            // the chart setting before the stock and chart page are opened, and a missing id means
            // the tap is ignored.
            case R.id.layout_chart:
                String stockId = (String) view.getTag(view.getId());
                MainActivity activity = (MainActivity) getActivity();
                if (stockId != null) {
                    ChartSetting chartSetting = activity.getChartSetting();
                    chartSetting.putExtra("from_page", 16);
                    chartSetting.putExtra("stock_id", stockId);
                    PreferenceStore.saveStockIds(activity, chartSetting);
                    AppUtils.openStock(getActivity(), stockId);
                    activity.openPage(AppUtils.getChartTypeByFlag(setting, false));
                }
                break;
        }
    }

    /**
     * Handles two kinds of click: a row in the data-type popup, which also reports to this
     * listener, and a stock row in the watchlist.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity activity = (MainActivity) getActivity();
        if (parent.getAdapter() instanceof PopupListAdapter) {
            activity.dismissPopup();
            // Writes into the stored array, so the setting that holds it sees the new position
            // before it is persisted.
            dataTypePosition[0] = position;
            if (setting.getBooleanExtra("zoom", false)) {
                setting.putExtra("related_securities_data_type_position_zoom", dataTypePosition);
            } else {
                setting.putExtra("related_securities_data_type_position", dataTypePosition);
            }
            PreferenceStore.saveMarketCategoryPositions(activity, setting);
            setDataTypePosition(dataTypePosition);
            // Sorting resets to server order because the old sort key belonged to the previous
            // data type's fields.
            setSortMode(0);
        } else {
            // The header row shifts positions by one. Subtracting the header count gives the
            // adapter position, and a negative result means the header itself was hit.
            position -= listView.getHeaderViewsCount();
            if (position >= 0) {
                Object item = listAdapter.getItem(position);
                if (item instanceof Stock) {
                    activity.showPage(((Stock) item).getIntExtra("code", 0));
                }
            }
        }
    }

    /**
     * Shows the per-stock popup menu with trade options refreshed from the current broker and
     * toggle state.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter includes the header row, so a long press on the header returns a
        // non-Stock item and shows nothing.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Stock) {
            Stock stock = (Stock) item;
            String defaultBroker = BrokerPrefs.getHkBroker(getActivity());
            stockPopupMenu.updateTradingMenu(((isTradeAvailable() && tradeEnabled)), defaultBroker);
            stockPopupMenu.updateItemVisibility(true, false);
            stockPopupMenu.show(view, stock);
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    /**
     * Hides the bottom bar once the last row is on screen so it does not cover that row. For
     * example, with first 10, visible 8 and total 18, 18 >= 18 and the bar hides. The bar is only
     * managed while trading is available.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isTradeAvailable()) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                bottomBar.hide();
            } else {
                bottomBar.show();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Handles the three request types as a chain: watchlist codes lead to a quote request, quotes
     * lead to a news request, and news sets flags on the stocks. Every type then applies pending
     * expansion and refreshed trade options.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResponse2(Response response) {
        super.onResponse2(response);

        // The original request comes back inside the response, so its main flags choose the branch
        // and its extras, such as "quality", are read back.
        Request request = response.getParcelableExtra("request");
        Header header = response.getParcelableExtra("header");
        int status;
        // 136: quotes of the codes, 248: watchlist codes, 300: news indicators
        switch (request.getMainFlags()) {
            case 136:
                // A missing status defaults to 5 and counts as failure. On failure the
                // pull-to-refresh spinner is stopped and the current rows are kept.
                status = response.getIntExtra("status", 5);
                if (status != 0) {
                    ((BounceListView) listView).setRefreshing(false);
                    return;
                }
                // stockList is replaced and sections are cleared before sorting, so section labels
                // set below apply to the new rows.
                List<Stock> list = response.getParcelableArrayListExtra("body");
                stockList.clear();
                stockList.addAll(list);
                listAdapter.clearAll();
                sortStockList();
                ((BounceListView) listView).setRefreshing(false);

                // Chooses section labels from the quality that was requested. Each label is the
                // text, then ";" and a formatted update time, then the trade footer where one is
                // appended.
                int select = request.getIntExtra("quality", -1);
                switch (select) {
                    case 1:
                        String sectionText;
                        if (((MainActivity) getActivity()).hasFullAccess()) {
                            sectionText = getString(R.string.auto_update_streaming);
                        } else if (displayedStocks.size() > 20) {
                            sectionText = getString(R.string.real_time_1_20);
                        } else {
                            sectionText = getString(R.string.real_time_request);
                        }

                        // The update time is left blank for full-access users.
                        String updateTime = !((MainActivity) getActivity()).hasFullAccess() ? LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))) : "";
                        listAdapter.setItemAt(0, sectionText + ";" + updateTime);

                        if (displayedStocks.size() > 20) {
                            String delayedSectionLabel = getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update1", 0L))) + getTradeFooter();
                            listAdapter.setItemAt(20, delayedSectionLabel);
                        }
                        break;
                    // Quality 2 gives a single delayed section using "last_update".
                    case 2:
                        listAdapter.setItemAt(0, getString(R.string.delay_15_mins) + ";" + LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))) + getTradeFooter());
                        break;
                    case 0:
                        String requestText = getString(R.string.real_time_request);
                        String requestUpdateTime = LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L)));
                        listAdapter.setItemAt(0, requestText + ";" + requestUpdateTime + getTradeFooter());
                        break;
                    default:
                        break;
                }

                // A response that arrives while a refresh is pending and was not asked for by this
                // fragment stops here, so no news request is sent for it.
                if (pendingRefresh && !refreshRequested) {
                    break;
                } else {
                    refreshRequested = false;
                }

                Request request1 = new Request();
                request1.setAction(logTag);
                request1.addMainFlags(300);
                request1.putExtra("language", setting.getIntExtra("language", 0));
                // The news request takes the codes as a plain int array rather than the Integer
                // list used for quotes.
                int[] quoteCodeList = new int[stockCodes.size()];
                for (int i = 0; i < quoteCodeList.length; i++) {
                    quoteCodeList[i] = stockCodes.get(i);
                }
                request1.putExtra("code_list", quoteCodeList);
                ((MainActivity) getActivity()).sendRequest(request1, this);
                break;
            case 248:
                status = response.getIntExtra("status", 5);
                // Status 6 empties the codes, stocks and sections so an empty list is shown. Any
                // other non-zero status leaves the current data untouched.
                if (status == 6) {
                    stockCodes.clear();
                    stockList.clear();
                    listAdapter.clearAll();
                    sortStockList();
                    ((BounceListView) listView).setRefreshing(false);
                    return;
                }
                if (status != 0) {
                    return;
                }
                ArrayList<Integer> codes = response.getIntegerArrayListExtra("body");
                stockCodes.clear();
                stockCodes.addAll(codes);
                // Each new code list immediately triggers a quote request for it.
                requestQuotes();
                break;
            case 300:
                status = response.getIntExtra("status", 5);
                if (status != 0) {
                    return;
                }
                List<News> newsList = response.getParcelableArrayListExtra("body");
                // For each news entry, the first stock with the same code gets its indicator.
                // Entries without a matching stock are ignored. displayedStocks holds the same
                // objects, so visible rows see the change.
                for (News news : newsList) {
                    int code1 = news.getIntExtra("stock_code", 0);
                    Iterator<Stock> iterator = stockList.iterator();
                    while (iterator.hasNext()) {
                        Stock stock = iterator.next();
                        if (stock.getIntExtra("code", 0) == code1) {
                            stock.putExtra("has_news", news.getIntExtra("news_indicator", 0));
                            break;
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
                break;
        }
        // A deferred expansion from the trade toggle is applied to the first non-banner Stock in
        // the outer adapter. The scroll is posted so it runs after the list is laid out again.
        if (expandPending) {
            expandPending = false;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                Object item = listAdapter.getItem(i);
                if (item instanceof Stock && !((Stock) item).getBooleanExtra("is_banner", false)) {
                    ((Stock) item).putExtra("item_expand", true);
                    break;
                }
            }
            listView.post(() -> scrollToTop());
        }

        // find the innermost adapter
        ListAdapter wrappedListAdapter = listAdapter;
        // Trade options go to the innermost row adapter after every response, so they follow any
        // broker or availability change made elsewhere.
        while (wrappedListAdapter instanceof WrapperListAdapter) {
            wrappedListAdapter = ((WrapperListAdapter) wrappedListAdapter).getWrappedAdapter();
        }
        if (wrappedListAdapter instanceof LatestSearchStockAdapter) {
            ((LatestSearchStockAdapter) wrappedListAdapter).setTradeOptions((isTradeAvailable() && tradeEnabled), BrokerPrefs.getHkBroker(getActivity()));
        }
        listAdapter.notifyDataSetChanged();
        // Replays an idle scroll state (0) about 500 ms later on the looper of the thread that
        // handled the response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onScrollStateChanged(listView, 0);
            }
        }, 500L);
    }

    /**
     * Lets the owner of this fragment rebuild or reload it when the trade toggle cannot update the
     * current rows in place.
     */
    public interface RefreshListener {
        void onRefreshRequested();
    }
}
