package com.valletro.data.socket;

import com.valletro.net.HttpProxySocket;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Connection config that reaches a target host through a SOCKS or HTTP proxy. The target and proxy
 * addresses are built lazily and cached. reInit then opens either a java.net.Socket through the
 * proxy (SOCKS) or the library's HTTP proxy socket (HTTP) and wraps its streams as byte channels.
 * For SOCKS with a user ID, it installs a JVM-wide default Authenticator that answers only for
 * this proxy's host and port. Any other proxy type leaves the socket and channels untouched.
 */
class ClientProxyConnConfig implements IClientConnConfig {

    InetSocketAddress m_oHostAddr;
    Proxy m_oProxy;
    Socket m_sk;
    WritableByteChannel m_skWChan;
    ReadableByteChannel m_skRChan;
    private final Proxy.Type m_oProxyType;
    final String m_sProxyHost;
    final int m_iProxyPort;
    final String m_sUserID;
    final String m_sPW;
    final String m_sHost;
    final int m_iPort;
    /**
     * Milliseconds; used as the read timeout on both paths and as the connect timeout only on the
     * HTTP path.
     */
    final int m_iTimeoutInterval;

    public ClientProxyConnConfig(Proxy.Type oProxyType, String sProxyHost, int iProxyPort,
    String sUserID, String sPW, String sHost, int iPort, int iTimeoutInterval) {
        m_oProxyType = oProxyType;
        m_sProxyHost = sProxyHost;
        m_iProxyPort = iProxyPort;
        m_sUserID = sUserID;
        m_sPW = sPW;
        m_sHost = sHost;
        m_iPort = iPort;
        m_iTimeoutInterval = iTimeoutInterval;
    }

    @Override
    public InetSocketAddress getTargetHost() {
        if (m_oHostAddr == null) {
            m_oHostAddr = new InetSocketAddress(m_sHost, m_iPort);
        }

        return m_oHostAddr;
    }

    /**
     * The proxy address is resolved once on first use and reused afterward.
     */
    public Proxy getProxy() {
        if (m_oProxy == null) {
            InetSocketAddress oProxyAddr = new InetSocketAddress(m_sProxyHost, m_iProxyPort);
            m_oProxy = new Proxy(m_oProxyType, oProxyAddr);
        }

        return m_oProxy;
    }

    @Override
    public ReadableByteChannel getReadableByteChannel() {
        return m_skRChan;
    }

    @Override
    public Socket getSocket() {
        return m_sk;
    }

    @Override
    public SocketChannel getSocketChannel() {
        // There is no SocketChannel; all I/O goes through stream-backed channels.
        return null;
    }

    @Override
    public WritableByteChannel getWritableByteChannel() {
        return m_skWChan;
    }

    @Override
    public void reInit() throws Exception {
        InetSocketAddress addr = getTargetHost();
        Proxy oProxy = getProxy();

        if (oProxy.type() == Proxy.Type.SOCKS) {
            // Authenticator.setDefault is global to the JVM, so the last config to run this
            // replaces any earlier authenticator. The host and port check keeps these credentials
            // from being given to other hosts.
            if (!StringUtilities.isEmpty(m_sUserID)) {
                final String sUsername = StringUtilities.isEmpty(m_sUserID) ? "" : m_sUserID;
                final char[] acPassword = StringUtilities.isEmpty(m_sPW) ? new char[0] : m_sPW.toCharArray();
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        if (m_sProxyHost.equalsIgnoreCase(getRequestingHost())
                        && m_iProxyPort == getRequestingPort()) {
                            return new PasswordAuthentication(sUsername, acPassword);
                        }
                        return null;
                    }
                });
            }

            m_sk = new Socket(oProxy);
            m_sk.setTcpNoDelay(true);
            // With SO_LINGER at zero, close() resets the connection instead of shutting it down
            // gracefully.
            m_sk.setSoLinger(true, 0); // Linger 0 sec on close()
            // A positive value makes blocked reads throw SocketTimeoutException; zero would let
            // them block indefinitely.
            m_sk.setSoTimeout(m_iTimeoutInterval);
            // No timeout is passed here, so connecting through the SOCKS proxy is bounded only by
            // the operating system.
            m_sk.connect(addr);

            m_skRChan = Channels.newChannel(m_sk.getInputStream());
            m_skWChan = Channels.newChannel(m_sk.getOutputStream());
        }
        else if (oProxy.type() == Proxy.Type.HTTP) {
            HttpProxySocket sk = new HttpProxySocket(oProxy);

            sk.setProxyUserName(m_sUserID);
            sk.setProxyPassword(m_sPW);
            sk.setSoTimeout(m_iTimeoutInterval);
            // Unlike the SOCKS path, this connect is bounded by the same timeout.
            sk.connect(getTargetHost(), m_iTimeoutInterval);
            // A handshake failure is reported by this flag rather than by an exception, so it is
            // checked here. The socket is closed and its description becomes the IOException
            // message.
            if (sk.isHandshakingFailed()) {
                sk.close();
                throw new IOException(sk.getHandshakingFailDescription());
            }

            m_sk = sk;

            m_skRChan = Channels.newChannel(m_sk.getInputStream());
            m_skWChan = Channels.newChannel(m_sk.getOutputStream());
        }
    }

    /**
     * Proxy type, credentials and timeout are ignored. For example, a SOCKS config and an HTTP
     * config with the same proxy and target compare equal, and instanceof lets subclasses match
     * too.
     */
    @Override
    public boolean equals(Object obj) {
        boolean blResult = false;

        if ((obj != null) && (obj instanceof ClientProxyConnConfig)) {
            ClientProxyConnConfig oConfig = (ClientProxyConnConfig)obj;

            if (m_sProxyHost.equals(oConfig.m_sProxyHost) &&
            m_iProxyPort == oConfig.m_iProxyPort &&
            m_sHost.equals(oConfig.m_sHost) &&
            m_iPort == oConfig.m_iPort) {

                blResult = true;
            }
        }

        return blResult;
    }

    @Override
    public boolean isNativeNIO() {
        return false;
    }
}
