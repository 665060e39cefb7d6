/*
 * Keeps one shared cache of index quotes and tells registered listeners whenever it changes. The
 * first subscribe starts three timers, one per market, and each timer reposts itself and queues
 * codes into pendingCodes. scheduleFlush merges codes queued within 200 ms into one request, and
 * its response reaches onResponse2, which fills stockCache and notifies listeners on the UI
 * thread. In subscribed mode startUpdates also sends a feed request, and getStock maps four index
 * codes to that feed's keys. The bound activity's lifecycle registers the reconnect receiver and
 * tears everything down on destroy.
 */
package com.valletro.mwinner.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;

import app.common.RequestHandler;
import com.google.common.collect.Sets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

public class QuoteManager implements RequestHandler {

    private static final String LOG_TAG = "y0";
    private static QuoteManager instance;

    private HashSet<QuoteListener> listeners;
    /**
     * Codes from every subscribe call, shared by all listeners. The updaters read it on each tick,
     * so codes added while running are picked up without a restart. It is emptied only when the
     * last listener leaves or the activity is destroyed.
     */
    private HashSet<String> subscribedCodes;
    /**
     * Filled by the updaters and sent by sendPendingRequest; cleared after each send and in
     * stopUpdates.
     */
    private Set<String> pendingCodes;
    /**
     * Keyed by code without market suffix, or by feed key while subscribed; cleared whenever
     * updates stop or the subscribed mode changes.
     */
    private ConcurrentMap<String, Stock> stockCache;
    private Handler timerHandler;
    private Handler flushHandler;
    private MainActivity activity;
    private AppVersion appVersion;

    /**
     * startUpdates does nothing while this is false, so setSubscribed and reconnects cannot start
     * polling without a listener.
     */
    private boolean running = false;
    private boolean showDetail = false;

    private Runnable hkUpdater = () -> updateHkIndices();
    private Runnable cnUpdater = () -> updateCnIndices();
    private Runnable usUpdater = () -> updateUsIndices();
    private Runnable flushUpdater = () -> sendPendingRequest();
    private BroadcastReceiver networkReceiver;
    /**
     * When true, startUpdates sends the feed request, getStock maps four codes to feed keys, and
     * the HK and US updaters skip those four codes.
     */
    private boolean subscribed;

    /**
     * Defaults used until setAppVersion. Each updater reads its field when it reposts, so a new
     * interval takes effect after the next tick.
     */
    private int hkIndexIntervalMs = 10000;
    private int cnIndexIntervalMs = 60000;
    private int usIndexIntervalMs = 5000;

