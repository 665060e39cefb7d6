/*
 * Computes a rolling standard deviation over each full window of n consecutive values, each taken
 * against a precomputed mean from dMeans and scaled by nD. calculate validates input, duplicates
 * the data and hands off to the double, float or integer variant by data type. Each variant
 * narrows the duplicate's offset and limit to one window at a time and fills target from the last
 * window back to the first.
 */
package com.valletro.calculator;

import com.valletro.struc.DataSets;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

public class STDDEV_CONT extends FunctionUtilities {
	static final STDDEV_CONT SINGLETON = new STDDEV_CONT();

	/**
	 * Returns the shared instance held in SINGLETON.
	 */
	static final STDDEV_CONT getSingleton() {
		return SINGLETON;
	}

	/**
	 * Any data type other than double or float, such as long or short, goes to the integer path.
	 */
	final ObservableDataSet<?> calculate(final ObservableDataSet<?> data, final ObservableDataSet<?> dMeans, final int n, final double nD,
			ObservableDataSet<?> target) {
		if (data == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate STDDEV_CONT.");
		}
		if (n <= 0) {
			throw new IllegalArgumentException("Invalid 'iMean' less than zero");
		}

		// The variants move offset and limit on this duplicate rather than on data itself.
		ObservableDataSet<?> newData = data.duplicate();

		if (data.getDataType() == IDataSet.DATA_TYPE_DOUBLE) {
			return calculateD(newData, dMeans, n, nD, target);
		} else if (data.getDataType() == IDataSet.DATA_TYPE_FLOAT) {
			return calculateF(newData, dMeans, n, nD, target);
		}
		return calculateI(newData, dMeans, n, nD, target);
	}

	strictfp ObservableDataSet<?> calculateD(ObservableDataSet<?> data, ObservableDataSet<?> dMeans, int n, double nD, ObservableDataSet<?> target) {
		int length = data.getLength();
		// With length 5 and n 3 there are 3 full windows; fewer values than n gives 0 and the
		// type's EMPTY set.
		int newLength = Math.max(0, length - n + 1);

		if (newLength <= 0) {
			return DataSets.DoubleArrayFactory.EMPTY;
		}

		target = ensureCapacityD(target, newLength);

		int source = length - 1;
		int stop = n - 1;
		dMeans.getLength();

		// Windows run back from the last: with length 5 and n 3, source 4, 3, 2 covers [2,5),
		// [1,4), [0,3), stored at target indexes 2, 1, 0.
		while (source >= stop) {
			// The mean is read at the window's last raw index, so dMeans is expected to line up
			// index for index with data.
			double d = dMeans.getDatum2D(source);
			data.setOffset(source - stop);
			data.setLimit(source - stop + n);

			double x = STDDEV.SINGLETON.calculateD(data, d) * nD;

			target.setDatum2D(source - stop, x);

			calculateRange(target, x);
			source--;
		}
		// Set after filling, so only the newLength results fall within the limit.
		target.setLimit(newLength);
		target.setKey(n + "STDDEV");

		return target;
	}

	strictfp ObservableDataSet<?> calculateF(ObservableDataSet<?> data, ObservableDataSet<?> dMeans, int n, double nD, ObservableDataSet<?> target) {
		int length = data.getLength();
		int newLength = Math.max(0, length - n + 1);

		if (newLength <= 0) {
			return DataSets.FloatFactory.EMPTY;
		}

		target = ensureCapacityF(target, newLength);

		int source = length - 1;
		int stop = n - 1;
		float nDf = (float) nD;
		// Here means are read back from the end of dMeans and each result is stored at that same
		// index, so the last mean pairs with the last window.
		int mean = dMeans.getLength() - 1;
		while (source >= stop) {
			float d = dMeans.getDatum2F(mean);
			data.setOffset(source - stop);
			data.setLimit(source - stop + n);

			float x = STDDEV.SINGLETON.calculateF(data, d) * nDf;

			target.setDatum2F(mean, x);
			calculateRange(target, x);
			source--;
			mean--;
		}
		target.setLimit(newLength);
		target.setKey(n + "STDDEV");

		return target;
	}

	strictfp ObservableDataSet<?> calculateI(ObservableDataSet<?> data, ObservableDataSet<?> dMeans, int n, double nD, ObservableDataSet<?> target) {
		int length = data.getLength();
		int newLength = Math.max(0, length - n + 1);

		if (newLength <= 0) {
			return DataSets.IntFactory.EMPTY;
		}

		target = ensureCapacityF(target, newLength);
		// The limit is opened to IDataSet.LAST_DATUM while writing and set to newLength once all
		// windows are stored.
		target.setLimit(IDataSet.LAST_DATUM);

		int source = length - 1;
		int dest = dMeans.getLength() - 1;
		// limit equals n - 1, the last raw index of the first window, so the loop visits the same
		// windows as calculateD.
		int limit = length - newLength;
		float nDf = (float) nD;
		while (source >= limit) {
			float d = dMeans.getDatum2F(dest);
			data.setOffset(source - n + 1);
			data.setLimit(source + 1);

			float x = STDDEV.SINGLETON.calculateI(data, d) * nDf;

			target.setDatum2F(dest, x);
			calculateRange(target, x);
			source--;
			dest--;
		}
		target.setLimit(newLength);
		target.setKey(n + "STDDEV");

		return target;
	}

}
