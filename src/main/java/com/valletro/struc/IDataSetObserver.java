/*
 * Declares callbacks for one observed data set's offset, limit, datum and data events. Each
 * callback receives the set that raised it. A key and the observed set are also exposed, and
 * DefaultDataSetDataSynchronizer checks the event's set against its source before acting.
 */
package com.valletro.struc;

/**
 * Observer interface for the <code>IDataSet</code>. 
 * <code>IDataSetObserver</code> only accepting events fired from exactly 
 * one set.
 */
public interface IDataSetObserver extends DataObserver
{

	void offsetChanged( ObservableDataSet<?> ds, int iNewOffset );

	void limitChanged( ObservableDataSet<?> ds, int iNewLimit );
	
	/**
	 * Unlike datumAdded, this callback carries no capacity.
	 */
	void datumUpdated( ObservableDataSet<?> ds, int iIndex, double dDatum );
	
	void datumAdded( ObservableDataSet<?> ds, int iIndex, double dDatum, int iCapacity );
	
	void dataAdded( ObservableDataSet<?> ds, int iOffset, int iSize, int iCapacity );

	void dataInserted( ObservableDataSet<?> ds, int iOffset, int iSize, int iCapacity );

	void dataUpdated( ObservableDataSet<?> ds, int iOffset, int iSize, int iCapacity );
	
	Object getKey( );
	
	ObservableDataSet<?> getObservingSet( );

}
