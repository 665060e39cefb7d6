package com.valletro.struc;

import app.filter.FieldFilter;

import java.util.Iterator;

/**
 * Holds exactly one double and answers every index, offset and range query with it, so length,
 * limit and capacity stay fixed at 1. Registering observers and every fire and data callback does
 * nothing, so no observer is ever told of a change here.
 */
class SingleValueDataSet implements ObservableDataSet<Double> {

    /**
     * Cursor form of the single value, returned by deriveCursor. It inherits all storage and only
     * adds the range setter.
     */
    static class SingleValueCursor extends SingleValueDataSet implements CursorDataSet<Double> {

        /**
         * The superclass constructor sets max and min to this value as well.
         */
        public SingleValueCursor(double value) { super(value); }
        
        /**
         * Range arguments are ignored, so the cursor keeps reporting the one stored value at any
         * position.
         */
        @Override public void setRange(int base, int offset, int limit, byte type) {}
        
    } // static class SingleValueCursor
    
    
    /**
     * The one stored datum. Every getter and narrowing accessor reads this field regardless of the
     * offset it is given.
     */
    private double value;
    /**
     * max and min move together with value only through the setDatum paths. addDatum, the
     * addDatum2 forms and reset change value alone, so afterwards getMax and getMin can report an
     * older number until setMax, setMin or a setDatum call.
     */
    private double max;
    private double min;
    
    /**
     * key and userObject are held as plain references, and a clone shares the same objects.
     */
    private Object key;
    private Object userObject;
    /**
     * Changed only by incrementRefCount and decrementRefCount, without bounds in either direction.
     */
    private int refCount;
    
    
    /**
     * Goes through setDatum2D so that max and min start equal to the initial value rather than 0.
     */
    SingleValueDataSet(double value) { setDatum2D(0,value); }

    /**
     * Method addAll.
     * @param data ObservableDataSet<?>
     * @param requireCursor boolean
     * @see com.valletro.struc.ObservableDataSet#addAll(ObservableDataSet<?>, boolean)
     */
    @Override
    public final void addAll(ObservableDataSet<?> data, boolean requireCursor) {
        // A null or empty source leaves this set unchanged. Otherwise only the source's first
        // element is taken, whatever its length. requireCursor arrives as the replace flag, which
        // setDatum does not consult.
        if(data == null) {
            return;
        }
        int len = data.getLength();
        if(len == 0) {
            return;
        }
        setDatum(0, data.getDatum(0), requireCursor);
    }

    /**
     * Method addDatum.
     * @param value double
     * @param dt byte
     * @param toTail boolean
     * @see com.valletro.struc.ObservableDataSet#addDatum(double, byte, boolean)
     */
    @Override
    public void addDatum(double value, byte dt, boolean toTail) {
        // dt and toTail are ignored. Only value changes; max and min keep their previous numbers.
        this.value = value;
    }
    

    /**
     * Method addDatum2D.
     * @param value double
     * @return boolean
     * @see com.valletro.struc.ObservableDataSet#addDatum2D(double)
     */
    @Override
    public final boolean addDatum2D(double value) {
        // Always accepts and replaces the value, never rejecting for capacity. max and min are not
        // touched.
        this.value = value;
        return true;
    }

    /**
     * Method addDatum2F.
     * @param value float
     * @return boolean
     * @see com.valletro.struc.ObservableDataSet#addDatum2F(float)
     */
    @Override
    public final boolean addDatum2F(float value) {
        this.value = value;
        return true;
    }
    
    
    /**
     * Same as addDatum2D(double): only the value changes.
     */
    @Override
    public boolean addDatum2D(double value, boolean override) {
        this.value = value;
        return true;
    }

    @Override
    public boolean addDatum2F(float value, boolean override) {
        this.value = value;
        return true;
    }

    @Override
    public final boolean addDatum2I(int value, boolean override) {
        this.value = value;
        return true;
    }

    /**
     * Stores the value but leaves max and min alone and reports true.
     */
    @Override
    public boolean addDatum2B(byte value, boolean override) {
        this.value = value;
        return true;
    }

    /**
     * Stores the first char's code, as setDatum2C does; the result is 0 in every case.
     */
    @Override
    public int addDatum2C(CharSequence cs, int size, final int eidx, boolean override) {
        return setDatum2C(0, cs, size, eidx);
    }

    /**
     * Goes through setDatum2D, so max and min follow the new value, and reports true.
     */
    @Override
    public boolean addDatum2S(short value, boolean override) {
        setDatum2D(0, value, override);
        return true;
    }

    /**
     * A single value keeps no observers, so this does nothing, like addObserver.
     */
    @Override
    public void addFinalObserver(final DataObserver o) {
    }

    /**
     * A single value has no views to clear.
     */
    @Override
    public void clearAllView() {
    }

    /**
     * Same as addDatum2D: the int widens to double exactly, and max and min stay as they were.
     */
    @Override
    public final boolean addDatum2I(int value) {
        this.value = value;
        return true;
    }

    /**
     * Method binarySearch.
     * @param value double
     * @return int
     * @see com.valletro.struc.ObservableDataSet#binarySearch(double)
     */
    @Override
    public int binarySearch(double value) {
        // Exact equality only, so the result is 0 or -1. NaN never matches, not even itself, and
        // -0.0 matches 0.0.
        return value == this.value ? 0 : -1;
    }

    /**
     * Method addObserver.
     * @param observer DataObserver
     * @see com.valletro.struc.ObservableDataSet#addObserver(DataObserver)
     */
    @Override
    public void addObserver(DataObserver observer) {
    }

