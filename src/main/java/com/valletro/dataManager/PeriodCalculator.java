/*
 * Turns a chart dimension into a count of periods: the dimension is divided by a per-period scale
 * factor, one is added, and the result is held between a minimum and a maximum looked up for the
 * period. calcCountLower and calcCountUpper differ only in which maximum they pass to clampCount,
 * and both consult getScaleFactor and getBaseLimit, which subclasses may override. Scale factors
 * are fixed for periods that PeriodCodes.isInRange50to95 accepts and otherwise come from the
 * profile's total minutes; MaxLimitCalculator lifts both maxima so only the minimum binds.
 */
package com.valletro.dataManager;

import app.trading.TradingProfile;
import app.chart.transform.PeriodCodes;

class PeriodCalculator {
	/**
	 * Overrides only the two maximum indexes, so clampCount still raises small counts to the base
	 * minimum but never caps large ones.
	 */
	static class MaxLimitCalculator extends PeriodCalculator {

		@Override
		protected int getBaseLimit(final TradingProfile profile, final int period, final int limitIndex) {
			return limitIndex == 1 || limitIndex == 2 ? Integer.MAX_VALUE : super.getBaseLimit(profile, period, limitIndex);
		}
	}

	public static PeriodCalculator createDefault() {
		return new PeriodCalculator();
	}

	/**
	 * Returns the MaxLimitCalculator variant, whose counts have no upper cap.
	 */
	public static PeriodCalculator createLimited() {
		return new MaxLimitCalculator();
	}

	int calcCountUpper(final TradingProfile profile, final int dimension, final int period) {
		// Index 0 gives the minimum and index 2 the upper maximum; for period 10, when the range
		// check rejects it, the bounds are 3 and 36.
		return clampCount(profile, dimension, getBaseLimit(profile, period, 0), getBaseLimit(profile, period, 2), getScaleFactor(profile, period));
	}

	int calcCountLower(final TradingProfile profile, final int dimension, final int period) {
		// Same as calcCountUpper but capped by index 1, e.g. 12 instead of 36 for period 10.
		return clampCount(profile, dimension, getBaseLimit(profile, period, 0), getBaseLimit(profile, period, 1), getScaleFactor(profile, period));
	}

	/**
	 * The count is dimension / scale + 1, truncated, then held between min and max, and a
	 * dimension of zero or less gives min. Example: dimension 1000 with scale 22 gives 46, capped
	 * to 36 when max is 36. A scale of 0 makes the quotient infinite, which casts to
	 * Integer.MAX_VALUE and is then capped to max.
	 */
	int clampCount(@SuppressWarnings("unused") final TradingProfile profile, final int dimension, final int min, final int max, final float scale) {
		if (dimension > 0) {
			final int count = (int) (dimension / scale + 1);
			if (count >= min) {
				if (count <= max) {
					return count;
				}
				return max;
			}
		}
		return min;
	}

	protected float getScaleFactor(final TradingProfile profile, final int period) {
		if (PeriodCodes.isInRange50to95(period)) {
			switch (period) {
				case 57:
				case 58:
				case 59:
				case 60:
				case 61:
				case 65:
					return 4.0F;
				case 62:
				case 63:
				case 64:
				case 66:
					return 1.0F;
				case 67:
					return 0.083333336F;
				case 68:
					return 0.16666667F;
				case 69:
					return 0.25F;
				default:
					return 22F;
			}
		}

		// Other periods scale by trading minutes with integer division before the float
		// conversion: 390 minutes give 195 for period 4, 39 for period 15 and 3 for period 22 (390
		// / 5 = 78, 78 / 20 = 3). Under 100 minutes, period 22 gets scale 0, which clampCount
		// turns into the maximum.
		final int minutes = profile.getTotalMinutes();
		switch (period) {
			case 1:
			case 2:
			case 3:
				return minutes;
			case 4:
			case 5:
			case 6:
				return minutes / 2;
			case 15:
			case 16:
			case 17:
			case 18:
				return minutes / 5 / 2;
			case 7:
			case 8:
			case 9:
				return minutes / 3;
			case 19:
			case 20:
				return minutes / 5 / 3;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				return minutes / 5;
			case 21:
				return minutes / 5 / 6;
			case 22:
			case 23:
				return minutes / 5 / 20;
			default:
				return 22F;
		}
	}

	// limitIndex selects the limit: 0 is the minimum count, 1 and 2 are the lower and upper maximum
	protected int getBaseLimit(final TradingProfile profile, final int period, final int limitIndex) {
		if (PeriodCodes.isInRange50to95(period)) {
			switch (period) {
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
				case 60:
				case 61:
				case 65:
					// These periods count at least 6, with maxima 48 and 60.
					switch (limitIndex) {
						case 0:
							return 6;
						case 1:
							return 12 * 4;
						case 2:
							return 12 * 5;
					}
					// Any other limitIndex falls back to 22.
					return 22;
				case 62:
				case 63:
				case 64:
				case 66:
				case 67:
				case 68:
				case 69:
					switch (limitIndex) {
						case 0:
							return 12;
						case 1:
							return 12 * 4;
						case 2:
							return 12 * 5;
					}
					return 22;
			}
			// A period the range check accepts but no case lists gets 22 for every index, so its
			// count is always 22 unless MaxLimitCalculator lifts the maxima.
			return 22;
		}
		switch (period) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				switch (limitIndex) {
					case 1:
						return 6;
					case 2:
						return 36;
				}
				// limitIndex 0 reaches this line, so the minimum for these periods is 1.
				return 1;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				switch (limitIndex) {
					case 0:
						return 3;
					case 1:
						return 12;
					case 2:
						return 12 * 3;
				}
				return 22;
		}
		// Unlisted periods get 22 for every index, fixing the count at 22 in the default
		// calculator.
		return 22;
	}
}
