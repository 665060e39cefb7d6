/*
 * Adapts DatumReader's typed reads to IDataSet-specific resolve methods. Each default read casts
 * the data set to IDataSet and forwards the index to the matching resolveGetDatum2* method, along
 * with the boolean flag where the read has one. Implementations therefore supply only the resolve
 * methods. A data set that is not an IDataSet makes the cast throw ClassCastException.
 */
package com.valletro.struc;

/**
 * A datum resolver for the IDataSet interface. We define the logical datum as 
 * what is returned from a datum-getter.
 */
public interface IDataSetDatumResolver extends DatumReader
{
	// The DatumReader view of this resolver; every data set here is an IDataSet.
	@Override
	default short readShort( ObservableDataSet<?> ds, int iIndex, boolean bAbsIdx ) {
		// The reader's bAbsIdx is passed on as the resolver's bMapIndex argument.
		return resolveGetDatum2S( (IDataSet<?>) ds, iIndex, bAbsIdx );
	}

	@Override
	default float readFloat( ObservableDataSet<?> ds, int iIndex ) {
		// The float, double and byte reads carry no index flag, so only the index is forwarded.
		return resolveGetDatum2F( (IDataSet<?>) ds, iIndex );
	}

	@Override
	default double readDouble( ObservableDataSet<?> ds, int iIndex ) {
		return resolveGetDatum2D( (IDataSet<?>) ds, iIndex );
	}

	@Override
	default long readLong( ObservableDataSet<?> ds, int iIndex, boolean bAbsIdx ) {
		return resolveGetDatum2L( (IDataSet<?>) ds, iIndex, bAbsIdx );
	}

	/**
	 * iMaxLen becomes the resolver's iLength, and bAbsIdx is passed through as bMapIndex.
	 */
	@Override
	default CharSequence readChars( ObservableDataSet<?> ds, int iIndex, int iMaxLen, boolean bAbsIdx ) {
		return resolveGetDataum2C( (IDataSet<?>) ds, iIndex, iMaxLen, bAbsIdx );
	}

	@Override
	default int readInt( ObservableDataSet<?> ds, int iIndex, boolean bAbsIdx ) {
		return resolveGetDatum2I( (IDataSet<?>) ds, iIndex, bAbsIdx );
	}

	@Override
	default byte readByte( ObservableDataSet<?> ds, int iIndex ) {
		return resolveGetDatum2B( (IDataSet<?>) ds, iIndex );
	}

	
	byte resolveGetDatum2B( IDataSet<?> ds, int iAbsoluteIndex );

	short resolveGetDatum2S( IDataSet<?> ds, int iAbsoluteIndex, boolean bMapIndex );

	int resolveGetDatum2I( IDataSet<?> ds, int iAbsoluteIndex, boolean bMapIndex );

	long resolveGetDatum2L( IDataSet<?> ds, int iAbsoluteIndex, boolean bMapIndex );

	float resolveGetDatum2F( IDataSet<?> ds, int iAbsoluteIndex );

	double resolveGetDatum2D( IDataSet<?> ds, int iAbsoluteIndex );

	CharSequence resolveGetDataum2C( IDataSet<?> ds, int iAbsoluteIndex, int iLength, boolean bMapIndex );

}
