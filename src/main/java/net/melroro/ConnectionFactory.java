/*
 * Shared factory that builds connections, either a direct TCP connection or one through a proxy.
 * It only constructs the objects; no network work happens until the caller calls connect on the
 * returned Connection.
 */
package net.melroro;

import com.valletro.util.TaggedLogger;

import java.net.Proxy;

public class ConnectionFactory {

    private static final ConnectionFactory instance = new ConnectionFactory();
    private TaggedLogger log = TaggedLogger.create("ClientConnConfigFactory");

    public static ConnectionFactory getInstance() {
        return instance;
    }

    public Connection createDirectConnection(String targetHost, int targetPort, int timeoutMs) {
        return new SocketConnection(targetHost, targetPort, timeoutMs);
    }

    /**
     * ProxyConnection.connect handles SOCKS and HTTP. Proxy rejects DIRECT when given an address,
     * so a DIRECT type fails with IllegalArgumentException once connect builds the Proxy.
     */
    public Connection createProxyConnection(Proxy.Type proxyType,
                                            String proxyHost, int proxyPort,
                                            String proxyUser, String proxyPass,
                                            String targetHost, int targetPort,
                                            int timeoutMs) {
        return new ProxyConnection(proxyType, proxyHost, proxyPort, proxyUser, proxyPass,
                targetHost, targetPort, timeoutMs);
    }
}
