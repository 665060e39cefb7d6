/*
 * Plain TCP connection to a host and port; connect wraps the socket's streams as byte channels.
 * The target address is created once and cached, and equality compares host and port only.
 * socketChannel is never assigned in this class, so getSocketChannel returns null.
 */
package net.melroro;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Objects;

class SocketConnection implements Connection {
    WritableByteChannel writer;
    ReadableByteChannel reader;
    Socket socket;
    SocketChannel socketChannel;

    final String host;
    final int port;
    final int timeout;

    InetSocketAddress resolvedAddress;

    public SocketConnection(String targetHost, int targetPort, int timeoutMs) {
        host = targetHost;
        port = targetPort;
        timeout = timeoutMs;
    }

    /**
     * Returns true for the same reference and false when exactly one side is null. Otherwise it is
     * true only when both objects are SocketConnection with equal host (null-safe) and equal port.
     * A SocketConnection compared with a ProxyConnection to the same target is never equal.
     */
    static boolean sameEndpoint(Object me, Object other) {
        if (me == other) {
            return true;
        }

        if (me != null && other == null) {
            return false;
        }

        if (me == null && other != null) {
            return false;
        }

        // These placeholder values are read only when me is a SocketConnection, and in that case
        // they are overwritten first.
        String targetHost = "";
        int targetPort = -999;

        if (me instanceof SocketConnection) {
            SocketConnection meConnection = (SocketConnection) me;
            targetHost = meConnection.host;
            targetPort = meConnection.port;
        }

        if (other instanceof SocketConnection) {
            SocketConnection otherConnection = (SocketConnection) other;
            return me instanceof SocketConnection && Objects.equals(targetHost, otherConnection.host)
                    && targetPort == otherConnection.port;
        }

        return false;
    }

    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    @Override
    public WritableByteChannel getWriter() {
        return writer;
    }

    @Override
    public void connect() throws Exception {
        socket = new Socket();
        // Both timeouts are in milliseconds and 0 means no limit. setSoTimeout bounds each later
        // read, and the second connect argument bounds the connect itself.
        socket.setSoTimeout(timeout);
        socket.connect(getTargetHost(), timeout);
        // Reader and writer wrap the socket's streams, so they stay null unless connect succeeds.
        writer = Channels.newChannel(socket.getOutputStream());
        reader = Channels.newChannel(socket.getInputStream());
    }

    @Override
    public ReadableByteChannel getReader() {
        return reader;
    }

    @Override
    public boolean equals(Object object) {
        return sameEndpoint(this, object);
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public InetSocketAddress getTargetHost() {
        // Created on first use and cached, including an unresolved address when the name lookup
        // fails.
        if (resolvedAddress == null) {
            resolvedAddress = new InetSocketAddress(host, port);
        }
        return resolvedAddress;
    }
}
