/*
 * Backs a data set with a double[], giving two read paths. The plain getters map a logical index
 * through the superclass's mapToGetIndex (offset and padding), while the Abs getters index the
 * array directly. Narrower getters and setters convert through these double paths. sizeChanged and
 * swapImpl manage the array for the superclass, and max and min are cached here and passed up only
 * when they change.
 */
package com.valletro.struc;

import com.valletro.util.GenericProvider;

final class DoubleArrayDataSet extends AbstractDataSet<double[]> {
    /**
     * Replaced wholesale by sizeChanged and set to null by clearDataImpl, so no reference to it
     * should be held across a resize.
     */
    private double[] data;
    /**
     * Cached bounds; the setters compare against them to skip calls that change nothing.
     */
    private double max;
    private double min;

    /**
     * Capacity is computed from the array length and padding rather than passed in, so it always
     * fits the supplied array.
     */
    DoubleArrayDataSet(double[] data, int leadingOffset, int padding, int paddingGroupSize, double max, double min,
            GenericProvider<double[]> pool) {
        super(leadingOffset, padding, paddingGroupSize, DataSetUtil.computeCapacity(0, data.length, padding, 1, 1),
                pool);
        this.data = data;
        this.max = max;
        this.min = min;
    }

    @Override
    public int addDatum2C(CharSequence sequence, int start, int end) {
        DataSetUtil.rejectCharSequence(this);
        return -1;
    }

    @Override
    protected double[] createOrphanData(int size) {
        return new double[size];
    }

    @Override
    protected void clearDataImpl() {
        data = null;
    }

    @Override
    public ObservableDataSet<double[]> deriveImpl(int offset, int limit, int capacity) {
        double[] newData = super.createCompatibleDataInPGPU(capacity);
        int padding = super.getPadding();
        super.getPool();
        return new DoubleArrayDataSet(newData, offset, padding, limit, Double.MAX_VALUE, Double.MIN_VALUE, null);
    }

    @Override
    public byte getDataType() {
        return 3;
    }

    @Override
    public byte getDatum2B(int index) {
        return (byte) (int) getDatum2D(index);
    }

    @Override
    public byte getDatum2BAbs(int index) {
        return (byte) (int) getDatum2DAbs(index);
    }

    @Override
    public CharSequence getDatum2C(int index, int length) {
        DataSetUtil.rejectCharSequence(this);
        return null;
    }

    @Override
    public CharSequence getDatum2CAbs(int index, int length) {
        DataSetUtil.rejectCharSequence(this);
        return null;
    }

    @Override
    public double getDatum2D(int index) {
        return data[super.mapToGetIndex(index)];
    }

    @Override
    public double getDatum2DAbs(int index) {
        return data[index];
    }

    @Override
    public float getDatum2F(int index) {
        return (float) getDatum2D(index);
    }

    @Override
    public float getDatum2FAbs(int index) {
        return (float) getDatum2DAbs(index);
    }

    @Override
    public int getDatum2I(int index) {
        return (int) getDatum2D(index);
    }

    @Override
    public int getDatum2IAbs(int index) {
        return (int) getDatum2DAbs(index);
    }

    @Override
    public long getDatum2L(int index) {
        return (long) data[super.mapToGetIndex(index)];
    }

    @Override
    public long getDatum2LAbs(int index) {
        return (long) data[index];
    }

    @Override
    public short getDatum2S(int index) {
        return (short) (int) getDatum2D(index);
    }

    @Override
    public short getDatum2SAbs(int index) {
        return (short) (int) getDatum2DAbs(index);
    }

    @Override
    public double getMax() {
        return max;
    }

    @Override
    public double getMin() {
        return min;
    }

    @Override
    public int getPaddingUnit() {
        return 1;
    }

    @Override
    public double[] getData() {
        return data;
    }

    /**
     * Strict-aware read that the strict getDatum2I, getDatum2L and getDatum2S overloads share.
     */
    public double readDatum(int index, boolean strict) {
        return data[super.mapToGetIndex(index, strict)];
    }

    /**
     * Reuses the given buffer if it is a large enough double array, else allocates a new one.
     */
    final double[] obtainBuffer(int length, Object buffer) {
        if (buffer instanceof double[]) {
            double[] candidate = (double[]) buffer;
            if (candidate.length >= length) {
                return candidate;
            }
        }
        return new double[length];
    }

    @Override
    public void setDatum2B(int index, byte value) {
        setDatum2D(index, value);
    }

