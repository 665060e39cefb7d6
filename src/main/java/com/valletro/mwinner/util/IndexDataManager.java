/*
 * Keeps a single shared cache of market index quotes and polls for them while at least one
 * listener is subscribed. Three self-rescheduling runnables, one per market, add the subscribed
 * codes they own to a pending set. A short debounce on a second handler sends that set as one
 * request. Responses fill the quote map, keyed by code without its exchange suffix, and listeners
 * are notified on the UI thread. Requests go out only after attachToActivity has supplied an
 * activity, whose lifecycle later registers the reconnect receiver and finally tears everything
 * down.
 */
package com.valletro.mwinner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;

import app.common.RequestHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

public class IndexDataManager implements RequestHandler {

    private static final String TAG = "IndexDataManager";

    /**
     * Created lazily by getInstance, so the constructor's Handlers bind to the looper of whichever
     * thread calls it first.
     */
    private static IndexDataManager instance;

    private AppVersion appVersion;

    /**
     * True between the first subscribe that starts polling and the point where the last listener
     * leaves or the activity is destroyed; startPolling does nothing while it is false.
     */
    private boolean active = false;
    /**
     * Sent as the "detail" extra with every code-list request.
     */
    private boolean detail = false;

    /**
     * Defaults in milliseconds, used until applyAppVersion replaces all three with the
     * server-supplied intervals.
     */
    private int hkRefreshDelay = 10000; // 10s
    private int shRefreshDelay = 60000; // 1m
    private int usRefreshDelay = 5000; // 5s

    private HashSet<IndexUpdateListener> listeners;
    private HashSet<String> codes;
    /**
     * Codes gathered by the refreshers since the last send; the set merges duplicates when two
     * markets fire within the debounce window.
     */
    private Set<String> pendingCodes;
    /**
     * Keys are codes with the exchange suffix stripped, numeric codes turned into strings, or the
     * futures keys written by requestG2ceIndexes; getStock maps public codes onto these.
     */
    private ConcurrentMap<String, Stock> quotes;
    private MainActivity activity;

    private boolean futuresMode;

    private Runnable hkRefresher = () -> refreshHkIndexes();
    private Runnable shRefresher = () -> refreshShIndexes();
    private Runnable usRefresher = () -> refreshUsIndexes();
    private Runnable requestSender = () -> sendPendingRequest();
    /**
     * On a reconnect broadcast, a full stop and start re-sends the futures request and restarts
     * every timer; stopPolling also empties the quote cache, so stale values are dropped.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_network_reconnected")) {
                if (!codes.isEmpty() && !listeners.isEmpty() && active) { // Reconnected
                    stopPolling();
                    startPolling();
                }
            }
        }
    };

    private Handler refreshHandler;
    private Handler batchHandler;

    public IndexDataManager() {
        listeners = Sets.newHashSet();
        codes = Sets.newHashSet();
        pendingCodes = Sets.newHashSet();
        quotes = Maps.newConcurrentMap();

        refreshHandler = new Handler();
        batchHandler = new Handler();
    }

    private void notifyListenersOnUi() {
        for (IndexUpdateListener listener : listeners) {
            listener.onIndexesUpdated();
        }
    }

    /**
     * In futures mode HSI and HSCEI are skipped, because their quotes arrive under futures keys
     * instead; HSTECH is always queued. The runnable then reposts itself, which keeps the chain
     * running until stopPolling removes it.
     */
    private void refreshHkIndexes() {
        for (String code : codes) {
            switch (code) {
                case "HSI.HK":
                case "HSCEI.HK":
                    if (futuresMode) {
                        continue;
                    }
                    // fall through
                case "HSTECH.HK":
                    pendingCodes.add(code);
                    break;
            }
        }
        rescheduleRequestSender();
        refreshHandler.postDelayed(hkRefresher, hkRefreshDelay);
    }

    private void refreshShIndexes() {
        for (String code : codes) {
            switch (code) {
                case "000001.SH":
                case "399001.SZ":
                case "000300.SH":
                    pendingCodes.add(code);
                    break;
            }
        }
        rescheduleRequestSender();
        refreshHandler.postDelayed(shRefresher, shRefreshDelay);
    }

