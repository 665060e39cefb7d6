/*
 * Stores float values in a plain float array and reads and writes them through the index mapping
 * inherited from AbstractDataSet. Every typed accessor funnels into getDatum2F or setDatum2F and
 * converts with Java primitive casts, while the Abs variants index m_afData directly with a
 * physical position. Every character-sequence method hands off to
 * DataSetUtilities.throwCharSequenceUnsupportedOperationException. Resizing, shifting and swapping
 * all rewrite m_afData in place or replace it. Max and min are cached as floats and are forwarded
 * to the base class only when the narrowed value changes.
 */
package com.valletro.struc;

import com.valletro.util.IArrayPool;

/**
 * {@code DataSetFloat} is used to contain float data.
 */
final class DataSetFloat extends AbstractDataSet< float[] > {
	///////////////////////////////////////////////////////////////////////////
	// 	Member Variables                                                 //
	///////////////////////////////////////////////////////////////////////////
	
	/** the float data */
	private float[] m_afData;
	
	/** the maximum value */
	private float m_fMax;
	
	/** the minimum value */
	private float m_fMin;
	
	///////////////////////////////////////////////////////////////////////////
	// 	Constructor                                                      //
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor.
	 * 
	 * @param afData   the float data
	 * @param iOffset  the number of padding data in front
	 * @param iPadding the number of padding data in back
	 * @param iLimit   the limit of data to use in the provided {@code float}
	 *                 array
	 * @param fMax     the largest value of the data set, i.e.
	 *                 {@code max(<dataset>)}
	 * @param fMin     the smallest value of the data set, i.e.
	 *                 {@code min(<data set>)}
	 */
	protected DataSetFloat( float[] afData, int iOffset, int iPadding,
							int iLimit, float fMax, float fMin, 
							IArrayPool< float[] > oPool ) {
		// The capacity passed up is derived from the full length of afData, not from iLimit, using
		// the given padding and a padding unit of 1.
		super(
			iOffset, iPadding, iLimit,
			DataSetUtilities.convertToCapacityInPGPU(
				0, afData.length, iPadding, 1, 1
			), oPool
		);
		
		// The array is kept as passed in, so the caller and this data set share the same storage.
		m_afData = afData;
		
		// Max and min are taken as given, not computed from the data.
		m_fMax = fMax;
		m_fMin = fMin;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 	Override                                                         //
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * @see AbstractDataSet#sizeChanged
	 */
	public void sizeChanged( int iSize, byte bCapMode ) {
		final float[] afNew = super.createCompatibleDataInPU( iSize );
		
		// copy data to new array
		switch ( bCapMode ) {
			// Modes 0 and 2 keep the data at the front and copy the shorter of the two lengths, so
			// shrinking drops the tail: old length 10 and new length 6 keep elements 0..5.
			case 0:
				// fall through
			case 2:
				System.arraycopy(
					m_afData, 0, afNew, 0,
					Math.min( m_afData.length, afNew.length )
				);
				
				break;
				
			// Mode 1 right-aligns the old data: old length 4 and new length 10 place it at 6..9.
			// If the new array were shorter, the destination index would be negative and arraycopy
			// would throw.
			case 1:
				System.arraycopy(
					m_afData, 0, afNew, afNew.length - m_afData.length,
					m_afData.length
				);
				
				break;
				
			// Any other mode copies nothing, so the new array stays zero-filled.
			default:
		}
		
		// releaseData runs while m_afData still refers to the old array, before the field is
		// switched.
		super.releaseData();
		
		// switch to new grown data array
		m_afData = afNew;
	}
	
	/**
	 * Allocates a plain array directly, without going through the pool.
	 */
	protected float[] createOrphanData( int iSizeInPU ) {
		return ( new float[ iSizeInPU ] );
	}
	
	/**
	* @see AbstractDataSet#deriveImpl
	*/
	public IDataSet< float[] > deriveImpl( 
															int iOffset, 
															int iLimit,
		 													int iSize ) {
		
		// The derived set gets a fresh array plus this set's padding and pool, with max and min
		// both 0.
		return ( new DataSetFloat(
			super.createCompatibleDataInPGPU( iSize ), iOffset,
			super.getPadding(), iLimit, 0, 0,
			super.getPool()
		) );
	}
	
	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public long getDatum2L( int iIdx ) {
		// The float is truncated toward zero when cast to long. NaN becomes 0, and out-of-range
		// values saturate at the long limits.
		return ( (long) this.getDatum2F( iIdx ) );
	}
	
	public long getDatum2L( 
						final int iIdx, 
						final boolean bUnsorted ) {
		return ( (long) this.getDatum2F( iIdx, bUnsorted ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2L( final int iIdx, final long lVal ) {
		// The long is implicitly converted to float, which rounds above 2^24: 16777217 is stored
		// as 16777216.
		m_afData[ super.mapToSetIndex( iIdx ) ] = lVal;
	}
	
	/**
	 * @see DataSet#getDatum2F
	 */
	public float getDatum2F( int iIdx ) {
		// mapToGetIndex turns the logical index into a physical position in m_afData.
		return ( m_afData[ super.mapToGetIndex( iIdx ) ] );
	}
	
	public float getDatum2F( 
							final int iIdx,
							final boolean bUnsorted ) {
		return ( m_afData[ super.mapToGetIndex( iIdx, bUnsorted ) ] );
	}
	
	/**
	 * @see DataSet#setDatum2F
	 */
	public void setDatum2F( final int iIdx, final float fVal ) {
		m_afData[ super.mapToSetIndex( iIdx ) ] = fVal;
	}
	
	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public double getDatum2D( int iIdx ) {
		// Widening a float to a double is exact.
		return ( this.getDatum2F( iIdx ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2D( final int iIdx, final double dVal ) {
		// The double is narrowed to the nearest float.
		this.setDatum2F( iIdx, (float) dVal );
	}
	
	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public int getDatum2I( int iIdx ) {
		// Truncates toward zero, so -2.7f gives -2.
		return ( (int) this.getDatum2F( iIdx ) );
	}
	
	public int getDatum2I( 
						final int iIdx, 
						final boolean bUnsorted ) {
		return ( (int) this.getDatum2F( iIdx, bUnsorted ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2I( final int iIdx, final int iVal ) {
		this.setDatum2F( iIdx, (float) iVal );
	}
	
	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public short getDatum2S( int iIdx ) {
		// Java converts the float to int first and then keeps the low 16 bits, so 70000f gives
		// 4464.
		return ( (short) this.getDatum2F( iIdx ) );
	}
	
	public short getDatum2S( 
						final int iIdx, 
						final boolean bUnsorted ) {
		return ( (short) this.getDatum2F( iIdx, bUnsorted ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2S( final int iIdx, final short bVal ) {
		this.setDatum2F( iIdx, (float) bVal );
	}
	
	/**
	 * @see DataSetFloat#getDatum2F
	 */
	public byte getDatum2B( int iIdx ) {
		// The float goes to int first and then keeps the low 8 bits, so 300f gives 44.
		return ( (byte) this.getDatum2F( iIdx ) );
	}
	
	/**
	 * @see DataSetFloat#setDatum2F
	 */
	public void setDatum2B( final int iIdx, final byte bVal ) {
		this.setDatum2F( iIdx, (float) bVal );
	}
	
	/** @see DataSetFloat#getDatum2C */
	public CharSequence getDatum2C( final int iIdx, final int iLen ) {
		// Float storage has no character form, so the call is handed to the unsupported-operation
		// helper. The null after it is returned only if that helper returns.
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(
			this
		);
		
		return ( null );
	}
	
	public CharSequence getDatum2C( 
									final int iIdx, 
									final int iLen, 
									final boolean bUnsorted ) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(
			this
		);
		
		return ( null );
	}
	
	/** @see DataSetFloat#addDatum2C */
	public int addDatum2C( final CharSequence cs, 
						   final int iMinLen,
						   final int iMaxLen ) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(
			this
		);
		
		return ( -1 );
	}
	
	/** @see DataSetFloat#setDatum2C */
	public int setDatum2C( final int iIdx, 
						   final CharSequence cs,
						   final int iMinLen,
						   final int iMaxLen ) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(
			this
		);
		
		return ( -1 );
	}
	
	@Override
	public CharSequence getDatum2CAbs( int iPhysicalIndex, int iLen, boolean bUnsorted ) {
		DataSetUtilities.throwCharSequenceUnsupportedOperationException(this);
		
		return null;
	}
	
	/**
	 * The Abs variants skip index mapping and treat iPhysicalIdx as a raw array position, padding
	 * included.
	 */
	public long getDatum2LAbs( final int iPhysicalIdx )
	{
		return ( (long) m_afData[ iPhysicalIdx ] );
	}
	
	public long getDatum2LAbs( final int iPhysicalIdx, final boolean bUnsorted )
	{
		// bUnsorted does not affect the result here.
		return ( (long) m_afData[ iPhysicalIdx ] );
	}
	
	public float getDatum2FAbs( final int iPhysicalIdx )
	{
		return ( m_afData[ iPhysicalIdx ] );
	}
	
	public float getDatum2FAbs( final int iPhysicalIdx, final boolean bUnsorted )
	{
		return ( m_afData[ iPhysicalIdx ] );
	}
	
	public double getDatum2DAbs( final int iPhysicalIdx )
	{
		return ( this.getDatum2FAbs( iPhysicalIdx ) );
	}
	
	public double getDatum2DAbs( final int iPhysicalIdx, final boolean bUnsorted )
	{
		return ( this.getDatum2FAbs( iPhysicalIdx ) );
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
	
	/**
	 * @see AbstractDataSet#shiftImpl
	 */
	protected int shiftImpl( int iShiftStartInPGPU, int iShiftEndInPGPU,
							 int iAmountInPDU ) {
		// For a negative amount the source starts |amount| past the start and the destination is
		// the start. For a positive amount it is the reverse. With start 2, end 9 and amount 3,
		// elements 2..6 move to 5..9 (length 9-5+1=5). With amount -3, elements 5..9 move to 2..6.
		// arraycopy handles overlapping ranges as if copying through a temporary array.
		int iSrcPos = iShiftStartInPGPU - ( iAmountInPDU < 0 ? iAmountInPDU : 0 );
		int iDestPos = iShiftStartInPGPU + ( iAmountInPDU > 0 ? iAmountInPDU : 0 );

		System.arraycopy(
			this.m_afData, iSrcPos > 0 ? iSrcPos : 0,
			this.m_afData, iDestPos > 0 ? iDestPos : 0,
			iShiftEndInPGPU - ( iAmountInPDU > 0 ? iDestPos : iSrcPos ) + 1
		);
		
		return ( 1 );
	}

	/**
	* @see AbstractDataSet#swapImpl
	*/
	final Object swapImpl( int iSrcStartIndexInPGPU, int iSrcEndIndexInPGPU,
                                     int iDestStartIndexInPGPU, int iDestEndIndexInPGPU, 
                                     int iSrcStartIndexInPU, int iSrcEndIndexInPU, 
                                     int iDestStartIndexInPU, int iDestEndIndexInPU,
							         int iLen,
							         Object oSwapObj)
	{
		// A single element is swapped through a local, so no temporary array is needed.
		if ( iLen == 1 )
		{
			float fTemp = m_afData[ iSrcStartIndexInPU ];
			m_afData[ iSrcStartIndexInPU ] = m_afData[ iDestStartIndexInPU ];
			m_afData[ iDestStartIndexInPU ] = fTemp;
		}
		else
		{
			// Reuses the caller's scratch array when it is a float[] with room for iLen values.
			float[] aTempData = getOrCreateTemporaryData( iLen, oSwapObj );
			
			// The source range is saved first, then the destination range overwrites it, then the
			// saved copy fills the destination.
			System.arraycopy( m_afData, iSrcStartIndexInPU, aTempData, 0, iLen );
			System.arraycopy( m_afData, iDestStartIndexInPU, m_afData, iSrcStartIndexInPU, iLen );
			System.arraycopy( aTempData, 0, m_afData, iDestStartIndexInPU, iLen );
			
			// The scratch array is returned so the caller can pass it back on the next swap and
			// avoid a new allocation.
			oSwapObj = aTempData;
		}
		
		return ( oSwapObj );
	}
	
	final float[] getOrCreateTemporaryData( int iLen, Object oSwapObj )
	{
		// A cached array of length 8 is reused for iLen 5, while iLen 12 allocates a new array of
		// 12. Only the first iLen entries are used.
		return ( ( ( oSwapObj instanceof float[] ) == true && ( (float[])oSwapObj ).length >= iLen ) ? 
				   (float[])oSwapObj :
				   new float[ iLen ] );
	}
	
	/**
	* @see AbstractDataSet#getData
	*/
	public float[] getData( ) {
		// Returns the live backing array, so writes through it change this data set.
		return ( m_afData );
	}
	
	/**
	 * @see DataSet#getMax
	 */
	public double getMax( ) {
		return ( m_fMax );
	}
	
	/**
	 * @see DataSet#setMax
	 */
	public void setMax( double dMax ) {
		final float fVal = (float) dMax; // lint !e732
		
		// The comparison happens after narrowing, so a double that rounds to the cached float does
		// not reach super.setMax. When it does change, super gets the unnarrowed double.
		if ( m_fMax != fVal ) {
			m_fMax = fVal;
			
			super.setMax( dMax );
		}
	}
	
	/**
	 * @see DataSet#getMin
	 */
	public double getMin( ) {
		return ( m_fMin );
	}
	
	/**
	 * @see DataSet#setMin
	 */
	public void setMin( double dMin ) {
		final float fVal = (float) dMin; // lint !e732
		
		if ( m_fMin != fVal ) {
			m_fMin = fVal;
			
			super.setMin( dMin );
		}
	}
	
	/**
	 * @see AbstractDataSet#clearDataImpl
	 */
	protected void clearDataImpl( ) {
		// Drops the reference to the array.
		m_afData = null;
	}
	
	/**
	 * @see DataSet#getPaddingUnit
	 */
	public int getPaddingUnit( ){
		return ( 1 );
	}
	
	/**
	 * @see DataSet#getDataType
	 */
	public byte getDataType( ) {
		// Returns 2, the same code DataSetFloatBuffer returns.
		return ( 2 );
	}
}
