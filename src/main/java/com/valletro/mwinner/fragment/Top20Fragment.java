/*
 * Shows a ranked top-20 stock list for the HK, CN or US market held in the shared
 * WatchlistSettings singleton, on top of WatchlistFragment. reloadData builds a ranking request
 * from the market, category and subtype in those settings and sends it through MainActivity, and
 * onResponse2 turns the returned stocks into the code list and section items. A flag 104 response
 * is also rewritten to HK codes and followed by a flag 420 news request, whose answer marks news
 * counts on the displayed items. The market tabs and the filter dialog write their choice into the
 * settings and then reload, while each polling round in requestQuotes re-sends the ranking request
 * with is_update true. The popupShowing flag keeps the filter dialog and the data-type dialog from
 * being open together.
 */
package com.valletro.mwinner.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.dialog.PortfolioOptionDialog;
import app.dialog.Top20Dialog;
import app.flexible.ExpandableItemBase;
import app.flexible.FlexibleItemBase;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import app.highlow.WatchlistContainerItem;
import app.highlow.WatchlistTabHeaderItem;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.WatchlistSettings;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Top20Fragment extends WatchlistFragment {
    public static final String TAG = "m2";


    /**
     * The page number is stored in the arguments, but getPage below derives the page from the
     * selected market instead of reading it.
     */
    public static Top20Fragment newInstance(int page) {
        Top20Fragment fragment = new Top20Fragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Market tab header, created in onBindViews; it is locked while a ranking request is pending
     * in reloadData and unlocked when the data is shown or the request fails.
     */
    private WatchlistTabHeaderItem sortHeader;


    @Override
    public int getPage() {
        // The market maps to a page: 3 (US) gives 140, 2 (CN) gives 141, and HK or any other value
        // gives 9; the same numbers key the saved data field and are tested in requestQuotes.
        switch (getMarketType3()) {
            case 3:
                return 140;
            case 2:
                return 141;
        }
        return 9;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    protected int getSortMode() {
        // With no activity the mode defaults to 1; mode 0 needs advanced quotes on and a market
        // other than CN, so advanced quotes on US give 0 but on CN give 1.
        if (getActivity() == null) {
            return 1;
        }
        boolean advancedQuote = ((MainActivity) getActivity()).isAdvancedQuote();
        boolean isCn = getMarketType3() == 2;
        return advancedQuote && !isCn ? 0 : 1;
    }

    @Override
    protected void setPolling(boolean polling) {
        if (getActivity() == null) {
            return;
        }
        // The page-view tag is the category prefix, then the subtype suffix, then the market code:
        // category CBBC, subtype TOPVOL and market HK give "cbbc_volume_HK", while an unlisted
        // category and subtype give "stock_HK".
        WatchlistSettings settings = WatchlistSettings.getInstance(getActivity());
        String marketCode = getMarketCode();
        String dataType = "";
        String category = settings.getCategory(marketCode);
        switch (category) {
            case "WARRANTS":
                dataType += "warrant_";
                break;
            case "CBBC":
                dataType += "cbbc_";
                break;
            case "ETF":
                dataType += "ETF_";
                break;
            case "GEM":
                dataType += "gem_";
                break;

            case "SHHK":
                dataType += "SHHKNB_";
                break;
            case "SZHK":
                dataType += "SZHKNB_";
                break;
            case "SHHK.HK":
                dataType += "SHHKSB_";
                break;
            case "SZHK.HK":
                dataType += "SZHKSB_";
                break;
            case "ALL.SH":
                dataType += "SH_AshareETF_";
                break;
            case "ALL.SZ":
                dataType += "SZ_AshareETF_";
                break;
            case "NYSE":
                dataType += "NYSE_";
                break;
            case "NASDAQ":
                dataType += "NASDAQ_";
                break;
            default:
                dataType += "stock_";
                break;
        }
        String subType = settings.getSubType(marketCode);
        switch (subType) {
            case "TOPGAIN":
                dataType += "up_";
                break;
            case "TOPLOSS":
                dataType += "down_";
                break;
            case "TOPVOL":
                dataType += "volume_";
                break;
            case "TOPTURNOVER":
                dataType += "turnover_";
                break;
            case "TOPGAINPCT":
                dataType += "change_up_";
                break;
            case "TOPLOSSPCT":
                dataType += "change_down_";
                break;
        }
        ((MainActivity) requireActivity()).runIssuerScript(false, "top20", "pageview", dataType + marketCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is not editable, so the base class does not reload it here: the ranking of the
        // selected tab is loaded as picking that tab would.
        getRecyclerView().post(this::loadPreviewAndRefresh);
    }

    @Override
    protected void onSubItemClick(View itemView) {
        // Do nothing.
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * As written here this always returns false, so setLoading(true) always takes the refreshItems
     * branch.
     */
    protected boolean isPreviewLoaded() {
        return false;
    }

    @Override
    protected void refreshItems(boolean local, boolean final1) {
        AppUtils.logDebug(TAG, "[filteringAndSorting] newRequest=" + local + " ,isPreview=" + final1);
        getDisplayItems().clear();

        buildSections();

        getRecyclerView().post(() -> loadFilteredData(final1, local));
    }

    /**
     * Updates the items to be displayed on the screen.
     *
     * Called on Main Thread.
     */
    private void loadFilteredData(boolean setlocal, boolean isPreview) {
        // Nothing below runs when getActivity() is null, isAdded() is false or isRemoving() is true.
        if (getActivity() == null || !isAdded() || isRemoving()) {
            // The update is posted, so the fragment may be detached by the time it runs; it then
            // does nothing.
            return;
        }

        // Prepare the flow to make use of new data.
        stopRefreshing();
        // The pull-to-refresh indicator is stopped, the scroll helper is reset and the header is
        // unlocked before the adapter receives the new item list.
        refreshHeader();
        if (getScrollHelper() != null)
            getScrollHelper().reset();
        if(sortHeader!=null)
            sortHeader.setLocked(false);

        getAdapter().updateDataSet(getDisplayItems());

        // Recorrect quoter params.
        if (!setlocal && !getQuoteRefresher().isRunning()) {
            getQuoteRefresher().setAdvancedQuote(((MainActivity) getActivity()).isAdvancedQuote());
            getQuoteRefresher().setCodes(getCodes2());
        }

        if (isPreview) {
            scheduleChartQuery();
        }
    }

    /**
     * Called when a data type is selected.
     *
     * Called on Main Thread.
     */
    private void onDataTypeSelected(int which) {
        // The dialog index maps to a page state: index 0 gives 4 and index 1 gives 0. This mirrors
        // selectedIndex in onEventClick, and the value is saved per page, so HK, CN and US each
        // keep their own choice.
        int[] dataTypes = new int[]{4, 0};

        WatchlistSettings.getInstance(requireActivity()).setDataField(getPage(), dataTypes[which]);
        WatchlistSettings.getInstance(requireActivity()).save(requireActivity());

        getAdapter().setPageState(dataTypes[which]);

        getSetting().putExtra("is_mix_watchlist_header_shown", true);

        rebuildHeaders();
        getAdapter().updateDataSet(getDisplayItems());
    }

    /**
     * Called when the data type dialog is dismissed.
     *
     * Called on Main Thread.
     */
    private void onDataTypeDialogDismissed(DialogInterface dialog) {
        popupShowing = false;
    }

    /**
     * Picking a tab persists the market index, then updates the scroll helper and subtitle and
     * posts a full reload through updateMarketTabs.
     */
    private WatchlistTabHeaderItem.WatchlistTabListener tabListener = new WatchlistTabHeaderItem.WatchlistTabListener() {
        @Override
        public void onTabSelected(int tabIndex) {
            setMarketType(tabIndex);
            refreshMarketTabsFrom(Top20Fragment.this,true);
        }

        @Override
        public void onEditClicked() {
            // Not available.
        }
    };

    /**
     * Pull-to-refresh performs the same reload as a filter change.
     */
    private void onHeaderEvent(RefreshLayout event) {
        refreshData();
    }

    /**
     * Quote polling is stopped and the lists are cleared before a fresh ranking request is sent.
     */
    protected void refreshData() {
        getQuoteRefresher().stop();
        clearLists();
        reloadData();
    }

    /**
     * The progress dialog is shown first; the response comes back to onResponse2 because this
     * fragment is passed as the listener.
     */
    private void sendRequest(Request request) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).showProgressDialog();
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    @Override
    protected void onBindViews(View rootView) {
        // The tab header is created before super.onBindViews, so any header list built through
        // buildHeaderItems from then on includes it; isNeedLoadData is false, so the data itself
        // is loaded from onResume.
        updateMarketTabs(false);
        sortHeader = new WatchlistTabHeaderItem(tabListener);
        sortHeader.setEditVisible(false);
        sortHeader.setHideAllTab(false);
        sortHeader.setSelectedTab(getMarketType3());

        super.onBindViews(rootView);

        getSmartRefresh().setOnRefreshListener(this::onHeaderEvent);
        updateMarketTabs(false);

        // Compact view forces page state 4, which is the first option in the data-type dialog.
        if (isCompactView()) {
            getAdapter().setPageState(4);
        }

        getFooterInfo().setHidden(false);
    }

    @Override
    protected void setLoading(boolean loading) {
        AppUtils.logDebug(TAG, "[loadPreview] showDirectly=" + loading);

        // The pull-to-refresh is finished and the raw list rebuilt in both branches. With loading
        // false the method returns when there are no codes and otherwise resets loading; with
        // loading true the list is cleared and repopulated through refreshItems.
        getSmartRefresh().finishRefresh(false);
        rebuildRawList();

        if (!loading) {
            if (getCodes2().isEmpty()) {
                return;
            }
            resetLoading();
        } else {
            if (!isPreviewLoaded()) {
                refreshItems(true, true);
            } else {
                getDisplayItems().clear();
                getAdapter().updateDataSet(getDisplayItems());
            }
            AppUtils.logInfo(TAG, "[loadPreview] finished setting up models.");
        }
    }

    @Override
    protected void onViewCreated(View rootView) {
        // The quote type forwarded is 0 for compact view and 8 otherwise, the same mapping used
        // after a view toggle in onEventClick.
        super.onViewCreated(rootView);
        ((MainActivity) requireActivity()).forwardQuoteType(isCompactView() ? 0 : 8);
    }

    protected void updateSubtitle() {
        // The title shows the display name of the saved category and the header shows the saved
        // subtype behind a prefix string, both read for the current market code.
        MainActivity activity = (MainActivity) requireActivity();
        activity.setTitleText(Top20Dialog.getDisplayName(activity, WatchlistSettings.getInstance(activity).getCategory(getMarketCode())));
        activity.updateHeaderTitle(getString(R.string.top20_sub_title_prefix,
                Top20Dialog.getDisplayName(activity, WatchlistSettings.getInstance(activity).getSubType(getMarketCode()))));
    }

    protected void updateMarketFlag() {
        WatchlistSettings setting = WatchlistSettings.getInstance(requireActivity());
        // The two ".HK" CN categories point the scroll helper at HK and every other CN category at
        // SH; getMarketType applies the same test to choose between 0 and 5.
        if (setting.cnCategory.equals("SHHK.HK")
                || setting.cnCategory.equals("SZHK.HK")) {
            getScrollHelper().setMarket(StockCodes.Market.HK);
        } else {
            getScrollHelper().setMarket(StockCodes.Market.SH);
        }
    }

    private void updateMarketTabs(boolean isNeedLoadData) {
        // For CN the market is first set to SH and then may be overridden by updateMarketFlag; a
        // market value outside 1 to 3 leaves the scroll helper unchanged.
        switch (getMarketType3()) {
            case 1:
                getScrollHelper().setMarket(StockCodes.Market.HK);
                break;
            case 2:
                getScrollHelper().setMarket(StockCodes.Market.SH);
                updateMarketFlag();
                break;
            case 3:
                getScrollHelper().setMarket(StockCodes.Market.US);
                break;
        }
        updateSubtitle();
        if (isNeedLoadData)
            getRecyclerView().post(this::loadPreviewAndRefresh);
    }
    /**
     * tabListener calls this with isNeedLoadData true, so a tab change both updates the labels and
     * reloads.
     */
    static void refreshMarketTabsFrom(Top20Fragment fragment, boolean isNeedLoadData){
        fragment.updateMarketTabs(isNeedLoadData);
    }

    /**
     * Called on Main Thread.
     */
    private void showFilterDialog() {
        // popupShowing is shared with the data-type dialog: it is set when either dialog opens and
        // cleared only by that dialog's dismiss listener, so taps while one is open are ignored.
        if (popupShowing) {
            return;
        }
        popupShowing = true;

        Top20Dialog dialog = Top20Dialog.newInstance(getMarketCode(), this::onFilterSelected);
        dialog.setDismissListener(this::onFilterDialogDismissed);
        dialog.show(getChildFragmentManager(), Top20Dialog.TAG);
    }

    /**
     * Called on Main Thread.
     */
    private void loadPreviewAndRefresh() {
        // The display list is cleared and its update posted first; reloadData then sends the
        // request whose response fills the sections.
        setLoading(true);
        reloadData();
    }

    /**
     * Called on Main Thread.
     */
    private void onFilterSelected(String category, String subType) {
        WatchlistSettings settings = WatchlistSettings.getInstance(requireActivity());

        // Only the subtype is compared, and before the settings are overwritten; a change of
        // category alone skips the header rebuild and the scroll to the top but still updates the
        // subtitle and reloads.
        boolean filterChanged = !settings.getSubType(getMarketCode()).equals(subType);
        settings.setCategoryAndType(getMarketCode(), category, subType);
        settings.save(requireActivity());


        // Update UI according to the selected filter settings.
        if (filterChanged) {
            getSetting().putExtra("is_mix_watchlist_header_shown", true);

            rebuildHeaders();

            getAdapter().smoothScrollToPosition(0);
        }

        updateSubtitle();
        refreshData();

        // For CN the scroll helper market is set again from the newly saved category.
        if (getMarketType3() == 2) {
            updateMarketFlag();
        }
    }

    /**
     * Called on Main Thread.
     */
    private void onFilterDialogDismissed(DialogInterface dialog) {
        popupShowing = false;
    }


    @Override
    public void onResponse2(Response response) {
        // Responses are dispatched on the main flags of the request that produced them; a missing
        // status reads as 5 and counts as a failure.
        Request request = response.getParcelableExtra("request");

        switch (request.getMainFlags()) {
            case 104:
                int status = response.getIntExtra("status", 5);
                if (status == 0) {
                    ArrayList codeList = response.getParcelableArrayListExtra("body");
                    getCodes2().clear();

                    // Each raw integer code is kept in response order for the news request, then
                    // the stock's code becomes a 5-digit zero-padded string, so 700 becomes
                    // "00700", and its full code is added to the code list.
                    int[] convertedCodeList = new int[codeList.size()];
                    int i = 0;
                    for (Object object : codeList) {
                        Stock stock = (Stock) object;
                        int rawCode = stock.getIntExtra("code", 0);

                        completeDataWithBinaryData(stock, true);
                        AppUtils.normalizeStock(stock);

                        // Raw codes are sent with the news request below.
                        convertedCodeList[i] = rawCode;

                        stock.removeExtra("code");

                        // Produces a 5 digits HK code.
                        stock.putExtra("code", String.format(Locale.US, "%05d", rawCode));

                        stock.putExtra("exchange", "HK");
                        stock.putExtra("stock_code_type", 1);

                        getCodes2().add(StockCodes.toFullCode(stock.getStringExtra("code")));

                        ++i;
                    }
                    buildSectionItems(false);

                    // News is requested only for responses to non-update requests, carrying the
                    // raw codes and the language of the original request, so polling rounds do not
                    // ask for it again.
                    if (!request.getBooleanExtra("is_update", false)) {
                        Request request2 = new Request();
                        request2.addMainFlags(420);
                        request2.putExtra("code_list", convertedCodeList);
                        request2.putExtra("language", request.getIntExtra("language", 0));
                        ((MainActivity) requireActivity()).sendRequest(request2, this);
                    }
                } else {
                    // A failed ranking unlocks the tab header so the user can switch market again.
                    sortHeader.setLocked(false);
                }
                break;

            // Each news entry is matched against every displayed container item by its parsed
            // code. A positive indicator is written under all three language counter keys and
            // has_news, the ex-date flag is written on every match, and the matched item is
            // redrawn.
            case 420:
                status = response.getIntExtra("status", 5);
                if (status == 0) {
                    ArrayList newsList = response.getParcelableArrayListExtra("body");
                    for (Object objectNews : newsList) {
                        News news = (News) objectNews;
                        for (AbstractFlexibleItem flexibleItem : getDisplayItems()) {
                            if (flexibleItem instanceof WatchlistContainerItem) {
                                WatchlistContainerItem containerItem = (WatchlistContainerItem) flexibleItem;
                                Stock stock = containerItem.getStock();
                                int stockCode = AppUtils.parseCode(stock.getStringExtra("code"));
                                if (stockCode == news.getIntExtra("stock_code", 0)) {
                                    int counter = news.getIntExtra("news_indicator", 0);
                                    if (counter > 0) {
                                        stock.putExtra("news_counter_en", counter);
                                        stock.putExtra("news_counter_tc", counter);
                                        stock.putExtra("news_counter_sc", counter);
                                        stock.putExtra("has_news", counter);
                                    }
                                    stock.putExtra("is_ex_date", news.getBooleanExtra("is_ex_date", false));
                                    getAdapter().updateItem(flexibleItem);
                                }
                            }
                        }
                    }
                }
                // Unlike 104 and 544, a news response returns here without passing to the base
                // class.
                return;

            // Only the ranking response to a non-update request replaces the lists and code list;
            // responses from polling rounds (is_update true) skip this and go straight to the base
            // class below.
            case 544:
                if (!request.getBooleanExtra("is_update", false)) {
                    status = response.getIntExtra("status", 5);
                    if (status == 0) {
                        ArrayList<Stock> stockList = response.getParcelableArrayListExtra("body");
                        clearLists();
                        for (Stock stock : stockList) {
                            getCodes2().add(StockCodes.toFullCode(stock.getStringExtra("code")));
                        }
                        buildSectionItems(false);
                    } else {
                        sortHeader.setLocked(false);
                    }
                }
                break;
            default:
                // The default case passes to the base class and returns so that it is not called
                // twice.
                super.onResponse2(response);
                return;
        }

        super.onResponse2(response);
    }

    @Override
    protected void reloadData() {
        // The refresher is stopped, the chart info cleared and the header locked before the
        // ranking request is built; createRequest below adds flag 544 for main flag 1.
        if (!handles(null)) {
            return;
        }

        // Disable any ongoing requests.
        getQuoteRefresher().stop();

        if (getChartController() != null) {
            getChartController().clearChartInfo();
        }

        if(sortHeader!=null)
            sortHeader.setLocked(true);

        WatchlistSettings settings = WatchlistSettings.getInstance(requireActivity());

        String marketCode = getMarketCode();
        Request request = getRequest(1);
        request.putExtra("language", getSetting().getIntExtra("language", 0));
        request.putExtra("is_update", false);
        request.putExtra("type", settings.getSubType(marketCode));

        String category = settings.getCategory(marketCode);
        // The category is split into category and market: "SZHK.HK" gives "SZHK" with "HK",
        // "ALL.SH" gives "ALL" with "SH", and "SHHK" keeps its name with "SH". Any other category
        // keeps the market code from getMarketCode.
        if (category.equalsIgnoreCase("SHHK.HK")
                || category.equalsIgnoreCase("SZHK.HK")) {
            category = category.replace(".HK", "");
            marketCode = "HK";
        } else if (category.equalsIgnoreCase("SHHK")
                || category.equalsIgnoreCase("ALL.SH")) {
            category = category.replace(".SH", "");
            marketCode = "SH";
        } else if (category.equalsIgnoreCase("SZHK")
                || category.equalsIgnoreCase("ALL.SZ")) {
            category = category.replace(".SZ", "");
            marketCode = "SZ";
        }

        // Request status data.
        request.putExtra("category_id", category);
        request.putExtra("market_id", marketCode);
        request.putExtra("quality", 1);
        // The request is sent on the UI thread, and sendRequest checks for an activity again at
        // that point.
        requireActivity().runOnUiThread(() -> sendRequest(request));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists are cleared along with the view, so a recreated view starts empty until the
        // next load.
        clearLists();
    }

    /**
     * The market code is the key for category and subtype in the settings; a market value outside
     * 1 to 3 gives an empty key.
     */
    protected String getMarketCode() {
        switch (getMarketType3()) {
            case 1:
                return "HK";

            case 2:
                return "CN";

            case 3:
                return "US";

            default:
                return "";
        }
    }

    @Override
    protected int getMarketType() {
        // HK and the ".HK" CN categories give 0, other CN categories give 5, and US gives 6; the
        // default label comes first, but Java matches cases by value, so its position does not
        // matter.
        switch (getMarketType3()) {
            default:
                return 0;

            case 2:
                WatchlistSettings settings = WatchlistSettings.getInstance(requireActivity());
                if (settings.cnCategory.equals("SHHK.HK")
                        || settings.cnCategory.equals("SZHK.HK")) {
                    return 0;
                } else {
                    return 5;
                }

            case 3:
                return 6;
        }
    }

    /**
     * 1 = HK, 2 = CN, 3 = US.
     */
    protected int getMarketType3() {
        // The market is read from the settings singleton on every call, so requireActivity throws
        // if the fragment is detached.
        return WatchlistSettings.getInstance(requireActivity()).market;
    }

    protected void setMarketType(int marketType) {
        // The new market is saved at once, so getPage, getMarketCode and getMarketType reflect it
        // on their next call.
        WatchlistSettings settings = WatchlistSettings.getInstance(requireActivity());
        settings.market = marketType;
        settings.save(requireActivity());
    }

    @Override
    protected Request createRequest(int mainFlag) {
        Request request = super.createRequest(mainFlag);

        switch (mainFlag) {
            case 1:
                request.addMainFlags(544);
                break;
        }

        return request;
    }

    protected boolean isNeedRealTimeDealData() {
        return true;
    }

    /**
     * The Top 20 list is not editable (isEditable), so the edit action that calls this never
     * reaches it.
     */
    @Override
    protected void onSortChanged() {
    }

    @Override
    protected void syncZoomState() {
    }

    protected void onListRefreshed() {
    }

    @Override
    protected List<AbstractFlexibleItem> buildHeaderItems() {
        // The tab header, once created, is put at index 0 above the base class headers.
        List<AbstractFlexibleItem> itemBases = super.buildHeaderItems();
        if(sortHeader!=null)
            itemBases.add(0, sortHeader);
        return itemBases;
    }

    @Override
    protected synchronized void requestQuotes(ArrayList<String> codes, ArrayList<String> convertedCodes) {
        // getPage as written here only returns 9, 140 or 141, so each polling round re-sends the
        // ranking request with is_update true instead of quoting codes. Unlike reloadData, it
        // shows no progress dialog and does not lock the header, and its response takes the update
        // path in onResponse2.
        if (getPage() == 9
                || getPage() == 141
                || getPage() == 140) {
            WatchlistSettings settings = WatchlistSettings.getInstance(requireActivity());
            String marketCode = getMarketCode();
            Request request = getRequest(1);

            request.putExtra("language", getSetting().getIntExtra("language", 0));

            request.putExtra("type", settings.getSubType(marketCode));
            request.putExtra("is_update", true);

            String category = settings.getCategory(marketCode);
            if (category.equalsIgnoreCase("SHHK.HK")
                    || category.equalsIgnoreCase("SZHK.HK")) {
                category = category.replace(".HK", "");
                marketCode = "HK";
            } else if (category.equalsIgnoreCase("SHHK")
                    || category.equalsIgnoreCase("ALL.SH")) {
                category = category.replace(".SH", "");
                marketCode = "SH";
            } else if (category.equalsIgnoreCase("SZHK")
                    || category.equalsIgnoreCase("ALL.SZ")) {
                category = category.replace(".SZ", "");
                marketCode = "SZ";
            }

            // Request status data.
            request.putExtra("category_id", category);
            request.putExtra("market_id", marketCode);
            request.putExtra("quality", 1);
            ((MainActivity) requireActivity()).sendRequest(request, this);
        } else {
            super.requestQuotes(codes, convertedCodes);
        }
    }

    @Override
    protected void onStockClick(Stock stock) {
        // Stock clicks are not handled here.
    }

    @Override
    public void onEventClick(int eventType, View itemView) {
        // Event 54 lets the base class toggle the view and then forwards the matching quote type;
        // events 14 and 47 open the filter dialog, and event 10 opens the data-type dialog under
        // the same popupShowing guard.
        switch (eventType) {
            case 54:
                super.onEventClick(eventType, itemView);

                ((MainActivity) requireActivity()).forwardQuoteType(!isCompactView() ? 8 : 0);
                break;

            case 14:
            case 47:
                showFilterDialog();
                break;
            case 10:
                if (popupShowing) {
                    return;
                }
                popupShowing = true;

                String mainTitle = getString(R.string.mix_portfolio_data_type_title);
                String subTitle = getString(R.string.mix_portfolio_data_type_title);
                ArrayList<String> optionList = Lists.newArrayList(
                        getString(R.string.mix_portfolio_data_type_change),
                        getString(R.string.mix_portfolio_data_type_vol_turn)
                );
                // Page state 4 preselects option 0 and any other state option 1, the inverse of
                // the dataTypes mapping in onDataTypeSelected.
                int selectedIndex = getAdapter().getPageState() != 4 ? 1 : 0;
                PortfolioOptionDialog dialog = PortfolioOptionDialog
                        .newInstance(mainTitle, subTitle, optionList, selectedIndex, this::onDataTypeSelected);
                dialog.setDismissListener(this::onDataTypeDialogDismissed);
                dialog.show(getChildFragmentManager(), PortfolioOptionDialog.FRAGMENT_TAG);
                break;

            default:
                super.onEventClick(eventType, itemView);
        }
    }
}
