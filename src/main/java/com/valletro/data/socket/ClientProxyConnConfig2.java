package com.valletro.data.socket;

import com.valletro.net.HttpProxyChannel;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.nio.channels.Channels;

/**
 * Proxy config variant with the same SOCKS path as its parent. On the HTTP path it uses the
 * library's HTTP proxy channel, and that channel serves as both read and write channel. That is
 * why isNativeNIO returns true. The inherited socket field is set only on the SOCKS path.
 */
class ClientProxyConnConfig2 extends ClientProxyConnConfig {

    /**
     * Kept so a failed connect can close it; after success both channel fields refer to this
     * object.
     */
    private HttpProxyChannel m_oHttpProxyChannel;

    public ClientProxyConnConfig2(Proxy.Type oProxyType, String sProxyHost, int iProxyPort,
    String sUserID, String sPW, String sHost, int iPort, int iTimeoutInterval) {
        super(oProxyType, sProxyHost, iProxyPort, sUserID, sPW, sHost, iPort, iTimeoutInterval);
    }

    @Override
    public void reInit() throws Exception {
        InetSocketAddress addr = getTargetHost();
        Proxy oProxy = getProxy();

        // These steps copy the parent's SOCKS branch, so a change to one branch likely needs the
        // same change in the other.
        if (oProxy.type() == Proxy.Type.SOCKS) {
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
            m_sk.setSoLinger(true, 0); // Linger 0 sec on close()
            m_sk.setSoTimeout(m_iTimeoutInterval);
            m_sk.connect(addr);

            m_skRChan = Channels.newChannel(m_sk.getInputStream());
            m_skWChan = Channels.newChannel(m_sk.getOutputStream());
        }
        else if (oProxy.type() == Proxy.Type.HTTP) {

            m_oHttpProxyChannel = HttpProxyChannel.open(oProxy, false, false);
            m_oHttpProxyChannel.setProxyUserName(m_sUserID);
            m_oHttpProxyChannel.setProxyPassword(m_sPW);
            try {
                // The handshake failure becomes an IOException inside the try, so the catch below
                // closes the channel for both kinds of failure.
                m_oHttpProxyChannel.connect(addr, m_iTimeoutInterval);
                if (m_oHttpProxyChannel.isHandshakingFailed()) {
                    throw new IOException(m_oHttpProxyChannel.getHandshakingFailDescription());
                }
            } catch (Exception e) {
                m_oHttpProxyChannel.close();
                // Rethrown unchanged after closing, so callers see the original error.
                throw e;
            }

            // Channel fields are assigned only after a successful handshake.
            m_skRChan = m_oHttpProxyChannel;
            m_skWChan = m_oHttpProxyChannel;
        }
    }

    /**
     * Returning true makes ClientSSLConnConfig refuse to wrap this config.
     */
    @Override
    public boolean isNativeNIO() {
        return true;
    }
}
