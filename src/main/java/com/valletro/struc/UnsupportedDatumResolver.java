package com.valletro.struc;

/**
 * Resolver whose every getter reports "not implemented". The -1 or null results are returned only
 * if that report does not throw.
 */
public class UnsupportedDatumResolver implements IDatumResolver {
    @Override
    public short getShort(IDataSet<?> dataSet, int index, boolean strict) {
        DataSetUtil.notImplemented(dataSet, "Does not implement!");
        return -1;
    }

    @Override
    public float getFloat(IDataSet<?> dataSet, int index) {
        DataSetUtil.notImplemented(dataSet, "Does not implement!");
        return -1.0F;
    }

    @Override
    public double getDouble(IDataSet<?> dataSet, int index) {
        DataSetUtil.notImplemented(dataSet, "Does not implement!");
        return -1.0;
    }

    @Override
    public long getLong(IDataSet<?> dataSet, int index, boolean strict) {
        DataSetUtil.notImplemented(dataSet, "Does not implement!");
        return -1L;
    }

    @Override
    public CharSequence getChars(IDataSet<?> dataSet, int index, int length, boolean strict) {
        DataSetUtil.notImplemented(dataSet, "Does not implement!");
        return null;
    }

    @Override
    public int getInt(IDataSet<?> dataSet, int index, boolean strict) {
        DataSetUtil.notImplemented(dataSet, "Does not implement!");
        return -1;
    }

    @Override
    public byte getByte(IDataSet<?> dataSet, int index) {
        DataSetUtil.notImplemented(dataSet, "Does not implement!");
        return -1;
    }
}
