/*
 * Computes indicator values over ObservableDataSet series: window averages, sums, squared sums,
 * extremes, mean and standard deviations, recursive smoothers, directional movement, true range
 * and money-flow ratios, each at a timestamp with a look-back period. Most window functions first
 * check coverage with isSufficient, then switch on the dataset's data type to a typed helper. That
 * helper reads each sample through a typed REF variant, which clamps the timestamp to the
 * capacity, subtracts the look-back offset, and reads a stored value or evaluates a geometry
 * context, as FunctionUtilities decides. Failure is carried through every layer as REF_FAIL
 * (Integer.MIN_VALUE) instead of by exceptions, so callers compare results against it. The
 * smoothers EMA, RMA, SMA and WMA2 take a previous value or a caller-held accumulator, and when
 * that is REF_FAIL they fall back to a full window computation.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

/**
 * The class has no fields besides the constant; every method works only on the datasets and values
 * passed in, and SET is the only method that writes to a dataset.
 */
public class FormulaCalculator {

	/** Sentinel value returned when a value cannot be calculated. */
	private static final int REF_FAIL = Integer.MIN_VALUE;

	/*package*/ final double AVG(ObservableDataSet<?> data, int timestamp, int period) {
		if (data == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate SUM.");
		}
		// Window coverage: for period 5 at timestamp 2 this passes only if the dataset's offset is
		// at least 4, so the earlier samples can be read at negative indexes.
		if (!isSufficient(data, timestamp, period)) {
			return REF_FAIL;
		}

		// AVGI and AVGS return float, which widens to double here, so integer and short averages
		// carry float precision.
		switch (data.getDataType()) {
			case IDataSet.DATA_TYPE_INTEGER:
				return AVGI(data, timestamp, period);
			case IDataSet.DATA_TYPE_FLOAT:
				return AVGF(data, timestamp, period);
			case IDataSet.DATA_TYPE_DOUBLE:
				return AVGD(data, timestamp, period);
			case IDataSet.DATA_TYPE_LONG:
				return AVGL(data, timestamp, period);
			case IDataSet.DATA_TYPE_SHORT:
				return AVGS(data, timestamp, period);
			default:
				throw new IllegalArgumentException("Does not support non-primitive data-set for calculating AVG");
		}
	}

	/*package*/ final strictfp double BP(ObservableDataSet<?> high, ObservableDataSet<?> prevclose, int timestamp) {
		// Only the high series is read directly; prevclose is read through REF at offset 0, so it
		// goes through that method's range and type checks.
		double closeT = high.getDatum(timestamp);
		double closeT_1 = REF(prevclose, timestamp, 0);
		// A failed reference passes the sentinel on instead of subtracting from it.
		if (closeT_1 == REF_FAIL) {
			return REF_FAIL;
		}
		return closeT - closeT_1;
	}

	/*package*/ final strictfp double DMNeg(ObservableDataSet<?> high, ObservableDataSet<?> low, int timestamp) {
		// Timestamp 0 has no earlier sample to compare with.
		if (timestamp < 1) {
			return REF_FAIL;
		}

		int timestamp_1 = timestamp - 1;
		double highT_1 = high.getDatum(timestamp_1);
		double highT = high.getDatum(timestamp);
		double lowT_1 = low.getDatum(timestamp_1);
		double lowT = low.getDatum(timestamp);

		// Example: highs 10 then 12 give highDiff 2; lows 8 then 5 give lowDiff 3.
		double highDiff = highT - highT_1;
		double lowDiff = lowT_1 - lowT;

		// With the numbers above this returns 3, and DMPos returns 0; when the two differences are
		// equal, both methods return 0.
		if (lowDiff > highDiff && lowDiff > 0) {
			return lowDiff;
		} else {
			return 0;
		}
	}

	/*package*/ final strictfp double DMPos(ObservableDataSet<?> high, ObservableDataSet<?> low, int timestamp) {
		// Same guard as DMNeg: a previous sample is needed.
		if (timestamp < 1) {
			return REF_FAIL;
		}

		int timestamp_1 = timestamp - 1;
		double highT_1 = high.getDatum(timestamp_1);
		double highT = high.getDatum(timestamp);
		double lowT_1 = low.getDatum(timestamp_1);
		double lowT = low.getDatum(timestamp);

		double highDiff = highT - highT_1;
		double lowDiff = lowT_1 - lowT;

		// Mirror of DMNeg, so at any timestamp at most one of the two methods returns a nonzero
		// value.
		if (highDiff > 0 && highDiff > lowDiff) {
			return highDiff;
		} else {
			return 0;
		}
	}

	/*package*/ final strictfp double DX(ObservableDataSet<?> pos, ObservableDataSet<?> neg, int timestamp) {
		double pdit = pos.getDatum(timestamp);
		double ndit = neg.getDatum(timestamp);

		double v = pdit + ndit;
		// A zero sum would divide by zero; a divisor of 1 is used instead, and when both inputs
		// are 0 the result is 0.
		if (v == 0) {
			v = 1;
		}

		// Example: pos 30 and neg 10 give 100 * 20 / 40 = 50.
		return 100 * Math.abs(pdit - ndit) / v;
	}

	/*package*/ final strictfp double EMA(ObservableDataSet<?> data, int timestamp, int period, double initial) {
		// Smoothing factor 2 / (period + 1); period 9 gives alpha 0.2, and the cast keeps the
		// division from becoming integer division.
		return EMA(data, timestamp, period, initial, 2 / (double) (period + 1));
	}

	/*package*/	final strictfp double EMASuccessive(double x, int period, double initial, double alpha) {
		/* Y_t = initial + alpha * (X_t - initial) */
		return initial + alpha * (x - initial);
	}

