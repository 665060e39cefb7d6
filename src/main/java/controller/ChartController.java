/*
 * Keeps chart data per stock code and fetches it over request channel 5. Callers queue codes;
 * queueQuery debounces for 300 ms on handler, then runQuery hands a snapshot of the queue to
 * ChartQueryTask, which runs off the main thread, merges it with pendingSymbols and sends one
 * ChartRequest through requestData2. Model sets arrive through setDataFilters, which stores each
 * ChartInfo's data in chartInfos under its label, and change events through addDataListener, which
 * marks the code pending and schedules doRefresh on the main thread after a 300 ms pause. Getters
 * read chartInfos by full code or by a numeric index turned into one.
 */
package controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.chart.ChartInfo;
import concurrent.AsyncTaskRunner;
import app.model2.CountedModel;
import app.model2.ValueChangeEvent;
import app.params.Criteria;
import app.request.ChartRequest;
import app.trading.TradingProfile;

import com.valletro.android.dm.model.Stock;
import com.valletro.dataManager.MarketCodes;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;

import com.google.common.collect.Sets;
import com.google.common.collect.Lists;

import org.joda.time.format.DateTimeFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartController extends BaseController {

    /**
     * Builds and sends one chart request; its single argument is the snapshot of pendingQuery
     * taken by runQuery.
     */
    private class ChartQueryTask extends AsyncTask<List<String>, Integer, Void> {

        @Override
        protected Void doInBackground(List<String>... params) {
            // A set, so a code queued twice or both queued and pending is requested once; e.g.
            // queue [A, A, B] with pending {B, C} gives {A, B, C}.
            Set<String> code = Sets.newHashSet();
            code.addAll(params[0]);
            code.addAll(pendingSymbols);
            // The queued codes are copied into the set above before they are removed from the
            // queue, so they stay in this request. Codes queued later stay in the queue.
            for(String c : params[0]) pendingQuery.remove(c);

            // The stock list is the merged set in hash order, and the update mode comes from
            // period, SNAPSHOT unless setPeriod changed it.
            ChartRequest r = new ChartRequest();
            String[] arrCode = code.toArray(new String[0]);
            r.setStocks(arrCode);
            r.setPeriod(1);
            r.setUpdateMode(period);
            // Without a date from setStartDate, the request's single date parameter is
            // ChartRequest.BASE_DATE.
            if(startDate == null) r.setParam(new Date[]{ChartRequest.BASE_DATE});
            else r.setParam(new Date[]{startDate});
            AppUtils.logDebug(TAG, "[AAChartMessage] " + r.toString());
            (ChartController.this).requestData2(REQ_CHANNEL_CHART, r);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    private final static String TAG = "ChartController";
    /**
     * Channel id that the constructor registers and every chart request uses.
     */
    public final static int REQ_CHANNEL_CHART = 5;
    /**
     * Chart data keyed by the label of the ChartInfo it came from; setDataFilters adds or replaces
     * entries and only clearChartInfo removes them.
     */
    private Map<String, StockChartInfo> chartInfos = new HashMap<String, StockChartInfo>();
    /**
     * Codes whose charts reported an update, held in a concurrent set that the background task
     * reads while change events may add to it. Entries stay until clearChartInfo, so every later
     * request asks for them again.
     */
    private Set<String> pendingSymbols = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Last trading day per market, set by the constructor from the app version or from the session
     * calendars.
     */
    private Date hkLastTradeDate;
    private Date cnLastTradeDate;
    private Date usLastTradeDate;

    /**
     * Null means requests start from ChartRequest.BASE_DATE.
     */
    private java.util.Date startDate = null;

    /**
     * US stocks use their numeric id zero-padded to six digits plus .US, e.g. id 1234 gives
     * 001234.US; other markets pass their code through StockCodes.toFullCode. A null stock gives
     * null.
     */
    public static String toChartCode(Stock s) {
        String code = null;
        if(s == null) return code;
        switch(StockCodes.detectMarket(s.getStringExtra("code"))) {
            case US:
                code = String.format(Locale.US, "%06d.US", AppUtils.parseIntSafe(s.getStringExtra("id")));
                break;
            default:
                code = StockCodes.toFullCode(s.getStringExtra("code"));
                break;
        }
        return code;
    }

    /**
     * Update mode put on each request; SNAPSHOT until setPeriod changes it.
     */
    private Criteria.DataSource period = Criteria.DataSource.SNAPSHOT;
    /**
     * Codes waiting for the next debounced query; duplicates are allowed here and the task's set
     * removes them.
     */
    private CopyOnWriteArrayList<String> pendingQuery = new CopyOnWriteArrayList<String>();

    private Runnable queryRunnable = () -> runQuery();
    /**
     * Built without a Looper argument, so it posts to the thread that created this controller, and
     * that thread needs a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Refresh runs on the main thread whatever thread delivers the change events.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable refreshRunnable = () -> refresh();

    public ChartController(Activity activity) {
        this(activity, null);
    }

    /**
     * activity must be a MainActivity or null, or the cast throws; a null activity or one without
     * an app version takes its last trading days from the session calendars.
     */
    public ChartController(Activity activity, String chartCode) {
        super(activity);

        MainActivity act = (MainActivity) activity;
        AppUtils.logMessage("chartcontroller", "chart act null:" + (activity == null));
        if(act != null && act.getAppVersion() != null) {
            loadLastTradeDates(act);
        } else {
            hkLastTradeDate = MarketCodes.getSessionCalendar(TradingProfile.hongKong).getTime();
            cnLastTradeDate = MarketCodes.getSessionCalendar(TradingProfile.shanghai).getTime();
            usLastTradeDate = MarketCodes.getSessionCalendar(TradingProfile.unitedStates).getTime();
        }

        // Registers the chart channel before any query can be sent on it.
        addChannel(REQ_CHANNEL_CHART);
    }

    /**
     * Negative values become their absolute value zero-padded to six digits, e.g. -5 gives 000005;
     * zero and positive values print plainly, e.g. 5 gives 5.
     */
    private String formatCode(int code) {
        if(code < 0) {
            return String.format(Locale.US, "%06d", Math.abs(code));
        }
        return "" + code;
    }

    /**
     * Passes a copy of the queue list; the task removes the copied codes from the queue.
     */
    private void runQuery() {
        AppUtils.logInfo(TAG, "[query] " + pendingQuery);
        AsyncTaskRunner.execute(new ChartQueryTask(), Lists.newArrayList(pendingQuery));
    }

    /**
     * Runs on the main thread once the charts of the pending symbols have new data; screens that
     * draw them override it.
     */
    public void doRefresh() {
    }

    /**
     * Target of refreshRunnable, which mainHandler runs once 300 ms pass without a new update
     * event.
     */
    private void refresh() {
        doRefresh();
    }

    public void onSymbolSelected(String symbol) {

    }

    /**
     * HK and CN dates are parsed in the device's default time zone, the US date at midnight New
     * York time. Any exception, such as a malformed date, resets all three from the session
     * calendars, including any that had already parsed.
     */
    public void loadLastTradeDates(MainActivity act) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            hkLastTradeDate = formatter.parse(act.getAppVersion().getStringExtra("hk_market_last_trading_date"));
            cnLastTradeDate = formatter.parse(act.getAppVersion().getStringExtra("china_market_last_trading_date"));
            DateTimeFormatter sdf
                    = DateTimeFormat.forPattern("yyyy-MM-dd")
                    .withZone(DateTimeZone.forID("America/New_York"));
            usLastTradeDate = DateTime.parse(
                    act
                            .getAppVersion()
                            .getStringExtra("us_market_last_trading_date"),
                    sdf
            )
                    .toDate();

            AppUtils.logInfo(TAG, "HK Last Trade Day: " + hkLastTradeDate.toString());
            AppUtils.logInfo(TAG, "CN Last Trade Day: " + cnLastTradeDate.toString());
            AppUtils.logInfo(TAG, "US Last Trade Day: " + usLastTradeDate.toString());
        }
        catch(Exception e) {
            AppUtils.logThrowable(TAG, e);
            hkLastTradeDate = MarketCodes.getSessionCalendar(TradingProfile.hongKong).getTime();
            cnLastTradeDate = MarketCodes.getSessionCalendar(TradingProfile.shanghai).getTime();
            usLastTradeDate = MarketCodes.getSessionCalendar(TradingProfile.unitedStates).getTime();
        }
    }

    /**
     * Drops all chart data and pending codes, so the next request carries only newly queued codes
     * and every getter answers empty until new models arrive.
     */
    public void clearChartInfo() {
        AppUtils.logMessage(TAG, "[clearChartInfo]");
        chartInfos.clear();
        pendingSymbols.clear();
    }

    /**
     * Final, so subclasses clean up in onRelease, which always runs before destroy.
     */
    public final void release() {
        onRelease();
        destroy();
    }

    protected void onRelease() {}

    /**
     * The index goes through formatCode and then StockCodes.toFullCode; every ByIndex method uses
     * this same conversion.
     */
    public StockChartInfo getChartInfoByIndex(int index) {
        return getChartInfo(StockCodes.toFullCode(formatCode(index)));
    }

    /**
     * Returns null when the code is unknown or its chart has zero entries, as hasChartInfo
     * decides.
     */
    public StockChartInfo getChartInfo(String code) {
        AppUtils.logInfo(TAG, "getChartInfo: " + code + " ;has=" + hasChartInfo(code));
        if(hasChartInfo(code)) {
            AppUtils.logInfo(TAG, "getChartInfo: count: " + chartInfos.get(code).getLength());
            return chartInfos.get(code);
        }
        AppUtils.logInfo(TAG, "getChartInfo: available-> " + chartInfos.keySet());
        return null;
    }

    public ObservableDataSet<?> getSeriesByIndex(int index) {
        return getSeries(StockCodes.toFullCode(formatCode(index)));
    }

    /**
     * Returns the close series, or null when hasChartInfo is false.
     */
    public ObservableDataSet<?> getSeries(String code) {
        if(!hasChartInfo(code)) return null;
        return chartInfos.get(code).getClose();
    }

    public double getMaxByIndex(int index) {
        return getMax(StockCodes.toFullCode(formatCode(index)));
    }

    /**
     * Recomputes the extremes of the high series on each call and returns its maximum, or 0 when
     * hasChartInfo is false.
     */
    public double getMax(String code) {
        if(!hasChartInfo(code)) return 0d;
        ObservableDataSet data = chartInfos.get(code).getHigh();
        data.calculateMaxAndMin();
        return data.getMax();
    }

    /**
     * Walks the models from last to first and stores each ChartInfo's data under its label,
     * replacing any entry for that label, so with duplicate labels the earliest model wins; e.g.
     * [X:a, X:b] leaves X mapped to a. Each model must be a ChartInfo or the cast throws.
     */
    @Override
    public void setDataFilters(CountedModel[] models) {
        int i = models.length - 1;
        for(; i >= 0; --i) {
            StockChartInfo chart = ((ChartInfo) models[i]).getInfo();
            String code = ((ChartInfo) models[i]).getLabel().toString();

            AppUtils.logMessage(TAG, "[modelPropertyInit] add: " + code);
            chartInfos.put(code, chart);
        }
    }

    public double getMinByIndex(int index) {
        return getMin(StockCodes.toFullCode(formatCode(index)));
    }

    /**
     * Like getMax, but over the low series, returning its minimum.
     */
    public double getMin(String code) {
        if(!hasChartInfo(code)) return 0d;
        ObservableDataSet data = chartInfos.get(code).getLow();
        data.calculateMaxAndMin();
        return data.getMin();
    }

    public double getValueByIndex(int index) {
        return getValue(StockCodes.toFullCode(formatCode(index)));
    }

    /**
     * Last value of the chart, or 0 when hasChartInfo is false.
     */
    public double getValue(String code) {
        if(hasChartInfo(code) && chartInfos.get(code) != null)
            return chartInfos.get(code).getLastValue2();
        return 0d;
    }

    /**
     * Update and ready events add the code to pendingSymbols and restart a 300 ms timer on
     * mainHandler, so a burst yields one doRefresh; e.g. events at 0 ms and 200 ms give one
     * refresh near 500 ms. _CI_IT and _CI_ERROR do nothing, and any exception, such as a source
     * that is not a ChartInfo, is dropped silently.
     */
    @Override
    public void addDataListener(ValueChangeEvent event) {

        try {
            String code = ((ChartInfo) event.getSource()).getLabel().toString();
            String propName = event.getPropertyName();

            AppUtils.logInfo(TAG, "modelPropertyChange: " + propName + " > " + code);
            if(propName.equals("_CI_IT")) {

            } else if(propName.equals("_CI_AT")
                    || propName.equals("_CI_ATS")
                    || propName.equals("_CI_ITS")
                    || propName.equals("_CI_UT")
                    || propName.equals("_CI_UTS")
                    || propName.equals("_CI_READY")) {
                pendingSymbols.add(code);
                mainHandler.removeCallbacks(refreshRunnable);
                mainHandler.postDelayed(refreshRunnable, 300);
            } else if(propName.equals("_CI_ERROR")) {

            }

        } catch (Exception e) {
        }

    }

    public ObservableDataSet<?> getTailSeriesByIndex(int index) {
        return getTailSeries(StockCodes.toFullCode(formatCode(index)));
    }

    /**
     * Returns the chart's time series, or null when hasChartInfo is false.
     */
    public ObservableDataSet<?> getTailSeries(String code) {
        if(!hasChartInfo(code)) return null;
        return chartInfos.get(code).getTime();
    }

    public boolean hasChartInfoByIndex(int index) {
        return hasChartInfo(StockCodes.toFullCode(formatCode(index)));
    }

    /**
     * True only when a chart is stored for the code and has at least one entry; an empty chart is
     * logged and treated as absent by every getter.
     */
    public boolean hasChartInfo(String code) {
        boolean b = chartInfos.get(code) != null;
        if(b && chartInfos.get(code).getLength() == 0) {
            AppUtils.logMessage(TAG, "[hasChartInfo] found model but have zero item: " + code);
            AppUtils.logMessage(TAG, "[hasChartInfo] " + chartInfos.get(code).toString());
            return false;
        }

        return b;
    }

    /**
     * Adds the codes and restarts the 300 ms timer, so calls that come within 300 ms of each other
     * share one request; e.g. [A] at 0 ms and [B] at 100 ms run one query with [A, B] near 400 ms.
     */
    public void queueQuery(List<String> code) {
        pendingQuery.addAll(code);
        handler.removeCallbacks(queryRunnable);
        handler.postDelayed(queryRunnable, 300);
    }

    /**
     * Converts each index to a full code in reverse order, which the task's set makes irrelevant.
     */
    public void queryByIndexes(Integer... index) {
        List<String> code = Lists.newArrayList();
        for(int i = index.length - 1; i >= 0; --i) {
            code.add(StockCodes.toFullCode(formatCode(index[i])));
        }
        queueQuery(code);
    }

    public void queryByCodes(String... code) {
        queueQuery(Arrays.asList(code));
    }

    /**
     * Read when the background task builds its request, not when codes are queued.
     */
    public void setPeriod(Criteria.DataSource period) {
        this.period = period;
    }

    /**
     * Null restores BASE_DATE; like period, it is read when the task builds its request.
     */
    public void setStartDate(java.util.Date date) {
        startDate = date;
    }

}
