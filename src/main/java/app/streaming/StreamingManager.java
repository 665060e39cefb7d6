/*
 * Process-wide singleton that keeps a symbol-to-quote store, the registered quote listeners and at
 * most one streaming connection. Subscribing formats one request per symbol and queues it,
 * creating and starting a ConnectionThread on first use with the current server flags. Connection
 * callbacks stop the thread on heartbeat timeout and drop it on disconnection, so the next request
 * builds a fresh one. The listener set is handed to the connection by reference.
 */
package app.streaming;

import app.config.AppEnvironment;
import app.model.Quote;
import app.protocol.QuoteMessageFormatter;
import app.util2.StockUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StreamingManager implements ConnectionThread.ConnectionCallback
{
    private static final String LOG_TAG;
    private static StreamingManager instance;
    /**
     * Quotes keyed by symbol; ConnectionThread reads them through getQuote when it notifies
     * listeners.
     */
    private ConcurrentHashMap<String, Quote> subscriptions;
    private ConnectionThread connection;
    private int mode;
    private HashSet<QuoteListener> listeners;
    private boolean useAltServer;
    private boolean useChinaDomain;
    
    static {
        LOG_TAG = "a";
    }
    
    private StreamingManager() {
        this.subscriptions = new ConcurrentHashMap<String, Quote>();
        this.mode = 0;
        this.listeners = new HashSet<QuoteListener>();
        this.useAltServer = false;
        this.useChinaDomain = false;
        AppEnvironment.getInstance().initialize();
    }
    
    public static synchronized StreamingManager getInstance() {
        if (StreamingManager.instance == null) {
            StreamingManager.instance = new StreamingManager();
        }
        return StreamingManager.instance;
    }
    
    /**
     * Not synchronized; the connection is reused until onDisconnected clears it.
     */
    private void sendRequest(final String request) {
        if (this.connection == null) {
            this.connection = new ConnectionThread(this.listeners, this, this.useAltServer, this.useChinaDomain);
            this.connection.setAltServer(this.useAltServer);
            this.connection.startConnection();
        }
        this.connection.enqueueCommand(request);
    }
    
    /**
     * Stopping makes the run loop exit, and its finally block then calls onDisconnected, which
     * clears the field.
     */
    @Override
    public void onHeartbeatTimeout() {
        if (this.connection != null && this.connection.isRunning()) {
            this.connection.stopConnection();
        }
        StockUtil.logInfo(StreamingManager.LOG_TAG, "========== Heartbeat Timeout ========");
    }
    
    /**
     * Left empty; listeners already get onConnectionFailed from ConnectionThread.
     */
    @Override
    public void onError(final Exception e) {
    }
    
    @Override
    public void onDisconnected() {
        if (this.connection != null && this.connection.isRunning()) {
            this.connection.stopConnection();
        }
        this.connection = null;
        StockUtil.logVerbose(StreamingManager.LOG_TAG, "========== Disconnected from Streaming Server ========");
    }
    
    /**
     * Clears listeners and stops the current connection first; the new flag applies only to the
     * connection created by the next request.
     */
    public void setAltServer(final boolean altServer) {
        this.unsubscribeAll();
        this.useAltServer = altServer;
    }
    
    /**
     * Returns the live map itself, not a copy.
     */
    public synchronized Map<String, Quote> getSubscriptions() {
        return this.subscriptions;
    }
    
    public int getMode() {
        return this.mode;
    }
    
    /**
     * The null check is needed because ConcurrentHashMap.get throws on a null key.
     */
    public synchronized Quote getQuote(final String symbol) {
        if (symbol == null) {
            return null;
        }
        return this.subscriptions.get(symbol);
    }
    
    /**
     * Returns the previous quote for the symbol, or null; a null symbol or quote throws.
     */
    public synchronized Quote putQuote(final String symbol, final Quote quote) {
        return this.subscriptions.put(symbol, quote);
    }
    
    public synchronized void addListener(final QuoteListener listener) {
        this.listeners.add(listener);
    }
    
    /**
     * Example: subscribe(LIVE, "A", "B") queues two separate commands built with the current mode;
     * with no symbols, no connection is started.
     */
    public void subscribe(final QuoteType type, final String... symbols) {
        if (type.equals(QuoteType.INDEX)) {
            throw new IllegalArgumentException("Call #requestIndex() for streaming index quote");
        }
        for (final String symbol : symbols) {
            this.sendRequest(QuoteMessageFormatter.buildMessage(this.mode, type, symbol, false));
        }
    }
    
    public void setMode(final int mode) {
        this.mode = mode;
    }
    
    /**
     * Quotes already in the store are kept.
     */
    public synchronized void unsubscribeAll() {
        this.listeners.clear();
        if (this.connection != null) {
            this.connection.stopConnection();
        }
    }
    
    /**
     * Removing the last listener also stops the connection.
     */
    public synchronized void removeListener(final QuoteListener listener) {
        this.listeners.remove(listener);
        if (this.listeners.isEmpty() && this.connection != null) {
            this.connection.stopConnection();
        }
    }
    
    @Override
    public void onConnected() {
        StockUtil.logWarn(StreamingManager.LOG_TAG, "========== Connected to Streaming Server ========");
    }
    
    /**
     * subscribe rejects INDEX.
     */
    public enum QuoteType
    {
        INDEX, 
        LIVE, 
        BROKER, 
        TRANX, 
        DEL_LIVE, 
        DEL_BROKER, 
        DEL_TRANX;
    }
    
    public interface QuoteListener
    {
        void onConnectionFailed();
        
        void onStockUpdated(final String stock);
        
        void onStockNotFound(final String stock);
    }
}
