/*
 * Shows a watchlist-style list of US stocks for three page ids: 128 (sector leaders, with a sector
 * picker header), 127 (most viewed) and 126 (China concept). Loading is two-phase. reloadData
 * first requests the page's code list with flag 488, 484 or 480. onResponse2 posts onCodesLoaded,
 * which fills getCodes2, builds sections and calls reloadData again. With codes present,
 * reloadData sends the quote request, whose reply goes to the superclass. A sector change or
 * pull-to-refresh stops the quote refresher, clears the lists and reloads. The chosen sector index
 * is saved under a key that differs in compact view.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import app.flexible.ExpandableItemBase;
import app.highlow.LeadingSectorTabBarItem;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.WatchlistFragment;
import com.valletro.mwinner.util.CoroutinesHelperWithLifecycle;
import com.valletro.mwinner.util.StockCodes;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

public class UsMostLeadingFragment extends WatchlistFragment {

    /**
     * Built in onViewCreated from the saved index. Its selected index is used for both the
     * us_most_active_sectors names and the us_most_active_sectors_id ids, so those arrays must
     * stay the same length and order.
     */
    private LeadingSectorTabBarItem sectorPicker;

    /**
     * Returns without touching views when getActivity() is null or the isAdded()/isRemoving() checks do not pass.
     */
    private void reloadFiltered(boolean update, boolean newRequest) {
        if (getActivity() == null || !isAdded() || isRemoving()) {
            return;
        }

        stopRefreshing();

        refreshHeader();

        if (getScrollHelper() != null) {
            getScrollHelper().reset();
        }

        getAdapter().updateDataSet(getDisplayItems());

        if (!update && !getQuoteRefresher().isRunning()) {
            getQuoteRefresher().setFullAccess(((MainActivity) getActivity()).hasFullAccess());
            getQuoteRefresher().start(getQuoteCallback());
        }

        if (newRequest) {
            scheduleChartQuery();
        }
    }

    /**
     * Separate keys let compact and normal layouts each remember their own sector.
     */
    private String getPositionKey() {
        if (isCompactView()) {
            return "us_most_leading_type_position_zoom";
        } else {
            return "us_most_leading_type_position";
        }
    }

    /**
     * The which argument is not used; the sector comes from sectorPicker's selected index.
     * clearLists runs before reloadData, whose path depends on whether getCodes2 is empty.
     */
    private void onSectorSelected(int which) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            getQuoteRefresher().stop();
            String sector = getResources().getStringArray(
                    R.array.us_most_active_sectors)[sectorPicker.getSelectedIndex()];

            mainActivity.setPageTitle(R.string.page_title_us_most_active_sector);
            mainActivity.updateHeaderTitle("" + sector);
            clearLists();
            reloadData();

            // remember the selected sector
            getSetting().putExtra(getPositionKey(), new int[]{ sectorPicker.getSelectedIndex() });
            PreferenceStore.saveMarketCategoryPositions(getActivity(), getSetting());
        }
    }

    /**
     * Runs on the UI handler. It replaces the codes with the response body, builds the sections,
     * and then calls reloadData, which now takes the quote branch if the body was non-empty.
     */
    private void onCodesLoaded(Response response) {
        clearLists();
        getCodes2().addAll(response.getStringArrayListExtra("body"));
        AppUtils.logDebug(logTag, "request codes: " + getCodes2().size());
        buildSectionItems(false);
        setLoading(false);
        reloadData();
    }

    private void onRefreshEvent(RefreshLayout event) {
        reloadData3();
    }

    /**
     * Dropped when getActivity() is null, since the activity is needed to send.
     */
    private void sendRequest(Request request) {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * The "page" argument selects which of the three lists, titles and code requests apply.
     */
    public static UsMostLeadingFragment newInstance(int page) {
        UsMostLeadingFragment fragment = new UsMostLeadingFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isEditable() {
        return true;
    }

    @Override
    protected void refreshItems(boolean update, boolean newRequest) {
        AppUtils.logMessage(logTag, "[filteringAndSorting] newRequest=" + update + " ,isPreview=" + newRequest);
        getDisplayItems().clear();
        buildSections();

        // Posting to the RecyclerView defers the view work until after the section rebuild, on the
        // UI thread.
        getRecyclerView().post(() -> reloadFiltered(newRequest, update));

    }

    protected boolean hasPreviewData() {
        return false;
    }

    @Override
    protected void setLoading(boolean enable) {
        AppUtils.logMessage(logTag, "[loadPreview] showDirectly=" + enable);

        getSmartRefresh().finishRefresh(false);

        rebuildRawList();

        if (!enable) {
            if (!getCodes2().isEmpty()) {
                resetLoading();
            }
        } else {
            if (!hasPreviewData()) {
                refreshItems(true, true);
            } else {
                getDisplayItems().clear();
                getAdapter().updateDataSet(getDisplayItems());
            }
            AppUtils.logDebug(logTag, "[loadPreview] finished setting up models.");
        }
    }

    protected void reloadData3() {
        getQuoteRefresher().stop();
        clearLists();
        reloadData();
    }

    @Override
    protected List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> buildHeaderItems() {
        List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> headers = super.buildHeaderItems();
        // Only the sector page puts the picker at the top of the headers.
        if (getPage() == 128) {
            headers.add(0, sectorPicker);
        }
        return headers;
    }

    @Override
    protected int getSortMode() {
        return 0;
    }

    @Override
    protected void onSortChanged() {
    }

    @Override
    protected int getMarketType() {
        return 6;
    }

    @Override
    public boolean isTopSortEnabled() {
        return false;
    }

    @Override
    protected void onSubItemClick(View v) {
    }

    @Override
    protected void onStockClick(Stock stock) {
    }

    @Override
    protected void syncZoomState() {
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Needs the setting to already hold an int array under the position key; element 0 is the
        // initial selection.
        sectorPicker = new LeadingSectorTabBarItem(getSetting().getIntArrayExtra(getPositionKey())[0], position -> onSectorSelected(position));
    }

    @Override
    protected void onBindViews(View view) {
        super.onBindViews(view);

        switch (getPage()) {
            case 128:
                String headerTitle = getResources().getStringArray(
                        R.array.us_most_active_sectors)[sectorPicker.getSelectedIndex()];
                ((MainActivity) requireActivity()).setPageTitle(R.string.page_title_us_most_active_sector);
                ((MainActivity) requireActivity()).updateHeaderTitle("" + headerTitle);
                break;
            case 127:
                ((MainActivity) requireActivity())
                        .setPageTitle(R.string.page_title_us_most_viewed_stock);
                break;
            case 126:
                ((MainActivity) requireActivity()).setPageTitle(R.string.page_title_us_china_concept);
                break;
        }

        // Pull-to-refresh goes through reloadData3, which stops quotes and clears the lists before
        // reloading.
        getSmartRefresh().setOnRefreshListener(event -> onRefreshEvent(event));
        getScrollHelper().setMarket(StockCodes.Market.US);
    }

    @Override
    protected void reloadData() {
        getQuoteRefresher().stop();

        // With no codes, the page's code list is requested first; its reply re-enters through
        // onCodesLoaded.
        if (getCodes2().isEmpty()) {
            // no codes yet: request the code list of the page first
            Request request = new Request();
            switch (getPage()) {
                case 128:
                    // For example, a selected index of 2 takes the id at index 2, matching the
                    // name shown at index 2 of the names array.
                    int cid = getResources().getIntArray(
                            R.array.us_most_active_sectors_id)[sectorPicker.getSelectedIndex()];
                    request.addMainAndModeFlags(488, 0);
                    request.putExtra("category_id", cid);
                    break;
                case 127:
                    request.addMainAndModeFlags(484, 0);
                    request.putExtra("market_id", "US");
                    break;
                case 126:
                    request.addMainAndModeFlags(480, 0);
                    break;
            }
            // The language defaults to 0 here and in the quote request.
            request.putExtra("language", getSetting().getIntExtra("language", 0));
            ((MainActivity) requireActivity()).showProgressDialog();
            ((MainActivity) requireActivity()).sendRequest(request, this);
        } else {
            if (getChartController() != null) {
                getChartController().clearChartInfo();
            }

            // hk_quality comes from getSortMode, which is 0 in this class, while the cn and us
            // qualities are fixed at 1. Any "quality" extra is removed.
            Request request = getRequest(0);
            request.putExtra("code_list", getCodes2());
            request.putExtra("language", getSetting().getIntExtra("language", 0));
            request.putExtra("hk_quality", getSortMode());
            request.putExtra("cn_quality", 1);
            request.putExtra("us_quality", 1);
            request.removeExtra("quality");
            request.putExtra("is_update", false);
            request.putExtra("update_chart", true);
            // Sent on the UI thread through sendRequest, which drops the request if the fragment
            // has no activity.
            requireActivity().runOnUiThread(() -> sendRequest(request));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearLists();
    }

    @Override
    public boolean isPriceVisible() {
        return false;
    }

    /**
     * The enable flag is not used. This only reports a page event for pages 126–128; other pages
     * report nothing.
     */
    @Override
    protected void setPolling(boolean enable) {
        String url = null;

        switch (getPage()) {
            case 128:
                url = "us_sector_leading";
                break;
            case 127:
                url = "us_most_viewed";
                break;
            case 126:
                url = "us_china_concept";
                break;
        }

        if (url != null) {
            MainActivity mainActivity = (MainActivity) requireActivity();
            int lang = mainActivity.getSetting().getIntExtra("language", 0);
            String baseUrl = mainActivity.getBaseUrl(mainActivity.hasFullAccess(), lang);
            mainActivity.reportEvent(baseUrl + url);
        }
    }

    @Override
    public void onResponse2(Response response) {
        Request request = response.getParcelableExtra("request");

        switch (request.getMainFlags()) {
            case 488:
            case 484:
            case 480:
                // A code-list reply whose status is not 0 is ignored, leaving the codes empty.
                if (response.getIntExtra("status", 5) != 0) {
                    return;
                }

                // If getUiHandler returns null, the loaded codes are dropped.
                final CoroutinesHelperWithLifecycle handler = getUiHandler();
                if (handler != null) {
                    handler.post(() -> onCodesLoaded(response));
                }
                break;
            default:
                super.onResponse2(response);
        }
    }
}
