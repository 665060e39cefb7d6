/*
 * Keeps the bars of one stock in the inherited store as rows of seven values (time, open, high,
 * low, close, volume, turnover). Each field is handed out as a view that is built on first request
 * and cached in a field until clearViews releases and nulls it. Bars come in through addRealTick
 * or addHistoryTick, or are overwritten with set, and each call then passes fireUpdate to
 * setDirty. read and writeTo move a 48-byte header in one fixed order before delegating to the
 * superclass, so the two must change together. The time-adjusted view, the declining-time index
 * and the previous-close constant are all derived from the time and close views.
 */
package com.valletro.struc.idata2;

import aggregate.DatumEvaluator;
import com.valletro.calculator.Functions;
import com.valletro.struc.DataSetMap;
import com.valletro.struc.DataSets;
import com.valletro.struc.DatumReader;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.ProductType;
import com.valletro.struc.UnsupportedDatumReader;
import app.core.Clearable;
import app.core.Duplicable;
import app.data2.DataSeries;

import java.io.IOException;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Time-based chart data of a single stock, one row of time, open, high, low, close, volume and turnover per item.<br><br>
 * The serialized header carries data structure version 0x06.
 **/
public class StockChartInfo extends TimedChartInfo implements Clearable, DataSetMap, Serializable, Duplicable<StockChartInfo> {

    private static final ChartDescriptor defaultLayout = new ChartLayout();
    private static final DifferenceCalc differenceCalc = new DifferenceCalc();
    private static final PctFirstCalc firstPctCalc = new PctFirstCalc();
    private static final PctChangeCalc changePctCalc = new PctChangeCalc();

    // transient
    transient String dateTimeText;
    transient String sourceKey;
    transient String formatCode;
    transient String groupCode;
    transient String remarkText;
    transient String sourceLabel;
    transient double cachedLast;

    /**
     * Constant set built by getPrevClose. setFirstValue releases and nulls it so the next call
     * rebuilds it with the new first value.
     */
    private ObservableDataSet prevCloseSeries;
    // Timestamp series
    private ObservableDataSet timeSeries, timeAdjSeries;

    // Cached views of the data store
    private ObservableDataSet<?> extraSeriesE;
    private ObservableDataSet extraSeriesA, volSeries, extraSeriesC, extraSeriesB, extraSeriesD, turnoverSeries;
    private ObservableDataSet openSeries, highSeries, lowSeries, closeSeries;
    private ObservableDataSet extraSeriesU, extraSeriesV, extraSeriesW, extraSeriesX, extraSeriesY, extraSeriesZ;

    private IndicatorChartInfo extData;
    private ObservableDataSet<?> decliningSeries;

    // read(in) sets part of these
    double pointSize;
    double scaleFactor = 0;
    double offsetValue = 0;
    double minPrice = 0;
    double maxPrice = 0;
    /**
     * Stays -1 until read loads it or setNames sets it to the String hashCode of the first name.
     */
    int keyHash = -1;
    int flags2 = 0x3f;
    int offset2;
    int dataFlag = 0;
    String statusText = null;

    /**
     * With Java serialization these transient fields come back with default values, not these
     * initializers. For example, lowestValue comes back as 0.0 and is then no longer treated as
     * unset.
     */
    transient int cursor = -1;
    /**
     * While these still hold their markers, getHighestValue and getLowestValue answer with the
     * last close instead.
     */
    transient double highestValue = Double.MIN_VALUE;
    transient double lowestValue = Double.MAX_VALUE;
    transient double firstValue = 0;

    transient String nameA = "";
    transient String nameB = "";
    transient String nameC = "";

    private boolean resetOnLoad = false;
    /**
     * -1 means unset. setStartTime ignores values of zero or less.
     */
    transient long startMillis = -1;
    private List<Date> dateList = new ArrayList<>();

    // Quote figures of the security, set by the MDF chart handlers and the chart models.
    transient String symbol;
    /**
     * Quote figures start as NaN and only change through their setters.
     */
    transient double bidPrice = Double.NaN;
    transient double askPrice = Double.NaN;
    transient double nominalPrice = Double.NaN;
    transient double previousClose = Double.NaN;
    transient long issuedShare;
    transient int lotSize;
    transient double spread;
    transient double maxVolume;
    transient double maxTurnover;
    transient String underlyingCode;
    transient String industryCode;
    transient String relatedMarketIndexCode;
    transient String relatedMarketIndexName;

