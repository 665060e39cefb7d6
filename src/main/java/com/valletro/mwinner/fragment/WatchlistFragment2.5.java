package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.CodeListLoader;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.mwinner.view.TouchInterceptor;

import util.ListUtils;

import app.adapter.EditStockAdapter;
import app.adapter.ExpandableStockAdapter;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.LatestSearchStockAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.adapter.StockListAdapter;
import app.bubble.SortableEntry;
import app.bubble.WatchlistPopupMenu;
import app.dialog.input.StockInputFragment;
import controller.ChartController;
import widget.BottomBar;
import sort.StockComparator;

import java.util.ArrayList;
import java.util.List;

/**
 * One list fragment serves many page kinds, chosen by pageType. listView2 shows the stocks,
 * dragListView takes its place when the drag list is shown, and restoreListState switches back.
 */
public class WatchlistFragment2 extends BaseDataFragment implements
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        AbsListView.OnScrollListener,
        TouchInterceptor.DragListener,
        ExpandableWrapperAdapter.ExpandListener,
        StockInputFragment.SelectionListener,
        AdapterView.OnItemLongClickListener {

    private EditStockAdapter stockAdapter;
    private TouchInterceptor dragListView;
    /**
     * codeList holds Integer or String codes depending on the page. itemList and stockListBackup
     * hold the contents that restoreListState copies back into codeList and stockList.
     */
    private ArrayList<Object> codeList;
    private ArrayList<Object> itemList;
    private ArrayList<Stock> stockList;
    private View footerView;
    private ArrayList<Stock> stockListBackup;
    private View disclaimerFooterContainer;
    private StockComparator sortComparator;
    private BottomBar dataLoader;
    private ChartController chartController;
    private View headerView;
    private View aacloudStatusHeader;
    private CodeListLoader bannerRefresher;
    private View priceColumn;
    private View changeColumn;
    private View aacloudStatusFooter;
    private View refreshView;
    private View nameColumn;
    private ImageButton alertButton;
    private TextView accountStatusText;
    private TextView detailText;
    private View rootView;
    private Setting settings;
    private LinearLayout contentLayout;
    private Bundle savedState;
    private View contentView;
    private int pageType;
    private PopupListAdapter sortAdapter;
    private ArrayList<String> popupItems;
    private ListView listView;
    private Button allTabButton;
    private List<SortableEntry> constituentCategories;
    private Button dataTypeButton;
    private Button cancelButton;
    private Button confirmButton;
    private CharSequence[] dataTypeLabels;
    private ArrayList<Pair<Integer, String>> choices;
    private int[] columnIndexes;
    private View ahContentView;
    private Button buyButton;
    private String[] categoryNames;
    private Button modifyButton;
    private View codeColumnView;
    private Button deleteButton;
    private View headerView2;
    private Button actionButton;
    private View accountView;
    private WatchlistPopupMenu contextMenu;
    private View bottomBar;
    private View hintView;
    private TextView changeHeader;
    private int listMode;
    private TextView changeHeader2;
    private TextView priceLabel;
    private TextView changeLabel;
    private TextView updateTimeText;
    private TextView countText;
    private int relatedCode;
    private TextView relatedCodeLabel;
    private int scrollPosition;
    private TextView changeDisplayView;
    private TextView changeView;
    private TextView changePctText;
    private Button codeButton;
    private WebView issuerBannerView;
    private View priceBarView;
    private WebView bottomWebView;
    private BounceListView listView2;
    private SectionedListAdapter<Stock, Object> stockAdapter2;
    private List<Stock> displayedStocks;
    private boolean autoSelect = false;
    private boolean isLoaded = false;
    private boolean isSelected = false;
    /**
     * The -1 start never matches a real page count, so the first view creation rebuilds the
     * adapter.
     */
    private int selectedIndex = -1;
    private boolean isEditing = false;

    @Override
    protected Request createRequest(int requestId) {
        Request req = new Request();
        req.setAction(logTag);
        // Cases 8, 9, 10, 12 and 13 overwrite this with the plain language setting, which defaults
        // to 0.
        req.putExtra("language", settings.getIntExtra("language", settings.getIntExtra("language", 0)));
        // A logged-out user sends the literal string "null", not a missing value.
        req.putExtra("member_id", ((MainActivity) getActivity()).isLoggedIn() ? ((MainActivity) getActivity()).getCurrentUser().getStringExtra("member_id") : "null");
        // This is true once any stock is on screen, so the first request for an empty list goes
        // out with is_update false. Case 7 forces false in every case.
        req.putExtra("is_update", !displayedStocks.isEmpty());

        switch (requestId) {
            case 0:
                req.addMainAndModeFlags(136, 0);
                return req;
            case 2:
                switch (pageType) {
                    case 26:
                        req.addMainAndModeFlags(172, 0);
                        req.putExtra("quote_detail", 511);
                        break;
                    case 10:
                        req.addMainAndModeFlags(168, 0);
                        break;
                    case 11:
                        req.addMainAndModeFlags(64, 0);
                        break;
                    case 12:
                        req.addMainAndModeFlags(512, 0);
                        break;
                    default:
                        // Only pages 26, 10, 11 and 12 have a request for id 2. Any other page
                        // gets null here, as do request ids not listed below, 1 and 11 included.
                        return null;
                }
                req.putExtra("data_type", 2);
                return req;
            case 3:
                req.addMainAndModeFlags(104, 0);
                return req;
            case 4:
                req.addMainAndModeFlags(56, 0);
                req.putExtra("market_id", 1);
                req.putExtra("quote_detail", 511);
                req.putExtra("page_no", 1);
                req.putExtra("page_size", 20);
                return req;
            case 5:
                req.addMainAndModeFlags(176, 0);
                return req;
            case 6:
                req.addMainAndModeFlags(348, 0);
                req.putExtra("type_id", 1);
                req.putExtra("quality", 0);
                return req;
            case 7:
                req.addMainAndModeFlags(184, 1);
                req.putExtra("is_update", false);
                req.putExtra("type_id", 1);
                return req;
            case 8:
                req.addMainFlags(300);
                req.putExtra("language", settings.getIntExtra("language", 0));
                return req;
            case 9:
                req.addMainFlags(320);
                req.putExtra("language", settings.getIntExtra("language", 0));
                return req;
            case 10:
                req.addMainFlags(316);
                req.putExtra("language", settings.getIntExtra("language", 0));
                req.putExtra("quality", 1);
                return req;
            case 12:
                req.addMainFlags(544);
                req.putExtra("language", settings.getIntExtra("language", 0));
                return req;
            case 13:
                req.addMainFlags(400);
                req.putExtra("language", settings.getIntExtra("language", 0));
                req.putExtra("quality", 2);
                return req;
            case 14:
                req.addMainFlags(404);
                return req;
            case 15:
                req.addMainFlags(480);
                return req;
            case 16:
                req.addMainFlags(484);
                return req;
            case 17:
                req.addMainFlags(488);
                return req;
            case 18:
                req.addMainFlags(504);
                return req;
            case 19:
                req.addMainAndModeFlags(508, 0);
                return req;
            case 20:
                req.addMainFlags(512);
                return req;
            default:
                return null;
        }
    }

    public void restoreListState() {
        MainActivity activity = (MainActivity) getActivity();
        switch (pageType) {
            case 1:
            case 76:
                activity.setFragmentSection(0);
                activity.setTitleState(0);
                activity.forwardQuoteType(0);
                activity.forwardQuoteStatus(8);
                activity.setFragmentState(0);
                break;
            case 100:
            case 125:
                activity.setFragmentSection(0);
                activity.setTitleState(0);
                activity.forwardQuoteType(0);
                activity.forwardQuoteStatus(8);
                activity.setFragmentState(8);
                break;
            default:
                activity.refreshFragment();
                break;
        }
        // Clearing and then adding puts the backed-up contents into the same list objects instead
        // of reassigning the fields. stockAdapter was built on stockList and keeps that list
        // reference.
        stockList.clear();
        stockList.addAll(stockListBackup);
        codeList.clear();
        codeList.addAll(itemList);
        // This switches back to the normal list and hides the drag list.
        listView2.setVisibility(View.VISIBLE);
        dragListView.setVisibility(View.GONE);
        // Only page 1 restarts refreshing, and only for a logged-in user with full access.
        if (pageType == 1
                && ((MainActivity) getActivity()).isLoggedIn()
                && ((MainActivity) getActivity()).hasFullAccess())
            startRefresh();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watchlist, container, false);
        listView2 = (BounceListView) view.findViewById(R.id.bounce_list_view);
        dragListView = (TouchInterceptor) view.findViewById(R.id.touch_interceptor_list_view);

        contentView = inflater.inflate(R.layout.popup_content_watchlist_list_view, null, false);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        allTabButton = (Button) contentView.findViewById(R.id.button_stocks);
        dataTypeButton = (Button) contentView.findViewById(R.id.button_warrants);
        cancelButton = (Button) contentView.findViewById(R.id.button_cbbcs);
        confirmButton = (Button) contentView.findViewById(R.id.button_gem);

        // These pages use the A/H share popup instead
        switch (pageType) {
            case 87:
            case 78:
            case 108:
            case 107:
                ahContentView = inflater.inflate(R.layout.popup_content_top_20_ah_list_view, null, false);
                buyButton = (Button) ahContentView.findViewById(R.id.button_a_share);
                modifyButton = (Button) ahContentView.findViewById(R.id.button_h_share);
                deleteButton = (Button) ahContentView.findViewById(R.id.button_szhk_a_share);
                actionButton = (Button) ahContentView.findViewById(R.id.button_szhk_h_share);

                // This replaces listView, so on these pages the list from the standard popup is
                // dropped. The four standard popup buttons found above are still kept.
                listView = (ListView) ahContentView.findViewById(R.id.list_view);
                break;
        }
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        MainActivity activity = (MainActivity) getActivity();
        final int pageCount = activity.getPageCount();
        // selectedIndex remembers the page count from the previous view creation. A change sets
        // isEditing, which forces the adapter below to be rebuilt.
        if (pageCount != selectedIndex) {
            selectedIndex = pageCount;
            isEditing = true;
        } else {
            isEditing = false;
        }
        // When the page count is 2, hintView is not looked up. It keeps its earlier value, which
        // is null on first creation.
        if (pageCount != 2) {
            hintView = view.findViewById(R.id.layout_watchlist_hint);
        }

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_aacloud_status_panel, listView2, false);
        refreshView = headerView.findViewById(R.id.layout_restore);
        nameColumn = headerView.findViewById(R.id.layout_backup);
        alertButton = (ImageButton) headerView.findViewById(R.id.button_info);
        accountStatusText = (TextView) headerView.findViewById(R.id.text_view_login_state);
        detailText = (TextView) headerView.findViewById(R.id.text_view_login_name);
        aacloudStatusHeader = headerView.findViewById(R.id.layout_aacloud_status_container);
        priceColumn = headerView.findViewById(R.id.layout_aacloud_status_header_container);
        changeColumn = headerView.findViewById(R.id.layout_aacloud_status_footer_container);
        aacloudStatusFooter = (ImageView) headerView.findViewById(R.id.image_view_arrow_down);

        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_watchlist_header, listView2, false);
        bottomBar = rootView.findViewById(R.id.layout_related_stocks);
        updateTimeText = (TextView) rootView.findViewById(R.id.text_view_related_stock_update_time);
        countText = (TextView) rootView.findViewById(R.id.text_view_related_stock_desp);
        relatedCodeLabel = (TextView) rootView.findViewById(R.id.text_view_related_stock_input);
        changeDisplayView = (TextView) rootView.findViewById(R.id.text_view_related_last);
        changeView = (TextView) rootView.findViewById(R.id.text_view_related_change);
        changePctText = (TextView) rootView.findViewById(R.id.text_view_related_change_pct);
        codeButton = (Button) rootView.findViewById(R.id.button_related_index);
        priceBarView = rootView.findViewById(R.id.view_related_change_indicator);

        codeColumnView = rootView.findViewById(R.id.text_view_sort_code);
        headerView2 = (TextView) rootView.findViewById(R.id.text_view_header_low_high);
        accountView = (TextView) rootView.findViewById(R.id.text_view_header_premium);
        changeHeader = (TextView) rootView.findViewById(R.id.text_view_header_change);
        changeHeader2 = (TextView) rootView.findViewById(R.id.text_view_header_pct_change);
        // Some layouts for this header have no change column. When the first change header exists,
        // the second is assumed to exist too.
        if (changeHeader != null) {
            changeHeader.setText(R.string.watchlist_chg);
            changeHeader2.setText(R.string.watchlist_chg_pct);
        }
        priceLabel = (TextView) rootView.findViewById(R.id.text_view_sort_data_field_1);
        changeLabel = (TextView) rootView.findViewById(R.id.text_view_sort_data_field_2);


        contentLayout = new LinearLayout(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        sortComparator = new StockComparator();
        if (displayedStocks == null) {
            displayedStocks = new ArrayList<>();
        }
        // Rebuild the list adapter only when something affecting its layout changed
        if (isEditing || listMode != settings.getIntExtra("data_display_level", 2) || stockAdapter2.isActionSelected() != autoSelect || isSelected || isLoaded != canUseWatchlist()) {
            listMode = settings.getIntExtra("data_display_level", 2);
            isLoaded = canUseWatchlist();
            // Rows are expandable with trade options in every list mode except 1, apart from pages
            // 100 and 125 to 128.
            if (listMode != 1
                    && pageType != 100
                    && pageType != 125
                    && pageType != 126
                    && pageType != 128
                    && pageType != 127) {
                LatestSearchStockAdapter blob = new LatestSearchStockAdapter(getActivity(), displayedStocks, chartController, this);
                blob.setShowWarrantType(pageType == 16 || pageType == 17);
                blob.setWarrantCall(pageType == 16);
                ExpandableStockAdapter ehs = new ExpandableStockAdapter<>(blob, this);
                blob.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                blob.setShowDelay(isSpecialListType());
                blob.setTradeOptions(canUseWatchlist() && autoSelect, getMarketTag());
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), ehs, R.layout.list_item_header);
            } else if (canUseWatchlist() && autoSelect) {
                LatestSearchStockAdapter blob = new LatestSearchStockAdapter(getActivity(), displayedStocks, chartController, this);
                blob.setTradeOptions(canUseWatchlist() && autoSelect, getMarketTag());
                blob.setTradeFunctionVisible(false);
                ExpandableStockAdapter ehs = new ExpandableStockAdapter<>(blob, R.id.layout_expand_trade, this);
                blob.setShowWarrantType(pageType == 16 || pageType == 17);
                blob.setWarrantCall(pageType == 16);
                blob.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                blob.setShowDelay(isSpecialListType());
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), ehs, R.layout.list_item_header);

            } else {
                StockListAdapter blob = new StockListAdapter(getActivity(), displayedStocks);
                blob.setShowWarrantType(pageType == 16 || pageType == 17);
                blob.setWarrantCall(pageType == 16);
                blob.setShowBidAsk(((MainActivity) getActivity()).hasFullAccess());
                blob.setShowDelay(isSpecialListType());
                stockAdapter2 = new SectionedListAdapter<>(getActivity(), blob, R.layout.list_item_header);
            }
            // This is stored so the next onViewCreated can tell whether the trading preference
            // changed.
            stockAdapter2.setActionSelected(autoSelect);
            stockAdapter2.setActionClickListener(actionClickListener);
        }


        // Page 125 keeps its history as strings and page 76 uses its own key, which is why
        // codeList holds Object. The copy means edits here do not alter the list held in settings.
        switch (pageType) {
            case 125:
                codeList = new ArrayList<>(settings.getStringArrayListExtra("us_latest_search"));
                break;
            case 76:
                codeList = new ArrayList<>(settings.getIntegerArrayListExtra("latest_search_sh"));
                break;
            default:
                codeList = new ArrayList<>(settings.getIntegerArrayListExtra("latest_search"));
                break;
        }
        stockList = new ArrayList<>();
        stockAdapter = new EditStockAdapter(getActivity(), stockList, this);
        constituentCategories = new ArrayList<>();
        // Data columns available for each page
        switch (pageType) {
            case 1:
                columnIndexes = new int[]{0, 1, 2, 3};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield),
                        getString(R.string.data_type_nav_update_premium)
                };
                break;
            case 100:
                columnIndexes = new int[]{0, 1, 2, 3};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield),
                        getString(R.string.data_type_nav_update_premium)
                };
                break;
            case 76:
                columnIndexes = new int[]{0, 1, 2};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield)
                };
                break;
            case 80:
            case 10:
            case 11:
                columnIndexes = new int[]{0, 1, 2};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield)
                };
                break;
            // Pages 16 and 17 add a disclaimer footer and then fall through to the two-column set
            // shared with the pages below.
            case 16:
            case 17:
                footerView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_item_watchlist_text_footer, listView2, false);
                disclaimerFooterContainer = footerView.findViewById(R.id.layout_disclaimer_footer_container);
                listView2.addFooterView(footerView, null, false);
                // fall through
            case 78:
            case 87:
            case 9:
            case 107:
            case 108:
                columnIndexes = new int[]{0, 1};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover)
                };
                break;
            case 25:
                // Page 25 shows column 6 with the 52-week high label when the first value of its
                // first position preference is 0. Otherwise it shows column 8 with the 52-week low
                // label.
                if (settings.getIntArrayExtra(getPositionPrefKeys()[0])[0] == 0) {
                    columnIndexes = new int[]{0, 1, 6};
                    dataTypeLabels = new String[]{
                            getString(R.string.data_type_chg_chg_pct),
                            getString(R.string.data_type_volume_turnover),
                            getString(R.string.data_type_today_52w_hi)
                    };
                } else {
                    columnIndexes = new int[]{0, 1, 8};
                    dataTypeLabels = new String[]{
                            getString(R.string.data_type_chg_chg_pct),
                            getString(R.string.data_type_volume_turnover),
                            getString(R.string.data_type_today_52w_lo)
                    };
                }
                break;
            case 26:
                columnIndexes = new int[]{0, 1, 2, 4, 5};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_pe_yield),
                        getString(R.string.data_type_mkt_cap_10d_chg_pct),
                        getString(R.string.data_type_1m_chg_pct_2m_chg_pct)
                };
                break;
            case 12:
            case 109:
                columnIndexes = new int[]{0, 1, 3};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume_turnover),
                        getString(R.string.data_type_nav_update_premium)
                };
                break;
            case 125:
                // Pages 125 to 128 use column 10 in the second slot, which shows volume alone
                // instead of volume and turnover.
                columnIndexes = new int[]{0, 10, 2};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume),
                        getString(R.string.data_type_pe_yield)
                };
                break;
            case 126:
            case 127:
            case 128:
                columnIndexes = new int[]{0, 10, 2};
                dataTypeLabels = new String[]{
                        getString(R.string.data_type_chg_chg_pct),
                        getString(R.string.data_type_volume),
                        getString(R.string.data_type_pe_yield)
                };
                break;
            default:
                break;
        }
        // Only pages 16, 17 and 25 fill categoryNames, and only pages 126 to 128 create
        // bannerRefresher. All other pages leave both unset here.
        switch (pageType) {
            case 16:
                categoryNames = getResources().getStringArray(R.array.related_warrants_type);
                break;
            case 17:
                categoryNames = getResources().getStringArray(R.array.related_cbbcs_type);
                break;
            case 25:
                categoryNames = getResources().getStringArray(R.array._52_week_high_low_type);
                break;
            case 126:
            case 127:
            case 128:
                bannerRefresher = new CodeListLoader(activity.getAppVersion(), pageType);
                break;
            default:
                break;
        }
        popupItems = new ArrayList<>();

        sortAdapter = new PopupListAdapter(getActivity(), popupItems);
        choices = ListUtils.buildChoices();
        updateColumnHeaders(view);
        String marketTag = getMarketTag();
        contextMenu = new WatchlistPopupMenu(getActivity(), stockClickListener, canUseWatchlist(), marketTag);
        dataLoader = BottomBar.create(isNotSpecialType(), view, this);
        // A market is set only for special types: SH for China pages and US for related pages.
        // Other special types leave it unset here.
        if (!isNotSpecialType()) {
            if (isChinaType()) {
                dataLoader.setMarket(StockCodes.Market.SH);
            } else if (isRelatedType()) {
                dataLoader.setMarket(StockCodes.Market.US);
            }
        }
        // The bottom bar is shown only when the watchlist can be used.
        if (canUseWatchlist())
            dataLoader.show();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        MainActivity activity = (MainActivity) getActivity();
        if (keyCode == KeyEvent.KEYCODE_BACK && !listView2.isShown()) {
            // Back is consumed only while the main list is hidden. scrollPosition takes the
            // current row count before the lists are restored from backup.
            scrollPosition = stockList.size();
            restoreListState();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        settings = ((MainActivity) getActivity()).getSetting();
        savedState = getArguments();
        // The first entry of page_stack selects the page. settings and pageType are set here and
        // read by createRequest and onViewCreated.
        pageType = settings.getIntegerArrayListExtra("page_stack").get(0);
        // Defaults to 1 when no code is stored.
        relatedCode = settings.getIntExtra("related_cbbc_stock_code", 1);

        autoSelect = PreferenceStore.isWatchlistTradingEnabled(getActivity());

        // Both WebViews are created once and reused on later restores. They render in software,
        // run JavaScript and pin text zoom at 100 so system font scaling does not change their
        // pages. Only the issuer banner gets the activity's WebViewClient.
        if (issuerBannerView == null) {
            issuerBannerView = new WebView(getActivity());
            issuerBannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            issuerBannerView.getSettings().setJavaScriptEnabled(true);
            issuerBannerView.getSettings().setTextZoom(100);
            issuerBannerView.setWebViewClient(((MainActivity) getActivity()).getWebViewClient2());
        }

        if (bottomWebView == null) {
            bottomWebView = new WebView(getActivity());
            bottomWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            bottomWebView.getSettings().setJavaScriptEnabled(true);
            bottomWebView.getSettings().setTextZoom(100);
        }
    }

}