	/*package*/ final double HHV(ObservableDataSet<?> data, int timestamp, int period) {
		// Delegates to MAX, which applies no isSufficient check.
		return MAX(data, timestamp, period);
	}

	/*package*/	final strictfp boolean INTRADAYSAMEDAY(ObservableDataSet<?> data, int timestamp, int emdayThreshold) {
		// The datum is read as an int, even when the threshold turns out to be the
		// Integer.MIN_VALUE marker, in which case the method returns true at once.
		int today = data.getDatum2I(timestamp);
		if (emdayThreshold == Integer.MIN_VALUE) {
			return true;
		}
		// Integer division by 10000 drops the last four decimal digits before comparing; 1234567
		// and 1239999 both give 123, so this returns true.
		return ((emdayThreshold / 10000) == (today / 10000));
	}

	/*package*/	final double LLV(ObservableDataSet<?> data, int timestamp, int period) {
		// Delegates to MIN, which applies no isSufficient check.
		return MIN(data, timestamp, period);
	}

	/*package*/	final double MAX(ObservableDataSet<?> data, int timestamp, int period) {
		if (data == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate MAX.");
		}

		// Unlike AVG, MAX does not check window coverage; a failure reaches the caller through the
		// typed helper's sentinel.
		byte dataType = data.getDataType();
		switch(dataType) {
			case IDataSet.DATA_TYPE_INTEGER:
				return MAXI(data, timestamp, period);
			case IDataSet.DATA_TYPE_FLOAT:
				return MAXF(data, timestamp, period);
			case IDataSet.DATA_TYPE_DOUBLE:
				return MAXD(data, timestamp, period);
			case IDataSet.DATA_TYPE_LONG:
				return MAXL(data, timestamp, period);
			case IDataSet.DATA_TYPE_SHORT:
				return MAXS(data, timestamp, period);
			default:
				throw new IllegalArgumentException("Invalid data-type: " + dataType);
		}
	}

