package com.valletro.struc;

import java.util.Iterator;

/**
 * Declaration of a data-set collection. This collection can hold different 
 * type of data-set which fits the internal objects requirement by the 
 * implemented class.<br>
 */
public interface IDataSetCollection extends IDataSet<IDataSet<?>[]>
{
	/**
	 * Creates and sizes member sets for a collection. newDataSet receives the capacity that the
	 * collection requests.
	 */
	public static interface Handler
	{
		public IDataSet<?> newDataSet( IDataSetCollection dsCol, int iDataSetCapacity );

		public int incrementSize( IDataSetCollection dsCol );
		
	}

	/**
	 * These modes are values for setInternalDataSetResourceFreeMode.
	 */
	byte RESOURCE_FREE_ALL				= (byte) 0x00;
	byte RESOURCE_FREE_REFERENCED_ONLY	= (byte) 0x01;

	int		getDataSetCount();
	
	/**
	 * getDataSet takes a member position, not a datum index. Use resolveIndexToDataSetIndex to
	 * convert between them.
	 */
	IDataSet<?>	getDataSet( int iDataSetIndex );
	
	/**
	 * Add the data set to the collection.
	 * 
	 * @param ds the data set to add
	 */
	void	addDataSet( IDataSet<?> ds );

	/**
	 * Add the data set to the collection.
	 * 
	 * @param ds the data set to add
	 * @param bForwardDataEvent whether the data event is forwarded
	 */
	void	addDataSet( IDataSet<?> ds, boolean bForwardDataEvent );


	/**
	 * Add the set of data at the specified index.
	 * 
	 * @param iProcSetIndex the index to add at
	 * @param ds the data set to add
	 */
	void	addDataSet( int iProcSetIndex, IDataSet<?> ds );
	
	IDataSet<?>	removeDataSet( int iIndex );
	
	/**
	 * This overload removes iAmount consecutive sets starting at iIndex and returns them as an
	 * array.
	 */
	IDataSet<?>[]	removeDataSet( int iIndex, int iAmount );
	
	/**
	 * The threshold and start position set here are read by compact.
	 */
	void	setCompactThreshold( int iSize );
	
	int 	getCompactThreshold( );
	
	void	compact( );
	
	void setCompactStart( int iCompactStart );
	
	void 	removeAllDataSet( );
	
	int getAccumulatedLength( int iIndex );
	
	Iterator<IDataSet<?>>	iterator( );
	
	void	setInternalDataSetResourceFreeMode( byte bMode  );
	
	byte getInternalDataSetResourceFreeMode();
	
	int[]	resolveIndexToDataSetIndex( int iIndex ) ;

	int[]	resolveIndexToDataSetIndex( int iIndex, boolean bMapIndex );

	byte getDataSetType();
			
	int 	getDataSetPadding() ;
	
	void	expandDataSet( IDataSet<?> ds , boolean bFireObservers );
	
	Handler getHandler( );
}
