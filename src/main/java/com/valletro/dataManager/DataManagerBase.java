/*
 * Coordinates a cache engine, a handler resolver and per-state client containers, all obtained
 * from the supplied IDataManagerFactory, and forwards data requests to them. The byte m_bState
 * selects the mode: 2 is halted, 0 sends update requests straight to the root client, and 1 queues
 * requests for a background QueueConsumer thread that dispatches them through a client chosen by
 * the resolver. Each of states 0 and 1 owns a slot in the two container arrays, filled lazily and
 * reused on later switches. Client connection events from IMDFClient are fanned out to registered
 * IDataManager observers, and shutdown halts everything and stops the thread pools unless they
 * were injected.
 */
package com.valletro.dataManager;

import com.valletro.core.Application;
import com.valletro.data.framework.IServiceClient;
import com.valletro.data.framework.IServiceHandlerResolver;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.socket.IClientConnConfig;
import com.valletro.model.AbstractModel;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.ObservableContainer;
import com.valletro.util.StringUtilities;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataManagerBase
        extends ObservableContainer<IDataManager.Observer>
        implements IDataManager, IMDFClient.Observer {

    protected IMDFCacheEngine m_mdfCacheEngine;
    private IServiceClient<?, IServiceRequest> m_mdfClient;
    private IServiceHandlerResolver m_mdfDefaultHandlerResolver;
    private IClientConnConfig m_oClientConnConfig;
    protected IDataManagerFactory m_oDataManagerFactory;
    private Properties m_oProp;
    private volatile Thread m_thdQueue;
    private ScheduledThreadPoolExecutor m_tpScheduledWorkers;
    private ThreadPoolExecutor m_tpWorkers;
    /**
     * Starts halted (2), so the constructor's setState call only does work when the requested mode
     * is 0 or 1.
     */
    private volatile byte m_bState = 2;
    private int m_iSourceID = 0;
    private boolean m_bTpInjected = false;
    /**
     * Indexed by state byte, so only states 0 and 1 have slots; code reading it with state 2 would
     * go out of bounds.
     */
    private IMDFClientContainer[] m_aoMDFClientContainer = new IMDFClientContainer[2];
    private IMDFClientContainerFactory[] m_aoMDFClientContainerFactory = new IMDFClientContainerFactory[2];
    private boolean m_hasEverConnected = false;
    private volatile boolean m_bIsRunning = false;
    /**
     * Filled only in state 1 by requestDataUpdate and requestDataCancel, and drained by
     * QueueConsumer.
     */
    private LinkedBlockingQueue<ServiceRequestWrapper> m_queuedRequest = new LinkedBlockingQueue<>();

    public DataManagerBase(Properties oProps, IDataManagerFactory oFactory) {
        if (oProps == null) {
            ExceptionUtilities.throwRT("Properties cannot be null!");
        }
        // A missing initialMode property defaults to 1, which starts the queued mode and its
        // consumer thread.
        byte bMode = (byte) StringUtilities.parseInteger(oProps.getProperty("initialMode", "1"));
        boolean bUseShutdownHook = StringUtilities.parseBoolean(oProps.getProperty("useShutdownHook", "true"));
        init(oProps, oFactory, bMode, bUseShutdownHook);
    }

    public DataManagerBase(Properties oProps, IDataManagerFactory oFactory, byte bMode, boolean bUseShutdownHook) {
        init(oProps, oFactory, bMode, bUseShutdownHook);
    }

    /**
     * The cache engine and resolver must exist before setState, because setState pushes the source
     * ID into the cache engine and initClientContainer passes both into the new container.
     */
    private void init(Properties oProps, IDataManagerFactory oFactory, byte bMode, boolean bUseShutdownHook) {
        m_oProp = oProps;

        m_oDataManagerFactory = oFactory;
        if (oFactory == null) {
            ExceptionUtilities.throwRT("DataMangagerFactory cannot be null!");
        }

        this.initCacheEngine();
        this.initMDFResolver();
        this.setState(bMode);
        if (bUseShutdownHook) {
            // The hook calls shutdown, which returns early if the manager is already halted, so an
            // explicit earlier shutdown makes the hook a no-op.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    DataManagerBase.this.shutdown();
                }
            });
        }
    }

    private void initCacheEngine() {
        Map<Object, Object> hMap = new HashMap<Object, Object>(20);
        hMap.putAll(m_oProp);
        m_mdfCacheEngine = m_oDataManagerFactory.createMDFCacheEngineFactory()
                .createMDFCacheEngine(hMap);
    }

    private void initMDFResolver() {
        m_mdfDefaultHandlerResolver = m_oDataManagerFactory.createMDFResolver();
    }

    /**
     * Called only from setState after m_bState has been set to 0 or 1, so bStatus is a valid array
     * index. Pools fall back to the Application defaults when none were injected.
     */
    private void initClientContainer() {
        if (m_tpWorkers == null) {
            m_tpWorkers = Application.getInstance().getDefaultThreadPool();
        }
        if (m_tpScheduledWorkers == null) {
            m_tpScheduledWorkers = Application.getInstance().getDefaultScheduledThreadPool();
        }

        // The container receives a copy of the properties plus the pools and this manager under
        // fixed keys, so the caller's Properties object is not modified.
        Map<Object, Object> hMap = new HashMap<>(20);
        hMap.putAll(m_oProp);
        hMap.put("treadPool", m_tpWorkers);
        hMap.put("scheduledThreadPool", m_tpScheduledWorkers);
        hMap.put("primaryObserver", this);

        byte bStatus = m_bState;
        try {
            if (m_aoMDFClientContainerFactory[bStatus] == null) {
                m_aoMDFClientContainerFactory[bStatus] = m_oDataManagerFactory
                        .createMDFClientContainerFactory(bStatus);
            }

            if (m_aoMDFClientContainer[bStatus] == null) {
                m_aoMDFClientContainer[bStatus] = m_aoMDFClientContainerFactory[bStatus]
                        .createMDFClientContainer(m_mdfCacheEngine, m_mdfDefaultHandlerResolver, hMap);
                m_aoMDFClientContainer[bStatus].setSourceID(m_iSourceID);
            }
            m_mdfClient = m_aoMDFClientContainer[bStatus].getRootClient();
            m_mdfClient.setSourceID(m_iSourceID);

            IServiceClient<?, ?>[] aClients = m_aoMDFClientContainer[bStatus].getClients();
            if (aClients != null && aClients.length > 0) {
                for (IServiceClient<?, ?> oClient : aClients) {
                    oClient.setClientConnConfig(m_oClientConnConfig);
                }
            }
            m_aoMDFClientContainer[bStatus].start();
        } catch (Exception ex) {
            log("ERROR", "Unable to create client container for status : " + bStatus);
            ex.printStackTrace();
            // switch to a fallback state when the container cannot be created
            switch (bStatus) {
                case 0: setState((byte) 2); break;
                case 1: setState((byte) 0); break;
                default: break;
            }
        }
    }

    @Override
    public void setProperties(Properties oProp) {
        m_oProp = oProp;
    }

    @Override
    public Properties getProperties() {
        return m_oProp;
    }

    @Override
    public void setSourceID(int iSourceID) {
        m_iSourceID = iSourceID;
        m_mdfCacheEngine.setSourceID(iSourceID);
    }

    @Override
    public int getSourceID() {
        return m_iSourceID;
    }

    @Override
    public IClientConnConfig getClientConnConfig() {
        return m_oClientConnConfig;
    }

    @Override
    public void setClientConnConfig(IClientConnConfig oClientConnConfig) {
        m_oClientConnConfig = oClientConnConfig;
    }

    @Override
    public IServiceClient<?, IServiceRequest> getRootClient() {
        IMDFClientContainer oClientContainer = getClientContainer();
        return oClientContainer != null ? oClientContainer.getRootClient() : null;
    }

    @Override
    public IMDFClientContainer getClientContainer() {
        // Read once into a local so a concurrent state change cannot make the check and the index
        // disagree; state 2 returns null because no slot exists for it.
        byte bState = m_bState;
        return bState == 2 ? null : m_aoMDFClientContainer[bState];
    }

    @Override
    public IServiceHandlerResolver getServiceHandlerResolver() {
        return m_mdfDefaultHandlerResolver;
    }

    public ScheduledThreadPoolExecutor getDispatchingScheduledThreadPool() {
        return m_tpScheduledWorkers;
    }

    @Override
    public void setDispatchScheduledThreadPool(ScheduledThreadPoolExecutor oExecutor) {
        m_tpScheduledWorkers = oExecutor;
    }

    public ThreadPoolExecutor getDispatchingThreadPool() {
        return m_tpWorkers;
    }

    @Override
    public void setDispatchingThreadPool(ThreadPoolExecutor oExecutor) {
        // Null is ignored. A non-null pool is flagged as injected so shutdown leaves it running.
        if (oExecutor != null) {
            m_tpWorkers = oExecutor;
            m_bTpInjected = true;
        }
    }

    @Override
    public synchronized byte getState() {
        return m_bState;
    }

    @Override
    public synchronized void setState(byte bMode) {
        // Reapplies the stored source ID to the cache engine on every call, even when the mode
        // does not change.
        setSourceID(m_iSourceID);
        if (m_bState != bMode) {
            m_bState = bMode;
            // The other mode's container is shut down first, so at most one container is started
            // by a switch.
            if (bMode == 1) {
                if (m_aoMDFClientContainer[0] != null) {
                    m_aoMDFClientContainer[0].shutdown();
                }
                initClientContainer();
                // Re-checks m_bState because a failed initClientContainer may have fallen back to
                // 0 or 2, in which case no consumer thread should start.
                if (m_thdQueue == null && m_bState == 1) {
                    m_bIsRunning = true;
                    m_thdQueue = new Thread(new QueueConsumer());
                    m_thdQueue.setName("DataManager-MQueue");
                    m_thdQueue.start();
                }
            } else if (bMode == 0) {
                if (m_aoMDFClientContainer[1] != null) {
                    m_aoMDFClientContainer[1].shutdown();
                }
                initClientContainer();
                stopQueueConsumer();
            } else if (bMode == 2) {
                halt();
            }
        }
    }

    /**
     * Clearing the flag and nulling m_thdQueue both end the consumer loop; the interrupt wakes it
     * from its blocking poll so it exits promptly instead of after the poll timeout.
     */
    private void stopQueueConsumer() {
        if (m_thdQueue != null) {
            m_bIsRunning = false;
            m_thdQueue.interrupt();
            m_thdQueue = null;
        }
    }

    private void halt() {
        stopQueueConsumer();
        int iLen = m_aoMDFClientContainer.length;
        for (int i = 0; i < iLen; i++) {
            if (m_aoMDFClientContainer[i] != null) {
                m_aoMDFClientContainer[i].shutdown();
            }
        }
        if (m_mdfCacheEngine != null) {
            // Caches are persisted only after at least one successful connect, set in connect.
            if (m_hasEverConnected) {
                m_mdfCacheEngine.persistCaches();
            }
        }
    }

    @Override
    public synchronized void shutdown() {
        // Running only when not already halted makes repeated calls, including the one from the
        // shutdown hook, do nothing.
        if (m_bState != 2) {
            log("SHUTDOWN");
            setState((byte) 2);
            m_mdfCacheEngine = null;
            // Both pools are shut down only when neither was injected through
            // setDispatchingThreadPool. The worker pool is stopped with shutdownNow, which also
            // interrupts running tasks.
            if (!m_bTpInjected && m_tpWorkers != null) {
                m_tpWorkers.shutdownNow();
                m_tpScheduledWorkers.shutdown();
            }
        }
    }

    @Override
    public IServiceRequest transformMessage(IServiceRequest request) {
        // Returns the same request object, without any transformation.
        Application.getInstance();
        return request;
    }

    @Override
    public AbstractModel[] requestData(short bMSGID, IServiceRequest request) {
        return m_mdfCacheEngine.getCachesByMsgAndMsgID(bMSGID, request);
    }

    @Override
    public AbstractModel getCacheByUID(int iCacheType, String sUID, Object oParam) {
        // Treats the UID as a security code and delegates, so both lookups behave identically.
        return getCacheBySecurityCode(iCacheType, sUID, oParam);
    }

    public AbstractModel getCacheBySecurityCode(int iCacheType, String sCode, Object oParam) {
        return (AbstractModel) m_mdfCacheEngine.getCacheBySecurityCode(
                iCacheType, MDFUtilities.transformToMDFSecurityCode(sCode), oParam);
    }

    @Override
    public void requestDataUpdate(short bMSGID, IServiceRequest request) {
        // State 2 drops the request; state 0 sends it synchronously on the caller's thread; state
        // 1 queues it for the consumer thread.
        if (m_bState != 2) {
            if (m_bState == 0) {
                m_mdfClient.requestMessage(bMSGID, request);
            } else {
                m_queuedRequest.offer(new ServiceRequestWrapper(bMSGID, request, false));
            }
        }
    }

    protected IServiceClient<?, IServiceRequest> determineClient(short bMSGID, IServiceRequest request) {
        // Asks the resolver for the handler of this message and lets the current state's container
        // pick the client that serves it.
        return m_aoMDFClientContainer[m_bState].determineClient(m_mdfDefaultHandlerResolver.getHandler(bMSGID, request));
    }

    @Override
    public IServiceRequest reverseModel(List<AbstractModel> vMdls) {
        // Returns null for an empty model list or when halted, without touching the cache engine.
        return !vMdls.isEmpty() && m_bState != 2
                ? m_mdfCacheEngine.reverseCacheToMessage(vMdls) : null;
    }

    @Override
    public IServiceRequest filterRequest(IServiceRequest request, List<AbstractModel> vMdls, List<AbstractModel> vFilteredMdls) {
        // When there is nothing to filter or the manager is halted, the original request is
        // returned unchanged and vFilteredMdls is left as is.
        return !vMdls.isEmpty() && m_bState != 2
                ? m_mdfCacheEngine.filterRequest(request, vMdls, vFilteredMdls) : request;
    }

    @Override
    public void requestDataCancel(short bMSGID, IServiceRequest request) {
        // Cancels are queued only in state 1; in state 0 and state 2 they are silently dropped.
        if (m_bState != 0 && m_bState != 2) {
            m_queuedRequest.offer(new ServiceRequestWrapper(bMSGID, request, true));
        }
    }

    protected void dispatchRequestUpdate(short bMSGID, IServiceRequest request) {
        IServiceClient<?, IServiceRequest> oClient = this.determineClient(bMSGID, request);
        if (oClient != null) {
            // A failed send is printed and swallowed so one bad request does not stop the consumer
            // loop; cancel dispatch has no such guard and relies on the loop's own catch.
            try {
                oClient.requestMessage(bMSGID, request);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void dispatchCancelRequest(short bMSGID, IServiceRequest request) {
        IServiceClient<?, IServiceRequest> oClient = this.determineClient(bMSGID, request);
        if (oClient != null) {
            oClient.requestCancelMessage(bMSGID, request);
        }
    }

    @Override
    protected IDataManager.Observer[] createSnapshotsArray(int iSize) {
        return new IDataManager.Observer[iSize];
    }

    private void notifyConnectToObserver() {
        // Works on a snapshot array, so observers added or removed during notification do not
        // affect this pass. With fail-fast on, the first observer exception stops the remaining
        // observers from being told; otherwise each failure is printed and the loop continues.
        IDataManager.Observer[] aoObservers = this.getSnapshots();
        if (aoObservers != null) {
            int iLen = aoObservers.length;
            boolean bFF = m_bNotificationFailFast;
            for (int i = 0; i < iLen; i++) {
                try {
                    aoObservers[i].serverConnected(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (bFF) {
                        return;
                    }
                }
            }
        }
    }

    private void notifyDisconnectToObserver() {
        IDataManager.Observer[] aoObservers = this.getSnapshots();
        if (aoObservers != null) {
            int iLen = aoObservers.length;
            boolean bFF = m_bNotificationFailFast;
            for (int i = 0; i < iLen; i++) {
                try {
                    aoObservers[i].serverDisconnected(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (bFF) {
                        return;
                    }
                }
            }
        }
    }

    private void notifyMaximumConnectionRetriesReachedToObserver() {
        IDataManager.Observer[] aoObservers = this.getSnapshots();
        if (aoObservers != null) {
            int iLen = aoObservers.length;
            boolean bFF = m_bNotificationFailFast;
            for (int i = 0; i < iLen; i++) {
                try {
                    aoObservers[i].maximumConnectionRetriesReached(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (bFF) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public synchronized void connect(IMDFClient oSrcClient) {
        if (m_bState != 2) {
            // Observers are notified only when the container as a whole reports connected, not
            // merely because one client connected.
            if (m_aoMDFClientContainer[m_bState].isConnected()) {
                notifyConnectToObserver();
                m_hasEverConnected = true;
            }
        }
    }

    @Override
    public synchronized void disconnect(IMDFClient oSrcClient) {
        notifyDisconnectToObserver();
    }

    @Override
    public void maximumConnectionRetriesReached(IMDFClient oSrcClient, int iRetries) {
        notifyMaximumConnectionRetriesReachedToObserver();
    }

    @Override
    public void timeout(IMDFClient oSrcClient) {
    }

    @Override
    public void headerReceived(long lMsgLen, int iMSGID, int iWINID) {
    }

    @Override
    public void requestSend(int iMSGID, int iWINID, ByteBuffer bbContent) {
    }

    @Override
    public synchronized void persistCaches() {
        // Null checks cover the period after shutdown, which clears the cache engine.
        if (m_mdfCacheEngine != null) {
            m_mdfCacheEngine.persistCaches();
        }
    }

    @Override
    public synchronized void releaseCaches() {
        if (m_mdfCacheEngine != null) {
            m_mdfCacheEngine.releaseCaches();
        }
    }

    @Override
    public synchronized void preloadCaches() {
        if (m_mdfCacheEngine != null) {
            m_mdfCacheEngine.preloadCaches();
        }
    }

    @Override
    public synchronized void removeAllWorkingSets() {
        if (m_mdfClient != null) {
            m_mdfClient.removeAllWorkingSets();
        }
    }

    protected void log(String sMessage) {
        log(null, sMessage);
    }

    protected void log(String sOp, String sMessage) {
        MDFUtilities.log("Data-Manager", sOp, sMessage);
    }

    private class QueueConsumer implements Runnable {

        public QueueConsumer() {
        }

        @Override
        public void run() {
            // Exits when stopped or when this thread is no longer the registered queue thread, so
            // a consumer replaced by a newer one ends on its next check.
            while (m_bIsRunning && m_thdQueue == Thread.currentThread()) {
                ServiceRequestWrapper requestWrapper = null;
                try {
                    try {
                        // The 30-second timeout bounds how long the loop waits before re-checking
                        // its exit condition; a timeout yields null and nothing is dispatched.
                        requestWrapper = m_queuedRequest.poll(30, TimeUnit.SECONDS);
                    } catch (InterruptedException iex) {
                        iex.printStackTrace();
                        log("EXCEPTION", iex.getMessage());
                    }
                    if (requestWrapper != null) {
                        log("DISPATCH", "Request: cancel? " + requestWrapper.isCancelRequest() + " " + requestWrapper.request());
                        if (requestWrapper.isCancelRequest()) {
                            dispatchCancelRequest(requestWrapper.getMSGID(), requestWrapper.request());
                        } else {
                            dispatchRequestUpdate(requestWrapper.getMSGID(), requestWrapper.request());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (requestWrapper != null) {
                        log("EXCEPTION", requestWrapper.request().toString());
                    }
                    log("EXCEPTION", ex.getMessage());
                }
            }
        }
    }

    /**
     * Carries the message ID, the request and whether it is a cancel through the queue, so
     * QueueConsumer can choose between cancel and update dispatch.
     */
    private class ServiceRequestWrapper {

        private final short m_MsgID;
        private final IServiceRequest m_request;
        private final boolean m_bIsCancelRequest;

        ServiceRequestWrapper(short bMSGID, IServiceRequest request, boolean bIsCancelMessage) {
            m_MsgID = bMSGID;
            m_request = request;
            m_bIsCancelRequest = bIsCancelMessage;
        }

        boolean isCancelRequest() {
            return m_bIsCancelRequest;
        }

        IServiceRequest request() {
            return m_request;
        }

        short getMSGID() {
            return m_MsgID;
        }
    }
}
