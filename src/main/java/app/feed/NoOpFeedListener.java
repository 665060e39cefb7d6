/*
 * Implements FeedListener with every callback empty and accepts returning false for any name, so
 * it can fill a listener slot without reacting to anything.
 */
package app.feed;

import java.nio.ByteBuffer;

public final class NoOpFeedListener implements FeedListener {
    @Override
    public boolean accepts(CharSequence feedName) {
        return false;
    }

    @Override
    public void onSnapshot(short id, ByteBuffer packer, ByteBuffer double_packer, ByteBuffer orderBook) { }

    @Override
    public void onDataChunk(short id, ByteBuffer chunk) { }

    @Override
    public void onMessage(short id, CharSequence[] columns, Object... info) { }

    @Override
    public void onNotice(short id, CharSequence[] columns, Object... info) { }

    @Override
    public void onError(short id, CharSequence[] columns, Object... info) { }

    @Override
    public void onPacket(short id, ByteBuffer packet) { }
}