    /**
     * Method calculateMaxAndMin.
     * @see com.valletro.struc.ObservableDataSet#calculateMaxAndMin()
     */
    @Override
    public void calculateMaxAndMin() {
    }

    /**
     * Method ceilingIndex.
     * @param value double
     * @return int
     * @see com.valletro.struc.ObservableDataSet#ceilingIndex(double)
     */
    @Override
    public int ceilingIndex(double value) {
        // Delegates to indexOf, so a nearby value gives -1 rather than a neighbouring index. Only
        // an exact match yields 0.
        return indexOf(value);
    }

    /**
     * Method clearResource.
     * @see com.valletro.struc.ObservableDataSet#clearResource()
     */
    @Override
    public void clearResource() {
    }

    /**
     * Method clone.
     * @return Object
     * @see java.lang.Object#clone()
     */
    @Override
    protected Object clone() {
        // Object.clone gives a shallow field copy, including refCount and the key and userObject
        // references. If the type is not Cloneable the exception is swallowed and null comes back,
        // and duplicate then returns null too.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Method dataAdded.
     * @param source ObservableDataSet<?>
     * @param offset int
     * @param limit int
     * @param capacity int
     * @see com.valletro.struc.DataObserver#dataAdded(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void dataAdded(ObservableDataSet<?> source, int limit,
            int capacity, int offset) {
    }

    /**
     * Method dataInserted.
     * @param source ObservableDataSet<?>
     * @param offset int
     * @param limit int
     * @param capacity int
     * @see com.valletro.struc.DataObserver#dataInserted(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void dataInserted(ObservableDataSet<?> source, int limit,
                             int capacity, int offset) {
    }

    /**
     * Method dataUpdated.
     * @param source ObservableDataSet<?>
     * @param offset int
     * @param limit int
     * @param capacity int
     * @see com.valletro.struc.DataObserver#dataUpdated(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void dataUpdated(ObservableDataSet<?> source, int limit,
                            int capacity, int offset) {
    }

    /**
     * Method datumAdded.
     * @param source ObservableDataSet<?>
     * @param datumSize int
     * @param value double
     * @param offset int
     * @see com.valletro.struc.DataObserver#datumAdded(ObservableDataSet<?>, int, double, int)
     */
    @Override
    public void datumAdded(ObservableDataSet<?> source, int datumSize,
            double value, int offset) {
    }

    /**
     * Method datumUpdated.
     * @param source ObservableDataSet<?>
     * @param datumSize int
     * @param value double
     * @see com.valletro.struc.DataObserver#datumUpdated(ObservableDataSet<?>, int, double)
     */
    @Override
    public void datumUpdated(ObservableDataSet<?> source, int datumSize,
            double value) {
    }

    /**
     * Method decrementRefCount.
     * @see com.valletro.struc.ObservableDataSet#decrementRefCount()
     */
    @Override
    public void decrementRefCount() {
        // There is no lower bound. Decrementing past zero gives a negative count, which
        // isEmptyRefCount reports as not empty.
        refCount--;
    }

    /**
     * Method derive.
     * @param limit int
     * @param offset int
     * @param paddingUnit int
     * @return ObservableDataSet<Double>
     * @see com.valletro.struc.ObservableDataSet#derive(int, int, int)
     */
    @Override
    public ObservableDataSet<Double> derive(int limit, int offset, int paddingUnit) {
        // All three arguments are ignored. The new set holds 0, not this set's value.
        return new SingleValueDataSet(0);
    }

    /**
     * Method deriveCursor.
     * @param limit int
     * @param offset int
     * @param paddingUnit int
     * @param max int
     * @param min int
     * @param scale0 double
     * @param scale1 double
     * @return CursorDataSet<Double>
     * @see com.valletro.struc.ObservableDataSet#deriveCursor(int, int, int, int, int, double, double)
     */
    @Override
    public CursorDataSet<Double> deriveCursor(int limit, int offset,
                                              int paddingUnit, int max, int min, double scale0, double scale1) {
        // The cursor is a separate object with its own value field, built from the current value.
        // Later writes to this set do not reach it.
        return new SingleValueCursor(getData());
    }

    /**
     * Method deriveView.
     * @param padding int
     * @param paddingUnit int
     * @param limit int
     * @param offset int
     * @param capacity int
     * @param syncType byte
     * @param max double
     * @param min double
     * @return ObservableDataSet<Double>
     * @see com.valletro.struc.ObservableDataSet#deriveView(int, int, int, int, int, byte, double, double)
     */
    @Override
    public ObservableDataSet<Double> deriveView(int limit, int offset, int capacity, int padding, int paddingUnit,
                                                byte syncType, double max, double min) {
        // Arguments pass by position into the ten-argument overload, whose slots are labelled
        // offset, limit, rightOffset, paddingUnit, padding. Reordering either signature changes
        // which number lands where. The two trailing nulls leave the mapping and reader unset.
        return deriveView(limit, offset, capacity, padding, paddingUnit, syncType, max, min, null, null);
    }

    /**
     * The filter is ignored and no view is made: a single value has no filtered view, so this
     * returns null.
     */
    @Override
    public ObservableDataSet<Double> deriveView(FieldFilter mapping) {
        return null;
    }

    /**
     * Method derviveSynchronizedSet.
     * @param syncType byte
     * @return ObservableDataSet<?>
     * @see com.valletro.struc.ObservableDataSet#derviveSynchronizedSet(byte)
     */
    @Override
    public ObservableDataSet<?> derviveSynchronizedSet(byte syncType) {
        // Returns null for every syncType; callers must check before use.
        return null;
    }

