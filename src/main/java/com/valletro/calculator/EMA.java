package com.valletro.calculator;

import com.valletro.struc.DataSets;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

class EMA extends FunctionUtilities {

	// ============== Static =============
	static final EMA SINGLETON = new EMA();

	static EMA getSingleton() {
		return SINGLETON;
	}

	// ===================================

	final ObservableDataSet<?> calculate(ObservableDataSet<?> ds, int n, ObservableDataSet<?> out) {
		if (ds == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate EMA.");
		}
		// The calculators move the offset and limit of the set they receive, and they are given
		// ds0, not ds.
		ObservableDataSet<?> ds0 = ds.duplicate();

		if (ds.getDataType() == IDataSet.DATA_TYPE_DOUBLE) {
			return calculateD(ds0, n, out);
		}
		if (ds.getDataType() == IDataSet.DATA_TYPE_FLOAT) {
			return calculateF(ds0, n, out);
		}
		if (ds.getDataType() == IDataSet.DATA_TYPE_INTEGER) {
			return calculateI(ds0, n, out);
		}
		return DataSets.FloatFactory.EMPTY;
	}

	/**
	 * Signature: FUNC(DATA, N)
	 * <p>
	 * Calculation should start from the 'N'th day.
	 * 
	 * <pre>
	 * EMA(ACTIVATE_DAY) = AVG(DATA, N)
	 * EMA(AT>ACTIVATE_DAY) = ( a * DATA(0) + (1 - a) * EMA(-1) )
	 * where DATA = Data series to be calculated
	 *       a = 2 / (N+1)
	 *       N = number of observations
	 * </pre>
	 */
	ObservableDataSet<?> calculateD(ObservableDataSet<?> ds, final int n, ObservableDataSet<?> out) {
		final int iPeriod = n;

		// Check input parameters
		final int m = ds.getLength();
		// Number of outputs. For example, 10 values with N = 3 give 8: one seed average and 7
		// smoothed values.
		int iCount = m - iPeriod + 1;
		if (iCount <= 0) {
			return DataSets.DoubleArrayFactory.EMPTY;
		}
		out = ensureCapacityD(out, iCount);

		/**
		 * <pre>
		 *  x x x x x x x x x x x x
		 *  *---------|-----|
		 *               *-*  L
		 *          *-----*-*-*  i
		 * </pre>
		 * 
		 * <ul>
		 * <li><b>i</b> = input array
		 * <li><b>L</b> = looping region
		 * <li>Initial offset should be kept for calculating the average for the
		 * initial EMA
		 * </ul>
		 */
		final int iEnd = m - 1;
		int iIndex = 0;
		int iOffset0 = 0;

		// Initialize the calculation of EMA
		ds.setOffset(iOffset0);
		ds.setLimit(iOffset0 + iPeriod);
		// The seed is the plain average of the first N values, read through the narrowed window
		// 0..N.
		double dEMAp = AVG.SINGLETON.calculateD(ds);

		final double dAlpha = 2.00 / (iPeriod + 1);

		out.setDatum2D(iIndex++, dEMAp);

		// Each pass reads index iOffset0 + N - 1 after the increment. With m = 10 and N = 3 the
		// indexes read are 3 through 9.
		for (; iOffset0 + iPeriod <= iEnd; iIndex++) {
			iOffset0++;
			double dEMA = calculateEAD(ds.getDatum2D(iOffset0 + iPeriod - 1), dEMAp, dAlpha);
			out.setDatum2D(iIndex, dEMA);

			calculateRange(out, dEMA);
			dEMAp = dEMA;
		}

		out.setLimit(iCount);
		out.setKey(iPeriod + "EMA"); //$NON-NLS-1$
		return out;
	}

	final double calculateEAD(double dCurrent, double dPrevious, double dAlpha) {
		// Same as a*current + (1-a)*previous. For example, N = 9 gives a = 0.2, so previous 10 and
		// current 15 give 11.
		return dPrevious + dAlpha * (dCurrent - dPrevious);
	}

	final float calculateEAF(float fCurrent, float fPrevious, float fAlpha) {
		return fPrevious + fAlpha * (fCurrent - fPrevious);
	}

	final float calculateEAI(int iCurrent, float fPrevious, float fAlpha) {
		return fPrevious + fAlpha * (iCurrent - fPrevious);
	}

