/*
 * Connection that forwards every call unchanged to the Connection it wraps. A subclass that
 * overrides one method keeps the delegate's behaviour for all the others.
 */
package net.melroro;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

public class ConnectionWrapper implements Connection {

    /**
     * Set once in the constructor; a null delegate is not checked and fails at the first forwarded
     * call.
     */
    private final Connection delegate;

    public ConnectionWrapper(Connection delegate) {
        this.delegate = delegate;
    }

    @Override
    public SocketChannel getSocketChannel() {
        return delegate.getSocketChannel();
    }

    @Override
    public WritableByteChannel getWriter() {
        return delegate.getWriter();
    }

    @Override
    public void connect() throws Exception {
        // Because connect runs on the delegate, the reader, writer and socket returned later all
        // come from the delegate's state.
        delegate.connect();
    }

    @Override
    public ReadableByteChannel getReader() {
        return delegate.getReader();
    }

    @Override
    public Socket getSocket() {
        return delegate.getSocket();
    }

    @Override
    public InetSocketAddress getTargetHost() {
        return delegate.getTargetHost();
    }
}
