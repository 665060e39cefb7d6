/*
 * Handles a fixed list of control codes: sizeOf gives a body length per code, decodeBody writes
 * request bodies and encodeRecord reads responses. The sizes match what the handlers read or write
 * for the same code: 1 byte for 998, 8 for 996, 4 for 995 and 3 for 993. Every code is reported as
 * supported and required.
 */
package com.valletro.dataManager;

import app.feed.FeedListener;
import app.params.Criteria;
import app.request.SymbolRequest;
import com.valletro.util.ProviderRegistry;

import java.nio.ByteBuffer;

class ControlMessageHandler extends AbstractRequestHandler {

    /**
     * Returned by getFields; 994 is listed here but has no case of its own in any switch.
     */
    private final short[] codes = new short[]{
            998,
            997,
            988,
            996,
            995,
            994,
            993,
            992,
    };

    ControlMessageHandler() {
        super("Control");
    }

    @Override
    public boolean isSupported(final short code) {
        return true;
    }

    /**
     * Puts the flag byte '1' ahead of the fixed pair, which gives the 3 bytes that sizeOf(993)
     * reports.
     */
    private final byte writeKeepAlive(
            final short code,
            final ByteBuffer buffer, final SymbolRequest request) {

        final byte ft;

        ft = '1';

        buffer.put(ft);
        request.symbol.getBytes();

        // allways 'AA'
        buffer.put(new byte[]{
                'A', 'A'
        });

        return 1;
    }

    /**
     * Accepts only G, Z, D or R as the first response byte and returns 1; any other byte is logged
     * and gives 2. The byte is consumed in both cases.
     */
    private final byte checkResponse(final short code, final ByteBuffer resp) {
        final byte ft = resp.get();
        if (ft != 'G' && ft != 'Z' && ft != 'D' && ft != 'R') {
            log("Fail to process server control response :" + (char) ft);

            return 2;
        }
        log("Processing server control response successfully : " + ft);
        return 1;
    }

    /**
     * Each int is split by decimal digits: the date as year*10000 + month*100 + day, and the time
     * the same way, so 93005 gives 9, 30 and 5. The parts set the provider's clock, and the raw
     * ints reach the session listener only if it accepts parsed feeds.
     */
    private final byte handleDateTime(final IMDFClient client, final int providerId,
                                      final short code, final ByteBuffer buf) {
        final int date = buf.getInt();
        final int time = buf.getInt();

        final int year = date / 10000;
        final int month = (date / 100) % 100;
        final int day = date % 100;

        final int hour = time / 10000;
        final int minute = (time / 100) % 100;
        final int second = time % 100;

        ProviderRegistry.get(providerId).setTime(year, month, day, hour, minute, second);

        final FeedListener fl = client.getSession();
        if (fl.accepts(FeedListener.FEED_PARSED)) {
            fl.onMessage(code, new String[]{
                    "date",
                    "time"
            }, date, time);
        }

        return 1;
    }

    /**
     * Consumes one int and discards its value, which keeps the buffer aligned for what follows.
     */
    private final byte skipInt(final int providerId, final short code,
                               final ByteBuffer buf) {
        buf.getInt();

        return 1;
    }

    @Override
    public final boolean isRequired(final short code) {
        return true;
    }

    @Override
    public final int sizeOf(final short code, final Criteria request) {
        switch (code) {
            case 998:

                return 1;
            default:
            // The default label shares the 988 branch, so 994 and any unlisted code also get a
            // zero-length body.
            case 988: // server keep alive, do not send request

                return 0;
            case 997:

                return 7;
            case 996:

                return 8;
            case 995:

                return 4;
            case 993: // 1 flag byte + 'AA'

                return 3;
            case 992:

                return 21;
        }

    }

    @Override
    public short getLength(final short code) {
        // Returns 997 for every code.
        return 997;
    }

    @Override
    public short[] getFields() {
        return codes;
    }

    @Override
    public final int getIndex(final short code) {
        return 0;
    }

    /**
     * 988 produces no body and returns 1, 993 writes the keep-alive body, and every other code
     * returns 5 without touching the buffer.
     */
    @Override
    public byte decodeBody(final IMDFClient client, final CacheEngine dm,
                              final short code, final ByteBuffer buf, final Criteria request) {
        switch (code) {
            case 988:
                return 1;

            case 993:
                return writeKeepAlive(code, buf, (SymbolRequest) request);

            default:
                return 5;
        }

    }

    /**
     * Only 998, 996 and 995 read from resp; the other codes return a fixed value and leave both
     * buffers untouched.
     */
    @Override
    public byte encodeRecord(final IMDFClient client, final CacheEngine dm,
                               final short code, final ByteBuffer req, final ByteBuffer resp, final Criteria request) {
        switch (code) {
            case 998:
                return checkResponse(code, resp);

            case 997:
                return 7;

            case 996:
                return handleDateTime(client, client.getRetries(), code, resp);

            case 995:
                return skipInt(client.getRetries(), code, resp);

            case 993:
                return 10;

            case 992:
                return 21;

            default:
                return 0;
        }
    }
}
