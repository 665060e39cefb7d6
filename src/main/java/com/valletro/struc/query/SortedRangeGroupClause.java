package com.valletro.struc.query;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

/**
 * Splits a data set into consecutive groups whose boundaries come from nextGroupablePosition. Each
 * group is stored as one long in m_dsSortedRangeGroup, with the offset in the upper 32 bits and
 * the limit in the lower 32 bits.
 */
public abstract class SortedRangeGroupClause extends GroupClause
{
    //*************************************************************************
    //  Static Fields
    //*************************************************************************
    /**
     * DEBUG constants
     */
    public static final boolean DEBUG = false;

    /**
     * Special Mask for un-packing 2 offsets in long range
     */
    private static final long LIMIT_MASK = 0x11111111;

    //*************************************************************************
    //  Fields
    //*************************************************************************

    /**
     * A data set that store multiple offset (32-63 bits) and limit (0-31 bits)
     * value in a constructive form.
     */
    private ObservableDataSet<long[]> m_dsSortedRangeGroup =
            DataSets.LongFactory.createLongSet( 5 );


    /**
     * local copy of the data set offset at the time of grouping
     */
    private int m_iOldOffset;


    //*************************************************************************
    //  Methods
    //*************************************************************************
    @SuppressWarnings( "unchecked" )
    @Override
    public void groupSpi( final ObservableDataSet<?> dsData )
    {
        // BEFORE_GROUP is the sentinel for "no previous group start". It makes grouping begin at the
        // first groupable position.
        groupSpi( dsData, BEFORE_GROUP );
    }


    @Override
    public void groupSpi(
            final ObservableDataSet<?> dsData,
            final int iLastGroupStart
    )
    {
        m_dsData = dsData;
        // Positions inside the grouped window are relative to this offset. addOrSetGroup adds it
        // back, so the stored ranges are absolute.
        m_iOldOffset = dsData.getOffset();

        // A caller-given last group start is absolute, so it is shifted into the window's relative
        // positions.
        int iStart = ( ( iLastGroupStart == BEFORE_GROUP ) ?
                       nextGroupablePosition( dsData ) :
                       iLastGroupStart - m_iOldOffset );

        // Grouping resumes at the active group, so groups from that index on are overwritten
        // rather than appended after.
        int iGroupIdx = m_iActiveGroup;

        for ( ; ; iGroupIdx++ )
        {
            int iEnd = nextGroupablePosition( dsData );

            // Integer.MAX_VALUE - 2 from nextGroupablePosition ends grouping. The span after the
            // last boundary is not stored as a group.
            if ( iEnd == Integer.MAX_VALUE - 2 )
            {
                break;
            }

            addOrSetGroup( iGroupIdx, iStart, iEnd );

            // Groups are contiguous: each end becomes the next group's start.
            iStart = iEnd;
        }

        // Reset to 0 so that later direct addOrSetGroup calls store their positions unshifted.
        m_iOldOffset = 0;
    }

