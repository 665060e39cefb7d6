package com.valletro.data.socket;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * How a socket client reaches its server: reInit (re)opens the link, after which the channels,
 * socket and target host describe it. isNativeNIO tells whether the channels belong to a
 * SocketChannel rather than wrap the socket's streams.
 */
public interface IClientConnConfig {

    InetSocketAddress getTargetHost();

    ReadableByteChannel getReadableByteChannel();

    WritableByteChannel getWritableByteChannel();

    SocketChannel getSocketChannel();

    Socket getSocket();

    void reInit() throws Exception;

    boolean isNativeNIO();
}
