/*
 * Loads chart data for stock codes over request channel 5 and reports to a ChartListener on the
 * main thread when data is ready, has failed or has timed out. Codes handed to queueCode are
 * batched on a single-thread executor, normalised by formatCode into suffixed symbols such as
 * 00700.HK, and sent as one ChartRequest. When a request completes with load-more enabled,
 * hasSufficientData checks the cached StockChartInfo for that symbol, and requestMoreData may
 * re-send a copy of the last request. That re-send is guarded by a 10-second timeout that reports
 * ready if no further completion arrives. Property-change events trigger a debounced refresh
 * callback, and the constructor and addUsHolidays feed holiday dates into the TradingProfile
 * calendars.
 */
package app.chart2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.chart.ChartModel;
import app.chart.ChartInfo;

import com.valletro.dataManager.MarketCodes;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.util.Strings;

import app.chart.ui.Util;

import app.params.Criteria;

import app.trading.TradingProfile;

import app.model2.CountedModel;
import app.model2.ValueChangeEvent;

import app.request.ChartRequest;



import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import view.MultiListenerView;

public class ChartDataLoader extends MultiListenerView {
    /**
     * Log tag for every log call in this class and in LoadMoreTimeoutTask.
     */
    public static final String TAG = "e";

    /**
     * Callbacks are posted through mainHandler. isUpdate is true for the debounced refresh after a
     * property change, and false after a completed request or a load-more timeout.
     */
    public interface ChartListener {
        void onChartDataReady(boolean isUpdate);

        void onChartDataFail();

        void onChartDataTimeout();
    }

    /**
     * Cached chart data keyed by formatCode of each stock id, so a lookup must format its code the
     * same way. Filled by setDataFilters and read by getStockChartInfo and onComplete.
     */
    private HashMap<String, StockChartInfo> chartInfos = new HashMap<>();
    /**
     * Last completed request, stored by onComplete; requestMoreData copies it, and addDataListener
     * refreshes only once it is set.
     */
    private ChartRequest lastResult = null;
    private boolean useCache = false;

