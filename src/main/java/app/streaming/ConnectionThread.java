/*
 * Runs one background connection to a quote push server: it opens a socket on port 443, then
 * repeatedly writes queued command strings and reads newline-terminated messages. Each message
 * becomes either a heartbeat beat or a parsed quote update. Listener callbacks are posted to the
 * Android main thread; onHeartbeatTimeout comes from the heartbeat thread and the other
 * ConnectionCallback methods run on this thread. The listener set is the one its creator owns,
 * shared by reference. stopConnection only clears a flag that the loop checks, and the finally
 * block closes everything and reports disconnection.
 */
package app.streaming;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.model.Quote;
import app.protocol.QuoteUpdateParser;
import app.util2.StockUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

class ConnectionThread extends Thread
{
    private static final String LOG_TAG;
    /**
     * The same set object the creator passes in; posted runnables iterate it on the main thread.
     */
    private Set<StreamingManager.QuoteListener> listeners;
    private ConnectionCallback callback;
    private volatile boolean running;
    private Socket socket;
    /**
     * Each entry is one command whose strings are written in order and then removed together; the
     * copy-on-write list lets other threads enqueue while this thread reads.
     */
    private CopyOnWriteArrayList<String[]> pendingWrites;
    private boolean useAltServer;
    private boolean useChinaDomain;
    /**
     * Used only to obtain its socket factory in connect().
     */
    private OkHttpClient httpClient;
    private Handler mainHandler;
    private HeartbeatThread heartbeat;
    
    static {
        LOG_TAG = "c";
    }
    
    ConnectionThread(final Set<StreamingManager.QuoteListener> listeners, final ConnectionCallback callback, final boolean useAltServer, final boolean useChinaDomain) {
        this.running = false;
        this.pendingWrites = new CopyOnWriteArrayList<String[]>();
        this.useAltServer = false;
        this.useChinaDomain = false;
        this.httpClient = new OkHttpClient.Builder().connectTimeout(10000L, TimeUnit.MILLISECONDS).build();
        this.listeners = listeners;
        this.callback = callback;
        this.useAltServer = useAltServer;
        this.useChinaDomain = useChinaDomain;
        this.setName(ConnectionThread.LOG_TAG + "@" + this.getId());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.heartbeat = new HeartbeatThread(this.callback);
    }
    
