package com.valletro.net;

import java.io.IOException;

/**
 * The HTTP proxy did not open the tunnel (CONNECT refused, malformed reply or time-out); the
 * message carries the reasons the handshake collected.
 */
public class HttpProxyHandshakingException extends IOException {

    public HttpProxyHandshakingException(String message, Throwable cause) {
        super(message, cause);
    }
}
