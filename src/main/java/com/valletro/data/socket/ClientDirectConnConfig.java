package com.valletro.data.socket;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Plain TCP connection config that keeps a host and port, opens a blocking java.net.Socket on each
 * reInit, and exposes the socket's streams as byte channels. The target address is resolved lazily
 * and cached until reset clears it. The socket and channels are null until reInit has run, and
 * this class never sets the SocketChannel field.
 */
class ClientDirectConnConfig implements IClientConnConfig {

    int m_iPort;
    Socket m_sk;
    String m_sHost;
    SocketChannel m_skChan;
    WritableByteChannel m_skWChan;
    ReadableByteChannel m_skRChan;
    InetSocketAddress m_oAddr;

    /**
     * getHostString avoids a reverse lookup, and the given address is kept as the cached target.
     */
    @Deprecated
    public ClientDirectConnConfig(InetSocketAddress oAddr) {
        m_oAddr = oAddr;
        m_sHost = oAddr.getHostString();
        m_iPort = oAddr.getPort();
    }

    public ClientDirectConnConfig(String sHost, int iPort) {
        m_sHost = sHost;
        m_iPort = iPort;
    }

    @Override
    public InetSocketAddress getTargetHost() {
        // Building an InetSocketAddress from a name resolves it now; the cached result is reused
        // until reset.
        if (m_oAddr == null) {
            m_oAddr = new InetSocketAddress(m_sHost, m_iPort);
        }

        return m_oAddr;
    }

    /**
     * The next getTargetHost call resolves the host again.
     */
    public void reset() {
        m_oAddr = null;
    }

    @Override
    public WritableByteChannel getWritableByteChannel() {
        return m_skWChan;
    }

    @Override
    public ReadableByteChannel getReadableByteChannel() {
        return m_skRChan;
    }

    @Override
    public boolean isNativeNIO() {
        return false;
    }

    @Override
    public SocketChannel getSocketChannel() {
        return m_skChan;
    }

    @Override
    public Socket getSocket() {
        return m_sk;
    }

    @Override
    public void reInit() throws Exception {
        // Connects in the constructor and throws on failure, in which case the earlier socket and
        // channel fields stay unchanged.
        m_sk = new Socket(m_sHost, m_iPort);
        m_skWChan = Channels.newChannel(m_sk.getOutputStream());
        m_skRChan = Channels.newChannel(m_sk.getInputStream());
    }

    /**
     * Equality depends only on host and port, so two configs holding different sockets can still
     * be equal.
     */
    public boolean equals(Object obj) {
        return sharedEquals(this, obj);
    }

    static boolean sharedEquals(Object obj1, Object obj2) {
        boolean blResult = true;

        if (obj1 != obj2) {
            if ((obj1 != null) && (obj2 == null)) blResult = false;
            else if ((obj1 == null) && (obj2 != null)) blResult = false;
            else {

                String sHost1 = "", sHost2 = "";
                // The two sentinel ports differ, so a pair in which neither object is a
                // ClientDirectConnConfig never matches. If only one side is a
                // ClientDirectConnConfig, the other side gets a negative port that no real port
                // equals.
                int iPort1 = -999, iPort2 = -998;

                if (obj1 instanceof ClientDirectConnConfig) {
                    ClientDirectConnConfig oConfig = (ClientDirectConnConfig)obj1;
                    sHost1 = oConfig.m_sHost;
                    iPort1 = oConfig.m_iPort;
                }

                if (obj2 instanceof ClientDirectConnConfig) {
                    ClientDirectConnConfig oConfig = (ClientDirectConnConfig)obj2;
                    sHost2 = oConfig.m_sHost;
                    iPort2 = oConfig.m_iPort;
                }

                if (!(sHost1.equals(sHost2) && iPort1 == iPort2)) blResult = false;
            }
        }

        return blResult;
    }
}
