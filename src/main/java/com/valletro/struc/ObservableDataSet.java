/*
 * Declares the full contract of a typed observable data set: a window over backing data of type E,
 * described by offset, limit, padding and capacity, read and written through typed per-element
 * accessors, with min and max bounds, searching, shifting and the derivation of views and cursors.
 * The set is both an ObserverSubject of DataObserver and a DataObserver itself, so one set can
 * listen to another, and the fire...FromObserved methods carry the set that raised an event.
 * Reference counting, key and user object, and Clearable round out the state that implementations
 * share.
 */
package com.valletro.struc;

import app.core.Clearable;
import app.filter.FieldFilter;
import com.valletro.util.ObserverSubject;
import java.util.Iterator;

/**
 * Cloneable is only a marker interface, so any clone behavior lives in the implementations.
 */
public interface ObservableDataSet<E> extends Cloneable, ObserverSubject<DataObserver>, DataObserver, Clearable {

    public void addAll(final ObservableDataSet<?> dssource,
    		final boolean override);

    public void addDatum(final double value, final boolean override);

    /**
     * repeat is a byte, so at most 127 repetitions can be requested in one call.
     */
    public void addDatum(final double value, final byte repeat, boolean override);

    public boolean addDatum2B(byte value, boolean override);

    public int addDatum2C(CharSequence cs, int size, final int eidx, boolean override);

    public boolean addDatum2D(double value, boolean override);

    public boolean addDatum2D(double value);

    public boolean addDatum2F(float value);

    public boolean addDatum2F(float value, boolean override);

    public boolean addDatum2I(int value);

    public boolean addDatum2I(int value, boolean override);

    public boolean addDatum2S(short value, boolean override);

    public void addFinalObserver(final DataObserver o);

    public int binarySearch(final double value);

    public void calculateMaxAndMin();

    public int ceilingIndex(final double value);

    public void clearAllView();

    @Override
    public void clearResource();

    /**
     * The reference counter is raised and lowered only by callers; nothing in these signatures
     * ties it to observers or to clearing.
     */
    public void decrementRefCount();

    public ObservableDataSet<E> derive(final int offset,
    		final int limit, final int step);

    /**
     * The only derive method that returns a CursorDataSet, whose setRange can later move its
     * window.
     */
    public CursorDataSet<E> deriveCursor(final int offset, final int limit,
            final int padding, final int start, final int capacity,
            final double min, final double max);

    public ObservableDataSet<E> deriveView(final int offset, final int limit,
            final int start, final int end, final int scale,
            final byte paddingGroupDataType,
            final double max, final double min);

    /**
     * Adds an IndexResolver and a DatumReader to the parameters of the overload above.
     */
    public ObservableDataSet<E> deriveView(final int offset, final int limit,
            final int start, final int end, final int scale,
            final byte paddingGroupDataType,
            final double max, final double min,
    		final IndexResolver viewMapping, final DatumReader reader);

    public ObservableDataSet<E> deriveView(final FieldFilter mapping);

    public ObservableDataSet<?> derviveSynchronizedSet(
            final byte paddingGroupDataType);

    public int determineSize(final int size);

    public ObservableDataSet<E> duplicate();

    public void ensureCapacity(final int capacity);

    public void ensureCapacity(final int capacity,
    		final byte paddingGroupDataType);

    /**
     * Methods declared without the public keyword are still public, as every interface method is.
     * Each fireX has a fireXFromObserved twin that takes the originating set and an event type.
     */
    void fireDataAdded(ObservableDataSet<?> target, int oldSize,
            int newSize, int eventType);

    void fireDataAddedFromObserved(ObservableDataSet<?> ds,
            int start, int end, int eventType);

    public void fireDataInserted(ObservableDataSet<?> target, int oldSize,
            int newSize, int eventType);

    public void fireDataInsertedFromObserved(ObservableDataSet<?> ds,
            int start, int end, int eventType);

    void fireDataUpdated(ObservableDataSet<?> ds,
    		 int start, int end, int eventType);

    void fireDataUpdatedFromObserved(ObservableDataSet<?> ds,
            int start, int end, int eventType);

    void fireDatumAdded(ObservableDataSet<?> ds, int index,
            double value, int eventType);

    void fireDatumAddedFromObserved(ObservableDataSet<?> ds,
            int index, double value, int eventType);

    void fireDatumUpdated(ObservableDataSet<?> ds, int index,
            double value, int eventType);

    public void fireDatumUpdatedFromObserved(ObservableDataSet<?> ds,
            int index, double value, int eventType);

    /**
     * Unlike the data events, these take only positions or a change amount; their FromObserved
     * forms take the source set and an event type instead.
     */
    void fireLimitChanged(int startPos, int endPos);

    void fireLimitChangedFromObserved(ObservableDataSet<?> ds, int eventType);

    void fireOffsetChanged(int offsetChange);

    public void fireOffsetChangedFromObserved(ObservableDataSet<?> ds,
            int eventType);

    public int floorIndex(final double value);

    public int getCapacity();

    public E getData();

    public byte getDataType();

    public double getDatum(final int index);

    /**
     * The accessor suffix gives the value type: 2B byte, 2C CharSequence, 2D double, 2F float, 2I
     * int, 2L long and 2S short. In ReferenceDataSet the plain forms map the index first, while
     * the Abs forms pass it through unchanged.
     */
    public byte getDatum2B(final int index);

    public byte getDatum2BAbs(final int index);

