/*
 * Presents a read-only view of a reference data set that shows only the padding groups chosen by
 * an IDataSetFilter. Each read maps the view index through the filter's last filtered index, which
 * holds group numbers, to an index in the reference set and delegates the read. The limit is the
 * number of filtered groups times the group size, capped at the capacity. As an IDataSetObserver,
 * the view reruns the filter on change notifications and forwards only the growth of its limit.
 * Writes, capacity changes, shifts, orphan creation and deriveImpl throw through
 * throwReadOnlyException.
 */
package com.valletro.struc;

import com.valletro.struc.filter.IDataSetFilter;

/**
 *
 * Read only filtered view for a dataset<br>
 * Filter will be reapplied when notification is received from the underlying data set
 * @param <E> Data array type
 */
class DataSetFilteredSetViewR<E> extends AbstractDataSet<E> implements IDataSetObserver {

	// ===================================================================================
	// Instance properties

	protected IDataSetFilter m_oFilter;
	/**
	 * The set that every read delegates to. It is assigned in beforeConstructor and again in the
	 * two-argument constructor, and clearDataImpl sets it to null.
	 */
	protected IDataSet<E> m_dsReference;
	/**
	 * Set in dataAdded when an added range is not a single full padding appended at capacity.
	 * While it is set, dataAdded does a full execute instead of an incremental one, and execute
	 * clears it.
	 */
	private boolean m_bIsFilterDirty = false;
	/**
	 * The limit recorded at the start of the last dataAdded. fireDataAddedFromObserved uses it to
	 * report only the range [old limit, new limit).
	 */
	private int m_iOldLimit = 0;

	// ===================================================================================
	// Constructors
	protected DataSetFilteredSetViewR(final IDataSet<E> dsReference, final int iOffset, final int iLimit, final int iCapacity) {
		// The leading offset, padding and group size are copied from the reference set, so group
		// arithmetic matches it; offset, limit and capacity come from the arguments.
		super(dsReference.getLeadingOffset(), iOffset, dsReference.getPadding(), dsReference.getPaddingGroupSize(), iLimit, iCapacity, dsReference, null, null);
	}

	protected DataSetFilteredSetViewR(final IDataSet<E> dsReference, final IDataSetFilter oFilter) {
		// Starts with the reference set's offset, limit and capacity. Filter and reference are
		// stored before execute, because execute and revalidateCapacity read m_oFilter, so oFilter
		// must not be null.
		this(dsReference, dsReference.getOffset(), dsReference.getLimit(), dsReference.getCapacity());
		this.m_oFilter = oFilter;
		this.m_dsReference = dsReference;
		execute();
	}

	@Override
	protected void beforeConstructor(final Object oParam) {
		m_dsReference = (IDataSet<E>)oParam;
	}

	// ===================================================================================
	// Methods
	public void setFilter(final IDataSetFilter oFilter) {
		// The new filter's last filtered index is used by reads at once, but the limit is
		// recomputed only by execute or revalidateCapacity.
		this.m_oFilter = oFilter;
	}

	public IDataSetFilter getFilter() {
		return this.m_oFilter;
	}

	/**
	 * Runs the whole filter first and then recomputes the limit from its result; the reverse order
	 * would size the view from the old index. It also clears the dirty flag and logs counts and
	 * timing to standard error.
	 */
	public void execute() {
		long lST = System.currentTimeMillis();
		System.err.println("Before execute old limit: " + m_iOldLimit);
		System.err.println("Before execute cap: " + getCapacity());
		this.m_oFilter.execute(null);
		revalidateCapacity();
		this.m_bIsFilterDirty = false;
		// Prints the number of filtered groups: length divided by group size.
		System.err.println("Filtering result: " + (getLength()/getPaddingGroupSize()));
		System.err.println("-------------Filter executed------------");
		System.err.println("After execute cap: " + getCapacity());
		long lET = System.currentTimeMillis();
		// Prints the elapsed milliseconds divided by 1000, in seconds.
		System.err.println("Time taken for full filtering: " + ((double)lET-lST)/1000);
	}

