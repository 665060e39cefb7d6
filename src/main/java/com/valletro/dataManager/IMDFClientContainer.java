/*
 * Holds a root service client and further clients, each paired with a handler, and runs them as a
 * group through start, stop and shutdown. In DefaultMDFClientContainerFactory, createRootClient is
 * called first on a fresh container, then addClientWithHandler once per client factory, with the
 * root client reused when a factory supplies none. The string constants are names of connection
 * settings such as host, port, proxy, timeouts, retries, heartbeat and thread pools.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceClient;
import com.valletro.data.framework.IServiceHandler;
import com.valletro.data.framework.IServiceHandlerResolver;
import com.valletro.data.framework.IServiceRequest;

import java.util.Map;

public interface IMDFClientContainer
{
    String HOST = "CCSHost";
    String CONNECTION_TYPE = "CCSConnectionType";
    String PORT = "CCSPort";
    String PROXY_USRID = "CCSProxyUserID";
    String PROXY_PASSWORD = "CCSProxyPassword";
    String PROXY_HOST = "CCSProxyHost";
    String PROXY_PORT = "CCSProxyPort";
    String PROXY_TIMEOUT = "proxyTimeout";
    String TIMEOUT = "socketTimeout";
    String MAX_RETRY = "socketMaxRetry";
    String RETRY_INTERVAL = "socketRetryInterval";
    String PRIMARY_OBSERVER = "primaryObserver";
    String HEART_BEAT_INTERVAL = "heartBeatInterval";
    String MDF_USE_MULTIPLE = "useMultipleClient";
    String THREAD_POOL = "treadPool";
    String SCHEDULED_THREAD_POOL = "scheduledThreadPool";
    void shutdown();

    /**
     * The same root client can be added several times, once for each handler that has no client of
     * its own.
     */
    void addClientWithHandler(final IServiceClient<?, IServiceRequest> oClient, final IServiceHandler<?, IServiceRequest> oHandler);
    IMDFClient.Observer createPeripheralObserver(Map<Object, Object> hParam);

    void start();

    void stop();

    boolean isConnected();

    /**
     * Looks up a client for a handler; the pairs it can draw on come from addClientWithHandler.
     */
    IServiceClient<?, IServiceRequest> determineClient(final IServiceHandler<?, IServiceRequest> oHandler);

    IServiceClient<?, IServiceRequest> getRootClient();

    int getSourceID();

    void setSourceID(int iSourceID);

    IServiceClient<?, IServiceRequest>[] getClients();
    public IServiceClient<?, IServiceRequest> createRootClient(final IMDFCacheEngine oMDFCacheEngine, final IServiceHandlerResolver oResolver, final Map<Object, Object> hParam) throws Exception;
}
