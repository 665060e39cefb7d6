/*
 * Background worker that fetches widget data and passes the results to four widget providers. A
 * refresh intent clears the two static timestamps, logs analytics, and sends three requests (index
 * quotes, top news, search list) through the RequestDispatcher. onResponse2 caches each successful
 * response by its main flag and redraws every provider that shows that data. It also passes the
 * other cached intents so that a redraw keeps earlier results. onCreate loads the providers and
 * the settings that every request and redraw uses.
 */
package com.valletro.mwinner.widget;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.TaskRunner;

import app.common.RequestDispatcher;
import app.common.RequestHandler;
import app.theme.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MWinnerWidgetService extends JobIntentService implements RequestHandler {

    public static long lastStockRefresh;
    public static long lastQuoteRefresh;
    /**
     * The two codes requested here are the same two that bindStockViews in the two-row provider
     * matches.
     */
    private static final ArrayList<Integer> indexCodes = new ArrayList<>(Arrays.asList(110000, 110010));

    private MWinnerWidgetProvider1RowIndex indexProvider;
    private MWinnerWidgetProvider1RowLatestSearch latestSearchProvider;
    private MWinnerWidgetProvider widgetProvider;
    private MWinnerWidgetProvider2Row twoRowProvider;
    private Setting setting;
    private Intent indexIntent = null;
    private Intent searchIntent = null;
    private Intent newsIntent = null;

    /**
     * JobIntentService ties one job id to one service class, so all work for this service is
     * enqueued under the fixed id 0x03e7.
     */
    public static void startWork(Context context, Intent work) {

        MWinnerWidgetService.enqueueWork(context, MWinnerWidgetService.class, 0x03e7, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        TaskRunner.single(() -> {
            // Intents without the refresh flag are accepted and do nothing.
            if (intent.getBooleanExtra("widget_action_refresh", false)) {
                lastStockRefresh = 0;
                lastQuoteRefresh = 0;
                if (intent.hasExtra("widget_refresh_from")) {
                    recordRefresh(intent.getStringExtra("widget_refresh_from"));
                }
                requestIndexQuotes();
                requestTopNews();
                requestSearchList();
            }
        });
    }

    /**
     * Main flag 184 is the key onResponse2 uses to route this reply to the index widgets.
     */
    private void requestIndexQuotes() {
        Request request = new Request();
        request.addMainAndModeFlags(184, 1);
        request.putIntegerArrayListExtra("code_list", indexCodes);
        request.putExtra("language", setting.getIntExtra("language", 0));
        request.putExtra("member_id", "null");
        request.putExtra("is_update", false);
        request.putExtra("type_id", 1);
        request.putExtra("quality", 1);
        sendRequest(request, this);
    }

    /**
     * Collects at most three codes from the current portfolio group's HK list, since the loop
     * stops after index 2. An entry that fails to parse is skipped but still counts, so a bad
     * second entry leaves only two codes. If reading the group fails, the request is still sent
     * with an empty list.
     */
    private void requestSearchList() {
        ArrayList<Integer> stockCodeList = new ArrayList<>();
        try {
            List<String> allItem = PortfolioManager.getInstance().getCurrentGroup().getCodesByMarket(StockCodes.Market.HK);
            // at most the first three codes
            for (int i = 0; i < allItem.size(); i++) {
                try {
                    stockCodeList.add(Integer.parseInt(StockCodes.stripSuffix(allItem.get(i))));
                } catch (Exception e) {
                }
                if (i == 2) {
                    break;
                }
            }
        } catch (Exception e) {
        }
        Request request = new Request();
        request.addMainAndModeFlags(136, 0);
        request.putExtra("language", setting.getIntExtra("language", 0));
        request.putExtra("member_id", "null");
        request.putExtra("is_update", false);
        request.putExtra("type_id", 1);
        request.putExtra("quality", 1);
        request.putIntegerArrayListExtra("code_list", stockCodeList);
        sendRequest(request, this);
    }

    private void requestTopNews() {
        Request topNewsRequest = new Request();
        topNewsRequest.addMainFlags(76);
        topNewsRequest.putExtra("language", setting.getIntExtra("language", 0));
        // Page size 1 on page 1 asks for a single item of category "71".
        topNewsRequest.putExtra("page_size", 1);
        topNewsRequest.putExtra("page_no", 1);
        topNewsRequest.putExtra("quality", 2);
        topNewsRequest.putExtra("category_id", "71");
        topNewsRequest.putExtra("source_id", AppUtils.getNewsSourceId("71"));
        topNewsRequest.putExtra("is_sh", false);
        sendRequest(topNewsRequest, this);
    }

    /**
     * The page name is the language prefix, then the source, then "_refresh", for example a prefix
     * followed by "Swidget_refresh". Any exception is printed and swallowed.
     */
    private void recordRefresh(String refreshFrom) {
        try {
            AnalyticsTracker nGalyicsTrack = new AnalyticsTracker(getApplicationContext());

            nGalyicsTrack.logPageView(
                    nGalyicsTrack.buildPagePrefix(false, setting.getIntExtra("language", 0))
                            + refreshFrom
                            + "_refresh"
                    , setting.getIntExtra("user_gender", -1));
            nGalyicsTrack.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handles(Request event) {
        return true;
    }

    protected RequestDispatcher requestSender = new RequestDispatcher(this, null);

    public void sendRequest(Request request, RequestHandler requestHandler) {
        requestSender.startTask(request, requestHandler, 3);
    }

    private static final String logTag = "MWinnerWidgetSerice";

    @Override
    public void onCreate() {
        AppUtils.logInfo(logTag, "onCreate Service");
        super.onCreate();
        indexProvider = MWinnerWidgetProvider1RowIndex.getInstance3();
        latestSearchProvider = MWinnerWidgetProvider1RowLatestSearch.getInstance4();
        widgetProvider = MWinnerWidgetProvider.getInstance2();
        twoRowProvider = MWinnerWidgetProvider2Row.getInstance();
        setting = PreferenceStore.getSetting(this);
    }

    @Override
    public void onDestroy() {
        AppUtils.logInfo(logTag, "onDestroy Service");
        super.onDestroy();
    }


    @Override
    public void onResponse2(Response response) {
        // The echoed request identifies which of the three calls this is. A missing status reads
        // as 5, so a failed reply changes nothing and the earlier cache stays.
        Request request = response.getParcelableExtra("request");
        AppUtils.logInfo(logTag, "onResponse:" + request.getMainFlags());
        int status = response.getIntExtra("status", 5);
        try {
            if (status == 0) {
                switch (request.getMainFlags()) {
                    case 184: // index quote
                        // Cloning keeps a copy of the response to pass into later redraws.
                        indexIntent = (Intent) response.clone();
                        indexProvider.updateWidgets(this, null, indexIntent, null, null);
                        // newsIntent may still be null here if news has not arrived yet. In that
                        // case the two-row widget shows its layout's default news row.
                        twoRowProvider.updateWidgets(this, null, indexIntent, null, newsIntent);
                        widgetProvider.updateWidgets(this, null, indexIntent, searchIntent, newsIntent);
                        break;
                    case 136:// realtime list
                        searchIntent = (Intent) response.clone();
                        latestSearchProvider.updateWidgets(this, null, null, searchIntent, null);
                        widgetProvider.updateWidgets(this, null, indexIntent, searchIntent, newsIntent);
                        break;
                    case 76: // top news
                        newsIntent = (Intent) response.clone();
                        twoRowProvider.updateWidgets(this, null, indexIntent, null, newsIntent);
                        widgetProvider.updateWidgets(this, null, indexIntent, searchIntent, newsIntent);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // An exception is logged and swallowed, and any providers after the failing call in
            // the same case are skipped.
            AppUtils.logThrowable(logTag, ex);
        }
    }
}
