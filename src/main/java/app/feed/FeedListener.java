/*
 * Defines a receiver for named feeds: accepts filters by feed name, and the callbacks deliver
 * snapshots, byte chunks, column-labelled messages, notices, errors and raw packets, each tagged
 * with a short id. Static methods supply the three feed-name constants.
 */
package app.feed;

import java.nio.ByteBuffer;

public interface FeedListener {
    CharSequence FEED_RAW = rawFeedName();

    static CharSequence rawFeedName() {
        return "raw-feed";
    }

    CharSequence FEED_SNAPSHOT = snapshotFeedName();

    static CharSequence snapshotFeedName() {
        return "snapshot-feed";
    }

    CharSequence FEED_PARSED = parsedFeedName();

    static CharSequence parsedFeedName() {
        return "parsed-feed";
    }

    boolean accepts(CharSequence feedName);

    void onSnapshot(short id, ByteBuffer packer, ByteBuffer double_packer, ByteBuffer orderBook);

    void onDataChunk(short id, ByteBuffer chunk);

    void onMessage(short id, CharSequence[] columns, Object... info);

    void onNotice(short id, CharSequence[] columns, Object... info);

    void onError(short id, CharSequence[] columns, Object... info);

    void onPacket(short id, ByteBuffer packet);
}
