/*
 * Connects a client to a target host through a SOCKS or HTTP proxy and then performs the
 * secure-channel client handshake over the tunnel. The constructor fixes the target and proxy
 * addresses and builds the Proxy once; reInit makes the connection and sets the read and write
 * channels that the getters expose. No SocketChannel is offered, since both paths produce
 * stream-backed or proxy channels, and the socket getter is only set on the SOCKS path.
 */
package com.valletro.dataManager;

import com.valletro.data.socket.IClientConnConfig;
import com.valletro.net.HttpProxyChannel;
import com.valletro.securechannel.SecureChannel;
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

public class MDFClientSecureProxyConnConfig implements IClientConnConfig {

    private Socket m_sk;
    private ReadableByteChannel m_skRChan;
    private WritableByteChannel m_skWChan;

    private Proxy.Type m_oProxyType;
    private String m_sProxyHost;
    private int m_iProxyPort;
    private String m_sUserID;
    private String m_sPW;
    private String m_sHost;
    private int m_iPort;
    private InetSocketAddress m_oHostAddr;
    private int m_iTimeoutInterval;
    private Proxy m_oProxy;

    public MDFClientSecureProxyConnConfig(Proxy.Type oProxyType, String sProxyHost, int iProxyPort, String sUserID,
            String sPW, String sHost, int iPort, int iTimeoutInterval) {
        m_oProxyType = oProxyType;
        m_sProxyHost = sProxyHost;
        m_iProxyPort = iProxyPort;
        m_sUserID = sUserID;
        m_sPW = sPW;
        m_sHost = sHost;
        m_iPort = iPort;
        // An InetSocketAddress created from a host name attempts to resolve it here, at
        // construction, not at each reInit.
        m_oHostAddr = new InetSocketAddress(m_sHost, m_iPort);
        m_iTimeoutInterval = iTimeoutInterval;
        
        InetSocketAddress oProxyAddr = new InetSocketAddress(m_sProxyHost, m_iProxyPort);
        m_oProxy = new Proxy(m_oProxyType, oProxyAddr);
    }

    @Override
    public InetSocketAddress getTargetHost() {
        return m_oHostAddr;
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
        return null;
    }

    @Override
    public WritableByteChannel getWritableByteChannel() {
        return m_skWChan;
    }

    /**
     * Holds the channel from the most recent HTTP-proxy reInit; it also serves as both the read
     * and the write channel.
     */
    private HttpProxyChannel m_oHttpProxyChannel;

    @Override
    public void reInit() throws Exception {
        // The path is chosen by proxy type; for any type other than SOCKS or HTTP nothing is
        // opened and the channels keep their earlier values.
        if (m_oProxy.type() == Proxy.Type.SOCKS) {
            /**
             * SOCKS->SECURE_DIRECT->REMOTE
             */
            if (!StringUtilities.isEmpty(m_sUserID)) {
                /**
                 * Authenticate Proxy
                 */
                final String sUser = StringUtilities.isEmpty(m_sUserID) ? "" : m_sUserID;
                final char[] acPassword = StringUtilities.isEmpty(m_sPW) ? new char[0] : m_sPW.toCharArray();

                // Authenticator.setDefault installs a JVM-wide default, replacing any earlier one.
                // This one answers only for the configured proxy host (compared
                // case-insensitively) and port, and returns null for other requesters. It is
                // installed only when a user ID is given.
                Authenticator.setDefault(new Authenticator() {

                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        if (m_sProxyHost.equalsIgnoreCase(getRequestingHost())
                        && m_iProxyPort == getRequestingPort()) {
                            return new PasswordAuthentication(sUser, acPassword);
                        }
                        return null;
                    }

                });
            }

            m_sk = new Socket(m_oProxy);
            m_sk.setTcpNoDelay(true);
            // Linger on with timeout 0 makes close reset the connection instead of shutting it
            // down gracefully. The read timeout is m_iTimeoutInterval milliseconds, while connect
            // itself is given no timeout here.
            m_sk.setSoLinger(true, 0);
            m_sk.setSoTimeout(m_iTimeoutInterval);
            m_sk.connect(m_oHostAddr);

            // The socket's streams are wrapped as channels, so this path is stream-based behind
            // NIO channel interfaces.
            m_skRChan = Channels.newChannel(m_sk.getInputStream());
            m_skWChan = Channels.newChannel(m_sk.getOutputStream());

            SecureChannel secureChannel = SecureChannel.createClientChannel(m_skRChan, m_skWChan);
            if (secureChannel.isOpen()) {
            } else {
                throw new IOException("untrusted Server");
            }
        } else if (m_oProxy.type() == Proxy.Type.HTTP) {
            /**
             * HTTP->SECURE_DIRECT->REMOTE
             */
            m_oHttpProxyChannel = HttpProxyChannel.open(m_oProxy, false, false);
            try {
                // Credentials are set before connect so the proxy handshake can use them, and a
                // handshake failure becomes an IOException carrying the proxy channel's
                // description. On any failure the channel is closed, close errors are added as
                // suppressed, and the original exception is rethrown.
                m_oHttpProxyChannel.setProxyUserName(m_sUserID);
                m_oHttpProxyChannel.setProxyPassword(m_sPW);
                m_oHttpProxyChannel.connect(m_oHostAddr, m_iTimeoutInterval);
                if (m_oHttpProxyChannel.isHandshakingFailed()) {
                    throw new IOException(m_oHttpProxyChannel.getHandshakingFailDescription());
                }
            } catch (Exception e) {
                try {
                    m_oHttpProxyChannel.close();
                } catch (IOException eClose) {
                    e.addSuppressed(eClose);
                }
                throw e;
            }

            m_skRChan = m_oHttpProxyChannel;
            m_skWChan = m_oHttpProxyChannel;
            
            SecureChannel secureChannel = SecureChannel.createClientChannel(m_oHttpProxyChannel, m_oHttpProxyChannel);
            if (secureChannel.isOpen()) {
            } else {
                throw new IOException("untrusted Server");
            }
        }
    }

    @Override
    public boolean isNativeNIO() {
        return true;
    }
}
