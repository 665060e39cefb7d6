/*
 * Keeps a listener refreshed by running three repeating tasks (quote, sorting, chart) on a
 * background looper thread that register creates. Each task calls the listener only inside the
 * relevant US trading window, or whenever forceUpdate is set, and then reposts itself after its
 * own interval from appVersion. unregister removes the tasks, quits the looper and drops the
 * listener, which ends the loop. The prePostAllowed setting reaches the tasks through
 * shouldUpdatePrePost, which syncPrePostFlag copies on setPrePostAllowed and setPageId. Most of
 * the remaining public methods forward to register, unregister or isRegistered.
 */
package com.valletro.mwinner.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

import com.valletro.android.dm.model.AppVersion;
import com.valletro.mwinner.AppUtils;

public class CodeListLoader {
    private static final String TAG = "z";

    public interface RefreshTarget {
        void updateQuote( boolean bForceUpdate, boolean bContinuous, boolean bPrePost );
        void updateChart( boolean bForceUpdate, boolean bContinuous, boolean bPrePost );
        void updateSorting( boolean bForceUpdate, boolean bContinuous, boolean bPrePost );
    }

    private AppVersion appVersion;

    /**
     * Copy of prePostAllowed read by the quote and chart tasks; it changes only when
     * syncPrePostFlag runs, not when unregister resets prePostAllowed.
     */
    private boolean shouldUpdatePrePost = true;
    private Handler handler = null;

    private RefreshTarget listener;

    private ArrayList<String> codes;

    /**
     * When true, each task calls the listener even outside trading time and passes true as
     * bForceUpdate.
     */
    private boolean forceUpdate = false;
    private boolean prePostAllowed = true;
    private int pageId;

    /**
     * Each task is held in a field so removeCallbacks and repost act on the same Runnable instance
     * that was posted.
     */
    private final Runnable quoteTask = this::runQuoteUpdate;
    private final Runnable sortingTask = this::runSortingUpdate;
    private final Runnable chartTask = this::runChartUpdate;

    public CodeListLoader(AppVersion appVersion, int currentPageId) {
        this.appVersion = appVersion;
        setPageId(currentPageId);
    }

    private void syncPrePostFlag() {
        shouldUpdatePrePost = prePostAllowed;
    }

    /**
     * Pre/post-allowed loaders test the wider pre/post-market window; otherwise only regular US
     * hours count. The result becomes the bPrePost argument.
     */
    private boolean resolvePrePost() {
        return shouldUpdatePrePost ? appVersion.isUsPrePostTradingTime() : appVersion.isUsTradingTime();
    }

    private void runQuoteUpdate() {
        if (isRegistered()) {
            boolean tradingTime = resolvePrePost();
            // Exceptions from the target are logged rather than thrown so the repost below still
            // runs; an escaping exception would end this task's loop.
            if (listener != null && (tradingTime || forceUpdate)) {
                AppUtils.logInfo(TAG, "updateQuote called");
                try {
                    listener.updateQuote(forceUpdate, false, tradingTime);
                } catch (Exception e) {
                    AppUtils.logThrowable(TAG, e);
                }
            }
        }
        // Reposts whether or not the listener was called, so polling continues through closed
        // hours and resumes calling once trading starts.
        repost(quoteTask, appVersion.getUsMarketAutoUpdateInterval());
    }

    private void runSortingUpdate() {
        // Sorting always checks regular hours only, ignoring the pre/post setting.
        boolean tradingTime = appVersion.isUsTradingTime();
        if (listener != null && (tradingTime || forceUpdate)) {
            AppUtils.logInfo(TAG, "updateSorting called");
            try {
                listener.updateSorting(forceUpdate, false, tradingTime);
            } catch (Exception e) {
                AppUtils.logThrowable(TAG, e);
            }
        }
        repost(sortingTask, appVersion.getUsMarketSortUpdateInterval());
    }

