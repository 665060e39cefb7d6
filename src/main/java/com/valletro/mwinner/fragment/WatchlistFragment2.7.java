package com.valletro.mwinner.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CodeListLoader;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;

import app.adapter.EditStockAdapter;
import app.adapter.SectionedListAdapter;
import adapter.SortableListAdapter;
import app.adapter.StockListAdapter;
import app.bubble.WatchlistPopupMenu;
import controller.ChartController;
import data.WatchlistData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import picker.StockPicker;
import view.AbstractManagedView;

/**
 * Watchlist Fragment
 */
public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener,
        SortableListAdapter.OnSortChangeListener, View.OnClickListener, AbsListView.OnScrollListener,
        StockPicker.SelectionListener, TouchInterceptor.DragListener, AdapterView.OnItemLongClickListener {

    private BounceListView listView2;

    private EditStockAdapter stockAdapter;

    private TextView changeDisplayView;

    private Button actionButton;

    private View rootView;
    private View emptyLayout;

    private View contentView;

    private View codeColumnView;
    private View accountView;

    private TextView changeLabel;
    private TextView priceLabel;

    private View headerView2;
    private SectionedListAdapter<Stock, Object> stockAdapter2;
    private int filterMode;

    private ArrayList<Stock> stockList;

    private ArrayList<Object> codeList;

    private ArrayList<Object> itemList;

    private ArrayList<Stock> stockListBackup;
    private List<Stock> displayedStocks;

    private WatchlistData pageAdapter;

    private int pageType;
    private boolean isRefreshing;

    private WatchlistPopupMenu contextMenu;

    private Setting settings;

    private boolean autoUpdate = false;
    private boolean isTradingEnabled = false;

    private int issuerIndex = 0;

    HashMap<Integer, WebView> bannerViews = new HashMap<>();

    private boolean sortChanged = false;
    private boolean isExpanded = false;

    private boolean bannerLoaded = false;

    private int[] categoryIndexes, dataTypeIndexes;

    private CodeListLoader bannerRefresher;

    private ChartController chartController;

    @Override
    public void onRequestPrepared(Request request) {
        AppUtils.logMessage(logTag, "bIsStreaming:" + autoUpdate);

        // Page views are only reported when not streaming
        if (!autoUpdate) {
            if (request != null) {
                AppUtils.logMessage(logTag, "request.getRequestId():" + request.getMainFlags());
                int requestId = request.getMainFlags();
                // Only these request flags count as page views for the page-name mapping. Flag 176
                // is reported separately below.
                if (requestId == 136 || requestId == 508 || requestId == 512 || requestId == 72
                        || requestId == 168 || requestId == 64 || requestId == 172 || requestId == 104
                        || requestId == 56 || requestId == 336 || requestId == 320 || requestId == 316
                        || requestId == 400 || requestId == 484 || requestId == 480 || requestId == 488) {
                    MainActivity act = (MainActivity) getActivity();
                    // A pageType or category without a mapping leaves the name empty, so only the
                    // base URL is reported.
                    String newPageName = "";
                    int lang = act.getSetting().getIntExtra("language", 0);
                    switch (pageType) {
                        case 1:
                            newPageName = "recent";
                            break;
                        case 76:
                            newPageName = "Ashare_recent";
                            break;
                        case 78:
                            newPageName = "Ashare_Top20_A";
                            break;
                        case 80:
                            newPageName = "Ashare_indexconstituents";
                            break;
                        case 87:
                            newPageName = "Ashare_Top20_HK";
                            break;
                        case 100:
                            newPageName = "myusstocks";
                            break;
                        case 16:
                            newPageName = "related_warrants";
                            break;
                        case 17:
                            newPageName = "related_cbbcs";
                            break;
                        case 25:
                            newPageName = "highlow52";
                            break;
                        case 26:
                            newPageName = "industrytop20";
                            break;
                        case 10:
                            newPageName = "indexconstituents";
                            break;
                        case 11:
                            newPageName = "industryconstituents";
                            break;
                        case 12:
                            newPageName = "etfs";
                            break;
                        case 107:
                            newPageName = "SZ_Ashare_Top20_A";
                            break;
                        case 108:
                            newPageName = "SZ_Ashare_Top20_HK";
                            break;
                        case 109:
                            newPageName = "LandI";
                            break;
                        case 125:
                            newPageName = "us_recent";
                            break;
                        case 126:
                            newPageName = "us_china_concept";
                            break;
                        case 127:
                            newPageName = "us_most_viewed";
                            break;
                        case 128:
                            newPageName = "us_sector_leading";
                            break;

                        case 9:
                            // The top-20 page name depends on both market_id and category_id. A
                            // combination without a mapping leaves the name empty.
                            switch (request.getIntExtra("market_id", 0)) {
                                case 1:
                                    switch (request.getStringExtra("category_id")) {
                                        case "G":
                                            newPageName = "top20stockup1";
                                            break;
                                        case "L":
                                            newPageName = "top20stockdown1";
                                            break;
                                        case "A":
                                            newPageName = "top20stockup2";
                                            break;
                                        case "B":
                                            newPageName = "top20stockdown2";
                                            break;
                                        case "T":
                                            newPageName = "top20stockturnover";
                                            break;
                                        case "V":
                                            newPageName = "top20stockvolume";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 3:
                                    switch (request.getStringExtra("category_id")) {
                                        case "G":
                                            newPageName = "top20warrantup1";
                                            break;
                                        case "L":
                                            newPageName = "top20warrantdown1";
                                            break;
                                        case "A":
                                            newPageName = "top20warrantup2";
                                            break;
                                        case "B":
                                            newPageName = "top20warrantdown2";
                                            break;
                                        case "T":
                                            newPageName = "top20warrantturnover";
                                            break;
                                        case "V":
                                            newPageName = "top20warrantvolume";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 10:
                                    switch (request.getStringExtra("category_id")) {
                                        case "G":
                                            newPageName = "top20cbbcup1";
                                            break;
                                        case "L":
                                            newPageName = "top20cbbcdown1";
                                            break;
                                        case "A":
                                            newPageName = "top20cbbcup2";
                                            break;
                                        case "B":
                                            newPageName = "top20cbbcdown2";
                                            break;
                                        case "T":
                                            newPageName = "top20cbbcturnover";
                                            break;
                                        case "V":
                                            newPageName = "top20cbbcvolume";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 6:
                                    switch (request.getStringExtra("category_id")) {
                                        case "G":
                                            newPageName = "top20gemup1";
                                            break;
                                        case "L":
                                            newPageName = "top20gemdown1";
                                            break;
                                        case "A":
                                            newPageName = "top20gemup2";
                                            break;
                                        case "B":
                                            newPageName = "top20gemdown2";
                                            break;
                                        case "T":
                                            newPageName = "top20gemturnover";
                                            break;
                                        case "V":
                                            newPageName = "top20gemvolume";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }

                    act.reportEvent(act.getBaseUrl(act.hasFullAccess(), lang) + newPageName);
                } else if (requestId == 176) {
                    MainActivity act = (MainActivity) requireActivity();
                    int relatedId = request.getIntExtra("related_id", 0);
                    // Related IDs below 100000 are stock codes padded to five digits: 5 becomes
                    // "stock_00005". Larger IDs are reported as "indices_" plus the raw number.
                    act.sendAnalyticsEvent(true, pageType == 17 ? "related_cbbcs" : "related_warrants", "pageview",
                            relatedId < 100000 ? String.format(Locale.US, "stock_%05d", Integer.valueOf(relatedId))
                                    : "indices_" + relatedId);
                }
            }
        }
    }

    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        // codeList and stockList are index-aligned, so both get the same remove-then-insert.
        // toIndex applies to the list after removal. For example, moving 0 to 2 turns [A, B, C]
        // into [B, C, A].
        Object stockObj = codeList.remove(fromIndex);
        codeList.add(toIndex, stockObj);
        Stock stock = stockList.remove(fromIndex);
        stockList.add(toIndex, stock);
        stockAdapter.notifyDataSetChanged();
    }

    public void setSelectionMode(boolean isSelecting) {
        // Only the adapter of the first section is considered, and only one wrapper layer is
        // unwrapped.
        ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof StockListAdapter) {
            StockListAdapter stockAdapter2 = ((StockListAdapter) adapter);
            stockAdapter2.setHidePrices(isSelecting);

            // Entering selection hides prices and only redraws. Leaving selection runs a refresh
            // tick so the prices shown are current.
            if (isSelecting) {
                stockAdapter2.notifyDataSetChanged();
            } else {
                onRefreshTick();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The chart controller is released and dropped before the superclass teardown, so it is
        // not reused afterwards.
        if (chartController != null) {
            chartController.release();
            chartController = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onSelect(int index) {
        // Index 0 means "reload the last selection". With nothing saved, it falls back to 1.
        if (index == 0) {
            // index 0 means reload the last selection
            int lastIssuer = settings
                    .getIntExtra(pageType == 17 ? "related_cbbc_stock_code" : "related_warrant_stock_code", 1);
            index = lastIssuer;
        }

        isTradingEnabled = true;
        sortChanged = false;
        settings.putExtra(pageType == 17 ? "related_cbbc_stock_code" : "related_warrant_stock_code", index);
        // The sort type is the first element of the array stored under the first position key.
        // That array must exist and be non-empty.
        int sortType = settings.getIntArrayExtra(getPositionPrefKeys()[0])[0];
        requestRelatedList(index, sortType);
        PreferenceStore.saveRelatedCodes(getActivity(), settings);

        // Sorting is reset only for selections made after resume has finished. During j2,
        // isRefreshing is false while this runs.
        if (isRefreshing) {
            codeColumnView.setSelected(false);
            priceLabel.setSelected(false);
            changeLabel.setSelected(false);
            accountView.setSelected(false);
            settings.putExtra("related_warrants_sorting", 0);
            settings.putExtra("related_cbbcs_sorting", 0);
        }

        MainActivity act = (MainActivity) getActivity();
        act.loadGeneralIssuerCode(true);
        return true;
    }

    @Override
    public void onPause() {
        AbstractManagedView managedView = chartController;
        // An active chart view is deactivated before the lists are restored and refreshing stops.
        if (managedView != null && managedView.isActivated()) {
            chartController.deactivateView();
        }

        // The lists are restored from their backups only when both exist, so stockList and
        // codeList stay aligned.
        if (stockListBackup != null && itemList != null) {
            stockList.clear();
            stockList.addAll(stockListBackup);
            codeList.clear();
            codeList.addAll(itemList);
        }
        // Refreshing stops before the superclass pause, and pending requests are reset after it.
        super.stopRefresh();
        super.onPause();
        super.resetRequests();

        // An expanded view keeps its banners across this pause. isExpanded is then cleared, so the
        // next pause drops them.
        if (!isExpanded) {
            bannerLoaded = false;
            sortChanged = false;
            bannerViews.clear();
            ListAdapter adapter = stockAdapter2;
            // Unwraps every wrapper layer to reach the stock adapter, which then gets the emptied
            // banner map.
            while (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof StockListAdapter) {
                ((StockListAdapter) adapter).setBannerViews(bannerViews);
            }
        }
        isExpanded = false;

        if (contextMenu.isShowing()) {
            contextMenu.dismiss();
        }

        if (bannerRefresher != null) {
            bannerRefresher.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null key leaves the previous index array in place rather than clearing it.
        String[] keys = getPositionPrefKeys();
        if (keys[0] != null) {
            categoryIndexes = settings.getIntArrayExtra(keys[0]);
        }
        if (keys[1] != null) {
            dataTypeIndexes = settings.getIntArrayExtra(keys[1]);
        }

        // ** Check categoryIndex with lastPage.
        AppUtils.errorLog(logTag, "onResume: mCurrentPageId=" + pageType + " ;lastPage="
                + settings.getIntExtra("last_access_page", -1));
        switch (pageType) {
            case 78:
            case 87:
            case 107:
            case 108:
                // For the four top-active pages, the first category index is rewritten from the
                // last page visited (78→1, 87→0, 107→3, 108→2), and the second element is kept.
                // categoryIndexes must already hold at least two elements here.
                switch (settings.getIntExtra("last_access_page", -1)) {
                    case 78:
                        categoryIndexes = new int[]{1, categoryIndexes[1]};
                        break;
                    case 87:
                        categoryIndexes = new int[]{0, categoryIndexes[1]};
                        break;
                    case 107:
                        categoryIndexes = new int[]{3, categoryIndexes[1]};
                        break;
                    case 108:
                        categoryIndexes = new int[]{2, categoryIndexes[1]};
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

        isTradingEnabled = true;
        refreshData(dataTypeIndexes);

        issuerIndex = 0;
        switch (pageType) {
            case 9:
                requestTop20(categoryIndexes);
                break;

            case 25:
                filterMode = 3;
                changeDataType(categoryIndexes);
                break;

            case 78:
            case 87:
            case 107:
            case 108:
                requestTopActive(categoryIndexes);
                break;

            case 80:
                requestIndexList(categoryIndexes);
                break;

            case 128:
                requestTopStockList(categoryIndexes);
                break;

            // issuerIndex picks which issuer's ad content and banner URL are used: 0 by default, 2
            // for related warrants, 3 for related CBBCs.
            case 16:
                issuerIndex = 2;
                // isRefreshing stays false while onSelect runs during resume, so restoring the
                // saved stock does not clear the column selection or saved sorting. It becomes
                // true below, so only later, user-driven selections reset them.
                isRefreshing = false;
                onSelect(settings.getIntExtra("related_warrant_stock_code", 1));
                break;

            case 17:
                issuerIndex = 3;
                isRefreshing = false;
                onSelect(settings.getIntExtra("related_cbbc_stock_code", 1));
                break;

            default:
                break;
        }
        isRefreshing = true;

        if (displayedStocks.size() > 0) {
            MainActivity act = (MainActivity) getActivity();
            switch (pageType) {
                case 1:
                case 16:
                case 17:
                    if (!act.hasFullAccess()) {
                        AppUtils.logMessage(logTag, "onResume mWatchlistBannerChecked:" + sortChanged);
                        AppUtils.logMessage(logTag, "onResume getWatchlistIssuerAdContent(WATCHLIST_ISSUER_ID).length():"
                                + act.getWatchlistIssuerAdContent(issuerIndex).length());
                        // For these pages without full access, sortChanged becomes true once the
                        // issuer has no ad content. It is never set back to false here, only in
                        // e2.
                        if (!sortChanged && act.getWatchlistIssuerAdContent(issuerIndex).length() == 0) {
                            sortChanged = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // ** Check if auto update
        if (((MainActivity) getActivity()).isLoggedIn() && ((MainActivity) getActivity()).hasFullAccess()) {
            // Streaming applies only when logged in with full access, and only on pages 1, 9, 16
            // and 17. Pull-to-refresh is hidden and detached because polling replaces it.
            switch (pageType) {
                case 1:
                case 9:
                case 16:
                case 17:
                    // ** New Streaming Mode
                    autoUpdate = true;
                    TextView textViewUpdateType = (TextView) rootView
                            .findViewById(com.valletro.dzh.R.id.text_view_related_stock_update_type);
                    if (textViewUpdateType != null) {
                        textViewUpdateType.setText(com.valletro.dzh.R.string.auto_update_streaming);
                    }

                    listView2.setBouceRefreshHeaderVisibility(View.INVISIBLE);
                    listView2.setOnRefreshListener(null);

                    // The polling interval comes from the user, defaulting to 15000 ms (15 s).
                    super.setRefreshInterval(((MainActivity) getActivity()).getCurrentUser().getIntExtra("polling_interval", 15000));
                    super.startRefresh();
                    break;

                default:
                    autoUpdate = false;
                    listView2.setBouceRefreshHeaderVisibility(View.VISIBLE);
                    listView2.setOnRefreshListener(this);
                    break;
            }

        } else {
            autoUpdate = false;
            listView2.setBouceRefreshHeaderVisibility(View.VISIBLE);
            listView2.setOnRefreshListener(this);
        }

        showHintPopup();
    }


    /**
     * show banner ads
     */
    public void showWatchlistBanner() {
        Integer mapIndex = 0;
        MainActivity act = (MainActivity) getActivity();
        // Only ad content longer than 50 characters counts as a banner worth showing.
        if (act != null && act.getWatchlistIssuerAdContent(issuerIndex).length() > 50) {
            if (!act.hasFullAccess()) {

                // Defaults are style 3 and chgStyle 2. chgStyle switches to 1 when colorSign is 1,
                // and style follows marketType: 1→4, 2→6, 3→5, anything else 3.
                int style = 3, chgStyle = 2;

                if (AppUtils.colorSign == 1) {
                    chgStyle = 1;
                }

                switch (AppUtils.marketType) {
                    case 1:
                        style = 4;
                        break;
                    case 2:
                        style = 6;
                        break;
                    case 3:
                        style = 5;
                        break;
                    default:
                        style = 3;
                        break;
                }

                String url = act.getWatchlistIssuerBannerUrl(issuerIndex);
                // Adds the display parameters with "&" when the URL already has a query and "?"
                // otherwise. For example, "...?id=1" becomes "...?id=1&style=...".
                if (AppUtils.hasQueryParameters(url)) {
                    url += "&";
                } else {
                    url += "?";
                }

                AppUtils.logMessage(logTag, "issuer banner url:" + url);

                // The map must already hold a WebView under key 0 here, or these calls throw.
                AppUtils.logMessage(logTag, "mWatchlistBannerMap.get(0).getUrl():" + bannerViews.get(mapIndex).getUrl());
                if (bannerViews.get(mapIndex).getUrl() == null) {
                    // The first load appends the display parameters to the issuer URL. For
                    // example, marketType 1 with colorSign 1 gives "...&style=4&chgstyle=1".
                    bannerViews.get(mapIndex).loadUrl(url + "style=" + style + "&chgstyle=" + chgStyle);
                } else {

                    // ** Banner already loaded: call onPageFinished again
                    webViewClient.onPageFinished(bannerViews.get(mapIndex), bannerViews.get(mapIndex).getUrl());
                }
                loadIssuerBanner();
            }
        }
    }

}