	/**
	 * Signature: FUNCTION(df, N1, N2) = EMA(RAW, N1) - EMA(RAW, N2)
	 */
	ObservableDataSet<?> calculateEDiffF(ObservableDataSet<?> ds, final int n1, final int n2, ObservableDataSet<?> out) {
		// Check input parameters
		final int m = ds.getLength();
		// Output starts only once the longer period has a full window. For example, n1 = 12 and n2
		// = 26 give a first output at index 25.
		final int iPeriod = Math.max(n1, n2);
		final int iCount = m - iPeriod + 1;
		if (iCount <= 0) {
			return DataSets.FloatFactory.EMPTY;
		}

		// Initialize output data set
		out = ensureCapacityF(out, iCount);

		/**
		 * <pre>
		 *  x x x x x x x x x x x x
		 *     *--------|--|
		 *         *c*    |  L
		 *        *e*     |    i
		 *           *---|
		 * </pre>
		 * 
		 * <ul>
		 * <li><b>i</b> = input array
		 * <li><b>L</b> = looping region
		 * <li>Initial offset should be kept for calculating the average for the
		 * initial EMA
		 * </ul>
		 */
		final int iOffset0 = iPeriod - 1;
		final int iEnd = m - 1;
		int iIndex = 0;

		// Initial EMAs are the averages over the first periods
		final int originalOffset = ds.getOffset();
		final int originalLimit = ds.getLimit();
		ds.setLimit(iPeriod);

		// Both windows end at index iPeriod - 1. With 12 and 26 they span 14..25 and 0..25.
		ds.setOffset(iOffset0 - n1 + 1);
		float fEMA1p = (float) AVG.SINGLETON.calculateF(ds);

		ds.setOffset(iOffset0 - n2 + 1);
		float fEMA2p = (float) AVG.SINGLETON.calculateF(ds);

		float fAlpha1 = 2.00f / (n1 + 1);
		float fAlpha2 = 2.00f / (n2 + 1);

		// Recover offset value for further calculation
		ds.setOffset(originalOffset);
		ds.setLimit(originalLimit);

		float fEMADiff = fEMA1p - fEMA2p;
		out.setDatum2F(iIndex++, fEMADiff);

		for (int i = iPeriod; i <= iEnd; i++) {
			float fDatum = ds.getDatum2F(i);
			float fEMA1 = calculateEAF(fDatum, fEMA1p, fAlpha1);
			float fEMA2 = calculateEAF(fDatum, fEMA2p, fAlpha2);
			float fEMADiff0 = fEMA1 - fEMA2;

			out.setDatum2F(iIndex, fEMADiff0);

			calculateRange(out, fEMADiff0);

			fEMA1p = fEMA1;
			fEMA2p = fEMA2;
			iIndex++;
		}

		out.setLimit(iCount);
		out.setKey(n1 + "-" + n2 + "EMADiff"); //$NON-NLS-1$
		return out;
	}

	/**
	 * Signature: EMA(RAW, N)
	 */
	ObservableDataSet<?> calculateF(ObservableDataSet<?> ds, final int n, ObservableDataSet<?> out) {
		// Check input parameters
		final int m = ds.getLength();
		final int iCount = m - n + 1;
		if (iCount <= 0) {
			return DataSets.FloatFactory.EMPTY;
		}

		// Initialize output data set
		final int iPeriod = n;
		out = ensureCapacityF(out, iCount);

		/**
		 * <pre>
		 *  x x x x x x x x x x x x
		 *  *---------|-----|
		 *               *-*  L
		 *          *-----*-*-*  i
		 * </pre>
		 * 
		 * <ul>
		 * <li><b>i</b> = input array
		 * <li><b>L</b> = looping region
		 * <li>Initial offset should be kept for calculating the average for the
		 * initial EMA
		 * </ul>
		 */
		final int iEnd = m - 1;
		int iIndex = 0;
		int iOffset0 = 0;

		// Initialize the calculation of EMA
		ds.setOffset(iOffset0);
		ds.setLimit(iOffset0 + iPeriod);
		float fEMAp = (float) AVG.SINGLETON.calculateF(ds);

		float fAlpha = 2.00f / (iPeriod + 1);
		out.setDatum2F(iIndex++, fEMAp);

		for (; iOffset0 + iPeriod <= iEnd; iIndex++) {
			iOffset0++;
			float dEMA = calculateEAF(ds.getDatum2F(iOffset0 + iPeriod - 1), fEMAp, fAlpha);

			out.setDatum2F(iIndex, dEMA);

			calculateRange(out, dEMA);

			fEMAp = dEMA;
		}

		out.setLimit(iCount);
		out.setKey(iPeriod + "EMA"); //$NON-NLS-1$
		return out;
	}

	/**
	 * Signature: EMA(RAW, N) for an integer data set
	 */
	ObservableDataSet<?> calculateI(ObservableDataSet<?> ds, final int n, ObservableDataSet<?> out) {
		final int m = ds.getLength();
		int iCount = m - n + 1;
		if (iCount <= 0) {
			return DataSets.FloatFactory.EMPTY;
		}
		out = ensureCapacityF(out, iCount);
		final int iPeriod = n;

		/**
		 * <pre>
		 *  x x x x x x x x x x x x
		 *  *---------|-----|
		 *               *-*  L
		 *          *-----*-*-*  i
		 * </pre>
		 * 
		 * <ul>
		 * <li><b>i</b> = input array
		 * <li><b>L</b> = looping region
		 * <li>Initial offset should be kept for calculating the average for the
		 * initial EMA
		 * </ul>
		 */
		final int iOffset0 = 0;
		final int iEnd = m - 1;
		int iIndex = 0;

		// Initialize the calculation of EMA
		ds.setOffset(iOffset0);
		ds.setLimit(iPeriod);
		float fEMAp = AVG.SINGLETON.calculateI(ds);
		float fAlpha = 2.00f / (iPeriod + 1);

		out.setDatum2F(iIndex++, fEMAp);

		// Starts right after the seed window, so output i - N + 1 uses input i.
		for (int i = iPeriod; i <= iEnd; i++) {
			float dEMA = calculateEAF(ds.getDatum2F(i), fEMAp, fAlpha);
			out.setDatum2F(iIndex, dEMA);
			calculateRange(out, dEMA);
			fEMAp = dEMA;
			iIndex++;
		}

		out.setLimit(iCount);
		out.setKey(iPeriod + "EMA"); //$NON-NLS-1$
		return out;
	}

}