    /**
     * Outside US trading time, a code is queued only while it has no cached quote. Once a value
     * arrives it is not refreshed until the cache is cleared. In futures mode DJIA and SPX queue
     * substitute EOD codes, and getStock reads these back under "DJI" and "SPC".
     */
    private void refreshUsIndexes() {
        boolean isRealtimeUser = isRealtimeUser();
        for (String code : codes) {
            switch (code) {
                case "DJIA.US":
                    if (isRealtimeUser || getStock(code) == null) {
                        pendingCodes.add(futuresMode ? "DJI.EOD" : code);
                    }
                    break;
                case "NDX.US":
                    if (isRealtimeUser || getStock(code) == null) {
                        pendingCodes.add(code);
                    }
                    break;
                case "SPX.US":
                    if (isRealtimeUser || getStock(code) == null) {
                        pendingCodes.add(futuresMode ? "SPC.EOD" : code);
                    }
                    break;
            }
        }
        rescheduleRequestSender();
        refreshHandler.postDelayed(usRefresher, usRefreshDelay);
    }

    /**
     * With no activity the pending codes are kept rather than cleared, so they go out with the
     * next send once one is attached.
     */
    private void sendPendingRequest() {
        if (pendingCodes.isEmpty() || activity == null) {
            return;
        }
        AppUtils.logDebug(TAG, "[request] code: " + pendingCodes);
        Request request = new Request();
        request.setCommand(524);
        request.putExtra("code_list", Lists.newArrayList(pendingCodes));
        request.putExtra("detail", detail);
        activity.sendRequest(request, this);
        pendingCodes.clear();
    }

    /**
     * Posting all three refreshers at once triggers an immediate fetch for every market. Callers
     * stop polling first or check active, which avoids running two chains of the same runnable.
     */
    private void startPolling() {
        if (!active) {
            return;
        } else if (futuresMode && activity != null) {
            Request request = new Request();
            request.putExtra("language", activity.getSetting().getIntExtra("language", 2));
            request.setAction(TAG);
            request.putExtra("quality", 0x03);
            request.addMainAndModeFlags(0x10, 0x00);
            request.putExtra("feed_message", 0x00);
            request.putExtra("index_future", codes.contains("221000.HK"));
            request.putExtra("ten_depth", futuresMode && activity.getCurrentUser().getBooleanExtra("ten_depth", false));
            activity.sendRequest(request, this);
        }

        refreshHandler.post(hkRefresher);
        refreshHandler.post(shRefresher);
        refreshHandler.post(usRefresher);
    }

    /**
     * Removes the debounced send along with the timers, so no request for the old codes goes out
     * after a stop.
     */
    private void stopPolling() {
        batchHandler.removeCallbacks(requestSender);
        pendingCodes.clear();
        refreshHandler.removeCallbacks(hkRefresher);
        refreshHandler.removeCallbacks(shRefresher);
        refreshHandler.removeCallbacks(usRefresher);
        if (futuresMode && activity != null) {
            activity.onNetworkLost();
        }
        quotes.clear();
    }

    /**
     * Cuts at the last dot: "HSI.HK" becomes "HSI", and a code with no dot is returned unchanged.
     */
    private String stripExchangeSuffix(String code) {
        return !code.contains(".") ? code : code.substring(0, code.lastIndexOf("."));
    }

    /**
     * Runs only when the "110000" quote exists with a zero last price and its first_time flag set.
     * It then fetches HSI and HSCEI with command 0x020C and stores the results under the futures
     * keys "110000" and "110010" that getStock reads in futures mode.
     */
    private void requestG2ceIndexes() {
        Stock g2ce = quotes.get("110000");
        Stock hsi = quotes.get(stripExchangeSuffix("HSI.HK"));
        if (g2ce != null&& g2ce.getFloatExtra("last", 0f) == 0f && g2ce.getBooleanExtra("first_time", false)) {
            AppUtils.logInfo(TAG, "requesting g2ce index");
            Request request = new Request();
            request.setCommand(0x020C);
            request.putExtra("code_list", Lists.newArrayList(new String[]{"HSI.HK", "HSCEI.HK"}));
            request.putExtra("detail", detail);
            activity.sendRequest(request, new RequestHandler() {
                @Override
                public boolean handles(Request request) {
                    return true;
                }

                @Override
                public void onResponse2(Response response) {
                    // A response without a status reads as 5, so it is treated as a failure and
                    // ignored.
                    if (response.getIntExtra("status", 5) != 0) {
                        return;
                    }
                    for (Stock stock : response.<Stock>getParcelableArrayListExtra("body")) {
                        AppUtils.logInfo(TAG, "requesting g2ce index completed: " + stock.getStringExtra("code") + " last:" + stock.getFloatExtra("last", 0f));
                        String stockCode = stock.getStringExtra("code");
                        if (stripExchangeSuffix("HSI.HK").equals(stockCode)) {
                            quotes.put("110000", stock);
                        } else if (stripExchangeSuffix("HSCEI.HK").equals(stockCode)) {
                            quotes.put("110010", stock);
                        }
                    }
                    notifyListenersOnUiThread();
                }
            });
        }
    }

