/*
 * Keeps one observable data set, the synchronizing set, in step with another, the source. It
 * listens to the source's events and copies the source's offset, limit and capacity according to a
 * bit set of IDataSet.SYNC_* modes. Each handler first checks by reference identity that the event
 * came from the source, and ignores events from any other set. The fire...FromObserved methods
 * raise the source's events again through the synchronizing set's own fire methods. Both sets must
 * be assigned through the two setters before events arrive, because the sync code, the fire
 * methods and getKey use them without null checks.
 */
package com.valletro.struc;

import com.valletro.util.BitUtilities;

/**
 * The default implementation of IDataSetDataSynchronizer. <br>
 */
public class DefaultDataSetDataSynchronizer
implements IDataSetDataSynchronizer 
{

	/*
	 * Bit set of the IDataSet.SYNC_* modes
	 */
	protected byte m_bSyncMode = IDataSet.SYNC_NONE;

	/**
	 * Events are acted on only when their set is this exact instance; getObservingSet also returns
	 * it.
	 */
	protected ObservableDataSet<?> m_dsSyncSource = null;
	/**
	 * Receives the copied offset, limit and capacity, and is the set on which observed events are
	 * fired again.
	 */
	protected ObservableDataSet<?> m_dsSyncSet = null;

	/**
	 * Keeps the default mode SYNC_NONE (0x10), which shares no bit with SYNC_OFFSET, SYNC_LIMIT or
	 * SYNC_CAPACITY.
	 */
	public DefaultDataSetDataSynchronizer() 
	{
		super();
	}

	/**
	 * For example SYNC_OFFSET | SYNC_LIMIT (0x03) enables the offset and limit copies but not the
	 * capacity copy.
	 */
	public DefaultDataSetDataSynchronizer( byte bSyncMode )
	{
		m_bSyncMode = bSyncMode;
	}

	/**
	 * A null argument is ignored, so any set assigned earlier stays in place.
	 */
	public void setSynchronizingSet( ObservableDataSet<?> ds )
	{
		if ( ds != null )
		{
			m_dsSyncSet = ds;
		}
	}


	public void setSynchronizingSource( ObservableDataSet<?> ds )
	{
		if ( ds != null )
		{
			m_dsSyncSource = ds;
		}		
	}


	/**
	 * The new offset passed in is not used; both offset and limit are read again from the source.
	 */
	public void offsetChanged( ObservableDataSet<?> ds, int iNewOffset ) {
		if ( isSyncSource( ds ) )
		{
			syncOffsetAndLimit( ds, m_dsSyncSet );
		}
	}


	public void limitChanged( ObservableDataSet<?> ds, int iNewLimit ) {
		if ( isSyncSource( ds ) )
		{
			syncOffsetAndLimit( ds, m_dsSyncSet );
		}
	}


	/**
	 * Capacity is synced first so the target's offset and limit are corrected against the new
	 * capacity before the source's values are copied over them.
	 */
	public void datumAdded( ObservableDataSet<?> ds, int iIndex, double dVal, int iCapacity ) {
		if ( isSyncSource( ds ) )
		{
			/*
			 * Do the capacity, offset & limit sync
			 */
			syncCapacity( ds, m_dsSyncSet, iCapacity );
			syncOffsetAndLimit( ds, m_dsSyncSet );
		}
	}


	public void datumUpdated( ObservableDataSet<?> ds, int iIndex, double dVal ) {
		// Nothing so far
	}


	public void dataUpdated( ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity ) {
		// Nothing so far; we do not fire anything
	}


	public void dataAdded( ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity ) {
		if ( isSyncSource( ds ) )
		{
			/*
			 * Do the capacity, offset & limit sync
			 */
			syncCapacity( ds, m_dsSyncSet, iCapacity );
			syncOffsetAndLimit( ds, m_dsSyncSet );
		}
	}


	public void dataInserted( ObservableDataSet<?> ds, int iOffset, int iLimit,
			int iCapacity ) {
		if ( isSyncSource( ds ) )
		{
			/*
			 * Do the capacity, offset & limit sync
			 */
			syncCapacity( ds, m_dsSyncSet, iCapacity );
			syncOffsetAndLimit( ds, m_dsSyncSet );
		}
	}

	/**
	 * Passes false for the fire flag so the target raises no view-changed event of its own here.
	 */
	void syncOffsetAndLimit( ObservableDataSet<?> dsSyncSource, ObservableDataSet<?> dsSyncSet )
	{
		if ( BitUtilities.isBitSet( m_bSyncMode, IDataSet.SYNC_OFFSET ) )
		{
			dsSyncSet.setOffset( dsSyncSource.getOffset(), false );
		}
		
		if ( BitUtilities.isBitSet( m_bSyncMode, IDataSet.SYNC_LIMIT ) )
		{
			dsSyncSet.setLimit( dsSyncSource.getLimit(), false );		
		}
	}
	
	/**
	 * The capacity comes from the event, not from the source; a target that is not an
	 * AbstractDataSet keeps its capacity, and its offset and limit are not corrected.
	 */
	void syncCapacity( ObservableDataSet<?> dsSyncSource, ObservableDataSet<?> dsSyncSet, int iCapacity )
	{
		if ( BitUtilities.isBitSet( m_bSyncMode, IDataSet.SYNC_CAPACITY ) )
		{
			if ( dsSyncSet instanceof AbstractDataSet )
			{
				AbstractDataSet<?> dsA = (AbstractDataSet<?>) dsSyncSet;
				
				dsA.m_iCapacity = iCapacity;
				dsA.correctOffsetAndLimit( iCapacity );
			}
		}
	}
	

	/**
	 * For a source key A and set key B this returns "A-B-DSDSynchronizer".
	 */
	public Object getKey() {
		StringBuilder oSb = new StringBuilder();

		oSb.append( m_dsSyncSource.getKey() ).append( '-' ).append( m_dsSyncSet.getKey() ).append( '-' ).append( "DSDSynchronizer" );

		return oSb.toString();
	}


	public ObservableDataSet<?> getObservingSet() {
		return m_dsSyncSource;
	}


	/*
	 * Events from the synchronizing source are re-fired on the 
	 * synchronizing set's relevant firing methods.
	 */
	
	public void fireOffsetChangedFromObserved( ObservableDataSet<?> ds, int iNewOffset )
	{
		if ( isSyncSource( ds ) )
		{
			m_dsSyncSet.fireOffsetChanged( iNewOffset );
		}
	}
	

	public void fireLimitChangedFromObserved( ObservableDataSet<?> ds, int iNewLimit )
	{
		if ( isSyncSource( ds ) )
		{
			// The old limit is not available here, so the new limit is passed as both old and new.
			m_dsSyncSet.fireLimitChanged( iNewLimit, iNewLimit );
		}
	}

	
	public void fireDatumAddedFromObserved( ObservableDataSet<?> ds, int iIndex, double dDatumValue, int iCapacity )
	{
		if ( isSyncSource( ds ) )
		{
			// Events are re-fired with the synchronized set as the observed set.
			m_dsSyncSet.fireDatumAdded( m_dsSyncSet, iIndex, dDatumValue, iCapacity );
		}
	}
	
	
	public void fireDatumUpdatedFromObserved( ObservableDataSet<?> ds, int iIndex, double dDatumValue, int iCapacity )
	{
		if ( isSyncSource( ds ) )
		{
			m_dsSyncSet.fireDatumUpdated( m_dsSyncSet, iIndex, dDatumValue, iCapacity );
		}
	}
    
    
	public void fireDataAddedFromObserved( ObservableDataSet<?> ds, int iOffset, int iSize, int iCapacity )
	{
		if ( isSyncSource( ds ) )
		{
			m_dsSyncSet.fireDataAdded( m_dsSyncSet, iOffset, iSize, iCapacity );
		}
	}
    
	
	public void fireDataInsertedFromObserved( ObservableDataSet<?> ds, int iOffset, int iSize, int iCapacity )
	{
		if ( isSyncSource( ds ) )
		{
			m_dsSyncSet.fireDataInserted( m_dsSyncSet, iOffset, iSize, iCapacity );
		}
	}	
	
	
	public void fireDataUpdatedFromObserved( ObservableDataSet<?> ds, int iOffset, int iSize, int iCapacity )
	{
		if ( isSyncSource( ds ) )
		{
			m_dsSyncSet.fireDataUpdated( m_dsSyncSet, iOffset, iSize, iCapacity );
		}
	}	
	
	
	/**
	 * Compares by reference, so an equal but distinct set does not count as the source.
	 */
	private boolean isSyncSource( ObservableDataSet<?> ds )
	{
		return ds == m_dsSyncSource; 
	}

}
