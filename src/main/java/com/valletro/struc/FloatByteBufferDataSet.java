/*
 * Stores one float per 4-byte slot of a ByteBuffer handled by ByteBufferDataSet, reading and
 * writing through mapped byte positions. Double access goes through float, and derived sets copy
 * this set's layout, then apply offset and limit.
 */
package com.valletro.struc;

import java.nio.ByteBuffer;

import com.valletro.util.GenericProvider;

class FloatByteBufferDataSet extends ByteBufferDataSet {
    FloatByteBufferDataSet(int leadingOffset, int padding, int paddingGroupSize, int capacity, GenericProvider<ByteBuffer> pool) {
        // The element width of 4 matches getPaddingUnit, so padding counted in elements converts
        // to bytes.
        super(leadingOffset, padding, paddingGroupSize, 4, capacity, pool);
    }

    @Override
    public ObservableDataSet<ByteBuffer> deriveImpl(int offset, int limit, int capacity) {
        int leadingOffset = super.getLeadingOffset();
        int padding = super.getPadding();
        int paddingGroupSize = super.getPaddingGroupSize();
        super.getPool();
        ObservableDataSet<ByteBuffer> dataSet = new FloatByteBufferDataSet(leadingOffset, padding, paddingGroupSize, capacity, null);
        // Offset and limit are applied after construction because this constructor takes neither.
        dataSet.setOffset(offset);
        dataSet.setLimit(limit);
        return dataSet;
    }

    @Override
    public final int determineSize(int size) {
        return 1;
    }

    @Override
    public byte getDataType() {
        return 2;
    }

    @Override
    public double getDatum2D(int index) {
        return data.getFloat(super.mapToGetIndex(index));
    }

    @Override
    public float getDatum2F(int index) {
        return data.getFloat(super.mapToGetIndex(index));
    }

    @Override
    public int getPaddingUnit() {
        return 4;
    }

    @Override
    public void setDatum2D(int index, double value) {
        data.putFloat(super.mapToSetIndex(index), (float) value);
    }

    @Override
    public void setDatum2F(int index, float value) {
        data.putFloat(super.mapToSetIndex(index), value);
    }
}
