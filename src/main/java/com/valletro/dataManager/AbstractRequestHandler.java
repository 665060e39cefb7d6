/*
 * Tracks, for each message type, the requested indexes that the inherited entry bookkeeping
 * returns, and writes them into a response buffer. indexOf parses the request names, stores the
 * indexes that legacyWrap returns and reports the byte size. decodeHeader must follow for the same
 * type, and it writes exactly that layout. onTimeout releases an expired entry and reports whether
 * it was still held.
 */
package com.valletro.dataManager;

import gnu.trove.TShortObjectHashMap;
import app.params.Criteria;
import app.params.WorkingSetHandler;
import java.nio.ByteBuffer;

abstract class AbstractRequestHandler extends WorkingSetHandler<IMDFClient> implements IMDFClient.MessageHandler {

    /**
     * Maps a message type to an int[] of indexes. indexOf writes it, overwriting any earlier list
     * for that type, and decodeHeader reads it.
     */
    private final TShortObjectHashMap requests = new TShortObjectHashMap<>();

    public AbstractRequestHandler(String string) {
        super(string);
    }

    /**
     * Single-index form of {@link #legacyEncodeAll}.
     */
    @Deprecated
    protected final int[] legacyEncode(short type, int msgIndex, byte flags, Object requestObject) {
        return legacyEncodeAll(type, new int[]{msgIndex}, flags, requestObject);
    }

    @Deprecated
    protected final int[] legacyEncodeAll(short type, int[] indexes, byte flags, Object requestObject) {
        return addEntries(type, indexes, null, flags, requestObject);
    }

    protected final boolean isFlagSet(byte flags) {
        return MarketCodes.isSpecialCategory(flags);
    }

    @Deprecated
    protected final boolean legacyCheck(short type, byte flags, int msgIndex) {
        return this.hasEntry(type, flags, msgIndex, null);
    }

    @Override
    public byte decodeHeader(IMDFClient app, CacheEngine dataManager, short type, ByteBuffer out, Criteria args) {
        // If indexOf stored no list for this type, nothing is written and 5 is returned; otherwise
        // the result is 1.
        int[] value = (int[]) requests.get(type);
        if (value != null) {
            int len = value.length;
            // Writes 2 + 1 + 4 + 8 bytes per index: the type, a zero byte, the count, and then
            // each index paired with a zero int.
            out.putShort(type);
            out.put((byte) 0);
            out.putInt(len);
            for (int i = 0; i < len; i++) {
                out.putInt(value[i]);
                out.putInt(0);
            }
        } else {
            return 5;
        }
        return 1;
    }

    @Override
    public byte onTimeout(IMDFClient app, CacheEngine dataManager, short type, int idx, Object args, byte os, Object value) {
        // Returns 1 and logs TIMEOUT when the entry was still held and is now released. Returns 5
        // and logs NOTIMEOUT when the entry was already gone.
        if (this.releaseEntryWithParam(type, os, idx, args)) {
            logWinEventParam("TIMEOUT", "Expired Request", type, os, idx, value);
            return 1;
        } else {
            logWinEventParam("NOTIMEOUT", "Already done", type, os, idx, value);
            return 5;
        }
    }

    @Deprecated
    protected int[] legacyWrap(short type, byte os, int[] indexes) {
        return releaseEntries(type, os, indexes, null, false);
    }

    @Override
    public int indexOf(short msgId, Criteria args) {
        int[] indexes = MarketCodes.parseCodes(args.names());
        int[] unHandledIndexes = this.legacyWrap(msgId, (byte) 0, indexes);
        this.requests.put(msgId, unHandledIndexes);
        if (unHandledIndexes.length == 0) {
            return 0;
        } else {
            // Matches decodeHeader's layout: 3 indexes give 7 + 24 = 31 bytes, while an empty
            // result gives 0.
            return 7 + (8 * unHandledIndexes.length);
        }
    }
}
