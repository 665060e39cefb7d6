/*
 * Routes market-data requests to feed connections according to a byte state: either directly on
 * the caller's thread or through a background queue. It also owns the lifecycle of the per-state
 * connection containers. The constructor reads initialMode and useShutdownHook, builds the cache
 * engine and the processor registry, then enters the initial state through setState. setState is
 * the only path that builds, starts or shuts down containers and the queue thread, and startClient
 * falls back from queued to direct to stopped when a container cannot be built. Callers enqueue
 * through sendMessage or postMessage, and QueueConsumer drains the queue into dispatchSync or
 * dispatchAsync.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import app.model2.CountedModel;
import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;
import com.valletro.util.ExceptionThrower;
import com.valletro.util.ListenerSet;
import com.valletro.util.Strings;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import net.melroro.Connection;

public class DataManager extends ListenerSet<ClientConnection.ConnectionListener> implements ClientConnection, IMDFClient.ClientCallback
{
    // 0: requests go directly to the client, 1 and 4: requests go through the queue, 2: stopped
    private volatile byte state = 2;

    /**
     * Processor registry from factory.getSettings; selectClient looks up the processor for each
     * request code here.
     */
    private ProcessorRegistry messageFactory;
    /**
     * Container slots indexed directly by the state byte; startClient builds them lazily and
     * shutdownContainers nulls them.
     */
    private ConnectionManager[] clientContainers;
    protected ClientFactory factory;

    private Properties properties;
    private Connection connection;
    private ThreadPoolExecutor threadPool;
    private ScheduledThreadPoolExecutor scheduledThreadPool;
    private Thread queueThread;
    
    private LinkedBlockingQueue<QueuedMessage> messageQueue;
    /**
     * One value used three ways: as the cache timeout, the container timeout and the connection
     * retry count. getId also returns it.
     */
    private int subscriptionId = 0;
    private QueueConsumer queueConsumer;
    private boolean poolOwned = false;
    private Thread shutdownHook;

    private FeedConnection<?, Criteria> currentClient;
    private RequestBuilder[] containerFactories;
    /**
     * Set by onOpen once a container reports connected; only then does shutdownContainers close
     * and purge the cache engine.
     */
    private boolean recovering = false;
    protected CacheEngine dataManager;

    public DataManager(Properties properties, ClientFactory clientFactory)
    {
        clientContainers = new ConnectionManager[2];
        containerFactories = new RequestBuilder[2];
        messageQueue = new LinkedBlockingQueue<QueuedMessage>();

        if(properties == null)
        {
            ExceptionThrower.throwRuntime("Properties cannot be null!");
        }

        //In the properties byte format
        byte mode = (byte)Strings.toInt(properties.getProperty("initialMode", "1"));
        // With the default "true", init registers a JVM shutdown hook that calls shutdown.
        boolean autoShutdown = Strings.toBoolean(properties.getProperty("useShutdownHook", "true"));

        // state starts at 2, so an initialMode of 2 leaves setState with nothing to change, and no
        // client is started.
        init(properties, clientFactory, mode, autoShutdown);
    }

    /**
     * Stops every built container and clears its slot, drops the session builders and the current
     * connection, and stops the queue thread; it is reached only through setState(2).
     */
    private void shutdownContainers()
    {
        ConnectionManager container;

        int len = clientContainers.length;
        for (int i = 0; i < len; i++)
        {
            container = clientContainers[i];

            if (container != null)
            {
                container.shutdown();
            }

            clientContainers[i] = null;
        }

        // The store is closed and purged only after onOpen has set recovering.
        if (dataManager != null && recovering)
        {
            dataManager.close();
            dataManager.purge();
            dataManager = null;
        }

        containerFactories = null;
        currentClient = null;

        if( queueThread != null)
        {
            if(queueConsumer != null)
            {
                // running is cleared before the interrupt, so the consumer, woken from its poll,
                // leaves its loop instead of polling again.
                queueConsumer.running = false;
            }

            queueThread.interrupt();
            queueThread = null;
            queueConsumer = null;
        }
    }

    /**
     * Order matters here. createDataManager must come before setState, because setState starts
     * with setSubscriptionId, which calls dataManager.setTimeout. createMessageFactory must also
     * come first, because startClient passes messageFactory to the container build.
     */
    private void init(Properties properties, ClientFactory clientFactory, byte mode, boolean autoShutdown)
    {
        this.properties = properties;

        factory = clientFactory;
        if (factory == null)
        {
            ExceptionThrower.throwRuntime("DataMangagerFactory cannot be null!");
        }

        createDataManager();

        createMessageFactory();
        setState(mode);

        if (autoShutdown)
        {
            shutdownHook = new Thread()
            {
                @Override
                public void run()
                {
                    shutdown();
                }
            };

            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
    }

    private void createDataManager()
    {
        // The properties are copied into a plain map, so the codec gets their entries rather than
        // the Properties object itself.
        Map<Object, Object> map = new HashMap<Object, Object>(20);
        map.putAll(properties);

        DataManagerFactory codec = factory.getMessageCodec();
        dataManager = codec.create(map);
    }

    /**
     * Builds the session builder and container for the current state's slot if they are missing,
     * then starts the container. It reads this.state once and uses that slot throughout, so the
     * state must already be updated when it runs.
     */
    private void startClient()
    {
        if (threadPool == null)
        {
            // Pools are taken from AppRegistry only when none was supplied through setExecutor or
            // setScheduler.
            threadPool = AppRegistry.getCurrent().getThreadPool();
            poolOwned = true;
        }

        if (scheduledThreadPool == null)
        {
            scheduledThreadPool = AppRegistry.getCurrent().getScheduledExecutor();
            poolOwned = true;
        }

        Map<Object, Object> map = new HashMap<Object, Object>(20);
        map.putAll(properties);
        map.put("treadPool", threadPool);
        map.put("scheduledThreadPool", scheduledThreadPool);
        map.put("primaryObserver", this);

        byte state = this.state;
        RequestBuilder containerFactory;
        ConnectionManager clientContainer;
        FeedConnection<?, Criteria>[] conList;

        try
        {
            if (containerFactories[state] == null)
            {
                containerFactories[state] = factory.createSession(state);
            }

            if (clientContainers[state] == null)
            {
                containerFactory = containerFactories[state];
                clientContainers[state] = containerFactory.build(dataManager, messageFactory, map);
                // The container timeout is set only when the container is first built, while the
                // retry count below is set on every start. Later setSubscriptionId calls update
                // only the cache engine.
                clientContainers[state].setTimeoutMs(subscriptionId);
            }

            clientContainer = clientContainers[state];
            currentClient = clientContainer.getDefaultConnection();
            currentClient.setRetries(subscriptionId);

            conList = clientContainer.getConnections();
            if (conList != null && conList.length > 0)
            {
                for (FeedConnection<?, Criteria> feedConnection : conList)
                {
                    feedConnection.subscribe(connection);
                }
            }

            clientContainer.start();
        }
        catch (Exception e)
        {
            log("ERROR", "Unable to create client container for status : " + state);
            e.printStackTrace();

            // Fall back to direct mode from a queued mode, and stop when direct mode fails
            if(state == 1 || state == 4)
            {
                setState((byte)0);
            }
            else if(state == 0)
            {
                setState((byte)2);
            }
        }
    }

    private void createMessageFactory()
    {
        messageFactory = factory.getSettings();
    }

    /**
     * Walks the snapshot from getAllArray. A listener that throws is printed, and when stopOnError
     * is set the remaining listeners are skipped rather than the exception propagating.
     */
    private void notifyListenersStarted()
    {
        ClientConnection.ConnectionListener[] listeners = getAllArray();

        if (listeners != null)
        {
            int len = listeners.length;
            boolean throwError = stopOnError;

            for (int i = 0; i < len; i++)
            {
                try
                {
                    listeners[i].onDisconnected(this);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    if (throwError)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same delivery rule as above; onClose calls this.
     */
    private void notifyListenersStopped()
    {
        ClientConnection.ConnectionListener[] listeners = getAllArray();

        if (listeners != null)
        {
            int len = listeners.length;
            boolean throwError = stopOnError;

            for (int i = 0; i < len; i++)
            {
                try
                {
                    listeners[i].onConnected(this);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    if (throwError)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same delivery rule again; onRetry calls this.
     */
    private void notifyListenersClosed()
    {
        ClientConnection.ConnectionListener[] listeners = getAllArray();

        if (listeners != null)
        {
            int len = listeners.length;
            boolean throwError = stopOnError;

            for (int i = 0; i < len; i++)
            {
                try
                {
                    listeners[i].onStateChanged(this);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    if (throwError)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Dropped silently while stopped or in direct mode. Otherwise it is queued with sync set, so
     * QueueConsumer hands it to dispatchSync and on to fetchPage.
     */
    @Override
    public void sendMessage(short code, Criteria data)
    {
        if (state == 2 || state == 0)
        {
            return;
        }

        messageQueue.offer(new QueuedMessage(code, data, true));
    }

    @Override
    public CountedModel[] getMessages(short code, Criteria data) {
        return dataManager.getAll(code, data);
    }

    @Override
    public Criteria prepare(Criteria data)
    {
        return data;
    }

    /**
     * Opens the default connection chosen by the last startClient; does nothing before a client
     * has started or after shutdownContainers has cleared currentClient.
     */
    @Override
    public synchronized void connect()
    {
        if (currentClient != null)
        {
            currentClient.open();
        }
    }

    @Override
    public synchronized void disconnect()
    {
        if (dataManager != null)
        {
            dataManager.open();
        }
    }

    @Override
    public void onData(IMDFClient client, short code, Criteria data)
    {
    }

    @Override
    public void onUpdate(IMDFClient client, short code, Criteria data)
    {
    }

    @Override
    public void onError(IMDFClient client)
    {
    }

    /**
     * Closes the cache engine but leaves the state and the containers unchanged.
     */
    @Override
    public synchronized void close()
    {
        if (dataManager != null)
        {
            dataManager.close();
        }
    }

    /**
     * Ignored while stopped or while the current container reports not connected. Otherwise it
     * notifies listeners and sets recovering, which later lets shutdownContainers close and purge
     * the cache engine.
     */
    @Override
    public synchronized void onOpen(IMDFClient client)
    {
        if (state != 2 && clientContainers[state].isConnected())
        {
            notifyListenersStarted();
            recovering = true;
        }
    }

    /**
     * Stores the id and pushes it to the cache engine as its timeout; setState reapplies the
     * stored value on every call.
     */
    public void setSubscriptionId(int id)
    {
        subscriptionId = id;
        dataManager.setTimeout(id);
    }

    @Override
    protected ClientConnection.ConnectionListener[] newArray(int size)
    {
        return new ClientConnection.ConnectionListener[size];
    }

    @Override
    public int getId()
    {
        return subscriptionId;
    }

    /**
     * Maps the request to a processor through messageFactory, then asks the current state's
     * container for the connection serving it; callers skip the request when the result is null.
     */
    protected FeedConnection<?, Criteria> selectClient(short code, Criteria data)
    {
        FeedConnection<?, Criteria> feedConnection;
        ConnectionManager clientContainer = clientContainers[state];
        Processor<?, Criteria> type = messageFactory.lookup(code, data);

        feedConnection = clientContainer.getConnection(type);

        return feedConnection;
    }

    /**
     * Purges the cache engine without closing it; has no effect once dataManager is null.
     */
    @Override
    public synchronized void reset()
    {
        if (dataManager != null)
        {
            dataManager.purge();
        }
    }

    @Override
    public synchronized void onClose(IMDFClient client)
    {
        notifyListenersStopped();
    }

    /**
     * A null argument is ignored so the earlier pool is kept; a pool given here stops startClient
     * from fetching one from AppRegistry.
     */
    @Override
    public void setExecutor(ThreadPoolExecutor threadPool)
    {
        if (threadPool != null)
        {
            this.threadPool = threadPool;
            poolOwned = true;
        }
    }

    /**
     * Handles sendMessage entries on the queue thread; exceptions from fetchPage reach
     * QueueConsumer's catch.
     */
    protected void dispatchSync(short code, Criteria data)
    {
        FeedConnection<?, Criteria> conduit = selectClient(code, data);
        if (conduit != null)
        {
            conduit.fetchPage(code, data);
        }
    }

    @Override
    public synchronized byte getState()
    {
        return state;
    }

    @Override
    public void setScheduler(ScheduledThreadPoolExecutor scheduledThreadPool)
    {
        this.scheduledThreadPool = scheduledThreadPool;
    }

    /**
     * Handles postMessage entries in queued mode; exceptions from requestBlock are printed here
     * and not passed on.
     */
    protected void dispatchAsync(short code, Criteria data)
    {
        FeedConnection<?, Criteria> conduit = selectClient(code, data);
        if (conduit != null)
        {
            try
            {
                conduit.requestBlock(code, data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null until startClient has built the container for the current state.
     */
    @Override
    public FeedConnection<?, Criteria> getRequests()
    {
        ConnectionManager currentClient = clientContainers[state];

        return currentClient != null ? currentClient.getDefaultConnection() : null;
    }

    protected void logInfo(String message)
    {
        log(null, message);
    }
    
    /**
     * Every message goes to MarketCodes.logDebug under the Data-Manager tag; logInfo passes a null
     * level.
     */
    protected void log(String level, String message)
    {
        MarketCodes.logDebug("Data-Manager", level, message);
    }

    @Override
    public void onRetry(IMDFClient client, int cause)
    {
        notifyListenersClosed();
    }

    /**
     * The state guard makes every call after the first do nothing, including the one from the
     * shutdown hook.
     */
    public synchronized void shutdown()
    {
        if (state != 2)
        {
            logInfo("SHUTDOWN");
            setState((byte)2);

            dataManager = null;

            if (!poolOwned && threadPool != null)
            {
                threadPool.shutdownNow();
                scheduledThreadPool.shutdown();
            }

            if (shutdownHook != null)
            {
                // removeShutdownHook throws IllegalStateException once the JVM is already shutting
                // down, as when this runs from the hook itself; that case is ignored.
                try
                {
                    Runtime.getRuntime().removeShutdownHook(shutdownHook);
                }
                catch (IllegalStateException e)
                {
                }
            }
        }
    }

    /**
     * In direct mode the request runs on the caller's thread through currentClient.requestBlock.
     * In queued modes it is queued without sync and later sent through dispatchAsync.
     */
    @Override
    public void postMessage(short code, Criteria data)
    {
        if(state == 2)
            return;

        if(state == 0)
        {
            currentClient.requestBlock(code, data);
        }
        else
            messageQueue.offer(new QueuedMessage(code, data, false));
    }

    /**
     * Synchronized and reentrant, so the fallback in startClient can call it again while an outer
     * call is still running.
     */
    @Override
    public synchronized void setState(byte newState)
    {
        setSubscriptionId(subscriptionId);

        log("STATECHG", "From (" + state + ")->(" + newState + ")");

        if (state != newState)
        {
            // state is written before startClient runs, because startClient reads it to pick the
            // container slot.
            state = newState;

            if(newState != 1 && newState != 4)
            {
                if (newState == 0)
                {
                    // Moving to direct mode shuts the queued-mode container in slot 1 before slot
                    // 0 is started.
                    ConnectionManager client = clientContainers[1];
                    if (client != null)
                    {
                        client.shutdown();
                    }

                    startClient();

                    // Requests go directly to the client in this state, so stop the queue
                    if(queueThread != null)
                    {
                        if(queueConsumer != null)
                            queueConsumer.running = false;

                        queueThread.interrupt();
                        queueThread = null;
                        queueConsumer = null;
                    }

                }
                else if (newState == 2)
                {
                    shutdownContainers();
                }
            }
            else
            {
                // Entering 1 or 4 first shuts the direct-mode container in slot 0.
                ConnectionManager client = clientContainers[0];
                if (client != null)
                {
                    client.shutdown();
                }

                startClient();

                // A consumer left from an earlier queued state keeps draining the same queue, so
                // no second thread is started.
                if(queueThread != null)
                {
                    return;
                }

                queueConsumer = new QueueConsumer();
                queueThread = new Thread(queueConsumer);
                queueThread.setName("DataManager-MQueue-[" + hashCode() + "]");
                queueThread.start();
            }
        }
    }

    @Override
    public ConnectionManager getSettings()
    {
        return clientContainers[state];
    }

    /**
     * Sets the cache engine's expiry, unlike setSubscriptionId, which sets its timeout; skipped
     * once dataManager is null.
     */
    @Override
    public synchronized void setTimeout(long timeout)
    {
        if(dataManager != null)
            dataManager.setExpiry(timeout);
    }

    /**
     * Immutable queue entry. sync routes sendMessage entries to dispatchSync and postMessage
     * entries to dispatchAsync.
     */
    private class QueuedMessage
    {
        private final short code;
        private final Criteria data;
        private final boolean sync;

        QueuedMessage(short code, Criteria data, boolean sync)
        {
            this.code = code;
            this.data = data;
            this.sync = sync;
        }

        short getCode()
        {
            return code;
        }

        boolean isSync()
        {
            return sync;
        }

        Criteria getData()
        {
            return data;
        }
    }

    /**
     * Runs on the thread created by setState until running is cleared. The queue itself is never
     * emptied on stop, so entries left behind are handled by the next consumer started.
     */
    private class QueueConsumer implements Runnable
    {
        private volatile boolean running = true;

        @Override
        public void run()
        {
            while (running)
            {
                QueuedMessage message = null;

                try
                {
                    try
                    {
                        // The 30-second timeout makes the loop recheck running at least that often
                        // even with no traffic; a null result means the wait timed out.
                        message = messageQueue.poll(30L, TimeUnit.SECONDS);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt from setState or shutdownContainers lands here. message
                        // stays null, and the loop exits because running was cleared first.
                        e.printStackTrace();
                        log("EXCEPTION", e.getMessage());
                    }

                    if (message != null)
                    {
                        if (message.isSync())
                        {
                            dispatchSync(message.getCode(), message.getData());
                        }
                        else
                        {
                            dispatchAsync(message.getCode(), message.getData());
                        }
                    }
                }
                catch (Exception e)
                {
                    // Catching per message keeps the thread alive after a failed dispatch.
                    e.printStackTrace();

                    if (message != null) {
                        log("EXCEPTION", message.getData().toString());
                    }
                    log("EXCEPTION", e.getMessage());
                }
            }

            log("STOP", "QueueConsumer");
        }
    }
}
