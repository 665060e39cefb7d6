package com.valletro.calculator;

import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

/**
 * {@link AbstractNumericFunction}
 * Defines the calculation model to calculate the minimum datum from an ObservableDataSet.
 */
@FunctionDefinition(symbol = "MIN", numberOfSources = 1, numberOfParameters = 0, argumentType = ObservableDataSet.class)
class MIN extends AbstractNumericFunction {

	/**
	 * Shared instance that getSingleton and getUniqueInstance both return.
	 */
	static final MIN g_uniqueInstance = new MIN();

	final static MIN getSingleton() {
		return g_uniqueInstance;
	}

	/**
	 * Calculates the minimum datum in the given dataset from index 0 to the dataset's length.
	 * @param p_dsData The dataset to calculate the minimum datum.
	 * @return The minimum datum.
	 */
	final double calculate(final ObservableDataSet<?> p_dsData) {
		// Scans index 0 up to getLength(), not the dataset's own offset and limit. An empty
		// dataset gives Double.MAX_VALUE.
		return calculate(p_dsData, 0, p_dsData.getLength());
	}

	/**
	 * Takes the smallest of each child's getMin(). With no children the result stays
	 * Double.MAX_VALUE.
	 */
	double calculateCollection(final CompositeDataSet p_dsData) {
		double dMin = Double.MAX_VALUE;
		final int l_iCount = p_dsData.getChildCount();
		for (int i = 0; i < l_iCount; ++i) {
			dMin = Math.min(p_dsData.getChild(i).getMin(), dMin);
		}
		return dMin;
	}

	final double calculateD(final ObservableDataSet<?> p_dsData) {
		return calculateD(p_dsData, 0, p_dsData.getLength());
	}

	final float calculateF(final ObservableDataSet<?> p_dsData) {
		return calculateF(p_dsData, 0, p_dsData.getLength());
	}

	final int calculateI(final ObservableDataSet<?> p_dsData) {
		return calculateI(p_dsData, 0, p_dsData.getLength());
	}

	/**
	 * Executes the minimum function within the given context and returns the result.
	 * @param p_fxCtx The context of the minimum function.
	 * @return The result in an ObservableDataSet.
	 */
	@Override
	public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> p_fxCtx) {
		// The single minimum is stored with data type 3, the code this class reads as double.
		return super.setAndGetResult(p_fxCtx, calculate(p_fxCtx.getPrimaryDataSet()), (byte) 3);
	}

	@Override
	public AbstractNumericFunction getUniqueInstance() {
		return g_uniqueInstance;
	}

	/**
	 * Calculates the minimum datum from the dataset from the given offset to iLimit.
	 * @param p_dsData The dataset to calculate the minimum datum.
	 * @param p_iOffset The first index to examine.
	 * @param p_iLimit The index after the last one to examine.
	 * @return The minimum datum.
	 */
	final double calculate(final ObservableDataSet<?> p_dsData, final int p_iOffset, final int p_iLimit) {
		if (p_dsData == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate MAX.");
		}

		// Types 3, 2 and 1 select the double, float and int scans, and their results are widened
		// to double. Type 7 must be a CompositeDataSet and ignores the offset and limit.
		final byte l_bDataType = p_dsData.getDataType();
		switch (l_bDataType) {
			case IDataSet.DATA_TYPE_DOUBLE:
				return calculateD(p_dsData, p_iOffset, p_iLimit);
			case IDataSet.DATA_TYPE_FLOAT:
				return calculateF(p_dsData, p_iOffset, p_iLimit);
			case IDataSet.DATA_TYPE_INTEGER:
				return calculateI(p_dsData, p_iOffset, p_iLimit);
			case IDataSet.DATA_TYPE_COLLECTION:
				return calculateCollection((CompositeDataSet) p_dsData);
			default:
				throw new IllegalArgumentException("Invalid data-type: " + l_bDataType);
		}
	}

	final double calculateD(final ObservableDataSet<?> p_dsData, final int p_iOffset, final int p_iLimit) {
		double dMin = Double.MAX_VALUE;
		// An empty range (offset >= limit) returns the start value. A NaN datum makes Math.min
		// return NaN for the rest of the scan.
		for (int i = p_iOffset; i < p_iLimit; i++) {
			dMin = Math.min(dMin, p_dsData.getDatum2D(i));
		}
		return dMin;
	}

	final float calculateF(final ObservableDataSet<?> p_dsData, final int p_iOffset, final int p_iLimit) {
		float fMin = Float.MAX_VALUE;
		for (int i = p_iOffset; i < p_iLimit; i++) {
			fMin = Math.min(fMin, p_dsData.getDatum2F(i));
		}
		return fMin;
	}

	final int calculateI(final ObservableDataSet<?> p_dsData, final int p_iOffset, final int p_iLimit) {
		int iMin = Integer.MAX_VALUE;
		for (int i = p_iOffset; i < p_iLimit; i++) {
			iMin = Math.min(iMin, p_dsData.getDatum2I(i));
		}
		return iMin;
	}

}
