/*
 * Sets up a direct client connection. reInit opens a blocking NIO socket channel to the fixed
 * target address, performs the secure-channel client handshake on it, and publishes that same
 * channel for reading and writing along with its socket. The read, write and socket getters return
 * null until a reInit completes, and each successful reInit replaces their values.
 */
package com.valletro.dataManager;

import com.valletro.data.socket.IClientConnConfig;
import com.valletro.securechannel.SecureChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

public class MDFClientSecureDirectConnConfig implements IClientConnConfig {

    private Socket m_sk;
    private SocketChannel m_skChan;
    private ReadableByteChannel m_skRChan;
    private WritableByteChannel m_skWChan;
    final InetSocketAddress m_oAddr;

    public MDFClientSecureDirectConnConfig(InetSocketAddress oAddr) {
        m_oAddr = oAddr;
    }

    @Override
    public InetSocketAddress getTargetHost() {
        return m_oAddr;
    }

    @Override
    public ReadableByteChannel getReadableByteChannel() {
        return m_skRChan;
    }

    @Override
    public WritableByteChannel getWritableByteChannel() {
        return m_skWChan;
    }

    @Override
    public SocketChannel getSocketChannel() {
        return m_skChan;
    }

    @Override
    public Socket getSocket() {
        return m_sk;
    }

    /**
     * If connecting fails, the new channel is closed, any close error is attached to the original
     * exception as suppressed, and the original is rethrown. After a successful handshake only the
     * raw socket channel is kept, not the SecureChannel object.
     */
    @Override
    public void reInit() throws Exception {
        m_skChan = SocketChannel.open();
        try {
            m_skChan.configureBlocking(true);
            m_skChan.connect(m_oAddr);
        } catch (Exception e) {
            try {
                m_skChan.close();
            } catch (Exception ce) {
                e.addSuppressed(ce);
            }
            throw e;
        }
        SecureChannel secureChannel = SecureChannel.createClientChannel(m_skChan, m_skChan);
        if (secureChannel.isOpen()) {
        } else {
            throw new IOException("untrusted Server");
        }

        m_skWChan = m_skChan;
        m_skRChan = m_skChan;

        m_sk = m_skChan.socket();
    }

    @Override
    public boolean isNativeNIO() {
        return true;
    }
}