	public void revalidateCapacity() {
		// Example: 5 filtered groups with a group size of 3 give 15, and a capacity of 12 caps the
		// limit at 12.
		m_iLimit = Math.min(m_oFilter.getLastFilteredIndex().getLength()*getPaddingGroupSize(), getCapacity());
	}

	// ===================================================================================
	// IDataSet Overriding methods

	// -----------------------------------------------------------------------------------
	// Other overriding methods
	@Override
	protected void clearDataImpl() {
		// Stops further notifications from the reference set and releases both references; reads
		// after this throw NullPointerException.
		if (null != this.m_dsReference) {
			this.m_dsReference.deleteObserver(this);
			this.m_dsReference = null;
		}
		this.m_oFilter = null;
	}

	@Override
	protected E createOrphanData(int iSizeInPU) {
		DataSetUtilities.throwReadOnlyException("createOrphanData(I)");
		return null;
	}

	@Override
	public IDataSet<E> deriveImpl(int iOffset, int iLimit, int iCapacityInPDU) {
		DataSetUtilities.throwReadOnlyException("deriveImpl(I,I,I)");
		return null;
	}

	@Override
	public E getData() {
		// Returns the reference set's whole backing data, unfiltered.
		return this.m_dsReference.getData();
	}

	@Override
	public byte getDataType() {
		return this.m_dsReference.getDataType();
	}

	@Override
	public byte getDatum2B(int iIndex) {
		return this.m_dsReference.getDatum2B(getPhysicalIndex(iIndex));
	}

	@Override
	public byte getDatum2BAbs(int iPhysicalIndex) {
		// The Abs readers also pass through getPhysicalIndex, so their argument is mapped like a
		// view index.
		return this.m_dsReference.getDatum2BAbs(getPhysicalIndex(iPhysicalIndex));
	}

	@Override
	public CharSequence getDatum2C(int iIdx, int iLen) {
		return this.m_dsReference.getDatum2C(getPhysicalIndex(iIdx), iLen);
	}

	@Override
	public CharSequence getDatum2C(int iIdx, int iLen, boolean bUnsorted) {
		return this.m_dsReference.getDatum2C(getPhysicalIndex(iIdx), iLen, bUnsorted);
	}

	@Override
	public CharSequence getDatum2CAbs(int iIdx, int iLen) {
		return this.m_dsReference.getDatum2CAbs(getPhysicalIndex(iIdx), iLen);
	}

	@Override
	public double getDatum2D(int iIdx) {
		return this.m_dsReference.getDatum2D(getPhysicalIndex(iIdx));
	}

	@Override
	public double getDatum2DAbs(int iIdx) {
		return this.m_dsReference.getDatum2DAbs(getPhysicalIndex(iIdx));
	}

	@Override
	public double getDatum2DAbs(int iIdx, boolean bUnsorted) {
		return this.m_dsReference.getDatum2DAbs(getPhysicalIndex(iIdx), bUnsorted);
	}

	@Override
	public float getDatum2F(int iIdx) {
		return this.m_dsReference.getDatum2F(getPhysicalIndex(iIdx));
	}

	@Override
	public float getDatum2FAbs(int iPhysicalIndex) {
		return this.m_dsReference.getDatum2FAbs(getPhysicalIndex(iPhysicalIndex));
	}

	@Override
	public float getDatum2FAbs(int iPhysicalIndex, boolean bUnsorted) {
		return this.m_dsReference.getDatum2FAbs(getPhysicalIndex(iPhysicalIndex), bUnsorted);
	}

	@Override
	public final int getDatum2I(int iIdx) {
		return getDatum2I(iIdx, false);
	}

	@Override
	public final int getDatum2I(int iIdx, boolean bUnsorted) {
		return this.m_dsReference.getDatum2I(getPhysicalIndex(iIdx), bUnsorted);
	}

	@Override
	public int getDatum2IAbs(int iPhysicalIdx) {
		return getDatum2IAbs(iPhysicalIdx, false);
	}

	@Override
	public int getDatum2IAbs(int iPhysicalIdx, boolean bUnsorted) {
		return this.m_dsReference.getDatum2IAbs(getPhysicalIndex(iPhysicalIdx), bUnsorted);
	}

