/*
 * Declares a client connection with a connect, disconnect, close and reset lifecycle, a byte state
 * that outside code can read and set, and an injected executor and scheduler. Messages are keyed
 * by a short message id with Criteria parameters and can be posted, sent, or fetched through
 * getMessages, which returns CountedModel results.
 */
package com.valletro.dataManager;

import app.model2.CountedModel;
import app.params.Criteria;
import app.params.FeedConnection;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public interface ClientConnection {

    public abstract void reset();

    public abstract void addObserver(ConnectionListener connectionListener);

    public abstract FeedConnection<?, Criteria> getRequests();

    public abstract void setExecutor(ThreadPoolExecutor executor);

    public abstract ConnectionManager getSettings();

    public abstract void setScheduler(ScheduledThreadPoolExecutor scheduler);

    public byte getState();

    public abstract int getId();

    public abstract void connect();

    public abstract void setTimeout(long timeout);

    public abstract void disconnect();

    public abstract void close();

    public abstract void setState(byte state);

    public abstract void postMessage(short messageId, Criteria params);

    public abstract void sendMessage(short messageId, Criteria params);

    public abstract CountedModel[] getMessages(short messageId, Criteria params);

    public abstract Criteria prepare(Criteria params);

    /**
     * Observers passed to addObserver implement these three callbacks, and each callback receives
     * the connection concerned.
     */
    public interface ConnectionListener {
        public void onStateChanged(ClientConnection connection);

        public void onConnected(ClientConnection connection);

        public void onDisconnected(ClientConnection connection);
    }
}
