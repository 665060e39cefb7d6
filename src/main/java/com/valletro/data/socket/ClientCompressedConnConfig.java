/*
 * Wraps another connection config so that reads go through a block-decompressing input stream over
 * the socket of the base class. Writes and everything not overridden are left to the base class.
 */
package com.valletro.data.socket;

import com.valletro.net.CompressedBlockInputStream;

import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

class ClientCompressedConnConfig extends ClientConnConfigWrapper {

    public ClientCompressedConnConfig(IClientConnConfig oConnConfig) {
        super(oConnConfig);
    }

    ReadableByteChannel m_skRChan;

    @Override
    public ReadableByteChannel getReadableByteChannel() {
        return m_skRChan;
    }

    @Override
    public void reInit() throws Exception {
        super.reInit();
        // Must come after super.reInit() so the base socket exists for this connection; until the
        // first reInit the read channel is null.
        m_skRChan = Channels.newChannel(
            new CompressedBlockInputStream(
                super.getSocket().getInputStream()
            )
        );
    }
}
