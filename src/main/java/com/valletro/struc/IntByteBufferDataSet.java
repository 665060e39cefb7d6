/*
 * Builds on ByteBufferDataSet with an element width of 4 bytes, reading each slot through its int
 * or float accessor. Derived sets reuse the layout and set offset and limit afterwards. A second
 * constructor wraps an existing buffer together with its bounds.
 */
package com.valletro.struc;

import java.nio.ByteBuffer;

import com.valletro.util.GenericProvider;

/**
 * Data set that stores each element in a 4-byte slot of a ByteBuffer, read as int or as float
 * bits (data type 2, so doubles pass through float); the superclass maps element indices to byte
 * positions.
 */
class IntByteBufferDataSet extends ByteBufferDataSet {
    IntByteBufferDataSet(int leadingOffset, int padding, int paddingGroupSize, int capacity, GenericProvider<ByteBuffer> pool) {
        super(leadingOffset, padding, paddingGroupSize, 4, capacity, null);
    }

    @Override
    public ObservableDataSet<ByteBuffer> deriveImpl(int offset, int limit, int capacity) {
        int leadingOffset = super.getLeadingOffset();
        int padding = super.getPadding();
        int paddingGroupSize = super.getPaddingGroupSize();
        super.getPool();
        ObservableDataSet<ByteBuffer> dataSet = new IntByteBufferDataSet(leadingOffset, padding, paddingGroupSize, capacity, null);
        dataSet.setOffset(offset);
        dataSet.setLimit(limit);
        return dataSet;
    }

    @Override
    public final int determineSize(int size) {
        // Rounds size / 4 up with a floor of 1: a size of 10 gives 3 and a size of 0 gives 1.
        return (int) Math.max(1.0, Math.ceil(size / 4.0));
    }

    @Override
    public byte getDataType() {
        return 2;
    }

    @Override
    public double getDatum2D(int index) {
        // Reads the slot's bits as a float, not as a converted int, so a slot written by
        // setDatum2I(index, 1) reads here as 1.4E-45.
        return data.getFloat(super.mapToGetIndex(index));
    }

    @Override
    public int getDatum2I(int index) {
        return data.getInt(super.mapToGetIndex(index));
    }

    @Override
    public int getPaddingUnit() {
        return 4;
    }

    @Override
    public void setDatum2D(int index, double value) {
        int mapToSetIndex = super.mapToSetIndex(index);
        data.putFloat(mapToSetIndex, (float) value);
    }

    @Override
    public void setDatum2I(int index, int value) {
        data.putInt(super.mapToSetIndex(index), value);
    }

    /**
     * Takes leadingOffset before offset but passes offset first to the superclass constructor, so
     * callers must follow this constructor's order.
     */
    IntByteBufferDataSet(ByteBuffer buffer, int leadingOffset, int offset, int padding, int paddingGroupSize,
            int capacity, double max, double min, GenericProvider<ByteBuffer> pool) {
        super(buffer, offset, leadingOffset, padding, paddingGroupSize, 4, capacity, max, min, pool);
    }
}
