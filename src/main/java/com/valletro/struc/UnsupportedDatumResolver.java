package com.valletro.struc;

/**
 * A DatumReader with no working reads: every method passes the data set to
 * DataSetUtil.throwUnsupported with one fixed message. Each return value is reached only if that
 * call returns, so it carries no data.
 */
public class UnsupportedDatumResolver implements DatumReader {
    @Override
    public short readShort(ObservableDataSet<?> dataSet, int index, boolean strict) {
        // The -1 and null sentinels in these methods are simply typed placeholders for each return
        // type.
        DataSetUtil.throwUnsupported(dataSet, "Does not implement!");
        return -1;
    }

    @Override
    public float readFloat(ObservableDataSet<?> dataSet, int index) {
        DataSetUtil.throwUnsupported(dataSet, "Does not implement!");
        return -1.0F;
    }

    @Override
    public double readDouble(ObservableDataSet<?> dataSet, int index) {
        DataSetUtil.throwUnsupported(dataSet, "Does not implement!");
        return -1.0;
    }

    @Override
    public long readLong(ObservableDataSet<?> dataSet, int index, boolean strict) {
        DataSetUtil.throwUnsupported(dataSet, "Does not implement!");
        return -1L;
    }

    @Override
    public CharSequence readChars(ObservableDataSet<?> dataSet, int index, int length, boolean strict) {
        DataSetUtil.throwUnsupported(dataSet, "Does not implement!");
        return null;
    }

    @Override
    public int readInt(ObservableDataSet<?> dataSet, int index, boolean strict) {
        DataSetUtil.throwUnsupported(dataSet, "Does not implement!");
        return -1;
    }

    @Override
    public byte readByte(ObservableDataSet<?> dataSet, int index) {
        DataSetUtil.throwUnsupported(dataSet, "Does not implement!");
        return -1;
    }
}