    /**
     * When false, onComplete notifies the listener right away without checking whether the data is
     * sufficient.
     */
    private boolean moreDataEnabled = false;
    /**
     * Period sent with each new request and consulted by hasSufficientData; changed through
     * setChartType.
     */
    private int chartType = 1;
    private Criteria.DataSource dataMode = Criteria.DataSource.SNAPSHOT;
    /**
     * Main-thread handler; every listener callback goes through it.
     */
    Handler mainHandler;
    ChartListener listener;
    /**
     * A single thread, so runs of queryRunnable never overlap.
     */
    private ExecutorService executor;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this loader, so
     * construction needs a thread with a Looper. This handler schedules the load-more timeout.
     */
    private Handler workHandler;
    /**
     * Tick count below which hasSufficientData asks for more data, for chart types outside its
     * special list.
     */
    private int minTickNumber = 200;
    /**
     * Set when a refresh is scheduled and cleared once it has run, so a burst of property changes
     * yields one callback.
     */
    private boolean refreshPending = false;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onChartDataReady(true);
            refreshPending = false;
        }
    };
    /**
     * Runs on workHandler 10 seconds after a load-more request, unless a later completion cancels
     * it first.
     */
    private Runnable loadMoreTimeout = new LoadMoreTimeoutTask(this);
    /**
     * Code of the chart last matched by requestMoreData; when it changes, retryCount restarts at
     * zero.
     */
    private String lastChartCode = "";
    /**
     * Number of load-more requests sent for the current code; reset by each new query and by
     * setChartType.
     */
    private int retryCount = 0;
    private Date startDate;
    private Date endDate;
    private Date lastUSTradeDay;

    /**
     * Codes waiting for the executor. Both uses synchronize on the list itself, because queueCode
     * and queryRunnable run on different threads.
     */
    private ArrayList<String> pendingCodes = new ArrayList<>();

    /**
     * Start and end dates come from yyyy-MM-dd strings. If either is empty or fails to parse,
     * start falls back to the Hong Kong session date and end to the Shanghai one.
     */
    public ChartDataLoader(String start, String end, String[] hkHoliday, String[] cnHoliday, ChartListener listener) {
        this.listener = listener;

        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        workHandler = new Handler();

        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                startDate = sdf.parse(start);
                endDate = sdf.parse(end);
            } catch (ParseException e1) {
                startDate = MarketCodes.getSessionCalendar(TradingProfile.hongKong).getTime();
                endDate = MarketCodes.getSessionCalendar(TradingProfile.shanghai).getTime();
            }
        } else {
            startDate = MarketCodes.getSessionCalendar(TradingProfile.hongKong).getTime();
            endDate = MarketCodes.getSessionCalendar(TradingProfile.shanghai).getTime();
        }
        // Initial value from the US session calendar; setLastUSTradeDay can replace it.
        lastUSTradeDay = MarketCodes.getSessionCalendar(TradingProfile.unitedStates).getTime();
        // Registers channel 5, the channel that every request and model lookup in this class uses.
        addChannel(5);
        // One try covers both holiday lists, so a malformed date logs the error and skips every
        // later entry. A failing Hong Kong entry therefore also skips the whole Chinese list.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            if (hkHoliday != null) {
                Util.logVerbose(TAG, "[Holiday] HK: " + Arrays.toString(hkHoliday));
                for (String date : hkHoliday) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf.parse(date));
                    // Calendar.MONTH is zero-based, hence the +1, so a yyyyMMdd string for the
                    // first of January is added as (year, 1, 1). Hong Kong dates go to the
                    // hongKong2012 profile.
                    TradingProfile.hongKong2012.addHolidayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                }

            }
            if (cnHoliday != null) {
                Util.logVerbose(TAG, "[Holiday] CN: " + Arrays.toString(cnHoliday));
                for (String date : cnHoliday) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf.parse(date));
                    TradingProfile.shanghai.addHolidayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                }

            }
        } catch (Exception e) {
            Util.logError(TAG, e);
        }
    }

    /**
     * Maps a new US code to a zero-padded old code with a .US suffix; written by addUsCodeMapping
     * and read by toChartCode.
     */
    private static final HashMap<String, String> US_CODE_MAP = new HashMap<>();

    /**
     * Maps an index name found anywhere in code to a six-digit .HK code, first match wins, and
     * returns other codes unchanged. The order matters: VHSI is tested before HSI because VHSI
     * contains HSI, and HSCEI and HSCCI are tested before HSC. Example: HSI.HK gives 110000.HK.
     */
    public static String toStockCode(String code) {
        String result = code;
        if (code.contains("VHSI")) {
            result = "110041.HK";
        } else if (code.contains("HSI")) {
            result = "110000.HK";
        } else if (code.contains("HSCEI")) {
            result = "110010.HK";
        } else if (code.contains("HSCCI")) {
            result = "110030.HK";
        } else if (code.contains("GEM")) {
            result = "110050.HK";
        } else if (code.contains("HSF")) {
            result = "110001.HK";
        } else if (code.contains("HSU")) {
            result = "110002.HK";
        } else if (code.contains("HSP")) {
            result = "110003.HK";
        } else if (code.contains("HSC")) {
            result = "110004.HK";
        } else if (code.contains("HSTECH")) {
            result = "110078.HK";
        }
        return result;
    }

    /**
     * Reverse of toStockCode: a code containing one of the ten six-digit numbers becomes the
     * matching name with .HK, so 110010.HK gives HSCEI.HK. Any other code is returned as it is.
     */
    public static String toDisplayCode(String code) {
        String result = code;
        if (code.contains("110041")) {
            result = "VHSI.HK";
        } else if (code.contains("110000")) {
            result = "HSI.HK";
        } else if (code.contains("110010")) {
            result = "HSCEI.HK";
        } else if (code.contains("110030")) {
            result = "HSCCI.HK";
        } else if (code.contains("110050")) {
            result = "GEM.HK";
        } else if (code.contains("110001")) {
            result = "HSF.HK";
        } else if (code.contains("110002")) {
            result = "HSU.HK";
        } else if (code.contains("110003")) {
            result = "HSP.HK";
        } else if (code.contains("110004")) {
            result = "HSC.HK";
        } else if (code.contains("110078")) {
            result = "HSTECH.HK";
        }
        return result;
    }

    /**
     * Normalises a raw code into the symbol form used both as cache key and as request code, or
     * returns null when no rule fits.
     */
    private String formatCode(String code) {
        if (code == null || Strings.isNullOrEmptyString(code)) {
            return null;
        }
        boolean isIndex = code.contains(".");
        // Codes with a dot, or for which parseIntSafe returns Integer.MIN_VALUE, go through
        // toStockCode, which maps index names and leaves other codes as they are.
        if (isIndex || Util.parseIntSafe(code) == Integer.MIN_VALUE) {
            return toStockCode(code);
        }
        // Up to five characters: the number is zero-padded to five digits with .HK, so 700 becomes
        // 00700.HK.
        if (code.length() <= 5) {
            return String.format(Locale.US, "%05d.HK", Util.parseIntSafe(code));
        }
        // Six digits: the listed codes get .HK and three get .US. Any other code gets .SH when it
        // starts with 6 and .SZ otherwise, so 600000 becomes 600000.SH and 000001 becomes
        // 000001.SZ.
        if (code.length() == 6) {
            switch (code) {
                case "110000":
                case "110001":
                case "110002":
                case "110003":
                case "110004":
                case "110010":
                case "110030":
                case "110041":
                case "110050":
                case "110078":
                case "200000":
                case "250000":
                case "250001":
                case "250020":
                case "250021":
                case "250100":
                case "250101":
                case "250120":
                case "250121":
                case "250200":
                case "250201":
                case "250220":
                case "250221":
                case "250300":
                case "250301":
                case "250320":
                case "250321":
                case "292500":
                case "292501":
                case "292520":
                case "292521":
                case "295700":
                case "295701":
                case "295720":
                case "295721":
                    return code + ".HK";
                case "111000":
                case "111100":
                case "114000":
                    return code + ".US";
                default:
                    if (code.charAt(0) != '6') {
                        return code + ".SZ";
                    } else {
                        return code + ".SH";
                    }
            }
        } else if (code.length() == 9) {
            // Nine digits: the first digit picks the suffix and the first three characters are
            // dropped, so 100000001 becomes 000001.SZ. Prefixes other than 1, 2 and 6 fall through
            // to null.
            char prefix = code.charAt(0);
            if (prefix == '1') {
                return code.substring(3) + ".SZ";
            } else if (prefix == '2') {
                return code.substring(3) + ".SH";
            } else if (prefix == '6') {
                return code.substring(3) + ".US";
            }
        }
        // Lengths 7, 8 and over 9 also end here.
        return null;

    }

    /**
     * Keeps the input order and drops any code that formatCode rejects, logging it; a null list
     * yields an empty one.
     */
    private ArrayList<String> formatCodes(List<String> codes) {
        ArrayList<String> result = new ArrayList<>();
        if (codes != null) {
            for (String code : codes) {
                String formatted = formatCode(code);
                if (formatted != null) {
                    result.add(formatted);
                } else {
                    Util.logDebug(TAG, "[formatCode] Cannot format: " + code);
                }
            }
        }
        return result;
    }

    /**
     * Swaps a code ending in US for its registered old form; a code without a mapping passes
     * through unchanged.
     */
    public static String toChartCode(String code) {
        Util.logVerbose(TAG, "[getChartCode] " + code);
        if (code.endsWith("US") && US_CODE_MAP.containsKey(code)) {
            Util.logVerbose(TAG, "[getChartCode] to US code:" + US_CODE_MAP.get(code));
            return US_CODE_MAP.get(code);
        }
        return code;
    }

    /**
     * An old code of 123 is stored as 000123.US. A later mapping for the same new code replaces
     * the earlier one.
     */
    public synchronized static void addUsCodeMapping(String newCode, String oldCode) {
        US_CODE_MAP.put(newCode, String.format(Locale.US, "%06d.US", Util.parseIntSafe(oldCode)));
    }


    /**
     * The listener receives this event as onChartDataTimeout.
     */
    @Override
    public void onFinished(int id, Criteria criteria) {
        super.onFinished(id, criteria);
        mainHandler.post(() -> listener.onChartDataTimeout());
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void clearChartInfos() {
        if (chartInfos != null) {
            chartInfos.clear();
        }
    }

    /**
     * Both onFailed and onException reach the listener as onChartDataFail.
     */
    @Override
    public void onFailed(int id, Criteria criteria, Exception ex) {
        super.onFailed(id, criteria, ex);
        mainHandler.post(() -> listener.onChartDataFail());
    }

    public void setMoreDataEnabled(boolean enabled) {
        this.moreDataEnabled = enabled;
    }

    /**
     * Each model is cast to ChartInfo and its info to StockChartInfo, then cached under its
     * formatted id. A later model with the same formatted id replaces an earlier one, and an id
     * that formatCode rejects is stored under a null key.
     */
    @Override
    public void setDataFilters(CountedModel[] countedModels) {
        int length = countedModels.length;
        for (int i = 0; i < length; i++) {
            ChartInfo chartModel = (ChartInfo) countedModels[i];
            StockChartInfo info = (StockChartInfo) chartModel.getInfo();
            String key = formatCode(info.getStockId());
            Util.logVerbose(TAG, String.format("[modelPropertyInit] %1$s(formatted: %2$s) added to cache.", info.getStockId(), key));
            String symbol = key;
            chartInfos.put(symbol, info);
        }
    }

    /**
     * The criteria must be a ChartRequest, because it is cast and kept as lastResult for load-more
     * and refresh.
     */
    @Override
    public void onComplete(int id, Criteria criteria) {
        super.onComplete(id, criteria);
        for (String symbol : chartInfos.keySet()) {
            String chart = chartInfos.get(symbol).toString();
            StockChartInfo info = chartInfos.get(symbol);
            boolean valid = info.getStore().isCleared();

            Util.logVerbose(TAG, "[onChannelCompleted] symbol: " + symbol + " | " + chart + " valid:" + valid);
        }
        lastResult = (ChartRequest) criteria;

        // Checks the cached chart for the last request's legacy name. When data is short and
        // requestMoreData fires, the listener is not told yet; if no request could be fired,
        // control falls through to the normal ready callback.
        if (moreDataEnabled && !hasSufficientData(getStockChartInfo(lastResult.getLegacyName()))) {
            Util.logDebug(TAG, "[onChannelCompleted] callback more data");
            if (requestMoreData()) {
                workHandler.removeCallbacks(loadMoreTimeout);
                // Re-posting replaces any earlier pending timeout, so the 10 seconds count from
                // the latest load-more request.
                workHandler.postDelayed(loadMoreTimeout, 10000);
                // 在 requestMoreData() 之后的 10 秒内不发回调给上层，除非再次完成
                return;
            }
        } else {
            Util.logDebug(TAG, "[onChannelCompleted] no need to fetch more data, enable more data=" + moreDataEnabled);
        }
        // Cancels any load-more timeout still pending, so the listener is not told twice for one
        // round.
        workHandler.removeCallbacks(loadMoreTimeout);
        mainHandler.post(() -> listener.onChartDataReady(false));
    }

    @Override
    public void onException(int id, Criteria criteria, Exception ex) {
        super.onException(id, criteria, ex);
        mainHandler.post(() -> listener.onChartDataFail());
    }

    /**
     * Formats the code first, so raw and formatted forms of one code, such as 700 and 00700.HK,
     * find the same entry.
     */
    public StockChartInfo getStockChartInfo(String code) {
        Util.logVerbose(TAG, "[getStockChartInfo] map: " + chartInfos.keySet());
        return chartInfos.get(formatCode(code));
    }

    /**
     * Only the four _CI_ property names schedule a refresh; all other names are ignored.
     */
    @Override
    public void addDataListener(ValueChangeEvent event) {
        Util.logDebug(TAG, "[modelPropertyChange] event: " + event.getPropertyName());
        switch (event.getPropertyName()) {
            case "_CI_AT":
            case "_CI_UT":
            case "_CI_ATS":
            case "_CI_UTS": {
                // A refresh needs a completed request and cached data. While one is pending,
                // further events are dropped, so any number of events within 500 ms produce a
                // single onChartDataReady(true).
                if (lastResult != null && !chartInfos.isEmpty() && !refreshPending) {
                    // mark as pending, prevent from being invoked again
                    refreshPending = true;
                    mainHandler.postDelayed(refreshRunnable, 500L);
                }
                break;
            }
        }
    }

    /**
     * Checks whether enough data has been loaded for the given chart info.
     *
     * @param stockInfo chart info to check, may be null
     * @return true when no more data needs to be requested
     */
    public boolean hasSufficientData(StockChartInfo stockInfo) {
        if (stockInfo == null) {
            return true;
        }
        try {
            // 特殊情况处理：0 tick 代表异常数据，全放行
            if (stockInfo.getLength() == 0) {
                Util.logDebug(TAG, "[hasSufficientData] Abnormal stock <" + stockInfo.getStockId() + "> found 0 tick, bypassing load more logic");
                return true;
            }

            // For these chart types only the full historical flag counts, the tick count is ignored
            if (chartType == 66
                    || chartType == 92
                    || chartType == 62
                    || chartType == 63
                    || chartType == 64) {
                // Models are matched on raw, unformatted stock ids.
                List<CountedModel> models = getController().getModels(5);
                ChartModel chartModel = null;
                if (models != null && !models.isEmpty()) {
                    for (CountedModel model : models) {
                        if (((ChartModel) model).getInfo().getStockId().equals(stockInfo.getStockId())) {
                            chartModel = (ChartModel) model;
                            break;
                        }
                    }
                } else {
                    // No chart found? Show whatever you got and call it a day. No more requests will be made.
                    return true;
                }
                boolean fullHis = chartModel != null && chartModel.isForcedChain();
                Util.logDebug(TAG, "[hasSufficientData] full historical: " + fullHis);
                // A missing match also counts as sufficient, so no request is sent for a chart
                // that has no model.
                return chartModel == null || fullHis;
            }

            List<CountedModel> models = getController().getModels(5);
            ChartModel chartModel = null;
            if (models != null && !models.isEmpty()) {
                for (CountedModel model : models) {
                    if (((ChartModel) model).getInfo().getStockId().equals(stockInfo.getStockId())) {
                        chartModel = (ChartModel) model;
                        break;
                    }
                }
            } else {
                // No chart found? Show whatever you got and call it a day. No more requests will be made.
                return true;
            }
            boolean fullHis = chartModel != null && chartModel.isForcedChain();
            Util.logDebug(TAG, "[hasSufficientData] full historical: " + fullHis);
            Util.logDebug(TAG, "[hasSufficientData] enough ticks: " + (stockInfo.getLength() >= minTickNumber));
            // With minTickNumber 200, a type-1 chart with 150 ticks and a matched model without a
            // forced chain gives false, so onComplete asks for more. With 200 ticks or a forced
            // chain it gives true.
            return chartModel == null || fullHis || stockInfo.getLength() >= minTickNumber;
        } catch (Exception ex) {
            // Any exception, such as a failed model cast, is logged and treated as sufficient.
            Util.logError(TAG, ex);
        }
        return true;
    }

    /**
     * Each call submits queryRunnable. Codes queued before a run starts are sent together, and a
     * run that finds the list already emptied sends nothing.
     */
    public void queueCode(String code) {
        synchronized (pendingCodes) {
            pendingCodes.add(code);
        }
        executor.submit(queryRunnable);
    }

    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<String> finalCodes;
            // Formatting and clearing under the same lock means no code queued concurrently is
            // lost or sent twice.
            synchronized (pendingCodes) {
                finalCodes = formatCodes(pendingCodes);
                pendingCodes.clear();
            }

            // Keeps the last 20 codes by removing from the front, so 25 queued codes lose the
            // first 5.
            while (finalCodes.size() > 20) {
                finalCodes.remove(0);
            }
            Util.logVerbose(TAG, "[Query] code list: " + finalCodes);
            if (finalCodes.size() != 0) {
                // A new query restarts the load-more retry count.
                retryCount = 0;
                ChartRequest chartRequest = new ChartRequest();
                chartRequest.setStocks(finalCodes.toArray(new String[0]));
                chartRequest.setPeriod(chartType);
                chartRequest.setUpdateMode(dataMode);
                requestData2(5, chartRequest);
            }
        }
    };

    /**
     * @return indicates a request is fired
     */
    public boolean requestMoreData() {
        if (lastResult == null) {
            return false;
        }
        Util.logVerbose(TAG, "[requestMoreData] Last code: " + lastResult.getLegacyName());

        // Looks for the channel-5 model whose formatted id equals the last request's legacy name;
        // model stays null when none matches.
        List<CountedModel> models = getController().getModels(5);
        if (models != null && !models.isEmpty()) {
            Iterator<CountedModel> iterator = models.iterator();
            ChartModel model;
            while (true) {
                if (!iterator.hasNext()) {
                    model = null;
                    break;
                }
                model = (ChartModel) iterator.next();
                String code = formatCode(model.getInfo().getStockId());
                Util.logVerbose(TAG, "[requestMoreData] chart info found: " + code);
                if (!code.equals(lastResult.getLegacyName())) {
                    continue;
                }
                // a different chart code starts its own retry count
                if (!lastChartCode.equals(code)) {
                    lastChartCode = code;
                    retryCount = 0;
                }
                break;
            }
            // With retryCount starting at 0, up to 11 load-more requests in a row (counts 0 to 10)
            // are sent for one code before giving up. A forced chain or no matching model also
            // stops it.
            if (retryCount <= 10 && model != null && !model.isForcedChain()) {
                ChartRequest request = ((ChartRequest) lastResult.copy());
                request.setDataMode(true);
                request.setViewableDimension(Integer.MAX_VALUE);
                requestData2(5, request);
                retryCount++;
                return true;
            }
            Util.logDebug(TAG, "[requestMoreData] full data, retry=" + retryCount + " , fullHis=" + (model != null && model.isForcedChain()));
            return false;
        }
        return false;
    }

    /**
     * Resets retryCount so load-more for the new period starts fresh. The new type applies to the
     * next queued request and to hasSufficientData.
     */
    public void setChartType(int type) {
        this.chartType = type;
        retryCount = 0;
    }

    public void setDataMode(Criteria.DataSource dataMode) {
        this.dataMode = dataMode;
    }

    /**
     * Parses yyyy-MM-dd as a New York date; a string that fails to parse leaves the previous value
     * in place.
     */
    public void setLastUSTradeDay(String lastUSTradeDay) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            this.lastUSTradeDay = sdf.parse(lastUSTradeDay);
            Util.logVerbose(TAG, "[setLastUSTradeDay] " + this.lastUSTradeDay);
        } catch (ParseException e1) {

        }
    }

    /**
     * Threshold that hasSufficientData uses for chart types outside its special list.
     */
    public void setMinTickNumber(int minTickNumber) {
        Util.logDebug(TAG, "[setMinTickNumber] no: " + minTickNumber);
        this.minTickNumber = minTickNumber;
    }

    /**
     * Same yyyyMMdd handling as in the constructor, but into the unitedStates profile; one bad
     * entry stops the rest.
     */
    public void addUsHolidays(String... holiday) {
        if (holiday != null) {
            Util.logVerbose(TAG, "[Holiday] US: " + Arrays.toString(holiday));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            try {
                for (String date : holiday) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf.parse(date));
                    TradingProfile.unitedStates.addHolidayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                }

            } catch (Exception e) {
                Util.logError(TAG, e);
            }
        }
    }

}