    public static long parseTimeMillis(String time) {
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers. Parsing uses the local time zone.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            return format.parse(time).getTime();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        // Any text that does not match the pattern gives -1 instead of an exception, and -1 then
        // flows into stored rows as the time.
        return -1;
    }

    public static String formatTimeMillis(long time) {
        // Whole seconds only: 1500 ms formats to the same text as 1000 ms, so a round trip through
        // parseTimeMillis gives 1000.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(time));
    }

    /**
     * Appends one bar (time, open, high, low, close, volume, turnover, in the layout's order) after
     * the stored ones; the timestamp is text as parseTimeMillis reads it.
     */
    public synchronized void addRealTick(String timestamp, double open, double high, double low, double close,
            double volume, double turnover, boolean fireUpdate) {
        // The array order must match the layout's field offsets, because values are appended flat,
        // one row after another.
        double[] row = {parseTimeMillis(timestamp), open, high, low, close, volume, turnover};
        for (double value : row) {
            store.addDatum(value, false);
        }
        setDirty(fireUpdate);
    }

    /** Adds a bar fetched from history: stored as a live one is. */
    public synchronized void addHistoryTick(String timestamp, double open, double high, double low, double close,
            double volume, double turnover, boolean fireUpdate) {
        // Takes the same path as live ticks, so history and real-time rows are stored identically.
        addRealTick(timestamp, open, high, low, close, volume, turnover, fireUpdate);
    }

    /** Overwrites the bar at index with the given time and values. */
    public synchronized void set(int index, String timestamp, double open, double high, double low, double close,
            double volume, double turnover, boolean fireUpdate) {
        double[] row = {parseTimeMillis(timestamp), open, high, low, close, volume, turnover};
        // Slot of the row's first field. With the default layout the row size is 28/4 = 7, so
        // index 3 starts at slot 21.
        int base = index * getFieldSpec().getRowSize();
        for (int i = 0; i < row.length; i++) {
            // getOffset(i) places each value in its field's slot within the row, e.g. close (4) of
            // index 3 lands at 21 + 4 = 25 under the default layout.
            store.setDatum(base + getOffset(i), row[i]);
        }
        setDirty(fireUpdate);
    }

    public StockChartInfo() {
        this("Unknown");
    }

    public StockChartInfo(String stockId) {
        this(stockId, defaultLayout);
    }

    public StockChartInfo(String stockId, ChartDescriptor desc) {
        super(stockId, desc);
    }

    /**
     * Only drops the references, without releasing them. clearViews releases first and then calls
     * this, and newEmpty calls it on the new instance.
     */
    private void clearSeries() {
        prevCloseSeries = null;
        timeSeries = null;
        timeAdjSeries = null;
        openSeries = null;
        lowSeries = null;
        highSeries = null;
        closeSeries = null;
        extraSeriesU = null;
        extraSeriesV = null;
        volSeries = null;
        turnoverSeries = null;
        extraSeriesW = null;
        extraSeriesX = null;
        extraSeriesY = null;
        extraSeriesZ = null;
        extraSeriesA = null;
        extraSeriesB = null;
        extraSeriesC = null;
        extraSeriesD = null;
        extraSeriesE = null;
        decliningSeries = null;
    }

    @Override
    public void read(ReadableByteChannel in) throws IOException {
        // 48 bytes = 2 version + 4 id + 2 offset2 + 4 dataFlag + 4 + 4 floats + 8 + 8 doubles + 4
        // keyHash + 8 time.
        ByteBuffer buf = ByteBuffer.allocate(48);
        int read = readFully(in, buf);
        if (read < 48) throw new IOException("Unable to de-serialize stock chart info header, read count < 0");

        ((Buffer) buf).flip();
        short version = buf.getShort();
        // The version is checked before any field is assigned, so a mismatch leaves this object
        // unchanged and skips the superclass read.
        if (version != 6)
            throw new IOException("Bad chart info version found: expected version : " + 0x06 + " actual version:" + version + " Ignored Incompatible Cache.");
        int stockId = buf.getInt();
        offset2 = buf.getShort();
        dataFlag = buf.getInt();
        // The id travels as an int and is kept as its decimal text. writeTo parses it back.
        this.stockId = String.valueOf(stockId);
        // The floats widen into these doubles. writeTo narrows them again, so any extra precision
        // set through the setters is lost on a round trip.
        scaleFactor = buf.getFloat();
        offsetValue = buf.getFloat();
        minPrice = buf.getDouble();
        maxPrice = buf.getDouble();
        keyHash = buf.getInt();
        // The stored long becomes text at one-second resolution, and writeTo parses that text
        // back.
        dateTimeText = formatTimeMillis(buf.getLong());
        // The superclass data follows this header in the channel, so it can only be read after
        // these 48 bytes.
        super.read(in);
    }

