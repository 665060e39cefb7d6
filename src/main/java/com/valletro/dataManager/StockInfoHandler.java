/*
 * Writes one request naming every security, then decodes each reply kind into the cache layer-0
 * entry of the security it names. While writing, decodeBody records under code 1, for each
 * underlying, a list of the securities that follow it. readUnderlying looks that list up again to
 * pass a new underlying price on to each follower. Every reader consumes its whole record before
 * it checks whether the entry exists, so the buffer stays aligned when a security is not cached.
 * Entries are written while holding their own lock, except the underlying's price in
 * readUnderlying.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import app.chart.StockData;
import app.params.Criteria;
import app.request.IndicatorRequest;
import chart.IndicatorCalculator;
import com.valletro.calculator.DataCalculator;
import com.valletro.struc.Market;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the multi-quote streaming request (1) and its replies: the first full quote of each
 * security (2), live updates (3), the bid and ask books (4, 5) and the underlying's price (6). The quotes land in the comm-info
 * entries of cache layer 0 (CommInfoManager).
 */
class StockInfoHandler extends AbstractRequestHandler {

    /**
     * The request code and the five reply codes that encodeRecord dispatches on.
     */
    private final short[] supportedCodes = { 1, 2, 3, 4, 5, 6 };

    StockInfoHandler() {
        super("StockInfoHandler");
    }

    @Override
    public short[] getFields() {
        return supportedCodes;
    }

    @Override
    public short getLength(short code) {
        return 997;
    }

    @Override
    public int getIndex(short code) {
        return 0;
    }

    /**
     * One request carries every security.
     */
    @Override
    public boolean isSupported(short code) {
        return true;
    }

    @Override
    public boolean isRequired(short code) {
        return true;
    }

    /**
     * Window id, level, minute of the nominal asked, count, then a security and its underlying
     * each: 7 + 8n bytes.
     */
    @Override
    public int sizeOf(short code, Criteria e) {
        // Only the request has a size: 3 names need 7 + 3 * 8 = 31 bytes. Reply codes give 0.
        return code == 1 ? 7 + e.names().length * 8 : 0;
    }

    /**
     * Writes request 1. Each underlying keeps the securities that follow it, so that its price
     * (reply 6) reaches them.
     */
    @Override
    public byte decodeBody(IMDFClient num, CacheEngine cache, short code, ByteBuffer b, Criteria e) {
        final String[] names = e.names();
        // Returns 5 and writes nothing unless this is the request code with at least one name,
        // carried by an IndicatorRequest, since only that type has the level and the underlyings.
        if (code != 1 || names == null || names.length == 0 || !(e instanceof IndicatorRequest)) {
            return 5;
        }
        final IndicatorRequest r = (IndicatorRequest) e;
        clearMsgMap(code);
        writeByte(b, MarketCodes.nextSequenceId());
        b.put(r.level);
        // Passes 5 as the default value. A stored value that is not a Byte makes the cast throw
        // ClassCastException.
        b.put(((Byte) AppRegistry.getCurrent().getValue("MINUTE_OF_LAST_NOMINAL_REQ", Byte.valueOf((byte) 5))).byteValue());
        b.putInt(names.length);
        for (int i = 0; i < names.length; i++) {
            int sid = lookupWinId(names[i]);
            // An unknown name is sent as 0 rather than -1, and a security sent as 0 is never given
            // an underlying.
            if (sid == -1) {
                sid = 0;
            }
            int underlying = -1;
            // Underlyings are matched to names by index. A missing or shorter array, or a null
            // slot, leaves -1.
            if (sid != 0 && r.underlyings != null && i < r.underlyings.length && r.underlyings[i] != null) {
                underlying = lookupWinId(r.underlyings[i]);
            }
            b.putInt(sid);
            b.putInt(underlying);
            // Only a found underlying (a positive id) gets a follower entry, so 0 and -1 are never
            // registered.
            if (underlying > 0) {
                // Keyed by code 1, level 0 and the underlying id, the same key readUnderlying
                // uses. A new list is registered before the id is added to it.
                List<Integer> children = (List<Integer>) getFirstValueAt(code, (byte) 0, underlying);
                if (children == null) {
                    children = new ArrayList<>();
                    addEntry(code, underlying, null, (byte) 0, children);
                }
                children.add(sid);
            }
        }
        return 1;
    }

