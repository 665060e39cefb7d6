/*
 * Stores stock bars with an eighth field, a transaction sequence number, and tracks the smallest
 * and largest sequence number seen. read and writeTo put these two ints as an 8-byte header ahead
 * of the inherited header and rows, in the same order. getTimeAdjusted returns the sequence-number
 * view instead of a time-based one.
 */
package com.valletro.struc.idata2;

import com.valletro.struc.ObservableDataSet;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Chart info with a transaction sequence number field added.
 */
public class RedBoxTxChartInfo extends StockChartInfo {

    /**
     * Layout with eight fields. Field 7 is "Seqnum", of type 1, and a row is 32/4 = 8 slots.
     */
    private static final ChartDescriptor seqNumLayout = new SeqNumLayout();
    private ObservableDataSet<?> txSeqNumSeries;
    /**
     * MAX_VALUE and MIN_VALUE mark "nothing seen yet". clear restores them, and the setters can
     * only widen the range from there.
     */
    private transient int txSeqMin = Integer.MAX_VALUE;
    private transient int txSeqMax = Integer.MIN_VALUE;

    public RedBoxTxChartInfo(String stockId) {
        super(stockId, seqNumLayout);
    }

    @Override
    public void read(ReadableByteChannel in) throws IOException {

        // Reads txSeqMin then txSeqMax before the superclass data, which is the exact reverse of
        // nothing: it must match the order writeTo uses.
        ByteBuffer buf = ByteBuffer.allocate(8);
        if (readFully(in, buf) < 8) {
            throw new IOException("Unable to de-serialize red box TX info header, read count < 0");
        }
        ((Buffer) buf).flip();
        txSeqMin = buf.getInt();
        txSeqMax = buf.getInt();

        super.read(in);
    }

    /**
     * Callers of the time-adjusted view get sequence numbers here, so charts over this type run on
     * sequence order, not on time.
     */
    @Override
    public ObservableDataSet<?> getTimeAdjusted() {
        return getTxSeqNumSeries();
    }

    @Override
    public void clear() {
        super.clear();
        txSeqMin = Integer.MAX_VALUE;
        txSeqMax = Integer.MIN_VALUE;
    }

    @Override
    public void writeTo(WritableByteChannel out) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.putInt(txSeqMin);
        buf.putInt(txSeqMax);
        ((Buffer) buf).flip();
        out.write(buf);
        super.writeTo(out);
    }

    public int getTxSeqMin() {
        return txSeqMin;
    }

    public int getTxSeqMax() {
        return txSeqMax;
    }

    public ObservableDataSet<?> getTxSeqNumSeries() {
        if (txSeqNumSeries == null)
            txSeqNumSeries = createNamedView(7, 1, (byte) 1, "TxSeqNum");
        return txSeqNumSeries;
    }

    /**
     * Only lowers the minimum. setKind(1) runs only when a lower value arrives: passing 5 after 3
     * changes nothing.
     */
    public void setTxSeqMin(int seqMin) {
        if (txSeqMin > seqMin) {
            txSeqMin = seqMin;
            setKind((short) 1);
        }
    }

    public void setTxSeqMax(int seqMax) {
        if (txSeqMax < seqMax)
            txSeqMax = seqMax;
    }

    private static final class SeqNumLayout extends ChartLayout {

        @Override
        public String getFieldName(int i) {
            if (i == 7)
                return "Seqnum";
            return super.getFieldName(i);
        }

        @Override
        public int getFieldCount() {
            return 8;
        }

        @Override
        public int getTotalSize() {
            return 32;
        }

        @Override
        public byte getFieldType(int i) {
            if (i == 7)
                return 1;
            return super.getFieldType(i);
        }
    }
}
