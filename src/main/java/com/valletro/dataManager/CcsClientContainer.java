/*
 * Builds and manages the feed connections of one container: buildConnection turns string settings
 * from a map into a direct or proxied Connection, optionally wrapped in SecureClient, and
 * createConnection wraps that in an MDFClient kept as mainClient. Further clients and their
 * processors are registered through bindHandler into a list and a processor-keyed map. The
 * lifecycle calls start, stopAll and shutdown reach mainClient first and then each listed client.
 * configure stops everything, rebuilds the connection for the existing mainClient and restarts.
 * createConnection must run before setTimeoutMs or configure, since both use mainClient without a
 * null check.
 */
package com.valletro.dataManager;

import net.melroro.Connection;
import net.melroro.ConnectionFactory;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;

class CcsClientContainer implements ConnectionManager
{
    /**
     * Clients registered through bindHandler; start, stopAll, shutdown and setTimeoutMs walk this
     * list after handling mainClient, while isConnected looks only here.
     */
    List<FeedConnection<?, Criteria>> clients = new ArrayList<FeedConnection<?, Criteria>>(10);

    /**
     * Set by createConnection and returned by its later calls; configure reconfigures this same
     * object rather than replacing it.
     */
    protected FeedConnection<?, Criteria> mainClient;

    /**
     * Processor-to-client lookup filled by bindHandler and read by getConnection.
     */
    ConcurrentHashMap<Processor<?, Criteria>, FeedConnection<?, Criteria>> clientsByKey =
                                                                               new ConcurrentHashMap<Processor<?, Criteria>, FeedConnection<?, Criteria>>(10);

    private int priority;

    public CcsClientContainer()
    {
    }