    @Override
    public byte encodeRecord(IMDFClient num, CacheEngine cache, short code, ByteBuffer header, ByteBuffer b, Criteria e) {
        switch (code) {
            case 2:
                return readFirstQuotes(cache, b);
            case 3:
                return readUpdate(cache, b);
            case 4:
            case 5:
                return readBook(cache, code, b);
            case 6:
                return readUnderlying(cache, b);
            default:
                return 5;
        }
    }

    /**
     * Per security: the live data, the last trade's volume, the book, the underlying's price and
     * the price some minutes ago, and for futures the contract's figures.
     */
    private byte readFirstQuotes(CacheEngine cache, ByteBuffer b) {
        // The leading byte is read and discarded.
        readByte(b);
        final int count = b.getInt();
        for (int i = 0; i < count; i++) {
            final int sid = b.getInt();
            // May be null. Reading continues anyway so that the next security starts at the right
            // offset.
            final StockData d = cache.get(0, sid, null);
            readLiveData(b, d, false);
            final long lastTradeVolume = b.getLong();
            final byte level = b.get();
            final byte category = MarketCodes.toCategory(sid);
            final boolean china = category == 0 || category == 1;
            final CharSequence name = MarketCodes.formatCode(sid);
            // Only readQueue uses this, and only for codes outside categories 0 and 1.
            final IndicatorCalculator spreads = (IndicatorCalculator) AppRegistry.getCurrent().getLegacyDataMaster(16, Market.UNDEFINED);
            final Object[] bids = readQueue(b, level, china, spreads, name, true);
            final Object[] asks = readQueue(b, level, china, spreads, name, false);
            final float underlyingNominal = b.getFloat();
            final float nominalBefore = b.getFloat();
            // The flag is the character '1', not the number 1. When it is set, 26 more bytes
            // follow, and two of the ints are skipped.
            final boolean futures = b.get() == '1';
            int deliveryDate = 0;
            float settlement = 0;
            int grossOpenInterest = 0;
            float eas = 0;
            float cop = 0;
            if (futures) {
                b.getInt();
                deliveryDate = b.getShort();
                settlement = b.getFloat();
                b.getInt();
                grossOpenInterest = b.getInt();
                eas = b.getFloat();
                cop = b.getFloat();
            }
            // The skip comes only after the whole record is consumed, so the loop stays aligned.
            if (d == null) {
                continue;
            }
            synchronized (d) {
                d.setLong(60007, lastTradeVolume);
                d.setObject(210001, bids[0]);
                d.setObject(210003, bids[1]);
                d.setObject(210005, bids[2]);
                d.setObject(210002, asks[0]);
                d.setObject(210004, asks[1]);
                d.setObject(210006, asks[2]);
                d.setFloat(100309, underlyingNominal);
                // Uses the price readLiveData just wrote as the current price, so readLiveData
                // must run before this line.
                d.setFloat(100017, DataCalculator.calculateFastChangePct(nominalBefore, d.getFloat(100009)));
                if (futures) {
                    d.setFloat(100400, grossOpenInterest);
                    d.setFloat(100409, settlement);
                    d.setFloat(100421, settlement);
                    d.setFloat(100413, cop);
                    d.setFloat(100420, eas);
                    d.setInt(30400, deliveryDate);
                    // the delivery date is MMDD
                    if (deliveryDate / 100 > 0) {
                        // For example, a delivery date of 1225 stores 1225 / 100 = 12. A value
                        // under 100 leaves the field unchanged.
                        d.setInt(30401, deliveryDate / 100);
                    }
                }
                // Derived fields need the live data and the underlying price set above. Computed
                // fields need the six book arrays.
                BaseDialog.applyDerivedFields(d);
                BaseDialog.applyComputedFields(d);
            }
        }
        // A trailing int after all the securities, read and discarded. The other readers skip a
        // trailing int in the same way.
        b.getInt();
        return 1;
    }

    private byte readUpdate(CacheEngine cache, ByteBuffer b) {
        // An update carries only the live data, so the book and the underlying price keep their
        // last values.
        final StockData d = cache.get(0, b.getInt(), null);
        readLiveData(b, d, true);
        b.getInt();
        if (d == null) {
            return 1;
        }
        synchronized (d) {
            // Only the price-based fields are refreshed, because an update leaves the book, and so
            // the computed fields, unchanged.
            BaseDialog.applyDerivedFields(d);
        }
        return 1;
    }