    public QuoteManager() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Restarts only while something is being polled. The stop clears pending timers
                // and the cache before start reposts, so a reconnect never doubles the timers.
                if (intent.getAction().equals("action_network_reconnected") &&
                    !subscribedCodes.isEmpty() &&
                    !listeners.isEmpty() &&
                    running) {
                    stopUpdates();
                    startUpdates();
                }
            }
        };

        listeners = Sets.newHashSet();
        subscribedCodes = Sets.newHashSet();
        pendingCodes = Sets.newHashSet();
        stockCache = Maps.newConcurrentMap();
        // Both handlers bind to the looper of the constructing thread, so the first getInstance
        // call must run on a looper thread.
        timerHandler = new Handler();
        flushHandler = new Handler();
    }

    /**
     * Created lazily under the class lock; later calls return the same instance.
     */
    public static synchronized QuoteManager getInstance() {
        if (instance == null) {
            instance = new QuoteManager();
        }
        return instance;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;

        hkIndexIntervalMs = appVersion.getHkIndexAutoUpdateInterval();
        cnIndexIntervalMs = appVersion.getCnIndexAutoUpdateInterval();
        usIndexIntervalMs = appVersion.getUsIndexAutoUpdateInterval();
    }

    public void subscribe(QuoteListener listener, String... codes) {
        listeners.add(listener);

        subscribedCodes.addAll(Arrays.asList(codes));

        // Only the move into running starts updates; a later subscribe while running just widens
        // subscribedCodes.
        if (!subscribedCodes.isEmpty() && !listeners.isEmpty() && !running) {
            running = true;
            startUpdates();
        }
    }

    public void unsubscribe(QuoteListener listener) {
        listeners.remove(listener);

        // Codes are not tracked per listener, so removing one of several listeners keeps every
        // code. Only the last removal stops the timers and empties the codes and the cache.
        if (listeners.isEmpty()) {
            running = false;
            stopUpdates();
            subscribedCodes.clear();
            stockCache.clear();
        }
    }

    @Override
    public boolean handles(Request request) {
        // Returns true only while an activity is bound; after ON_DESTROY clears it, this returns
        // false.
        return activity != null;
    }

    public void bindActivity(MainActivity activity) {
        this.activity = activity;
        this.activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // The reconnect receiver is registered only between ON_RESUME and ON_PAUSE, so
                    // reconnects while paused do not restart polling.
                    LocalBroadcastManager.getInstance(QuoteManager.this.activity).registerReceiver(networkReceiver, new IntentFilter("action_network_reconnected"));
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    LocalBroadcastManager.getInstance(QuoteManager.this.activity).unregisterReceiver(networkReceiver);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    // running is cleared before stopUpdates so nothing restarts later. activity is
                    // nulled only after stopUpdates, so stopUpdates can still call onNetworkLost
                    // on it in subscribed mode.
                    running = false;
                    listeners.clear();
                    QuoteManager.this.stopUpdates();
                    subscribedCodes.clear();
                    QuoteManager.this.activity = null;
                }
            }
        });
    }

    public boolean isLegacy() {
        // With no AppVersion, every US index code is queued on each tick; with one, cached codes
        // are queued again only when isUsTradingTime is true.
        if (appVersion == null) {
            return true;
        }

        return appVersion.isUsTradingTime();
    }

    public Stock getStock(String code) {
        // An empty cache returns null before any lookup, and updateUsIndices treats that null as
        // missing and queues the code.
        if (stockCache.isEmpty()) {
            return null;
        }

        // While subscribed, these indices are cached under feed codes
        if (subscribed) {
            switch (code) {
                case "HSI.HK":
                    return stockCache.get("110000");
                case "HSCEI.HK":
                    return stockCache.get("110010");
                case "DJIA.US":
                    return stockCache.get("DJI");
                case "SPX.US":
                    return stockCache.get("SPC");
            }
        }

        // The suffix is dropped here, so "000001.SH" is looked up as "000001".
        return stockCache.get(stripMarketSuffix(code));
    }

    @Override
    public void onResponse2(Response response) {
        // A missing status reads as 5 and is ignored like any other non-zero value.
        if (response.getIntExtra("status", 5) == 0) {
            ArrayList<Parcelable> stockList = response.getParcelableArrayListExtra("body");
            for (Parcelable item : stockList) {
                Stock stock = ((Stock) item);
                // A stock carries its code as either a string or an int. An int code such as
                // 110000 is stored as "110000", the key getStock uses in subscribed mode.
                if (stock.isStockCodeType()) {
                    stockCache.put(stock.getStringExtra("code"), stock);
                } else {
                    stockCache.put(stock.getIntExtra("code", 0) + "", stock);
                }
            }

            if (subscribed) {
                // Runs after every successful response while subscribed, so the snapshot request
                // repeats as long as the HSI entry still meets its condition.
                requestMissingIndices();
            }

            notifyListenersOnUi();
        }
    }

    public void setSubscribed(boolean subscribed) {
        // The stop runs in the old mode, so onNetworkLost fires if the feed was open. The cache is
        // cleared because its keys differ between modes, and the start then uses the new mode but
        // does nothing unless running.
        stopUpdates();
        this.subscribed = subscribed;
        stockCache.clear();
        startUpdates();
    }

    private void requestMissingIndices() {
        Stock hsi = stockCache.get("110000");
        Stock g2ce = stockCache.get(stripMarketSuffix("HSI.HK"));

        if (hsi != null) {
            // The HSI.HK and HSCEI.HK request is sent only when the "110000" entry has a last
            // value of 0 and is flagged first_time.
            if (hsi.getFloatExtra("last", 0) == 0 && hsi.getBooleanExtra("first_time", false)) {
                AppUtils.logMessage(LOG_TAG, "requesting g2ce index");
                Request request = new Request();
                request.addMainFlags(524);
                request.putExtra("code_list", Lists.newArrayList("HSI.HK", "HSCEI.HK"));
                request.putExtra("detail", showDetail);

                activity.sendRequest(request, new RequestHandler() {
                    @Override
                    public boolean handles(Request request) {
                        return true;
                    }

                    @Override
                    public void onResponse2(Response response) {
                        if (response.getIntExtra("status", 5) != 0) {
                            return;
                        }
                        ArrayList<Parcelable> stockList = response.getParcelableArrayListExtra("body");
                        for (Parcelable item : stockList) {
                            Stock stock = ((Stock) item);
                            AppUtils.logMessage(LOG_TAG, "requesting g2ce index completed: " + stock.getStringExtra("code") + " last:" + stock.getFloatExtra("last", 0));

                            String code = stock.getStringExtra("code");
                            // Snapshot codes compare against "HSI" and "HSCEI" and are stored
                            // under "110000" and "110010", so getStock returns them in subscribed
                            // mode.
                            if (stripMarketSuffix("HSI.HK").equals(code)) {
                                stockCache.put("110000", stock);
                            } else if (stripMarketSuffix("HSCEI.HK").equals(code)) {
                                stockCache.put("110010", stock);
                            }
                        }

                        notifyListenersOnUi();
                    }
                });
            }
        }
    }

    private void notifyListenersOnUi() {
        // Copied to a local so the null check and the runOnUiThread call use the same reference.
        Activity current = activity;
        if (current != null) {
            current.runOnUiThread(() -> notifyListeners());
        }
    }

    private void notifyListeners() {
        for (QuoteListener listener : listeners) {
            listener.onUpdate();
        }
    }

    private void startUpdates() {
        if (running) {
            if (subscribed) {
                Request request = new Request();
                request.putExtra("language", activity.getSetting().getIntExtra("language", 2));
                request.setAction(LOG_TAG);
                request.putExtra("quality", 3);
                request.addMainAndModeFlags(16, 0);
                request.putExtra("feed_message", 0);
                // index_future is true only when 221000.HK is among the subscribed codes.
                request.putExtra("index_future", subscribedCodes.contains("221000.HK"));
                request.putExtra("ten_depth", subscribed && activity.getCurrentUser().getBooleanExtra("ten_depth", false));
                activity.sendRequest(request, this);
            }

            // Posted with no delay, so all three timers run at once and their codes merge into one
            // flushed request; each then reposts at its own interval.
            timerHandler.post(hkUpdater);
            timerHandler.post(cnUpdater);
            timerHandler.post(usUpdater);
        }
    }

    private void stopUpdates() {
        // Cancelling the flush and clearing pendingCodes stops codes queued before the stop from
        // being sent after it.
        flushHandler.removeCallbacks(flushUpdater);
        pendingCodes.clear();

        timerHandler.removeCallbacks(hkUpdater);
        timerHandler.removeCallbacks(cnUpdater);
        timerHandler.removeCallbacks(usUpdater);
        if (subscribed && activity != null) {
            activity.onNetworkLost();
        }
        stockCache.clear();
    }

    /**
     * HSI.HK and HSCEI.HK are queued only outside subscribed mode, where getStock does not map
     * them to feed keys; HSTECH.HK is queued in both modes.
     */
    private void updateHkIndices() {
        for (String code : subscribedCodes) {
            switch (code) {
                case "HSCEI.HK":
                    if (!subscribed) {
                        pendingCodes.add(code);
                    }
                    break;
                case "HSI.HK":
                    if (!subscribed) {
                        pendingCodes.add(code);
                    }
                    break;
                case "HSTECH.HK":
                    pendingCodes.add(code);
                    break;

            }
        }
        scheduleFlush();

        timerHandler.postDelayed(hkUpdater, hkIndexIntervalMs);
    }

    private void updateCnIndices() {
        for (String code : subscribedCodes) {
            switch (code) {
                case "000001.SH":
                case "399001.SZ":
                case "000300.SH":
                    pendingCodes.add(code);
                    break;

            }
        }

        scheduleFlush();

        timerHandler.postDelayed(cnUpdater, cnIndexIntervalMs);
    }

    private void updateUsIndices() {
        boolean legacy = isLegacy();
        for (String code : subscribedCodes) {
            switch (code) {
                case "DJIA.US":
                case "SPX.US":
                    if (legacy || getStock(code) == null) {
                        // In subscribed mode DJIA.US and SPX.US queue an empty string, which the
                        // loop below removes, so they are queued only outside that mode. NDX.US
                        // has no feed key and is queued in both modes.
                        pendingCodes.add(subscribed ? "" : code);
                    }
                    break;
                case "NDX.US":
                    if (legacy || getStock(code) == null) {
                        pendingCodes.add(code);
                    }
                    break;

            }
        }

        Iterator<String> it = pendingCodes.iterator();
        while (it.hasNext()) {
            if (it.next().isEmpty()) {
                it.remove();
            }
        }

        scheduleFlush();

        timerHandler.postDelayed(usUpdater, usIndexIntervalMs);
    }

    /**
     * Cuts at the last dot: "HSI.HK" gives "HSI", and "A.B.C" gives "A.B". A code without a dot is
     * returned unchanged.
     */
    private String stripMarketSuffix(String code) {
        if (!code.contains(".")) {
            return code;
        }

        return code.substring(0, code.lastIndexOf("."));
    }

    // Batches codes queued within 200 ms into one request
    private void scheduleFlush() {
        // Each call pushes the flush back to 200 ms after the latest call.
        flushHandler.removeCallbacks(flushUpdater);
        flushHandler.postDelayed(flushUpdater, 200L);
    }

    private void sendPendingRequest() {
        // With no bound activity nothing is sent, and the codes stay queued until the next flush
        // or stop.
        if (!pendingCodes.isEmpty() && activity != null) {
            AppUtils.logInfo(LOG_TAG, "[request] code: " + pendingCodes);
            Request request = new Request();
            request.addMainFlags(524);
            // The list is a copy, so clearing pendingCodes afterwards leaves the request intact;
            // responses come back through onResponse2.
            request.putExtra("code_list", Lists.newArrayList(pendingCodes));
            request.putExtra("detail", showDetail);
            activity.sendRequest(request, this);
            pendingCodes.clear();
        }
    }

    /**
     * Called on the UI thread after each successful quote response, with no payload, so listeners
     * read values through getStock.
     */
    public interface QuoteListener {

        void onUpdate();
    }

}