    private void notifyListenersOnUiThread() {
        if (activity != null) {
            activity.runOnUiThread(() -> notifyListenersOnUi());
        }
    }

    /**
     * Debounce: each refresher call pushes the send back to 200 ms after the most recent one, so
     * markets firing close together share one request.
     */
    private void rescheduleRequestSender() {
        batchHandler.removeCallbacks(requestSender);
        batchHandler.postDelayed(requestSender, 200);
    }

    public synchronized static IndexDataManager getInstance() {
        if (instance == null) {
            instance = new IndexDataManager();
        }
        return instance;
    }

    /**
     * The appVersion must not be null. New intervals take effect when each refresher next reposts
     * itself.
     */
    public void applyAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
        hkRefreshDelay = appVersion.getHkIndexAutoUpdateInterval();
        shRefreshDelay = appVersion.getCnIndexAutoUpdateInterval();
        usRefreshDelay = appVersion.getUsIndexAutoUpdateInterval();
    }

    /**
     * Codes accumulate across all listeners, and only the transition to active starts polling.
     * Codes added while already active are picked up on each refresher's next run.
     */
    public void subscribe(IndexUpdateListener listener, String... stockCodes) {
        listeners.add(listener);
        codes.addAll(Arrays.asList(stockCodes));

        if (!codes.isEmpty() && !listeners.isEmpty() && !active) { // Start to fetch quote
            active = true;
            startPolling();
        }
    }

    /**
     * Codes are not tracked per listener, so they stay subscribed until the last listener leaves,
     * when everything is cleared.
     */
    public void unsubscribe(IndexUpdateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) { // No more listener
            active = false;
            stopPolling();
            codes.clear();
            quotes.clear();
        }
    }

    @Override
    public boolean handles(Request request) {
        // Responses are accepted only while an activity is attached.
        return activity != null;
    }

    @Override
    public void onResponse2(Response response) {
        // Quotes are merged into the map, not replaced, so codes missing from this response keep
        // their earlier values.
        if (response.getIntExtra("status", 5) == 0) {
            for (Stock stock : response.<Stock>getParcelableArrayListExtra("body")) {
                // Some quotes carry a text code, the others a numeric one
                if (stock.isStockCodeType()) {
                    quotes.put(stock.getStringExtra("code"), stock);
                } else {
                    quotes.put(stock.getIntExtra("code", 0) + "", stock);
                }
            }

            if (futuresMode) {
                requestG2ceIndexes();
            }
            notifyListenersOnUiThread();
        }
    }

    /**
     * The reconnect receiver is registered only between ON_RESUME and ON_PAUSE. ON_DESTROY clears
     * listeners, codes and quotes and detaches the activity, so the instance can be reused after
     * another attach and subscribe.
     */
    public void attachToActivity(MainActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(IndexDataManager.this.activity)
                            .registerReceiver(networkReceiver, new IntentFilter("action_network_reconnected"));
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(IndexDataManager.this.activity)
                            .unregisterReceiver(networkReceiver);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    active = false;
                    listeners.clear();
                    stopPolling();
                    codes.clear();
                    IndexDataManager.this.activity = null;
                }
            }
        });
    }

    /**
     * With no app version applied, the user counts as realtime, so US codes are polled on every
     * cycle.
     */
    public boolean isRealtimeUser() {
        return appVersion == null ? true : appVersion.isUsTradingTime();
    }

    /**
     * In futures mode the four index codes map to futures keys, for example "SPX.US" to "SPC". Any
     * other code, or any code outside futures mode, is looked up as "NDX.US" becomes "NDX".
     */
    public Stock getStock(String code) {
        if (quotes.isEmpty()) {
            return null;
        }

        if (futuresMode) {
            switch (code) {
                case "HSI.HK":
                    return quotes.get("110000");
                case "HSCEI.HK":
                    return quotes.get("110010");
                case "DJIA.US":
                    return quotes.get("DJI");
                case "SPX.US":
                    return quotes.get("SPC");
            }
        }

        return quotes.get(stripExchangeSuffix(code));
    }

    /**
     * stopPolling runs before the flag changes, so onNetworkLost depends on the old mode. When
     * polling is inactive, only the flag is switched and the cache cleared.
     */
    public void setFuturesMode(boolean futuresMode) {
        stopPolling();
        this.futuresMode = futuresMode;
        quotes.clear();
        startPolling();
    }

    /**
     * Called on the UI thread after each successful quote response; implementations read fresh
     * values through getStock.
     */
    public interface IndexUpdateListener {

        void onIndexesUpdated();
        
    }

}