	@Override
	public long getDatum2L(int iIdx) {
		return this.m_dsReference.getDatum2L(getPhysicalIndex(iIdx));
	}

	@Override
	public long getDatum2L(int iIdx, boolean bUnsorted) {
		return this.m_dsReference.getDatum2L(getPhysicalIndex(iIdx), bUnsorted);
	}

	@Override
	public long getDatum2LAbs(int iPhysicalIdx) {
		return this.m_dsReference.getDatum2LAbs(getPhysicalIndex(iPhysicalIdx));
	}

	@Override
	public long getDatum2LAbs(int iPhysicalIdx, boolean bUnsorted) {
		return this.m_dsReference.getDatum2LAbs(getPhysicalIndex(iPhysicalIdx), bUnsorted);
	}

	@Override
	public short getDatum2S(int iIdx) {
		return getDatum2S(iIdx, false);
	}

	@Override
	public short getDatum2S(int iIdx, boolean bUnsorted) {
		return this.m_dsReference.getDatum2S(getPhysicalIndex(iIdx), bUnsorted);
	}

	@Override
	public short getDatum2SAbs(int iPhysicalIdx) {
		return this.m_dsReference.getDatum2SAbs(getPhysicalIndex(iPhysicalIdx));
	}

	@Override
	public short getDatum2SAbs(int iPhysicalIdx, boolean bUnsorted) {
		return this.m_dsReference.getDatum2SAbs(getPhysicalIndex(iPhysicalIdx), bUnsorted);
	}

	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIndex, int iLen, boolean bUnsorted) {
		return this.m_dsReference.getDatum2CAbs(getPhysicalIndex(iPhysicalIndex), iLen, bUnsorted);
	}

	@Override
	public double getMax() {
		// Max and min are those of the whole reference set, not of the filtered groups.
		return this.m_dsReference.getMax();
	}

	@Override
	public double getMin() {
		return this.m_dsReference.getMin();
	}

	@Override
	public int getPaddingUnit() {
		return this.m_dsReference.getPaddingUnit();
	}

	@Override
	public final void sizeChanged(int iSize, byte bCapMode) {
		DataSetUtilities.throwReadOnlyException("ensureCapacity(I)");
	}

	// -----------------------------------------------------------------------------------
	// setDatum2
	@Override
	public void setDatum2L(int iIndex, long lVal) {
		DataSetUtilities.throwReadOnlyException("setDatum2L(I,D)");
	}

	@Override
	public final void setDatum2D(int iIndex, double dVal) {
		DataSetUtilities.throwReadOnlyException("setDatum2D(I,D)");
	}

	@Override
	public final void setDatum2F(int iIndex, float fVal) {
		DataSetUtilities.throwReadOnlyException("setDatum2F(I,F)");
	}

	@Override
	public final void setDatum2I(int iIndex, int iVal) {
		DataSetUtilities.throwReadOnlyException("setDatum2I(I,I)");
	}

	@Override
	public final void setDatum2S(int iIndex, short bVal) {
		DataSetUtilities.throwReadOnlyException("setDatum2S(I,S)");
	}

	@Override
	public final void setDatum2B(int iIndex, byte bVal) {
		DataSetUtilities.throwReadOnlyException("setDatum2I(I,B)");
	}

	@Override
	public int setDatum2C(int iIndex, CharSequence cs, int iMinLen, int iMaxLen) {
		DataSetUtilities.throwReadOnlyException("setDatum2C(I,CharSequence,I)");
		return -1;
	}

	// -----------------------------------------------------------------------------------
	// ensureCapacity
	@Override
	public final void ensureCapacity(int iSize) {
		DataSetUtilities.throwReadOnlyException("ensureCapacity(I)");
	}

	@Override
	protected int shiftImpl(int iShiftStartInPGPU, int iShiftEndInPGPU, int iAmountInPDU) {
		DataSetUtilities.throwReadOnlyException("shiftImpl(I,I,I)");
		return -1;
	}

	// Maps a logical index of this view to the index in the reference set via the filtered group indices.
	private int getPhysicalIndex(int iIndex) {
		// Example: with a group size of 3 and a filtered index of [2, 5], view index 4 is in group
		// 4/3=1, which maps to group 5, so the result is 5*3 + 4%3 = 16.
		IDataSet<?> dsFilterIdx = this.m_oFilter.getLastFilteredIndex();
		int iPGS = this.m_dsReference.getPaddingGroupSize();
		return dsFilterIdx.getDatum2I(iIndex/iPGS) *iPGS + iIndex%iPGS;
	}

	@Override
	protected DataSetViewR<E> deriveViewImpl(int iLeadingOffsetInLU, int iOffsetInVU, int iPaddingInLU, int iPaddingGroupSizeInLU, int iLimitInVU, int iCapacityInVU, byte bDataType, double dMax, double dMin, IndexResolver customIR, DatumReader customDR) {
		// The requested limit and capacity are ignored; the derived view takes this view's current
		// ones and reads through this view's group mapping.
		int capacity = getCapacity();
		int limit = getLimit();
		return new DataSetViewR<E>(this, iLeadingOffsetInLU, iOffsetInVU, iPaddingInLU, iPaddingGroupSizeInLU, limit, capacity, bDataType, dMax, dMin, customIR, (IDataSetDatumResolver) customDR);
	}
	@Override
	public void dataAdded(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		int iPadding = getPadding();
		// An incremental update is possible only when exactly one padding was appended and the
		// reference is full (limit equals capacity); any other shape marks the filter dirty. The
		// flag then stays set until execute runs.
		if(iLimit-iOffset != iPadding || iLimit != iCapacity) {
			System.err.println("[Filter SSFX] dataAdded: offset " + iOffset + " limit " + iLimit + " cap " + iCapacity + " padding " + getPadding());
			this.m_bIsFilterDirty = true;
		}
		// Recorded before the filter reruns, so the later fire call can report only the new part
		// of the range.
		this.m_iOldLimit = getLimit();
		// The number of paddings added. For example, offset 30, limit 36 and padding 6 give 1.
		int iDeltaCap = (iLimit-iOffset)/getPadding();
		if (this.m_bIsFilterDirty) {
			System.err.println("[Filter SSFX] dataAdded: offset " + iOffset + " limit " + iLimit + " cap " + iCapacity + " padding " + getPadding());
			execute();
		} else {
			System.err.println("[Filter SSFX] dataAddedPartially: offset " + iOffset + " limit " + iLimit + " cap " + iCapacity + " padding " + getPadding());
			// Filters only the new range, logs the size returned by executeAdded, and then
			// recomputes the limit.
			int iSize = this.m_oFilter.executeAdded((IDataSet<?>) ds, iOffset, iLimit, iDeltaCap).getLength();
			//revalidate capacity
			revalidateCapacity();
			System.err.println("Added after filtering: " + iSize);
			System.err.println("------------filter executeAdded-------------");
		}
	}

	@Override
	public void dataInserted(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		// An insert can move groups, so the filtered group numbers are rebuilt from scratch.
		execute();
		System.err.println("dataInserted: " + iOffset + " limit: " + iLimit + " cap:" + iCapacity);
	}

	@Override
	public void dataUpdated(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		// Updated values can change which groups pass, so the full filter is rerun.
		execute();
		System.err.println("dataUpdated: " + iOffset + " limit: " + iLimit + " cap:" + iCapacity);
	}

	@Override
	public void datumAdded(ObservableDataSet<?> ds, int iIndex, double dVal, int iCapacity) {
		execute();
	}

	@Override
	public void datumUpdated(ObservableDataSet<?> ds, int iIndex, double dVal) {
		execute();
	}

	@Override
	public void fireDataAddedFromObserved(ObservableDataSet<?> ds, final int iOffset, final int iLimit, final int iCapacity) {
		// Forwards only when the limit grew. For example, an old limit of 12 and a new limit of 18
		// forward the range 12 to 18; no growth sends nothing.
		if (getLimit()-this.m_iOldLimit > 0) {
			super.fireDataAddedFromObserved(ds, this.m_iOldLimit, getLimit(), getCapacity());
		}
	}

}