    /**
     * Reads CCSHost, CCSPort (default 443), socketTimeout (default 60000), CCSConnectionType and
     * CCSSecureType, each key prefixed by prifix, and returns a direct connection or one through
     * an HTTP or SOCKS proxy. In auto mode it writes the proxy host and port it finds back into
     * entries, and for HTTP it also writes the proxy user and password there, so the caller's map
     * is changed.
     */
    private Connection buildConnection(String prifix, Map<Object, Object> entries) throws URISyntaxException
    {
        String sHost = (String) entries.get(prifix + "CCSHost");
        int iPort = com.valletro.util.Strings.toIntOrDefault((String) entries.get(prifix + "CCSPort"), 443);
        int iSocketTimeout =
                           com.valletro.util.Strings.toIntOrDefault((String) entries.get(prifix + "socketTimeout"),
                                                                  60000);
        String sConnectionType = (String) entries.get(prifix + "CCSConnectionType");
        String sSecureType = (String) entries.get(prifix + "CCSSecureType");

        // The socket timeout has a floor of 33000 ms: a configured 20000 becomes 33000, while
        // 60000 stays.
        if (iSocketTimeout < 33000)
        {
            iSocketTimeout = 33000;
        }

        // Auto mode asks the default ProxySelector first and then falls back to the JVM proxy
        // system properties; any other type value is used as given below.
        if ("auto".equalsIgnoreCase(sConnectionType))
        {
            java.util.List<java.net.Proxy> listProxies = ProxySelector.getDefault().select(new URI("http://" + sHost + ":" + iPort));
            MarketCodes.logWarning("ClientContainer", "Proxy: " + Arrays.toString(listProxies.toArray()));

            Proxy proxy = null;
            boolean bFound = false;
            boolean bIsDirectProxy = true;

            // bIsDirectProxy stays true only if every returned proxy is DIRECT; an empty list also
            // leaves it true.
            for (Iterator<java.net.Proxy> iProxy = listProxies.iterator(); iProxy.hasNext();)
            {
                proxy = iProxy.next();
                bIsDirectProxy &= (proxy.type() == Proxy.Type.DIRECT);
            }

            // When the http lookup found only direct routes, a socket URI is tried so that a
            // SOCKS-only selector rule can still apply.
            if (bIsDirectProxy)
            {
                listProxies = ProxySelector.getDefault().select(new URI("socket://" + sHost + ":" + iPort));
            }

            // Only the first proxy in the list is used; a DIRECT entry leaves bFound false, which
            // moves on to the system property fallback.
            if (!listProxies.isEmpty())
            {
                proxy = listProxies.iterator().next();

                Proxy.Type type = proxy.type();
                if (type != Proxy.Type.DIRECT)
                {
                    InetSocketAddress inetAddress = (InetSocketAddress) proxy.address();
                    entries.put("CCSProxyHost", inetAddress.getHostName());
                    entries.put("CCSProxyPort", String.valueOf(inetAddress.getPort()));
                    // The proxy type chooses which branch is taken below, socks or http.
                    if (type == Proxy.Type.SOCKS)
                    {
                        sConnectionType = "socks";
                    }
                    else if (type == Proxy.Type.HTTP)
                    {
                        sConnectionType = "http";
                    }
                    else
                    {
                        MarketCodes.logWarning("ClientContainer", "Unidentified proxy type:" + type);
                    }
                    bFound = true;
                }

            }

            // Try java system.property
            if (bFound == false)
            {
                if (!bFound)
                {
                    String sHost2 = System.getProperty("socksProxyHost");
                    String sPort2 = System.getProperty("socksProxyPort", "1080");

                    if (!com.valletro.util.Strings.isNullOrEmptyString(sHost2))
                    {
                        entries.put("CCSProxyHost", sHost2);
                        entries.put("CCSProxyPort", sPort2);
                        sConnectionType = "socks";
                        bFound = true;
                    }
                }

                String sHost2 = System.getProperty("http.proxyHost");
                String sPort2 = System.getProperty("http.proxyPort");

                MarketCodes.logWarning("ClientContainer", "http: " + sHost2 + "," + sPort2);

                // An empty or missing http.proxyPort becomes 8080; the HTTP log line above is
                // written even when a SOCKS proxy was already chosen.
                if (com.valletro.util.Strings.isNullOrEmptyString(sPort2))
                {
                    sPort2 = "8080";
                }

                if (!bFound && !com.valletro.util.Strings.isNullOrEmptyString(sHost2))
                {
                    entries.put("CCSProxyHost", sHost2);
                    entries.put("CCSProxyPort", sPort2);
                    sConnectionType = "http";
                    bFound = true;
                }

            }

            if (bFound)
            {
                MarketCodes.logWarning("MDFClientContainer", "Using proxy: " + proxy);
            }
        }

        // Any type other than http or socks, in any letter case, ends in a direct connection; this
        // includes an auto lookup that found nothing.
        boolean bIsHTTP = "http".equalsIgnoreCase(sConnectionType);
        boolean bIsSOCKS = "socks".equalsIgnoreCase(sConnectionType);
        Connection socket;
        if (bIsHTTP || bIsSOCKS)
        {
            if (bIsHTTP)
            {// Attempt to fetch proper authentication
                // Credentials are asked of the installed Authenticator for the target host and
                // port, not the proxy; with no answer, an empty password and user name are stored.
                PasswordAuthentication authentication = Authenticator.requestPasswordAuthentication(sHost, null, iPort,
                                                                                                    "http", "", "");
                java.lang.String sUserName = "";
                if (authentication != null)
                {
                    entries.put("CCSProxyPassword", new String(authentication.getPassword()));
                    sUserName = authentication.getUserName();
                }
                else
                {
                    entries.put("CCSProxyPassword", "");
                }

                entries.put("CCSProxyUserID", sUserName);
            }

            Proxy.Type type = bIsHTTP ? java.net.Proxy.Type.HTTP : java.net.Proxy.Type.SOCKS;
            String sProxyHost = (String) entries.get("CCSProxyHost");
            // The proxy port defaults to 443 when CCSProxyPort is absent, which can happen when
            // the type is set to http or socks directly rather than found by auto lookup.
            int iProxyPort = com.valletro.util.Strings.toIntOrDefault((String) entries.get("CCSProxyPort"), 443);
            String sProxyUserID = (String) entries.get("CCSProxyUserID");
            String sProxyPassword = (String) entries.get("CCSProxyPassword");
            int iProxyTimeout =
                              com.valletro.util.Strings.toIntOrDefault((String) entries.get("proxyTimeout"), 10000);

            MarketCodes.logWarning("ClientContainer", "sProxyHost: " + sProxyHost + " iProxyPort:" + iProxyPort +
                                   " UsrID: " + sProxyUserID + " ProxyPassword: ***");

            // The proxy timeout defaults to 10000, but this 33000 ms floor makes the timeout
            // actually used 33000.
            if (iProxyTimeout < 33000)
            {// minimum 33 seconds
                MarketCodes.logWarning("ClientContainer", "Use minimum proxy time-out:" + 33000);
                iProxyTimeout = 33000;
            }

            // On this path only iProxyTimeout is passed; the socketTimeout read above is not used.
            socket = ConnectionFactory.getInstance().createProxyConnection(type, sProxyHost, iProxyPort, sProxyUserID,
                                                                           sProxyPassword, sHost, iPort, iProxyTimeout);
        }
        else
        {
            socket = ConnectionFactory.getInstance().createDirectConnection(sHost, iPort, iSocketTimeout);
        }

        // A CCSSecureType of secure, in any letter case, wraps either kind of connection in
        // SecureClient.
        if ("secure".equalsIgnoreCase(sSecureType))
        {
            return new SecureClient(socket);
        }
        else
        {
            return socket;
        }
    }

