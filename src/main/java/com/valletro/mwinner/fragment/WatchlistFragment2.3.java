package com.valletro.mwinner.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.EditStockAdapter;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.SectionedListAdapter;
import kotlin.Unit;
import bubble.BubbleController;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.StockCodeFormatter;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;
import app.dialog.input.StockInputFragment;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import sort.StockComparator;
import watchlist.WatchlistData;

/**
 * Fragment that lists stocks for watchlist, top-20, related warrant/CBBC and leveraged ETF pages.
 * pageType selects which requests, labels and limits apply.
 */
public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener,
        ExpandableWrapperAdapter.ExpandListener, View.OnClickListener, AbsListView.OnScrollListener,
        StockInputFragment.SelectionListener, TouchInterceptor.DragListener,
        AdapterView.OnItemLongClickListener{

    private boolean isTradingEnabled = false;

    private int[] categoryIndexes;
    private int[] dataTypeIndexes;
    private boolean isExpanded = false;

    private EditStockAdapter stockAdapter;

    private int listMode;

    private boolean sortChanged = false;

    private int issuerIndex = 0;

    private Button modifyButton;
    private Button buyButton;
    private Button actionButton;
    private Button deleteButton;

    private Button codeButton;
    private TextView relatedCodeLabel;
    private String[] categoryNames;
    private ArrayList<Object> codeList;
    private boolean hasResult;
    private boolean bannerLoaded;

    private BounceListView listView;
    private List<Stock> displayedStocks;
    private SectionedListAdapter<Stock, Object> stockAdapter2;
    private boolean isSelected = false;
    private boolean autoSelect = false;
    private StockComparator sortComparator;
    private boolean isRefreshing;
    private ArrayList<Stock> stockList;
    private ArrayList<String> stockCodes;
    private BubbleController dataLoader;

    private int pageType;
    private ListView newView;
    private View codeColumnView;
    private View headerView2;
    private View accountView;
    private View header1;
    private TextView changeHeader;
    private TextView changeHeader2;
    private TextView priceLabel;
    private TextView changeLabel;

    private WatchlistData pageAdapter;

    private WebView bottomWebView;
    private WebView issuerBannerView;

    private Setting settings;

    private ArrayList<Pair<Integer, String>> choices;

    /**
     * Page types 76, 78, 80, 107 and 125–128 return false; all others return true.
     */
    private boolean isNotSpecialType(){
        boolean result = true;
        switch(pageType) {
            case 76:
            case 78:
            case 80:
            case 107:
            case 125:
            case 126:
            case 127:
            case 128:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Only the listed page types qualify, and then only with a host activity attached.
     */
    private boolean canUseWatchlist(){
        boolean result;
        switch(pageType){
            case 1:
            case 76:
            case 78:
            case 80:
            case 87:
            case 16:
            case 17:
            case 25:
            case 26:
            case 9:
            case 10:
            case 11:
            case 12:
            case 107:
            case 108:
            case 109:
            case 125:
            case 126:
            case 127:
            case 128:
                // Only available when user has trading avaliable
                result = getActivity() != null && ((MainActivity) getActivity()).isTradingAvailable();
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Page types 125–128 are the related types.
     */
    private boolean isRelatedType(){
        boolean result;
        switch(pageType){

            case 125:
            case 126:
            case 127:
            case 128:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Callback for the loader. It always returns Unit.INSTANCE after loading.
     */
    private Unit onWatchlistLoaded(WatchlistData data) {
        loadWatchlist(data);
        return Unit.INSTANCE;
    }

    private void dismissDialog(View view) {
        Dialog dialog = progressDialog;
        // progressDialog may be null when nothing is showing.
        if (dialog != null)
            dialog.dismiss();
    }

    private boolean applyStockCode(MainActivity parent, String code){
        boolean isSuccess = true;

        // A non-Hong Kong code shows a message and returns false, leaving settings and the current
        // list unchanged.
        if(!StockCodes.isHongKongCode(code)){
            isSuccess = false;
            progressDialog = AppUtils.createMessageDialog(getContext(),
                    getContext().getString(R.string.available_for_hk_only),
                    null,
                    WatchlistFragment2.this::dismissDialog);

            progressDialog.show();
        }else{
            // An empty code falls back to the stored code for this page type, or 1 if none is
            // stored. Integer.parseInt below throws on any non-numeric code.
            if(code == null || TextUtils.isEmpty(code)){
                code = settings.getIntExtra((pageType == 17? "related_cbbc_stock_code":"related_warrant_stock_code"),
                        1) + "";
            }

            isTradingEnabled = true;
            sortChanged = false;

            // Page type 17 keeps its code under the CBBC key; every other page uses the warrant
            // key.
            settings.putExtra(pageType == 17? "related_cbbc_stock_code": "related_warrant_stock_code", Integer.parseInt(code));

            // The category is the first entry of the int array stored under the first position
            // key.
            this.requestRelatedList(Integer.parseInt(code), settings.getIntArrayExtra(getPositionPrefKeys()[0])[0]);
            PreferenceStore.saveRelatedCodes(getActivity(), settings);

            // While refreshing, header sort highlights are cleared and both stored sort orders
            // reset to 0.
            if(isRefreshing){
                codeColumnView.setSelected(false);
                priceLabel.setSelected(false);
                changeLabel.setSelected(false);
                accountView.setSelected(false);

                settings.putExtra("related_warrants_sorting",0);
                settings.putExtra("related_cbbcs_sorting",0);
            }

            parent.loadGeneralIssuerCode(true);
        }
        return isSuccess;
    }

    private void saveWatchlistName(String name){
        ((MainActivity) getActivity()).setDefaultTradingHub("watchlist", name);

        // Event 1 is raised after the new default name is saved, then the loader refreshes.
        onReceiveEvent(1);
        dataLoader.refresh();
    }

    private void saveSortOrder(int market, int category){
        // The request uses the new indexes before they are stored. The stored form is converted by
        // toMarketIds under the first position key.
        categoryIndexes[0] = market;
        categoryIndexes[1] = category;
        requestTopActive(categoryIndexes);

        final String[] positionKeys = getPositionPrefKeys();
        settings.putExtra(positionKeys[0], toMarketIds(categoryIndexes));

        PreferenceStore.saveMarketCategoryPositions(this.getActivity(), settings);
    }

    private void saveSortField(int type){
        dataTypeIndexes[0] = type;

        final String[] positionKeys = getPositionPrefKeys();
        settings.putExtra(positionKeys[1], dataTypeIndexes);

        PreferenceStore.saveMarketCategoryPositions(this.getActivity(), settings);

        codeColumnView.setSelected(false);
        // changeHeader and changeHeader2 are bound together, so one null check covers both.
        if(changeHeader != null){
            changeHeader.setSelected(false);
            changeHeader2.setSelected(false);
        }
        priceLabel.setSelected(false);
        changeLabel.setSelected(false);
        accountView.setSelected(false);

        // Header highlights are cleared before the refresh, so no column stays marked as sorted
        // after the data type changes.
        this.refreshData(dataTypeIndexes);
    }

    private void scrollToTop(){
        listView.smoothScrollToPosition(0);
    }

    private void filterWatchlist(int... args){
        Request request = this.getRequest(20);
        MainActivity parent = (MainActivity) getActivity();
        String[] titleList = getResources().getStringArray(R.array.leveraged_inverse_etfs_list);
        // args[0] also indexes the title array, so it must be a valid position in it.
        parent.updateHeaderTitle(titleList[args[0]]);

        Map<Integer, Integer> itemMap = ((MainActivity) this.getActivity()).getLeveragedEtfMap();

        // With a null or empty map, no request is sent, but the header title above has already
        // changed.
        if(itemMap != null && !itemMap.isEmpty()){
            int quality = 0;
            codeList.clear();
            for(Integer key : itemMap.keySet()){
                // Filter 1 keeps map entries with a positive value and filter 2 those with a
                // negative value. Any other filter keeps every entry, including those with value
                // 0.
                switch(args[0]){
                    default:
                        codeList.add(StockCodeFormatter.format(key.intValue()));
                        break;
                    case 1:
                        if(itemMap.get(key) > 0)
                            codeList.add(StockCodeFormatter.format(key.intValue()));
                        break;
                    case 2:
                        if(itemMap.get(key) < 0)
                            codeList.add(StockCodeFormatter.format(key.intValue()));
                        break;
                }
            }

            this.isTradingEnabled = true;
            // Without full access the request asks for quality 2; otherwise 0.
            request.putExtra("quality", !parent.hasFullAccess()?2:quality);
            request.putExtra("code_list", codeList);
            parent.sendRequest(request, this);
            parent.showProgressDialog();

            onRequestPrepared(request);
        }
    }

    private void loadWatchlist(WatchlistData data) {
        // A watchlist with no groups is ignored before any state changes. pageAdapter is replaced
        // only after both checks pass.
        if (data.getGroupCodes().isEmpty()) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        this.pageAdapter = data;

        MainActivity parent = (MainActivity) this.requireActivity();
        // categoryIndexes[0] is 0 for "all" or a 1-based group number, so values up to the group
        // count are valid. With 3 groups, 3 selects the last group (index 2), while 4 falls back
        // to 0.
        if(categoryIndexes[0]> data.getGroupCodes().size())
            categoryIndexes[0] = 0;
        // An index of -1 means "all", using every code across groups.
        int index = categoryIndexes[0] - 1;

        Collection codes;
        codeList.clear();
        if (index < 0) {
            parent.updateHeaderTitle( this.getString(R.string.watchlist_all));
            codes = data.getAllCodes();
            codeList.addAll(codes);
        } else {
            parent.updateHeaderTitle((CharSequence) data.getGroupNames().get(index));
            codes = (Collection) data.getGroupCodes().get(index);
            codeList.addAll(codes);
        }

        final Request request = getRequest(20);
        request.putExtra("language", settings.getIntExtra("language", 0));
        request.putExtra("code_list", codeList);
        // Watchlist requests always ask for quality 2, whatever the access level.
        request.putExtra("quality", 2);
        parent.sendRequest(request, this);
        parent.showProgressDialog();
        this.onRequestPrepared(request);
    }

    private void loadIssuerBanner() {
        if (bannerLoaded) {
            return;
        }

        // The flag is set before the checks, so once it is set, later calls return at once even if
        // this call loaded nothing.
        bannerLoaded = true;

        MainActivity parent = (MainActivity) getActivity();
        // No banner is loaded without a host, with a config of 50 characters or fewer, or when the
        // user has full access.
        if(parent == null || parent.getIssuerBannerConfig(issuerIndex).length() <= 50 || parent.hasFullAccess())
            return;

        if(parent.getPageTitle(issuerIndex) != null
                && AppUtils.isOpenableUrl( parent.getPageTitle(issuerIndex))) {
            AppUtils.logMessage( logTag, "logIssuerBanner:" + parent.getPageTitle(issuerIndex));
            issuerBannerView.loadUrl( parent.getPageTitle(issuerIndex));
        }

        if (parent.getIssuerBannerHtml(issuerIndex).length() > 10) {
            bottomWebView.loadDataWithBaseURL(null, parent.getIssuerBannerHtml(issuerIndex), "text/html", "utf-8", null);
        }

        if (parent.getIssuerTrackingUrl(issuerIndex) != null && !parent.getIssuerTrackingUrl(issuerIndex).equals("")) {
            (parent).loadNielsenUrl(parent.getIssuerTrackingUrl(issuerIndex));
        }
    }

    private void requestCbbcList(int... args){
        // Both stored sort orders reset before the CBBC list is requested. The stored code
        // defaults to 1.
        settings.putExtra("related_warrants_sorting",0);
        settings.putExtra("related_cbbcs_sorting",0);

        this.requestRelatedList(settings.getIntExtra("related_cbbc_stock_code",1), args[0]);
    }

    private void requestWarrantList(int... args){
        // Both stored sort orders reset before the warrant list is requested. The stored code
        // defaults to 1.
        settings.putExtra("related_warrants_sorting",0);
        settings.putExtra("related_cbbcs_sorting",0);
        this.requestRelatedList(settings.getIntExtra("related_warrant_stock_code",1), args[0]);
    }

    private void requestRelatedList(final int code, final int category) {
        if(codeButton != null){
            // Codes below 100000 show the index label. Other codes take the matching choice's
            // text, and with no match the button keeps its previous text.
            if(code < 100000){
                codeButton.setText(R.string.related_warrants_cbbcs_index);
            }
            else{
                relatedCodeLabel.setText(R.string.related_warrants_cbbcs_code);
                if(choices != null && choices.size() > 0) {
                    for (Pair<Integer, String> pair : choices) {
                        if (code == pair.first) {
                            codeButton.setText(pair.second);
                        }
                    }
                }
            }
        }

        // When no code choices are cached yet, a type 18 request for them goes out ahead of the
        // list request. Page type 17 asks for "c", every other page for "w".
        if(choices == null || choices.size() == 0){
            final Request initRequest = this.getRequest(18);
            initRequest.putExtra("language", settings.getIntExtra("language", 0));
            initRequest.putExtra("data_type", (this.pageType == 17?"c":"w"));
            ((MainActivity) this.getActivity()).sendRequest(initRequest, this);
        }

        this.isTradingEnabled = true;

        AppUtils.logMessage( logTag,"request warrant cbbc : " + code);
        // Cleared before the new request so a result from an earlier request is not taken as this
        // one's.
        hasResult = false;
        final Request request = this.getRequest(5);
        request.putExtra("related_id", code);
        request.putExtra((this.pageType == 17?"related_cbbc":"related_warrant"),
                (category == 2? "ALL": category == 0?"C":"P"));
        request.putExtra("quality", !((MainActivity) getActivity()).hasFullAccess()?2:0);

        MainActivity parent = (MainActivity) getActivity();
        // A logged-in user with full access gets no issuer filter. Otherwise an issuer is sent
        // only when the pending title is non-empty.
        if (parent.isLoggedIn() && ((MainActivity) getActivity()).hasFullAccess()) {
            request.removeExtra("issuer");
        } else {
            if (parent.getPendingTitle() == null || parent.getPendingTitle().length() <= 0) { }
            else {
                request.putExtra("issuer", parent.getPendingTitle());
            }
        }

        ((MainActivity) getActivity()).sendRequest(request, this);

        parent = (MainActivity) this.getActivity();
        ((MainActivity) getActivity()).showProgressDialog();
        parent.updateHeaderTitle(categoryNames[category]);

        this.onRequestPrepared(request);
    }

    private void updateColumnLabels(int mode) {
        // Returns when the header views are not bound yet. Every case below dereferences them.
        if (accountView == null) {
            return;
        }
        // Modes other than 0–10 leave the header as it is.
        switch (mode) {
            case 0: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_chg);
                changeLabel.setText(R.string.watchlist_chg_pct);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimensionPixelOffset(R.dimen.stock_item_secondary_text_size));
                break;
            }
            case 1: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_vol);
                changeLabel.setText(R.string.watchlist_turn);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                break;
            }
            case 2: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_pe);
                changeLabel.setText(R.string.watchlist_yield);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimensionPixelOffset(R.dimen.stock_item_secondary_text_size));
                break;
            }
            case 3: {
                // Mode 3 swaps headerView2 for accountView. priceLabel becomes INVISIBLE, not
                // GONE, so it keeps its space in the layout.
                headerView2.setVisibility(View.GONE);
                accountView.setVisibility(View.VISIBLE);
                priceLabel.setVisibility(View.INVISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                changeLabel.setText(R.string.watchlist_nav);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                break;
            }
            case 4: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_mark_cap);
                changeLabel.setText(R.string.watchlist_10_day_chg);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.80));
                break;
            }
            case 5: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_1_mon_chg);
                changeLabel.setText(R.string.watchlist_2_mon_chg);
                // The scaled sizes are truncated to whole pixels. A 40 px size times 0.68 gives 27
                // px.
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.68));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.68));
                break;
            }
            case 6: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_today_hi);
                changeLabel.setText(R.string.watchlist_52w_hi);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                break;
            }
            case 7: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_today_hi);
                changeLabel.setText(R.string.watchlist_pct_52w_today_hi);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_small_text_size));
                break;
            }
            case 8: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_today_lo);
                changeLabel.setText(R.string.watchlist_52w_lo);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size) * 0.85));
                break;
            }
            case 9: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                changeLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.watchlist_today_lo);
                changeLabel.setText(R.string.watchlist_pct_52w_today_lo);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_small_text_size));
                break;
            }
            case 10: {
                headerView2.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
                priceLabel.setVisibility(View.VISIBLE);
                // Mode 10 shows a single volume column and keeps changeLabel's space.
                changeLabel.setVisibility(View.INVISIBLE);
                priceLabel.setText(R.string.watchlist_vol);
                priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.stock_item_secondary_text_size));
                break;
            }
        }

    }

    private void updateTabSelection2(){
        // Positions 0–3 select exactly one of the four buttons. Any other value leaves the current
        // selection as it is.
        switch (categoryIndexes[0]) {
            case 0:
                modifyButton.setSelected(true);
                buyButton.setSelected(false);
                actionButton.setSelected(false);
                deleteButton.setSelected(false);
                break;
            case 1:
                modifyButton.setSelected(false);
                buyButton.setSelected(true);
                actionButton.setSelected(false);
                deleteButton.setSelected(false);
                break;
            case 2:
                modifyButton.setSelected(false);
                buyButton.setSelected(false);
                actionButton.setSelected(true);
                deleteButton.setSelected(false);
                break;
            case 3:
                modifyButton.setSelected(false);
                buyButton.setSelected(false);
                actionButton.setSelected(false);
                deleteButton.setSelected(true);
                break;
        }
    }

    private void sortStockList(boolean ascending, String field, int dataType) {
        AppUtils.logMessage( logTag, "sortingList field: " + field +" dataType: " + dataType);
        this.sortComparator.setAscending(ascending);
        sortComparator.setSortKey(field, dataType);

        int limit = this.displayedStocks.size();
        if (!((MainActivity) getActivity()).hasFullAccess()) {
            if (pageType == 1 || pageType == 80) {
                limit = Math.min(20, limit);
            }
        }

        // Without full access on page types 1 and 80, the first 20 rows and the rest are sorted
        // separately, so sorting never moves a stock across that boundary. With 30 stocks, rows
        // 0–19 are reordered among themselves and rows 20–29 among themselves.
        ArrayList<Stock> list1 = new ArrayList<>(this.displayedStocks.subList(0, limit));
        Collections.sort(list1, sortComparator);
        ArrayList<Stock> list2 = null;
        if (limit < this.displayedStocks.size()) {
            list2 = new ArrayList<>(this.displayedStocks.subList(limit, this.displayedStocks.size()));
            Collections.sort(list2, sortComparator);
        }

        this.displayedStocks.clear();
        displayedStocks.addAll(list1);
        if (list2 != null) {
            displayedStocks.addAll(list2);
        }

        this.stockAdapter2.notifyDataSetChanged();
    }

    private void requestTop20(int... args) {
        final Request request = this.getRequest(3);

        MainActivity parent = (MainActivity) getActivity();
        int type = 0;
        // args[0] maps 0→1, 1→3, 2→10 and 3→6. Any other value sends 0, but it still indexes the
        // subtitle array below and must be in range there.
        switch (args[0]) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 3;
                break;
            case 2:
                type = 10;
                break;
            case 3:
                type = 6;
                break;
        }

        String market;
        String[] entries = getResources().getStringArray(R.array.top20_title_market_list);
        parent.updateHeaderSubtitle(entries[args[0]]);

        // args[1] picks the category letter and indexes the title array. Out-of-range values send
        // an empty letter.
        switch (args[1]) {
            case 0:
                market = "T";//0
                break;
            case 1:
                market = "V";//1
                break;
            case 2:
                market = "A";//2
                break;
            case 3:
                market = "B";//3
                break;
            case 4:
                market = "G";//4
                break;
            case 5:
                market = "L";//5
                break;
            default:
                market = "";
                break;
        }

        // Without full access, categories 0–3 get quality 1 and categories 4 and up get quality 2.
        // Full access always gets 0.
        final int quality = (!((MainActivity) getActivity()).hasFullAccess() ?
                (args[1] < 4?1:2) :
                        0);

        entries = getResources().getStringArray(R.array.top20_category_list);
        parent.updateHeaderTitle(entries[args[1]]);
        // The value mapped from args[0] is sent as market_id and the letter from args[1] as
        // category_id.
        request.putExtra("market_id", type);
        request.putExtra("category_id", market);
        request.putExtra("quality", quality);

        parent.sendRequest(request, this);
        parent.showProgressDialog();
        this.onRequestPrepared(request);
    }

}