    /**
     * Add or replace the group at the given index with given iOffset and iLimit.
     * @param iGroupIdx , the group index.
     * @param iOffset , the start offset relative to the grouped data set.
     * @param iLimit , the end offset.
     */
    public void addOrSetGroup(
            final int iGroupIdx,
            final int iOffset,
            final int iLimit
    )
    {
        long lRangeBit = convertToRangeBit(
                m_iOldOffset + iOffset, m_iOldOffset + iLimit );

        int iGroupLimit = m_dsSortedRangeGroup.getLimit();

        // An index at or past the current limit still appends at the end, not at iGroupIdx itself.
        if ( iGroupIdx < iGroupLimit )
        {
            m_dsSortedRangeGroup.setDatum2D( iGroupIdx, lRangeBit );
        }
        else if ( iGroupIdx >= iGroupLimit )
        {
            int iGroupCap = m_dsSortedRangeGroup.getCapacity();

            if ( iGroupIdx >= iGroupCap )
            {
                // Grows by at least 5 slots. For example, capacity 5 and index 5 gives 10, and
                // capacity 5 and index 20 gives 20.
                m_dsSortedRangeGroup.ensureCapacity( iGroupCap + Math.max( 5, iGroupIdx - iGroupCap ) );
            }
            m_dsSortedRangeGroup.addDatum2D( lRangeBit );
        }
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public int getGroupCount()
    {
        return m_dsSortedRangeGroup.getLength();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        super.reset();

        m_dsData = null;
        m_dsSortedRangeGroup.reset();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ObservableDataSet<?> next()
    {
        double dVal = m_dsSortedRangeGroup.getDatum2D( m_iActiveGroup++ );

        long lRange = (long) dVal;
        int iOffset = (int) ( lRange >> 0x20 );
        // Shifting left and then arithmetically right keeps the low 32 bits with their sign.
        int iLimit = (int) ( ( lRange << 0x20 ) >> 0x20 );

        try
        {
            // The same grouped data set is returned on every call, re-windowed to this group's
            // range. A failure is only printed, and the data set keeps whatever window it already
            // had.
            m_dsData.setLimit( iLimit );
            m_dsData.setOffset( iOffset );
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
        }

        return m_dsData;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getOffset( final int iGroupIdx )
    {
        // The sentinel reports offset 0 without a lookup. Any other index outside 0 to
        // length - 1 gives -1.
        return ( ( iGroupIdx == BEFORE_GROUP ) ? 0 :
                ( ( iGroupIdx < m_dsSortedRangeGroup.getLength() ) &&
                  ( iGroupIdx >= 0 ) ) ?
                getOffsetFast( iGroupIdx ) : -1 );
    }


    /**
     * Return the offset of range bit stored in the data set.
     * @param iGroupIdx , group index.
     * @return int , the offset.
     */
    private final int getOffsetFast( final int iGroupIdx )
    {
        return (int) ( (long) ( m_dsSortedRangeGroup.getDatum2D( iGroupIdx ) ) >> 0x20 );

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getLimit( int iGroupIdx )
    {
        // Integer.MAX_VALUE - 2 stands for the last group.
        if( iGroupIdx == Integer.MAX_VALUE-2 )
            iGroupIdx = getGroupCount() - 1;
        
        return ( ( iGroupIdx < m_dsSortedRangeGroup.getLength() ) &&
                 ( iGroupIdx >= 0 ) ) ?
                 getLimitFast( iGroupIdx ) : -1;
    }


    /**
     * Return the limit of range bit stored in the data set.
     * @param iGroupIdx , group index.
     * @return int , the limit.
     */
    private final int getLimitFast( final int iGroupIdx )
    {
        return (int) ( ( (long) ( m_dsSortedRangeGroup.getDatum2D( iGroupIdx ) ) << 0x20 ) >> 0x20 );

    }


    /**
     * Return the gropu index of given source index.
     * @param iSrcIndex , the given source index.
     * @return the group index ; -1 if not found.
     */
    @Override
    public int getGroupIndex( final int iSrcIndex )
    {
        int iIndex;
        int iLen = m_dsSortedRangeGroup.getLength();

        // Scans from the last group down and returns the first one whose offset is at or below
        // iSrcIndex, which relies on offsets ascending. An empty set, or an index below every
        // offset, gives -1.
        for ( int iPos = ( iIndex = iLen - 1 ); iPos >= 0; iPos-- )
        {
            if ( iSrcIndex >= getOffsetFast( iPos ) )
            {
                iIndex = iPos;
                break;
            }
            else
            {
                iIndex = -1;
            }
        }

        return iIndex;
    }


    @Override
    public GroupClause deriveNew()
    {
        // As GroupClause.deriveNew, but the copy gets its own range set before its reset, so
        // resetting or regrouping one clause does not alter the other's groups.
        SortedRangeGroupClause srgp = (SortedRangeGroupClause) duplicate();
        srgp.m_dsSortedRangeGroup =
                DataSets.LongFactory.createLongSet( 5 );
        srgp.reset();
        return srgp;
    }


    /**
     * Return the first and last position range represented as long data type
     * with first and last occupy respectively 32bits.
     * @param iOffset , the offset.
     * @param iLimit , the limit.
     * @return long, the range.
     */
    private static long convertToRangeBit( final int iOffset, final int iLimit )
    {
        // iLimit must be non-negative, because a negative int widens with its sign and sets every
        // upper bit, erasing the offset. Example: offset 3 and limit 10 give (3 << 32) | 10 =
        // 12884901898.
        return ( ( (long) iOffset ) << 0x20 ) | iLimit;
    }


    /**
     * Extract the first and last position from the given iRangeBit and stored
     * in iResult.
     * @param lRangeBit , the given range bit.
     */
    private static void rangeBitToOffsetLimit(
        final long lRangeBit,
        final int iResult[]
    )
    {
        iResult[0] = (int) ( lRangeBit >> 0x20 );
        iResult[1] = (int) ( lRangeBit & LIMIT_MASK );
    }


    /**
     * Return the first next groupable position (absolute) of given data/AA
     * storage. Note that the position returned is aligned with AA storage's
     * absolute index instead of relative index, even though the suggested
     * data set derived from AA storage is a window.
     * @param dsData , the data set being grouped.
     * @return int , groupable position.
     */
    protected abstract int nextGroupablePosition( ObservableDataSet<?> dsData );
}