    private void runChartUpdate() {
        boolean tradingTime = resolvePrePost();
        if (listener != null && (tradingTime || forceUpdate)) {
            AppUtils.logInfo(TAG, "updateChart called");
            try {
                listener.updateChart(forceUpdate, false, tradingTime);
            } catch (Exception e) {
                AppUtils.logThrowable(TAG, e);
            }
        }
        repost(chartTask, appVersion.getUsMarketChartUpdateInterval());
    }

    /**
     * Reposts only onto the handler whose thread is running the task, so a task still running on a
     * thread that register or unregister has since replaced does not post to the new one.
     */
    private void repost(Runnable task, int delayMillis) {
        // A local copy keeps the null check and the post on the same handler while register or
        // unregister replaces the field.
        Handler h = handler;
        // After unregister the field is null, so a task that was already running does not repost
        // and the loop stops.
        if (h != null && h.getLooper() == Looper.myLooper()) {
            h.postDelayed(task, delayMillis);
        }
    }

    public CodeListLoader setPrePostAllowed(boolean prePostAllowed) {
        this.prePostAllowed = prePostAllowed;
        syncPrePostFlag();
        return this;
    }

    public boolean isRegistered() {
        return listener != null;
    }

    /**
     * Replaces the listener and starts over on a new thread, so calling it again while registered
     * leaves one set of tasks, each first run 1000 ms later.
     */
    public void register(RefreshTarget listener) {
        AppUtils.logInfo(TAG, "register: shouldUpdatePrePost=" + shouldUpdatePrePost + " / pageId=" + pageId);
        AppUtils.logInfo(TAG, "register: config > " + appVersion.describeUpdateIntervals());

        this.listener = listener;

        if (handler != null) {
            // Quitting the old looper discards its pending tasks; the looper check in repost keeps
            // a task that is still running there from posting to the new one.
            handler.getLooper().quit();
        }
        HandlerThread handlerThread = new HandlerThread("update_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        int initialDelay = 1000;
        handler.postDelayed(quoteTask, initialDelay);
        handler.postDelayed(sortingTask, initialDelay);
        handler.postDelayed(chartTask, initialDelay);
    }

    /**
     * pageId is otherwise only logged by register; the call also re-copies prePostAllowed into
     * shouldUpdatePrePost.
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
        syncPrePostFlag();
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void unregister() {
        AppUtils.logInfo(TAG, "unregister");
        // Callbacks are removed only while a listener is set; the looper is quit either way below.
        if (isRegistered()) {
            handler.removeCallbacks(quoteTask);
            handler.removeCallbacks(sortingTask);
            handler.removeCallbacks(chartTask);
        }
        if (handler != null) {
            handler.getLooper().quit();
        }
        listener = null;
        handler = null;
        // Resets the setting for the next use; shouldUpdatePrePost keeps its old value until
        // setPrePostAllowed or setPageId runs.
        prePostAllowed = true;
    }

    /**
     * This and the other status getters below all report whether a listener is registered.
     */
    public boolean isRunning() {
        return isRegistered();
    }

    public boolean isBusy() {
        return isRegistered();
    }

    public boolean isStarted() {
        return isRegistered();
    }

    public void start(RefreshTarget listener) {
        register(listener);
    }

    public void setCallback(RefreshTarget listener) {
        register(listener);
    }

    public void requestRefresh(RefreshTarget listener) {
        register(listener);
    }

    /**
     * Pre/post-market updates are for users with full access.
     */
    public void setFullAccess(boolean fullAccess) {
        setPrePostAllowed(fullAccess);
    }

    public boolean isFullAccess() {
        return prePostAllowed;
    }

    public boolean isLoaded() {
        return isRegistered();
    }

    public void load(RefreshTarget listener) {
        register(listener);
    }

    public CodeListLoader setAdvancedQuote(boolean advancedQuote) {
        // Same setting as setFullAccess, returned for chaining.
        return setPrePostAllowed(advancedQuote);
    }

    /**
     * The codes the screen shows; the targets read their own rows when called back.
     */
    public void setCodes(ArrayList<String> codes) {
        this.codes = codes;
    }

    public void stop() {
        unregister();
    }

    public void cancel() {
        unregister();
    }

    public void reset() {
        unregister();
    }
}