    public ObservableDataSet getTimeAdjusted() {
        // Builds the time view first, so both the declining series and the else branch find it in
        // place.
        getTime();
        if (timeAdjSeries == null) {
            if (period <= 35) {
                timeAdjSeries = createView(0, 1, (byte) 1, 0, 0, "TimeAdjusted-" + getKey(), null, new UnsupportedDatumReader() {
                    // Shifts each time value by a day count taken from the group end time,
                    // less the number of time resets from this index on
                    @Override
                    public int readInt(ObservableDataSet<?> eds, int index, boolean source) {
                        // The view index is mapped to the absolute store position before the raw
                        // time int is read.
                        int idx = eds.mapToGetIndex(index, source);
                        try {
                            int datum = eds.getDatum2IAbs(idx);
                            // A day count is taken from the group end time. For example, 1234567 /
                            // 10000 = 123, 123 % 2000 = 123, and since 123 ≥ 22 it becomes 123 %
                            // 20 = 3.
                            int daySinceBase = getGroupEndTime() / 10000 % 2000;
                            if (daySinceBase >= 22) {
                                daySinceBase %= 20;
                            }
                            // Its values are compared with row positions below, one entry for each
                            // drop in the time column.
                            ObservableDataSet decling = getDecliningSeries();
                            int decNum = decling.getLength();
                            if (decNum != 0) {
                                // Walks back from the last drop to the latest one at or before
                                // this row. The day count shrinks by the number of drops after it.
                                int cnt = decNum - 1;
                                while (cnt >= 0) {
                                    if (eds.getOffset() + index >= decling.getDatum2I(cnt)) {
                                        // Example: drops at 10, 20 and 30, row 25. cnt stops at 1
                                        // (25 ≥ 20), so 3 − 1 − 1 = 1 is subtracted, one for the
                                        // drop at 30.
                                        daySinceBase = daySinceBase - (decNum - cnt) + 1;
                                        break;
                                    }
                                    --cnt;
                                }
                                // The row lies before every drop, so all of them are counted: with
                                // three drops, 3 is subtracted.
                                if (cnt < 0) daySinceBase -= decNum;
                            }
                            // The day count is placed above the time value in multiples of
                            // 100000000 within the int.
                            return datum + daySinceBase * 100000000;
                        } catch (Throwable e) {
                            // Any failure while reading turns into 0 for that row.
                            e.printStackTrace();
                            return 0;
                        }
                    }
                });
            } else
                timeAdjSeries = getTime();
        }
        return timeAdjSeries;
    }

    public double getLowestValue() {
        // The fallback is returned without being stored, so the result follows the last close
        // until setLowestValue runs.
        if (lowestValue == Double.MAX_VALUE) {
            int limit = getLength();
            if (getLength() > 0)
                return getCloseAt(limit - 1);
        }
        return lowestValue;
    }

    public double getHighestValue() {
        if (highestValue == Double.MIN_VALUE) {
            int limit = getLength();
            if (getLength() > 0)
                return getCloseAt(limit - 1);
        }
        return highestValue;
    }

    public final float getCloseAt(int i) {
        // Field 4 of the row is the close under the layout.
        return super.getFloat(4, i);
    }

    public synchronized IndicatorChartInfo getExtData() {
        return extData;
    }

    public ObservableDataSet getDecliningSeries() {
        if (decliningSeries == null)
            decliningSeries = Functions.INDEXING(getTime(), new DatumEvaluator.BooleanEvaluator() {
                @Override
                public boolean test(ObservableDataSet<?> a, int offset, double b, double c) {
                    if (offset <= 0)
                        return false;
                    return a.getDatum(offset) < a.getDatum(offset - 1);
                }
            }, true);
        return decliningSeries;
    }