    @Override
    public int setDatum2C(int index, CharSequence sequence, int start, int end) {
        DataSetUtil.rejectCharSequence(this);
        return -1;
    }

    @Override
    public void setDatum2D(int index, double value) {
        this.data[super.mapToSetIndex(index)] = value;
    }

    @Override
    public void setDatum2F(int index, float value) {
        setDatum2D(index, value);
    }

    @Override
    public void setDatum2I(int index, int value) {
        setDatum2D(index, value);
    }

    @Override
    public void setDatum2L(int index, long value) {
        data[super.mapToSetIndex(index)] = value;
    }

    @Override
    public void setDatum2S(int index, short value) {
        setDatum2D(index, value);
    }

    @Override
    public void setMax(double max) {
        if (this.max != max) {
            this.max = max;
            super.setMax(max);
        }
    }

    @Override
    public void setMin(double min) {
        if (this.min != min) {
            this.min = min;
            super.setMin(min);
        }
    }

    @Override
    protected int shiftImpl(int from, int to, int distance) {
        int source = from - (distance < 0 ? distance : 0);
        int target = from + (distance > 0 ? distance : 0);
        double[] data = this.data;
        // System.arraycopy handles overlapping ranges in one array correctly, and negative start
        // positions are clamped to 0.
        System.arraycopy(data, source > 0 ? source : 0, data, target > 0 ? target : 0,
                to - (distance > 0 ? target : source) + 1);
        return 1;
    }

    @Override
    public void sizeChanged(int size, byte mode) {
        double[] newData = super.createCompatibleDataInPU(size);
        double[] data;
        if (mode != 0) {
            if (mode == 1) {
                // keep the old data aligned to the end of the new array
                double[] oldData = this.data;
                System.arraycopy(oldData, 0, newData, newData.length - oldData.length, oldData.length);
            } else if (mode == 2) {
                data = this.data;
                System.arraycopy(data, 0, newData, 0, Math.min(data.length, newData.length));
            }
        } else {
            data = this.data;
            System.arraycopy(data, 0, newData, 0, Math.min(data.length, newData.length));
        }
        // Called while this.data still refers to the old array; the new one is installed only
        // afterwards.
        super.releaseData();
        this.data = newData;
    }

    @Override
    final Object swapImpl(int fromStart, int fromEnd, int toStart, int toEnd, int fromIndex, int fromLimit,
            int toIndex, int toLimit, int length, Object buffer) {
        // A single element is exchanged in place, and the caller's buffer comes back untouched.
        if (length == 1) {
            double[] data = this.data;
            double temp = data[fromIndex];
            data[fromIndex] = data[toIndex];
            data[toIndex] = temp;
            return buffer;
        }
        // For length 3, fromIndex 0 and toIndex 5, positions 0..2 go to temp, 5..7 move to 0..2,
        // then temp fills 5..7.
        double[] temp = obtainBuffer(length, buffer);
        System.arraycopy(this.data, fromIndex, temp, 0, length);
        double[] data = this.data;
        System.arraycopy(data, toIndex, data, fromIndex, length);
        System.arraycopy(temp, 0, this.data, toIndex, length);
        // The scratch array is returned so the caller can pass it back in and avoid a new
        // allocation next time.
        return temp;
    }

    @Override
    public CharSequence getDatum2C(int index, int length, boolean strict) {
        DataSetUtil.rejectCharSequence(this);
        return null;
    }

    @Override
    public CharSequence getDatum2CAbs(int index, int length, boolean strict) {
        DataSetUtil.rejectCharSequence(this);
        return null;
    }

    @Override
    public double getDatum2DAbs(int index, boolean strict) {
        return data[index];
    }

    @Override
    public float getDatum2FAbs(int index, boolean strict) {
        return (float) getDatum2DAbs(index, strict);
    }

    @Override
    public int getDatum2I(int index, boolean strict) {
        return (int) readDatum(index, strict);
    }

    @Override
    public int getDatum2IAbs(int index, boolean strict) {
        return (int) getDatum2DAbs(index, strict);
    }

    @Override
    public long getDatum2L(int index, boolean strict) {
        return (long) readDatum(index, strict);
    }

    @Override
    public long getDatum2LAbs(int index, boolean strict) {
        return (long) data[index];
    }

    @Override
    public short getDatum2S(int index, boolean strict) {
        return (short) (int) readDatum(index, strict);
    }

    @Override
    public short getDatum2SAbs(int index, boolean strict) {
        return (short) (int) getDatum2DAbs(index, strict);
    }
}