    /**
     * Method determineSize.
     * @param limit int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#determineSize(int)
     */
    @Override
    public int determineSize(int limit) {
        // The size is 1 for any limit, matching getLength and getCapacity.
        return 1;
    }

    /**
     * Method duplicate.
     * @return ObservableDataSet<Double>
     * @see com.valletro.struc.ObservableDataSet#duplicate()
     */
    @Override
    public ObservableDataSet<Double> duplicate() {
        // Unchecked cast of the clone. The result is null when clone fails.
        return (ObservableDataSet<Double>) clone();
    }

    /**
     * Method ensureCapacity.
     * @param capacity int
     * @see com.valletro.struc.ObservableDataSet#ensureCapacity(int)
     */
    @Override
    public void ensureCapacity(int capacity) {
        // Always throws UnsupportedOperationException, since capacity is fixed at 1.
        DataSetUtil.throwReadOnly("ensureCapacity(I)");
    }

    /**
     * Method fireDataAdded.
     * @param source ObservableDataSet<?>
     * @param limit int
     * @param capacity int
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#fireDataAdded(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void fireDataAdded(ObservableDataSet<?> source, int limit,
            int capacity, int offset) {
    }

    /**
     * Method fireDataAddedFromObserved.
     * @param source ObservableDataSet<?>
     * @param offset int
     * @param limit int
     * @param capacity int
     * @see com.valletro.struc.ObservableDataSet#fireDataAddedFromObserved(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void fireDataAddedFromObserved(ObservableDataSet<?> source,
            int limit, int capacity, int offset) {
    }

    /**
     * Method fireDataInserted.
     * @param source ObservableDataSet<?>
     * @param limit int
     * @param capacity int
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#fireDataInserted(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void fireDataInserted(ObservableDataSet<?> source, int limit,
            int capacity, int offset) {
    }

    /**
     * Method fireDataInsertedFromObserved.
     * @param source ObservableDataSet<?>
     * @param offset int
     * @param limit int
     * @param capacity int
     * @see com.valletro.struc.ObservableDataSet#fireDataInsertedFromObserved(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void fireDataInsertedFromObserved(ObservableDataSet<?> source,
            int limit, int capacity, int offset) {
    }

    /**
     * Method fireDataUpdated.
     * @param source ObservableDataSet<?>
     * @param limit int
     * @param capacity int
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#fireDataUpdated(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void fireDataUpdated(ObservableDataSet<?> source, int limit,
            int capacity, int offset) {
    }

    /**
     * Method fireDataUpdatedFromObserved.
     * @param source ObservableDataSet<?>
     * @param offset int
     * @param limit int
     * @param capacity int
     * @see com.valletro.struc.ObservableDataSet#fireDataUpdatedFromObserved(ObservableDataSet<?>, int, int, int)
     */
    @Override
    public void fireDataUpdatedFromObserved(ObservableDataSet<?> source,
            int limit, int capacity, int offset) {
    }

    /**
     * Method fireDatumAdded.
     * @param source ObservableDataSet<?>
     * @param datumSize int
     * @param value double
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#fireDatumAdded(ObservableDataSet<?>, int, double, int)
     */
    @Override
    public void fireDatumAdded(ObservableDataSet<?> source, int datumSize,
            double value, int offset) {
    }

    /**
     * Method fireDatumAddedFromObserved.
     * @param source ObservableDataSet<?>
     * @param limit int
     * @param value double
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#fireDatumAddedFromObserved(ObservableDataSet<?>, int, double, int)
     */
    @Override
    public void fireDatumAddedFromObserved(ObservableDataSet<?> source,
            int limit, double value, int offset) {
    }

    /**
     * Method fireDatumUpdated.
     * @param source ObservableDataSet<?>
     * @param index int
     * @param value double
     * @param datumSize int
     * @see com.valletro.struc.ObservableDataSet#fireDatumUpdated(ObservableDataSet<?>, int, double, int)
     */
    @Override
    public void fireDatumUpdated(ObservableDataSet<?> source, int index,
            double value, int datumSize) {
    }

    /**
     * Method fireDatumUpdatedFromObserved.
     * @param source ObservableDataSet<?>
     * @param limit int
     * @param value double
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#fireDatumUpdatedFromObserved(ObservableDataSet<?>, int, double, int)
     */
    @Override
    public void fireDatumUpdatedFromObserved(ObservableDataSet<?> source,
            int limit, double value, int offset) {
    }

    /**
     * Method fireLimitChanged.
     * @param capacity int
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#fireLimitChanged(int, int)
     */
    @Override
    public void fireLimitChanged(int capacity, int offset) {
    }

    /**
     * Method fireLimitChangedFromObserved.
     * @param source ObservableDataSet<?>
     * @param capacity int
     * @see com.valletro.struc.ObservableDataSet#fireLimitChangedFromObserved(ObservableDataSet<?>, int)
     */
    @Override
    public void fireLimitChangedFromObserved(ObservableDataSet<?> source,
            int capacity) {
    }

    /**
     * Method fireOffsetChanged.
     * @param scale int
     * @see com.valletro.struc.ObservableDataSet#fireOffsetChanged(int)
     */
    @Override
    public void fireOffsetChanged(int scale) {
    }

    /**
     * Method fireOffsetChangedFromObserved.
     * @param source ObservableDataSet<?>
     * @param capacity int
     * @see com.valletro.struc.ObservableDataSet#fireOffsetChangedFromObserved(ObservableDataSet<?>, int)
     */
    @Override
    public void fireOffsetChangedFromObserved(ObservableDataSet<?> source,
            int capacity) {
    }

