/*
 * Opens a TCP connection to a target host through a SOCKS or HTTP proxy and exposes it as byte
 * channels. connect builds the Proxy lazily from type, host and port. For SOCKS, a JDK socket
 * tunnels through the proxy; for HTTP, HttpProxySocket does. After that, connect wraps the
 * socket's streams as reader and writer. getSocketChannel always returns null, and the other
 * getters return null until connect succeeds. Equality compares only the proxy and target
 * endpoints.
 */
package net.melroro;

import com.valletro.net.HttpProxySocket;

import com.valletro.util.Strings;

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

class ProxyConnection implements Connection {
    WritableByteChannel writer;
    ReadableByteChannel reader;
    Socket socket;

    Proxy proxy;

    private final Proxy.Type proxyType;
    final String proxyHost;
    final int proxyPort;
    final String username;
    final String password;

    final String targetHost;
    final int targetPort;
    final int timeout;

    InetSocketAddress targetAddress;

    public ProxyConnection(Proxy.Type proxyType,
                           String proxyHost, int proxyPort,
                           String proxyUsername, String proxyPass,
                           String targetHost, int targetPort,
                           int timeoutMs) {
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.username = proxyUsername;
        this.password = proxyPass;

        this.targetHost = targetHost;
        this.targetPort = targetPort;
        timeout = timeoutMs;


    }

    @Override
    public SocketChannel getSocketChannel() {
        return null;
    }

    @Override
    public WritableByteChannel getWriter() {
        return writer;
    }

    @Override
    public void connect() throws Exception {
        // proxyAddr holds the target address, not the proxy's: the socket built on the Proxy
        // reaches the target through the proxy.
        InetSocketAddress proxyAddr = getTargetHost();
        Proxy proxy = getProxy();
        Socket s = null;

        if (proxy.type() == Proxy.Type.SOCKS) {
            // SOCKS credentials are supplied through the process-wide default authenticator.
            if (!Strings.isNullOrEmptyString(username)) {

                final String user = Strings.isNullOrEmptyString(username) ? "" : username;
                final char[] passwd = Strings.isNullOrEmptyString(password) ? new char[0] : password.toCharArray();

                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // Credentials are returned only for requests from this proxy's host and
                        // port; all other requests get null. A later setDefault replaces this
                        // authenticator.
                        if (proxyHost.equalsIgnoreCase(getRequestingHost())
                        && proxyPort == getRequestingPort()) {
                            return new PasswordAuthentication(user, passwd);
                        }
                        return null;
                    }
                });
            }

            // With SO_LINGER on and a linger time of 0, close resets the connection instead of
            // waiting for unsent data. TCP_NODELAY sends small writes at once.
            socket = new Socket(proxy);
            socket.setTcpNoDelay(true);
            socket.setSoLinger(true, 0);
            // This timeout limits each blocking read. The connect call below takes no timeout, so
            // it waits as long as the system allows.
            socket.setSoTimeout(timeout);
            socket.connect(proxyAddr);

            s = socket;
        } else if (proxy.type() == Proxy.Type.HTTP) {
            HttpProxySocket socket = new HttpProxySocket(proxy);
            // On this path the credentials go straight to HttpProxySocket, not through
            // Authenticator.
            socket.setProxyUserName(username);
            socket.setProxyPassword(password);
            socket.setSoTimeout(timeout);
            socket.connect(getTargetHost(), timeout);
            // After a failed handshake the socket is closed and the failure description is thrown
            // as an IOException. The socket field is set only when the handshake succeeds.
            if (socket.isHandshakingFailed()) {
                String reason = socket.getHandshakingFailDescription();
                socket.close();
                throw new IOException(reason);
            }
            s = socket;
            this.socket = socket;
        }

        if (s != null) {
            reader = Channels.newChannel(s.getInputStream());
            // Both branches assign the socket field the same object as s, so reader and writer
            // wrap the streams of one socket.
            writer = Channels.newChannel(socket.getOutputStream());
        }
    }

    @Override
    public ReadableByteChannel getReader() {
        return reader;
    }

    /**
     * Built once and cached. InetSocketAddress resolves proxyHost at this point, and the Proxy
     * constructor throws IllegalArgumentException for type DIRECT.
     */
    public Proxy getProxy() {
        if (proxy == null) {
            InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
            proxy = new Proxy(proxyType, addr);
        }
        return proxy;
    }

    /**
     * Proxy type, credentials and timeout are not compared, so connections that differ only in
     * those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof ProxyConnection) {
            ProxyConnection otherConn = (ProxyConnection)o;

            return proxyHost.equals(otherConn.proxyHost) &&
                    proxyPort == otherConn.proxyPort &&
                    targetHost.equals(otherConn.targetHost) &&
                    targetPort == otherConn.targetPort;

        }

        return false;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public InetSocketAddress getTargetHost() {
        // Created on first use and cached. InetSocketAddress looks up the name when it is created;
        // if the lookup fails, the unresolved address is cached as well.
        if (targetAddress == null) {
            targetAddress = new InetSocketAddress(targetHost, targetPort);
        }
        return targetAddress;
    }
}
