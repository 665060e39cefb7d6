/*
 * Gives feed connections shared configuration storage, listener handling inherited from
 * ListenerSet, a logger tagged with the connection name, and lazily created thread pools. Setters
 * store values that subclasses read through getters; setHost also rebuilds the logger. getExecutor
 * and getScheduler create a pool on first use unless one was injected before through setExecutor
 * or setScheduler. Neither setter accepts null, so an injected pool cannot be cleared.
 */
package com.valletro.data.framework;

import com.valletro.dataManager.MarketCodes;
import com.valletro.util.ListenerSet;
import com.valletro.util.TaggedLogger;
import com.valletro.util.ThreadPools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import app.feed.FeedListener;
import app.feed.NoOpFeedListener;
import app.params.FeedConnection;

import net.melroro.Connection;

public abstract class ServiceClientBase<O, R> extends ListenerSet<O> implements FeedConnection<O, R> {

    /**
     * Field initializers run in textual order, so this runs before clientName is assigned;
     * getName() is still null here and the logger is tagged with the runtime class's simple name.
     */
    protected TaggedLogger logger = createLogger();

    protected ThreadPoolExecutor threadPool;
    
    protected ScheduledThreadPoolExecutor scheduledPool;

    protected Connection protocolHandler;

    private String clientName = "";

    protected int timeoutMs = 1500;
    protected int threadCount = 10;
    protected int retries = 3;

    protected long timeoutMillis = 35000;

    protected volatile boolean running = false;

    private int retryCount;

    private FeedListener statistics = new NoOpFeedListener();

    @Override
    public void setLimit(int val) {
        // Zero and negative values are ignored, so timeoutMs keeps its previous value (1500 by
        // default).
        if (val > 0)
            timeoutMs = val;
    }

    @Override
    public void setHost(String host) {
        clientName = host;
        // Rebuilds the logger so its tag follows the new name.
        logger = createLogger();
    }

    @Override
    public void setTimeout(long millis) {
        timeoutMillis = millis;
    }

    @Override
    public ThreadPoolExecutor getExecutor() {
        if (threadPool == null) {
            // Falls back to the shared cached pool from ThreadPools unless an executor was
            // injected first.
            threadPool = ThreadPools.getInstance().getCachedPool();
        }
        return threadPool;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getRetries2() {
        return retries;
    }

    @Override
    public void setRetries(int val) {
        // Stored in retryCount, which only getRetries reads; getRetries2 reads the separate
        // retries field.
        retryCount = val;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public int getRetries() {
        return retryCount;
    }

    public boolean isSchedulerMissing() {
        return scheduledPool == null;
    }

    public boolean isThreadPoolMissing() {
        return threadPool == null;
    }

    @Override
    public void setExecutor(ThreadPoolExecutor poolExecutor) {
        if (poolExecutor != null)
            threadPool = poolExecutor;
    }

    protected void logMessage(String msg) {
        logWithTag(null, msg);
    }

    @Override
    public String getName() {
        return clientName;
    }

    @Override
    public void setScheduler(ScheduledThreadPoolExecutor schedular) {
        if (schedular != null)
            scheduledPool = schedular;
    }

    protected void logWithTag(String tag, String msg) {
        // The debug source is the client name with "Client" appended, for example host "feed1"
        // gives "feed1Client".
        MarketCodes.logDebug(getName() + "Client", tag, msg);
    }

    /**
     * Creates the logger, tagged with the client name, or with the class name
     * while no name is set.
     *
     * @return a new TaggedLogger instance
     */

    protected TaggedLogger createLogger() {
        return TaggedLogger.create(getName() == null ? getClass().getSimpleName() : getName());
    }

    /**
     * Returns the statistics listener.
     */
    @Override
    public FeedListener getSession() {
        return statistics;
    }

    @Override
    public void setPort(int port) {
        threadCount = port;
    }

    /**
     * Assigns the protocol handler unless it is null or equal to the current one.
     *
     * @param protocol the new protocol handler
     */
    @Override
    public void subscribe(Connection protocol) {
        // Skips null and any handler equal to the current one, so resubscribing the same handler
        // changes nothing.
        if (protocol != null && (protocolHandler == null || (!protocolHandler.equals(protocol))))
            protocolHandler = protocol;
    }

    /**
     * Returns the scheduler, creating a pool of 10 threads on first use.
     *
     * @return the ScheduledThreadPoolExecutor in use
     */
    @Override
    public ScheduledThreadPoolExecutor getScheduler() {
        if (scheduledPool == null) {
            // Executors.newScheduledThreadPool returns a ScheduledThreadPoolExecutor, so the cast
            // succeeds.
            scheduledPool = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(10);
        }
        return scheduledPool;
    }

}
