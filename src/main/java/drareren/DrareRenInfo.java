/*
 * Holds a chart data set of trades in nine columns, described by TradeColumnInfo, with a
 * first/last sequence-number range on top of the stored rows. The serialized form is an 8-byte
 * header (first sequence, then end sequence) followed by the superclass body, and read and writeTo
 * must keep that order. Column views such as time, price, volume and type are created lazily on
 * first access and cached. clearViews releases those cached views so that the getters rebuild
 * them. clear resets the sequence range to its sentinels.
 */
package drareren;

import com.valletro.calculator.Functions;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.TimedChartInfo;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class DrareRenInfo extends TimedChartInfo {
    /**
     * Describes the trade row as nine single-width fields, where each field's offset equals its
     * index. Fields 0, 1, 3, 5 and 8 report type 1, and all other fields report type 2.
     */
    public static final class TradeColumnInfo implements TimedChartInfo.ChartDescriptor {
        @Override
        public int getFieldCount() {
            return 9;
        }

        @Override
        public byte getFieldType(int field) {
            switch (field) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 8:
                return 1;
            }

            return 2;
        }

        @Override
        public String getFieldName(int field) {
            switch (field) {
            case 0:
                return "SeqNumber";

            case 1:
                return "Time";

            case 2:
                return "Volume";

            case 3:
                return "Mode";

            case 4:
                return "Price";

            case 5:
                return "Type";

            case 6:
                return "Bid";

            case 7:
                return "Ask";

            case 8:
                return "Total Deal";
            }

            return "";
        }

        @Override
        public int getGroupSize(int field) {
            return 1;
        }

        @Override
        public int getOffset(int field) {
            return field;
        }

        @Override
        public byte getDataType() {
            return 2;
        }

        @Override
        public int getTotalSize() {
            return 36;
        }

        @Override
        public int getRowSize() {
            return getTotalSize() / 4;
        }

        @Override
        public int getOffset() {
            return 1;
        }
    }

    private static final TimedChartInfo.ChartDescriptor DESCRIPTOR = new TradeColumnInfo();
    /**
     * The sentinels make sure the first setFirstSeq and setEndSeq calls always take effect: any
     * int is at most MAX_VALUE and at least MIN_VALUE.
     */
    private transient int firstSeq = Integer.MAX_VALUE;
    private transient int endSeq = Integer.MIN_VALUE;
    /**
     * These values are set only through their setters, and writeTo does not serialize them.
     */
    private transient double ratio;
    private transient long timestamp;
    private transient String label = "";
    private transient int count;

    /**
     * Cached column views stay null until a getter builds them, and clearViews resets them to
     * null.
     */
    private ObservableDataSet<?> series1;
    private ObservableDataSet<?> txTime;
    private ObservableDataSet<?> series2;
    private ObservableDataSet<?> txVolume;
    private ObservableDataSet<?> series3;
    private ObservableDataSet<?> txPrice;
    private ObservableDataSet<?> txType;

    private ObservableDataSet<?> series4;
    private ObservableDataSet<?> series5;
    private ObservableDataSet<?> series6;
    private ObservableDataSet<?> series7;

    private ObservableDataSet<?> txTurnover;

    private void releaseSeries(ObservableDataSet<?> series) {
        if (series != null) {
            series.clearResource();
        }
    }

    public DrareRenInfo(String key) {
        super(key, DESCRIPTOR);
    }

    public DrareRenInfo() {
        super("", DESCRIPTOR);
    }

    @Override
    public void read(ReadableByteChannel channel) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8);

        // A single read that returns fewer than 8 bytes, including -1 at end of stream, aborts
        // before the superclass body is read.
        if (channel.read(header) < 8) {
            throw new IOException("Unable to de-serialize red box TX info header, read count < 0");
        }

        ((Buffer) header).flip();

        firstSeq = header.getInt();
        endSeq = header.getInt();

        super.read(channel);
    }

    public void setLimit2(int version) {
        updateEndTime(version);
    }

    public void setTimestamp(long timestamp) {
        // Negative timestamps are ignored and the previous value is kept; setCount below does the
        // same for negative counts.
        if (timestamp >= 0L) {
            this.timestamp = timestamp;
        }
    }

    public void setCount(int count) {
        if (count >= 0) {
            this.count = count;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public int getValueAt(int type) {
        return super.getInt(1, type);
    }

    @Override
    public ObservableDataSet<?> getTimestampIndicator() {
        if (txTime == null) {
            txTime = createNamedView(1, 1, (byte) 1, "TxTime");
        }
        return txTime;
    }

    @Override
    public synchronized void assignData(ObservableDataSet<?> data) {
        int limit = store.getLimit();
        store.insertAll(data, 0, false);
        limit += data.getLength();
        store.setLimit(limit);
        store.fireDataInserted(store, 0, data.getLimit(), store.getCapacity());
    }

    @Override
    public void clearViews() {
        super.clearViews();
        releaseSeries(series1);
        series1 = null;
        releaseSeries(txTime);
        txTime = null;
        releaseSeries(series2);
        series2 = null;
        releaseSeries(txVolume);
        txVolume = null;
        releaseSeries(series3);
        series3 = null;
        releaseSeries(txPrice);
        txPrice = null;
        releaseSeries(txType);
        txType = null;
        releaseSeries(series5);
        series5 = null;
        releaseSeries(series6);
        series6 = null;
        releaseSeries(series7);
        series7 = null;
        releaseSeries(series4);
        series4 = null;
        releaseSeries(txTurnover);
        txTurnover = null;
    }

    @Override
    public void clear() {
        // Only the sequence range is reset here, while the cached views stay as they are.
        super.clear();
        firstSeq = Integer.MAX_VALUE;
        endSeq = Integer.MIN_VALUE;
    }

    @Override
    public void writeTo(WritableByteChannel channel) throws IOException {
        // Writes the two sequence ints in the same order that read expects, then the superclass
        // body.
        ByteBuffer header = ByteBuffer.allocate(8);
        header.putInt(firstSeq);
        header.putInt(endSeq);
        ((Buffer) header).flip();
        channel.write(header);
        super.writeTo(channel);
    }

    public int getFirstSeq() {
        return firstSeq;
    }

    public int getEndSeq() {
        return endSeq;
    }

    public ObservableDataSet<?> getTxPrice() {
        if (txPrice == null) {
            txPrice = createNamedView(4, 1, (byte) 2, "TxPrice");
        }
        return txPrice;
    }

    @Override
    public String toString() {
        return " FirstSeq: " + firstSeq + " EndSeq:" + endSeq + " Key: " + store.getKey() + " LiveTime: " + endTime;
    }

    public ObservableDataSet<?> getTxTurnover() {
        if (txTurnover == null) {
            // The turnover view multiplies the price and volume views, so it builds both of them
            // if they are not already cached.
            txTurnover = Functions.MULTIPLYV(new ObservableDataSet[] { getTxPrice(), getTxVolume() }, true);
        }
        return txTurnover;
    }

    public ObservableDataSet<?> getTxType() {
        if (txType == null) {
            txType = createNamedView(5, 1, (byte) 1, "TxType");
        }
        return txType;
    }

    public ObservableDataSet<?> getTxVolume() {
        if (txVolume == null) {
            txVolume = createView(2, 1, (byte) 2, 0.0D, 0.0D, "TxVol", null, null);
        }
        return txVolume;
    }

    public void setFirstSeq(int firstSeq) {
        // Only lowers the first sequence. From 500, a call with 480 stores 480 and sets the kind
        // to 1, while a call with 510 changes nothing.
        if (this.firstSeq > firstSeq) {
            this.firstSeq = firstSeq;
            setKind((short) 1);
        }
    }

    public void setEndSeq(int endSeq) {
        // Only raises the end sequence, so calls that arrive out of order never shrink the range.
        if (this.endSeq < endSeq) {
            this.endSeq = endSeq;
        }
    }
}