    /**
     * Code 4 carries the bid side and code 5 the ask side. The same reader writes each one to its
     * own three fields.
     */
    private byte readBook(CacheEngine cache, short code, ByteBuffer b) {
        final int sid = b.getInt();
        final byte level = b.get();
        final byte category = MarketCodes.toCategory(sid);
        final IndicatorCalculator spreads = (IndicatorCalculator) AppRegistry.getCurrent().getLegacyDataMaster(16, Market.UNDEFINED);
        final Object[] queue = readQueue(b, level, category == 0 || category == 1, spreads, MarketCodes.formatCode(sid), code == 4);
        b.getInt();
        final StockData d = cache.get(0, sid, null);
        if (d == null) {
            return 1;
        }
        synchronized (d) {
            d.setObject(code == 4 ? 210001 : 210002, queue[0]);
            d.setObject(code == 4 ? 210003 : 210004, queue[1]);
            d.setObject(code == 4 ? 210005 : 210006, queue[2]);
            // applyComputedFields returns early while either side is null, so the computed fields
            // appear only once both books have arrived.
            BaseDialog.applyComputedFields(d);
        }
        return 1;
    }

    private byte readUnderlying(CacheEngine cache, ByteBuffer b) {
        final int uid = b.getInt();
        final float nominal = b.getFloat();
        b.getInt();
        final StockData underlying = cache.get(0, uid, null);
        if (underlying == null) {
            return 1;
        }
        // Set before the followers are visited, because linkRelated reads this price and skips any
        // follower when it is 0.
        underlying.setFloat(100009, nominal);
        // The follower list decodeBody registered for this id. Null means no requested security
        // named this underlying.
        final List<Integer> children = (List<Integer>) getFirstValueAt((short) 1, (byte) 0, uid);
        if (children != null) {
            // Each follower is locked on its own entry. linkRelated ignores a follower that is the
            // underlying itself.
            for (Integer sid : children) {
                final StockData d = cache.get(0, sid, null);
                if (d != null) {
                    synchronized (d) {
                        BaseDialog.linkRelated(underlying, d);
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Trade code, day high, low, last, open, volume, turnover, IEP and IEV. An update works out
     * the last trade's volume from the volume before it.
     */
    private void readLiveData(ByteBuffer b, StockData d, boolean update) {
        b.get();
        final float high = b.getFloat();
        final float low = b.getFloat();
        final float last = b.getFloat();
        final float open = b.getFloat();
        final long volume = b.getLong();
        final long turnover = b.getLong();
        final float iep = b.getFloat();
        final long iev = b.getLong();
        if (d == null) {
            return;
        }
        synchronized (d) {
            d.setFloat(100007, high);
            d.setFloat(100008, low);
            d.setFloat(100006, open);
            // For example, a held volume of 1,000 and an update of 1,300 store a last-trade volume
            // of 300. A first quote, a zero held volume, or a volume that is not higher keeps the
            // old value.
            if (update && d.getLong(60005) != 0L && d.getLong(60005) < volume) {
                d.setLong(60007, volume - d.getLong(60005));
            }
            d.setLong(60005, volume);
            d.setLong(60006, turnover);
            d.setFloat(100002, iep);
            d.setLong(60003, iev);
            d.setFloat(100009, last);
        }
    }

    /**
     * Best price, then per level a float and a volume. A China security's float is the level's
     * price; elsewhere it is the broker count and the prices come from the spread table.
     */
    private Object[] readQueue(ByteBuffer b, byte level, boolean china, IndicatorCalculator spreads, CharSequence name, boolean bid) {
        final float best = b.getFloat();
        // For categories 0 and 1 the prices are read from the record. Otherwise the spread table
        // builds them from the best price, using computeLine for bids and computeBands for asks,
        // and the array length is whatever it returns. A level of 0 reads no per-level data.
        final float[] prices = china ? new float[level] : bid ? spreads.computeLine(name, best) : spreads.computeBands(name, best);
        final long[] volumes = new long[level];
        final int[] brokers = new int[level];
        for (int i = 0; i < level; i++) {
            if (china) {
                prices[i] = b.getFloat();
            } else {
                // The broker count arrives as a float and is truncated to an int. For China
                // securities it stays 0.
                brokers[i] = (int) b.getFloat();
            }
            volumes[i] = b.getLong();
        }
        // Always returned in the order prices, volumes, brokers, which the callers map to the
        // three fields of a side.
        return new Object[] { prices, volumes, brokers };
    }
}
