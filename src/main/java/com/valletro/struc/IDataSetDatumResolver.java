package com.valletro.struc;

/**
 * A datum resolver for the IDataSet interface. We define the logical datum as 
 * what is returned from a datum-getter.
 */
public interface IDataSetDatumResolver 
{
	
	/**
	 * Every method receives the set and an absolute index. The B, F and D variants take no
	 * bMapIndex flag.
	 */
	byte resolveGetDatum2B( IDataSet<?> ds, int iAbsoluteIndex );

	short resolveGetDatum2S( IDataSet<?> ds, int iAbsoluteIndex, boolean bMapIndex );

	int resolveGetDatum2I( IDataSet<?> ds, int iAbsoluteIndex, boolean bMapIndex );

	long resolveGetDatum2L( IDataSet<?> ds, int iAbsoluteIndex, boolean bMapIndex );

	float resolveGetDatum2F( IDataSet<?> ds, int iAbsoluteIndex );

	double resolveGetDatum2D( IDataSet<?> ds, int iAbsoluteIndex );

	/**
	 * Implementations are passed to deriveView to change what a view's datum getters return.
	 */
	CharSequence resolveGetDataum2C( IDataSet<?> ds, int iAbsoluteIndex, int iLength, boolean bMapIndex );

}
