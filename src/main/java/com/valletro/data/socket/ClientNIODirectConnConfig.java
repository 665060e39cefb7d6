package com.valletro.data.socket;

import java.nio.channels.SocketChannel;

/**
 * Direct config variant that connects a blocking SocketChannel and uses that one channel for both
 * reads and writes. The socket is taken from the channel.
 */
class ClientNIODirectConnConfig extends ClientDirectConnConfig {

    ClientNIODirectConnConfig(String sHost, int iPort) {
        super(sHost, iPort);
    }

    @Override
    public void reInit() throws Exception {
        // Clears the cached address so each reconnect resolves the host again.
        reset();
        m_skChan = SocketChannel.open();
        try {
            m_skChan.configureBlocking(true);
            m_skChan.connect(getTargetHost());
        } catch (Exception e) {
            // Closes the channel on failure; an error from close is attached as suppressed to the
            // original exception.
            try {
                m_skChan.close();
            } catch (Exception ce) {
                e.addSuppressed(ce);
            }
            throw e;
        }
        m_skWChan = m_skChan;
        m_skRChan = m_skChan;
        m_sk = m_skChan.socket();
    }
}
