/*
 * Process-wide holder for a cached thread pool and a scheduled pool with five core threads. Both
 * are created together, on the first getCachedPool or ensurePools call.
 */
package com.valletro.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

public class ThreadPools {

    private ThreadPoolExecutor cachedPool;
    private ScheduledThreadPoolExecutor scheduledPool;
    private Map<Long, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<Long, ScheduledFuture<?>>();
    private AtomicLong taskIdCounter = new AtomicLong();
    private volatile boolean started = false;

    static ThreadPools instance = new ThreadPools();

    public static ThreadPools getInstance() {
        return instance;
    }

    public ThreadPoolExecutor getCachedPool() {
        if (cachedPool == null) {
            ensurePools();
        }

        return cachedPool;
    }

    /**
     * Creates only the pools that are still null. The casts rely on the Executors factories
     * returning these concrete executor classes.
     */
    public void ensurePools() {
        if (cachedPool == null) {
            cachedPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }

        if (scheduledPool == null) {
            scheduledPool = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);
        }
    }
}
