/*
 * Forwards each IClientConnConfig call unchanged to the configuration given at construction and
 * keeps no connection state of its own. A subclass overrides only the calls it alters and inherits
 * the rest.
 */
package com.valletro.data.socket;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Passes every call to the wrapped configuration, so a subclass changes only what it overrides
 * (an SSL or a compressed layer over the wrapped link).
 */
abstract class ClientConnConfigWrapper implements IClientConnConfig {

    /**
     * Set once by the constructor and never replaced; if it is null, every forwarded call throws
     * NullPointerException.
     */
    private final IClientConnConfig m_oConnConfig;

    ClientConnConfigWrapper(IClientConnConfig oConnConfig) {
        m_oConnConfig = oConnConfig;
    }

    @Override
    public InetSocketAddress getTargetHost() {
        return m_oConnConfig.getTargetHost();
    }

    @Override
    public ReadableByteChannel getReadableByteChannel() {
        return m_oConnConfig.getReadableByteChannel();
    }

    @Override
    public WritableByteChannel getWritableByteChannel() {
        return m_oConnConfig.getWritableByteChannel();
    }

    @Override
    public SocketChannel getSocketChannel() {
        return m_oConnConfig.getSocketChannel();
    }

    @Override
    public Socket getSocket() {
        return m_oConnConfig.getSocket();
    }

    /**
     * Nothing is cached here, so after a reopen the getters return whatever the wrapped
     * configuration now reports.
     */
    @Override
    public void reInit() throws Exception {
        m_oConnConfig.reInit();
    }

    @Override
    public boolean isNativeNIO() {
        return m_oConnConfig.isNativeNIO();
    }
}
