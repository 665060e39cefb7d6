/*
 * Implements a read-only view onto another data set that it observes. Reads go through a datum
 * resolver, which maps a view index with mapToGetIndex and then calls an Abs getter, and every Abs
 * getter here forwards to the referenced set, so values come from that set's storage. Every
 * setter, shift, swap and capacity change throws UnsupportedOperationException. When the
 * referenced set reports changes, its indices are rescaled by the PPG ratio into view coordinates
 * to update this view's offset, limit and capacity, and the fire...FromObserved methods re-emit
 * the events in those coordinates.
 */
package com.valletro.struc;

public class DataSetViewR< E > extends AbstractDataSet< E > implements IDataSetObserver {

	/**
	 * Holds the resolver used when no custom one is passed; it has no fields, so one instance
	 * serves every view.
	 */
	private final static IDataSetDatumResolver DEFAULT_DATUM_RESOLVER = new DataSetViewDatumResovler();

	/**
	 * These are this view's own bounds; getMax and getMin return them instead of asking the
	 * referenced set.
	 */
	private double m_dMax;
	private double m_dMin;
	IDataSet< E > m_dsReference;
	// indicate whether the view's limit follows the limit of the referenced set
	private boolean m_bSyncView = true;
	protected byte m_bDataType;

	/**
	 * This view's padding per padding group relative to the referenced set's, fixed at
	 * construction; it scales reference indices into view indices.
	 */
	private final double m_dPPGRatio;
	/**
	 * The leading offset as given at construction; revalidateAll adds the reference's current
	 * offset to it.
	 */
	private final int m_iInitLdOffset;
	private final IDataSetDatumResolver m_oDtResolver;

	protected DataSetViewR( IDataSet< E > dsReference, int iLeadiingOffset, int iOffset, int iPadding, int iPaddingGroupSize, int iLimit,
			int iCapacity, byte bDataType, double dMax, double dMin, IndexResolver oCustomIR, IDataSetDatumResolver oCustomDR ) {
		super( iLeadiingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit, iCapacity, dsReference, oCustomIR, null );
		setMax( dMax );
		setMin( dMin );

		// DATA_TYPE_INHERITED is resolved once here, and getDataType returns this field, so later
		// type changes in the reference are not reflected.
		this.m_bDataType = bDataType == IDataSet.DATA_TYPE_INHERITED ? dsReference.getDataType() : bDataType;
		// Runs after super, so this view's padding and group size are already set. A view copying
		// the reference's geometry gets ratio 1.0.
		this.m_dPPGRatio = DataSetUtilities.calculatePPGRatio( this, dsReference );
		this.m_iInitLdOffset = iLeadiingOffset;
		this.m_oDtResolver = oCustomDR == null ? DEFAULT_DATUM_RESOLVER : oCustomDR;
	}

	/**
	 * Copies geometry, type and bounds from the reference, so the view spans the same range with
	 * ratio 1.0 and the default resolvers.
	 */
	protected DataSetViewR( IDataSet< E > dsReference ) {
		this( dsReference, dsReference.getLeadingOffset(), dsReference.getOffset(), dsReference.getPadding(), dsReference.getPaddingGroupSize(),
				dsReference.getLimit(), dsReference.getCapacity(), dsReference.getDataType(), dsReference.getMax(), dsReference.getMin(), null,
				null );
	}

	@Override
	protected void beforeConstructor( Object oParam ) {
		// Stores the parameter as the referenced set, through which the Abs getters, getData,
		// deriveImpl and the observer callbacks all read.
		m_dsReference = ( IDataSet< E > )  oParam;
	}

	@Override
	public IDataSet< ? > getObservingSet() {
		return m_dsReference;
	}

	@Override
	public final void sizeChanged( int iSize , byte bCapMode ) {
		DataSetUtilities.throwReadOnlyException( "ensureCapacity(I)" );
	}

