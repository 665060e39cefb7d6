package com.valletro.mwinner.fragment;

import android.content.res.Configuration;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.bubble.SortableEntry;
import app.bubble.WatchlistPopupMenu;
import app.dialog.input.StockInputFragment;
import loading.LoadMoreIndicator;
import app.theme.ThemeResourceSets;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;
import controller.ChartController;
import watchlist.WatchlistData;

import java.util.ArrayList;
import java.util.List;

/*
 * Watchlist screen. This section handles taps and long presses on list
 * rows, scroll events that feed chart data, and tab highlighting for the selected filter.
 * Members used here and declared elsewhere in the class:
 *   void requestQuotes(int... indexes)
 *   int[] toMarketIds(int... indexes)
 *   void refreshData(int... indexes)
 *   String[] getPositionPrefKeys()
 *   String getSortingPrefKey()
 *   String getMarketTag()
 *   void changeDataType(int... indexes)
 *   boolean canUseWatchlist()
 *   void filterWatchlist(int... indexes)
 *   void loadWatchlist(WatchlistData data)
 *   void requestCbbcList(int... indexes)
 *   void requestWarrantList(int... indexes)
 *   void requestTop20(int... indexes)
 *   void selectSectorAndRefresh(int... indexes)
 *   void requestTopActive(int... indexes)
 *   void requestIndexList(int... indexes)
 *   public boolean onSelect(int choice)
 */
