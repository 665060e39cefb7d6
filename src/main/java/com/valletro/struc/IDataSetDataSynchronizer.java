/*
 * Combines data-set event observation with synchronizing duties. The two setters name the source
 * whose events are acted on and the set that is kept in step with it. The fire methods raise
 * events observed on the source again on that set. DefaultDataSetDataSynchronizer implements this
 * contract.
 */
package com.valletro.struc;

/**
 * The IDataSetDataSynchronizer interface. <br>
 */
public interface IDataSetDataSynchronizer extends IDataSetObserver, SetSynchronizingObserver
{
	// Observers
	public void setSynchronizingSet( ObservableDataSet<?> ds );
	public void setSynchronizingSource( ObservableDataSet<?> ds );
	
	// Firing
	void fireOffsetChangedFromObserved( ObservableDataSet<?> ds , int iNewOffset );

	void fireLimitChangedFromObserved( ObservableDataSet<?> ds , int iNewLimit );

	void fireDatumAddedFromObserved( ObservableDataSet<?> ds , int iIndex, double dDatumValue, int iCapacity );

	void fireDatumUpdatedFromObserved( ObservableDataSet<?> ds , int  iIndex, double dDatumValue, int iCapacity );

	void fireDataAddedFromObserved( ObservableDataSet<?> ds , int iOffset, int iSize, int iCapacity );

	void fireDataInsertedFromObserved( ObservableDataSet<?> ds , int iOffset, int iSize, int iCapacity );
	
	void fireDataUpdatedFromObserved( ObservableDataSet<?> ds , int iOffset, int iSize, int iCapacity );	
}
