/*
 * Presents a read-only, rescaled view of an observed source set: its own indices are turned into
 * source indices through a scale fixed at construction by DataSetUtil.paddingRatio, and reads go
 * through a DatumReader into *Abs getters that forward to the source. Every write, shift, swap or
 * resize throws through DataSetUtil.throwReadOnly. As a DataObserver it keeps its bounds in step
 * with the source, and the fire*FromObserved methods re-emit source events with indices converted
 * by mapIndex. observedSet is assigned in beforeConstructor, not in the constructor body.
 */
package com.valletro.struc;

/**
 * A read-only data set derived from an observed source set, whose indices are
 * mapped onto the source set by a padding ratio.
 */
public class ResampledDataSet<E> extends AbstractDataSet<E> implements
		DataObserver {
	
	/**
	 * Shared, stateless reader used whenever the constructor is given a null accessor.
	 */
	private static final DatumReader DEFAULT_ACCESSOR =
			new DirectAccessor();
			
	/**
	 * Each read first maps the relative position with set.mapToGetIndex, then calls the matching
	 * absolute getter on that same set. On this class those getters forward to observedSet. Byte,
	 * float and double reads use the one-argument mapToGetIndex and carry no abs flag.
	 */
	private static class DirectAccessor implements DatumReader {
		
		@Override
		public byte readByte(final ObservableDataSet<?> set, final int position) {
			return set.getDatum2BAbs(
					set.mapToGetIndex(position));
		}
		
		@Override
		public short readShort(final ObservableDataSet<?> set,
				final int position,
				final boolean abs) {
			return set.getDatum2SAbs(
					set.mapToGetIndex(position, abs), abs);
		}

		@Override
		public final float readFloat(ObservableDataSet<?> set, int position) {
			return set.getDatum2FAbs(
					set.mapToGetIndex(position));
		}

		@Override
		public final double readDouble(final ObservableDataSet<?> set,
				final int position) {
			return set.getDatum2DAbs(
					set.mapToGetIndex(position));
		}

		@Override
		public long readLong(final ObservableDataSet<?> set, final int position,
				final boolean abs) {
			return set.getDatum2LAbs(set.mapToGetIndex(position, abs), abs);
		}
		
		@Override
		public CharSequence readChars(final ObservableDataSet<?> set,
				final int position,
				final int length,
				final boolean abs) {
			return set.getDatum2CAbs(
					set.mapToGetIndex(position, abs),
					length,
					abs);
		}
		
		@Override
		public int readInt(final ObservableDataSet<?> set, final int position,
				final boolean abs) {
			return set.getDatum2IAbs(
					set.mapToGetIndex(position, abs), abs);
		}
	}

	/* the original set to be utilized */
	ObservableDataSet<E> observedSet;
	
	/**
	 * constructor
	 * 
	 * @param src
	 *            the original set
	 * @param initIndex
	 *            the initial index of the original set
	 * @param initOffset
	 *            the offset of the resampled set
	 * @param initLimit
	 *            the limit of the resampled set
	 * @param initCapacity
	 *            the capacity of the resampled set
	 * @param ldStartOffset
	 *            the location data offset
	 * @param ldEndOffset
	 *            the location data limit
	 */
	protected ResampledDataSet(final ObservableDataSet<E> src, final int initIndex, final int initOffset,
			final int initLimit, final int initCapacity, final int ldStartOffset, final int ldEndOffset,
			final byte dataType, final double max, final double min, final IndexResolver indexResolver,
			final DatumReader accessor) {
		super(initIndex, initOffset, initLimit, initCapacity, ldStartOffset, ldEndOffset, src, indexResolver, null);
		
		setMax(max);
		setMin(min);
		// 126 takes the data type of the source set
		this.dataType = dataType == IDataSet.DATA_TYPE_INHERITED ? src.getDataType() : dataType;
		// scale is final, so the index ratio between this set and the source stays as computed
		// here for the object's lifetime.
		scale = DataSetUtil.paddingRatio(this, src);
		// Kept so that realignOffset can rebuild m_iLdOffset as source offset plus this value.
		sourceOffset = initIndex;
		this.accessor = (accessor != null) ? accessor : DEFAULT_ACCESSOR;
	}
	
	/**
	 * Moves the window by the difference between the old and new scaled start. With scale 2,
	 * m_iLdOffset 4 and a new source-based start of 10, oldIdx is 2 and idx is 5, so offset 6
	 * becomes 3, limit 8 becomes 5 and capacity 10 becomes 7. Offset and limit are clamped at 0,
	 * but capacity is not. The old values are read before m_iLdOffset is overwritten, because
	 * mapIndex depends on it.
	 */
	private void realignOffset() {
		final int newOfs = observedSet.getOffset() + sourceOffset,
				oldIdx = (int) (m_iLdOffset / scale),
				idx = (int) (newOfs / scale),
				newLmt = Math.max(0, getLimit() + oldIdx - idx),
				newOfs0 = Math.max(0, getOffset() + oldIdx - idx),
				newCapacity = m_iCapacity + oldIdx - idx;
		
		// Fields are assigned directly rather than through setOffset/setLimit.
		m_iLdOffset = newOfs;
		m_iOffset = newOfs0;
		m_iLimit = newLmt;
		m_iCapacity = newCapacity;
	}
	
	/**
	 * Whether the limit should follow the observed set.
	 */
	private boolean followsLimit = true;
	
	/**
	 * Derives capacity from the source limit through mapIndex. When capacity drops below the
	 * offset, the offset is pulled back so that the window keeps its length. For example, offset
	 * 8, limit 12 and capacity 6 give offset max(0, 6-4) = 2 and limit 6. In both branches the
	 * limit ends at the new capacity, so a growing source also extends the limit.
	 */
	private void refreshCapacity() {
		int capacity = mapIndex(observedSet.getLimit());
		final int oldLimit = getLimit();
		final int oldOfs = getOffset();
		
		// An unchanged capacity leaves the limit untouched, even if it differs from the capacity.
		if (m_iCapacity == capacity) {
			return;
		}
		
		m_iCapacity = capacity;
		
		if (capacity < oldLimit) {
			if (capacity < oldOfs) {
				setOffset(Math.max(0, capacity - (oldLimit - oldOfs)));
			}
			
			setLimit(capacity);
		}
		else {
			setLimit(capacity);
		}
	}

	@Override
	protected void beforeConstructor(Object o) {
		// The cast to ObservableDataSet is checked at run time, so any other argument throws
		// ClassCastException; the element type E is not checked.
		observedSet = (ObservableDataSet<E>) o;
	}
	
	/**
	 * Converts a source index into this set's index relative to m_iLdOffset and scale, so its
	 * results shift whenever realignOffset runs.
	 */
	final int mapIndex(int index) {
		return DataSetUtil.countBetween(index, m_iLdOffset, scale);
	}

	@Override
	protected void clearDataImpl() {
		// The null check makes a second call do nothing. After this, the methods that dereference
		// observedSet will fail.
		if (observedSet != null) {
			observedSet.deleteObserver(this);
			observedSet = null;
		}
	}

	@Override
	protected E createOrphanData(final int offset) {
		DataSetUtil.throwIllegalState(this, "createOrphanData(I)");
		
		return null;
	}

	/**
	 * Every bulk or single addition, insertion or update in the source can move its limit, so
	 * capacity is recomputed.
	 */
	@Override
	public void dataAdded(ObservableDataSet<?> set, int offset, int limit,
			int count) {
		refreshCapacity();
	}

	@Override
	public void dataInserted(ObservableDataSet<?> set, int offset, int limit,
			int count) {
		refreshCapacity();
	}

	@Override
	public void dataUpdated(ObservableDataSet<?> set, int offset, int limit,
			int count) {
		refreshCapacity();
	}

	@Override
	public void datumAdded(ObservableDataSet<?> set, int offset, double datum,
			int count) {
		refreshCapacity();
	}

	/**
	 * A changed value does not move the source limit, so nothing is recomputed.
	 */
	@Override
	public void datumUpdated(ObservableDataSet<?> set, int offset, double datum) { }

	@Override
	public ObservableDataSet<E> deriveImpl(int initIndex, int initOffset, int initLimit) {
		// The arguments are passed to the source unmapped, so the derived set is indexed like the
		// source, not like this scaled view.
		return observedSet.derive(initIndex, initOffset, initLimit);
	}

	@Override
	public int determineSize(int bound) {
		return observedSet.determineSize(bound);
	}

	@Override
	public final void ensureCapacity(int newSize) {
		DataSetUtil.throwReadOnly("ensureCapacity(I)");
	}

	/**
	 * A mapped range of length one that ends exactly at this set's capacity is reported as a
	 * single appended datum. Its value is re-read through this set at the position relative to
	 * getOffset(). Any other range is reported as a bulk addition. Both report this set's
	 * capacity, not the source's.
	 */
	@Override
	public void fireDataAddedFromObserved(
			ObservableDataSet<?> set,
			int offset,
			int limit,
			int capacity) {
		offset = mapIndex(offset);
		limit = mapIndex(limit);
		
		final int len = limit - offset;
		
		if (len == 1 && limit == m_iCapacity) {
			super.fireDatumAdded(this, offset, getDatum(offset - getOffset()), m_iCapacity);
			return;
		}

		super.fireDataAdded(this, offset, limit, m_iCapacity);
	}

	@Override
	public void fireDataInsertedFromObserved(
			ObservableDataSet<?> set,
			int offset,
			int limit,
			int capacity) {
		// Unlike additions and updates, insertions are always reported as a mapped range, with no
		// single-datum shortcut.
		super.fireDataInserted(
				this,
				mapIndex(offset),
				mapIndex(limit),
				m_iCapacity);
	}

	@Override
	public void fireDataUpdatedFromObserved(
			ObservableDataSet<?> set,
			int offset,
			int limit,
			int capacity) {
		offset = mapIndex(offset);
		limit = mapIndex(limit);
		
		// A single-element update is reported as a datum update with a re-read value, whatever its
		// position.
		if (limit - offset == 1) {
			super.fireDatumUpdated(this, offset, getDatum(offset - getOffset()), m_iCapacity);
			return;
		}

		super.fireDataUpdated(this, offset, limit, m_iCapacity);
		
	}

	@Override
	public void fireDatumAddedFromObserved(
			ObservableDataSet<?> set,
			int offset,
			double datum,
			int capacity) {
		// The source datum is discarded. If the mapped index is at the capacity, it is an append;
		// otherwise it lands on an existing resampled element and is reported as an update.
		offset = mapIndex(offset);
		
		if (offset == m_iCapacity) {
			super.fireDatumAdded(this, offset, getDatum(offset - getOffset()), m_iCapacity);
		}
		else {
			super.fireDatumUpdated(this, offset, getDatum(offset - getOffset()), m_iCapacity);
		}
	}

	@Override
	public void fireDatumUpdatedFromObserved(
			ObservableDataSet<?> set,
			int offset,
			double datum,
			int capacity) {
		// Unlike the other forwarders, the source's datum value is passed on unchanged rather than
		// re-read.
		super.fireDatumUpdated(
				this,
				mapIndex(offset),
				datum,
				m_iCapacity);
	}

	@Override
	public void fireLimitChangedFromObserved(ObservableDataSet<?> set,
			int offset) {
		// The source's value is ignored; this set's own limit is passed as both arguments.
		fireLimitChanged(getLimit(), getLimit());
	}

	@Override
	public void fireOffsetChangedFromObserved(ObservableDataSet<?> set,
			int offset) {
		fireOffsetChanged(getOffset());
	}

	@Override
	public final E getData() {
		// Returns the source's backing data, not a resampled copy.
		return observedSet.getData();
	}

	@Override
	public final byte getDataType() {
		return dataType;
	}
	
	private final DatumReader accessor;

	/**
	 * The relative getters go through accessor, which maps indices; the *Abs getters pass their
	 * index to observedSet without mapping.
	 */
	@Override
	public byte getDatum2B(final int offset) {
		return accessor.readByte(this, offset);
	}

	@Override
	public byte getDatum2BAbs(int offset) {
		return observedSet.getDatum2BAbs(offset);
	}

	@Override
	public final CharSequence getDatum2C(int offset, int size) {
		// Same as the three-argument form with abs false; getDatum2I and getDatum2S follow the
		// same pattern.
		return getDatum2C(offset, size, false);
	}

	@Override
	public final CharSequence getDatum2CAbs(int offset, int size) {
		return observedSet.getDatum2CAbs(offset, size);
	}

	@Override
	public final double getDatum2D(final int offset) {
		return accessor.readDouble(this, offset);
	}

	@Override
	public final double getDatum2DAbs(int offset) {
		return observedSet.getDatum2DAbs(offset);
	}

	@Override
	public final float getDatum2F(int offset) {
		return accessor.readFloat(this, offset);
	}

	@Override
	public final float getDatum2FAbs(int offset) {
		return observedSet.getDatum2FAbs(offset);
	}

	@Override
	public final int getDatum2I(int offset) {
		return getDatum2I(offset, false);
	}

	@Override
	public final int getDatum2IAbs(int offset) {
		return observedSet.getDatum2IAbs(offset);
	}

	@Override
	public long getDatum2L(final int offset) {
		return accessor.readLong(this, offset, false);
	}

	@Override
	public long getDatum2LAbs(int offset) {
		return observedSet.getDatum2LAbs(offset);
	}

	@Override
	public final short getDatum2S(int offset) {
		return getDatum2S(offset, false);
	}

	@Override
	public final short getDatum2SAbs(int offset) {
		return observedSet.getDatum2SAbs(offset);
	}

	private double max;

	@Override
	public final double getMax() {
		return max;
	}
	
	private double min;

	@Override
	public final double getMin() {
		return min;
	}

	@Override
	public ObservableDataSet<?> getObservingSet() {
		return observedSet;
	}

	@Override
	public final int getPaddingUnit() {
		return observedSet.getPaddingUnit();
	}

	@Override
	public void limitChanged(ObservableDataSet<?> set, int offset) {
		// Capacity is refreshed before the limit is moved, so that setLimit works against the
		// updated capacity. The value passed in is mapped and becomes this set's limit.
		refreshCapacity();
		
		if (followsLimit) {
			setLimit(mapIndex(offset));
		}
	}

	@Override
	public int mapToUnsortedGetIndex(int index) {
		// Two-stage mapping: first this set's own mapping from the superclass, then the source's
		// mapping of that result.
		return observedSet
				.mapToUnsortedGetIndex(super.mapToUnsortedGetIndex(index));
	}

	@Override
	public void offsetChanged(ObservableDataSet<?> set, int offset) {
		// The argument is ignored; realignOffset reads the source offset itself.
		realignOffset();
	}

	@Override
	public final void setDatum2B(int offset, byte datum) {
		DataSetUtil.throwReadOnly("setDatum2I(I,B)");
	}

	/**
	 * Data type of the derived set.
	 */
	protected byte dataType;

	@Override
	public int setDatum2C(final int offset, final CharSequence data, final int off, final int l) {
		DataSetUtil.throwReadOnly("setDatum2C(I,CharSequence,I)");

		return -1;
	}

	@Override
	public final void setDatum2D(final int offset, final double value) {
		DataSetUtil.throwReadOnly("setDatum2D(I,D)");
	}

	@Override
	public final void setDatum2F(final int offset, final float value) {
		DataSetUtil.throwReadOnly("setDatum2F(I,F)");
	}

	@Override
	public final void setDatum2I(final int offset, final int value) {
		DataSetUtil.throwReadOnly("setDatum2I(I,I)");
	}

	@Override
	public void setDatum2L(final int offset, final long value) {
		DataSetUtil.throwReadOnly("setDatum2L(I,D)");
	}

	@Override
	public final void setDatum2S(int offset, short value) {
		DataSetUtil.throwReadOnly("setDatum2S(I,S)");
	}

	/**
	 * The super call happens only when the value differs from the cached field. Since the field
	 * starts at 0.0, a max of 0.0 is never forwarded, while NaN compares unequal and is always
	 * forwarded. setMin behaves the same way.
	 */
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
	
	/**
	 * Added to the observed set's offset to give the location data offset.
	 */
	private final int sourceOffset;
	
	/**
	 * Divisor in realignOffset, where the quotients are truncated toward zero by the int cast.
	 */
	private final double scale;

	@Override
	protected int shiftImpl(int offset, int limit, int distance) {
		DataSetUtil.throwReadOnly("shiftImpl(I,I,I)");
		
		return -1;
	}

	@Override
	public final void sizeChanged(int newSize, byte policy) {
		DataSetUtil.throwReadOnly("ensureCapacity(I)");
	}

	@Override
	public Object swap(int srcOffset, int srcLimit, int dstOffset, int dstLimit, Object obj) {
		DataSetUtil.throwReadOnly("swap(I,I,I,I)");
		
		return null;
	}

	@Override
	public CharSequence getDatum2C(int offset, int size, boolean abs) {
		// The abs flag reaches both mapToGetIndex and getDatum2CAbs through the accessor.
		return this.accessor.readChars(this, offset, size, abs);
	}

	@Override
	public final CharSequence getDatum2CAbs(int offset, int size, boolean abs) {
		return observedSet.getDatum2CAbs(offset, size, abs);
	}

	@Override
	public final double getDatum2DAbs(int offset, boolean abs) {
		return observedSet.getDatum2DAbs(offset, abs);
	}

	@Override
	public final float getDatum2FAbs(int offset, boolean abs) {
		return observedSet.getDatum2FAbs(offset, abs);
	}

	@Override
	public final int getDatum2I(int offset, boolean abs) {
		return this.accessor.readInt(this, offset, abs);
	}

	@Override
	public final int getDatum2IAbs(int offset, boolean abs) {
		return observedSet.getDatum2IAbs(offset, abs);
	}

	@Override
	public long getDatum2L(int offset, boolean abs) {
		return this.accessor.readLong(this, offset, abs);
	}

	@Override
	public long getDatum2LAbs(int offset, boolean abs) {
		return observedSet.getDatum2LAbs(offset, abs);
	}

	@Override
	public final short getDatum2S(int offset, boolean abs) {
		return this.accessor.readShort(this, offset, abs);
	}

	@Override
	public final short getDatum2SAbs(int offset, boolean abs) {
		return observedSet.getDatum2SAbs(offset, abs);
	}
}
