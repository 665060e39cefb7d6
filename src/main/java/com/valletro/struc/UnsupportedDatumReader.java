/*
 * Serves as a base DatumReader in which each read passes the data set to
 * DataSetUtil.throwUnsupported. The -1, -1.0 and null returned after that call only satisfy each
 * method's return type. A subclass overrides just the reads its data supports and inherits this
 * behaviour for the rest.
 */
package com.valletro.struc;

/**
 * A datum reader that reads nothing: every read fails with UnsupportedOperationException naming
 * the data set. Subclasses override the reads they support.
 */
public class UnsupportedDatumReader implements DatumReader {
    /**
     * The index and bAbsIdx arguments are not read.
     */
    @Override
    public short readShort(ObservableDataSet<?> dset, int iIndex, boolean bAbsIdx) {
        DataSetUtil.throwUnsupported(dset, "Does not implement!");
        return -1;
    }

    @Override
    public float readFloat(ObservableDataSet<?> dset, int iIndex) {
        DataSetUtil.throwUnsupported(dset, "Does not implement!");
        return -1.0F;
    }

    @Override
    public double readDouble(ObservableDataSet<?> dset, int iIndex) {
        DataSetUtil.throwUnsupported(dset, "Does not implement!");
        return -1.0;
    }

    @Override
    public long readLong(ObservableDataSet<?> dset, int iIndex, boolean bAbsIdx) {
        DataSetUtil.throwUnsupported(dset, "Does not implement!");
        return -1L;
    }

    @Override
    public CharSequence readChars(ObservableDataSet<?> dset, int iIndex, int iMaxLen, boolean bAbsIdx) {
        DataSetUtil.throwUnsupported(dset, "Does not implement!");
        return null;
    }

    @Override
    public int readInt(ObservableDataSet<?> dset, int iIndex, boolean bAbsIdx) {
        DataSetUtil.throwUnsupported(dset, "Does not implement!");
        return -1;
    }

    @Override
    public byte readByte(ObservableDataSet<?> dset, int iIndex) {
        DataSetUtil.throwUnsupported(dset, "Does not implement!");
        return -1;
    }
}