	@Override
	public void setDatum2L( int iIdx, long lVal ) {
		DataSetUtilities.throwReadOnlyException( "setDatum2L(I,D)" );
	}

	@Override
	public final void setDatum2D( int iIdx, double dVal ) {
		DataSetUtilities.throwReadOnlyException( "setDatum2D(I,D)" );
	}

	@Override
	public final void setDatum2F( int iIdx, float fVal ) {
		DataSetUtilities.throwReadOnlyException( "setDatum2F(I,F)" );
	}

	@Override
	public final void setDatum2I( int iIdx, int iVal ) {
		DataSetUtilities.throwReadOnlyException( "setDatum2I(I,I)" );
	}

	@Override
	public final void setDatum2S( int iIdx, short bVal ) {
		DataSetUtilities.throwReadOnlyException( "setDatum2S(I,S)" );
	}

	@Override
	public final void setDatum2B( int iIdx, byte bVal ) {
		DataSetUtilities.throwReadOnlyException( "setDatum2I(I,B)" );
	}

	@Override
	public int setDatum2C( int iIdx, CharSequence cs, int iMinLen, int iMaxLen ) {
		DataSetUtilities.throwReadOnlyException( "setDatum2C(I,CharSequence,I)" );
		// Never reached, since the call above always throws; it only satisfies the return type.
		return -1;
	}

	@Override
	public final void ensureCapacity( int iSize ) {
		DataSetUtilities.throwReadOnlyException( "ensureCapacity(I)" );
	}

	@Override
	protected int shiftImpl( int iShiftStartInPGPU, int iShiftEndInPGPU, int iAmountInPDU ) {
		DataSetUtilities.throwReadOnlyException( "shiftImpl(I,I,I)" );
		return -1;
	}

	@Override
	protected E createOrphanData( int iSizeInPU ) {
		// A view owns no storage, so creating orphan data is an illegal state; the message is
		// prefixed with the key when one is set.
		DataSetUtilities.throwIllegalStateException( this, "createOrphanData(I)" );
		return null;
	}

	@Override
	public void setMin( double dMin ) {
		// Only a changed value is stored and forwarded. Because the field starts at 0.0, a
		// constructor value of 0.0 leaves the superclass untouched, while NaN always passes, since
		// NaN differs from itself.
		if ( m_dMin != dMin ) {
			m_dMin = dMin;
			super.setMin( dMin );
		}
	}

	@Override
	public void setMax( double dMax ) {
		if ( m_dMax != dMax ) {
			m_dMax = dMax;
			super.setMax( dMax );
		}
	}

	@Override
	public IDataSet< E > deriveImpl( int iOffset, int iLimit, int iCapacity ) {
		// Derives from the referenced set with the arguments unchanged, so the result is not
		// layered on this view.
		return m_dsReference.derive( iOffset, iLimit, iCapacity );
	}

	@Override
	public long getDatum2L( int iIdx ) {
		return m_oDtResolver.resolveGetDatum2L( this, iIdx, false );
	}

	@Override
	public long getDatum2L( int iIdx, boolean bUnsorted ) {
		return m_oDtResolver.resolveGetDatum2L( this, iIdx, bUnsorted );
	}

	@Override
	public final double getDatum2D( int iIdx ) {
		return m_oDtResolver.resolveGetDatum2D( this, iIdx );
	}

	@Override
	public final float getDatum2F( int iIdx ) {
		return m_oDtResolver.resolveGetDatum2F(this, iIdx );
	}

	@Override
	public final int getDatum2I( int iIdx ) {
		return getDatum2I( iIdx, false );
	}

	@Override
	public final int getDatum2I( int iIdx, boolean bUnsorted ) {
		return m_oDtResolver.resolveGetDatum2I( this, iIdx, bUnsorted );
	}

	@Override
	public final short getDatum2S( int iIdx ) {
		return getDatum2S( iIdx, false );
	}