    /**
     * Method floorIndex.
     * @param value double
     * @return int
     * @see com.valletro.struc.ObservableDataSet#floorIndex(double)
     */
    @Override
    public int floorIndex(double value) {
        // Same exact-match rule as ceilingIndex: 0 on equality, otherwise -1.
        return indexOf(value);
    }

    /**
     * Method getCapacity.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getCapacity()
     */
    @Override
    public int getCapacity() {
        return 1;
    }

    /**
     * Method getDataType.
     * @return byte
     * @see com.valletro.struc.ObservableDataSet#getDataType()
     */
    @Override
    public final byte getDataType() {
        // A fixed type code, identical to the one in getPaddingGroupDataType; change both
        // together.
        return 3;
    }

    /**
     * Method getDatum.
     * @param offset int
     * @return double
     * @see com.valletro.struc.ObservableDataSet#getDatum(int)
     */
    @Override
    public double getDatum(int offset) {
        // offset is ignored. Any index, including negative or out-of-range ones, returns the
        // stored value.
        return value;
    }

    /**
     * Method getDatum2B.
     * @param offset int
     * @return byte
     * @see com.valletro.struc.ObservableDataSet#getDatum2B(int)
     */
    @Override
    public byte getDatum2B(int offset) {
        // Narrowing goes through int first and then keeps the low 8 bits: 300.7 becomes 300, then
        // 44. NaN gives 0.
        return (byte) value;
    }

    /**
     * Method getDatum2BAbs.
     * @param offset int
     * @return byte
     * @see com.valletro.struc.ObservableDataSet#getDatum2BAbs(int)
     */
    @Override
    public byte getDatum2BAbs(int offset) {
        return (byte) value;
    }

    /**
     * Method getDatum2C.
     * @param length int
     * @param offset int
     * @return CharSequence
     * @see com.valletro.struc.ObservableDataSet#getDatum2C(int, int)
     */
    @Override
    public final CharSequence getDatum2C(int length, int offset) {
        // Forwards with toTail false. The three-argument form ignores all its arguments anyway.
        return getDatum2C(length, offset, false);
    }

    /**
     * Method getDatum2CAbs.
     * @param length int
     * @param magnifier int
     * @return CharSequence
     * @see com.valletro.struc.ObservableDataSet#getDatum2CAbs(int, int)
     */
    @Override
    public CharSequence getDatum2CAbs(int length, int magnifier) {
        // Returns the single stored character, unlike the three-argument getDatum2CAbs, which
        // always returns an empty string.
        return getDatum2C(length, magnifier);
    }

    /**
     * Method getDatum2D.
     * @param offset int
     * @return double
     * @see com.valletro.struc.ObservableDataSet#getDatum2D(int)
     */
    @Override
    public double getDatum2D(int offset) {
        return value;
    }

    /**
     * Method getDatum2DAbs.
     * @param offset int
     * @return double
     * @see com.valletro.struc.ObservableDataSet#getDatum2DAbs(int)
     */
    @Override
    public double getDatum2DAbs(int offset) {
        return value;
    }

    /**
     * Method getDatum2DLAbs.
     * @param magnifier int
     * @return double
     * @see com.valletro.struc.ObservableDataSet#getDatum2DLAbs(int)
     */
    @Override
    public double getDatum2DLAbs(int magnifier) {
        // magnifier does not scale the result; the stored value comes back unchanged.
        return value;
    }

    /**
     * Method getDatum2F.
     * @param offset int
     * @return float
     * @see com.valletro.struc.ObservableDataSet#getDatum2F(int)
     */
    @Override
    public float getDatum2F(int offset) {
        // Double to float rounds to the nearest float. Values beyond float range become infinity.
        return (float) value;
    }

    /**
     * Method getDatum2FAbs.
     * @param offset int
     * @return float
     * @see com.valletro.struc.ObservableDataSet#getDatum2FAbs(int)
     */
    @Override
    public float getDatum2FAbs(int offset) {
        return (float) value;
    }

    /**
     * Method getDatum2FLAbs.
     * @param magnifier int
     * @return float
     * @see com.valletro.struc.ObservableDataSet#getDatum2FLAbs(int)
     */
    @Override
    public float getDatum2FLAbs(int magnifier) {
        return (float) value;
    }

    /**
     * Method getDatum2I.
     * @param offset int
     * @return int
     */
    @Override
    public int getDatum2I(int offset) {
        // Truncates toward zero and saturates: -2.7 gives -2, 3e10 gives Integer.MAX_VALUE, and
        // NaN gives 0.
        return (int) value;
    }

    /**
     * Method getDatum2IAbs.
     * @param offset int
     * @return int
     */
    @Override
    public int getDatum2IAbs(int offset) {
        return (int) value;
    }

    /**
     * Method getDatum2ILAbs.
     * @param magnifier int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getDatum2ILAbs(int)
     */
    @Override
    public int getDatum2ILAbs(int magnifier) {
        return (int) value;
    }

    /**
     * Method getDatum2L.
     * @param offset int
     * @return long
     * @see com.valletro.struc.ObservableDataSet#getDatum2L(int)
     */
    @Override
    public final long getDatum2L(int offset) {
        // Truncates toward zero and saturates at the long bounds; NaN gives 0.
        return (long) value;
    }

    /**
     * Method getDatum2LAbs.
     * @param offset int
     * @return long
     * @see com.valletro.struc.ObservableDataSet#getDatum2LAbs(int)
     */
    @Override
    public long getDatum2LAbs(int offset) {
        return (long) value;
    }

