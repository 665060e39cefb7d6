/*
 * Implements the calculator's statistics, geometry and comparison operations. Set statistics,
 * moving averages and line or point sets are passed on to singleton function objects, each holding
 * one formula, and the result is returned unchanged. Font scaling, segment intersection and
 * tolerance comparison are computed here from their arguments alone. The only shared state is the
 * two unit constants.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.CompositeDataSet;

import java.awt.Dimension;
import java.awt.geom.Point2D;

class BasicCalculatorImpl extends BasicCalculator {

	/**
	 * Defines the values representing 1k.
	 */
	public static final int K_UNIT = 1000;
	/**
	 * Defines the values representing 1M.
	 */
	public static final int M_UNIT = K_UNIT * K_UNIT;

	@Override
	public double calculateAvg(ObservableDataSet<?> set) {
		return AVG.SINGLETON.calculate(set);
	}

	@Override
	public CompositeDataSet calculateBollingerBand(ObservableDataSet<?> set, ObservableDataSet<?> volumeSet, int numberOfDeviations) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valletro.calculator.BasicCalculator#calculateContinuousStandardDeviation
	 * (com.valletro.struc.ObservableDataSet,
	 * com.valletro.struc.ObservableDataSet, int)
	 */
	@Override
	public ObservableDataSet<?> calculateContinuousStandardDeviation(ObservableDataSet<?> set, ObservableDataSet<?> volumeSet,
			int numberOfSamples) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valletro.calculator.BasicCalculator#calculateExponentialMovingAverage
	 * (com.valletro.struc.ObservableDataSet, int,
	 * com.valletro.struc.ObservableDataSet)
	 */
	@Override
	public ObservableDataSet<?> calculateExponentialMovingAverage(ObservableDataSet<?> set, int numberOfSamples,
			ObservableDataSet<?> volumeSet) {
		// Delegates to the EMA singleton; set, sample count and volume set are passed in their
		// original order.
		return EMA.getSingleton().calculate(set, numberOfSamples, volumeSet);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valletro.calculator.BasicCalculator#
	 * calculateExponentialMovingAverageDiff(com.valletro.struc.
	 * ObservableDataSet, int, int, com.valletro.struc.ObservableDataSet)
	 */
	@Override
	public ObservableDataSet<?> calculateExponentialMovingAverageDiff(ObservableDataSet<?> set, int longTerm, int shortTerm,
			ObservableDataSet<?> volumeSet) {
		return EMA.getSingleton().calculateEDiffF(set, longTerm, shortTerm, volumeSet);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valletro.calculator.BasicCalculator#calculateFontSizeFromDimension(java
	 * .awt.Dimension, java.awt.Dimension, int, int, int, byte)
	 */
	@Override
	public int calculateFontSizeFromDimension(Dimension dimension, Dimension referenceDimension, int min, int def, int max, byte alg) {
		return calculateFontSizeFromWH(dimension.width, dimension.height, referenceDimension.width, referenceDimension.height, min, def, max,
				alg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valletro.calculator.BasicCalculator#calculateFontSizeFromWH(int, int,
	 * int, int, int, int, int, byte)
	 */
	@Override
	public int calculateFontSizeFromWH(int width, int height, int referenceWidth, int referenceHeight, int min, int def, int max,
			byte alg) {
		int value;
		// The smaller of the two ratios is used so the text fits the tighter dimension. For
		// example, width 800 against 1000 and height 600 against 600 give 0.8.
		double scaledFactor = Math.min(height / (double) referenceHeight, width / (double) referenceWidth);
		// Any alg value other than 1 selects linear scaling.
		if (alg != 1) {
			// Linear scaling.
			int diff = max - min;
			if (scaledFactor != 1) {
				// Shifts def by the range times the factor's distance from 1, and the int cast
				// truncates toward zero. With min 8, def 12, max 20 and factor 0.8, this gives 12
				// + (int)(-2.4) = 10.
				value = def + (int) (diff * (scaledFactor - 1));
			} else {
				// Returns def directly without the bounds check below, so a def outside min..max
				// is returned as given.
				return def;
			}
		} else {
			// Quadratic scaling.
			value = min + (int) ((def - min) * scaledFactor * scaledFactor);
		}
		// Check bounds.
		if (value > max) {
			return max;
		}
		if (value < min) {
			return min;
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valletro.calculator.BasicCalculator#calculateIntersect(double, double,
	 * double, double, double, double, double, double,
	 * java.awt.geom.Point2D.Double)
	 */
	@Override
	public byte calculateIntersect(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy,
			Point2D.Double point) {
		// A point created here is local, so a caller passing null receives only the return code.
		if (point == null) {
			point = new Point2D.Double();
		}
		// Stays -1 when the shapes match no case below. The code is 0 when both endpoint pairs
		// coincide, and no point is set in that case.
		int returnCode = -1;
		if (ax == cx && ay == cy) {
			if (bx == dx && by == dy) {
				// Equal
				returnCode = 0;
			}
		} else {
			if (bx == dx && by == dy) { // End point in x and y.
				// When only the end points meet, the code depends on where A starts relative to C:
				// 3 if ay is not below cy, otherwise 2.
				if (!(ay < cy)) {
					returnCode = 3;
				} else if ((ay < cy)) {
					returnCode = 2;
				}
			} else if (ay < cy && by > dy) { // 2 1,1 2
				returnCode = 2;
			} else if (ay > cy && by < dy) { // 1 2,2 1
				returnCode = 3;
			}
		}
		switch (returnCode) {
		case 2:
		case 3:
			// Calculate I
			double slope_AB = (by - ay) / (bx - ax);
			double slope_CD = (dy - cy) / (dx - cx);
			double slope_CD_minus_AB = slope_CD - slope_AB;
			double ey = ay - cy;
			double x = ey / slope_CD_minus_AB;
			double y = slope_AB * x;
			point.setLocation(ax + x, ay + y);
			return (byte) returnCode;
		default:
			return (byte) returnCode;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valletro.calculator.BasicCalculator#calculateMax(com.valletro.struc.
	 * ObservableDataSet)
	 */
	@Override
	public double calculateMax(ObservableDataSet<?> set) {
		return MAX.getSingleton().calculate(set);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valletro.calculator.BasicCalculator#calculateMin(com.valletro.struc.
	 * ObservableDataSet)
	 */
	@Override
	public double calculateMin(ObservableDataSet<?> set) {
		return MIN.getSingleton().calculate(set);
	}

	@Override
	public double[] calculateMinMax(ObservableDataSet<?> set) {
		return MIN_MAX.getSingleton().calculate(set);
	}

	@Override
	public ObservableDataSet<?> calculateMomentum(ObservableDataSet<?> set, int norfOfdays, int arrayIndex) {
		return null;
	}

	@Override
	public CompositeDataSet calculateMovingAverageConvergenceDivergence(ObservableDataSet<?> set, int numberOfDays1, int numberOfDays2,
			int totalPeriod, ObservableDataSet<?> set1) {
		return null;
	}

	@Override
	public ObservableDataSet<?> calculateParametricLine(double ax, double ay, double bx, double by) {
		// Packs the four coordinates into one Number array in the order ax, ay, bx, by, and casts
		// the executed result to a data set.
		return (ObservableDataSet<?>) LINE.SINGLETON.execute(new Number[] { ax, ay, bx, by }, null);
	}

	@Override
	public ObservableDataSet<?> calculatePriceAndVolumeTrend(double atr, ObservableDataSet<?> closePrice, ObservableDataSet<?> volumeSet,
			ObservableDataSet<?> rvpv) {

		return null;
	}

	@Override
	public CompositeDataSet calculateRelativeStrengthIndex(ObservableDataSet<?> set, int numberOfDays, float upper, float lower,
			ObservableDataSet<?> set1) {
		return null;
	}

	@Override
	public ObservableDataSet<?> calculateSimpleMovingAverage(int referenceDay, ObservableDataSet<?> set, ObservableDataSet<?> set1) {
		return null;
	}

	@Override
	public double calculateSquareSum(ObservableDataSet<?> set) {
		return SQSUM.SINGLETON.calculate(set);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valletro.calculator.BasicCalculator#calculateStandardDerviation(com.valletro.struc.ObservableDataSet)
	 */
	@Override
	public double calculateStandardDerviation(ObservableDataSet<?> set) {
		// Passes Double.NEGATIVE_INFINITY where the overload below passes a caller-supplied
		// average.
		return STDDEV.getSingleton().calculate(set, Double.NEGATIVE_INFINITY);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valletro.calculator.BasicCalculator#calculateSum(com.valletro.struc.ObservableDataSet)
	 */
	@Override
	public double calculateSum(ObservableDataSet<?> set) {
		return SUM.SINGLETON.calculate(set);
	}

	@Override
	public byte isSimilar(double d1, double d2, int scale) {
		// The tolerance is 10 to the power of minus scale. Scale 2 gives 0.01.
		double maxDiff = 1 / Math.pow(10, scale);
		double diff = d1 - d2;
		// Differences inside the tolerance count as equal. For example, 1.234 and 1.229 differ by
		// 0.005, so the result is 0. Otherwise the sign of d1 - d2 gives 1 or -1.
		if (Math.abs(diff) < maxDiff) {
			return 0;
		} else {
			if (diff > 0) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	@Override
	public ObservableDataSet<?> wrap2Point(double x, double y) {
		// Packs x and y into a two-element Number array with no second argument.
		return WRAP2PT.SINGLETON.execute(new Number[] { x, y }, null);
	}

	@Override
	public double calculateStandardDerviation(ObservableDataSet<?> set, double average) {
		return STDDEV.getSingleton().calculate(set, average);
	}

	@Override
	public byte isSimilar(float f1, float f2, int scale) {
		// Same comparison as the double overload, but the tolerance and difference are computed in
		// float precision.
		float maxDiff = (float) (1 / Math.pow(10, scale));
		float diff = f1 - f2;
		if (Math.abs(diff) < maxDiff) {
			return 0;
		} else {
			if (diff > 0) {
				return 1;
			} else {
				return -1;
			}
		}
	}

}
