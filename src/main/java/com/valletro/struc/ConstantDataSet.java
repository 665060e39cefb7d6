/*
 * Every typed getter casts the one double given at construction, so the index never matters and
 * there is no backing storage: getData and deriveImpl return null. Setters do nothing, while
 * setDatum2C and shiftImpl return -1 and swap returns null. Calls that would allocate or resize
 * storage go to DataSetUtil.throwReadOnly, while ensureCapacity only records the new capacity.
 */
package com.valletro.struc;

/**
 * Data set that returns the same value at every index and ignores all writes.
 */
public class ConstantDataSet<E> extends AbstractDataSet<E> {
    /**
     * Filled on the first getDatum2C call and then reused, so the double is formatted at most once
     * per instance.
     */
    private StringBuffer text;
    private final double value;
    private final byte dataType;

    /**
     * Fixes leading offset and padding at 0, so callers choose only the capacity.
     */
    public ConstantDataSet(double value, byte dataType, int capacity) {
        this(value, dataType, 0, 0, capacity);
    }

    @Override
    protected void clearDataImpl() {}

    /**
     * Allocation is refused; the null below is returned only if throwReadOnly comes back without
     * throwing.
     */
    @Override
    protected E createCompatibleDataInPGPU(int size) {
        DataSetUtil.throwReadOnly("createCompatibleDataInPGPU");
        return null;
    }

    @Override
    protected E createOrphanData(int size) {
        DataSetUtil.throwReadOnly("createOrphanData");
        return null;
    }

    /**
     * Deriving a sub-range yields null, not a new set, so callers must handle a null result.
     */
    @Override
    public IDataSet<E> deriveImpl(int offset, int limit, int capacity) {
        return null;
    }

    /**
     * Null because no array or buffer ever backs the values.
     */
    @Override
    public E getData() {
        return null;
    }

    @Override
    public byte getDataType() {
        return dataType;
    }

    /**
     * Casting to int first truncates toward zero, then keeps the low 8 bits: 300.7 becomes 300,
     * then 44.
     */
    @Override
    public byte getDatum2B(int index) {
        return (byte) (int) value;
    }

    @Override
    public byte getDatum2BAbs(int index) {
        return (byte) (int) value;
    }

    /**
     * Both two-argument text getters end in the cached text of getDatum2C(index, length, strict).
     */
    @Override
    public CharSequence getDatum2C(int index, int length) {
        return getDatum2C(index, length, false);
    }

    @Override
    public CharSequence getDatum2CAbs(int index, int length) {
        return getDatum2C(index, length);
    }

    @Override
    public double getDatum2D(int index) {
        return value;
    }

    @Override
    public double getDatum2DAbs(int index) {
        return value;
    }

    @Override
    public float getDatum2F(int index) {
        return (float) value;
    }

    @Override
    public float getDatum2FAbs(int index) {
        return (float) value;
    }

    /**
     * The cast truncates toward zero, so -2.9 gives -2, and NaN gives 0.
     */
    @Override
    public int getDatum2I(int index) {
        return (int) value;
    }

    @Override
    public int getDatum2IAbs(int index) {
        return (int) value;
    }

    @Override
    public long getDatum2L(int index) {
        return (long) value;
    }

    @Override
    public long getDatum2LAbs(int index) {
        return (long) value;
    }

    @Override
    public short getDatum2S(int index) {
        return (short) (int) value;
    }

    @Override
    public short getDatum2SAbs(int index) {
        return (short) (int) value;
    }

    /**
     * Min and max are the same value, so the range this set reports has zero width.
     */
    @Override
    public double getMax() {
        return value;
    }

    @Override
    public double getMin() {
        return value;
    }

    @Override
    public int getPaddingUnit() {
        return 1;
    }

    /**
     * Writes are dropped, so a later read still returns the constructor value.
     */
    @Override
    public void setDatum2B(int index, byte value) {}

    /**
     * Returns -1 and stores nothing.
     */
    @Override
    public int setDatum2C(int index, CharSequence sequence, int start, int end) {
        return -1;
    }

    @Override
    public void setDatum2D(int index, double value) {}

    @Override
    public void setDatum2F(int index, float value) {}

    @Override
    public void setDatum2I(int index, int value) {}

    @Override
    public void setDatum2L(int index, long value) {}

    @Override
    public void setDatum2S(int index, short value) {}

    /**
     * No data moves; -1 is handed back to the superclass's shift logic.
     */
    @Override
    protected int shiftImpl(int from, int to, int distance) {
        return -1;
    }

    /**
     * Resizing goes to throwReadOnly, unlike ensureCapacity below, which accepts any capacity.
     */
    @Override
    protected void sizeChanged(int size, byte mode) {
        DataSetUtil.throwReadOnly("sizeChanged");
    }

    @Override
    public Object swap(int from, int to, int length, int count, Object buffer) {
        return null;
    }

    /**
     * Layout values go to the superclass; value and dataType are final, so the constant cannot
     * change after construction.
     */
    protected ConstantDataSet(double value, byte dataType, int leadingOffset, int padding, int capacity) {
        super(leadingOffset, padding, capacity);
        this.value = value;
        this.dataType = dataType;
    }

    @Override
    public void ensureCapacity(int m_iCapacity, byte mode) {
        this.m_iCapacity = m_iCapacity;
    }

    @Override
    public CharSequence getDatum2C(int index, int length, boolean strict) {
        if (text == null) {
            (text = new StringBuffer(5)).append(value);
        }
        return text;
    }

    @Override
    public CharSequence getDatum2CAbs(int index, int length, boolean strict) {
        return getDatum2C(index, length, strict);
    }

    /**
     * The strict flag has no effect here, because no index mapping takes place.
     */
    @Override
    public double getDatum2DAbs(int index, boolean strict) {
        return value;
    }

    @Override
    public float getDatum2FAbs(int index, boolean strict) {
        return (float) value;
    }

    @Override
    public int getDatum2I(int index, boolean strict) {
        return (int) value;
    }

    @Override
    public int getDatum2IAbs(int index, boolean strict) {
        return (int) value;
    }

    @Override
    public long getDatum2L(int index, boolean strict) {
        return (long) value;
    }

    @Override
    public long getDatum2LAbs(int index, boolean strict) {
        return (long) value;
    }

    @Override
    public short getDatum2S(int index, boolean strict) {
        return (short) (int) value;
    }

    @Override
    public short getDatum2SAbs(int index, boolean strict) {
        return (short) (int) value;
    }
}
