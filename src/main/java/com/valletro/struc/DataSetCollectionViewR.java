/*
 * A read-only view over an IDataSetCollection. The view geometry (offsets, padding, limit,
 * capacity, type, bounds and custom resolvers) goes to DataSetViewR, and the same reference is
 * kept as m_dsAlias, typed as a collection. Collection queries are forwarded to that alias. The
 * two resolveIndexToDataSetIndex overloads first translate the caller's index with mapToViewIndex.
 * Every mutating or compacting method calls throwReadOnlyException instead of changing anything,
 * so the view and its source share all state.
 */
package com.valletro.struc;

import java.util.Iterator;

public class DataSetCollectionViewR
		extends DataSetViewR<IDataSet<?>[]>
		implements IDataSetCollection{

	/**
	 * The same object that is passed to super as dsReference, kept with its collection type so
	 * collection-only methods can be forwarded without casting.
	 */
	private final IDataSetCollection m_dsAlias;
	
	protected DataSetCollectionViewR(
			final IDataSetCollection dsReference,
			final int iLeadingOffsetInLU,
			final int iOffsetInVU,
			final int iPaddingInLU,
			final int iPaddingGroupSizeInLU,
			final int iLimitInVU,
			final int iCapacityInVU,
			final byte bDataType,
			final double dMax,
			final double dMin,
			final IndexResolver oCustomIR,
			final IDataSetDatumResolver oCustomDR) {
		super(
				dsReference, 
				iLeadingOffsetInLU, 
				iOffsetInVU, 
				iPaddingInLU, 
				iPaddingGroupSizeInLU, 
				iLimitInVU, 
				iCapacityInVU, 
				bDataType, 
				dMax, 
				dMin, 
				oCustomIR, 
				oCustomDR);
		
		m_dsAlias = dsReference;
	}

	@Override
	public Handler getHandler() {
		return m_dsAlias.getHandler();
	}
	
	@Override
	public byte getInternalDataSetResourceFreeMode() {
		return m_dsAlias.getInternalDataSetResourceFreeMode();
	}

	@Override
	public void setInternalDataSetResourceFreeMode(byte bMode) {
		m_dsAlias.setInternalDataSetResourceFreeMode(bMode);
	}
	
	@Override
	public final void addDataSet(final int index, final IDataSet<?> ds) {
		DataSetUtilities.throwReadOnlyException("addDataSet(int,ds)");
	}

	@Override
	public final void addDataSet(final IDataSet<?> ds) {
		DataSetUtilities.throwReadOnlyException("addDataSet(ds)");
	}

	@Override
	public void addDataSet(IDataSet<?> ds, boolean bFireEvent) {
		DataSetUtilities.throwReadOnlyException("addDataSet(ds,boolean)");
	}

	@Override
	public void expandDataSet(IDataSet<?> ds, boolean bSync) {
		DataSetUtilities.throwReadOnlyException("expandDataSet()");
	}

	@Override
	public final IDataSet<?> removeDataSet(final int iIdx) {
		DataSetUtilities.throwReadOnlyException("removeDataSet()");
		// The null return is only reached if throwReadOnlyException returns normally.
		return null;
	}

	@Override
	public IDataSet<?>[] removeDataSet(final int startIdx, final int endIdx){
		DataSetUtilities.throwReadOnlyException("removeDataSet(int,int)");
		return null;
	}

	@Override
	public void removeAllDataSet() {
		DataSetUtilities.throwReadOnlyException("removeAllDataSet()");
	}

	@Override
	public int[] resolveIndexToDataSetIndex(final int iIdx) {
		// The view index is mapped into the underlying collection's index space first, so the
		// result describes a position in the backing collection, not in this view.
		return m_dsAlias.resolveIndexToDataSetIndex(mapToViewIndex(iIdx));
	}
	
	@Override
	public int[] resolveIndexToDataSetIndex(int iIdx, boolean bUnsorted){
		return m_dsAlias.resolveIndexToDataSetIndex(mapToViewIndex(iIdx),bUnsorted);
	}

	@Override
	public final IDataSet<?> getDataSet(final int iIdx) {
		return m_dsAlias.getDataSet(iIdx);
	}

	@Override
	public int getDataSetPadding() {
		return m_dsAlias.getDataSetPadding();
	}

	@Override
	public final int getDataSetCount() {
		return m_dsAlias.getDataSetCount();
	}

	@Override
	public final Iterator<IDataSet<?>> iterator() {
		return m_dsAlias.iterator();
	}
	
	@Override
	public int getCompactThreshold(){
		return m_dsAlias.getCompactThreshold();
	}
	
	@Override
	public int getAccumulatedLength(int iIdx){
		return m_dsAlias.getAccumulatedLength(iIdx);
	}

	@Override
	public void setCompactThreshold(int iThreshold){
		DataSetUtilities.throwReadOnlyException("setCompactThreshold()");
	}

	@Override
	public void setCompactStart(int iIdx){
		DataSetUtilities.throwReadOnlyException("setCompactStart(int)");
	}

	@Override
	public void compact(){
		DataSetUtilities.throwReadOnlyException("compact(int)");
	}

	@Override
	public final byte getDataSetType(){
		// The type comes from this view's own getDataType rather than from the wrapped collection,
		// so it reflects the bDataType the view was built with.
		return super.getDataType();
	}	
}
