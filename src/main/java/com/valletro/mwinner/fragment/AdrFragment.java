/*
 * Shows a list of US-listed ADR quotes under two index tabs, refreshes it every 5 seconds, and
 * lets header taps change the sort order. onCreateContentView and onViewCreated build the views,
 * lists and adapters, onRestoreState loads the shared Setting, and onBindViews wires the listeners
 * and turns the saved sort type into pendingSort. Each onResume performs a click on the saved tab,
 * which restarts the refreshTaskHolder polling chain, and requestAdrData sends request id 0.
 * onResponse2 fills allStocks in server order and then either posts pendingSort or copies that
 * order straight into displayedStocks, the list the rows are drawn from. settings must be loaded
 * before onBindViews, getSortKey or requestAdrData run, because each of them reads it without a
 * null check.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.SectionedListAdapter;
import app.adapter.StockListAdapter;
import app.common.LogonConfig;
import app.theme.ThemeResourceSets;
import sort.StockComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AdrFragment  extends BaseDataFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Log tag passed to AppUtils for the sort trace and for exceptions caught in onResponse2.
     */
    private static final String TAG = "a";

    /**
     * Holders for the two index tab views; onClick, onResume and onBindViews flip their enabled
     * state, and onResponse2 binds their quotes.
     */
    private IndexTabHolder hsiTab;
    private IndexTabHolder hsceiTab;

    private BounceListView listView;
    /**
     * Section adapter wrapping a StockListAdapter built over displayedStocks; it also carries the
     * "delayed" timestamp section label set in onResponse2.
     */
    private SectionedListAdapter<Stock, String> adapter;

    private View headerView;
    private View sortCodeView;
    private View lowHighView;
    private TextView changeView;
    private TextView pctChangeView;
    private TextView premiumView;
    private TextView premiumPctView;

    private View footerView;
    private TextView exchangeRateView;

    private StockComparator sorter;
    /**
     * allStocks keeps the last response in server order, so clearing a sort can restore it;
     * displayedStocks is the list the row adapter holds, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<Stock> allStocks;
    private List<Stock> displayedStocks;

    /**
     * 1 or 2; 2 means the HSCEI tab was tapped. It is sent as type_id and saved under "adr_tab".
     */
    private int tabType = 1;
    private Setting settings;
    /**
     * The active sort as a runnable, kept so each new response can be re-sorted; null means show
     * server order.
     */
    private Runnable pendingSort;

    /**
     * Drives the polling chain; onPause and the tab branches of onClick remove refreshTaskHolder
     * from it.
     */
    private Handler refreshHandler = new Handler();
    // Requests the ADR data again every 5 seconds
    private Runnable refreshTaskHolder = new Runnable() {
        @Override
        public void run() {
            requestAdrData();
            // The task reschedules itself, so polling goes on until onPause or a tab tap removes
            // the callback.
            refreshHandler.postDelayed(this, 5000);
        }
    };

    /**
     * Resets every sortable header to the theme shadow colour before onClick gives the newly
     * chosen header a black shadow; market types 2 and 3 get no shadows at all.
     */
    private void applyTextShadows() {
        if (AppUtils.marketType != 2 &&
                AppUtils.marketType != 3) {
            if (sortCodeView != null) {
                ((TextView) sortCodeView).setShadowLayer(1, 1, 1,
                        getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (changeView != null) {
                changeView.setShadowLayer(1, 1, 1,
                        getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (pctChangeView != null) {
                pctChangeView.setShadowLayer(1, 1, 1,
                        getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (premiumView != null) {
                premiumView.setShadowLayer(1, 1, 1,
                        getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
            if (premiumPctView != null) {
                premiumPctView.setShadowLayer(1, 1, 1,
                        getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            }
        }
    }

    /**
     * Zoom and non-zoom layouts keep separate saved sorts: with "zoom" true the type is read and
     * written under "adr_sorting_zoom", otherwise under "adr_sorting".
     */
    private String getSortKey() {
        if (settings.getBooleanExtra("zoom", false)) {
            return "adr_sorting_zoom";
        } else {
            return "adr_sorting";
        }
    }

    public AdrFragment() {
    }

    /**
     * Only id 0 is built, with main flag 468; onResponse2 matches that flag to recognise the
     * reply, and any other id returns null.
     */
    @Override
    protected Request createRequest(int requestId) {
        Request request = null;
        switch (requestId) {
            case 0:
                request = new Request();
                request.addMainAndModeFlags(468, 0);
                break;
            default:
                break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adr_new, container, false);
        hsiTab = new IndexTabHolder(view.findViewById(R.id.view_tab_hsi));
        hsceiTab = new IndexTabHolder(view.findViewById(R.id.view_tab_hscei));

        listView = (BounceListView) view.findViewById(R.id.list_view);
        // The header and footer are inflated against listView without attaching, so they get list
        // layout params; onBindViews sets getLayoutParams().height, which would be null for a view
        // inflated with no parent.
        headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.list_item_watchlist_header, listView, false);
        sortCodeView = headerView.findViewById(R.id.text_view_sort_code);
        lowHighView = headerView.findViewById(R.id.text_view_header_low_high);
        changeView = (TextView) headerView.findViewById(R.id.text_view_header_change);
        pctChangeView = (TextView) headerView.findViewById(R.id.text_view_header_pct_change);
        // The change and percent-change headers are treated as present or absent together, so only
        // changeView is null-checked.
        if (changeView != null) {
            changeView.setText(R.string.watchlist_chg);
            pctChangeView.setText(R.string.watchlist_chg_pct);
        }
        premiumView = (TextView) headerView.findViewById(R.id.text_view_sort_data_field_1);
        premiumPctView = (TextView) headerView.findViewById(R.id.text_view_sort_data_field_2);

        footerView = inflater.inflate(R.layout.list_item_adr_footer, listView, false);
        exchangeRateView = (TextView) footerView.findViewById(R.id.text_view_exchange_rate);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        // Runs once per view; the row adapter keeps the displayedStocks reference, so later code
        // refills this same list instead of creating a new one.
        allStocks = new ArrayList<>();
        displayedStocks = new ArrayList<>();
        StockListAdapter stockListAdapter = new StockListAdapter(getActivity(), displayedStocks);
        // This mode is only a starting value; updateColumnLayout in onBindViews sets it again from
        // the zoom setting.
        stockListAdapter.setMode(12);
        adapter = new SectionedListAdapter<>(getActivity(), stockListAdapter,
                R.layout.list_item_header);
        sorter = new StockComparator();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Restores the last tab, defaulting to 1 when none was saved; the base class must call
        // this before onBindViews reads settings.
        settings = ((MainActivity) getActivity()).getSetting();
        tabType = settings.getIntExtra("adr_tab", 1);
    }

    @Override
    public void onEventClick(int type, View view) {
        // Event type 54 re-applies the column layout from the current zoom setting; every other
        // type goes to the base class.
        if(type==54){
            updateColumnLayout();
        }
        else {
            super.onEventClick(type, view);
        }
    }

    @Override
    protected void onBindViews(View view) {
        // The premium headers get their labels, theme shadow and click handling only when the
        // header layout contains them.
        if (premiumView != null) {
            premiumView.setText(R.string.watchlist_premium);
            premiumView.setShadowLayer(1, 1, 1,
                    getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            premiumView.setOnClickListener(this);
        }

        if (premiumPctView != null) {
            premiumPctView.setText(R.string.watchlist_premium_pct);
            premiumPctView.setShadowLayer(1, 1, 1,
                    getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
            premiumPctView.setOnClickListener(this);
        }

        // Needs the layout params that the parented inflate gave headerView.
        headerView.getLayoutParams().height =
                getResources().getDimensionPixelOffset(R.dimen.watch_list_stock_header);
        // Header and footer are added before setAdapter at the end of this block, which older
        // Android versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setBouceRefreshHeaderVisibility(View.GONE);

        // Tab taps route to the view_tab_hsi and view_tab_hscei branches of onClick, which also
        // restart polling.
        hsiTab.quoteView.setOnClickListener(this);
        hsceiTab.quoteView.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        sortCodeView.setOnClickListener(this);
        if (changeView != null) {
            changeView.setOnClickListener(this);
        }
        if (pctChangeView != null) {
            pctChangeView.setOnClickListener(this);
        }

        int margin = getResources().getDimensionPixelSize(R.dimen.valletro_chart_line_text_margin);
        exchangeRateView.setSingleLine(false);
        // Tablets scale the footer text: 1.65625 × 12.3 gives about 20.4 dip, against 12.3 dip
        // otherwise.
        float scaleFactor = getString(R.string.is_tablet).equalsIgnoreCase("true") ?
                1.65625F : 1.0F;
        exchangeRateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleFactor * 12.3F);
        exchangeRateView.setGravity(Gravity.START);
        exchangeRateView.setPadding(margin, margin, margin, margin);

        TextView lastView = (TextView)headerView.findViewById(R.id.text_view_header_last);
        lastView.setText(R.string.adr_new_last_in_hkd);

        //set row layout to lite mode as default or to zoom mode if user has already chosen it
        updateColumnLayout();


        // apply sort
        View currentSortView = null;

        // Saved sort types are 0 none, 1 code, 2 change, 3 percent change, 4 premium and 5 premium
        // percent, matching the values onClick stores.
        int sortType = settings.getIntExtra(getSortKey(), 0);
        switch (sortType) {
            case 3:
                currentSortView = pctChangeView;
                pctChangeView.setSelected(true);
                // The sort is only stored here, not posted; the first onResponse2 posts it once
                // allStocks holds data.
                pendingSort = () -> sortByPctChangeSelected();
                break;
            case 2:
                changeView.setSelected(true);
                currentSortView = changeView;
                pendingSort = () -> sortByChangeSelected();
                break;
            case 1:
                sortCodeView.setSelected(true);
                currentSortView = (TextView) sortCodeView;
                pendingSort = () -> sortByCodeSelected();
                break;
            case 4:
                premiumView.setSelected(true);
                currentSortView = premiumView;
                pendingSort = () -> sortByPremiumSelected();
                break;
            case 5:
                premiumPctView.setSelected(true);
                currentSortView = premiumPctView;
                pendingSort = () -> sortByPremiumPctSelected();
                break;
            case 0:
            default:
                break;
        }

        // Only the header of the restored sort gets the black shadow, and not for market types 2
        // and 3.
        if (currentSortView instanceof TextView &&
                AppUtils.marketType != 2 &&
                AppUtils.marketType != 3) {
            ((TextView) currentSortView).setShadowLayer(1, 1, 1,
                    getResources().getColor(R.color.black));
        }

        // The saved tab's own view is disabled and the other tab is enabled, the same states its
        // onClick branch would set.
        if (tabType == 2) {
            hsiTab.setActiveState(true);
            hsceiTab.setActiveState(false);
        } else {
            hsiTab.setActiveState(false);
            hsceiTab.setActiveState(true);
        }
    }

    @Override
    public void onRequestPrepared(Request request) {
        // The request argument is never read, which is why onResume can pass null.
        MainActivity activity = (MainActivity) getActivity();
        int language = settings.getIntExtra("language", 0);
        // Builds the event name from the activity's base URL for the user's access level and
        // language, with "adr" appended, and reports it on every resume.
        String adrReportingName = activity.getBaseUrl(activity.hasFullAccess(), language) + "adr";
        activity.reportEvent(adrReportingName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh chain; onResume restarts it through the tab click.
        refreshHandler.removeCallbacks(refreshTaskHolder);
    }

    @Override
    public void onResume() {
        super.onResume();

        // performClick runs the tab's onClick branch, which restarts the polling chain that
        // onPause stopped and re-saves the tab.
        if (tabType != 2) {
            hsiTab.quoteView.performClick();
        } else {
            hsceiTab.quoteView.performClick();
        }

        // The request argument is ignored, so null is enough here.
        onRequestPrepared(null);
    }

    @Override
    public void onClick(View view) {
        // Sort headers keep their selection in View.isSelected, which onClick reads to decide the
        // next state before it changes it.
        switch (view.getId()) {
            case R.id.text_view_sort_code: {
                applyTextShadows();

                // The code header toggles: a second tap restores server order and saves type 0; a
                // first tap clears the other sort headers, saves type 1 and posts an ascending
                // code sort.
                if (sortCodeView.isSelected()) {
                    displayedStocks.clear();
                    displayedStocks.addAll(allStocks);
                    settings.putExtra(getSortKey(), 0);
                    adapter.notifyDataSetChanged();
                    pendingSort = null;
                } else {
                    if (premiumView != null) {
                        premiumView.setSelected(false);
                        premiumPctView.setSelected(false);
                    }
                    if (changeView != null) {
                        changeView.setSelected(false);
                        pctChangeView.setSelected(false);
                    }
                    settings.putExtra(getSortKey(), 1);
                    pendingSort = () -> sortByCode();
                    // Posting defers the sort to a later pass of the list's message queue;
                    // pendingSort stays set so later responses are sorted the same way.
                    listView.post(pendingSort);
                }
                // The flip comes after the branch because the branch read the old state; the black
                // shadow then marks the header only when it has just been selected.
                sortCodeView.setSelected(!sortCodeView.isSelected());
                if (AppUtils.marketType != 2 &&
                        AppUtils.marketType != 3 &&
                        sortCodeView.isSelected()) {
                    ((TextView) sortCodeView).setShadowLayer(1, 1, 1,
                            getResources().getColor(R.color.black));
                }
                // Sort choices are saved on each tap, so the saved type matches the headers after
                // every step.
                PreferenceStore.saveSortingSettings(getActivity(), settings);
                break;
            }

            case R.id.text_view_header_change:
            // Both headers advance the same cycle, whichever one is tapped; from nothing selected
            // a tap gives change (2), the next gives percent change (3), the third gives none (0).
            case R.id.text_view_header_pct_change: {
                applyTextShadows();
                //change->pctChange->none
                if (pctChangeView.isSelected()) {
                    pctChangeView.setSelected(false);
                    displayedStocks.clear();
                    displayedStocks.addAll(allStocks);
                    settings.putExtra(getSortKey(), 0);
                    adapter.notifyDataSetChanged();
                    pendingSort = null;
                } else if (changeView.isSelected()) {
                    changeView.setSelected(false);
                    pctChangeView.setSelected(true);
                    settings.putExtra(getSortKey(), 3);
                    if (AppUtils.marketType != 2 &&
                            AppUtils.marketType != 3) {
                        pctChangeView.setShadowLayer(1, 1, 1,
                                getResources().getColor(R.color.black));
                    }
                    pendingSort = () -> sortByPctChange();
                    listView.post(pendingSort);
                } else {
                    // Starting the change sort clears the code and premium selections, so only one
                    // header shows as selected.
                    if (premiumView != null) {
                        premiumView.setSelected(false);
                        premiumPctView.setSelected(false);
                    }
                    sortCodeView.setSelected(false);
                    changeView.setSelected(true);
                    settings.putExtra(getSortKey(), 2);
                    if (AppUtils.marketType != 2 &&
                            AppUtils.marketType != 3) {
                        changeView.setShadowLayer(1, 1, 1,
                                getResources().getColor(R.color.black));
                    }
                    pendingSort = () -> sortByChange();
                    listView.post(pendingSort);
                }
                PreferenceStore.saveSortingSettings(getActivity(), settings);
                break;
            }
            // Same three-step cycle for the premium pair: premium (4), then premium percent (5),
            // then none (0), with code and change selections cleared on the first step.
            case R.id.text_view_sort_data_field_1:
            case R.id.text_view_sort_data_field_2: {
                applyTextShadows();

                //premium->premiumPct->none
                if (premiumPctView.isSelected()) {
                    premiumPctView.setSelected(false);
                    displayedStocks.clear();
                    displayedStocks.addAll(allStocks);
                    settings.putExtra(getSortKey(), 0);
                    adapter.notifyDataSetChanged();
                    pendingSort = null;
                } else if (premiumView.isSelected()) {
                    premiumView.setSelected(false);
                    premiumPctView.setSelected(true);
                    settings.putExtra(getSortKey(), 5);
                    if (AppUtils.marketType != 2 &&
                            AppUtils.marketType != 3) {
                        premiumPctView.setShadowLayer(1, 1, 1,
                                getResources().getColor(R.color.black));
                    }
                    pendingSort = () -> sortByPremiumPct();
                    listView.post(pendingSort);
                } else {
                    if (changeView != null) {
                        changeView.setSelected(false);
                        pctChangeView.setSelected(false);
                    }
                    sortCodeView.setSelected(false);
                    premiumView.setSelected(true);
                    settings.putExtra(getSortKey(), 4);
                    if (AppUtils.marketType != 2 &&
                            AppUtils.marketType != 3) {
                        premiumView.setShadowLayer(1, 1, 1,
                                getResources().getColor(R.color.black));
                    }
                    pendingSort = () -> sortByPremium();
                    listView.post(pendingSort);
                }
                PreferenceStore.saveSortingSettings(getActivity(), settings);
                break;
            }
            case R.id.view_tab_hsi:
                tabType = 1;
                hsiTab.setActiveState(false);
                hsceiTab.setActiveState(true);

                // Removing first keeps a single chain: otherwise each tap would add another
                // self-rescheduling runnable and multiply the requests per 5 seconds.
                refreshHandler.removeCallbacks(refreshTaskHolder);
                // The posted runnable requests at once with the new tabType, then keeps requesting
                // every 5 seconds.
                refreshHandler.post(refreshTaskHolder);

                // Saved so onRestoreState and onResume reopen this tab.
                settings.putExtra("adr_tab", tabType);
                PreferenceStore.saveAdrTab(getActivity(), settings);

                break;
            case R.id.view_tab_hscei:
                tabType = 2;
                hsiTab.setActiveState(true);
                hsceiTab.setActiveState(false);

                refreshHandler.removeCallbacks(refreshTaskHolder);
                refreshHandler.post(refreshTaskHolder);

                settings.putExtra("adr_tab", tabType);
                PreferenceStore.saveAdrTab(getActivity(), settings);

                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null items, such as the header view's row, are ignored.
        Stock s = (Stock) parent.getItemAtPosition(position);
        if (s != null) {
            String code = s.getStringExtra("code");
            try {
                // Keeps the part before the first dot, so "0005.HK" opens "0005"; if the code is
                // null the exception is swallowed and null is passed on.
                code = code.split("\\.")[0];
            } catch (Exception e) {
            }

            ((MainActivity) getActivity()).initQuotePageWithCode(code);
        }
    }

    @Override
    public void onResponse2(Response response) {
        try {
            // The original request travels back inside the response, and its main flags choose the
            // branch; flags other than 468 go to the base class.
            Request request = response.getParcelableExtra("request");
            int mainFlags = request.getMainFlags();
            switch (mainFlags) {
                case 468:
                    MainActivity activity = (MainActivity) getActivity();

                    // A missing status defaults to 5, so it is handled like any other non-zero
                    // status: a network error.
                    int requestStatus = response.getIntExtra("status", 5);

                    if (requestStatus != 0) {
                        // While an error dialog is already showing, further failures from the
                        // 5-second polling add no new dialog.
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            return;
                        }

                        progressDialog = AppUtils.createSimpleDialog(activity,
                                getString(R.string.network_error),
                                getString(R.string.ok),
                                null);
                        progressDialog.show();
                        return;
                    }

                    String header = response.getStringExtra("header");
                    exchangeRateView.setText(getString(R.string.adr_new_footer, header));

                    // Each index quote arrives as an Intent of string extras; a missing one leaves
                    // its tab showing the old values.
                    Intent hsiIntent = response.getParcelableExtra("HSI");
                    Intent hsceiIntent = response.getParcelableExtra("HSCEI");

                    if (hsiIntent != null) {
                        hsiTab.bindQuote(R.string.adr_hsi_label, hsiIntent,
                                settings.getIntExtra("up_down_color", 0) == 0);

                    }
                    if (hsceiIntent != null) {
                        hsceiTab.bindQuote(R.string.adr_hscei_label,
                                hsceiIntent,
                                settings.getIntExtra("up_down_color", 0) == 0);
                    }

                    // Sections are cleared before the new label is set, and allStocks is refilled
                    // from "body"; a missing body throws inside addAll and is caught below.
                    adapter.clearAll();
                    allStocks.clear();
                    allStocks.addAll(response.getParcelableArrayListExtra("body"));

                    // A missing "last_data" gives 0, which formats as the epoch start.
                    long lastUpdateTime = response.getLongExtra("last_data", 0);
                    String lastUpdateTimeStr = "";
                    lastUpdateTimeStr += getString(R.string.delay_15_mins) + " ";
                    lastUpdateTimeStr +=
                            LogonConfig.dateTimeFormat.format(new Date(lastUpdateTime));
                    // The "delayed" label plus formatted time becomes a section header placed at
                    // the index equal to the list header count.
                    adapter.setItemAt(listView.getHeaderViewsCount(), lastUpdateTimeStr);

                    // With a sort active, the fresh allStocks is re-sorted on a later pass;
                    // otherwise server order is copied in and drawn at once.
                    if (pendingSort != null) {
                        listView.post(pendingSort);
                    } else {
                        displayedStocks.clear();
                        displayedStocks.addAll(allStocks);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    super.onResponse2(response);
            }
        } catch (Exception e) {
            // Any failure in parsing or binding is logged and dropped, so one bad response does
            // not stop the polling chain.
            AppUtils.logThrowable(TAG, e);
        }
    }

    /**
     * Copies allStocks into displayedStocks and sorts that copy, so allStocks keeps server order
     * for the "none" state; key and dataType are passed to StockComparator unchanged.
     */
    private void sortStocks(boolean isAscendOrder, String key, int dataType) {
        AppUtils.logMessage(TAG, "[sort] field: " + key +
                " dataType: " + dataType);

        sorter.setAscending(isAscendOrder);
        sorter.setSortKey(key, dataType);
        displayedStocks.clear();
        displayedStocks.addAll(allStocks);
        // Collections.sort is stable, so stocks with equal values keep their server order.
        Collections.sort(displayedStocks, sorter);
        adapter.notifyDataSetChanged();
    }


    /**
     * These restore the saved sort from onBindViews: code ascending with dataType 3, every other
     * key descending with dataType 1.
     */
    private void sortByCodeSelected() {
        sortStocks(true, "code", 3);
    }

    private void sortByChangeSelected() {
        sortStocks(false, "change", 1);
    }

    private void sortByPctChangeSelected() {
        sortStocks(false, "pct_change", 1);
    }

    private void sortByPremiumSelected() {
        sortStocks(false, "premium", 1);
    }

    private void sortByPremiumPctSelected() {
        sortStocks(false, "premium_pct", 1);
    }

    /**
     * These run after a header tap, with the same keys, directions and data types as the restore
     * variants above.
     */
    private void sortByCode() {
        sortStocks(true, "code", 3);
    }

    private void sortByChange() {
        sortStocks(false, "change", 1);
    }

    private void sortByPctChange() {
        sortStocks(false, "pct_change", 1);
    }

    private void sortByPremium() {
        sortStocks(false, "premium", 1);
    }

    private void sortByPremiumPct() {
        sortStocks(false, "premium_pct", 1);
    }

    /**
     * Uses request id 0, which createRequest builds with main flag 468; tabType and the language
     * setting go with it, and the reply arrives in onResponse2.
     */
    private void requestAdrData() {
        Request request = getRequest(0);
        request.putExtra("type_id", tabType);
        request.putExtra("language", settings.getIntExtra("language", 0));
        // A fixed version string is sent with each request.
        request.putExtra("app_version", "6.58.1");
        MainActivity activity = (MainActivity) getActivity();
        activity.sendRequest(request, this);
    }

    private void updateColumnLayout() {
        // Zoom shows the extra data column with no left margin and uses mode 12 with the zoom row
        // layout; otherwise the column is hidden, the margin is restored and rows use mode 0 with
        // the lite layout.
        if (settings.getBooleanExtra("zoom", false)) {
            headerView.findViewById(R.id.layout_data_column).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    headerView.findViewById(R.id.layout_data_column_change).getLayoutParams();
            params.leftMargin = 0;

            // The section adapter's first wrapped adapter is the StockListAdapter from
            // onViewCreated; the instanceof check skips the row changes for any other adapter.
            ListAdapter listDataAdapter = adapter.getWrappedAdapterAt(0);
            if (listDataAdapter instanceof StockListAdapter) {
                ((StockListAdapter)listDataAdapter).setMode(12);
                ((StockListAdapter)listDataAdapter).setLayout(R.layout.lite_list_item_latest_search_stock_zoom, true);
            }
        } else {
            headerView.findViewById(R.id.layout_data_column).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    headerView.findViewById(R.id.layout_data_column_change).getLayoutParams();
            params.leftMargin = getResources().getDimensionPixelSize(
            R.dimen.watch_list_stock_header_data_column_margin_left_width);

            ListAdapter listDataAdapter = adapter.getWrappedAdapterAt(0);
            if (listDataAdapter instanceof StockListAdapter) {
                ((StockListAdapter)listDataAdapter).setMode(0);
                ((StockListAdapter)listDataAdapter).setLayout(R.layout.lite_list_item_latest_search_stock, false);
            }
        }


        // Redraws the rows so the new mode and layout apply at once.
        adapter.notifyDataSetChanged();
    }


    /**
     * Caches the child views of one index tab, so binding a quote needs no repeated findViewById.
     */
    private static class IndexTabHolder {
        View quoteView;
        TextView nameView;
        TextView lastView;
        TextView changeView;
        TextView pctChangeView;
        ImageView arrowView;
        View indicatorView;

        IndexTabHolder(View rootView) {
            quoteView = rootView;
            nameView = (TextView) rootView.findViewById(R.id.text_view_name);
            lastView = (TextView) rootView.findViewById(R.id.text_view_last);
            changeView = (TextView) rootView.findViewById(R.id.text_view_change);
            pctChangeView = (TextView) rootView.findViewById(R.id.text_view_pct_change);
            arrowView = (ImageView) rootView.findViewById(R.id.image_view_arrow);
            indicatorView = rootView.findViewById(R.id.view_indicator);
        }

        /**
         * Binds name, last, change and percent change. A positive change is prefixed with "+" and
         * coloured and arrowed upward, a "-" change is coloured the other way with the arrow
         * turned over, and anything else is grey with the arrow hidden.
         */
        void bindQuote(int nameId, Intent quote, boolean hasPositiveChangeGreenUp) {
            nameView.setText(nameId);
            lastView.setText(quote.getStringExtra("last"));
            String change = quote.getStringExtra("change");
            String pctChange = quote.getStringExtra("pct_change");
            // Commas are removed before parsing, so "1,234.5" parses as 1234.5 and becomes
            // "+1,234.5"; an unparseable value gives NaN, which fails the test and keeps its text.
            if (!TextUtils.isEmpty(change) &&
                    (AppUtils.parseDoubleOrNaN(change.replaceAll(",", "")) > 0.)) {
                change = "+" + change;
                pctChange  = "+" + pctChange;
            }
            changeView.setText(change);
            pctChangeView.setText(pctChange);

            arrowView.setVisibility(View.VISIBLE);
            // The sign checked is the one on the text, either added above or sent by the server.
            if (change.startsWith("+")) {
                changeView.setTextColor(hasPositiveChangeGreenUp
                        ? ThemeResourceSets.priceGreenRedColors[AppUtils.marketType]
                        : ThemeResourceSets.redPriceColors[AppUtils.marketType]);
                pctChangeView.setTextColor(hasPositiveChangeGreenUp
                        ? ThemeResourceSets.priceGreenRedColors[AppUtils.marketType]
                        : ThemeResourceSets.redPriceColors[AppUtils.marketType]);

                arrowView.setRotation(0f);
                arrowView.setColorFilter(hasPositiveChangeGreenUp
                ? ThemeResourceSets.priceGreenRedColors[AppUtils.marketType]
                        : ThemeResourceSets.redPriceColors[AppUtils.marketType]);
            } else if (change.startsWith("-")) {
                changeView.setTextColor(!hasPositiveChangeGreenUp
                        ? ThemeResourceSets.priceGreenRedColors[AppUtils.marketType]
                        : ThemeResourceSets.redPriceColors[AppUtils.marketType]);
                pctChangeView.setTextColor(!hasPositiveChangeGreenUp
                        ? ThemeResourceSets.priceGreenRedColors[AppUtils.marketType]
                        : ThemeResourceSets.redPriceColors[AppUtils.marketType]);

                arrowView.setRotation(180f);
                arrowView.setColorFilter(!hasPositiveChangeGreenUp
                        ? ThemeResourceSets.priceGreenRedColors[AppUtils.marketType]
                        : ThemeResourceSets.redPriceColors[AppUtils.marketType]);
            } else {
                // Zero or unsigned text falls here, for example "0.00".
                changeView.setTextColor(changeView.getResources().getColor(
                        ThemeResourceSets.grayTextColors[AppUtils.marketType]));
                pctChangeView.setTextColor(changeView.getResources().getColor(
                        ThemeResourceSets.grayTextColors[AppUtils.marketType]));
                arrowView.setVisibility(View.GONE);
            }
        }

        /**
         * Enables or disables both the tab view and its indicator.
         */
        void setActiveState(boolean isActive) {
            quoteView.setEnabled(isActive);
            indicatorView.setEnabled(isActive);
        }
    }
}