    /**
     * Skips null; an IOException is logged and any other exception propagates.
     */
    private void closeQuietly(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        }
        catch (IOException e) {
            StockUtil.logError(ConnectionThread.LOG_TAG, e);
        }
    }

    private void connect() throws Exception
    {
        // Example: useAltServer false and useChinaDomain true give mpush2.quotes.example.cn on
        // port 443. The flags are read at connect time, so setAltServer affects only a later
        // connection.
        final String host = this.useAltServer ? "mpush3.quotes.example" : "mpush2.quotes.example";
        final String connHost = host + (useChinaDomain ? ".cn" : "");
        StockUtil.logWarn(ConnectionThread.LOG_TAG, "[connect] " + connHost + ":" + 443);
        this.socket = httpClient.socketFactory().createSocket(connHost, 443);
    }
    
    /**
     * Used on the failure path of run; listeners hear of it on the main thread, after this thread
     * has posted.
     */
    private void notifyConnectionFailed() {
        if (this.listeners == null) {
            return;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final StreamingManager.QuoteListener listener : ConnectionThread.this.listeners) {
                    listener.onConnectionFailed();
                }
            }
        });
    }
    
    /**
     * Quotes are looked up when the posted runnable runs on the main thread, so they reflect the
     * store at that moment. A missing quote or a null name is skipped, a name that is blank after
     * trim, such as "  ", is reported as not found, and anything else as updated.
     */
    private void notifyStockUpdates(final Set<String> stocks) {
        if (this.listeners == null) {
            return;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final StreamingManager.QuoteListener listener : ConnectionThread.this.listeners) {
                    for (final String stock : stocks) {
                        final Quote quote = StreamingManager.getInstance().getQuote(stock);
                        if (quote != null) {
                            if (quote.name == null) {
                                continue;
                            }
                            if (TextUtils.isEmpty(quote.name.trim())) {
                                StockUtil.logInfo(ConnectionThread.LOG_TAG, "[onStockNotFound] " + stock);
                                listener.onStockNotFound(stock);
                            }
                            else {
                                StockUtil.logDebug(ConnectionThread.LOG_TAG, "[onUpdate] " + stock);
                                listener.onStockUpdated(stock);
                            }
                        }
                    }
                }
            }
        });
    }
    
    synchronized boolean isRunning() {
        return this.running;
    }
    
    /**
     * Each call adds one entry, so the strings of one call go out back to back before those of the
     * next call.
     */
    synchronized void enqueueCommand(final String... command) {
        this.pendingWrites.add(command);
    }
    
    synchronized void setAltServer(final boolean altServer) {
        if (altServer != this.useAltServer) {
            this.useAltServer = altServer;
        }
    }
    
    /**
     * The thread is started only while it is not running; the heartbeat is asked to start on every
     * call and guards itself.
     */
    synchronized void startConnection() {
        if (!this.isRunning()) {
            StockUtil.logVerbose(ConnectionThread.LOG_TAG, "starting thread...");
            this.running = true;
            this.start();
        }
        this.heartbeat.startWatching();
    }
    
    /**
     * Only clears the flags: the loop exits at its next check, and the finally block in run closes
     * the socket and calls onDisconnected.
     */
    synchronized void stopConnection() {
        StockUtil.logVerbose(ConnectionThread.LOG_TAG, "stopping thread...");
        this.running = false;
        this.heartbeat.stopWatching();
    }
    
    @Override
    public void run() {
        StockUtil.logVerbose(ConnectionThread.LOG_TAG, this.getName() + " starts working");
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            // Connects only when there is no connected socket; a failure here goes to the outer
            // catch.
            if (this.socket == null || !this.socket.isConnected()) {
                this.connect();
            }
            if (this.callback != null) {
                this.callback.onConnected();
            }
            // ISO-8859-1 maps every byte to one char and back, so bytes pass unchanged in both
            // directions.
            reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), "ISO-8859-1"));
            writer = new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream(), "ISO-8859-1"));
            receiving:
            while (this.running) {
                String messageStr;
                // sends queued commands and waits for the next newline-terminated message
                while (true) {
                    if (!this.running) {
                        break receiving;
                    }
                    try {
                        // At most one queued command is written per pass, with each string flushed
                        // on its own, before input is checked.
                        if (!this.pendingWrites.isEmpty()) {
                            for (final String x : this.pendingWrites.get(0)) {
                                writer.write(x);
                                writer.flush();
                                StockUtil.logVerbose(ConnectionThread.LOG_TAG, "[>] " + x);
                            }
                            this.pendingWrites.remove(0);
                        }
                        // ready() keeps the loop from blocking while the server is quiet, so a
                        // stop or a new command is seen quickly; once data is ready, read() blocks
                        // until a newline (10) or end of stream.
                        if (reader.ready()) {
                            final StringBuilder sb = new StringBuilder();
                            for (int character = reader.read(); character > -1 && character != 10; character = reader.read()) {
                                sb.append((char)character);
                            }
                            messageStr = null;
                            try {
                                // trim also drops a trailing carriage return: "KeepAlive\r\n" is
                                // read as "KeepAlive\r" and becomes "KeepAlive".
                                messageStr = sb.toString().trim();
                            }
                            catch (Exception ex) {}
                            if (messageStr != null) {
                                break;
                            }
                        }
                    }
                    catch (SocketException e) {
                        // Socket errors are logged here and rethrown, which ends the connection.
                        StockUtil.logError(ConnectionThread.LOG_TAG, e);
                        throw e;
                    }
                }
                try {
                    StockUtil.logWarn(ConnectionThread.LOG_TAG, "[<] " + messageStr);
                    // Any message containing KeepAlive only refreshes the heartbeat and is not
                    // parsed.
                    if (messageStr.contains("KeepAlive")) {
                        this.heartbeat.beat();
                        continue;
                    }
                    // The parser applies the message to the manager and returns the symbols it
                    // changed; listeners are notified only when there is at least one.
                    final Set<String> updated = QuoteUpdateParser.applyUpdate(StreamingManager.getInstance(), messageStr);
                    if (!updated.isEmpty()) {
                        this.notifyStockUpdates(updated);
                    }
                }
                catch (Exception e) {
                    // A message that fails to apply is logged and skipped, and the connection
                    // stays open.
                    StockUtil.logError(ConnectionThread.LOG_TAG, e);
                }
            }
        }
        catch (Exception e) {
            // Connect or socket failures: listeners get onConnectionFailed on the main thread,
            // then the callback gets onError on this thread.
            StockUtil.logError(ConnectionThread.LOG_TAG, e);
            this.notifyConnectionFailed();
            if (this.callback != null) {
                this.callback.onError(e);
            }
        }
        finally {
            // Runs on every exit, a normal stop included, so onDisconnected always comes last; the
            // socket field is cleared even if close fails.
            this.closeQuietly(writer);
            this.closeQuietly(reader);
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            }
            catch (IOException e) {
                StockUtil.logError(ConnectionThread.LOG_TAG, e);
            }
            finally {
                this.socket = null;
            }
            if (this.callback != null) {
                this.callback.onDisconnected();
            }
        }
    }
    
    /**
     * StreamingManager implements this; onHeartbeatTimeout is called from the heartbeat thread and
     * the others from the connection thread.
     */
    interface ConnectionCallback
    {
        void onHeartbeatTimeout();
        
        void onError(final Exception error);
        
        void onDisconnected();
        
        void onConnected();
    }
}