    /**
     * Synchronized so that one call at a time can build the client; once mainClient is set, later
     * calls return it and ignore their arguments. Thread pools come from the keys treadPool and
     * scheduledThreadPool, and the connection comes from buildConnection with an empty prefix.
     */
    @Override
    public synchronized FeedConnection<?, Criteria> createConnection(CacheEngine cr,
                                                                     ProcessorRegistry handler,
                                                                     Map<Object, Object> values) throws Exception
    {
        if (mainClient != null)
        {
            return mainClient;
        }

        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) values.get("treadPool");
        ScheduledThreadPoolExecutor scheduledThead = (ScheduledThreadPoolExecutor) values.get("scheduledThreadPool");
        int iSocketTimeout = com.valletro.util.Strings.toIntOrDefault((String) values.get("" + "socketTimeout"),
                                                                     60000);
        // When the values are missing, the retry interval defaults to 1500 ms and the maximum
        // retry count to 999999.
        int iSocketRetryInterval =
                                 com.valletro.util.Strings.toIntOrDefault((String) values.get("" + "socketRetryInterval"),
                                                                        1500);
        int iSocketMaxRetry =
                            com.valletro.util.Strings.toIntOrDefault((String) values.get("" + "socketMaxRetry"),
                                                                   999999);

        // The defer value becomes the auto-connect flag; when it is true, a heartbeat observer is
        // attached below.
        boolean bAutoConnect = com.valletro.util.Strings.toBoolean((String) values.get("" + "defer"));

        String sSite = (String) values.get("" + "market");
        // The market is trimmed before it names the client; for example, " X1 " gives the host
        // name CCS-X1.
        sSite = !com.valletro.util.Strings.isNullOrEmptyString(sSite) ? sSite.trim() : sSite;
        Connection socket = buildConnection("", values);

        MDFClient client = new MDFClient(socket, handler, cr, threadPool, scheduledThead, null);
        // Setter failures are logged and rethrown, leaving mainClient unset so that a later call
        // builds a new client.
        try
        {
            client.setLimit(iSocketRetryInterval);
            client.setTimeout(iSocketTimeout);
            client.setPort(iSocketMaxRetry);
            String sHostName = "CCS-" + sSite;
            client.setHost(sHostName);
            client.setAutoConnect(bAutoConnect);
            if (bAutoConnect)
            {
                client.addObserver(createHeartbeat(values));
            }
        }
        catch (Exception e)
        {
            MarketCodes.logWarning("ClientContainer", "Unable to connect the MDF server: " + e);
            throw e;
        }

