/*
 * Builds and owns the connection clients for one data source: createRootClient reads connection
 * settings from a parameter map, picks a direct, HTTP-proxy or SOCKS-proxy connection config, and
 * builds a single root MDFClient that later calls reuse. Further clients are registered together
 * with the handler they serve, so determineClient can route a handler to its client. setSourceID,
 * start, stop and shutdown fan out to the root client and to each registered client, and
 * setSourceID needs createRootClient to have run first. The nested observer sends a login request
 * on each connect and keeps one fixed-rate heartbeat task running until disconnect.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceClient;
import com.valletro.data.framework.IServiceHandler;
import com.valletro.data.framework.IServiceHandlerResolver;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.socket.ClientConnConfigFactory;
import com.valletro.data.socket.IClientConnConfig;
import com.valletro.message.AALoginMessage;
import com.valletro.util.StringUtilities;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class DefaultClientContainer implements IMDFClientContainer {

    /**
     * Gates the console tracing in the observer below; being static, it applies to every observer
     * instance at once.
     */
    private static boolean DEBUG = false;

    /**
     * Kept here as well as pushed into each client, so getSourceID answers without touching any
     * client.
     */
    private int m_iSourceID;
    protected IServiceClient<?, IServiceRequest> m_oRootClient;
    /**
     * Registered non-root clients in registration order; the root client is held separately and is
     * not in this list, so getClients and isConnected only see these.
     */
    List<IServiceClient<?, IServiceRequest>> m_vClientList = new ArrayList<IServiceClient<?, IServiceRequest>>(10);
    /**
     * Maps each handler to the client that serves it; a handler registered twice maps to the
     * client from its latest registration.
     */
    ConcurrentHashMap<IServiceHandler<?, IServiceRequest>, IServiceClient<?, IServiceRequest>> m_hHandlerToClient = new ConcurrentHashMap<IServiceHandler<?, IServiceRequest>, IServiceClient<?, IServiceRequest>>(10);

    public DefaultClientContainer() {
    }

    @Override
    public void setSourceID(int iSourceID) {
        this.m_iSourceID = iSourceID;
        // Dereferences the root client, so createRootClient must have succeeded before this is
        // called.
        this.m_oRootClient.setSourceID(iSourceID);

        for (IServiceClient<?, ?> oClient : this.m_vClientList) {
            oClient.setSourceID(iSourceID);
        }

    }

    @Override
    public int getSourceID() {
        return this.m_iSourceID;
    }

    /**
     * Synchronized and idempotent: the first call builds the root client, and later calls return
     * it unchanged and ignore hParam. Numeric settings arrive as strings and use the second
     * argument of parseInteger as the default, e.g. no CCSPort gives 443.
     */
    @Override
    public synchronized IServiceClient<?, IServiceRequest> createRootClient(
            IMDFCacheEngine oMDFCacheEngine,
            IServiceHandlerResolver oResolver,
            Map<Object, Object> hParam) throws Exception {
        if (this.m_oRootClient == null) {
            String sHost = (String)hParam.get("CCSHost");
            int iPort = StringUtilities.parseInteger((String)hParam.get("CCSPort"), 443);
            int iSkTimeout = StringUtilities.parseInteger((String)hParam.get("socketTimeout"), 60000);
            int iSkRetryInterval = StringUtilities.parseInteger((String)hParam.get("socketRetryInterval"), 1500);
            int iSkMaxRetry = StringUtilities.parseInteger((String)hParam.get("socketMaxRetry"), 999999);
            String sConnType  = (String) hParam.get("CCSConnectionType");
            // The socket timeout has a floor of 33000 ms: the default 60000 is kept, while a
            // configured 20000 becomes 33000.
            if (iSkTimeout < 33000) {
                iSkTimeout = 33000;
            }
            IClientConnConfig oClientConnConfig;
            boolean bIsAuto = "auto".equalsIgnoreCase(sConnType);
            // In auto mode the JVM's default ProxySelector decides; the type starts as direct and
            // only changes when the first proxy it returns is not DIRECT.
            if (bIsAuto) {
                // Determine whether proxy server is needed
                List<Proxy> vProxy = ProxySelector.getDefault().select(new URI("socket://" + sHost + ":" + iPort));
                sConnType = "direct";
                if (!vProxy.isEmpty()) {
                    Proxy oProxy = vProxy.iterator().next();
                    Proxy.Type oProxyType = oProxy.type();
                    if (oProxyType != Proxy.Type.DIRECT) {
                        InetSocketAddress addr = (InetSocketAddress) oProxy.address();
                        // Writes the detected proxy into the caller's map so the proxy branch
                        // below reads it the same way as manually configured values.
                        hParam.put("CCSProxyHost", addr.getHostName());
                        hParam.put("CCSProxyPort", String.valueOf(addr.getPort()));

                        if (oProxyType == Proxy.Type.SOCKS) {
                            sConnType = "socks";
                        } else if (oProxyType == Proxy.Type.HTTP) {
                            sConnType = "http";
                        } else {
                            // An unrecognised proxy type leaves the connection type as direct even
                            // though the proxy host and port were stored.
                            MDFUtilities.log("ClientContainer", "Unidentified proxy type:" + oProxyType);
                        }
                        MDFUtilities.log("MDFClientContainer", "Using proxy: " + oProxy);
                    }
                }
            }
            boolean bIsHttp = "http".equalsIgnoreCase(sConnType);
            boolean bIsSocks = "socks".equalsIgnoreCase(sConnType);
            // An explicit or detected http or socks type selects a proxy-tunnelled config to the
            // target host; any other value, including none, gives a direct NIO connection.
            if (bIsHttp || bIsSocks) {
                Proxy.Type type = bIsHttp ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
                String sProxyHost = (String) hParam.get("CCSProxyHost");
                int iProxyPort = StringUtilities.parseInteger((String) hParam.get("CCSProxyPort"), 443);
                String sProxyUsrID = (String) hParam.get("CCSProxyUserID");
                String sProxyPassword = (String) hParam.get("CCSProxyPassword");
                int iProxyTimeout = StringUtilities.parseInteger((String) hParam.get("proxyTimeout"), 10000);
                // The proxy timeout has the same 33000 ms floor, so its 10000 default is always
                // raised and logged.
                if (iProxyTimeout < 33000) {
                    iProxyTimeout = 33000;
                    MDFUtilities.log("ClientContainer", "Use minimum proxy time-out:" + iProxyTimeout);
                }

                oClientConnConfig = ClientConnConfigFactory.getInstance().createProxyConnection(
                        type, sProxyHost, iProxyPort,
                        sProxyUsrID, sProxyPassword,
                        sHost, iPort, iProxyTimeout);

            } else {
                oClientConnConfig = ClientConnConfigFactory.getInstance().createNIODirectConnection(sHost, iPort);
            }

            // Executors and the primary observer come from the map as objects rather than strings,
            // so the caller must have stored them under exactly these keys.
            ThreadPoolExecutor tpWorkers = (ThreadPoolExecutor)hParam.get("treadPool");
            ScheduledThreadPoolExecutor tpScheduledWorks = (ScheduledThreadPoolExecutor)hParam.get("scheduledThreadPool");
            IMDFClient.Observer oPriObserver = (IMDFClient.Observer)hParam.get("primaryObserver");
            // Obtained through the overridable createPeripheralObserver, so a subclass can change
            // the login and heartbeat behaviour.
            IMDFClient.Observer oLoginPeripheralObserver = createPeripheralObserver(hParam);

            try {
                this.m_oRootClient = new MDFClient(oClientConnConfig, oResolver, oMDFCacheEngine, 
                        tpWorkers, tpScheduledWorks,
                        oLoginPeripheralObserver);

                // Retry interval, timeout and retry limit are applied after construction, before
                // start is called on the container.
                this.m_oRootClient.setReconnectInterval(iSkRetryInterval);
                this.m_oRootClient.setTimeoutInterval(iSkTimeout);
                this.m_oRootClient.setMaximumReconnectionRetry(iSkMaxRetry);
                this.m_oRootClient.setName("CCS");

                ((MDFClient) m_oRootClient).addObserver(oPriObserver);

            } catch (Exception ex) {
                // If the MDFClient constructor throws, m_oRootClient stays null, so a later call
                // builds it again.
                MDFUtilities.log("ClientContainer", "Unable to connect the MDF server: " + ex);
                throw ex; // Rethrow
            }
        }
        return this.m_oRootClient;
    }
    
    /**
     * Observer that logs in on each connect and sends a periodic request every
     * m_iHeartBeatInterval milliseconds while connected; its other callbacks do nothing.
     */
    public static class DefualtLoginPeripheralObserver implements IMDFClient.Observer {

        /**
         * Handle of the running heartbeat task; null means none is scheduled, which lets connect
         * schedule exactly one even across reconnects.
         */
        private ScheduledFuture m_oScheduledTimeSync;
        private int m_iHeartBeatInterval;

        public DefualtLoginPeripheralObserver(int iHeartBeatInterval) {
            this.m_iHeartBeatInterval = iHeartBeatInterval;            
        }

        /**
         * Synchronized with disconnect so the task handle is never checked and set concurrently.
         */
        @Override
        public synchronized void connect(IMDFClient oSrcClient) {
            if (DEBUG) System.err.println("============= peripheral observer connect");
            // Login request
            oSrcClient.requestMessage((short) 993, new AALoginMessage());

            // A repeat connect while the task still runs skips scheduling, avoiding two heartbeat
            // streams.
            if (this.m_oScheduledTimeSync == null) {
                ScheduledThreadPoolExecutor oSTPE = oSrcClient.getScheduler();
                // A shut-down scheduler would reject the task, so the heartbeat is skipped
                // instead.
                if (!oSTPE.isShutdown()) {
                    // Initial delay 0 sends the first heartbeat at once, then one per interval,
                    // e.g. every 30000 ms with the default.
                    this.m_oScheduledTimeSync = oSTPE.scheduleAtFixedRate(new Runnable() {

                        @Override
                        public void run() {
                            if (DEBUG) System.err.println("=============== MID_SERVER_DATETIME_REQUEST");
                            // Periodic server date-time request, used as heartbeat
                            oSrcClient.requestMessage((short) 988, null);
                        }
                    }, 0, m_iHeartBeatInterval, TimeUnit.MILLISECONDS);
                }
            }
            if (DEBUG) System.err.println("============= peripheral observer connect end");
        }

        /**
         * Cancels with interruption and clears the handle so the next connect schedules a fresh
         * task.
         */
        @Override
        public synchronized void disconnect(IMDFClient oSrcClient) {
            if (DEBUG) System.err.println("============= peripheral observer disconnect ");

            if (this.m_oScheduledTimeSync != null) {
                m_oScheduledTimeSync.cancel(true);
                m_oScheduledTimeSync = null;
            }

            if (DEBUG) System.err.println("============= peripheral observer disconnect end");
        }

        @Override
        public void requestSend(int iMessageId, int iWindowID, ByteBuffer bbContent)
        {
        }

        @Override
        public void maximumConnectionRetriesReached(IMDFClient oSrcClient, int oRetries)
        {
        }

        @Override
        public void headerReceived(long lMessageLen, int iMessageId, int iWindowID)
        {
        }

        @Override
        public void timeout(IMDFClient oSrcClient)
        {
        }
    }

    @Override
    public IMDFClient.Observer createPeripheralObserver(Map<Object, Object> hParam) {
        // heartBeatInterval is a string in milliseconds, 30000 when absent.
        int iHeartBeatInterval =StringUtilities.parseInteger((String)hParam.get("heartBeatInterval"), 30*1000)  ;
        return new DefualtLoginPeripheralObserver(iHeartBeatInterval);
    }

    @Override
    public IServiceClient<?, IServiceRequest> getRootClient() {
        return this.m_oRootClient;
    }

    /**
     * Appends to the list and maps the handler; adding the same client twice lists it twice, so it
     * is started and stopped twice. A null handler makes ConcurrentHashMap.put throw
     * NullPointerException after the client was already appended.
     */
    @Override
    public void addClientWithHandler(IServiceClient<?, IServiceRequest> oClient, IServiceHandler<?, IServiceRequest> oHandler) {
        this.m_vClientList.add(oClient);
        this.m_hHandlerToClient.put(oHandler, oClient);
    }

    /**
     * Returns null for a handler that was never registered.
     */
    @Override
    public IServiceClient<?, IServiceRequest> determineClient(IServiceHandler<?, IServiceRequest> oHandler) {
        return this.m_hHandlerToClient.get(oHandler);
    }

    /**
     * Root client first, then registered clients in insertion order; start and stop follow the
     * same order.
     */
    @Override
    public void shutdown() {
        if (this.m_oRootClient != null) {
            this.m_oRootClient.shutdown();
        }
        for(IServiceClient<?, ?> oClient : this.m_vClientList) {
            oClient.shutdown();
        }
    }

    @Override
    public void start() {
        if (this.m_oRootClient != null) {
            this.m_oRootClient.start();
        }
        for (IServiceClient<?, ?> oClient : this.m_vClientList) {
            oClient.start();
        }
    }

    @Override
    public void stop() {
        if (this.m_oRootClient != null) {
            this.m_oRootClient.stop();
        }
        for (IServiceClient<?, ?> oClient : this.m_vClientList) {
            oClient.stop();
        }
		
    }

    /**
     * True when each registered client is connected, and also when none are registered; the root
     * client is not checked here.
     */
    @Override
    public boolean isConnected() {
        for(IServiceClient<?, ?> oClient : this.m_vClientList) {
            if (!oClient.isConnected()) {
                return false;
            }
        }
                return true;
    }

    /**
     * Copies into a new array on each call, so callers get a snapshot that later registrations do
     * not change.
     */
    @Override
    public IServiceClient<?, IServiceRequest>[] getClients() {
        IServiceClient[] aClients = new IServiceClient[this.m_vClientList.size()];
        this.m_vClientList.toArray(aClients);
        return aClients;
    }
}