	@Override
	public final short getDatum2S( int iIdx, boolean bUnsorted ) {
		return m_oDtResolver.resolveGetDatum2S(this, iIdx, bUnsorted );
	}

	@Override
	public byte getDatum2B( int iIdx ) {
		return m_oDtResolver.resolveGetDatum2B( this, iIdx);
	}

	@Override
	public final CharSequence getDatum2C( int iIdx, int iLen ) {
		return getDatum2C( iIdx, iLen, false );
	}

	@Override
	public CharSequence getDatum2C( int iIdx, int iLen, boolean bUnsorted ) {
		return m_oDtResolver.resolveGetDataum2C( this, iIdx, iLen, bUnsorted );
	}

	@Override
	public long getDatum2LAbs( int iPhysicalIdx ) {
		return m_dsReference.getDatum2LAbs( iPhysicalIdx );
	}

	@Override
	public long getDatum2LAbs( int iPhysicalIdx, boolean bUnsorted ) {
		return m_dsReference.getDatum2LAbs( iPhysicalIdx, bUnsorted );
	}

	@Override
	public final double getDatum2DAbs( int iPhysicalIdx ) {
		return m_dsReference.getDatum2DAbs( iPhysicalIdx );
	}

	@Override
	public final double getDatum2DAbs( int iPhysicalIdx, boolean bUnsorted ) {
		return m_dsReference.getDatum2DAbs( iPhysicalIdx, bUnsorted );
	}


	@Override
	public final float getDatum2FAbs( int iPhysicalIdx ) {
		return m_dsReference.getDatum2FAbs( iPhysicalIdx );
	}

	@Override
	public final float getDatum2FAbs( int iPhysicalIdx, boolean bUnsorted ) {
		return m_dsReference.getDatum2FAbs( iPhysicalIdx, bUnsorted );
	}

	@Override
	public byte getDatum2BAbs( int iPhysicalIdx ) {
		return m_dsReference.getDatum2BAbs( iPhysicalIdx );
	}

	@Override
	public final int getDatum2IAbs( int iPhysicalIdx ) {
		return m_dsReference.getDatum2IAbs( iPhysicalIdx );
	}

	@Override
	public final int getDatum2IAbs( int iPhysicalIndex, boolean bUnsorted ) {
		return m_dsReference.getDatum2IAbs( iPhysicalIndex, bUnsorted );
	}

	@Override
	public final short getDatum2SAbs( int iPhysicalIdx ) {
		return m_dsReference.getDatum2SAbs( iPhysicalIdx );
	}

	@Override
	public final short getDatum2SAbs( int iPhysicalIdx, boolean bUnsorted ) {
		return m_dsReference.getDatum2SAbs( iPhysicalIdx, bUnsorted );
	}

	@Override
	public final CharSequence getDatum2CAbs( int iPhysicalIdx, int iLen ) {
		return m_dsReference.getDatum2CAbs( iPhysicalIdx, iLen );
	}

	@Override
	public final CharSequence getDatum2CAbs( int iPhysicalIdx, int iLen, boolean bUnsorted ) {
		return m_dsReference.getDatum2CAbs( iPhysicalIdx, iLen, bUnsorted );
	}

	@Override
	public Object swap( int iSrcStartIdx, int iSrcEndIdx, int iDestStartIdx, int iDestEndIdx, Object oSwapObj ) {
		DataSetUtilities.throwReadOnlyException( "swap(I,I,I,I)" );
		return null;
	}

	@Override
	public final double getMax() {
		return m_dMax;
	}

	@Override
	public final double getMin() {
		return m_dMin;
	}

	@Override
	public final int getPaddingUnit() {
		return m_dsReference.getPaddingUnit();
	}

	@Override
	public final byte getDataType() {
		return m_bDataType;
	}

	@Override
	public final E getData() {
		return m_dsReference.getData();
	}

	@Override
	protected void clearDataImpl() {
		// Detaches this view from the reference's observers and drops the link; the null check
		// makes a second call do nothing.
		if ( m_dsReference != null ) {
			m_dsReference.deleteObserver( this );
			m_dsReference = null;
		}
	}