    /**
     * Method getDatum2S.
     * @param offset int
     * @return short
     * @see com.valletro.struc.ObservableDataSet#getDatum2S(int)
     */
    @Override
    public short getDatum2S(int offset) {
        // Narrowing goes through int first and then keeps 16 bits: 70000.0 becomes 70000, then
        // 4464.
        return (short) value;
    }

    /**
     * Method getDatum2SAbs.
     * @param offset int
     * @return short
     * @see com.valletro.struc.ObservableDataSet#getDatum2SAbs(int)
     */
    @Override
    public short getDatum2SAbs(int offset) {
        return (short) value;
    }

    /**
     * Method getDatumLAbs.
     * @param magnifier int
     * @return double
     * @see com.valletro.struc.ObservableDataSet#getDatumLAbs(int)
     */
    @Override
    public double getDatumLAbs(int magnifier) {
        return value;
    }

    /**
     * Method getKey.
     * @return Object
     * @see com.valletro.struc.ObservableDataSet#getKey()
     */
    @Override
    public Object getKey() {
        return key;
    }

    /**
     * Method getLeadingOffset.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getLeadingOffset()
     */
    @Override
    public int getLeadingOffset() {
        return 0;
    }

    /**
     * Method getLength.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getLength()
     */
    @Override
    public int getLength() {
        // Always one element, so addAll from this set copies its value and the DataSetUtil totals
        // count it as 1.
        return 1;
    }

    /**
     * Method getLimit.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getLimit()
     */
    @Override
    public int getLimit() {
        // The limit stays at 1; setLimit has no effect.
        return 1;
    }

    /**
     * Method getMax.
     * @return double
     * @see com.valletro.struc.ObservableDataSet#getMax()
     */
    @Override
    public double getMax() {
        // Equals value only after a setDatum path or setMax; see the max field.
        return max;
    }

    /**
     * Method getMaxIndex.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getMaxIndex()
     */
    @Override
    public int getMaxIndex() {
        return 0;
    }

    /**
     * Method getMaxPaddingGroupIndex.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getMaxPaddingGroupIndex()
     */
    @Override
    public int getMaxPaddingGroupIndex() {
        return 0;
    }

    /**
     * Method getMin.
     * @return double
     * @see com.valletro.struc.ObservableDataSet#getMin()
     */
    @Override
    public double getMin() {
        return min;
    }

    /**
     * Method getMinIndex.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getMinIndex()
     */
    @Override
    public int getMinIndex() {
        return 0;
    }

    /**
     * Method getMinPaddingGroupIndex.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getMinPaddingGroupIndex()
     */
    @Override
    public int getMinPaddingGroupIndex() {
        return 0;
    }

    /**
     * Method getObserverIterator.
     * @return Iterator<DataObserver>
     * @see com.valletro.struc.ObservableDataSet#getObserverIterator()
     */
    @Override
    public Iterator<DataObserver> getObserverIterator() {
        // Returns null, not an empty iterator, so iterate only after a null check.
        return null;
    }

    /**
     * Method getObservingSet.
     * @return ObservableDataSet<?>
     * @see com.valletro.struc.ObservableDataSet#getObservingSet()
     */
    @Override
    public ObservableDataSet<?> getObservingSet() {
        return null;
    }

    /**
     * Method getOffset.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getOffset()
     */
    @Override
    public int getOffset() {
        // The offset stays at 0; setOffset, setOffsetAndLimit and rollOffset have no effect.
        return 0;
    }

    /**
     * Method getPadding.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getPadding()
     */
    @Override
    public int getPadding() {
        // Padding, group size and unit are all 1, so DataSetUtil.paddingRatio between two such
        // sets gives 1.0.
        return 1;
    }

    /**
     * Method getPaddingGroupDataType.
     * @param offset int
     * @return byte
     * @see com.valletro.struc.ObservableDataSet#getPaddingGroupDataType(int)
     */
    @Override
    public final byte getPaddingGroupDataType(int offset) {
        return 3;
    }

    /**
     * Method getPaddingGroupSize.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getPaddingGroupSize()
     */
    @Override
    public int getPaddingGroupSize() {
        return 1;
    }

    /**
     * Method getPaddingUnit.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getPaddingUnit()
     */
    @Override
    public int getPaddingUnit() {
        return 1;
    }

    /**
     * Method getRefCount.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getRefCount()
     */
    @Override
    public int getRefCount() {
        return refCount;
    }

    /**
     * Method getRemaining.
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getRemaining()
     */
    @Override
    public final int getRemaining() {
        // Nothing remains free, because the single slot is always occupied.
        return 0;
    }

    /**
     * Method getUserObject.
     * @return Object
     * @see com.valletro.struc.ObservableDataSet#getUserObject()
     */
    @Override
    public Object getUserObject() {
        return userObject;
    }

    /**
     * Method deleteObserver.
     * @param observer DataObserver
     * @return boolean
     * @see com.valletro.struc.ObservableDataSet#deleteObserver(DataObserver)
     */
    @Override
    public boolean deleteObserver(DataObserver observer) {
        // Always false, since addObserver keeps nothing.
        return false;
    }

    /**
     * Method incrementRefCount.
     * @see com.valletro.struc.ObservableDataSet#incrementRefCount()
     */
    @Override
    public void incrementRefCount() {
        refCount++;
    }

    /**
     * Method indexOf.
     * @param value double
     * @return int
     * @see com.valletro.struc.ObservableDataSet#indexOf(double)
     */
    @Override
    public int indexOf(double value) {
        // Same exact equality as binarySearch.
        return value == this.value ? 0 : -1;
    }

