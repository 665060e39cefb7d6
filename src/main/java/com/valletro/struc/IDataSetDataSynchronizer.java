package com.valletro.struc;

/**
 * The IDataSetDataSynchronizer interface. <br>
 */
public interface IDataSetDataSynchronizer extends IDataSetObserver
{
	// Observers
	public void setSynchronizingSet( IDataSet<?> ds );
	/**
	 * The source is the set whose events are followed. The synchronizing set is the one that gets
	 * updated and re-fired.
	 */
	public void setSynchronizingSource( IDataSet<?> ds );
	
	// Firing
	void fireOffsetChangedFromObserved( IDataSet<?> ds , int iNewOffset );

	void fireLimitChangedFromObserved( IDataSet<?> ds , int iNewLimit );

	void fireDatumAddedFromObserved( IDataSet<?> ds , int iIndex, double dDatumValue, int iCapacity );

	void fireDatumUpdatedFromObserved( IDataSet<?> ds , int  iIndex, double dDatumValue, int iCapacity );

	void fireDataAddedFromObserved( IDataSet<?> ds , int iOffset, int iSize, int iCapacity );

	void fireDataInsertedFromObserved( IDataSet<?> ds , int iOffset, int iSize, int iCapacity );
	
	void fireDataUpdatedFromObserved( IDataSet<?> ds , int iOffset, int iSize, int iCapacity );	
}