	/*package*/ final double MAXD(ObservableDataSet<?> data, int timestamp, int period) {
		// Starts from -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double,
		// not the most negative.
		double ret = -java.lang.Double.MAX_VALUE;

		// i only counts iterations; t is the look-back offset running from 0 to period - 1. Period
		// 3 at timestamp 10 reads offsets 0, 1 and 2, which are samples 10, 9 and 8; a period of 0
		// or less skips the loop and returns the start value.
		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFD(data, timestamp, t, false);
			// A real sample equal to Integer.MIN_VALUE matches the sentinel and ends the scan as a
			// failure.
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret = Math.max(ret, retT);
		}
		return ret;
	}

	/*package*/ final float MAXF(ObservableDataSet<?> data, int timestamp, int period) {
		// REFF returns float, which is widened for Math.max and narrowed back, so the result stays
		// a float.
		float ret = -java.lang.Float.MAX_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFF(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret = (float) Math.max(ret, retT);
		}
		return ret;
	}

	/*package*/ final float MAXI(ObservableDataSet<?> data, int timestamp, int period) {
		// The int maximum is returned as a float, so values above 2^24 lose their lowest digits.
		int ret = java.lang.Integer.MIN_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			int retT = REFI(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret = Math.max(ret, retT);
		}
		return ret;
	}

	/*package*/ final long MAXL(ObservableDataSet<?> data, int timestamp, int period) {
		long ret = java.lang.Long.MIN_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			long retT = REFL(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret = Math.max(ret, retT);
		}
		return ret;
	}

	/*package*/ final short MAXS(ObservableDataSet<?> data, int timestamp, int period) {
		// The short values are compared in an int accumulator and narrowed on return.
		int ret = Short.MIN_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			int retT = REFS(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				// Integer.MIN_VALUE cannot be held in a short, so a failed read returns 0 here.
				return 0;
			}
			ret = Math.max(ret, retT);
		}
		return (short) ret;
	}

	/**
	 * Mean absolute deviation from avg over the window. Passing REF_FAIL as avg makes the typed
	 * helper compute the average itself. Example: values 2, 4, 6 with avg 4 give (2 + 0 + 2) / 3 =
	 * 1.333.
	 */
	public final strictfp double MEANDEV(ObservableDataSet<?> data, double avg, int timestamp, int period) {
		if (data == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate MEANDEV.");
		}
		if (!isSufficient(data, timestamp, period)) {
			return REF_FAIL;
		}

		switch (data.getDataType()) {
			case IDataSet.DATA_TYPE_INTEGER:
				return MEANDEVI(data, avg, timestamp, period);
			case IDataSet.DATA_TYPE_FLOAT:
				return MEANDEVF(data, avg, timestamp, period);
			case IDataSet.DATA_TYPE_DOUBLE:
				return MEANDEVD(data, avg, timestamp, period);
			case IDataSet.DATA_TYPE_SHORT:
				return MEANDEVS(data, avg, timestamp, period);
			case IDataSet.DATA_TYPE_LONG:
				return MEANDEVL(data, avg, timestamp, period);
			default:
				throw new IllegalArgumentException("Does not support non-primitive data-set for calculating STDDEV");
		}
	}

	private strictfp double MEANDEVD(ObservableDataSet<?> data, double avg, int timestamp, int period) {
		// Only the sentinel triggers this recomputation; any other avg value, including a stale
		// one, is used as given.
		if (avg == REF_FAIL) {
			avg = AVG(data, timestamp, period);
		}
		double ret = 0.0;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFD(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += Math.abs(retT - avg);
		}
		// Divides by period rather than by the number of samples read; the two are equal because
		// any failed read returns earlier.
		return ret / period;
	}

	private strictfp double MEANDEVF(ObservableDataSet<?> data, double avg, int timestamp, int period) {
		if (avg == REF_FAIL) {
			avg = AVG(data, timestamp, period);
		}
		double ret = 0.0;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFF(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += Math.abs(retT - avg);
		}
		return ret / period;
	}

	/**
	 * Integer samples are widened to double before the absolute differences are summed, so
	 * fractional averages are kept.
	 */
	private strictfp double MEANDEVI(ObservableDataSet<?> data, double avg, int timestamp, int period) {
		if (avg == REF_FAIL) {
			avg = AVG(data, timestamp, period);
		}
		double ret = 0.0;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFI(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += Math.abs(retT - avg);
		}
		return ret / period;
	}

	private double MEANDEVL(ObservableDataSet<?> data, double avg, int timestamp, int period) {
		if (avg == REF_FAIL) {
			avg = AVG(data, timestamp, period);
		}
		double ret = 0.0;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFL(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += Math.abs(retT - avg);
		}
		return ret / period;
	}

	private double MEANDEVS(ObservableDataSet<?> data, double avg, int timestamp, int period) {
		if (avg == REF_FAIL) {
			avg = AVG(data, timestamp, period);
		}
		double ret = 0.0;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFL(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += Math.abs(retT - avg);
		}
		return ret / period;
	}

	/*package*/ final strictfp double MFI(ObservableDataSet<?> high, ObservableDataSet<?> low,
			ObservableDataSet<?> volume, int timestamp) {
		double highT = high.getDatum(timestamp);
		double lowT = low.getDatum(timestamp);
		// Volume is scaled by 1000 before dividing; MFV uses the same factor.
		double volT = volume.getDatum(timestamp) * 1000;
		// A zero volume would divide by zero, so the sentinel is returned instead.
		if (volT == 0) {
			return REF_FAIL;
		}
		// Example: high 12, low 10 and volume 4 give 2 / 4000 = 0.0005.
		return (highT - lowT) / volT;
	}

	/*package*/	final strictfp double MFM(ObservableDataSet<?> high, ObservableDataSet<?> low, ObservableDataSet<?> close,
			int timestamp, double initMFM) {
		double highT = high.getDatum(timestamp);
		double lowT = low.getDatum(timestamp);
		double clsT = close.getDatum(timestamp);

		// Equal to 2 * close - high - low. High 12, low 8 and close 11 give 3 - 1 = 2, and with
		// range 4 the result is 0.5.
		double mfm = (clsT - lowT) - (highT - clsT);

		double div;

		// On a flat bar with high equal to low, the caller's initMFM is used as the divisor.
		if (highT - lowT != 0) {
			div = highT - lowT;
		} else {
			div = initMFM;
		}
		return mfm / div;
	}

	/*package*/	final strictfp double MFV(ObservableDataSet<?> high, ObservableDataSet<?> low, ObservableDataSet<?> close,
			ObservableDataSet<?> volume, int timestamp, double initMFM) {
		// The multiplier is taken from MFM with the same fallback divisor, then scaled by volume
		// times 1000.
		double mfm = MFM(high, low, close, timestamp, initMFM);
		double volT = volume.getDatum(timestamp);
		return mfm * volT * 1000;
	}

	/*package*/	final double MIN(ObservableDataSet<?> data, int timestamp, int period) {
		if (data == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate MAX.");
		}

		// Same type dispatch as MAX, with the same lack of a coverage check.
		byte dataType = data.getDataType();
		switch(dataType) {
			case IDataSet.DATA_TYPE_INTEGER:
				return MINI(data, timestamp, period);
			case IDataSet.DATA_TYPE_FLOAT:
				return MINF(data, timestamp, period);
			case IDataSet.DATA_TYPE_DOUBLE:
				return MIND(data, timestamp, period);
			case IDataSet.DATA_TYPE_LONG:
				return MINL(data, timestamp, period);
			case IDataSet.DATA_TYPE_SHORT:
				return MINS(data, timestamp, period);
			default:
				throw new IllegalArgumentException("Invalid data-type: " + dataType);
		}
	}

	/*package*/ final double MIND(ObservableDataSet<?> data, int timestamp, int period) {
		// Starts at the largest double so that the first sample read always replaces it.
		double ret = java.lang.Double.MAX_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFD(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret = Math.min(ret, retT);
		}
		return ret;
	}

	/*package*/ final float MINF(ObservableDataSet<?> data, int timestamp, int period) {
		float ret = java.lang.Float.MAX_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFF(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret = (float) Math.min(ret, retT);
		}
		return ret;
	}

	/*package*/ final float MINI(ObservableDataSet<?> data, int timestamp, int period) {
		int ret = java.lang.Integer.MAX_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			int retT = REFI(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret = Math.min(ret, retT);
		}
		return ret;
	}

	/*package*/ final long MINL(ObservableDataSet<?> data, int timestamp, int period) {
		long ret = java.lang.Long.MAX_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			long retT = REFL(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret = Math.min(ret, retT);
		}
		return ret;
	}

	/*package*/ final short MINS(ObservableDataSet<?> data, int timestamp, int period) {
		// Short values are compared in an int accumulator; a failed read returns 0 because the
		// sentinel does not fit a short.
		int ret = Short.MAX_VALUE;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			int retT = REFS(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return 0;
			}
			ret = Math.min(ret, retT);
		}
		return (short) ret;
	}

	/*package*/ final strictfp double MMA(ObservableDataSet<?> data, int timestamp, int period, double initial) {
		// Same as RMA, using alpha 1 / period.
		return RMA(data, timestamp, period, initial);
	}

	/*package*/ final strictfp double REF(ObservableDataSet<?> dataSet, int timestamp, int period) {
		// Relative read: the offset counts back from the clamped timestamp, and the dataset offset
		// allows negative indexes.
		return REF(dataSet, timestamp, period, false);
	}

	/*package*/ final strictfp double REFABS(ObservableDataSet<?> dataSet, int timestamp, int period) {
		// Absolute read through getDatumLAbs; any negative index fails.
		return REF(dataSet, timestamp, period, true);
	}

	/*package*/ final strictfp int RISIN(ObservableDataSet<?> data, int timestamp, int period) {
		// Counts the steps in the window where a sample is greater than the one before it. Example
		// with period 3 and samples 5, 7, 6, 8 ending at timestamp: 8 > 6 and 7 > 5 count but 6 >
		// 7 does not, giving 2. The oldest comparison reads one sample before the window.
		if (!isSufficient(data, timestamp, period)) {
			return Integer.MIN_VALUE;
		}

		int count = 0;
		for (int t = 0, i = timestamp - period + 1; i <= timestamp; ++i) {
			double prev = REF(data, timestamp, t + 1, false);
			double curr = REF(data, timestamp, t, false);
			// A failed read leaves t unchanged, so the next iteration tries the same pair again; i
			// still advances, so the loop always ends after period iterations.
			if (prev == REF_FAIL || curr == REF_FAIL) {
				continue;
			}
			if (curr > prev) {
				++count;
			}
			// only advance the offset when both samples are available
			++t;
		}
		return count;
	}

	/*package*/	final strictfp double RMA(ObservableDataSet<?> data, int timestamp, int period, double initial) {
		// Smoothing factor 1 / period; period 14 gives about 0.0714.
		return EMA(data, timestamp, period, initial, 1 / (double) period);
	}

	/*package*/ final strictfp double ROC(ObservableDataSet<?> data, int timestamp, int period) {
		if (!isSufficient(data, timestamp, period)) {
			return REF_FAIL;
		}

		// Compares the newest sample with the oldest one in the window, at offset period - 1. With
		// 110 now and 100 then, the result is 10 percent.
		double dataT = REF(data, timestamp, 0);
		double dataT1 = REF(data, timestamp, period - 1);
		if (dataT == REF_FAIL || dataT1 == REF_FAIL) {
			return REF_FAIL;
		}
		return (dataT - dataT1) / dataT1 * 100;
	}

	/*package*/ final strictfp double RT(ObservableDataSet<?> data, int timestamp, int period) {
		if (!isSufficient(data, timestamp, period)) {
			return REF_FAIL;
		}

		// Same computation as ROC.
		double dataT = REF(data, timestamp, 0);
		double dataT1 = REF(data, timestamp, period - 1);
		if (dataT == REF_FAIL || dataT1 == REF_FAIL) {
			return REF_FAIL;
		}
		return (dataT - dataT1) / dataT1 * 100;
	}

	/*package*/ final strictfp void SET(ObservableDataSet<?> dataSet, int timestamp, double value) {
		if (dataSet == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate REF.");
		}

		// Timestamps past the end are written to the last slot; a negative timestamp is passed on
		// unclamped.
		int offsetedTimestamp = Math.min(timestamp, dataSet.getCapacity() - 1);
		dataSet.setDatum(offsetedTimestamp, value);
	}

	/*package*/ final strictfp double SHIFT(ObservableDataSet<?> data, int timestamp, int period) {
		if (!isSufficient(data, timestamp, period)) {
			return REF_FAIL;
		}

		// Returns the oldest sample in the window, period - 1 steps back.
		return REF(data, timestamp, period - 1);
	}

	/*package*/ final strictfp double SMA(ObservableDataSet<?> data, int timestamp, int period, double initial) {
		// With no previous average, a full window average is computed; this also seeds EMA and
		// RMA.
		if (initial == REF_FAIL) {
			if (!isSufficient(data, timestamp, period)) {
				return REF_FAIL;
			}

			return AVG(data, timestamp, period);
		}
		double dataT = REF(data, timestamp, 0);
		// Offset period is the sample that has just left the window, one step older than the
		// window's oldest sample.
		double dataT_1 = REF(data, timestamp, period);
		if (dataT == REF_FAIL || dataT_1 == REF_FAIL) {
			return REF_FAIL;
		}
		/* Expand the sum formula and cancel out */
		return initial + (dataT - dataT_1) / period;
	}

	public final strictfp double SQSUM(ObservableDataSet<?> data, int timestamp, int period) {
		if (data == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate SQSUM.");
		}
		if (!isSufficient(data, timestamp, period)) {
			return REF_FAIL;
		}

		// The integer, short and long helpers return long sums, which are widened to double on
		// return.
		switch (data.getDataType()) {
			case IDataSet.DATA_TYPE_INTEGER:
				return SQSUMI(data, timestamp, period);
			case IDataSet.DATA_TYPE_FLOAT:
				return SQSUMF(data, timestamp, period);
			case IDataSet.DATA_TYPE_DOUBLE:
				return SQSUMD(data, timestamp, period);
			case IDataSet.DATA_TYPE_SHORT:
				return SQSUMS(data, timestamp, period);
			case IDataSet.DATA_TYPE_LONG:
				return SQSUML(data, timestamp, period);
			default:
				throw new IllegalArgumentException("Does not support non-primitive data-set for calculating SQSUM");
		}
	}

	private final strictfp double SQSUMD(ObservableDataSet<?> data, int timestamp, int period) {
		double ret = 0.0;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFD(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			// Multiplied in double, so no overflow is possible before the sum.
			ret += retT * retT;
		}
		return ret;
	}

	private final strictfp float SQSUMF(ObservableDataSet<?> data, int timestamp, int period) {
		float ret = 0.0F;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			float retT = REFF(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += retT * retT;
		}
		return ret;
	}

	private final strictfp long SQSUMI(ObservableDataSet<?> data, int timestamp, int period) {
		long ret = 0L;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			int retT = REFI(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			// The cast to long comes before the multiply; 50000 * 50000 would overflow int.
			ret += (long) retT * retT;
		}
		return ret;
	}

	private final long SQSUML(ObservableDataSet<?> data, int timestamp, int period) {
		long ret = 0L;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			long retT = REFL(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			// Both factors are already long.
			ret += retT * retT;
		}
		return ret;
	}

	private final long SQSUMS(ObservableDataSet<?> data, int timestamp, int period) {
		long ret = 0L;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			int retT = REFS(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += (long) retT * retT;
		}
		return ret;
	}

	/**
	 * sampleStdDev chooses period - 1 (sample) or period (population) as the divisor. A REF_FAIL
	 * avg lets the typed helper compute the mean itself.
	 */
	public final strictfp double STDDEV(ObservableDataSet<?> data, double avg, int timestamp, int period,
			boolean sampleStdDev) {
		if (data == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate STDDEV.");
		}

		if (!isSufficient(data, timestamp, period)) {
			return REF_FAIL;
		}

		switch (data.getDataType()) {
			case IDataSet.DATA_TYPE_INTEGER:
				return this.STDDEVI(data, avg, timestamp, period, sampleStdDev);
			case IDataSet.DATA_TYPE_FLOAT:
				return this.STDDEVF(data, avg, timestamp, period, sampleStdDev);
			case IDataSet.DATA_TYPE_DOUBLE:
				return this.STDDEVD(data, avg, timestamp, period, sampleStdDev);
			case IDataSet.DATA_TYPE_SHORT:
				return this.STDDEVS(data, avg, timestamp, period, sampleStdDev);
			case IDataSet.DATA_TYPE_LONG:
				return this.STDDEVL(data, avg, timestamp, period, sampleStdDev);
			default:
				throw new IllegalArgumentException("Does not support non-primitive data-set for calculating STDDEV");
		}
	}

	private strictfp double STDDEVD(ObservableDataSet<?> data, double avg, int timestamp, int period,
			boolean sampleStdDev) {
		if (avg == REF_FAIL) {
			avg = AVG(data, timestamp, period);
		}

		// Example: values 2, 4, 6 give sqsum 56 and avg 4, so 56 - 3 * 16 = 8. The population
		// result is sqrt(8 / 3) = 1.633 and the sample result is sqrt(8 / 2) = 2.
		double sqsum = SQSUMD(data, timestamp, period);
		if (sqsum == REF_FAIL) {
			return REF_FAIL;
		}
		// Computes the sum of squares minus period times the squared mean, over the divisor. abs
		// keeps a small negative rounding result from turning into NaN under sqrt.
		return Math.sqrt(Math.abs((sqsum - period * avg * avg) / (sampleStdDev ? period - 1 : period)));
	}

	private strictfp float STDDEVF(ObservableDataSet<?> data, double avg, int timestamp, int period,
			boolean sampleStdDev) {
		if (avg == REF_FAIL) {
			// Uses the float-precision average, which is widened back to double.
			avg = AVGF(data, timestamp, period);
		}

		float sqsum = SQSUMF(data, timestamp, period);
		if (sqsum == REF_FAIL) {
			return REF_FAIL;
		}
		return (float) Math.sqrt(Math.abs((sqsum - period * avg * avg) / (sampleStdDev ? period - 1 : period)));
	}

	private strictfp float STDDEVI(ObservableDataSet<?> data, double avg, int timestamp, int period,
			boolean sampleStdDev) {
		float mean;
		if (avg == REF_FAIL) {
			// The supplied avg is narrowed to float in this branch, so the mean carries float
			// precision either way.
			mean = AVGI(data, timestamp, period);
		} else {
			mean = (float) avg;
		}

		long sqsum = SQSUMI(data, timestamp, period);
		if (sqsum == REF_FAIL) {
			return REF_FAIL;
		}
		// The (double) cast on period keeps period * mean * mean in double; a long sqsum is also
		// widened to double before the subtraction.
		return (float) Math.sqrt(Math.abs((sqsum - (double) period * mean * mean) / (sampleStdDev ? period - 1 : period)));
	}

	private float STDDEVL(ObservableDataSet<?> data, double avg, int timestamp, int period,
			boolean sampleStdDev) {
		// Same float narrowing of the mean as the integer variant, written as one conditional
		// expression.
		float mean = (float) (avg == REF_FAIL ? AVGL(data, timestamp, period) : avg);

		long sqsum = SQSUML(data, timestamp, period);
		if (sqsum == REF_FAIL) {
			return REF_FAIL;
		}
		return (float) Math.sqrt(Math.abs((sqsum - (double) period * mean * mean) / (sampleStdDev ? period - 1 : period)));
	}

	private float STDDEVS(ObservableDataSet<?> data, double avg, int timestamp, int period,
			boolean sampleStdDev) {
		float mean;
		if (avg == REF_FAIL) {
			mean = AVGS(data, timestamp, period);
		} else {
			mean = (float) avg;
		}

		long sqsum = SQSUMS(data, timestamp, period);
		if (sqsum == REF_FAIL) {
			return REF_FAIL;
		}
		return (float) Math.sqrt(Math.abs((sqsum - (double) period * mean * mean) / (sampleStdDev ? period - 1 : period)));
	}

	/*package*/	final strictfp double SUM(ObservableDataSet<?> data, int timestamp, int period) {
		if (data == null)
			throw new NullPointerException("Missing 'data' dataset to calculate SUM.");
		// Only negative arguments are rejected here; unlike AVG, window coverage is not checked
		// with isSufficient.
		if (timestamp < 0 || period < 0) {
			return REF_FAIL;
		}

		switch (data.getDataType()) {
			case IDataSet.DATA_TYPE_INTEGER:
				return SUMI(data, timestamp, period);
			case IDataSet.DATA_TYPE_FLOAT:
				return SUMF(data, timestamp, period);
			case IDataSet.DATA_TYPE_DOUBLE:
				return SUMD(data, timestamp, period);
			case IDataSet.DATA_TYPE_SHORT:
				return SUMS(data, timestamp, period);
			case IDataSet.DATA_TYPE_LONG:
				return SUML(data, timestamp, period);
			default:
				throw new IllegalArgumentException("Does not support non-primitive data-set for calculating SUM");
		}
	}

	private final strictfp double SUMD(ObservableDataSet<?> data, int timestamp, int period) {
		double ret = 0.0;
		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFD(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += retT;
		}
		return ret;
	}

	private final strictfp double SUMF(ObservableDataSet<?> data, int timestamp, int period) {
		double ret = 0.0;
		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double retT = REFF(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += retT;
		}
		return ret;
	}

	private final int SUMI(ObservableDataSet<?> data, int timestamp, int period) {
		// An int accumulator: sums beyond the int range wrap around.
		int ret = 0;
		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			int retT = REFI(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += retT;
		}
		return ret;
	}

	private final strictfp long SUML(ObservableDataSet<?> data, int timestamp, int period) {
		long ret = 0L;
		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			long retT = REFL(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += retT;
		}
		return ret;
	}

	private final strictfp int SUMS(ObservableDataSet<?> data, int timestamp, int period) {
		// A long accumulator, narrowed to int on return.
		long ret = 0L;
		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			int retT = REFS(data, timestamp, t, false);
			if (retT == REF_FAIL) {
				return REF_FAIL;
			}
			ret += retT;
		}
		return (int) ret;
	}

	/*package*/ final strictfp double TL(ObservableDataSet<?> low, ObservableDataSet<?> pclose, int timestamp) {
		// Period 2 requires timestamp 1 or later, or a dataset offset of at least 1, before
		// timestamp - 1 is read.
		if (!isSufficient(pclose, timestamp, 2)) {
			return REF_FAIL;
		}

		double closeT_1 = pclose.getDatum(timestamp - 1);
		double lowT = low.getDatum(timestamp);
		// The lower of the current low and the previous close.
		return Math.min(lowT, closeT_1);
	}

	/*package*/ final strictfp double TP(ObservableDataSet<?> high, ObservableDataSet<?> low,
			ObservableDataSet<?> close, int timestamp) {
		double closeT = close.getDatum(timestamp);
		double highT = high.getDatum(timestamp);
		double lowT = low.getDatum(timestamp);
		// Plain mean of the three values; high 12, low 9 and close 9 give 10.
		return (highT + lowT + closeT) / 3.0;
	}

	/*package*/ final strictfp double TR(ObservableDataSet<?> high, ObservableDataSet<?> low,
			ObservableDataSet<?> close, int timestamp) {
		// A previous close is needed, so timestamp 0 fails.
		if (timestamp < 1) {
			return REF_FAIL;
		}

		double closeT_1 = close.getDatum(timestamp - 1);
		double highT = high.getDatum(timestamp);
		double lowT = low.getDatum(timestamp);

		// Example: high 12, low 10 and previous close 8 give max(2, 4, 2) = 4, so a gap below the
		// bar widens the range.
		return Math.max(highT - lowT,
			Math.max(Math.abs(highT - closeT_1), Math.abs(closeT_1 - lowT)));
	}

	/*package*/ final strictfp double WMA(ObservableDataSet<?> high, int timestamp, int period, double initial) {
		if (!isSufficient(high, timestamp, period)) {
			return REF_FAIL;
		}

		double numer = 0.0;
		// Computed in int arithmetic but always exact, because one of period and period + 1 is
		// even; period 4 gives 10.
		double denom = (period + 1) * period / 2;

		for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
			double highT = REFD(high, timestamp, t, false);
			if (highT == REF_FAIL) {
				return REF_FAIL;
			}
			// The newest sample (t = 0) gets weight period and the oldest gets 1. Samples 1, 2, 3
			// with period 3 give 3*3 + 2*2 + 1*1 = 14, and 14 / 6 = 2.333.
			numer += (period - t) * highT;
		}
		return numer / denom;
	}

	/*package*/ final strictfp double WMA2(ObservableDataSet<?> data, int timestamp, int period, double[] accumulatedVar) {
		double denom = (period + 1) * period / 2;
		double numer;
		double sum;
		// accumulatedVar holds the plain window sum in [0] and the weighted numerator in [1]. It
		// must have at least two slots, with both set to REF_FAIL before the first call so that
		// the full pass runs.
		if (accumulatedVar[0] == REF_FAIL && accumulatedVar[1] == REF_FAIL) {
			if (!isSufficient(data, timestamp, period)) {
				return REF_FAIL;
			}
			numer = 0.0;
			sum = 0.0;

			for (int t = 0, i = timestamp - period + 1; i <= timestamp; i++, t++) {
				double sample = REF(data, timestamp, t, false);
				if (sample == REF_FAIL) {
					return REF_FAIL;
				}
				numer += (period - t) * sample;
				sum += sample;
			}
			accumulatedVar[0] = sum;
			accumulatedVar[1] = numer;
			return numer / denom;
		} else {
			double sourceT = REF(data, timestamp, 0);
			// Each sample already in the window loses one weight step, which is subtracting the
			// old sum, and the new sample enters at weight period. Window 1, 2, 3 has numer 14 and
			// sum 6; a new 4 gives 14 + 12 - 6 = 20, which equals 3*4 + 2*3 + 1*2.
			numer = accumulatedVar[1] + period * sourceT - accumulatedVar[0];
			// The sample at offset period is the one leaving the window; in the example, sum 6 + 4
			// - 1 = 9.
			sum = accumulatedVar[0] + sourceT - REF(data, timestamp, period);
			accumulatedVar[0] = sum;
			accumulatedVar[1] = numer;
			return numer / denom;
		}
	}

	private final strictfp double AVG(double ...x) {
		// A null array gives the sentinel; an empty array gives 0 / 0, which is NaN.
		if (x == null)	return REF_FAIL;
		int count = x.length;
		double acc = 0.0;
		for (double xi : x) {
			acc += xi;
		}
		return acc / count;
	}

	private final strictfp double AVGD(ObservableDataSet<?> d, int timestamp, int period) {
		// SUMD's failure sentinel is checked before dividing, so it is never scaled by 1 / period.
		double ret = SUMD(d, timestamp, period);
		if (ret == REF_FAIL) {
			return REF_FAIL;
		}
		return ret / period;
	}

	private final strictfp double AVGF(ObservableDataSet<?> d, int timestamp, int period) {
		double sum = SUMF(d, timestamp, period);
		if (sum == REF_FAIL) {
			return REF_FAIL;
		}
		return sum / period;
	}

	private final strictfp float AVGI(ObservableDataSet<?> d, int timestamp, int period) {
		// The int sum is widened to double before dividing, so a sum of 7 over 2 gives 3.5 rather
		// than 3.
		double ret = SUMI(d, timestamp, period);
		if (ret == REF_FAIL) {
			return REF_FAIL;
		}
		return (float) (ret / period);
	}

	private final strictfp double AVGL(ObservableDataSet<?> d, int timestamp, int period) {
		long ret = SUML(d, timestamp, period);
		if (ret == REF_FAIL) {
			return REF_FAIL;
		}
		// Cast to double before dividing to keep the fraction.
		return (double) ret / period;
	}

	private final strictfp float AVGS(ObservableDataSet<?> d, int timestamp, int period) {
		int ret = SUMS(d, timestamp, period);
		if (ret == REF_FAIL) {
			return REF_FAIL;
		}
		// The division is done in double and then narrowed to float.
		return (float) ((double) ret / period);
	}

	private final strictfp double EMA(ObservableDataSet<?> data, int timestamp, int period,
			double initial, double alpha) {
		// The first call with no previous value is seeded with the simple window average.
		if (initial == REF_FAIL) {
			return SMA(data, timestamp, period, REF_FAIL);
		}
		double closeT = REF(data, timestamp, 0);
		// EMASuccessive moves the previous value toward the newest sample by alpha of the
		// difference.
		return EMASuccessive(closeT, period, initial, alpha);
	}

	final strictfp double REF(ObservableDataSet<?> dataSet, int timestamp, int period, boolean useAbsoluteTimestamp) {
		if (dataSet == null)
			throw new NullPointerException("Missing 'data' dataset to calculate REF.");

		double ret;
		// The timestamp is clamped into 0 to capacity - 1, then the period is subtracted. Capacity
		// 100, timestamp 150 and period 2 give 99 - 2 = 97; the result can be negative.
		int offsetedTimestamp = Math.max(0, Math.min(timestamp, dataSet.getCapacity() - 1)) - period;

		// The result type decides whether the sample is read from storage or evaluated through a
		// geometry context.
		byte returnType = FunctionUtilities.determineFunctionResultType(dataSet);
		switch (returnType) {
			case Functions.CONTINUOUS_FUNCTION:
				if (useAbsoluteTimestamp) {
					if (offsetedTimestamp < 0)
						return REF_FAIL;
					ret = dataSet.getDatumLAbs(offsetedTimestamp);
				} else {
					// A negative relative index is allowed when the dataset offset covers it, so
					// -3 needs getOffset() of at least 3; DataSetArityCachedSet instances skip
					// this check.
					if (!(dataSet instanceof AritySetFunction2.Context.DataSetArityCachedSet) &&
							offsetedTimestamp < 0 && dataSet.getOffset() < Math.abs(offsetedTimestamp)) {
						return REF_FAIL;
					}
					// Indexes past the filled length fail even when they are below capacity.
					if (offsetedTimestamp > dataSet.getLength() - 1)	return REF_FAIL;
					ret = dataSet.getDatum(offsetedTimestamp);
				}
				break;
			case Functions.GEOMETRY_FUNCTION:
				// Geometry is evaluated at the raw timestamp; the period offset is not applied on
				// this path.
				ret = _REFGEOMETRY(dataSet, timestamp);
				break;
			default:
				// Any result type other than CONTINUOUS_FUNCTION or GEOMETRY_FUNCTION yields REF_FAIL.
				ret = REF_FAIL;
		}
		return ret;
	}

	private final strictfp double REFD(ObservableDataSet<?> dataSet, int timestamp, int period, boolean useAbsoluteTimestamp) {
		// Same index rules as REF, but without its null check, length check or cached-set
		// exemption.
		int offsetedTimestamp = Math.max(0, Math.min(timestamp, dataSet.getCapacity() - 1)) - period;

		byte returnType = FunctionUtilities.determineFunctionResultType(dataSet);
		switch (returnType) {
			case Functions.CONTINUOUS_FUNCTION:
				if (useAbsoluteTimestamp) {
					if (offsetedTimestamp < 0)
						return REF_FAIL;
					return (float) dataSet.getDatumLAbs(offsetedTimestamp);
				}
				if (offsetedTimestamp < 0 && dataSet.getOffset() < Math.abs(offsetedTimestamp)) {
					return REF_FAIL;
				}
				// The sample is read as a double through getDatum2D.
				return dataSet.getDatum2D(offsetedTimestamp);
			case Functions.GEOMETRY_FUNCTION:
				return _REFGEOMETRY(dataSet, timestamp);
			default:
				return REF_FAIL;
		}
	}

	private final strictfp float REFF(ObservableDataSet<?> dataSet, int timestamp, int period, boolean useAbsoluteTimestamp) {
		int offsetedTimestamp = Math.max(0, Math.min(timestamp, dataSet.getCapacity() - 1)) - period;

		byte returnType = FunctionUtilities.determineFunctionResultType(dataSet);
		switch (returnType) {
			case Functions.CONTINUOUS_FUNCTION:
				if (useAbsoluteTimestamp) {
					if (offsetedTimestamp < 0)
						return REF_FAIL;
					return (float) dataSet.getDatumLAbs(offsetedTimestamp);
				}
				if (offsetedTimestamp < 0 && dataSet.getOffset() < Math.abs(offsetedTimestamp)) {
					return REF_FAIL;
				}
				// The sample is read as a float through getDatum2F.
				return dataSet.getDatum2F(offsetedTimestamp);
			case Functions.GEOMETRY_FUNCTION:
				return _REFGEOMETRY(dataSet, timestamp);
			default:
				return REF_FAIL;
		}
	}

	private final strictfp int REFI(ObservableDataSet<?> dataSet, int timestamp, int period, boolean useAbsoluteTimestamp) {
		int offsetedTimestamp = Math.max(0, Math.min(timestamp, dataSet.getCapacity() - 1)) - period;

		byte returnType = FunctionUtilities.determineFunctionResultType(dataSet);
		switch (returnType) {
			case Functions.CONTINUOUS_FUNCTION:
				if (useAbsoluteTimestamp) {
					if (offsetedTimestamp < 0)
						return REF_FAIL;
					return (int) dataSet.getDatumLAbs(offsetedTimestamp);
				}
				if (offsetedTimestamp < 0 && dataSet.getOffset() < Math.abs(offsetedTimestamp)) {
					return REF_FAIL;
				}
				return dataSet.getDatum2I(offsetedTimestamp);
			case Functions.GEOMETRY_FUNCTION:
				// The cast truncates the geometry value toward zero, so 2.9 becomes 2.
				return (int) _REFGEOMETRY(dataSet, timestamp);
			default:
				return REF_FAIL;
		}
	}

	private final strictfp long REFL(ObservableDataSet<?> dataSet, int timestamp, int period, boolean useAbsoluteTimestamp) {
		int offsetedTimestamp = Math.max(0, Math.min(timestamp, dataSet.getCapacity() - 1)) - period;

		byte returnType = FunctionUtilities.determineFunctionResultType(dataSet);
		switch (returnType) {
			case Functions.CONTINUOUS_FUNCTION:
				if (useAbsoluteTimestamp) {
					if (offsetedTimestamp < 0)
						return REF_FAIL;
					return (long) dataSet.getDatumLAbs(offsetedTimestamp);
				}
				if (offsetedTimestamp < 0 && dataSet.getOffset() < Math.abs(offsetedTimestamp)) {
					return REF_FAIL;
				}
				return dataSet.getDatum2L(offsetedTimestamp);
			case Functions.GEOMETRY_FUNCTION:
				// The long cast also truncates the geometry value toward zero.
				return (long) _REFGEOMETRY(dataSet, timestamp);
			default:
				return REF_FAIL;
		}
	}

	private final strictfp int REFS(ObservableDataSet<?> dataSet, int timestamp, int period, boolean useAbsoluteTimestamp) {
		int offsetedTimestamp = Math.max(0, Math.min(timestamp, dataSet.getCapacity() - 1)) - period;

		byte returnType = FunctionUtilities.determineFunctionResultType(dataSet);
		switch (returnType) {
			case Functions.CONTINUOUS_FUNCTION:
				if (useAbsoluteTimestamp) {
					if (offsetedTimestamp < 0)
						return REF_FAIL;
					return (int) dataSet.getDatumLAbs(offsetedTimestamp);
				}
				if (offsetedTimestamp < 0 && dataSet.getOffset() < Math.abs(offsetedTimestamp)) {
					return REF_FAIL;
				}
				// Short samples come back widened to int, so the int sentinel can be returned
				// alongside them.
				return dataSet.getDatum2S(offsetedTimestamp);
			case Functions.GEOMETRY_FUNCTION:
				return (int) _REFGEOMETRY(dataSet, timestamp);
			default:
				return REF_FAIL;
		}
	}

	private final strictfp float _REFGEOMETRY(ObservableDataSet<?> dataSet, int timestamp) {
		// Negative timestamps fail before the context is consulted.
		if (timestamp < 0)	return REF_FAIL;
		// The dataset's user object must be a GeometryContext; any other object makes this cast
		// throw ClassCastException.
		GeometryFunction.GeometryContext geoCtx = (GeometryFunction.GeometryContext) dataSet.getUserObject();
		return (float) geoCtx.solveValue(timestamp, 0.0);
	}

	/**
	 * A window of period samples ending at timestamp fits when timestamp is at least period - 1 or
	 * the dataset offset supplies the missing earlier samples. Any timestamp of 0 or more passes
	 * for periods of 1 or less.
	 */
	private boolean isSufficient(final ObservableDataSet<?> dataSet, final int timestamp, final int period) {
		return (timestamp >= (period - 1))
				|| (dataSet.getOffset() >= (period - 1));
	}
}
