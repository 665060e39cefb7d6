/*
 * Most-viewed ranking page built on Top20Fragment that loads in two requests. reloadData stops the
 * quote refresher and sends a request with main flags 484 and the market code, behind a progress
 * dialog. onResponse2 hands a status-0 reply to the UI handler, where onCodeListLoaded replaces
 * the code list with the returned body and calls fetchCodeList, which asks for quotes on those
 * codes. The selected tab lives in WatchlistSettings.mostViewedTab and decides the page, the
 * market type and what setMarketType saves.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.Top20Fragment;
import com.valletro.mwinner.util.CoroutinesHelperWithLifecycle;
import com.valletro.mwinner.util.WatchlistSettings;

import java.util.ArrayList;

public class MostViewedFragment extends Top20Fragment {

    private void onCodeListLoaded(Response response) {
        // Lists are cleared before adding, so codes from an earlier load do not pile up; sections
        // are rebuilt and loading cleared before the quote request goes out.
        clearLists();
        ArrayList<String> codeList = response.getStringArrayListExtra("body");
        getCodes2().addAll(codeList);
        AppUtils.logDebug(TAG, "request codes: " + getCodes2().size());
        buildSectionItems(false);
        setLoading(false);
        fetchCodeList();
    }

    /**
     * Shows the progress dialog before sending. The whole step is skipped when getActivity() is null.
     */
    private void sendRequestWithLoading(Request request) {
        if (getActivity() == null)
            return;

        ((MainActivity) getActivity()).showProgressDialog();
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    private void sendRequest2(Request request) {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    public static MostViewedFragment newInstance2(int page) {
        MostViewedFragment fragment = new MostViewedFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    private void fetchCodeList() {
        if (getChartController() != null) {
            getChartController().clearChartInfo();
        }

        // The HK quality comes from getSortMode while CN and US are fixed at 1, and any plain
        // quality extra left on the request is removed.
        Request request = getRequest(0);
        request.putExtra("code_list", getCodes2());
        request.putExtra("language", getSetting().getIntExtra("language", 0));
        request.putExtra("hk_quality", getSortMode());
        request.putExtra("cn_quality", 1);
        request.putExtra("us_quality", 1);
        request.removeExtra("quality");
        request.putExtra("is_update", false);
        // Sending is posted to the UI thread, and sendRequest2 drops the request without sending
        // if the fragment has lost its activity.
        requireActivity().runOnUiThread(() -> sendRequest2(request));
    }

    @Override
    protected void setMarketType(int type) {
        WatchlistSettings settings = WatchlistSettings.getInstance(requireActivity());
        settings.mostViewedTab = type;
        settings.save(requireActivity());
    }

    @Override
    protected void updateSubtitle() {
        ((MainActivity) requireActivity()).setPageTitle(R.string.page_title_most_viewed);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        ((MainActivity) requireActivity()).forwardQuoteType(8);
    }

    @Override
    public void onEventClick(int eventId, View eventSource) {
        switch (eventId) {
            case 54:
                super.onEventClick(eventId, eventSource);
                ((MainActivity) requireActivity()).forwardQuoteType(8);
                break;
            default:
                super.onEventClick(eventId, eventSource);
                break;
        }
    }

    @Override
    protected void onBindViews(View rootView) {
        super.onBindViews(rootView);
        getFooterInfo().setHidden(true);
    }

    @Override
    protected void reloadData() {
        getQuoteRefresher().stop();

        Request request = new Request();
        request.addMainFlags(484);
        request.putExtra("market_id", getMarketCode());
        requireActivity().runOnUiThread(() -> sendRequestWithLoading(request));
    }

    @Override
    public int getPage() {
        // Tab values other than 2 and 3, including the default, share page 142; getMarketType
        // below follows the same tab split.
        switch (getMarketType3()) {
            case 2:
                return 143;
            case 3:
                return 127;
            default:
                return 142;
        }
    }

    @Override
    protected int getMarketType() {
        switch (getMarketType3()) {
            case 2:
                return 5;
            case 3:
                return 6;
            default:
                return 0;
        }
    }

    @Override
    protected boolean isSortable() {
        return true;
    }

    @Override
    protected int getSortMode() {
        // Full access selects sort mode 4, otherwise 2; 2 is also returned when detached, so
        // callers get a value without an activity.
        if (getActivity() == null)
            return 2;

        return ((MainActivity) getActivity()).hasFullAccess() ?
                4 :
                2;
    }

    @Override
    protected void setPolling(boolean status) {
        // Each call with an attached activity runs the issuer script for a most_viewed pageview
        // labelled NA_NA_ followed by the market code.
        if (getActivity() == null)
            return;
        ((MainActivity) requireActivity()).runIssuerScript(false, "most_viewed", "pageview", "NA_NA_" + getMarketCode());
    }

    @Override
    protected void updateMarketFlag() {
    }

    @Override
    protected int getMarketType3() {
        return WatchlistSettings.getInstance(requireActivity()).mostViewedTab;
    }

    @Override
    public void onResponse2(Response response) {
        // Dispatch keys on the main flags of the request carried back in the response, and other
        // flags go to the parent. A 484 reply with a status other than 0, or with no UI handler,
        // is dropped.
        switch (((Request) response.getParcelableExtra("request")).getMainFlags()) {
            case 484:
                if (response.getIntExtra("status", 5) == 0) {
                    final CoroutinesHelperWithLifecycle handler = getUiHandler();
                    if (handler != null) {
                        handler.post(() -> onCodeListLoaded(response));
                    }
                }
                break;
            default:
                super.onResponse2(response);
                break;
        }
    }

}
