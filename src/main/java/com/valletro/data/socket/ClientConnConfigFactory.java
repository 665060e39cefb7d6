/*
 * Singleton factory that builds IClientConnConfig objects for a direct socket, a direct
 * SocketChannel, a SOCKS or HTTP proxy, and two wrappers that add decompression or TLS to a config
 * passed in. Wrappers take an existing config, so they can be stacked: for example, TLS over an
 * HTTP proxy config. Overloads without proxy credentials pass empty strings for user and password.
 * The TLS wrapper refuses, in its constructor, any config whose isNativeNIO returns true.
 */
package com.valletro.data.socket;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

public class ClientConnConfigFactory {

    private static final ClientConnConfigFactory g_oInstance = new ClientConnConfigFactory();

    /**
     * @return  Singleton instance of ClientConnConfigFactory
     */
    public static ClientConnConfigFactory getInstance() {
        return g_oInstance;
    }

    public IClientConnConfig createDirectConnection(String sHost, int iPort) {
        return new ClientDirectConnConfig(sHost, iPort);
    }

    /**
     * This variant uses the connected SocketChannel itself as both read and write channel, rather
     * than stream adapters.
     */
    public IClientConnConfig createNIODirectConnection(String sHost, int iPort) {
        return new ClientNIODirectConnConfig(sHost, iPort);
    }

    public IClientConnConfig createDirectConnection(InetSocketAddress oAddress) {
        return new ClientDirectConnConfig(oAddress);
    }

    /**
     * The given config supplies the socket; only the read side is decompressed.
     */
    public IClientConnConfig createDecmpressedConnection(IClientConnConfig oConnConfig) {
        return new ClientCompressedConnConfig(oConnConfig);
    }

    public IClientConnConfig createProxyConnection(Proxy.Type oProxyType, String sProxyHost, int iProxyPort,
    String sHost, int iPort, int iTimeoutInterval) {
        return new ClientProxyConnConfig(oProxyType, sProxyHost, iProxyPort, "", "", sHost, iPort, iTimeoutInterval);
    }

    public IClientConnConfig createProxyConnection(Proxy.Type oProxyType, String sProxyHost, int iProxyPort,
    String sProxyUser, String sPW, String sHost, int iPort, int iTimeoutInterval) {
        return new ClientProxyConnConfig(oProxyType, sProxyHost, iProxyPort, sProxyUser, sPW, sHost, iPort, iTimeoutInterval);
    }

    public IClientConnConfig createHttpProxyConnection(String sProxyHost, int iProxyPort,
    String sHost, int iPort, int iTimeoutInterval) {
        return new ClientProxyConnConfig(Proxy.Type.HTTP, sProxyHost, iProxyPort, "", "", sHost, iPort, iTimeoutInterval);
    }

    public IClientConnConfig createHttpProxyConnection(String sProxyHost, int iProxyPort,
    String sProxyUser, String sPW, String sHost, int iPort, int iTimeoutInterval) {
        return new ClientProxyConnConfig(Proxy.Type.HTTP, sProxyHost, iProxyPort, sProxyUser, sPW, sHost, iPort, iTimeoutInterval);
    }

    public IClientConnConfig createAllTrustedSSLConnection(IClientConnConfig oConnConfig) {
        return new ClientSSLConnConfig(initAllTrustedSSLContext(), oConnConfig);
    }

    // SSL context using the platform's default trust managers
    protected SSLContext initAllTrustedSSLContext() {
        // On any failure the stack trace is printed and null is returned, so the TLS config is
        // built with a null context and only fails when its reInit uses it.
        SSLContext ctx = null;

        try {
            ctx = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; null trust managers makes
            // the platform's default trust managers check the server certificate.
            ctx.init(null /* no KeyManager */, null /* default TrustManager */, new SecureRandom());
        }
        catch(Exception eX) {
            eX.printStackTrace();
        }

        return ctx;
    }
}
