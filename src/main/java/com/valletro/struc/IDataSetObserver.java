package com.valletro.struc;

/**
 * Observer interface for the <code>IDataSet</code>. 
 * <code>IDataSetObserver</code> only accepting events fired from exactly 
 * one set.
 */
public interface IDataSetObserver 
{

	/**
	 * Each observer accepts events from exactly one set. DefaultDataSetDataSynchronizer ignores
	 * events whose ds is not its source.
	 */
	void offsetChanged( IDataSet<?> ds, int iNewOffset );

	void limitChanged( IDataSet<?> ds, int iNewLimit );
	
	void datumUpdated( IDataSet<?> ds, int iIndex, double dDatum );
	
	void datumAdded( IDataSet<?> ds, int iIndex, double dDatum, int iCapacity );
	
	void dataAdded( IDataSet<?> ds, int iOffset, int iSize, int iCapacity );

	void dataInserted( IDataSet<?> ds, int iOffset, int iSize, int iCapacity );

	void dataUpdated( IDataSet<?> ds, int iOffset, int iSize, int iCapacity );
	
	Object getKey( );
	
	/**
	 * In DefaultDataSetDataSynchronizer this returns the source set, the one whose events it
	 * follows.
	 */
	IDataSet<?> getObservingSet( );

}
