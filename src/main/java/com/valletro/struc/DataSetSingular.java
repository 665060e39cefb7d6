/*
 * Stores one double and presents it through the full IDataSet<Double> interface, so a single value
 * can be passed wherever a series is expected. Data accessors ignore their index arguments: most
 * reads return the stored value cast to the requested type, and writes replace it. Length, limit,
 * capacity and padding are fixed at 1 and offsets at 0, so view, sort, shift and observer
 * operations do nothing or return 0, false or null. Max and min track the value only through the
 * setDatum and setDatum2D paths, while the add methods change the value alone. The nested Cursor
 * subclass reuses the same storage and behaviour.
 */
package com.valletro.struc;

import aggregate.DatumEvaluator.DoubleEvaluator;
import app.filter.FieldFilter;
import com.valletro.struc.filter.IDataSetFilter;
import com.valletro.struc.query.IClause;

import java.util.Iterator;

/**
 * The Class DataSetSingular.
 */
class DataSetSingular implements IDataSet<Double> {
    /*--- Members ----------------------------------------------------------------------------------------------------*/
    /** The data. */
    private double      m_dData;
    /** The max. */
    private double      m_dMax;
    /** The min. */
    private double      m_dMin;
    /** The ref. count. */
    private int         m_iRefCount;
    /** The key. */
    private Object      m_oKey;
    /** The user object. */
    private Object      m_oUsrObject;
    /*--- Methods ----------------------------------------------------------------------------------------------------*/
    /**
     * Instantiates a new data set singular.
     *
     * @param dVal the value
     */
    DataSetSingular(double dVal) {
        // Goes through setDatum2D so the value, max and min all start equal to dVal; for example
        // new DataSetSingular(4.5) reports 4.5 from getDatum, getMax and getMin.
        setDatum2D(0, dVal);
    }
    /*--- Access Methods ---------------------------------------------------------------------------------------------*/
    @Override
    public int getRefCount() {
        // The reference count starts at 0 and is changed only by the increment and decrement
        // methods, with no bound check in either direction.
        return m_iRefCount;
    }
    @Override
    public void incrementRefCount() {
        ++m_iRefCount;
    }
    @Override
    public void decrementRefCount() {
        --m_iRefCount;
    }
    @Override
    public boolean isEmptyRefCount() {
        // True only at exactly 0, for example after two increments followed by two decrements.
        return (m_iRefCount == 0);
    }
    @Override
    public Object getKey() {
        return m_oKey;
    }
    @Override
    public void setKey(Object oKey) {
        m_oKey = oKey;
    }
    @Override
    public int getLeadingOffset() {
        // A single value has no leading offset, so this is fixed at 0 and setLeadingOffset ignores
        // its argument.
        return 0;
    }
    public void setLeadingOffset(int iLeadingOffset) {
    }
    @Override
    public int getPadding() {
        // Padding, padding group size and padding unit all report 1: one value in one group.
        return 1;
    }
    @Override
    public int getPaddingGroupSize() {
        return 1;
    }
    @Override
    public int getPaddingUnit() {
        return 1;
    }
    @Override
    public int getLength() {
        // Length and capacity are fixed at 1 whatever has been written; there is no empty state,
        // so reset zeroes the value instead of removing it.
        return 1;
    }
    @Override
    public int getCapacity() {
        return 1;
    }
    @Override
    public final byte getPaddingGroupDataType(int iPaddingGroupIdx) {
        // The same data type code is reported for every padding group index, matching getDataType;
        // the setter ignores its arguments, so the code cannot change.
        return 3;
    }
    @Override
    public final void setPaddingGroupDataType(int iPaddingGroupIdx, byte bDataType) {
    }
    @Override
    public int getOffset() {
        // Offset 0 and limit 1 cover the whole single-element range; the offset, limit, mark and
        // roll setters are no-ops, so this window never moves.
        return 0;
    }
    @Override
    public void setOffset(int iOffset) {
    }
    @Override
    public int getLimit() {
        return 1;
    }
    @Override
    public void setLimit(int iLimit) {
    }
    @Override
    public int getMarkedLimit() {
        // Because mark stores nothing, the marked offset and limit are constants.
        return 0;
    }
    @Override
    public int getMarkedOffset() {
        return 0;
    }
    @Override
    public void mark() {
    }
    @Override
    public void setLimit(int iLimit, boolean bNotify) {
    }
    @Override
    public void setOffset(int iOffset, boolean bNotify) {
    }
    @Override
    public void rollOffset(int iAmount) {
    }
    @Override
    public void rollOffset(int iAmount, boolean bNotify) {
    }
    @Override
    public final int getRemaining() {
        return 0;
    }
    @Override
    public void setOffsetAndLimit(int iOffset, int iLimit) {
    }
    @Override
    public void setOffsetAndLimit(int iOffset, int iLimit,
        boolean bNotifyOffsetChange, boolean bNotifyLimitChange) {
    }
    @Override
    public void reset() {
        // Only the value is zeroed; max and min keep what setDatum last stored, so after
        // setDatum(0, 7.0) then reset(), getDatum gives 0.0 while getMax still gives 7.0.
        m_dData = 0.0;
    }
    public void sizeChanged(int iSize) {
        // Resizing does not apply to a fixed single value; each of these methods hands
        // DataSetUtilities.throwReadOnlyException its own signature string so the report names the
        // method called.
        DataSetUtilities.throwReadOnlyException("sizeChanged(I)");
    }
    @Override
    public void ensureCapacity(int iSize) {
        DataSetUtilities.throwReadOnlyException("ensureCapacity(I)");
    }
    @Override
    public void ensureCapacity(int iSize, byte bCapMode) {
        DataSetUtilities.throwReadOnlyException("ensureCapacity(I,B)");
    }
    @Override
    public int determineSize(int iLenInB) {
        // Any byte length maps to one element.
        return 1;
    }
    @Override
    public Double getData() {
        // Autoboxes the stored primitive into a Double to meet the generic IDataSet<Double>
        // contract.
        return m_dData;
    }
    @Override
    public double getDatum(int idex) {
        // The index is ignored; every position reads the one stored value.
        return m_dData;
    }
    @Override
    public int getMaxIndex() {
        // The only element is both maximum and minimum, so both indices are 0 and their setters
        // are no-ops.
        return 0;
    }
    @Override
    public int getMinIndex() {
        return 0;
    }
    @Override
    public void setMaxIndex(int iIndex) {
    }
    @Override
    public void setMinIndex(int iIndex) {
    }
    @Override
    public double getMax() {
        // Max and min are plain stored fields: setDatum and setDatum2D reset both to the new
        // value, setMax and setMin can override them, and calculateMaxAndMin does nothing, so they
        // are never recomputed from the data.
        return m_dMax;
    }
    @Override
    public void setMax(double dMax) {
        m_dMax = dMax;
    }
    @Override
    public double getMin() {
        return m_dMin;
    }
    @Override
    public void setMin(double dMin) {
        m_dMin = dMin;
    }
    @Override
    public void calculateMaxAndMin() {
    }
    @Override
    public int getMaxPaddingGroupIndex() {
        // There is one padding group, so every padding group index is 0 and the setters ignore
        // their arguments.
        return 0;
    }
    @Override
    public int getMinPaddingGroupIndex() {
        return 0;
    }
    @Override
    public void setMaxPaddingGroupIndex(int iPaddingGroupIdx) {
    }
    @Override
    public void setMinPaddingGroupIndex(int iPaddingGroupIdx) {
    }
    @Override
    public int getPrimaryPaddingGroupIndex() {
        return 0;
    }
    @Override
    public void setPrimaryPaddingGroupIndex(int iPrimaryPaddingGroupIdx) {
    }
    @Override
    public int leftShift(int iAmount) {
        // Shifting has nothing to move, so each variant returns 0 and leaves the value unchanged.
        return 0;
    }
    @Override
    public int leftShift(int iOffset, int iLen, int iAmount) {
        return 0;
    }
    @Override
    public int rightShift(int iAmount) {
        return 0;
    }
    @Override
    public int rightShift(int iOffset, int iLen) {
        return 0;
    }
    @Override
    public int rightShift(int iOffset, int iLen, int iAmount) {
        return 0;
    }
    @Override
    public final byte getDataType() {
        // Reports the same type code that getPaddingGroupDataType returns for every group.
        return 3;
    }
    @Override
    public int mapToGetIndex(int iViewIdx) {
        // Every view index maps to physical index 0, sorted or unsorted, because there is only one
        // slot.
        return 0;
    }
    @Override
    public int mapToUnsortedGetIndex(int iViewIndex) {
        return 0;
    }
    @Override
    public int mapToSetIndex(int iViewIdx) {
        return 0;
    }
    @Override
    public int mapToGetIndex(int iViewIdx, boolean bUnsorted) {
        return 0;
    }
    @Override
    public int mapToSortedIndex(int iUnsortedViewIdx) {
        return 0;
    }
    @Override
    public int binarySearch(double dKey) {
        // Uses exact == comparison: it returns 0 when the key equals the stored value, else -1, so
        // a stored 2.0 matches 2.0 but 2.0000001 gives -1, and NaN never matches because NaN ==
        // NaN is false.
        return (dKey == m_dData) ? 0 : -1;
    }
    @Override
    public int indexOf(double dVal) {
        // Gives the same result as binarySearch, with the comparison written the other way round.
        return (m_dData != dVal) ? -1 : 0;
    }
    @Override
    public int ceilingIndex(double dVal) {
        // Ceiling and floor reduce to exact matching: a single value has no neighbour to round to,
        // so a value that does not match yields -1, not the nearest index.
        return indexOf(dVal);
    }
    @Override
    public int floorIndex(double dVal) {
        return indexOf(dVal);
    }
    @Override
    public int floorIndex(double dVal, boolean bAdjusted) {
        return indexOf(dVal);
    }
    @Override
    public boolean isDerivedSet(ObservableDataSet<?> iDS) {
        return false;
    }
    @Override
    public IDataSet<Double> derive(int iOffset, int iLimit, int iCapacityInPDU) {
        // Returns a fresh instance holding 0.0, not a copy of this value; the offset, limit and
        // capacity arguments are not used.
        return new DataSetSingular(0.0);
    }
    @Override
    public IDataSet<Double> deriveView(int iLeadingOffset, int iOffset, int iPadding, int iPaddingGroupSize, int iLimit,
            byte bDataType, double dMax, double dMin) {
        // Forwards to the full overload with no custom index resolver and no datum reader.
        return deriveView(iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit, bDataType, dMax, dMin, null,
                null);
    }
    @Override
    public IDataSet<Double> deriveView(FieldFilter oFilter) {
        // The filter is not applied; this delegates to the no-argument deriveView.
        return deriveView();
    }
    @Override
    public IDataSet<Double> deriveView(int iLeadingOffset, int iOffset, int iPadding, int iPaddingGroupSize, int iLimit,
            byte bDataType, double dMax, double dMin, IndexResolver oCustomIR, DatumReader oCustomDR) {
        // Wraps this instance in a DataSetViewR built from the caller's geometry, the fixed
        // capacity of 1 and the reader cast to IDataSetDatumResolver; a non-null DatumReader that
        // is not also an IDataSetDatumResolver raises ClassCastException here.
        return new DataSetViewR<Double>(this, iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit,
            getCapacity(), bDataType, dMax, dMin, oCustomIR, (IDataSetDatumResolver) oCustomDR);
    }
    @Override
    public IDataSet<Double> deriveView() {
        return null;
    }
    @Override
    public CursorDataSet<Double> deriveCursor(int iLeadingOffset,
            int iOffset, int iPadding, int iPaddingGroupSize, int iLimit,
            double dMax, double dMin) {
        // Creates a Cursor seeded with the current value and ignores the geometry and range
        // arguments; the cursor has its own fields, so a later write to either object does not
        // reach the other.
        return new Cursor(getData());
    }
    @Override
    public void addObserver(DataObserver oObserver) {
    }
    @Override
    public boolean deleteObserver(DataObserver oObserver) {
        // Observers are never stored, so deleteObserver reports false and countObservers reports
        // 0.
        return false;
    }
    @Override
    public int countObservers() {
        return 0;
    }
    @Override
    public final void addAll(ObservableDataSet<?> iDS, boolean bUpdate) {
        // Copies only the first datum of a non-empty source through setDatum, which also resets
        // max and min; a null or empty source leaves this set unchanged.
        if ((null != iDS) && (0 != iDS.getLength()))
            setDatum(0, iDS.getDatum(0), bUpdate);
    }
    @Override
    public final void insertAll(ObservableDataSet<?> iDS, boolean bUpdate) {
        // Passes offset 0 because there is only one slot.
        insertAll(iDS, 0, bUpdate);
    }
    @Override
    public void insertAll(ObservableDataSet<?> iDS, int iOffset, boolean bUpdate) {
        // The offset is ignored; only the source's first datum is taken, as in addAll.
        if ((null != iDS) && (0 != iDS.getLength()))
            setDatum(0, iDS.getDatum(0), bUpdate);
    }
    @Override
    public final int setAll(ObservableDataSet<?> iDS, int iOffset, boolean bUpdate) {
        // Returns the number of elements copied: 1 when the source is non-null and non-empty,
        // otherwise 0, with the offset ignored.
        if ((null != iDS) && (0 != iDS.getLength())) {
            setDatum(0, iDS.getDatum(0), bUpdate);
            return 1;
        } else
            return 0;
    }
    @Override
    public final long getDatum2L(int iIdx) {
        // The cast truncates toward zero, so 3.9 reads as 3 and -3.9 as -3, and values outside the
        // long range saturate under Java's narrowing rules.
        return (long)m_dData;
    }
    @Override
    public final long getDatum2L(int iIdx, boolean bUnsorted) {
        return (long)m_dData;
    }
    @Override
    public final boolean addDatum2L(long lVal) {
        // The long is widened to double, which can lose precision for magnitudes above 2^53.
        return addDatum2D(lVal);
    }
    @Override
    public boolean addDatum2L(long lVal, boolean bUpdate) {
        return addDatum2D(lVal, bUpdate);
    }
    @Override
    public void setDatum2L(int iIdx, long lVal) {
        setDatum2D(iIdx, lVal);
    }
    @Override
    public void setDatum2L(int iIdx, long lVal, boolean bUpdate) {
        setDatum2D(iIdx, lVal, bUpdate);
    }
    @Override
    public double getDatum2D(int iIdx) {
        return m_dData;
    }
    @Override
    public final boolean addDatum2D(double dVal) {
        // Add methods replace the value outright because there is only one slot, but unlike
        // setDatum2D they leave max and min alone; after setDatum2D(0, 1.0) then addDatum2D(5.0),
        // getMax still gives 1.0.
        m_dData = dVal;
        return true;
    }
    @Override
    public boolean addDatum2D(double dVal, boolean bUpdate) {
        m_dData = dVal;
        return true;
    }
    @Override
    public final void setDatum2D(int iIdx, double dVal) {
        // Forwards with bUpdate set to false; the flag has no effect here because no observers are
        // notified.
        setDatum2D(iIdx, dVal, false);
    }
    @Override
    public final void setDatum2D(int iIdx, double dVal, boolean bUpdate) {
        // Sets value, max and min together so the single element is its own extreme.
        m_dData = dVal;
        m_dMax = dVal;
        m_dMin = dVal;
    }
    @Override
    public float getDatum2F(int iIdx) {
        // Narrowing to float rounds to the nearest float, so very precise doubles lose digits.
        return (float)m_dData;
    }
    @Override
    public final boolean addDatum2F(float fVal) {
        // The float is widened to double exactly, but max and min stay unchanged.
        m_dData = fVal;
        return true;
    }
    @Override
    public boolean addDatum2F(float fVal, boolean bUpdate) {
        m_dData = fVal;
        return true;
    }
    @Override
    public final void setDatum2F(int iIdx, float fVal) {
        setDatum2D(iIdx, fVal, false);
    }
    @Override
    public final void setDatum2F(int iIdx, float fVal, boolean bUpdate) {
        setDatum2D(iIdx, fVal, bUpdate);
    }
    @Override
    public int getDatum2I(int iIdx) {
        // The int cast truncates toward zero and saturates at the int bounds.
        return (int)m_dData;
    }
    @Override
    public int getDatum2I(int iIdx, boolean bUnsorted) {
        return (int)m_dData;
    }
    @Override
    public final boolean addDatum2I(int iVal) {
        m_dData = iVal;
        return true;
    }
    @Override
    public final boolean addDatum2I(int iVal, boolean bUpdate) {
        m_dData = iVal;
        return true;
    }
    @Override
    public void setDatum2I(int iIdx, int iVal) {
        setDatum2D(iIdx, iVal, false);
    }
    @Override
    public final void setDatum2I(int iIdx, int iVal, boolean bUpdate) {
        setDatum2D(iIdx, iVal, bUpdate);
    }
    @Override
    public boolean addDatum2S(short sVal) {
        // Writes the value directly, leaving max and min as they were.
        m_dData = sVal;
        return false;
    }
    @Override
    public boolean addDatum2S(short sVal, boolean bUpdate) {
        // Unlike the one-argument form, this goes through setDatum2D, so max and min follow the
        // new value.
        setDatum2D(0, sVal, bUpdate);
        return true;
    }
    @Override
    public short getDatum2S(int iIdx) {
        // Narrows through int first, so 70000.7 becomes 70000 and then wraps to 4464 as a short.
        return (short)(int)m_dData;
    }
    @Override
    public short getDatum2S(int iIdx, boolean bUnsorted) {
        return (short)(int)m_dData;
    }
    @Override
    public void setDatum2S(int iIdx, short sVal) {
        setDatum2D(iIdx, sVal);
    }
    @Override
    public void setDatum2S(int iIdx, short sVal, boolean bUpdate) {
        setDatum2D(iIdx, sVal, bUpdate);
    }
    @Override
    public boolean addDatum2B(byte bVal, boolean bUpdate) {
        m_dData = bVal;
        return false;
    }
    @Override
    public byte getDatum2B(int iIdx) {
        // Narrows through int first, so 200.0 becomes 200 and then wraps to -56 as a byte.
        return (byte)(int)m_dData;
    }
    @Override
    public void setDatum2B(int iIdx, byte bVal) {
        setDatum2D(iIdx, bVal, false);
    }
    @Override
    public void setDatum2B(int iIdx, byte bVal, boolean bUpdate) {
        setDatum2D(iIdx, bVal, false);
    }
    @Override
    public void addDatum(double dVal, boolean bUpdate) {
        // Replaces the value only; max and min are not updated.
        m_dData = dVal;
    }
    @Override
    public void addDatum(double dVal, byte bOriginalDT, boolean bUpdate) {
        // The original data type byte is ignored; the double is stored as given.
        m_dData = dVal;
    }
    @Override
    public final CharSequence getDatum2C(int iIdx, int iLen) {
        return getDatum2C(iIdx, iLen, false);
    }
    @Override
    public CharSequence getDatum2C(int iIdx, int iLen,
            boolean bUnsorted) {
        // Treats the value as a character code: it is truncated to int, narrowed to char, and
        // returned as a one-character string, so 65.9 gives the character with code 65; iLen and
        // the unsorted flag are ignored.
        return String.valueOf((char)(int)m_dData);
    }
    @Override
    public final int setDatum2C(int iIdx, CharSequence csSrc, int iMinLen,
            int iMaxLen) {
        // Stores the code of the first character through setDatum, which also updates max and min;
        // a null or empty source leaves the value unchanged, the length limits are ignored, and 0
        // is returned whatever happens.
        if ((null != csSrc) && (0 < csSrc.length()))
            setDatum(0, csSrc.charAt(0));
        return 0;
    }
    @Override
    public final int setDatum2C(int iIdx, CharSequence csSrc, int iMinLen,
            int iMaxLen, boolean bUpdate) {
        // Drops bUpdate and behaves exactly like the four-argument form.
        return setDatum2C(iIdx, csSrc, iMinLen, iMaxLen);
    }
    @Override
    public final int addDatum2C(CharSequence csVal, int iMinLen, int iMaxLen) {
        // Adding is the same as setting index 0, because there is only one slot.
        return setDatum2C(0, csVal, iMinLen, iMaxLen);
    }
    @Override
    public final int addDatum2C(CharSequence csVal, int iMinLen, int iMaxLen,
            boolean bUpdate) {
        return addDatum2C(csVal, iMinLen, iMaxLen);
    }
    @Override
    public final void setDatum(int iIdx, double dNewVal) {
        // Same effect as setDatum2D: value, max and min all become dNewVal, whatever the index.
        m_dData = dNewVal;
        m_dMax = dNewVal;
        m_dMin = dNewVal;
    }
    @Override
    public final void setDatum(int iIdx, double dNewVal, boolean bUpdate) {
        m_dData = dNewVal;
        m_dMax = dNewVal;
        m_dMin = dNewVal;
    }
    @Override
    public long getDatum2LLAbs(int iIdx) {
        // The LAbs and Abs readers resolve no physical index; each returns the stored value with
        // the same casts as the plain getters.
        return (long)m_dData;
    }
    @Override
    public double getDatum2DLAbs(int iIdx) {
        return m_dData;
    }
    @Override
    public float getDatum2FLAbs(int iIdx) {
        return (float)m_dData;
    }
    @Override
    public int getDatum2ILAbs(int iIdx) {
        return (int)m_dData;
    }
    @Override
    public short getDatum2SLAbs(int iIdx) {
        return (short)(int)m_dData;
    }
    @Override
    public byte getDatum2BLAbs(int iIdx) {
        return (byte)(int)m_dData;
    }
    @Override
    public double getDatumLAbs(int iIdx) {
        return m_dData;
    }
    @Override
    public long getDatum2LAbs(int iPhysicalIdx) {
        return (long)m_dData;
    }
    @Override
    public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) {
        return (long)m_dData;
    }
    @Override
    public double getDatum2DAbs(int iPhysicalIdx) {
        return m_dData;
    }
    @Override
    public double getDatum2DAbs(int iPhysicalIdx, boolean bUnsorted) {
        return m_dData;
    }
    @Override
    public float getDatum2FAbs(int iPhysicalIdx) {
        return (float)m_dData;
    }
    @Override
    public float getDatum2FAbs(int iPhysicalIdx, boolean bUnsorted) {
        return (float)m_dData;
    }
    @Override
    public int getDatum2IAbs(int iPhysicalIdx) {
        return (int)m_dData;
    }
    @Override
    public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted) {
        return (int)m_dData;
    }
    @Override
    public short getDatum2SAbs(int iPhysicalIdx) {
        return (short)(int)m_dData;
    }
    @Override
    public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted) {
        return (short)(int)m_dData;
    }
    @Override
    public byte getDatum2BAbs(int iPhysicalIdx) {
        return (byte)(int)m_dData;
    }
    @Override
    public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen) {
        // Delegates to getDatum2C, so the result is the one-character string built from the value.
        return getDatum2C(iPhysicalIdx, iLen);
    }
    @Override
    public CharSequence getDatum2CAbs(int iPhysicalIdx, int iLen, boolean bUnsorted) {
        return "";
    }
    @Override
    public CharSequence getDatum2CPD(int iIdx) {
        return "";
    }
    @Override
    public Object swap(int iSrcStartIndex, int iSrcEndIndex, int iDestStartIndex, int iDestEndIndex, Object oSwapObj) {
        return null;
    }
    /**
     * A single element is always in order, so every sort method is a no-op and isViewSorting
     * reports false.
     */
    @Override
    public void viewSort() {
    }
    @Override
    public void viewSort(int iPaddingGroupIdx, byte bDataType, int iParallelLevel) {
    }
    @Override
    public void viewSort(int iPaddingGroupIdx, byte bDataType, int iParallelLevel, ObservableDataSet<?> dsStability) {
    }
    @Override
    public void clearViewSort() {
    }
    @Override
    public boolean isViewSorting() {
        return false;
    }
    @Override
    public void markAndClearViewSort() {
    }
    @Override
    public void resetViewSort() {
    }
    @Override
    public boolean dataEqual(ObservableDataSet<?> iDS) {
        return false;
    }
    @Override
    public boolean identical(ObservableDataSet<?> iDS) {
        return false;
    }
    @Override
    public byte getEventFiringMode() {
        return 0;
    }
    @Override
    public IDataSet<?> getObservingSet() {
        return null;
    }
    @Override
    public void setEventFiringMode(byte bMode) {
    }
    @Override
    public void deleteAllObserver() {
    }
    @Override
    public DataObserver getObserver(int iIdx) {
        return null;
    }
    @Override
    public Iterator<DataObserver> getObserverIterator() {
        return null;
    }
    @Override
    public void addFinalObserver(DataObserver oObserver) {
    }
    @Override
    public SetSynchronizingObserver getDataSetSynchronizer() {
        return null;
    }
    @Override
    public void setDataSynchronizer(SetSynchronizingObserver dsSynchronizer) {
    }
    @Override
    public IDataSet<?> derviveSynchronizedSet(byte bMode) {
        return null;
    }
    /**
     * Change notifications and all fire methods are ignored, because this set keeps no observers
     * and follows no source set.
     */
    @Override
    public void dataAdded(ObservableDataSet<?> iDS, int iOffset, int iLimit, int iCapacity) {
    }
    @Override
    public void dataInserted(ObservableDataSet<?> iDS, int iOffset, int iLimit, int iCapacity) {
    }
    @Override
    public void dataUpdated(ObservableDataSet<?> iDS, int iOffset, int iLimit, int iCapacity) {
    }
    @Override
    public void datumAdded(ObservableDataSet<?> iDS, int iIdx, double dVal, int iCapacity) {
    }
    @Override
    public void datumUpdated(ObservableDataSet<?> dsUpdated, int iIndex, double dLatestVal) {
    }
    @Override
    public void limitChanged(ObservableDataSet<?> iDataSet, int iNewLimit) {
    }
    @Override
    public void offsetChanged(ObservableDataSet<?> iDataSet, int iNewOffset) {
    }
    @Override
    public void fireLimitChanged(int iOldLimit, int iNewLimit) {
    }
    @Override
    public void fireOffsetChanged(int iNewOffset) {
    }
    @Override
    public void fireDatumAdded(ObservableDataSet<?> ds, int iIdx, double dVal, int iCapacity) {
    }
    @Override
    public void fireDatumUpdated(ObservableDataSet<?> dsUpdated, int iIndex, double dLatestVal, int iCapacity) {
    }
    @Override
    public void fireDataAdded(ObservableDataSet<?> iDS, int iOffset, int iLimit, int iCapacity) {
    }
    @Override
    public void fireDataInserted(ObservableDataSet<?> iDS, int iOffset, int iLimit, int iCapacity) {
    }
    @Override
    public void fireDataUpdated(ObservableDataSet<?> iDS, int iOffset, int iLimit, int iCapacity) {
    }
    @Override
    public void fireDataAddedFromObserved(ObservableDataSet<?> iDS, int iOffset, int iLimit, int iCapacity) {
    }
    @Override
    public void fireDataInsertedFromObserved(ObservableDataSet<?> iDS, int iOffset, int iLimit, int iCapacity) {
    }
    @Override
    public void fireDataUpdatedFromObserved(ObservableDataSet<?> iDS, int iOffset, int iLimit,
        int iCapacity) {
    }
    @Override
    public void fireDatumAddedFromObserved(ObservableDataSet<?> ds, int iIdx, double dVal, int iCapacity) {
    }
    @Override
    public void fireDatumUpdatedFromObserved(ObservableDataSet<?> dsUpdated, int iIndex, double dLatestVal, int iCapacity) {
    }
    @Override
    public void fireLimitChangedFromObserved(ObservableDataSet<?> iDataSet, int iNewLimit) {
    }
    @Override
    public void fireOffsetChangedFromObserved(ObservableDataSet<?> iDataSet, int iNewOffset) {
    }
    @Override
    public boolean isCleared() {
        return false;
    }
    @Override
    public boolean isClearing() {
        return false;
    }
    @Override
    public void clearAllView() {
    }
    @Override
    public void clearResource() {
    }
    @Override
    public Object getUserObject() {
        // An opaque object held for the caller; this class never reads it.
        return m_oUsrObject;
    }
    @Override
    public void setUserObject(Object oUsrObj) {
        m_oUsrObject = oUsrObj;
    }
    @Override
    public DoubleEvaluator getSearchValueClause() {
        return null;
    }
    @Override
    public void setSearchClause(DoubleEvaluator vCQuery) {
    }
    @Override
    protected Object clone() {
        // A shallow field copy through Object.clone; if no supertype declares Cloneable,
        // super.clone throws CloneNotSupportedException, which is caught, and the method returns
        // null.
        Object oClone = null;
        try {
            oClone = super.clone();
        } catch (CloneNotSupportedException cnse) {}
        return oClone;
    }
    @Override
    public IDataSet<Double> duplicateDeep() {
        // Builds a new instance from the value alone, so max and min are reset to that value and
        // the key, user object and reference count are not carried over.
        return new DataSetSingular(m_dData);
    }
    @Override
    public IDataSet<Double> duplicate() {
        // A shallow copy through clone, so unlike duplicateDeep it keeps the key, user object
        // reference, reference count, max and min; it returns null when clone does.
        return (IDataSet<Double>)clone();
    }
    /*--- Inner Class ------------------------------------------------------------------------------------------------*/
    /**
     * The Class Cursor.
     */
    static class Cursor extends DataSetSingular implements IDataSetCursor<Double> {
        /**
         * Seeds the cursor with one value, which also sets its max and min through the parent
         * constructor.
         */
        public Cursor(double dVal) {
            super(dVal);
        }
        @Override
        public void reset(int iLeadingOffset, int iPadding, int iPG,
                byte bPGDataType) {
            // Nothing to reset: leading offset, padding and padding group size
            // are fixed because this data set is singular
        }
    }
}