    /**
     * Method isCleared.
     * @return boolean
     * @see com.valletro.struc.ObservableDataSet#isCleared()
     */
    @Override
    public boolean isCleared() {
        return false;
    }

    /**
     * Method isClearing.
     * @return boolean
     * @see com.valletro.struc.ObservableDataSet#isClearing()
     */
    @Override
    public boolean isClearing() {
        return false;
    }

    /**
     * Method isEmptyRefCount.
     * @return boolean
     * @see com.valletro.struc.ObservableDataSet#isEmptyRefCount()
     */
    @Override
    public boolean isEmptyRefCount() {
        // True only at exactly zero; a negative count reads as not empty.
        return refCount == 0;
    }

    /**
     * A single value is always in order, so there is nothing to sort.
     */
    @Override
    public void viewSort() {
    }

    /**
     * Method isViewSorting.
     * @return boolean
     * @see com.valletro.struc.ObservableDataSet#isViewSorting()
     */
    @Override
    public boolean isViewSorting() {
        return false;
    }

    /**
     * Method leftShift.
     * @param offset int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#leftShift(int)
     */
    @Override
    public int leftShift(int offset) {
        // A one-element set has nothing to shift, so this always reports 0.
        return 0;
    }

    /**
     * Method limitChanged.
     * @param source ObservableDataSet<?>
     * @param limit int
     * @see com.valletro.struc.DataObserver#limitChanged(ObservableDataSet<?>, int)
     */
    @Override
    public void limitChanged(ObservableDataSet<?> source, int limit) {
    }

    /**
     * Method getData.
     * @return Double
     * @see com.valletro.struc.ObservableDataSet#getData()
     */
    @Override
    public Double getData() {
        return value;
    }

    /**
     * Method mapToGetIndex.
     * @param offset int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#mapToGetIndex(int)
     */
    @Override
    public int mapToGetIndex(int offset) {
        // Every offset maps to index 0.
        return 0;
    }

    /**
     * Method mapToSortedIndex.
     * @param offset int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#mapToSortedIndex(int)
     */
    @Override
    public int mapToSortedIndex(int offset) {
        return 0;
    }

    /**
     * Method mapToUnsortedGetIndex.
     * @param offset int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#mapToUnsortedGetIndex(int)
     */
    @Override
    public int mapToUnsortedGetIndex(int offset) {
        return 0;
    }

    /**
     * Method mark.
     * @see com.valletro.struc.ObservableDataSet#mark()
     */
    @Override
    public void mark() {
    }

    /**
     * Method markAndClearViewSort.
     * @see com.valletro.struc.ObservableDataSet#markAndClearViewSort()
     */
    @Override
    public void markAndClearViewSort() {
    }

    /**
     * Method offsetChanged.
     * @param source ObservableDataSet<?>
     * @param offset int
     * @see com.valletro.struc.DataObserver#offsetChanged(ObservableDataSet<?>, int)
     */
    @Override
    public void offsetChanged(ObservableDataSet<?> source, int offset) {
    }

    /**
     * Method reset.
     * @see com.valletro.struc.ObservableDataSet#reset()
     */
    @Override
    public void reset() {
        // Only value returns to 0; max, min, key, userObject and refCount keep what they held.
        value = 0;
    }

    /**
     * Method resetViewSort.
     * @see com.valletro.struc.ObservableDataSet#resetViewSort()
     */
    @Override
    public void resetViewSort() {
    }

    /**
     * Method rightShift.
     * @param offset int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#rightShift(int)
     */
    @Override
    public int rightShift(int offset) {
        return 0;
    }

    /**
     * Method rollOffset.
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#rollOffset(int)
     */
    @Override
    public void rollOffset(int offset) {
    }

    /**
     * Method setDataSynchronizer.
     * @param sync SetSynchronizingObserver
     * @see com.valletro.struc.ObservableDataSet#setDataSynchronizer(SetSynchronizingObserver)
     */
    @Override
    public void setDataSynchronizer(SetSynchronizingObserver sync) {
    }

    /**
     * Method setDatum.
     * @param value double
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#setDatum(int, double)
     */
    @Override
    public final void setDatum(int offset, double value) {
        // The chained assignment sets all three fields from the same double, so max == min ==
        // value afterwards. offset is ignored.
        this.max = this.min = this.value = value;
    }

    /**
     * Method setDatum2B.
     * @param value byte
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#setDatum2B(int, byte)
     */
    @Override
    public void setDatum2B(int offset, byte value) {
        // The byte widens to double exactly.
        setDatum2D(offset, value, false);
    }

    /**
     * Method setDatum2C.
     * @param length int
     * @param src CharSequence
     * @param offset int
     * @param length1 int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#setDatum2C(int, CharSequence, int, int)
     */
    @Override
    public final int setDatum2C(int length, CharSequence src, int offset,
            int length1) {
        // Null or empty src leaves the value alone. Only the first char is stored, as its numeric
        // code, so getDatum2C gives back that same char. The other arguments are ignored.
        if(src != null && src.length() > 0) {
            setDatum(0, src.charAt(0));
        }
        // Returns 0 whether or not a char was stored.
        return 0;
    }

    /**
     * Method setDatum2D.
     * @param value double
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#setDatum2D(int, double)
     */
    @Override
    public final void setDatum2D(int offset, double value) {
        // The three-argument form keeps max and min in step. The replace flag is not consulted.
        setDatum2D(offset, value, false);
    }