    /**
     * Implementers name these two ints differently (eidx and size in NullDataSet, groupOffset and
     * eidx in ReferenceDataSet); only their position binds them.
     */
    public CharSequence getDatum2C(int size, int eidx);

    public CharSequence getDatum2C(final int size,
    		final int eidx, final boolean abolute);

    /**
     * Among the Abs accessors, only getDatum2BAbs and the boolean forms for double and long are
     * not deprecated, and the LAbs forms below are not deprecated either.
     */
    @Deprecated
    public CharSequence getDatum2CAbs(final int size, final int eidx);

    @Deprecated
    public CharSequence getDatum2CAbs(final int size,
            final int eidx, final boolean abolute);

    public double getDatum2D(final int index);

    @Deprecated
    public double getDatum2DAbs(final int index);

    public double getDatum2DAbs(final int index, final boolean abolute);

    public double getDatum2DLAbs(final int index);

    public float getDatum2F(final int index);

    @Deprecated
    public float getDatum2FAbs(final int index);

    @Deprecated
    public float getDatum2FAbs(final int index, final boolean abolute);

    public float getDatum2FLAbs(final int index);

    public int getDatum2I(final int index);

    public int getDatum2I(final int index, boolean abolute);

    @Deprecated
    public int getDatum2IAbs(final int index);

    @Deprecated
    public int getDatum2IAbs(final int index, final boolean abolute);

    public int getDatum2ILAbs(final int index);

    public long getDatum2L(final int index);

    public long getDatum2L(final int index, boolean abolute);

    @Deprecated
    public long getDatum2LAbs(final int index);

    public long getDatum2LAbs(final int index, final boolean abolute);

    public short getDatum2S(final int index);

    public short getDatum2S(final int index, boolean abolute);

    @Deprecated
    public short getDatum2SAbs(final int index);

    @Deprecated
    public short getDatum2SAbs(final int index, final boolean abolute);

    public double getDatumLAbs(final int index);

    /**
     * The key can be any object; DataSets uses setKey to label its shared EMPTY sets with strings.
     */
    public Object getKey();

    public int getLeadingOffset();

    public int getLength();

    public int getLimit();

    public double getMax();

    public int getMaxIndex();

    public int getMaxPaddingGroupIndex();

    public double getMin();

    public int getMinIndex();

    public int getMinPaddingGroupIndex();

    public Iterator<DataObserver> getObserverIterator();

    public int getOffset();

    public int getPadding();

    public byte getPaddingGroupDataType(final int paddingIndex);

    public int getPaddingGroupSize();

    public int getPaddingUnit();

    public int getRefCount();

    public int getRemaining();

    public Object getUserObject();

    public void incrementRefCount();

    public int indexOf(final double value);

    public boolean isCleared();

    public boolean isClearing();

    public boolean isEmptyRefCount();

    public boolean isViewSorting();

    /**
     * Sorts the view ascending, so mapToGetIndex(i) gives the index of the i-th smallest datum.
     */
    public void viewSort();

    public int leftShift(final int index);

    public int leftShift(final int byPaddingUnit, final int mini,
            final int excludeIndex);

    /**
     * ReferenceDataSet runs its superclass's version of this mapping on every plain read before it
     * delegates, so this method decides which element a relative index reaches.
     */
    public int mapToGetIndex(final int index);

    public int mapToGetIndex(final int index, boolean abolute);

    public int mapToSortedIndex(final int index);

    public int mapToUnsortedGetIndex(final int index);

    public void mark();

    @Deprecated
    public void markAndClearViewSort();

    public void reset();

    /**All sorting mapping will be reset*/
    @Deprecated
    public void resetViewSort();

    public int rightShift(final int byPaddingUnit);

    public int rightShift(final int byPaddingUnit, final int excludeIndex);

    public int rightShift(final int byPaddingUnit, final int mini,
            final int excludeIndex);

    public void rollOffset(final int times);

    public void setDataSynchronizer(final SetSynchronizingObserver dss);

    public void setDatum(final int index, final double value);

    public void setDatum(final int index, final double value, boolean abolute);

    public void setDatum2B(final int index, final byte value);

    public int setDatum2C(final int size, final CharSequence cs,
    		final int csl, final int eidx);

    public void setDatum2D(final int index, final double value);

    public void setDatum2D(final int index, final double value,
            boolean abolute);

    public void setDatum2F(final int index, final float value);

    public void setDatum2I(final int index, final int value);

    public void setDatum2L(final int index, final long value);

    public void setDatum2S(final int index, final short value);

    public void setEventFiringMode(final byte mode);

    public void setKey(final Object key);

    public void setLimit(final int limit);

    /**
     * The boolean overloads add flags that the shorter forms lack, and setOffsetAndLimit takes a
     * separate flag for offset and for limit.
     */
    public void setLimit(int limit, boolean fire);

    public void setMax(final double max);

    public void setMin(final double min);

    public void setOffset(final int offset);

    public void setOffset(int offset, boolean fire);

    public void setOffsetAndLimit(int offset, int limit);

    public void setOffsetAndLimit(int offset, int limit,
            boolean fireOffset, boolean fireLimit);

    public void setPaddingGroupDataType(final int index, final byte groupType);

    public void setUserObject(Object usrobj);

    /**
     * aux is an Object that is both passed in and returned; ReferenceDataSet forwards null in its
     * place, and NullDataSet returns null.
     */
    public Object swap(final int byPaddingUnit, final int subset,
            final int excludeIndex, final int subSetDestOffset, Object aux);
}