    public String getDateTimeText() {
        return dateTimeText;
    }

    public int getKeyHash() {
        return keyHash;
    }

    public double getLastValue2() {
        // A cachedLast of 0 counts as unset: the last close is used instead, or 0 when there are
        // no rows.
        return cachedLast == 0 ? (getLength() > 0 ? getCloseAt(getLength() - 1) : 0) : cachedLast;
    }

    public double getFirstValue2() {
        if (firstValue == 0 && getLength() > 0)
            setFirstValue(getCloseAt(0));
        return firstValue;
    }

    public final ProductType getChartType() {
        return super.getDataType2();
    }

    public void setLowestValue(double lowestValue) {
        this.lowestValue = lowestValue;
    }

    public void setHighestValue(double highestValue) {
        this.highestValue = highestValue;
    }

    @Override
    public ObservableDataSet<?> getTimestampIndicator() {
        return getTime();
    }

    public final void setRemarkText(final String text) {
        this.remarkText = text;
    }

    public void setResetOnLoad(boolean resetOnLoad) {
        this.resetOnLoad = resetOnLoad;
    }

    public final void setStartTime(long startTimeMillis) {
        if (startTimeMillis > 0)
            this.startMillis = startTimeMillis;
    }

    public void setDateTimeText(long startTimeMillis) {
        this.dateTimeText = formatTimeMillis(startTimeMillis);
    }

    public final void setCursor(int cursor) {
        this.cursor = cursor;
    }

    @Override
    public void clearResource() {
        super.clearResource();
        // The names become null. setNames must be called before keyHash can be computed again, and
        // it requires a non-null first name.
        nameA = nameB = nameC = null;
    }

    @Override
    public synchronized void replaceData(ObservableDataSet<?> d) {
        // Detaches d from the store and then marks the data dirty unconditionally.
        store.removeChild(d);
        super.setDirty(true);
    }