    /**
     * Method setDatum2F.
     * @param value float
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#setDatum2F(int, float)
     */
    @Override
    public final void setDatum2F(int offset, float value) {
        // The float widens to double exactly.
        setDatum2D(offset, value, false);
    }

    @Override
    public void setDatum2I(int offset, int value) {
        // The int widens to double exactly.
        setDatum2D(offset, value, false);
    }
    
    /**
     * Method setDatum2L.
     * @param value long
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#setDatum2L(int, long)
     */
    @Override
    public void setDatum2L(int offset, long value) {
        // Long to double is exact only up to 2^53 in magnitude, so 2^53 + 1 is stored as 2^53.
        setDatum2D(offset, value);
    }

    /**
     * Method setDatum2S.
     * @param value short
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#setDatum2S(int, short)
     */
    @Override
    public void setDatum2S(int offset, short value) {
        // The short widens to double exactly.
        setDatum2D(offset, value);
    }

    /**
     * Method setEventFiringMode.
     * @param eventFiringMode byte
     * @see com.valletro.struc.ObservableDataSet#setEventFiringMode(byte)
     */
    @Override
    public void setEventFiringMode(byte eventFiringMode) {
    }

    /**
     * Method setKey.
     * @param key Object
     * @see com.valletro.struc.ObservableDataSet#setKey(Object)
     */
    @Override
    public void setKey(Object key) {
        // DataSetUtil error messages print this key through describe and keyPrefix.
        this.key = key;
    }

    /**
     * Method setLimit.
     * @param limit int
     * @see com.valletro.struc.ObservableDataSet#setLimit(int)
     */
    @Override
    public void setLimit(int limit) {
    }

    /**
     * Method setMax.
     * @param max double
     * @see com.valletro.struc.ObservableDataSet#setMax(double)
     */
    @Override
    public void setMax(double max) {
        // Sets max alone, with no check against min or value. The next setDatum call overwrites
        // it.
        this.max = max;
    }

    /**
     * Method setMin.
     * @param min double
     * @see com.valletro.struc.ObservableDataSet#setMin(double)
     */
    @Override
    public void setMin(double min) {
        // Sets min alone, under the same rules as setMax.
        this.min = min;
    }

    /**
     * Method setOffset.
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#setOffset(int)
     */
    @Override
    public void setOffset(int offset) {
    }

    /**
     * Method setOffsetAndLimit.
     * @param offset int
     * @param limit int
     * @see com.valletro.struc.ObservableDataSet#setOffsetAndLimit(int, int)
     */
    @Override
    public void setOffsetAndLimit(int offset, int limit) {
    }

    /**
     * Method setPaddingGroupDataType.
     * @param dataType byte
     * @param offset int
     * @see com.valletro.struc.ObservableDataSet#setPaddingGroupDataType(int, byte)
     */
    @Override
    public final void setPaddingGroupDataType(int offset, byte dataType) {
    }

    /**
     * Method setUserObject.
     * @param userObject Object
     * @see com.valletro.struc.ObservableDataSet#setUserObject(Object)
     */
    @Override
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    /**
     * Method swap.
     * @param length int
     * @param offset int
     * @param limit int
     * @param direction int
     * @param array Object
     * @return Object
     * @see com.valletro.struc.ObservableDataSet#swap(int, int, int, int, Object)
     */
    @Override
    public Object swap(int length, int offset, int limit,
                       int direction, Object array) {
        // Returns null and never touches array.
        return null;
    }

    /**
     * Method addDatum.
     * @param value double
     * @param toTail boolean
     * @see com.valletro.struc.ObservableDataSet#addDatum(double, boolean)
     */
    @Override
    public void addDatum(double value, boolean toTail) {
        // toTail is ignored. As with the other addDatum forms, only value changes.
        this.value = value;
    }

    /**
     * Method deriveView.
     * @param offset int
     * @param limit int
     * @param rightOffset int
     * @param paddingUnit int
     * @param padding int
     * @param syncType byte
     * @param max double
     * @param min double
     * @param viewMapping IndexResolver
     * @param datumScale DatumReader
     * @return ObservableDataSet<Double>
     * @see com.valletro.struc.ObservableDataSet#deriveView(int, int, int, int, int, byte, double, double, IndexResolver, DatumReader)
     */
    @Override
    public ObservableDataSet<Double> deriveView(int offset, int limit,
                                                int rightOffset, int paddingUnit, int padding, byte syncType,
                                                double max, double min, IndexResolver viewMapping, DatumReader datumScale) {
        // The capacity passed is always 1. The last argument is null whatever datumScale holds.
        return new ResampledDataSet<Double>(this, offset, limit, rightOffset,
                                            paddingUnit, padding, getCapacity(), syncType, max, min, viewMapping, null);
    }

    /**
     * Method ensureCapacity.
     * @param capacity int
     * @param leftTail byte
     * @see com.valletro.struc.ObservableDataSet#ensureCapacity(int, byte)
     */
    @Override
    public void ensureCapacity(int capacity, byte leftTail) {
        // Always throws, like the one-argument form; leftTail is never read.
        DataSetUtil.throwReadOnly("ensureCapacity(I,B)");
    }

    /**
     * Method getDatum2C.
     * @param offset int
     * @param length int
     * @param toTail boolean
     * @return CharSequence
     * @see com.valletro.struc.ObservableDataSet#getDatum2C(int, int, boolean)
     */
    @Override
    public CharSequence getDatum2C(int offset, int length, boolean toTail) {
        // The double converts via int, so 65.9 becomes 65, the char 'A'. All arguments are
        // ignored.
        return String.valueOf((char) value);
    }

