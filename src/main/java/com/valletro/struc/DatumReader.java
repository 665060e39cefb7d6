package com.valletro.struc;

/**
 * Source for datum reading.
 */
public interface DatumReader
{
    /**
     * Reads a short datum from outside source.
     *
     * @param dset    the set that this source serves
     * @param iIndex  the index of the datum
     * @param bAbsIdx absolute index flag
     *
     * @return the datum
     */
    short readShort(ObservableDataSet<?> dset, int iIndex, boolean bAbsIdx);

    /**
     * Reads a float datum from outside source.
     *
     * @param dset   the set that this source serves
     * @param iIndex the index of the datum
     *
     * @return the datum
     */
    float readFloat(ObservableDataSet<?> dset, int iIndex);

    /**
     * Reads a double datum from outside source.
     *
     * @param dset   the set that this source serves
     * @param iIndex the index of the datum
     *
     * @return the datum
     */
    double readDouble(ObservableDataSet<?> dset, int iIndex);

    /**
     * Reads a long datum from outside source.
     *
     * @param dset    the set that this source serves
     * @param iIndex  the index of the datum
     * @param bAbsIdx absolute index flag
     * @return the datum
     */
    long readLong(ObservableDataSet<?> dset, int iIndex, boolean bAbsIdx);

    /**
     * Reads a {@link CharSequence} from outside source.
     *
     * @param dset    the set that this source serves
     * @param iIndex  the start index of the characters
     * @param iMaxLen the maximum length of the characters
     * @param bAbsIdx absolute index flag
     * @return the datum
     */
    CharSequence readChars(ObservableDataSet<?> dset, int iIndex, int iMaxLen, boolean bAbsIdx);

    /**
     * Reads a int datum from outside source.
     *
     * @param dset    the set that this source serves
     * @param iIndex  the index of the datum
     * @param bAbsIdx absolute index flag
     * @return the datum
     */
    int readInt(ObservableDataSet<?> dset, int iIndex, boolean bAbsIdx);

    /**
     * Reads a byte datum from outside source.
     *
     * @param dset   the set that this source serves
     * @param iIndex the index of the datum
     *
     * @return the datum
     */
    byte readByte(ObservableDataSet<?> dset, int iIndex);
}