    public final void setSourceLabel(String sourceLabel) {
        this.sourceLabel = sourceLabel;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public synchronized void initStore(int limit, short kind) {
        super.initStore(limit, kind);
        // The key is set after the superclass has created the store, e.g. stockId "5" gives
        // "StockChart-5".
        store.setKey("StockChart-" + stockId);
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    @Override
    public synchronized void assignData(ObservableDataSet<?> s) {
        // The store's previous limit is kept so the new limit is that plus the length of s.
        int offset = store.getLimit();
        store.setChild(0, s);
        store.setLimit(offset + s.getLength());
        // Listeners are told about an insert starting at 0 that spans the limit of s.
        store.fireDataInserted(store, 0, s.getLimit(), store.getCapacity());
        super.setDirty(true);
    }

    @Override
    public void clearViews() {
        super.clearViews();
        super.releaseResource(prevCloseSeries);
        super.releaseResource(timeSeries);
        // When both fields point at one view, it was released just above and must not be released
        // twice.
        if (timeAdjSeries != timeSeries)
            super.releaseResource(timeAdjSeries);
        super.releaseResource(openSeries);
        super.releaseResource(lowSeries);
        super.releaseResource(highSeries);
        super.releaseResource(closeSeries);
        super.releaseResource(turnoverSeries);
        super.releaseResource(volSeries);
        super.releaseResource(extraSeriesU);
        super.releaseResource(extraSeriesV);
        super.releaseResource(extraSeriesW);
        super.releaseResource(extraSeriesX);
        super.releaseResource(extraSeriesB);
        super.releaseResource(extraSeriesY);
        super.releaseResource(extraSeriesZ);
        super.releaseResource(extraSeriesE);
        super.releaseResource(decliningSeries);
        super.releaseResource(extraSeriesD);
        super.releaseResource(extraSeriesC);
        // The indicator data drops its own views too.
        if (extData != null)
            extData.clearViews();
        // References are nulled only after release, so the getters rebuild fresh views.
        clearSeries();
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public void setOffsetValue(double offsetValue) {
        this.offsetValue = offsetValue;
    }

    public void setFirstValue(double firstValue) {
        // A zero is replaced by the last value. If that is also 0, firstValue stays 0.
        if (firstValue == 0)
            firstValue = getLastValue2();
        this.firstValue = firstValue;
        // The cached previous-close set holds the old value, so it is released and rebuilt on
        // demand.
        super.releaseResource(prevCloseSeries);
        prevCloseSeries = null;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
    }

    public double getNominalPrice() {
        return nominalPrice;
    }

    public void setNominalPrice(double nominalPrice) {
        this.nominalPrice = nominalPrice;
    }

    public double getPreviousClose() {
        return previousClose;
    }

    public void setPreviousClose(double previousClose) {
        this.previousClose = previousClose;
    }

    public void setIssuedShare(long issuedShare) {
        this.issuedShare = issuedShare;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public void setSpread(double spread) {
        this.spread = spread;
    }

    public void setMaxVolume(double maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setMaxTurnover(double maxTurnover) {
        this.maxTurnover = maxTurnover;
    }

    public void setUnderlyingCode(String underlyingCode) {
        this.underlyingCode = underlyingCode;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public void setRelatedMarketIndexCode(String relatedMarketIndexCode) {
        this.relatedMarketIndexCode = relatedMarketIndexCode;
    }

    public void setRelatedMarketIndexName(String relatedMarketIndexName) {
        this.relatedMarketIndexName = relatedMarketIndexName;
    }

    public void setNames(String a, String b, String c) {
        nameA = a;
        nameB = b;
        nameC = c;
        // The first name must be non-null, because its hashCode becomes keyHash.
        this.keyHash = a.hashCode();
    }

    public final void setSourceKey(String key) {
        this.sourceKey = key;
    }

    @Override
    public void writeTo(WritableByteChannel out) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(48);
        // Writes exactly the order read expects: version, id, offset2, dataFlag, two floats, two
        // doubles, keyHash, time.
        buf.putShort((short) 0x06);
        // stockId must be decimal int text. Integer.parseInt throws NumberFormatException on
        // anything else.
        buf.putInt(Integer.parseInt(stockId));
        // offset2 is narrowed to a short, so only values in −32768..32767 survive a round trip.
        buf.putShort((short) offset2);
        buf.putInt(dataFlag);
        buf.putFloat((float) scaleFactor);
        buf.putFloat((float) offsetValue);
        buf.putDouble(minPrice);
        buf.putDouble(maxPrice);
        buf.putInt(keyHash);
        // A null text is written as -1.
        buf.putLong(dateTimeText == null ? -1 : parseTimeMillis(dateTimeText));
        ((Buffer) buf).flip();
        out.write(buf);
        super.writeTo(out);
    }

    public final void setFormatCode(String code) {
        this.formatCode = code;
    }

    public final IDataSet getClose() {
        if (closeSeries == null)
            closeSeries = createView(4, 1, (byte) 2, Float.MIN_VALUE, Float.MAX_VALUE, "Close", null, null);
        return (IDataSet) closeSeries;
    }

    public final void setPointSize(double pointSize) {
        this.pointSize = pointSize;
    }

    /**
     * Creates a copy of this chart info. The copy is shallow: it shares the store and the cached
     * views with this one.
     */
    @Override
    public StockChartInfo duplicate() {
        return (StockChartInfo) clone();
    }

    @Override
    public DataSeries newEmpty() {
        StockChartInfo dup = (StockChartInfo) super.newEmpty();
        // The new instance drops any view references it carries, so it builds its own instead of
        // sharing this instance's views.
        dup.clearSeries();
        return dup;
    }

    public final IDataSet getHigh() {
        if (highSeries == null)
            highSeries = createView(2, 1, (byte) 2, Float.MIN_VALUE, Float.MAX_VALUE, "High", null, null);
        return (IDataSet) highSeries;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public final IDataSet getLow() {
        if (lowSeries == null)
            lowSeries = createView(3, 1, (byte) 2, Float.MIN_VALUE, Float.MAX_VALUE, "Low", null, null);
        return (IDataSet) lowSeries;
    }

    public void setOffset2(int offset2) {
        this.offset2 = offset2;
        if (store != null) {
            // The store offset moves only when offset2 is below the row count. It is counted in
            // slots, e.g. offset2 5 × 7 fields = 35.
            if (offset2 < getLength())
                store.setOffset(offset2 * getFieldCount(), true);
        }
    }

    public final IDataSet getOpen() {
        if (openSeries == null)
            openSeries = createView(1, 1, (byte) 2, Float.MIN_VALUE, Float.MAX_VALUE, "Open", null, null);
        return (IDataSet) openSeries;
    }

    public final void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    @Override
    public String toString() {
        return " Stockid: " + stockId
            + " Type: " + getChartType()
            + " Period: " + period
            + " Key: " + store.getKey()
            + " NumItem: " + getLength()
            + " ST: " + getStartTime()
            + " ET: " + getEndTime()
            + " DEOSState: " + (int) flags;
    }

    public ObservableDataSet getPrevClose() {
        if (prevCloseSeries == null) {
            double value = getFirstValue2();
            ObservableDataSet<Double> tmp = DataSets.DoubleFactory.ofDouble(value);
            // Only a non-zero first value is cached. With no rows or a zero close, this returns
            // null and retries on the next call.
            if (value != 0d) {
                prevCloseSeries = tmp;
                prevCloseSeries.setKey("PCLOSE");
                // This reference is balanced by releaseResource in clearViews and setFirstValue.
                prevCloseSeries.incrementRefCount();
            }
        }
        return prevCloseSeries;
    }

    public IDataSet getTime() {
        if (timeSeries == null)
            timeSeries = createView(0, 1, (byte) 1, 0, 0, "Time", null, null);
        return (IDataSet) timeSeries;
    }

    public final IDataSet getTurnover() {
        if (turnoverSeries == null)
            turnoverSeries = createView(6, 1, (byte) 2, Float.MIN_VALUE, Float.MAX_VALUE, "Turnover", null, null);
        return (IDataSet) turnoverSeries;
    }

    public IDataSet getVol() {
        if (volSeries == null)
            volSeries = createView(5, 1, (byte) 2, Float.MIN_VALUE, Float.MAX_VALUE, "Vol", null, null);
        return (IDataSet) volSeries;
    }

    /**
     * Gives each element's percent change from the view's element 0. For example, ref 50 and value
     * 55 give (55 − 50) / 50 × 100 = 10. A zero ref gives an infinite or NaN result.
     */
    private static class PctFirstCalc implements DatumReader {
        @Override
        public short readShort(ObservableDataSet<?> eds, int index, boolean source) {
            return (short) readInt(eds, index, source);
        }

        @Override
        public float readFloat(ObservableDataSet<?> eds, int index) {
            index = eds.mapToGetIndex(index);
            int j = eds.mapToGetIndex(0);
            float i = eds.getDatum2FAbs(index);
            float ref = eds.getDatum2FAbs(j);
            return (i - ref) / ref * 100f;
        }

        @Override
        public double readDouble(ObservableDataSet<?> eds, int index) {
            index = eds.mapToGetIndex(index);
            int j = eds.mapToGetIndex(0);
            double i = eds.getDatum2DAbs(index);
            double ref = eds.getDatum2DAbs(j);
            return (i - ref) / ref * 100d;
        }

        @Override
        public long readLong(ObservableDataSet<?> eds, int index, boolean source) {
            return (long) readDouble(eds, index);
        }

        @Override
        public CharSequence readChars(ObservableDataSet<?> eds, int index, int count, boolean source) {
            return null;
        }

        @Override
        public int readInt(ObservableDataSet<?> eds, int index, boolean source) {
            // The integer forms truncate the float result, e.g. 10.8 becomes 10.
            return (int) readFloat(eds, index);
        }

        @Override
        public byte readByte(ObservableDataSet<?> eds, int index) {
            return (byte) readShort(eds, index, false);
        }
    }

    private static class PctChangeCalc extends ChangeCalc {
        private PctChangeCalc() {
            super();
        }

        @Override
        protected int combineInt(int i, int j) {
            // Integer division truncates before the ×100: 50 → 55 gives 5 / 50 = 0, then 0. A zero
            // i throws ArithmeticException.
            return (j - i) / i * 100;
        }

        @Override
        protected float combineFloat(float i, float j) {
            // The same 50 → 55 gives 10.0 here.
            return (j - i) / i * 100f;
        }

        @Override
        protected double combineDouble(double i, double j) {
            return (j - i) / i * 100d;
        }
    }

    private static class DifferenceCalc extends ChangeCalc {
        private DifferenceCalc() {
            super();
        }

        @Override
        protected int combineInt(int i, int j) {
            // The change from the previous element to this one, e.g. 50 → 55 gives 5.
            return j - i;
        }

        @Override
        protected float combineFloat(float i, float j) {
            return j - i;
        }

        @Override
        protected double combineDouble(double i, double j) {
            return j - i;
        }
    }

    private abstract static class ChangeCalc implements DatumReader {
        @Override
        public short readShort(ObservableDataSet<?> eds, int index, boolean source) {
            // Combines the previous element (j) with the current one (i). When the mapped previous
            // position is negative, as it is before the first element, the result is 0.
            int i = eds.mapToGetIndex(index);
            int j = eds.mapToGetIndex(index - 1);
            return j < 0 ? 0 : (short) combineInt(eds.getDatum2SAbs(j), eds.getDatum2SAbs(i));
        }

        @Override
        public float readFloat(ObservableDataSet<?> eds, int index) {
            int i = eds.mapToGetIndex(index);
            int j = eds.mapToGetIndex(index - 1);
            return j < 0 ? 0f : combineFloat(eds.getDatum2FAbs(j), eds.getDatum2FAbs(i));
        }

        @Override
        public double readDouble(ObservableDataSet<?> eds, int index) {
            int i = eds.mapToGetIndex(index);
            int j = eds.mapToGetIndex(index - 1);
            return j < 0 ? 0d : combineDouble(eds.getDatum2DAbs(j), eds.getDatum2DAbs(i));
        }

        @Override
        public long readLong(ObservableDataSet<?> eds, int index, boolean source) {
            int i = eds.mapToGetIndex(index);
            int j = eds.mapToGetIndex(index - 1);
            // Both longs are narrowed to int before combining, so only their low 32 bits count.
            return j < 0 ? 0L : combineInt((int) eds.getDatum2LAbs(j), (int) eds.getDatum2LAbs(i));
        }

        @Override
        public CharSequence readChars(ObservableDataSet<?> eds, int index, int count, boolean source) {
            return null;
        }

        @Override
        public int readInt(ObservableDataSet<?> eds, int index, boolean source) {
            int i = eds.mapToGetIndex(index);
            int j = eds.mapToGetIndex(index - 1);
            return j < 0 ? 0 : combineInt(eds.getDatum2IAbs(j), eds.getDatum2IAbs(i));
        }

        @Override
        public byte readByte(ObservableDataSet<?> eds, int index) {
            int i = eds.mapToGetIndex(index);
            int j = eds.mapToGetIndex(index - 1);
            return j < 0 ? 0 : (byte) combineInt(eds.getDatum2BAbs(j), eds.getDatum2BAbs(i));
        }

        protected abstract int combineInt(int i, int j);

        protected abstract float combineFloat(float i, float j);

        protected abstract double combineDouble(double i, double j);
    }

    /**
     * Default layout: seven single-slot fields at offsets equal to their index, field 0 (time) of
     * type 1 and the rest of type 2. Subclasses override the name, type, count and size for extra
     * fields.
     */
    protected static class ChartLayout implements ChartDescriptor {
        @Override
        public String getFieldName(int i) {
            switch (i) {
                case 0:
                    return "Time";
                case 1:
                    return "Open";
                case 2:
                    return "High";
                case 3:
                    return "Low";
                case 4:
                    return "Close";
                case 5:
                    return "Vol";
                case 6:
                    return "Turnover";
                default:
                    return "";
            }
        }

        @Override
        public int getFieldCount() {
            return 7;
        }

        @Override
        public int getGroupSize(int i) {
            return 1;
        }

        @Override
        public byte getDataType() {
            return 2;
        }

        @Override
        public int getOffset(int i) {
            return i;
        }

        @Override
        public int getTotalSize() {
            return 28;
        }

        @Override
        public int getRowSize() {
            // Four bytes per slot: 28 / 4 = 7 slots a row here, and 32 / 4 = 8 in the
            // sequence-number layout.
            return getTotalSize() / 4;
        }

        @Override
        public byte getFieldType(int i) {
            return (byte) (i == 0 ? 1 : 2);
        }

        @Override
        public int getOffset() {
            return 0;
        }
    }
}