    /**
     * Method getDatum2CAbs.
     * @param offset int
     * @param length int
     * @param toTail boolean
     * @return CharSequence
     * @see com.valletro.struc.ObservableDataSet#getDatum2CAbs(int, int, boolean)
     */
    @Override
    public CharSequence getDatum2CAbs(int offset, int length, boolean toTail) {
        // Always empty, whatever the stored value.
        return "";
    }

    /**
     * Method getDatum2DAbs.
     * @param offset int
     * @param toTail boolean
     * @return double
     * @see com.valletro.struc.ObservableDataSet#getDatum2DAbs(int, boolean)
     */
    @Override
    public double getDatum2DAbs(int offset, boolean toTail) {
        return value;
    }

    /**
     * Method getDatum2FAbs.
     * @param offset int
     * @param toTail boolean
     * @return float
     * @see com.valletro.struc.ObservableDataSet#getDatum2FAbs(int, boolean)
     */
    @Override
    public float getDatum2FAbs(int offset, boolean toTail) {
        return (float) value;
    }

    /**
     * Method getDatum2I.
     * @param offset int
     * @param toTail boolean
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getDatum2I(int, boolean)
     */
    @Override
    public int getDatum2I(int offset, boolean toTail) {
        return (int) value;
    }

    /**
     * Method getDatum2IAbs.
     * @param offset int
     * @param toTail boolean
     * @return int
     * @see com.valletro.struc.ObservableDataSet#getDatum2IAbs(int, boolean)
     */
    @Override
    public int getDatum2IAbs(int offset, boolean toTail) {
        return (int) value;
    }

    /**
     * Method getDatum2L.
     * @param offset int
     * @param toTail boolean
     * @return long
     * @see com.valletro.struc.ObservableDataSet#getDatum2L(int, boolean)
     */
    @Override
    public final long getDatum2L(int offset, boolean toTail) {
        return (long) value;
    }

    /**
     * Method getDatum2LAbs.
     * @param offset int
     * @param toTail boolean
     * @return long
     * @see com.valletro.struc.ObservableDataSet#getDatum2LAbs(int, boolean)
     */
    @Override
    public long getDatum2LAbs(int offset, boolean toTail) {
        return (long) value;
    }

    /**
     * Method getDatum2S.
     * @param offset int
     * @param toTail boolean
     * @return short
     * @see com.valletro.struc.ObservableDataSet#getDatum2S(int, boolean)
     */
    @Override
    public short getDatum2S(int offset, boolean toTail) {
        return (short) value;
    }

    /**
     * Method getDatum2SAbs.
     * @param offset int
     * @param toTail boolean
     * @return short
     * @see com.valletro.struc.ObservableDataSet#getDatum2SAbs(int, boolean)
     */
    @Override
    public short getDatum2SAbs(int offset, boolean toTail) {
        return (short) value;
    }

    /**
     * Method leftShift.
     * @param offset int
     * @param end int
     * @param begin int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#leftShift(int, int, int)
     */
    @Override
    public int leftShift(int offset, int end, int begin) {
        return 0;
    }

    /**
     * Method mapToGetIndex.
     * @param offset int
     * @param toTail boolean
     * @return int
     * @see com.valletro.struc.ObservableDataSet#mapToGetIndex(int, boolean)
     */
    @Override
    public int mapToGetIndex(int offset, boolean toTail) {
        return 0;
    }

    /**
     * Method rightShift.
     * @param offset int
     * @param begin int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#rightShift(int, int)
     */
    @Override
    public int rightShift(int offset, int begin) {
        return 0;
    }

    /**
     * Method setDatum.
     * @param value double
     * @param offset int
     * @param replace boolean
     * @see com.valletro.struc.ObservableDataSet#setDatum(int, double, boolean)
     */
    @Override
    public final void setDatum(int offset, double value, boolean replace) {
        // replace and offset are ignored, so this behaves exactly like setDatum(int, double).
        this.max = this.min = this.value = value;
    }

    /**
     * Method setDatum2D.
     * @param value double
     * @param offset int
     * @param replace boolean
     * @see com.valletro.struc.ObservableDataSet#setDatum2D(int, double, boolean)
     */
    @Override
    public final void setDatum2D(int offset, double value, boolean replace) {
        // The single write point for the constructor and most setDatum2 forms. It keeps max, min
        // and value equal.
        this.max = this.min = this.value = value;
    }

    /**
     * Method setLimit.
     * @param dataSize int
     * @param flag boolean
     * @see com.valletro.struc.ObservableDataSet#setLimit(int, boolean)
     */
    @Override
    public void setLimit(int dataSize, boolean flag) {
    }

    /**
     * Method setOffset.
     * @param offset int
     * @param flag boolean
     * @see com.valletro.struc.ObservableDataSet#setOffset(int, boolean)
     */
    @Override
    public void setOffset(int offset, boolean flag) {
    }

    /**
     * Method setOffsetAndLimit.
     * @param offset int
     * @param length int
     * @param replace boolean
     * @param flag boolean
     * @see com.valletro.struc.ObservableDataSet#setOffsetAndLimit(int, int, boolean, boolean)
     */
    @Override
    public void setOffsetAndLimit(int offset, int length, boolean replace,
            boolean flag) {
    }

    /**
     * Method rightShift.
     * @param offset int
     * @param capacity int
     * @param limit int
     * @return int
     * @see com.valletro.struc.ObservableDataSet#rightShift(int, int, int)
     */
    @Override
    public int rightShift(int offset, int capacity, int limit) {
        return 0;
    }
    
} // class SingleValueDataSet
