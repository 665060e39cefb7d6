/*
 * A base IDataSetDatumResolver in which every resolve method reports an unsupported operation for
 * the given target through throwUnsupportedOperationException. After that call each method returns
 * a placeholder: null for the char-sequence getter and -1 for the numeric getters. A subclass can
 * override only the getters it supports, and the rest keep failing in the same way.
 */
package com.valletro.struc;

/**
 * An {@link IDataSetDatumResolver} with all the method not implemented.
 *
 */
public class DataSetDatumResolverAdaptor implements IDataSetDatumResolver {



	@Override
	public CharSequence resolveGetDataum2C(IDataSet<?> dsTarget, int iViewIndex, int iLen, boolean bUnsorted) {
		//No Implemented
		DataSetUtilities.throwUnsupportedOperationException(dsTarget,"Does not implement!");
		// Reached only if throwUnsupportedOperationException returns normally; the caller then
		// gets null instead of a sequence.
		return null;
	}



	@Override
	public byte resolveGetDatum2B(IDataSet<?> dsTarget, int viewIndex) {
		//No Implemented
		DataSetUtilities.throwUnsupportedOperationException(dsTarget,"Does not implement!");
		// The -1 placeholders are values of each method's return type, so the same sentinel
		// appears for byte, short, int, long, float and double.
		return -1;
	}




	@Override
	public double resolveGetDatum2D(IDataSet<?> dsTarget, int viewIndex) {
		//No Implemented
		DataSetUtilities.throwUnsupportedOperationException(dsTarget,"Does not implement!");
		return -1;
	}



	@Override
	public float resolveGetDatum2F(IDataSet<?> dsTarget, int viewIndex) {
		//No Implemented
		DataSetUtilities.throwUnsupportedOperationException(dsTarget,"Does not implement!");
		return -1;
	}



	@Override
	public int resolveGetDatum2I(IDataSet<?> dsTarget, int viewIndex, boolean bUnsorted) {
		//No Implemented
		DataSetUtilities.throwUnsupportedOperationException(dsTarget,"Does not implement!");
		return -1;
	}



	@Override
	public long resolveGetDatum2L(IDataSet<?> dsTarget, int viewIndex, boolean bUnsorted) {
		//No Implemented
		DataSetUtilities.throwUnsupportedOperationException(dsTarget,"Does not implement!");
		return -1;
	}



	@Override
	public short resolveGetDatum2S(IDataSet<?> dsTarget, int viewIndex, boolean bUnsorted) {
		//No Implemented
		DataSetUtilities.throwUnsupportedOperationException(dsTarget,"Does not implement!");
		return -1;
	}


}
