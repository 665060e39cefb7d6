/*
 * Stores float values in a java.nio.FloatBuffer held in m_bf and inherited from DataSetBuffer. The
 * constructor stores a duplicate of the given buffer, which shares its contents but keeps its own
 * position, limit and mark. Typed accessors convert through getDatum2F and setDatum2F, which use
 * absolute get and put, so single-element access never moves the position. Bulk swapping and
 * resizing use relative transfers and restore the position with mark/reset or rewind. Every
 * character-sequence method hands off to the unsupported-operation helper.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

import java.nio.Buffer;
import java.nio.FloatBuffer;

final class DataSetFloatBuffer extends DataSetBuffer< FloatBuffer >
{
	protected DataSetFloatBuffer( FloatBuffer fbf,
								  int iLeadingOffset, int iOffset, 
								  int iPadding,
								  int iPaddingUnit,
								  int iLimit,
								  double dMax, double dMin, 
								  IArrayPool< FloatBuffer > oPool )
	{
		// Passes a leading offset of 0 whatever iLeadingOffset holds, and derives the capacity
		// from the buffer's capacity, not its limit.
		super( fbf.duplicate(), 0, iOffset, iPadding, iPaddingUnit,
			   iLimit, DataSetUtilities.convertToCapacityInPGPU(
			   	   0, fbf.capacity( ), iPadding, iPaddingUnit, 1
			   ), dMax, dMin, oPool );
	}

	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public final long getDatum2L( int iIdx )
	{
		return ( (long)this.getDatum2F( iIdx ) );
	}
	
	public final long getDatum2L( final int iIdx, final boolean bUnsorted )
	{
		return ( (long)this.getDatum2F( iIdx, bUnsorted ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2L( final int iIdx, final long lVal )
	{
		// The long is implicitly converted to float, so values above 2^24 are rounded.
		this.setDatum2F( iIdx, lVal );
	}
	
	/**
	 * @see DataSet#getDatum2F
	 */
	public float getDatum2F( int iIdx )
	{
		// An absolute get at the mapped index leaves the buffer position untouched.
		return ( m_bf.get( super.mapToGetIndex( iIdx ) ) );
	}
	
	public float getDatum2F( final int iIdx, final boolean bUnsorted )
	{
		return ( m_bf.get( super.mapToGetIndex( iIdx, bUnsorted ) ) );
	}
	
	/**
	 * @see DataSet#setDatum2F
	 */
	public void setDatum2F( final int iIdx, final float fVal )
	{
		// An absolute put at the mapped index leaves the buffer position untouched.
		m_bf.put( super.mapToSetIndex( iIdx ), fVal );
	}

	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public double getDatum2D( int iIdx )
	{
		return ( this.getDatum2F( iIdx ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2D( final int iIdx, final double dVal )
	{
		this.setDatum2F( iIdx, (float)dVal );
	}
	
	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public int getDatum2I( int iIdx )
	{
		return ( (int)this.getDatum2F( iIdx ) );
	}
	
	public int getDatum2I( final int iIdx, final boolean bUnsorted )
	{
		return ( (int)this.getDatum2F( iIdx, bUnsorted ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2I( final int iIdx, final int iVal )
	{
		// The int widens exactly to double and is then narrowed to float in setDatum2D, so large
		// values round: 16777217 is stored as 16777216.
		this.setDatum2D( iIdx, iVal );
	}
	
	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public short getDatum2S( int iIdx )
	{
		return ( (short)this.getDatum2F( iIdx ) );
	}
	
	public short getDatum2S( final int iIdx, final boolean bUnsorted )
	{
		return ( (short)this.getDatum2F( iIdx, bUnsorted ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2S( final int iIdx, final short bVal )
	{
		this.setDatum2F( iIdx, (float)bVal );
	}
	
	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public byte getDatum2B( int iIdx )
	{
		return ( (byte)this.getDatum2F( iIdx ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2B( final int iIdx, final byte bVal )
	{
		this.setDatum2F( iIdx, (float)bVal );
	}
	
	/** @see DataSetFloat#getDatum2C */
	public CharSequence getDatum2C( final int iIdx, final int iLen )
	{
		DataSetUtilities.throwCharSequenceUnsupportedOperationException( this );
		return ( null );
	}
	
	public CharSequence getDatum2C( final int iIdx, final int iLen, final boolean bUnsorted )
	{
		DataSetUtilities.throwCharSequenceUnsupportedOperationException( this );
		return ( null );
	}
	
	/** @see DataSetFloat#addDatum2C */
	public int addDatum2C( final CharSequence cs, final int iMinLen, final int iMaxLen )
	{
		DataSetUtilities.throwCharSequenceUnsupportedOperationException( this );
		return ( -1 );
	}
	
	/** @see DataSetFloat#setDatum2C */
	public int setDatum2C( final int iIdx, 
						   final CharSequence cs, 
						   final int iMinLen,
						   final int iMaxLen )
	{
		DataSetUtilities.throwCharSequenceUnsupportedOperationException( this );
		return ( -1 );
	}
	
	public long getDatum2LAbs( final int iPhysicalIdx )
	{
		return ( (long)this.getDatum2FAbs( iPhysicalIdx ) );
	}
	
	public long getDatum2LAbs( final int iPhysicalIdx, final boolean bUnsorted )
	{
		return ( (long)this.getDatum2FAbs( iPhysicalIdx, bUnsorted ) );
	}
	
	public float getDatum2FAbs( final int iPhysicalIdx )
	{
		return ( m_bf.get( iPhysicalIdx ) );
	}
	
	public float getDatum2FAbs( final int iPhysicalIdx, final boolean bUnsorted )
	{
		// bUnsorted does not affect the result here.
		return ( m_bf.get( iPhysicalIdx ) );
	}
	
	public double getDatum2DAbs( final int iPhysicalIdx )
	{
		return ( this.getDatum2FAbs( iPhysicalIdx ) );
	}
	
	public double getDatum2DAbs( final int iPhysicalIdx, final boolean bUnsorted )
	{
		return ( this.getDatum2FAbs( iPhysicalIdx, bUnsorted ) );
	}
	
	public int getDatum2IAbs( final int iPhysicalIdx )
	{
		return ( (int)this.getDatum2FAbs( iPhysicalIdx ) );
	}
	
	public int getDatum2IAbs( final int iPhysicalIdx, final boolean bUnsorted )
	{
		return ( (int)this.getDatum2FAbs( iPhysicalIdx, bUnsorted ) );
	}
	
	public short getDatum2SAbs( final int iPhysicalIdx )
	{
		return ( (short)this.getDatum2FAbs( iPhysicalIdx ) );
	}
	
	public short getDatum2SAbs( final int iPhysicalIdx, final boolean bUnsorted )
	{
		return ( (short)this.getDatum2FAbs( iPhysicalIdx, bUnsorted ) );
	}
	
	public byte getDatum2BAbs( final int iPhysicalIdx )
	{
		return ( (byte)this.getDatum2FAbs( iPhysicalIdx ) );
	}
	
	public CharSequence getDatum2CAbs( final int iPhysicalIdx, final int iLen )
	{
		DataSetUtilities.throwCharSequenceUnsupportedOperationException( this );
		return ( null );
	}
	
	public CharSequence getDatum2CAbs( final int iPhysicalIdx, final int iLen, final boolean bUnsorted )
	{
		DataSetUtilities.throwCharSequenceUnsupportedOperationException( this );
		return ( null );
	}

	/**
	* @see DataSetLong#swapImpl
	*/
	final Object swapImpl( int iSrcStartIndexInPGPU, int iSrcEndIndexInPGPU,
                                     int iDestStartIndexInPGPU, int iDestEndIndexInPGPU, 
                                     int iSrcStartIndexInPU, int iSrcEndIndexInPU, 
                                     int iDestStartIndexInPU, int iDestEndIndexInPU,
							         int iLen,
							         Object oSwapObj )
	{
		if ( iLen == 1 )
		{
			// A single element is swapped with absolute get/put and a local.
			float fTemp = m_bf.get( iSrcStartIndexInPU );
			m_bf.put( iSrcStartIndexInPU, m_bf.get( iDestStartIndexInPU ) );
			m_bf.put( iDestStartIndexInPU, fTemp );
		}
		else
		{
			// Both ranges are read into separate rows before either is written, so neither write
			// overwrites data still to be read.
			float[][] aTempData = getOrCreateTemporaryData( iLen, oSwapObj );
			
			( (Buffer)m_bf ).mark( );
			( (Buffer)m_bf ).position( iSrcStartIndexInPU );
			// The mark set above records the position on entry, and the reset after the four
			// relative transfers restores it.
			m_bf.get( aTempData[ 0 ], 0, iLen );
			( (Buffer)m_bf ).position( iDestStartIndexInPU );
			m_bf.get( aTempData[ 1 ], 0, iLen );
			( (Buffer)m_bf ).position( iSrcStartIndexInPU );
			m_bf.put( aTempData[ 1 ], 0, iLen );
			( (Buffer)m_bf ).position( iDestStartIndexInPU );
			m_bf.put( aTempData[ 0 ], 0, iLen );
			( (Buffer)m_bf ).reset( );
			
			// The pair of rows is returned for reuse on the next swap.
			oSwapObj = aTempData;
		}
		
		return ( oSwapObj );
	}
	
	final float[][] getOrCreateTemporaryData( int iLen, Object oSwapObj )
	{
		float[][] aTempData = null;
		
		// Reuses a float[][] only if it has at least two rows, each able to hold iLen values. Rows
		// of 8 serve iLen 5, for example. The empty branch keeps the array assigned inside the
		// condition.
		if ( ( oSwapObj instanceof float[][] ) == true && 
			 ( aTempData = ( (float[][])oSwapObj ) ).length >= 2 &&
			 aTempData[ 0 ].length >= iLen && aTempData[ 1 ].length >= iLen )
		{
		}
		else
		{
			aTempData = new float[][] { new float[ iLen ], new float[ iLen ] };
		}
		
		return ( aTempData );
	}
	
	/**
	 * @see DataSetBuffer#shiftImpl
	 */
	protected final int shiftImpl( int iShiftStartInPGPU, int iShiftEndInPGPU,
								   int iAmountInPDU )
	{
		int i;
		FloatBuffer fbf = m_bf;
		
		if ( iAmountInPDU < 0 )
		{
			// Moving toward the front iterates upward with an exclusive end, so each value is read
			// before it is overwritten. With start 4, end 8 and amount -2, positions 4..7 move to
			// 2..5.
			for ( i = iShiftStartInPGPU; i < iShiftEndInPGPU; i++ )
			{
				fbf.put( i + iAmountInPDU, fbf.get( i ) );
			}
		}
		else
		{
			// Moving toward the back iterates downward from end-1, so the overlapping tail is read
			// before it is overwritten.
			for ( i = iShiftEndInPGPU - 1; i >= iShiftStartInPGPU; --i )
			{
				fbf.put( i + iAmountInPDU, fbf.get( i ) );
			}
		}
		
		// Returns -1, where the array-backed variant returns 1.
		return ( -1 );
	}
	
	/**
	 * @see DataSetLong#sizeChanged
	 */
	public void sizeChanged( int iSizeInPU, byte bCapMode )
	{
		FloatBuffer fbf = super.createCompatibleDataInPU( iSizeInPU );
		
		// copy data to new array
		switch ( bCapMode )
		{
			// Unlike the array variant, nothing truncates here: fbf must have room for all of
			// m_bf's remaining elements, or the bulk put throws BufferOverflowException.
			case 0:
				// fall through
			case 2:
				// The relative bulk put copies m_bf from its position to its limit and advances
				// the position of both buffers; the new buffer is then rewound.
				fbf.put( m_bf );
				( (Buffer)fbf ).rewind( );
				break;
				
			// Right-aligns the data: capacity 10 and old limit 4 write it at 6..9. Reset then
			// returns fbf to the position it had before the mark.
			case 1:
				( (Buffer)fbf ).mark( );
				( (Buffer)fbf ).position( fbf.capacity( ) - m_bf.limit( ) );
				fbf.put( m_bf );
				( (Buffer)fbf ).reset( );
				break;
				
			default:
		}
		
		// releaseData runs while m_bf still refers to the old buffer.
		super.releaseData( );
		
		// switch to new grown data array
		m_bf = fbf;
	}
	
	/**
	 * @see DataSetBuffer#createOrphanData
	 */
	protected FloatBuffer createOrphanData( int iSizeInPU )
	{
		// Allocates a heap buffer directly, without going through the pool.
		return ( FloatBuffer.allocate( iSizeInPU ) );
	}

	/**
	 * @see DataSetBuffer#deriveImpl
	 */
	public IDataSet< FloatBuffer > deriveImpl( int iOffset,
														  	  					  int iLimit, 
														  	  					  int iSize )
	{
		// The derived set reuses this set's leading offset, padding, padding group size and pool,
		// and starts with Float.MAX_VALUE and Float.MIN_VALUE as max and min instead of bounds
		// from its data.
		return ( new DataSetFloatBuffer(
			this.createFloatBuffer( iSize ), super.getLeadingOffset( ),
			iOffset, super.getPadding( ), super.getPaddingGroupSize( ),
			iLimit, Float.MAX_VALUE, Float.MIN_VALUE, super.getPool( )
		) );
	}
	
	private FloatBuffer createFloatBuffer( int iSizeInPDU )
	{
		// Converts the requested size into a buffer capacity using the padding and padding group
		// size.
		int iNewCapacity = DataSetUtilities.convertToCapacityInPU(
							 	iSizeInPDU, super.getPadding( ),
							 	super.getPaddingGroupSize( ), 1 );
		IArrayPool< FloatBuffer > oPool = super.getPool( );
		// Takes the buffer from the pool when one is set, otherwise allocates a heap buffer.
		return ( ( oPool != null ) ? 
				 oPool.acquire( iNewCapacity, true ) :
				 FloatBuffer.allocate( iNewCapacity ) );
	}
	
	/**
	 * @see DataSet#getPaddingUnit
	 */
	public int getPaddingUnit( )
	{
		return ( 1 );
	}
	
	/**
	 * @see DataSet#getDataType
	 */
	public byte getDataType( )
	{
		// Returns 2, the same code DataSetFloat returns.
		return ( 2 );
	}
}
