/*
 * Client connection to one target host. Reader, writer and socket are null until connect succeeds,
 * and getSocketChannel may return null, as ProxyConnection does.
 */
package net.melroro;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

public interface Connection {
    SocketChannel getSocketChannel();
    WritableByteChannel getWriter();
    void connect() throws Exception;
    ReadableByteChannel getReader();
    Socket getSocket();
    InetSocketAddress getTargetHost();
}