	final int mapToViewIndex( int iIdx ) {
		// Uses the current leading offset, so the mapping shifts whenever revalidateAll changes
		// it. Example: reference index 20, leading offset 6 and ratio 2.0 give view index 7.
		return DataSetUtilities.convertToPPGIndex( iIdx, m_iLdOffset, m_dPPGRatio );
	}

	@Override
	public int mapToUnsortedGetIndex( int iViewIdx ) {
		// Works in two steps: the superclass maps the view index, then the reference maps that
		// result through its own unsorted mapping, so a reference that is itself a view adds its
		// own step.
		int iUSortIdx = super.mapToUnsortedGetIndex( iViewIdx );
		return m_dsReference.mapToUnsortedGetIndex( iUSortIdx );
	}

	@Override
	public int determineSize( int iLenInB ) {
		return m_dsReference.determineSize( iLenInB );
	}

	@Override
	public void offsetChanged( ObservableDataSet<?> ds, int iNewOffset ) {
		// Any offset move in the reference shifts this view's leading offset, so offset, limit and
		// capacity are all recomputed.
		revalidateAll();
	}

	@Override
	public void limitChanged( ObservableDataSet<?> ds, int iNewLimit ) {
		// Capacity is refreshed first. With syncing on, the reference's new limit is then mapped
		// into view units and replaces any limit revalidateCap set.
		revalidateCap();
		if ( m_bSyncView ) {
			int iViewLimit = mapToViewIndex( iNewLimit );
			setLimit( iViewLimit );
		}
	}

	@Override
	public void datumAdded( ObservableDataSet<?> ds, int iIdx, double dVal, int iCapacity ) {
		revalidateCap();
	}

	@Override
	public void datumUpdated( ObservableDataSet<?> ds, int iIdx, double dVal ) {
		//nothing to do here
	}

	@Override
	public void dataAdded( ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity ) {
		revalidateCap();
	}

	@Override
	public void dataInserted( ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity ) {
		revalidateCap();
	}

	@Override
	public void dataUpdated( ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity ) {
		revalidateCap();
	}

	private void revalidateAll() {
		// Example with initial leading offset 0 and ratio 2.0: the reference's offset becomes 4,
		// so the leading offset is 4, which is 2 in view units against 0 before. A limit of 10
		// becomes 8, an offset of 3 becomes 1, and a capacity of 20 becomes 18.
		int iNewLdOffset = m_dsReference.getOffset() + m_iInitLdOffset;

		int iNewLdOffsetInPPG = ( int ) ( iNewLdOffset / m_dPPGRatio );
		int iOldLdOffsetInPPG = ( int ) ( m_iLdOffset / m_dPPGRatio );

		// Limit and offset are clamped at 0; capacity is not.
		int iNewLimit = Math.max( 0, getLimit() + iOldLdOffsetInPPG - iNewLdOffsetInPPG );
		int iNewOffset = Math.max( 0, getOffset() + iOldLdOffsetInPPG - iNewLdOffsetInPPG );
		int iNewCapacity = m_iCapacity + iOldLdOffsetInPPG - iNewLdOffsetInPPG;
		// update data set states in batch
		m_iLdOffset = iNewLdOffset;
		m_iOffset = iNewOffset;
		m_iLimit = iNewLimit;
		m_iCapacity = iNewCapacity;
	}

