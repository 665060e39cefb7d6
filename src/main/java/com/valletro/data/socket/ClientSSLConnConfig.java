package com.valletro.data.socket;

import android.os.Build;

import com.valletro.util.ExceptionUtilities;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Wraps another connection config and layers TLS over the socket that config opens. reInit first
 * lets the wrapped config connect. It then creates an SSLSocket over that socket with autoClose
 * set, so closing the TLS socket also closes the plain one, and checks the server's host name. The
 * read and write channels and getSocket then refer to the TLS socket. Wrapped configs that report
 * native NIO are refused in the constructor.
 */
class ClientSSLConnConfig extends ClientConnConfigWrapper {

    private Socket m_skSSL;
    private final SSLContext m_ctxSSL;
    private WritableByteChannel m_skWChan;
    private ReadableByteChannel m_skRChan;

    public ClientSSLConnConfig(SSLContext ctxSSL, IClientConnConfig oConfig) {
        super(oConfig);
        m_ctxSSL = ctxSSL;

        if (oConfig.isNativeNIO()) {
            ExceptionUtilities.throwUnsupportedOp("Does not support wrapped NIO-based connection config");
        }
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
    public Socket getSocket() {
        return m_skSSL;
    }

    @Override
    public void reInit() throws Exception {
        super.reInit();
        InetSocketAddress addr = super.getTargetHost();
        // The host name taken from the target address is the name the server certificate must
        // match.
        SSLSocket skSSL = (SSLSocket) m_ctxSSL.getSocketFactory().createSocket(super.getSocket(), addr.getHostName(), addr.getPort(), true);
        // From API 24, HTTPS endpoint identification makes the handshake reject a certificate
        // whose name does not match the host.
        if (Build.VERSION.SDK_INT >= 24) {
            SSLParameters params = skSSL.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            skSSL.setSSLParameters(params);
        } else {
            // SSLParameters.setEndpointIdentificationAlgorithm is API 24; before it, check the
            // name after the handshake.
            skSSL.startHandshake();
            // On failure the TLS socket is closed; because autoClose was true, this also closes
            // the wrapped socket.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(addr.getHostName(), skSSL.getSession())) {
                skSSL.close();
                throw new SSLPeerUnverifiedException("Host name not verified: " + addr.getHostName());
            }
        }
        // Fields are set only after the checks pass, so a failed check leaves the previous socket
        // and channels in place.
        m_skSSL = skSSL;
        m_skRChan = Channels.newChannel(m_skSSL.getInputStream());
        m_skWChan = Channels.newChannel(m_skSSL.getOutputStream());
    }

    @Override
    public boolean isNativeNIO() {
        return false;
    }
}
