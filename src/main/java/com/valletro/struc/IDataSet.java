package com.valletro.struc;

import aggregate.DatumEvaluator.DoubleEvaluator;
import app.filter.FieldFilter;

import java.util.Iterator;

/**
 * The dataset interface. <br>
 * It is the {@link ObservableDataSet} of the data-set library, with the members its callers use
 * beyond those; {@link AbstractDataSet} implements both.
 */
public interface IDataSet<E> 
extends ObservableDataSet<E> 
{

	/*
	 * Data Types
	 */
	byte DATA_TYPE_UNKNOWN				= (byte) 0x81;
	/**
	 * Codes 0x00 to 0x09 are consecutive. UNKNOWN (0x81, negative as a byte) and INHERITED (0x7E)
	 * lie outside that range.
	 */
	byte DATA_TYPE_BYTE					= (byte) 0x00;
	byte DATA_TYPE_INTEGER				= (byte) 0x01;
	byte DATA_TYPE_FLOAT				= (byte) 0x02;
	byte DATA_TYPE_DOUBLE				= (byte) 0x03;
	byte DATA_TYPE_SHORT				= (byte) 0x04;
	byte DATA_TYPE_CHAR					= (byte) 0x05;
	byte DATA_TYPE_LONG					= (byte) 0x06;
	byte DATA_TYPE_COLLECTION			= (byte) 0x07;
	byte DATA_TYPE_VIEW					= (byte) 0x08;
	byte DATA_TYPE_CHARACTER_SEQUENCE	= (byte) 0x09;
	byte DATA_TYPE_INHERITED			= (byte) 0x7E;

	int	FIRST_DATUM = 0;
	/**
	 * FINAL_DATUM and LAST_DATUM are negative values, distinct from each other and from
	 * FIRST_DATUM.
	 */
	int	FINAL_DATUM = -992456413;
	int	LAST_DATUM  = -992365412;

	/*
	 * Masks
	 */
	int	UNDEFINED = 0x80000000;
	/**
	 * UNDEFINED is 0x80000000, which is Integer.MIN_VALUE. NO_MARK is -1.
	 */
	int	NO_MARK = -1;

	/**
	 * PADDING_UNIT_BYTE and PADDING_UNIT_ARRAY_OFFSET share the value 1, so they cannot be told
	 * apart by value.
	 */
	int	PADDING_UNIT_BYTE         = 1;
	int	PADDING_UNIT_ARRAY_OFFSET = 1;
	int	PADDING_UNIT_2_BYTES      = 2;
	int	PADDING_UNIT_4_BYTES      = 4;
	int	PADDING_UNIT_8_BYTES      = 8;


	/*
	 * Event kinds
	 */
	byte OFFSET_CHANGED		= (byte) 0x01;
	/**
	 * Each event kind is a single bit and can be combined in a mask. MAX_CHANGED is 0x04 and
	 * MIN_CHANGED is 0x08, in reverse of their declaration order.
	 */
	byte LIMIT_CHANGED		= (byte) 0x02;
	byte MIN_CHANGED		= (byte) 0x08;
	byte MAX_CHANGED		= (byte) 0x04;

	/*
	 * Sync modes
	 */
	byte SYNC_OFFSET      = (byte) 0x01;
	/**
	 * Sync modes are bits combined with OR and tested bit by bit. SYNC_NONE (0x10) has its own
	 * bit, so OR-ing it in does not clear the other modes.
	 */
	byte SYNC_LIMIT       = (byte) 0x02;
	byte SYNC_CAPACITY    = (byte) 0x04;
	byte SYNC_SYNCHRONIZER= (byte) 0x08;
	byte SYNC_NONE        = (byte) 0x10;

	/*
	 * Resources settings
	 */
	boolean	RFLAG_APPLICATION_MTHREAD = true;


	/*
	 * Traces
	 */
	boolean	DEBUG = (false);

	/*
	 * Tells the implementation to print out the stack trace on 
	 * occurrence of any exception.
	 */
	boolean	TRACE_ON_EXCEPTION = false;

	/*
	 * Tells the implementation to print out the stack trace on 
	 * functions calls which span a possibly longer observable path. 
	 */
	boolean	TRACE_ON_OBSERVABLE_PATH = false;

	/*
	 * Event firing modes
	 */
	byte EVENT_FIRING_PER_LOGICAL_UNIT = (byte) 0xFB;
	/**
	 * As bytes these values are negative (-5 and -2). They are compared as whole values, not as
	 * bits.
	 */
	byte EVENT_FIRING_PER_PADDING_GROUP_UNIT = (byte) 0xFE;
	
	/*
	 * Capacity modes
	 */
	byte EXPAND_CAPACITY = (byte) 0x00;
	/**
	 * These modes are the bMode argument of ensureCapacity(int, byte).
	 */
	byte INSERT_CAPACITY = (byte) 0x01;
	byte SHRINK_CAPACITY = (byte) 0x02;

	/**
	 * identical and dataEqual are separate checks. Do not substitute one for the other.
	 */
	boolean identical( ObservableDataSet<?> dsOther );

	boolean dataEqual( ObservableDataSet<?> dsOther );

	int getCapacity( );

	E getData( );

	byte getDataType( );

	byte getPaddingGroupDataType( int iGroupIndex );

	void setPaddingGroupDataType( int iGroupIndex, byte bDataType );

	/**
	 * Retrieve the padding group index with the minimum value
	 * 
	 * @return lowest padding group  index which contain the minimum value
	 */
	int getMinPaddingGroupIndex( );

	/**
	 * Assign the padding group index to the given value
	 * 
	 * @param i the padding group index to be assigned
	 */
	void setMinPaddingGroupIndex( int i );

	/**
	 * Retrieve the padding group index with the maximum value
	 * 
	 * @return greatest padding group  index which contain the maximum value
	 */
	int getMaxPaddingGroupIndex( );

	/**
	 * Assign the padding group index to the given value
	 * 
	 * @param i the padding group index to be assigned
	 */
	void setMaxPaddingGroupIndex( int i );
	
	Object getKey( );

	void setKey( Object key );

	void setUserObject( Object oUserObject );

	Object getUserObject( );

	/**
	 * Derive a set of this dataset  view dataset
	 * 
	 * @return IDataSet
	 */
	IDataSet<E> deriveView( );

	/**
	 * Derive a set of this dataset using the filter  view dataset
	 * 
	 * @param filter used to filter the data
	 * @return IDataSet
	 */
	IDataSet<E> deriveView( FieldFilter filter );

	/**
	 * Derive a set of this dataset which is view dataset
	 * 
	 * @param iOffset offset the starting index to start to retrieve data
	 * @param iLimit limit the maximum size that to retrieve data
	 * @param iStart start the starting index to copy data
	 * @param iEnd the maximum index that to copy data
	 * @param iViewCap cap the capacity of the view
	 * @param bViewMode mode the flag to set the view
	 * @param dViewMin presentMin the presentMin value
	 * @param dViewMax presentMax the presentMax value
	 * 
	 * @return IDataSet
	 */
	IDataSet<E> deriveView( int iOffset, int iLimit, int iStart, int iEnd, int iViewCap, byte bViewMode, double dViewMin, double dViewMax );
	/**
	 * Derive a set of this dataset which is view dataset
	 * 
	 * @param iOffset offset the starting index to start to retrieve data
	 * @param iLimit limit the maximum size that to retrieve data
	 * @param iStart start the starting index to copy data
	 * @param iEnd the maximum index that to copy data
	 * @param iViewCap cap the capacity of the view
	 * @param bViewMode mode the flag to set the view
	 * @param dViewMin presentMin the presentMin value
	 * @param dViewMax presentMax the presentMax value
	 * @param oIndexResolver index resolver extend feature of existing index resolvers
	 * @param oDatumResolver datum resolver extend feature of existing datum resolver
	 * 
	 * @return IDataSet
	 */
	IDataSet<E> deriveView( int iOffset, int iLimit, int iStart, int iEnd, int iViewCap, byte bViewMode, double dViewMin, double dViewMax,
			IndexResolver oIndexResolver, DatumReader oDatumResolver );

	IDataSet<E> derive( int iOffset, int iLimit, int iCapacity );

	CursorDataSet<E> deriveCursor( int iOffset, int iLimit, int iStart, int iEnd, int iViewCap, double dViewMin, double dViewMax );

	/**
	 * The synchronizer receives this set's events as an observer. See setSynchronizingSource and
	 * setSynchronizingSet.
	 */
	void setDataSynchronizer( SetSynchronizingObserver oSynchronizer );

	SetSynchronizingObserver getDataSetSynchronizer();

	/**
	 * bSyncMode takes the SYNC_* bits described above.
	 */
	IDataSet<?> derviveSynchronizedSet( byte bSyncMode );

	void reset( );

	void ensureCapacity( int iCapacity );

	void ensureCapacity( int iCapacity, byte bMode );

	int determineSize( int iCapacity );

	void calculateMaxAndMin( );

	double getMax( );

	void setMax( double dMax );

	double getMin( );

	void setMin( double dMin );

	IDataSet<E> duplicate( );

	IDataSet<E> duplicateDeep( );

	int getMaxIndex( );

	void setMaxIndex( int iIndex );

	int getMinIndex( );

	void setMinIndex( int iIndex );

	byte getEventFiringMode( );

	void setEventFiringMode( byte bMode );

	@Deprecated
	void markAndClearViewSort( );

	int getMarkedOffset( );

	int getMarkedLimit( );

	void rollOffset( int iNumberOfItems );

	/**
	 * Passing false suppresses the view-changed event. DefaultDataSetDataSynchronizer relies on
	 * this when copying offset and limit.
	 */
	void rollOffset( int iNumberOfItems, boolean bFireViewChangedEvent );

	int getOffset( );

	void setOffset( int iOffset );

	void setOffset( int iOffset, boolean bFireViewChangedEvent );

	int getLimit( );

	void setLimit( int iLimit );

	void setLimit( int iLimit, boolean bFireViewChangedEvent );

	void setOffsetAndLimit( int iOffset, int iLimit );

	/**
	 * Offset and limit each have their own event flag, so one change can be fired without the
	 * other.
	 */
	void setOffsetAndLimit( int iOffset, int iLimit, boolean bFireOffsetViewChangedEvent, boolean bFireLimitViewChangedEvent );

	int getLength( );

	int getRemaining( );

	void mark( );

	@Deprecated
	void resetViewSort( );

	boolean isViewSorting( );

	void viewSort( );

	void viewSort( int iStart, byte bSortMode, int iEnd );

	void viewSort( int iCriteriaIndex, byte bSortMode, int iEnd, ObservableDataSet<?> dsSecondaries );

	void clearViewSort( );

	void setSearchClause( DoubleEvaluator oSearchKey );

	DoubleEvaluator getSearchValueClause( );

	void addFinalObserver( DataObserver oObserver );

	/**
	 * The number of observers added through addObserver and addFinalObserver.
	 */
	int countObservers( );

	/**
	 * Removes every observer.
	 */
	void deleteAllObserver( );

	/**
	 * bForwardToDerivedSet decides whether the change also reaches derived sets. The overloads
	 * without it leave that choice to the implementation.
	 */
	boolean addDatum2B( byte bDatum , boolean bForwardToDerivedSet );

	byte getDatum2BAbs( int iIndex );

	byte getDatum2B( int iIndex );

	byte getDatum2BLAbs( int iIndex );

	void setDatum2B( int iIndex , byte dDatum , boolean bForwardToDerivedSet );

	void setDatum2B( int iIndex , byte dDatum );

	boolean addDatum2I( int iDatum , boolean bForwardToDerivedSet );

	boolean addDatum2I( int iDatum );

	@Deprecated
	int getDatum2IAbs( int iIndex , boolean bMapIndex );

	int getDatum2I( int iIndex , boolean bMapIndex );

	@Deprecated
	int getDatum2IAbs( int iIndex );
	
	int getDatum2I( int iIndex );

	int getDatum2ILAbs( int iIndex );

	void setDatum2I( int iIndex , int dDatum , boolean bForwardToDerivedSet );

	void setDatum2I( int iIndex , int dDatum );

	boolean addDatum2D( double dDatum , boolean bForwardToDerivedSet );

	boolean addDatum2D( double dDatum );

	double getDatum2DAbs( int iIndex , boolean bMapIndex );

	@Deprecated
	double getDatum2DAbs( int iIndex );
	
	double getDatum2D( int iIndex );

	double getDatum2DLAbs( int iIndex );

	void setDatum2D( int iIndex , double dDatum , boolean bForwardToDerivedSet );

	void setDatum2D( int iIndex , double dDatum );

	int addDatum2C( CharSequence dDatum , int iOffset , int iLength , boolean bForwardToDerivedSet );

	int addDatum2C( CharSequence dDatum , int iOffset , int iLength );

	@Deprecated
	CharSequence getDatum2CAbs( int iIndex , int iLength , boolean bMapIndex );

	CharSequence getDatum2C( int iIndex , int iLength , boolean bMapIndex );

	@Deprecated
	CharSequence getDatum2CAbs( int iIndex , int iLength );

	CharSequence getDatum2C( int iIndex , int iLength );

	CharSequence getDatum2CPD( int iIndex );

	int setDatum2C( int iIndex , CharSequence dDatum , int iOffset , int iLength , boolean bForwardToDerivedSet );

	int setDatum2C( int iIndex , CharSequence dDatum , int iOffset , int iLength );

	boolean addDatum2S( short dDatum , boolean bForwardToDerivedSet );

	boolean addDatum2S( short dDatum );

	@Deprecated
	short getDatum2SAbs( int iIndex , boolean bMapIndex );

	short getDatum2S( int iIndex , boolean bMapIndex );

	@Deprecated
	short getDatum2SAbs( int iIndex );

	short getDatum2S( int iIndex );

	short getDatum2SLAbs( int iIndex );

	void setDatum2S( int iIndex , short dDatum , boolean bForwardToDerivedSet );

	void setDatum2S( int iIndex , short dDatum );

	boolean addDatum2L( long dDatum , boolean bForwardToDerivedSet );

	boolean addDatum2L( long dDatum );

	long getDatum2LAbs( int iIndex , boolean bMapIndex );

	long getDatum2L( int iIndex , boolean bMapIndex );

	@Deprecated
	long getDatum2LAbs( int iIndex );

	long getDatum2L( int iIndex );

	long getDatum2LLAbs( int iIndex );

	void setDatum2L( int iIndex , long dDatum , boolean bForwardToDerivedSet );

	void setDatum2L( int iIndex , long dDatum );

	boolean addDatum2F( float dDatum , boolean bForwardToDerivedSet );

	boolean addDatum2F( float dDatum );

	@Deprecated
	float getDatum2FAbs( int iIndex , boolean bMapIndex );

	@Deprecated
	float getDatum2FAbs( int iIndex );

	float getDatum2F( final int i );

	float getDatum2FLAbs( final int i );

	void setDatum2F( int iIndex , float dDatum , boolean bForwardToDerivedSet );

	void setDatum2F( final int i , float dDatum );
	/**
	 * set the datum value with the parameter index in set with the value of the parameter datum
	 * 
	 * @param iIndex the logical index to set a value
	 * @param dDatum set a value
	 */
	void setDatum( int iIndex, double dDatum, boolean bForwardToDerivedSet );

	/**
	 * set the datum value with the parameter index in set with the value of the parameter datum
	 * 
	 * @param iIndex the logical index to set a value
	 * @param dDatum set a value
	 */
	void setDatum( int iIndex, double dDatum );

	/**
	 * get the datum value of the parameter index has been stored in the primary set  
	 * 
	 * @param iIndex the index of data
	 * @return double
	 */
	double getDatumLAbs( int iIndex );

	/**
	 * get the datum value of the index in this set
	 * 
	 * @param iIndex the index of this set
	 * 
	 * @return the datum value of the index
	 */
	double getDatum( int iIndex );

	/**
	 * bDataType is one of the DATA_TYPE_* codes.
	 */
	void addDatum( double dDatum, byte bDataType, boolean bForwardToDerivedSet );

	/**
	 * add the datum value in the empty index in 
	 * 
	 * @param dDatum the datum Value which is added to fill up the idset
	 */
	void addDatum( double dDatum, boolean bForwardToDerivedSet );

	int indexOf( double dDatum );

	int rightShift( int iIndex, int iSize );

	/** 
	 * @param iIndex shift the data of the index
	 */
	int rightShift( int iIndex );

	/**
	 * move the data of the index to the left of this dataSet
	 * @param iIndex the index of the data to move
	 */
	int  leftShift( int iIndex );

	int binarySearch( double dDatum );

	int ceilingIndex( double dDatum );

	int floorIndex( double dDatum );

	int floorIndex( double dDatum , boolean bForwardToDerivedSet );
	
	int leftShift( int iIndex, int iStart, int iEnd );
	
	int rightShift( int iIndex, int iStart, int iEnd );
	
	void addAll( ObservableDataSet<?> dsSource , boolean bForwardToDerivedSet );
	
	void insertAll( ObservableDataSet<?> dsSource , boolean bForwardToDerivedSet );
	
	void insertAll( ObservableDataSet<?> dsSource , int iIndex , boolean bForwardToDerivedSet );
	
	int setAll( ObservableDataSet<?> dsSource, int iIndex , boolean bForwardToDerivedSet );

	int getPadding(); 

	int getPaddingUnit( );
	
	/**
	 * The integer-promoted version of both padding and data-type.
	 * 
	 * @return int The LSB-first bytes are the padding and data-type respectively.  
	 */
	int  getLeadingOffset( );

	void clearAllView( );

	/**
	 * Reference counting is paired: each increment needs a matching decrement before
	 * isEmptyRefCount can report true.
	 */
	boolean isEmptyRefCount( );
	
	void incrementRefCount( );

	void decrementRefCount( );

	int getRefCount( );
	
	boolean isDerivedSet( ObservableDataSet<?> dsSource );

	/**
	 * These methods map indexes between sorted and unsorted order, which matters while view
	 * sorting is active.
	 */
	int mapToUnsortedGetIndex( final int iSortedIndex );
	
	int mapToSortedIndex( final int iUnsortedIndex );
	
	int getPrimaryPaddingGroupIndex( );
	
	int getPaddingGroupSize( );
	
	void setPrimaryPaddingGroupIndex( int iGroupIndex );

	int mapToSetIndex( int iGetIndex );
	
	int mapToGetIndex( int iIndex );

	int mapToGetIndex( int iIndex, boolean bForwardToDerivedSet );
	
	Object swap( int iSwapTo, int iSwapFrom, int iStart, int iEnd, Object oItems );
	
	DataObserver getObserver( int iIndex );

	Iterator<DataObserver> getObserverIterator();

	void clearResource();
	
	void fireOffsetChanged( int iNewOffset );
	
	/**
	 * fireLimitChanged takes both the old and the new limit, while fireOffsetChanged takes only
	 * the new offset.
	 */
	void fireLimitChanged( int iOldLimit , int iNewLimit );
	
	void fireDatumAdded( ObservableDataSet<?> dsObserved , int iIndex, double dDatum, int iCapacity );
	
	void fireDatumUpdated( ObservableDataSet<?> dsObserved , int iIndex, double dDatum, int iCapacity );
	
	void fireDataAdded( ObservableDataSet<?> dsObserved , int iOffset, int iSize, int iCapacity );
	
	void fireDataInserted( ObservableDataSet<?> dsObserved , int iOffset, int iSize, int iCapacity );
	
	void fireDataUpdated( ObservableDataSet<?> dsObserved , int iOffset, int iSize, int iCapacity );

	/**
	 * The FromObserved variants carry the set that raised the event, so an event can be re-fired
	 * on behalf of another set. They match IDataSetDataSynchronizer.
	 */
	void fireOffsetChangedFromObserved( ObservableDataSet<?> dsObserved , int iNewOffset );

	void fireLimitChangedFromObserved( ObservableDataSet<?> dsObserved , int iNewLimit );

	void fireDatumAddedFromObserved( ObservableDataSet<?> dsObserved , int iIndex, double dDatumValue, int iCapacity );

	void fireDatumUpdatedFromObserved( ObservableDataSet<?> dsObserved , int  iIndex, double dDatumValue, int iCapacity );

	void fireDataAddedFromObserved( ObservableDataSet<?> dsObserved , int iOffset, int iSize, int iCapacity );

	void fireDataInsertedFromObserved( ObservableDataSet<?> dsObserved , int iOffset, int iSize, int iCapacity );
	
	void fireDataUpdatedFromObserved( ObservableDataSet<?> dsObserved , int iOffset, int iSize, int iCapacity );

	/**
	 * isClearing reports a release in progress, and isCleared reports a finished one.
	 */
	boolean isCleared();
	
	boolean isClearing();
			
}
