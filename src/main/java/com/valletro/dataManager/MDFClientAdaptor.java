/*
 * Base IMDFClient that holds a CacheEngine and otherwise does almost nothing: lifecycle,
 * configuration and observer calls are empty; requestBlock, fetchPage, the executor getters and
 * getSession return null; isConnected and deleteObserver return false. Only two values are kept:
 * getRetries returns the last value given to setRetries, and getName returns the last host given
 * to setHost. Subclasses reach the engine through getCacheEngine.
 */
package com.valletro.dataManager;

import net.melroro.Connection;
import app.feed.FeedListener;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import app.params.Criteria;

class MDFClientAdaptor implements IMDFClient {
	private final CacheEngine cacheEngine;
	/**
	 * Holds the value passed to setRetries, which getRetries returns; it is 0 until setRetries is
	 * called.
	 */
	private int priority;
	/**
	 * Holds the value passed to setHost, which getName returns; it is null until setHost is
	 * called.
	 */
	private String name;
	
	public MDFClientAdaptor(CacheEngine cacheEngine) {
		this.cacheEngine = cacheEngine;
	}
	
	protected CacheEngine getCacheEngine() {
		return cacheEngine;
	}
	
	@Override
	public void run() {}

	@Override
	public void setRetries(int retry) {
		this.priority = retry;
	}

	@Override
	public int getRetries() {
		return priority;
	}

	@Override
	public void open() {}

	@Override
	public int[] requestBlock(short msgId, Criteria criteria) {
		return null;
	}

	@Override
	public void addObserver(ClientCallback callback) {}

	@Override
	public boolean deleteObserver(ClientCallback callback) {
		return false;
	}

	@Override
	public void setExecutor(ThreadPoolExecutor executor) {}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ThreadPoolExecutor getExecutor() {
		return null;
	}

	@Override
	public void setScheduler(ScheduledThreadPoolExecutor scheduler) {}

	@Override
	public void setHost(String host) {
		this.name = host;
	}

	@Override
	public void setTimeout(long timeout) {}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public FeedListener getSession() {
		return null;
	}

	@Override
	public void shutdown() {}

	@Override
	public void start() {}

	@Override
	public void stop() {}

	@Override
	public ScheduledThreadPoolExecutor getScheduler() {
		return null;
	}

	@Override
	public void subscribe(Connection connection) {}

	@Override
	public void setLimit(int limit) {}

	@Override
	public void setPort(int port) {}

	@Override
	public int[] fetchPage(short msgId, Criteria criteria) {
		return null;
	}
}
