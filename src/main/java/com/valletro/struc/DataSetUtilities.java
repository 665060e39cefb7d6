/*
 * Provides static helpers for the data-set classes: choosing an index resolver from a padding
 * configuration, converting capacities and indices between units, summing sizes over arrays of
 * sets, and building exception messages and stderr log lines. The conversions are pure integer or
 * double arithmetic. Only determineBestPerformedIR writes back into its argument, and every throw
 * helper always ends in an exception.
 */
package com.valletro.struc;

class DataSetUtilities {

	/**
	 * Reads slots 1 to 3 as padding, padding group size and padding unit. When padding equals
	 * group size, slots 1 and 2 are overwritten with the unit, so the caller's array holds the
	 * normalised configuration. For example, padding 4, group 4 and unit 2 leaves {_, 2, 2, 2} and
	 * picks NO_PADDING_GROUP_INDEX_RESOLVER. All three equal to 1 is tested first and picks the
	 * linear resolver.
	 */
	static final IIndexResolver determineBestPerformedIR( int[] aiConfiguration ) {
		int iActiveIR = aiConfiguration[ 0 ];
		int iPadding = aiConfiguration[ 1 ];
		int iPaddingGroupSize = aiConfiguration[ 2 ];
		int iPaddingUnit = aiConfiguration[ 3 ];

		IIndexResolver oActiveIR = null;
		if ( iPaddingGroupSize == 1 && iPadding == 1 && iPaddingUnit == 1 ) {
			oActiveIR = IIndexResolver.LINEAR_INDEX_RESOLVER;
		} else if ( iPaddingGroupSize == iPadding ) {
			iPadding = iPaddingGroupSize = iPaddingUnit;
			aiConfiguration[ 1 ] = iPadding;
			aiConfiguration[ 2 ] = iPaddingGroupSize;
			aiConfiguration[ 3 ] = iPaddingUnit;
			oActiveIR = IIndexResolver.NO_PADDING_GROUP_INDEX_RESOLVER;
		} else if ( iPaddingGroupSize == iPaddingUnit ) {
			oActiveIR = IIndexResolver.NO_PADDING_GROUP_INDEX_RESOLVER;
		} else {
			oActiveIR = IIndexResolver.DEFAULT_INDEX_RESOLVER;
		}
		return oActiveIR;
	}

	static final IIndexResolver determineBestSortedIR( IDataSet< ? > dsSortedSet, IDataSet< ? > dsSortedIndexing, IIndexResolver oActiveIR, boolean bMode ) {
		return bMode ? new IIndexResolver.IRSortedViewLinear( oActiveIR, dsSortedSet, dsSortedIndexing ) : new IIndexResolver.IRSortedViewPadding( oActiveIR, dsSortedSet,dsSortedIndexing );
	}

	static final boolean isEven( int iVal ) {
		return iVal % 2 == 0;
	}

	static final int convertToCapacityInPGPU( int iLeadingOffsetInLU, int iCapacityInPU, int iPaddingInLU, int iPaddingGroupSizeInLU, int iPaddingUnitInPU ) {
		// Padding of zero or less yields 0 and never reaches the division. Example: capacity 100,
		// unit 2, leading offset 10, padding 4 and group size 2 give (50 - 10) / 4 * 2 = 20, with
		// each integer step truncated. A leading offset beyond the scaled capacity gives a
		// negative value, which is clamped to 0 below.
		int iResult = iPaddingInLU <= 0 ? 0 : ( iCapacityInPU / iPaddingUnitInPU - iLeadingOffsetInLU ) / iPaddingInLU * iPaddingGroupSizeInLU;
		if ( iResult < 0 )
			iResult = 0;
		return iResult;
	}

	static final int convertToNearestPaddingUnit( int iDimensionInPU, int iPaddingUnitInPU ) {
		return ( int ) Math.ceil( ( double ) iDimensionInPU / ( double ) iPaddingUnitInPU );
	}