	private void revalidateCap() {
		// Capacity tracks the reference's limit in view units: limit 40, leading offset 0 and
		// ratio 2.0 give 20.
		int iNewCapacity = mapToViewIndex( m_dsReference.getLimit() );
		int iLimit = getLimit();
		int iOffset = getOffset();
		if ( m_iCapacity != iNewCapacity ) {
			m_iCapacity = iNewCapacity;
			// A shrinking capacity pulls the limit down to it. If the offset would then lie beyond
			// it, the offset is moved first while keeping the old window width. Example: capacity
			// 20, limit 25 and offset 22 give offset 17 and limit 20.
			if ( iNewCapacity < iLimit ) {

				int iNewLimit = iNewCapacity;
				if ( iNewCapacity < iOffset ) {
					int iNewOffset = Math.max( 0, iNewLimit - ( iLimit - iOffset) );
					setOffset( iNewOffset );
				}
				setLimit( iNewLimit );
			} else {
				// Otherwise the limit grows to the new capacity, so the view widens with the
				// reference.
				setLimit( iNewCapacity );
			}
		}
	}

	@Override
	public void fireDatumAddedFromObserved( ObservableDataSet<?> ds, int iIdx, double dVal, int iCapacity ) {
		// A mapped index equal to the capacity counts as a datum appended at the end; any other
		// index is reported as an update. The value is read back through this view, relative to
		// its offset, instead of being taken from dVal.
		int iViewIdx = mapToViewIndex( iIdx );
		if ( iViewIdx == m_iCapacity ) {
			super.fireDatumAdded( this, iViewIdx, getDatum( iViewIdx - getOffset() ), m_iCapacity );
		} else {
			super.fireDatumUpdated( this, iViewIdx, getDatum( iViewIdx - getOffset() ), m_iCapacity );
		}
	}

	@Override
	public void fireDatumUpdatedFromObserved( ObservableDataSet<?> ds, int iIdx, double dVal, int iCapacity ) {
		super.fireDatumUpdated( this, mapToViewIndex( iIdx ), dVal, m_iCapacity );
	}

	@Override
	public void fireDataInsertedFromObserved( ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity ) {
		int iViewOffset = mapToViewIndex( iOffset );
		int iViewLimit = mapToViewIndex( iLimit );
		super.fireDataInserted( this, iViewOffset, iViewLimit, m_iCapacity );
	}

	@Override
	public void fireDataAddedFromObserved( ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity ) {
		int iViewOffset = mapToViewIndex( iOffset );
		int iViewLimit = mapToViewIndex( iLimit );
		// A one-element range ending at the capacity is reported as a single datum addition;
		// anything else is reported as a range addition.
		if ( iViewLimit - iViewOffset == 1 && iViewLimit == m_iCapacity ) {
			super.fireDatumAdded( this, iViewOffset, getDatum( iViewOffset - getOffset() ), m_iCapacity );
		} else {
			super.fireDataAdded( this, iViewOffset, iViewLimit, m_iCapacity );
		}
	}

	@Override
	public void fireDataUpdatedFromObserved( ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity ) {
		int iViewOffset = mapToViewIndex( iOffset );
		int iViewLimit = mapToViewIndex( iLimit );
		// A one-element range is reported as a single datum update, with its value read through
		// this view.
		if ( iViewLimit - iViewOffset == 1 ) {
			super.fireDatumUpdated( this, iViewOffset, getDatum( iViewOffset - getOffset() ), m_iCapacity );
		} else {
			super.fireDataUpdated( this, iViewOffset, iViewLimit, m_iCapacity );
		}
	}

	@Override
	public void fireOffsetChangedFromObserved( ObservableDataSet<?> ds, int iNewOffset ) {
		// Ignores the reference's value and reports this view's own offset.
		fireOffsetChanged( getOffset() );
	}

	@Override
	public void fireLimitChangedFromObserved( ObservableDataSet<?> ds, int iNewLimit ) {
		// Reports this view's own limit instead of the reference's value.
		fireLimitChanged( getLimit(), getLimit() );
	}

	static void traceException( Object oKey, int iIndex, int iAbsIndex, int iAbsLdOffset, int iAbsLimit, int iAbsCapacity, Throwable t ) {
		// Writes to standard error and keeps only the throwable's message, not its stack trace.
		System.err.printf( "[DS-TRACE] Unable to access datum %s at RAW %d ABS %d, ldOffset %d limit %d, cap %d EX %s\n", oKey, iIndex, iAbsIndex,
				iAbsLdOffset, iAbsLimit, iAbsCapacity, t.getMessage() );
	}

