/*
 * Forwards every FeedConnection call unchanged to another connection given at construction, so a
 * subclass can override selected methods and leave the rest to the wrapped instance. The wrapper
 * keeps no state of its own besides that reference. Every method, including the lifecycle calls
 * open, start, stop and shutdown, takes effect only on the delegate.
 */
package com.valletro.data.framework;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import app.feed.FeedListener;
import app.params.Criteria;
import app.params.FeedConnection;

import net.melroro.Connection;

public class ClientWrapper<O> implements FeedConnection<O, Criteria> {
    /**
     * The wrapped connection that receives every call. It is protected so subclasses can reach it
     * or replace it. A null passed to the constructor is stored as is, and each forwarded call
     * then fails.
     */
    protected FeedConnection<O, Criteria> delegate;

    public ClientWrapper(FeedConnection<O, Criteria> c) {
        delegate = c;
    }

    @Override
    public void setLimit(int limit) {
        delegate.setLimit(limit);
    }

    @Override
    public void setHost(String host) {
        delegate.setHost(host);
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        delegate.setTimeout(timeoutMillis);
    }

    @Override
    public final ThreadPoolExecutor getExecutor() {
        return delegate.getExecutor();
    }

    @Override
    public void open() {
        delegate.open();
    }

    @Override
    public void addObserver(O listener) {
        delegate.addObserver(listener);
    }

    @Override
    public boolean deleteObserver(O listener) {
        return delegate.deleteObserver(listener);
    }

    @Override
    public int[] requestBlock(short messageType, Criteria clinrequest) {
        return delegate.requestBlock(messageType, clinrequest);
    }

    @Override
    public void setRetries(int retries) {
        delegate.setRetries(retries);
    }

    @Override
    public int getRetries() {
        return delegate.getRetries();
    }

    @Override
    public void setExecutor(ThreadPoolExecutor executor) {
        delegate.setExecutor(executor);
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public void setScheduler(ScheduledThreadPoolExecutor schedular) {
        delegate.setScheduler(schedular);
    }


    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    @Override
    public FeedListener getSession() {
        return delegate.getSession();
    }

    @Override
    public void setPort(int port) {
        delegate.setPort(port);
    }

    @Override
    public void subscribe(Connection protocol) {
        delegate.subscribe(protocol);
    }

    @Override
    public int[] fetchPage(short messageType, Criteria clin) {
        return delegate.fetchPage(messageType, clin);
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public ScheduledThreadPoolExecutor getScheduler() {
        return delegate.getScheduler();
    }
}