	static final int convertToCapacityInPU( int iCapacityInPDU, int iPaddingInLU, int iPaddingGroupSizeInLU, int iPaddingUnitInPU ) {
		// Padding divided by group size is integer division, so padding 3 with group 2 gives
		// factor 1, and a capacity of 5 with unit 2 then gives 10.
		return iCapacityInPDU * iPaddingUnitInPU * ( iPaddingInLU / iPaddingGroupSizeInLU );
	}

	static final int calculateCapacitySum( IDataSet< ? >[] aDS ) {
		int iResult = 0;
		if ( aDS != null )
			for ( IDataSet< ? > ds : aDS )
				iResult += ds != null ? ds.getCapacity() : 0;
		return iResult;
	}

	static final int calculateLengthSum( IDataSet< ? >[] aDS ) {
		int iResult = 0;
		if ( aDS != null )
			for ( IDataSet< ? > ds : aDS )
				iResult += ds != null ? ds.getLength() : 0;
		return iResult;
	}

	static final double calculatePPGRatio( IDataSet< ? > ds1, IDataSet< ? > ds2 ) {
		return calculatePPGRatio( ds1.getPadding(), ds1.getPaddingGroupSize(), ds2.getPadding(), ds2.getPaddingGroupSize() );
	}

	/**
	 * Example: padding 4 per group 2 against padding 2 per group 2 gives 2.0 / 1.0 = 2.0. A zero
	 * group size yields infinity or NaN instead of an exception.
	 */
	static final double calculatePPGRatio( int ds1p, int ds1pg, int ds2p, int ds2pg ) {
		// ratio of the padding per padding group of the first set to that of the second set
		return ( ( double ) ds1p / ds1pg ) / ( ( double ) ds2p / ds2pg );
	}

	static final int convertToPPGIndex( int iIndex, int iLeadingOffset, double dPPGRatio ) {
		// Index and leading offset are scaled and truncated separately before subtracting: index
		// 20, leading offset 6 and ratio 2.0 give 10 - 3 = 7.
		return ( int ) ( iIndex / dPPGRatio ) - ( int ) ( iLeadingOffset / dPPGRatio );
	}

	static void throwReadOnlyException( String sMethodName ) {
		throw new UnsupportedOperationException( "The data-set is read-only: invoking #" + sMethodName + " lead to error." );
	}

	static void throwIllegalStateException( IDataSet< ? > ds, String sMsg ) {
		String sPrefix = getPrefix( ds );
		throw new IllegalStateException( sPrefix + sMsg );
	}

	static void throwIllegalArgumentException( IDataSet< ? > ds, String sMsg ) {
		String sPrefix = getPrefix( ds );
		String sBaseInfo = getBsaeInfo( ds );
		throw new IllegalArgumentException( sPrefix + sMsg + " " + sBaseInfo );
	}

	static void throwUnsupportedOperationException( IDataSet< ? > ds, String sMsg ) {
		String sPrefix = getPrefix( ds );
		String sBaseInfo = getBsaeInfo( ds );
		throw new UnsupportedOperationException( sPrefix + sMsg + " " + sBaseInfo );
	}

	static void throwCharSequenceUnsupportedOperationException( IDataSet< ? > ds ) {
		throwUnsupportedOperationException( ds, "This data set does not support charSequence stroage" );
	}

	private static String getPrefix( IDataSet< ? > ds ) {
		return ds.getKey() == null ? "" : "[" + ds.getKey().toString() + "] ";
	}

	static String getBsaeInfo( IDataSet< ? > ds ) {
		return "(" + ds.getKey() + " [ offset: " + ds.getOffset() + ", limit::" + ds.getLimit() + ", cap:" + ds.getCapacity() + "])";
	}

	static void log( String sMessage, int iIndent ) {
		log( "DS", sMessage, iIndent );
	}

	static void log( String sEntity, String sMessage, int iIndent ) {
		// An indent of 0 drops the width and leaves no gap; otherwise the empty argument is padded
		// to that width, so 4 puts four spaces before the message.
		System.err.printf( "[%10s]%" + ( iIndent == 0 ? "" : iIndent ) + "s%s\n", sEntity, "", sMessage );
	}

}