	static void traceException( CharSequence csType, IDataSet< ? > dsTarget, int iViewIndex, int iPhysicalIndex, Throwable t ) {
		// Always reports the leading offset as 0. The target must be an AbstractDataSet, or the
		// casts throw ClassCastException.
		traceException( "[L]" + dsTarget.getKey(), iViewIndex, iPhysicalIndex, 0, ( ( AbstractDataSet< ? > ) dsTarget ).getLimit(),
				( ( AbstractDataSet< ? > ) dsTarget ).getCapacity(), t );
	}

	/**
	 * Each method maps the view index with the target's mapToGetIndex, passing the unsorted flag
	 * where there is one, then calls the matching Abs getter with the same flag. For a
	 * DataSetViewR target, that getter forwards to the referenced set.
	 */
	static private class DataSetViewDatumResovler implements IDataSetDatumResolver {

		@Override
		public long resolveGetDatum2L( IDataSet< ? > dsTarget, int iViewIdx, boolean bUnsorted ) {
			// mapping the virtual index to the superior physical index
			int iPhysicalIdx = dsTarget.mapToGetIndex( iViewIdx, bUnsorted );
			// look up the value for the superior physical index
			return dsTarget.getDatum2LAbs( iPhysicalIdx, bUnsorted );
		}

		@Override
		public final double resolveGetDatum2D( IDataSet< ? > dsTarget, int iViewIdx ) {
			// mapping the virtual index to the superior physical index
			int iPhysicalIdx = dsTarget.mapToGetIndex( iViewIdx );
			// look up the value for the superior physical index
			return dsTarget.getDatum2DAbs( iPhysicalIdx );
		}

		@Override
		public final float resolveGetDatum2F( IDataSet< ? > dsTarget, int iViewIdx ) {
			// mapping the virtual index to the superior physical index
			int iPhysicalIdx = dsTarget.mapToGetIndex( iViewIdx );
			// look up the value for the superior physical index
			return dsTarget.getDatum2FAbs( iPhysicalIdx );
		}

		@Override
		public final int resolveGetDatum2I( IDataSet< ? > dsTarget, int iViewIdx, boolean bUnsorted ) {
			// mapping the virtual index to the superior physical index
			int iPhysicalIdx = dsTarget.mapToGetIndex( iViewIdx, bUnsorted );
			// look up the value for the superior physical index
			return dsTarget.getDatum2IAbs( iPhysicalIdx, bUnsorted );
		}

		@Override
		public byte resolveGetDatum2B( IDataSet< ? > dsTarget, int iViewIdx ) {
			// mapping the virtual index to the superior physical index
			int iPhysicalIdx = dsTarget.mapToGetIndex( iViewIdx );
			// look up the value for the superior physical index
			return dsTarget.getDatum2BAbs( iPhysicalIdx );
		}

		@Override
		public CharSequence resolveGetDataum2C( IDataSet< ? > dsTarget, int iViewIdx, int iLen, boolean bUnsorted ) {
			// mapping the virtual index to the superior physical index
			int iPhysicalIdx = dsTarget.mapToGetIndex( iViewIdx, bUnsorted );
			// look up the value for the superior physical index
			return dsTarget.getDatum2CAbs( iPhysicalIdx, iLen, bUnsorted );
		}

		@Override
		public short resolveGetDatum2S( IDataSet< ? > dsTarget, int iViewInex, boolean bUnsorted ) {
			// mapping the virtual index to the superior physical index
			int iPhysicalIdx = dsTarget.mapToGetIndex( iViewInex, bUnsorted );
			// look up the value for the superior physical index
			return dsTarget.getDatum2SAbs( iPhysicalIdx, bUnsorted );
		}

	}

}
