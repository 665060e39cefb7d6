/*
 * Requests indicator data for Hong Kong futures and their underlying over channel 9, and turns
 * bursts of change events into one refresh at a time. queryFutures clears models and sends one
 * IndicatorRequest with a progress callback, and setDataFilters replaces models with each set the
 * channel hands over. In addDataListener, the running and pending flags under lock let only one
 * StartRunnable and PollRunnable cycle run refreshFutures on the UI thread at a time. Events
 * during a cycle fold into a single follow-up cycle, and cancelTasks stops the cycle for good.
 */
package controller;

import android.app.Activity;
import android.os.Handler;

import app.chart.StockData;
import app.model2.CountedModel;
import app.model2.ValueChangeEvent;
import app.params.Criteria;
import app.params.LatencyTracker;
import app.request.IndicatorRequest;

import com.valletro.mwinner.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class FuturesController
        extends BaseController {

    /**
     * Runs after a refresh; starts another cycle if events arrived meanwhile, otherwise marks the
     * cycle idle so the next event starts one.
     */
    private class PollRunnable implements Runnable {

        @Override
        public void run() {
            if(cancelled) return;

            synchronized(lock) {
                if(pending) {

                    startRunnable = new StartRunnable();
                    handler.post(startRunnable);

                } else {
                    running = false;
                }
            }

            pollRunnable = null;
        }
    }

    /**
     * Clears pending before refreshing, so events during the refresh set it again and lead to
     * exactly one more cycle.
     */
    private class StartRunnable implements Runnable {

        @Override
        public void run() {

            if(cancelled) return;

            synchronized(lock) {
                pending = false;
            }

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshFutures();
                    startRunnable = null;
                    pollRunnable = new PollRunnable();
                    handler.post(pollRunnable);
                }
            });
        }
    }

    protected List<StockData> models = new ArrayList<StockData>();

    /**
     * Once cancelTasks sets it, it is never cleared, so each runnable returns at its first check
     * from then on.
     */
    private boolean cancelled = false;

    private final Object lock = new Object();
    /**
     * Guarded by lock; true from the event that starts a cycle until a poll finds nothing pending.
     */
    private Boolean running = false;
    private Boolean pending = false;

    private Handler handler = new Handler();
    private PollRunnable pollRunnable;
    private StartRunnable startRunnable;

    public FuturesController(Activity activity) {
        super(activity);
        addChannel(9);
    }

    private void onModelChanged(StockData model) {

    }

    @Override
    public void addDataListener(ValueChangeEvent event) {
        // models must be non-empty here, or get(0) throws.
        onModelChanged(models.get(0));

        synchronized(lock) {
            // Events during a cycle only set pending, e.g. three events during one refresh lead to
            // one more refresh, not three.
            if(running) pending = true;
            else {
                running = true;
                startRunnable = new StartRunnable();
                handler.post(startRunnable);
            }
        }
    }

    protected void cancelTasks() {
        cancelled = true;
        if(pollRunnable != null) handler.removeCallbacks(pollRunnable);
        if(startRunnable != null) handler.removeCallbacks(startRunnable);
        pollRunnable = null;
        startRunnable = null;
    }

    public void refreshFutures() {
        throw null;
    }

    /**
     * On failure, reports progress -1 of -1 at 100 percent and then finishes; on success, once
     * every request is satisfied, reports the counts with the percent lowered by 5, e.g. 100
     * becomes 95, and then completes.
     */
    @Override
    protected void attachProgressCallback(final int channelId, final Criteria params) {

        params.put2("cb.progress", new LatencyTracker() {

            @Override
            public void onFailure(Object result, Exception error) {
                super.onFailure(result, error);
                FuturesController.this.onProgress(channelId, params, -1, -1, 100);

                FuturesController.this.onFinished(channelId, params);
            }

            @Override
            public void onSuccess(Object value) {
                super.onSuccess(value);

                // if all requests are done
                if(allSatisfied()) {
                    FuturesController.this.onProgress(channelId, params, getTotalCount(), getTotalTarget(), getPercent() - 5);

                    FuturesController.this.onComplete(channelId, params);
                }
            }
        });
    }

    @Override
    public void setDataFilters(CountedModel[] models) {

        AppUtils.logMessage("FuturesController", "modelPropertyInit:" + models.length);

        // the channel hands its whole model set each time (again, with new models, after a reconnect)
        this.models.clear();
        for(CountedModel each : models) {
            StockData d = (StockData) each;
            this.models.add(d);
        }

    }

    /**
     * Stops the refresh cycle before destroy.
     */
    public final void shutdown() {
        cancelTasks();
        destroy();
    }

    /**
     * Builds arrays one longer than futures: each future, given .HK if it lacks it, pairs with the
     * suffixed underlying, and the last slot holds the underlying paired with an empty string.
     * E.g. futures [F1, F2.HK] with underlying U give codes [F1.HK, F2.HK, U.HK] and underlyings
     * [U.HK, U.HK, ""]. level is the code count cast to a byte, so counts above 127 wrap.
     */
    public void queryFutures(List<String> futures, String underlying) {

        models.clear();

        String[] codes = new String[futures.size() + 1];
        String[] underlyings = new String[futures.size() + 1];

        if(!underlying.endsWith(".HK")) {
            underlying += ".HK";
        }

        for(int i = 0; i < futures.size(); i++) {
            String code = futures.get(i);

            if(!code.endsWith(".HK")) {
                code += ".HK";
            }

            codes[i] = code;
            underlyings[i] = underlying;
        }
        codes[futures.size()] = underlying;
        underlyings[futures.size()] = "";

        AppUtils.logMessage("FuturesController", "query: " + Arrays.toString(codes));
        AppUtils.logMessage("FuturesController", "underlyings: " + Arrays.toString(underlyings));

        IndicatorRequest r = new IndicatorRequest();
        r.level = (byte) codes.length;
        r.setStocks(codes);
        r.underlyings = underlyings;

        attachProgressCallback(9, r);
        requestData2(9, r);
    }

    /**
     * Progress, completion and finish callbacks only log here.
     */
    @Override
    public void onProgress(int channelId, Criteria params, long count, long target, double percent) {
        AppUtils.logMessage("FuturesController", "onChannelProgressUpdate: " + channelId + " " + params);

    }

    @Override
    public void onComplete(int channelId, Criteria params) {
        AppUtils.logMessage("FuturesController", "onChannelCompleted: " + channelId + " " + params);

    }

    @Override
    public void onFinished(int channelId, Criteria params) {
        AppUtils.logMessage("FuturesController", "onChannelTimeout: " + channelId + " " + params);

    }
}