        // Stored only after every setter has succeeded.
        this.mainClient = client;
        return client;
    }

    @Override
    public FeedConnection<?, Criteria> getConnection(Processor<?, Criteria> ss)
    {
        return this.clientsByKey.get(ss);
    }

    @Override
    public FeedConnection<?, Criteria>[] getConnections()
    {
        // Copies clients into a new array, so callers changing the array do not affect the
        // registry; an empty list gives an empty array.
        @SuppressWarnings("unchecked")
        FeedConnection<?, Criteria>[] r = new FeedConnection[clients.size()];
        clients.toArray(r);
        return r;
    }

    /**
     * The value is stored and passed to setRetries, first on mainClient and then on each listed
     * client.
     */
    @Override
    public void setTimeoutMs(int ms)
    {
        this.priority = ms;
        mainClient.setRetries(ms);
        for (FeedConnection<?, Criteria> l : clients)
        {
            l.setRetries(ms);
        }
    }

    /**
     * Stops all clients, reads the same timeout and retry keys as createConnection, builds a new
     * connection and hands it to the existing mainClient through subscribe. The finally block
     * restarts every client even when building or configuring fails, and the failure still reaches
     * the caller. The host name is reset to plain CCS, without the market suffix.
     */
    @Override
    public void configure(Map<Object, Object> properties) throws Exception
    {
        stopAll();
        try
        {
            int iSocketTimeout =
                               com.valletro.util.Strings.toIntOrDefault((String) properties.get("socketTimeout"),
                                                                      60000);
            int iSocketRetryInterval =
                                     com.valletro.util.Strings.toIntOrDefault((String) properties.get("socketRetryInterval"),
                                                                            1500);
            int iSocketMaxRetry =
                                com.valletro.util.Strings.toIntOrDefault((String) properties.get("socketMaxRetry"),
                                                                       999999);

            Connection socket = buildConnection("", properties);
            com.valletro.util.Strings.toBoolean((String) properties.get("defer"));

            ThreadPoolExecutor threadPool = (ThreadPoolExecutor) properties.get("treadPool");
            ScheduledThreadPoolExecutor scheduledThead =
                                                       (ScheduledThreadPoolExecutor) properties.get("scheduledThreadPool");

            try
            {
                mainClient.setExecutor(threadPool);
                mainClient.setScheduler(scheduledThead);
                mainClient.setLimit(iSocketRetryInterval);
                mainClient.setTimeout(iSocketTimeout);
                mainClient.subscribe(socket);
                mainClient.setPort(iSocketMaxRetry);
                mainClient.setHost("CCS");
            }
            catch (Exception e)
            {
                MarketCodes.logWarning("ClientContainer", "Unable to re-configurate the MDF clent: " + e);
                throw e;
            }
        }
        finally
        {
            start();
        }
    }

    /**
     * A null client is not added to the list; a non-null processor with a null client throws
     * NullPointerException, because ConcurrentHashMap rejects null values.
     */
    @Override
    public void bindHandler(FeedConnection<?, Criteria> client, Processor<?, Criteria> processor)
    {
        if (client != null)
        {
            clients.add(client);
        }
        if (processor != null)
        {
            clientsByKey.put(processor, client);
        }
    }

    /**
     * The heartbeat interval comes from heartBeatInterval and defaults to 30000 ms.
     */
    public IMDFClient.ClientCallback createHeartbeat(Map<Object, Object> values)
    {
        int iHeartBeatInterval =
                               com.valletro.util.Strings.toIntOrDefault((String) values.get("heartBeatInterval"),
                                                                      30000);
        return new HeartbeatTimer(iHeartBeatInterval);
    }

    /**
     *
     * @return unspecified client registered.
     */
    @Override
    public FeedConnection<?, Criteria> getDefaultConnection()
    {
        return mainClient;
    }

    /**
     * True only when every listed client reports connected; with no bound clients it returns true,
     * and mainClient counts only if it was also bound.
     */
    @Override
    public boolean isConnected()
    {
        for (FeedConnection<?, Criteria> client : clients)
        {
            if (!client.isConnected())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * mainClient is stopped before the listed clients; shutdown and start use the same order.
     */
    public void stopAll()
    {
        if (mainClient != null)
        {
            mainClient.stop();
        }
        for (FeedConnection<?, Criteria> client : clients)
        {
            client.stop();
        }
    }

    @Override
    public void shutdown()
    {
        if (mainClient != null)
        {
            mainClient.shutdown();
        }
        for (FeedConnection<?, Criteria> client : clients)
        {
            client.shutdown();
        }
    }

    @Override
    public void start()
    {
        if (mainClient != null)
        {
            mainClient.start();
        }
        for (FeedConnection<?, Criteria> client : clients)
        {
            client.start();
        }
    }
}