public class WatchlistFragment extends BaseDataFragment
        implements AdapterView.OnItemClickListener, ExpandableWrapperAdapter.ExpandListener, View.OnClickListener,
        AbsListView.OnScrollListener, StockInputFragment.SelectionListener, TouchInterceptor.DragListener,
        AdapterView.OnItemLongClickListener {

    private int listMode;

    private BounceListView listView2;
    private SectionedListAdapter<Stock, Object> stockAdapter2;

    private List<Stock> displayedStocks;

    private Button allTabButton, dataTypeButton, cancelButton, confirmButton, actionButton;

    private int[] dataTypeIndexes;
    private int[] categoryIndexes;
    private int pageType;

    private View codeColumnView;
    private TextView changeHeader, changeHeader2, priceLabel, changeLabel;
    private View accountView;

    private Setting settings;

    private boolean autoUpdate = false;
    private WatchlistData watchlistData;

    private int filterMode;

    private WatchlistPopupMenu contextMenu;
    private List<SortableEntry> constituentCategories;
    private boolean isTradingEnabled = false;

    private boolean bannerLoaded = false;
    private ArrayList<Pair<Integer, String>> choices;
    private boolean autoSelect = false;

    private ArrayList<Stock> stockList;

    private ChartController chartController;

    private LoadMoreIndicator dataLoader;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MainActivity activity = (MainActivity) getActivity();
        if (parent.getAdapter() instanceof PopupListAdapter) {
            isTradingEnabled = true;
            // The chosen array is edited in place, so the field itself (dataTypeIndexes for mode
            // 1, categoryIndexes otherwise) keeps the new position.
            int[] indexes = filterMode == 1 ? dataTypeIndexes : categoryIndexes;
            if (filterMode != 6) {
                activity.dismissPopup();
                // Mode 2 changes only the second slot and keeps slot 0; every other mode writes
                // the tapped position into every slot.
                if (filterMode == 2) {
                    indexes[1] = position;

                } else {
                    for (int i = 0; i < indexes.length; i++) {
                        indexes[i] = position;
                    }
                }

                String[] keys = getPositionPrefKeys();

                // Data-type positions are stored as raw positions under keys[1], while category
                // positions are turned into market ids and stored under keys[0].
                if (filterMode == 1) {
                    settings.putExtra(keys[1], indexes);

                } else {
                    settings.putExtra(keys[0], toMarketIds(indexes));
                }

                PreferenceStore.saveMarketCategoryPositions(getActivity(), settings);

            } else {
                // Mode 6 saves nothing and uses a fresh one-element array, so the stored index
                // arrays stay as they were.
                activity.dismissPendingFragment();
                indexes = new int[]{position};
            }

            switch (filterMode) {
                case 0:
                    if (pageType == 80) {
                        requestIndexList(indexes);

                    } else if (pageType == 12) {
                        loadWatchlist(this.watchlistData);

                    } else {
                        requestQuotes(indexes);
                    }
                    break;

                case 1:
                    // Restoring stockList order and setting the sort key to 0 drops any column
                    // sort, which is why the header views are deselected below.
                    displayedStocks.clear();
                    displayedStocks.addAll(stockList);
                    settings.putExtra(getSortingPrefKey(), 0);
                    stockAdapter2.notifyDataSetChanged();
                    PreferenceStore.saveSortingSettings(getActivity(), settings);

                    int themeIndex = AppUtils.themeIndex;
                    // Shadows are skipped for theme indexes 2 and 3.
                    if (themeIndex != 2
                            && themeIndex != 3) {
                        ((TextView) codeColumnView).setShadowLayer(1, 1, 1,
                                getResources().getColor(
                                        ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                        priceLabel.setShadowLayer(1, 1, 1,
                                getResources().getColor(
                                        ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                        changeLabel.setShadowLayer(1, 1, 1,
                                getResources().getColor(
                                        ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                        // changeHeader can be null; changeHeader2 is assumed to exist whenever
                        // changeHeader does.
                        if (changeHeader != null) {
                            changeHeader.setShadowLayer(1, 1, 1, getResources().getColor(
                                    ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                            changeHeader2.setShadowLayer(1, 1, 1, getResources().getColor(
                                    ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                        }
                        ((TextView) accountView).setShadowLayer(1, 1, 1,
                                getResources().getColor(
                                        ThemeResourceSets.whiteBlackAlternate[AppUtils.themeIndex]));
                    }

                    codeColumnView.setSelected(false);
                    if (changeHeader != null) {
                        changeHeader.setSelected(false);
                        changeHeader2.setSelected(false);
                    }
                    priceLabel.setSelected(false);
                    changeLabel.setSelected(false);
                    accountView.setSelected(false);
                    refreshData(indexes);
                    break;

                case 2:
                    if (pageType == 78 ||
                            pageType == 87 ||
                            pageType == 107 ||
                            pageType == 108) {

                        requestTopActive(indexes);
                    } else {
                        requestTop20(indexes);
                    }
                    break;
                case 3:
                    changeDataType(indexes);
                    break;
                case 4:
                    requestWarrantList(indexes);
                    codeColumnView.setSelected(false);
                    priceLabel.setSelected(false);
                    changeLabel.setSelected(false);
                    accountView.setSelected(false);
                    break;
                case 5:
                    requestCbbcList(indexes);
                    codeColumnView.setSelected(false);
                    priceLabel.setSelected(false);
                    changeLabel.setSelected(false);
                    accountView.setSelected(false);
                    break;

                case 6:
                    if (choices != null) {
                        // The tapped position indexes into choices, and onSelect receives the
                        // integer half of that pair.
                        onSelect(choices.get(indexes[0]).first);
                    }
                    break;

                case 7:
                    filterWatchlist(indexes);
                    break;

                case 8:
                    selectSectorAndRefresh(indexes);
                default:
                    break;
            }
        } else {
            // Header views occupy the first list positions, so they are subtracted to get the
            // adapter index; a tap on a header gives a negative index and is ignored.
            int realPosition = position - listView2.getHeaderViewsCount();
            if (realPosition >= 0) {
                Object item = stockAdapter2.getItem(realPosition);
                if (item instanceof Stock) {
                    // Rows on the listed page types open the quote page from the code string; all
                    // other page types open by numeric id and also record the stock.
                    if (pageType != 100 &&
                            pageType != 78 &&
                            pageType != 87 &&
                            pageType != 107 &&
                            pageType != 108 &&
                            pageType != 125 &&
                            pageType != 126 &&
                            pageType != 127 &&
                            pageType != 128) {
                        Stock stock = (Stock) item;
                        int code = stock.getIntExtra("code", 0);
                        // Shenzhen codes are stored as negative ids
                        if (stock.getStringExtra("exchange") != null) {
                            if (stock.getStringExtra("exchange").contains("SZ")) {
                                code = code * -1;
                            }
                        }
                        // A 0 here means there was no usable integer code, so the string extra is
                        // parsed instead. The parsed value is not negated.
                        if (code == 0) {
                            code = AppUtils.parseIntSafe(stock.getStringExtra("code"));
                        }
                        ChartSetting chartSetting = activity.getChartSetting();
                        chartSetting.putExtra("from_page", pageType);
                        // The id is stored as a string, and it is negative for codes negated
                        // above.
                        chartSetting.putExtra("stock_id", code + "");
                        PreferenceStore.saveStockIds(activity, chartSetting);
                        AppUtils.openStockById(getActivity(), code);

                        PortfolioManager.getInstance().addStockId(code);
                        PortfolioManager.getInstance().savePortfolio(getContext());

                        // The target page is looked up from the market detected in the code's
                        // string form. It is then saved as the last accessed page.
                        int newPageSlot = ((MainActivity) getActivity()).getPageForMarket(StockCodes.detectMarket(code + ""));
                        ((MainActivity) getActivity()).openPage(newPageSlot);
                        settings.putExtra("last_access_page", newPageSlot);
                    } else {
                        String code = ((Stock) item).getStringExtra("code");
                        StockCodes.Market market = StockCodes.detectMarket(code);
                        String strippedCode = StockCodes.stripSuffix(code);
                        switch (market) {
                            case US:
                                activity.initQuotePageWithCode(strippedCode);
                                break;
                            case SZ:
                            case SH:
                                activity.setDefaultQuoteType(strippedCode);
                                break;
                            default:
                                activity.initQuotePage(strippedCode);
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        boolean isRemovable = false;
        String tag = getMarketTag();

        Object item;
        // The position goes straight to the parent's adapter, so header rows, which are not Stock
        // items, show no menu.
        item = parent.getAdapter().getItem(position);

        if (item instanceof Stock) {
            switch (pageType) {
                case 1:
                case 2:
                    isRemovable = true;
                    break;
                // These pages show a trading-only menu with no watchlist items. They return early,
                // and the menu appears only when canUseWatchlist() and autoSelect both hold.
                case 16:
                case 17:
                    if (canUseWatchlist() && autoSelect) {
                        Stock stock = (Stock) item;
                        contextMenu.updateTradingMenu(true, tag);
                        contextMenu.updateItemVisibility(false, isRemovable);
                        contextMenu.show(v, stock);
                    }
                    return true;
                case 76:
                case 77:
                case 125:
                    isRemovable = true;
                    break;
                default:
                    break;
            }
            Stock stock = (Stock) item;
            contextMenu.updateTradingMenu(canUseWatchlist() && autoSelect, tag);
            contextMenu.updateItemVisibility(true, isRemovable);
            contextMenu.show(v, stock);
        }
        // Always true, so the long press is consumed and no item click follows it.
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canUseWatchlist()) {
            // Headers are excluded from the total. For example, with first 10, visible 5, total 16
            // and 1 header, 15 >= 15 counts as at the end.
            boolean atEnd = (firstVisibleItem + visibleItemCount) >= (totalItemCount - listView2.getHeaderViewsCount());
            if (atEnd) {
                dataLoader.onScrolledToEnd();

            } else {
                dataLoader.onScrolledAwayFromEnd();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getResources() needs the fragment to be attached, so nothing runs before attach or after
        // detach.
        if (isAdded()) {
            if (chartController == null) {
                return;
            }

            // Chart data is fetched only in landscape, only when listMode is not 1, and only once
            // scrolling settles to idle, not during a fling.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int mode = listMode;
                if (mode != 1) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                        int headerCount = listView2.getHeaderViewsCount();
            /* Substract header count */
                        int visibleFirstIndex = Math.max(0,
                                view.getFirstVisiblePosition() - headerCount);
                        int visibleLastIndex = view.getLastVisiblePosition() - headerCount;

                        int totalItemCount = stockAdapter2.getCount();

                        List<Integer> indexes = new ArrayList<Integer>();

                        for (int i = visibleFirstIndex; i >= 0 &&
                                i <= visibleLastIndex &&
                                i < totalItemCount; i++) {
                            Object item = stockAdapter2.getItem(i);
                            if (item != null && item instanceof Stock) {
                                Stock stock = (Stock) item;
                                int stockCode = stock.getIntExtra("code", 0);
                                // Only codes without cached chart info are queried. The list can
                                // be empty, and the query is still made.
                                if (!chartController.hasChartInfoByIndex(stockCode)) {
                                    indexes.add(stockCode);
                                }
                            }
                        }

                        chartController
                                .queryByIndexes(indexes.toArray(new Integer[0]));
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the four buttons is selected for categoryIndexes[0] values 0 to 3. Any other
     * value leaves the current selection unchanged.
     */
    public void updateTabSelection() {
        switch (categoryIndexes[0]) {
            case 0:
                allTabButton.setSelected(true);
                dataTypeButton.setSelected(false);
                cancelButton.setSelected(false);
                confirmButton.setSelected(false);
                break;

            case 1:
                allTabButton.setSelected(false);
                dataTypeButton.setSelected(true);
                cancelButton.setSelected(false);
                confirmButton.setSelected(false);
                break;

            case 2:
                allTabButton.setSelected(false);
                dataTypeButton.setSelected(false);
                cancelButton.setSelected(true);
                confirmButton.setSelected(false);
                break;

            case 3:
                allTabButton.setSelected(false);
                dataTypeButton.setSelected(false);
                cancelButton.setSelected(false);
                confirmButton.setSelected(true);
                break;
        }
    }

    @Override
    public int getDefaultOrientation() {
        return 2;
    }
}
