/*
 * Shows a list of market indices for one region picked from a popup, or a web page for one region,
 * and opens a chart when a row is chosen. onResume calls loadData, which either sends a fixed
 * A-share request (pageType 79) or calls loadMarket for the stored region. Requests go out through
 * MainActivity with this fragment as receiver, and onResponse2 appends the returned rows to the
 * shared stocks list and sets section titles on sectionedAdapter. regionIds holds a one-based
 * region id that toZeroBasedIndexes turns into positions for labels and switches. onRestoreState
 * must have set setting before onViewCreated and the other handlers read it.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Index;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.ExpandableStockAdapter;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.LatestSearchStockAdapter;
import app.adapter.PopupListAdapter;
import app.adapter.SectionedListAdapter;
import app.adapter.StockListAdapter;
import controller.ChartController;
import app.common.LogonConfig;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndicesFragment extends BaseDataFragment implements ExpandableWrapperAdapter.ExpandListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Index codes sent as the code_list of the zero-based region 0 request. onResponse2 also
     * checks rows against this list to decide which non-stock rows get a symbol with a ".HK"
     * suffix.
     */
    private static final ArrayList<Integer> hkIndexCodes = new ArrayList<Integer>(Arrays.asList(
            110000, 110030, 110010, 110050, 110001, 110002, 110003, 110004, 110041));
    private Setting setting;
    private ChartSetting chartSetting;
    private Bundle fragmentArgs;
    /**
     * Set only by the one-argument constructor and 0 otherwise. The value 79 makes loadData send
     * the A-share request, and onResponse2 then keeps the web view hidden.
     */
    private int pageType;
    private int pageId;
    private View headerView;
    private TextView headerText;
    private TextView subTitleText;
    private ListView listView;
    private WebView csiWebView;
    private ChartController chartController;
    private String[] regionLabels;
    /**
     * Read from setting "indices_regions_id"; only element 0 is used, as a one-based region id.
     * onItemClick writes position + 1 into it and puts this same array back into setting.
     */
    private int[] regionIds;
    /**
     * Display level the current sectionedAdapter was built for; onViewCreated rebuilds the adapter
     * when the setting no longer matches it.
     */
    private int cachedDisplayLevel;
    private ArrayList<String> popupLabels;
    /**
     * Wraps either a plain StockListAdapter or an ExpandableStockAdapter around a
     * LatestSearchStockAdapter, depending on the display level. Section titles are placed on it by
     * row position with setItemAt.
     */
    private SectionedListAdapter<Index, String> sectionedAdapter;
    /**
     * Passed to the stock adapters when they are built. onResponse2 fills it by appending and
     * never reassigns it, and onViewCreated creates it only when it is still null.
     */
    private List<Stock> stocks;

    public IndicesFragment() {
    }

    /**
     * Used for the A-share page with pageType 79; the no-argument constructor leaves pageType at 0
     * and so shows the region list.
     */
    public IndicesFragment(final int pageType) {
        this.pageType = pageType;
    }

    @Override
    public void onItemExpanded(Object object) {
        // Does nothing until onDataRefresh has created a controller. Rows that carry a symbol (set
        // in onResponse2 for the listed index codes) are queued by symbol; other rows are queried
        // by numeric code, with 0 used when the code extra is missing.
        if (chartController == null) {
            return;
        }
        final Stock stock = (Stock) object;
        if (stock.getStringExtra("symbol") != null) {
            final ArrayList<String> symbols = new ArrayList<String>();
            symbols.add(stock.getStringExtra("symbol"));
            chartController.queueQuery(symbols);
            return;
        }
        chartController.queryByIndexes(new Integer[]{stock.getIntExtra("code", 0)});
    }

    @Override
    public void onDestroy() {
        // The controller is released before base teardown and then nulled, so any later call that
        // checks it for null skips it.
        if (chartController != null) {
            chartController.release();
            chartController = null;
        }
        super.onDestroy();
    }

    /**
     * Get the new url for web view
     *
     * @return new url
     */
    public String buildCsiUrl() {
        // up_down_color 0 gives chgstyle 1, 1 gives 2, and any other value keeps the default 1.
        // Market types 0 to 3 map to styles 3, 4, 6 and 5, and any other type keeps 3. For
        // example, color 1 and market type 2 give chgstyle=2 and style=6.
        int chgStyle = 1;
        if (setting.getIntExtra("up_down_color", 0) == 0) {
            chgStyle = 1;
        } else if (setting.getIntExtra("up_down_color", 0) == 1) {
            chgStyle = 2;
        }
        int style = 3;
        switch (AppUtils.marketType) {
            case 0:
                style = 3;
                break;
            case 1:
                style = 4;
                break;
            case 2:
                style = 6;
                break;
            case 3:
                style = 5;
                break;
        }
        // The language setting indexes AppConstants.LANGUAGE_CODES directly, so it must stay
        // within that array's bounds.
        String url = "http://www.stockdata.example/apps/data/iphone/indices/csi2.aspx?platform=android" +
                "&Language=" + AppConstants.LANGUAGE_CODES[setting.getIntExtra("language", 0)] +
                "&chgstyle=" + chgStyle +
                "&style=" + style;

        // The tablet flag is a string resource compared without regard to case, and it adds the
        // viewport parameter only on tablets.
        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            url += "&enableviewport=0";
        }

        AppUtils.logMessage(logTag, url);
        return url;
    }

    public void reportIndicesPage(int tab) {
        // Maps the zero-based region to an action name; any value outside 0 to 3 keeps the HK
        // name. The action is appended to a base URL that the activity chooses by access level and
        // language.
        String action = "hkindices"; // 0:HK , 1:CN, 2:Other
        switch (tab) {
            case 0:
                action = "hkindices"; // 0:HK , 1:CN, 2:Other
                break;
            case 1:
                action = "cnindices"; // 0:HK , 1:CN, 2:Other
                break;
            case 2:
                action = "otherindices"; // 0:HK , 1:CN, 2:Other
                break;
            case 3:
                action = "csiindices"; // CSI
                break;
        }

        final MainActivity activity = (MainActivity) getActivity();
        final int language = activity.getSetting().getIntExtra("language", 0);
        final String baseUrl = activity.getBaseUrl(activity.hasFullAccess(), language);
        final String url = baseUrl + action;
        activity.reportEvent(url);
    }

    /**
     * Reports a fixed action with the same base URL rule; it is used only by the pageType 79 path
     * in loadData.
     */
    public void reportAshareIndices() {
        final MainActivity activity = (MainActivity) getActivity();
        final int language = activity.getSetting().getIntExtra("language", 0);
        final String baseUrl = activity.getBaseUrl(activity.hasFullAccess(), language);
        final String url = baseUrl + "Ashare_indices";
        activity.reportEvent(url);
    }

    /**
     * Load data according to different types of indices
     *
     * @param indicesRegions homogeneous market id
     */
    private void loadMarket(int... indicesRegions) {
        // Only the first region is used. Zero-based 3 shows the web view and sends no request.
        // Zero-based 0 sends request kind 1 with the stored id and the HK code list. Other regions
        // send kind 0, and stored id 2 is remapped to market 5.
        final MainActivity activity = (MainActivity) getActivity();
        // Reporting and setting the title come before the branch, so the web view region is
        // reported and titled too. The zero-based value indexes regionLabels, so the stored id
        // must not exceed the label count.
        reportIndicesPage(toZeroBasedIndexes(indicesRegions)[0]);
        ((MainActivity) getActivity()).updateHeaderTitle(regionLabels[toZeroBasedIndexes(indicesRegions)[0]]);

        Request request;

        // Check if it is CSI Indices
        switch (toZeroBasedIndexes(indicesRegions)[0]) {
            case 3:// CSI Indices
                csiWebView.setVisibility(View.VISIBLE);
                csiWebView.loadUrl(buildCsiUrl());
                activity.setActionButtonVisibility(View.GONE);
                break;
            case 0:// HK Indices
                // send market data request fot Index
                request = getRequest(1);
                request.putExtra("market_id", indicesRegions[0]);
                request.putIntegerArrayListExtra("code_list", hkIndexCodes);
                activity.setActionButtonVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).sendRequest(request, this);
                ((MainActivity) getActivity()).showProgressDialog();
                break;
            default:
                request = getRequest(0);
                // Example: a stored id of 2 has zero-based index 1, is sent as market 5 with
                // data_type 0, and its response then triggers the follow-up market 10 request in
                // onResponse2.
                int marketId = indicesRegions[0];
                if (marketId == 2) {
                    marketId = 5;
                }
                request.putExtra("market_id", marketId);
                request.putExtra("data_type", (marketId > 2) ? 0 : 1);
                activity.setActionButtonVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).sendRequest(request, this);
                ((MainActivity) getActivity()).showProgressDialog();
                break;
        }
    }

    private void loadData() {
        // The A-share page skips region selection and asks for market 5 directly. Its response
        // chains the second market 10 request.
        if (pageType == 79) {
            // send market data request fot Index
            final Request request = getRequest(0);
            request.putExtra("market_id", 5);
            request.putExtra("data_type", 0);
            ((MainActivity) getActivity()).sendRequest(request, this);
            ((MainActivity) getActivity()).showProgressDialog();
            reportAshareIndices();
            return;
        }
        loadMarket(regionIds);
    }

    @Override
    protected void onDataRefresh() {
        // A new controller is built on every refresh. The old one is deactivated if active and
        // then released, so at most one controller is live at a time.
        if (chartController != null && chartController.isActivated()) {
            chartController.deactivateView();
        }
        if (chartController != null) {
            chartController.release();
            chartController = null;
        }
        chartController = new ChartController(getActivity()) {
            @Override
            public void doRefresh() {
                // The redraw is skipped while handles(null) reports that the fragment should not
                // handle it.
                if (!IndicesFragment.this.handles(null)) {
                    return;
                }
                sectionedAdapter.notifyDataSetChanged();
            }
        };
        chartController.activateView();
        chartController.resendRequests();

        // Unwraps nested wrapper adapters down to the innermost one. Only a
        // LatestSearchStockAdapter (expandable mode) receives the new controller, because it was
        // built with whatever controller existed in onViewCreated, possibly null.
        ListAdapter adapter = sectionedAdapter;
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof LatestSearchStockAdapter) {
            ((LatestSearchStockAdapter) adapter).setChartLoader(chartController);
        }

        // activityFlag comes from the base class; when it is false a full refresh tick runs,
        // otherwise the list is only redrawn.
        if (!activityFlag) {
            onRefreshTick();
        } else {
            sectionedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each positive value is reduced by one and each other value clamps to 0, so {3} gives {2}
     * while {0} and {-1} both give {0}. A new array is returned on each call.
     */
    private int[] toZeroBasedIndexes(int... intArrays) {
        final int[] indexes = new int[intArrays.length];
        for (int i = 0, len = indexes.length; i < len; ++i) {
            indexes[i] = (intArrays[i] > 0) ? intArrays[i] - 1 : 0;
        }
        return indexes;
    }

    /**
     * Create relative request
     *
     * @param action the action of request
     * @return the relative request
     */
    @Override
    protected Request createRequest(int action) {

        // The request action is set to logTag, and the language comes from the setting with 0 as
        // default.
        final Request request = new Request();
        request.setAction(logTag);
        request.putExtra("language", setting.getIntExtra("language", setting.getIntExtra("language", 0)));

        switch (action) {
            case 0:
                // Kind 0 is a plain index list request with main flag 112; onResponse2 recognises
                // this flag.
                request.addMainAndModeFlags(112, 0);
                break;
            case 1:
                MainActivity activity = (MainActivity) getActivity();
                // When no user is logged in, the member id is the literal text "null" rather than
                // a null value.
                request.putExtra("member_id", activity.isLoggedIn() ? activity.getCurrentUser().getStringExtra("member_id") : "null");
                request.putExtra("is_update", false);
                request.putExtra("type_id", 1);
                request.addMainAndModeFlags(184, 0);
                // setting for request flag
                int requestQuality = 0;
                // Quality 1 is requested when the user lacks full access, otherwise 0.
                if (!((MainActivity) getActivity()).hasFullAccess())
                    requestQuality = 1;
                request.putExtra("quality", requestQuality);
                break;
            default:
                // Only kinds 0 and 1 are built; loadMarket, loadData and onResponse2 never ask for
                // another kind.
                return null;
        }

        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indices, container, false);

        headerText = (TextView) view.findViewById(R.id.text_view_header);
        subTitleText = (TextView) view.findViewById(R.id.text_view_sub_title);
        // The list is later cast to BounceListView, so this layout id must hold that view type.
        listView = (ListView) view.findViewById(R.id.bounce_list_view);
        csiWebView = (WebView) view.findViewById(R.id.web_view_indices_csi);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // set header view for index value
        headerView = inflater.inflate(R.layout.list_item_indices_header, listView, false);
        headerView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.watch_list_stock_header);

        // The list is kept across view recreation so that an adapter reused below still points at
        // the same rows.
        if (stocks == null) {
            stocks = new ArrayList<Stock>();
        }
        // set adapter
        regionLabels = getResources().getStringArray(R.array.indices_region_list);
        regionIds = setting.getIntArrayExtra("indices_regions_id");

        // The adapter is rebuilt only when none exists or the display level changed. Level 1 gives
        // plain rows; any other level, 2 by default, gives expandable rows that use this fragment
        // as expand listener and click listener.
        if (sectionedAdapter == null ||
                cachedDisplayLevel != setting.getIntExtra("data_display_level", 2)) {
            cachedDisplayLevel = setting.getIntExtra("data_display_level", 2);
            if (setting.getIntExtra("data_display_level", 2) == 1) {
                StockListAdapter stockListAdapter = new StockListAdapter(getActivity(), stocks);
                stockListAdapter.setGroupIndex((toZeroBasedIndexes(regionIds)[0]));
                sectionedAdapter = new SectionedListAdapter<Index, String>(getActivity(), stockListAdapter, R.layout.list_item_header);
            } else {
                StockListAdapter stockListAdapter = new LatestSearchStockAdapter(getActivity(), stocks, chartController, this);
                stockListAdapter.setGroupIndex((toZeroBasedIndexes(regionIds)[0]));
                ExpandableStockAdapter expandableAdapter = new ExpandableStockAdapter<>(stockListAdapter, this);
                sectionedAdapter = new SectionedListAdapter<Index, String>(getActivity(), expandableAdapter, R.layout.list_item_header);
            }
        }

        // Only the web view region shows the web view here; hiding it for other regions happens in
        // onResponse2.
        if (toZeroBasedIndexes(regionIds)[0] == 3)
            csiWebView.setVisibility(View.VISIBLE);

        // set option Menu List Pop up window
        popupLabels = new ArrayList<String>();
        // Popup position p corresponds to stored region id p + 1, which onItemClick writes back.
        for (int i = 0, len = regionLabels.length; i < len; ++i) {
            popupLabels.add(regionLabels[i]);
        }

        // set data column and header
        updateColumnLayout(view);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        final MainActivity activity = (MainActivity) getActivity();

        // setting, chartSetting and arguments are taken here, before the view callbacks use them.
        setting = activity.getSetting();
        chartSetting = activity.getChartSetting();
        fragmentArgs = getArguments();
        String key = "page_stack";
        // Takes the first entry of the page_stack list, so that list must be present and
        // non-empty.
        pageId = setting.getIntegerArrayListExtra(key).get(0);
    }

    @Override
    public void onReceiveEvent(int msgType) {
        // Message 1 reloads the current page's data; all other messages go to the base class.
        switch (msgType) {
            case 1:
                loadData();
                break;
            default:
                super.onReceiveEvent(msgType);
                break;
        }
    }

    @Override
    public void onEventClick(int eventType, View view) {
        MainActivity activity = (MainActivity) getActivity();

        switch (eventType) {
            case 1:
                // For the web view region, event 1 reloads the page through loadMarket and is not
                // passed to the base class. Other regions report the page and then forward the
                // event.
                if (toZeroBasedIndexes(regionIds)[0] == 3) {
                    loadMarket(regionIds);    // Checking for CSI Indices
                    return;
                }
                reportIndicesPage(toZeroBasedIndexes(regionIds)[0]);
                super.onReceiveEvent(eventType);
                break;
            // Opens the region popup with the current zero-based region selected. This fragment is
            // the item listener, so a pick arrives in onItemClick with a PopupListAdapter parent.
            case 15:
                // SHOW POPUP LIST INDICES
                activity.showListPopup(view, R.string.popup_window_select_indices,
                        popupLabels, this, toZeroBasedIndexes(regionIds)[0]);
                break;
            // Event 54 reapplies the zoom-dependent column layout.
            case 54:
                updateColumnLayout(getView());
                break;
            default:
                super.onReceiveEvent(eventType);
        }
    }

    @Override
    protected void onBindViews(View view) {
        // The header is added before setAdapter, as older platform versions require, and it is not
        // selectable.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(sectionedAdapter);
        listView.setOnItemClickListener(this);

        ((BounceListView) listView).setOnRefreshListener(this);

        if (getString(R.string.is_tablet).equals("true"))
            csiWebView.setInitialScale(AppConstants.WEB_VIEW_INITIAL_SCALE);

        // set web view
        csiWebView.setBackgroundColor(getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
    }


    /**
     * To update the data column layout according to the setting
     */
    private void updateColumnLayout(View view) {
        // With zoom on, the data column header is shown for every region except zero-based 2. With
        // zoom off, the margin is always shown, and the rows switch to non-zoom layouts.
        if (setting.getBooleanExtra("zoom", false)) {
            if (toZeroBasedIndexes(regionIds)[0] != 2) {
                headerView.findViewById(R.id.layout_data_column_margin_left).setVisibility(View.GONE);
                headerView.findViewById(R.id.layout_data_column).setVisibility(View.VISIBLE);
            }

            // Element 0 is the adapter chosen in onViewCreated: a plain StockListAdapter or an
            // ExpandableStockAdapter whose wrapped adapter is the LatestSearchStockAdapter.
            Object adapter = sectionedAdapter.getWrappedAdapterAt(0);
            if (adapter instanceof StockListAdapter) {
                ((StockListAdapter) adapter).setLayout(R.layout.lite_list_item_latest_search_stock_zoom, true);
            } else if (adapter instanceof ExpandableStockAdapter) {
                LatestSearchStockAdapter stockListAdapter = (LatestSearchStockAdapter) ((ExpandableStockAdapter) adapter).getWrappedAdapter();
                stockListAdapter.setLayout(R.layout.list_expandable_item_latest_search_stock_zoom, true);
            }
        } else {
            headerView.findViewById(R.id.layout_data_column_margin_left).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.layout_data_column).setVisibility(View.GONE);
            Object adapter = sectionedAdapter.getWrappedAdapterAt(0);
            if (adapter instanceof StockListAdapter) {
                ((StockListAdapter) adapter).setLayout(R.layout.lite_list_item_latest_search_stock, false);
            } else if (adapter instanceof ExpandableStockAdapter) {
                LatestSearchStockAdapter stockListAdapter = (LatestSearchStockAdapter) ((ExpandableStockAdapter) adapter).getWrappedAdapter();
                stockListAdapter.setLayout(R.layout.list_expandable_item_latest_search_stock, false);
            }
        }

        sectionedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // The controller is only deactivated here and kept, so expansions after resume can still
        // use it until the next refresh replaces it.
        if (chartController != null && chartController.isActivated()) {
            chartController.deactivateView();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, which also re-sends the region request.
        loadData();
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = (MainActivity) getActivity();

        View chartFrame;
        String stockId;
        switch (v.getId()) {
            case R.id.layout_chart:
                chartFrame = v;
                // The chart frame stores the stock id as a tag keyed by its own view id; a frame
                // without that tag does nothing.
                stockId = (String) chartFrame.getTag(chartFrame.getId());
                if (stockId != null) {
                    ChartSetting chartSetting = activity.getChartSetting();
                    // Records the origin page and the stock id, saves the stock ids, then opens
                    // the chart type that the current setting selects.
                    this.chartSetting.putExtra("from_page", 19);
                    chartSetting.putExtra("stock_id", stockId);
                    AppUtils.openStock(getActivity(), stockId);
                    PreferenceStore.saveStockIds(activity, chartSetting);
                    activity.openPage(AppUtils.getChartTypeByFlag(setting, false));
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MainActivity activity = (MainActivity) getActivity();

        // Handles two sources: picks from the region popup and taps on rows in the index list.
        if (parent.getAdapter() instanceof PopupListAdapter) {
            if (chartController != null) {
                chartController.clearChartInfo();
            }
            activity.dismissPopup();

            // Example: picking the third label (position 2) stores id 3, which is zero-based 2.
            // The whole setting is saved before the reload.
            regionIds[0] = position + 1;
            // set setting
            setting.putExtra("indices_regions_id", regionIds);
            // tell activity to save the setting
            PreferenceStore.saveMarketCategoryPositions(getActivity(), setting);
            // reload data
            loadMarket(regionIds);

            // update data column
            if (setting.getBooleanExtra("zoom", false)) {
                // When zoom is on, the column header follows the new region at once; zero-based 2
                // shows the margin instead of the data column.
                if (toZeroBasedIndexes(regionIds)[0] != 2) {
                    getView().findViewById(R.id.layout_data_column_margin_left).setVisibility(View.GONE);
                    getView().findViewById(R.id.layout_data_column).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.layout_data_column_margin_left).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.layout_data_column).setVisibility(View.GONE);
                }
            }
        } else if (parent.getId() == listView.getId() &&
                ((toZeroBasedIndexes(regionIds)[0] == 0) || (toZeroBasedIndexes(regionIds)[0] == 1))) {

            // Positions count the header view, so it is subtracted; a negative result means the
            // header was tapped.
            position -= listView.getHeaderViewsCount();
            if (position < 0) {// header view
                return;
            }

            final Object item = sectionedAdapter.getItem(position);
            if (item instanceof Stock) {
                Stock stock = (Stock) item;
                // The default symbol is the numeric code formatted by AppUtils.formatFixed with
                // width 5. A stored symbol, such as the ".HK" ones set in onResponse2, replaces
                // it.
                String symbol = AppUtils.formatFixed(stock.getIntExtra("code", 0), 5, false);
                if (stock.hasExtra("symbol")) {
                    symbol = stock.getStringExtra("symbol");
                }

                if (symbol != null) {
                    chartSetting.putExtra("from_page", 19);
                    chartSetting.putExtra("stock_id", symbol);
                    AppUtils.openStock(getActivity(), symbol);
                    PreferenceStore.saveStockIds(activity, chartSetting);
                    activity.openPage(AppUtils.getChartTypeByFlag(setting, false));
                }
            }
        }
    }

    @Override
    public void onResponse2(Response response) {
        ((MainActivity) getActivity()).dismissLoadingDialog();

        // A missing status reads as 5. Any non-zero status returns after the dialog is dismissed
        // and leaves the list unchanged.
        final int status = response.getIntExtra("status", 5);
        if (status != 0) {
            return;
        }

        super.onResponse2(response);

        // The web view stays visible only for the web view region outside the A-share page.
        if ((toZeroBasedIndexes(regionIds)[0] != 3) || (pageType == 79)) {
            csiWebView.setVisibility(View.GONE);
        }

        final Request request = response.getParcelableExtra("request");
        final Header header = response.getParcelableExtra("header");

        // Market 3 clears the subtitle. Market 10 adds a second date line to the one set by the
        // earlier market 5 response. Every other market replaces the subtitle with the formatted
        // last_update time.
        if (request.getIntExtra("market_id", 0) == 3) {
            subTitleText.setText("");
        } else if (request.getIntExtra("market_id", 0) != 10) {
            subTitleText.setText(LogonConfig.SHORT_SELL_DATE_FORMAT
                    .format(new Date(header.getLongExtra("last_update", 0))));
        } else {
            final String date = LogonConfig.SHORT_SELL_DATE_FORMAT
                    .format(new Date(header.getLongExtra("last_update", 0))).toString();
            subTitleText.setText(subTitleText.getText().toString() + "\n" + date);
        }

        boolean expandEnabled = true;
        final int mainFlag = request.getMainFlags();
        // Only index list responses (flags 112 and 184) rebuild the rows; they also stop the
        // pull-to-refresh indicator.
        if ((mainFlag == 112) ||
                (mainFlag == 184)) {
            ((BounceListView) listView).setRefreshing(false);
            final ArrayList<?> list = response.getParcelableArrayListExtra("body");
            ListAdapter adapter;
            // Each case clears the adapter before appending its rows, except market 10, which
            // follows market 5 and adds its rows after the market 5 ones.
            switch (request.getIntExtra("market_id", 0)) {
                case 1:
                    sectionedAdapter.clearAll();
                    stocks.addAll((ArrayList<Stock>) list);
                    headerText.setText(getString(R.string.indices_method_hong_kong));
                    break;
                case 2:
                    sectionedAdapter.clearAll();
                    stocks.addAll((ArrayList<Stock>) list);
                    headerText.setText(getString(R.string.indices_method_china));
                    break;
                case 3:
                    sectionedAdapter.clearAll();
                    List<Index> regionList = (List<Index>) list;
                    List<String> regions = new ArrayList<String>();
                    Map<String, List<Index>> indexMap = new HashMap<String, List<Index>>();

                    // group the indices by region, keeping the first-seen order
                    for (Index index : regionList) {
                        String region = index.getStringExtra("region");
                        List<Index> indexList = indexMap.get(region);
                        if (indexList == null) {
                            indexList = new ArrayList<Index>();
                            regions.add(region);
                            indexMap.put(region, indexList);
                        }
                        indexList.add(index);
                    }

                    // position is the size of stocks before a group is added, so each title lands
                    // on the first row of its group. For example, starting from an empty list,
                    // regions A with 2 rows and B with 3 rows get titles at rows 0 and 2.
                    for (int i = 0; i < regions.size(); ++i) {
                        int position = stocks.size();
                        String region = regions.get(i);
                        List<Index> indexList = indexMap.get(region);
                        stocks.addAll((Collection) indexList);
                        sectionedAdapter.setItemAt(position, region);
                        // addAll has already copied the elements, so clearing the temporary lists
                        // leaves stocks intact.
                        indexList.clear();
                    }
                    indexMap.clear();
                    regions.clear();
                    headerText.setText(getString(R.string.indices_method_world));
                    // World indices and market 4 rows cannot be expanded; all other markets keep
                    // expansion enabled.
                    expandEnabled = false;
                    break;
                case 4:
                    sectionedAdapter.clearAll();
                    stocks.addAll((ArrayList<Stock>) list);
                    expandEnabled = false;
                    break;
                case 5:
                    sectionedAdapter.clearAll();
                    stocks.addAll((ArrayList<Stock>) list);
                    headerText.setText(getString(R.string.indices_method_a_share));

                    // send another request to SZ A-share
                    Request nextRequest = getRequest(0);
                    nextRequest.putExtra("market_id", 10);
                    nextRequest.putExtra("data_type", 0);
                    ((MainActivity) getActivity()).sendRequest(nextRequest, this);
                    break;
                case 10:
                    stocks.addAll((ArrayList<Stock>) list);
                    headerText.setText(headerText.getText().toString() + "\n" + getString(R.string.indices_method_sz_a_share));
                    break;
            }

            // append #stock symbol
            for (Stock stock : stocks) {
                // Example: a non-stock row with code 110000 gets the symbol "110000.HK".
                // onItemExpanded and onItemClick prefer this symbol over the numeric code.
                if (!stock.isStockCodeType() &&
                        hkIndexCodes.contains(stock.getIntExtra("code", 0))) {
                    stock.putExtra("symbol", stock.getIntExtra("code", 0) + ".HK");
                }
            }

            // Unwraps down to the innermost adapter. Only expandable mode gets the expand flag and
            // the zero-based region as its group index.
            adapter = sectionedAdapter.getWrappedAdapterAt(0);
            while (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof LatestSearchStockAdapter) {
                ((LatestSearchStockAdapter) adapter).setExpandEnabled(expandEnabled);
                ((LatestSearchStockAdapter) adapter).setGroupIndex((toZeroBasedIndexes(regionIds)[0]));
            }

        }

        // Runs for every response with status 0, including ones that are not index lists.
        sectionedAdapter.notifyDataSetChanged();
    }
}
