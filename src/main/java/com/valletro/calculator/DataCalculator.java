package com.valletro.calculator;

public class DataCalculator {

	/**
	 * @param sp LastPrice
	 * @param hp LastHOrgPrice
	 * @param rate Existing rate
	 * @return [(sp - hp x rate)/(hp x rate)]x100
	 */
	public static float calculateAHPremiumPct(float sp, float hp, float rate) {
		// Only a zero `hp` is guarded. Example: sp 9.9, hp 10, rate 0.9 gives hc 9 and 10%.
		if (hp == 0) {
			return 0f;
		}
		float hc = hp * rate;
		return (sp - hc) / hc * 100;
	}

	/**
	 * @param ap LastPrice
	 * @param hp LastHOrgPrice
	 * @param rate Existing rate
	 * @return [hp/(ap x rate)]x100
	 */
	public static float calculateAHPriceRatioPct(float ap, float hp, float rate) {
		if (ap == 0) {
			return 0f;
		}
		// Example: ap 10, rate 0.9, hp 9 gives 100.
		return (hp / (ap * rate) * 100);
	}

	/**
	 * @param high HighPrice
	 * @param low LowPrice
	 * @param close BasePrice
	 * @return ((HighPrice - LowPrice)/BasePrice)x100
	 */
	public static float calculateAmplitudePct(float high, float low, float close) {
		if (close == 0)
			return 0f;
		// Example: high 11, low 9, close 10 gives 20.
		return (high - low) * 100f / close;
	}

	/**
	 * @param last LastPrice
	 * @param past PreviousPrice
	 * @return ((PreviousPrice - LastPrice)/LastPrice)x100
	 */
	public static float calculateFastChangePct(float last, float past) {
		if (last == 0) {
			return 0f;
		}
		// The sign follows (past - last): last 10 and past 9 give -10.
		return ((past - last) * 100f / last);
	}

	/**
	 * @param high BasedHiPrice
	 * @param low BasedLoPrice
	 * @return BasedHiPrice - BasedLoPrice
	 */
	public static float calculateFuturesHiLoLevel(float high, float low) {
		// A zero on either side returns 0 rather than a one-sided difference.
		if ((high == 0) || (low == 0)) {
			return 0f;
		}
		return high - low;
	}

	/**
	 * @param curVol CurrentVolume
	 * @param prevVol PreviousVolume
	 * @return (CurrentVolume / PreviousVolume)x100
	 */
	public static double calculateHandChangePct(long curVol, long prevVol) {
		if (prevVol == 0) {
			return 0;
		}
		// The cast comes before the division, so 3 / 2 gives 150 instead of truncating to 100.
		return (double) curVol / prevVol * 100;
	}

	/**
	 * @param shares IssuedShares
	 * @param price LastPrice
	 * @return shares x price
	 */
	public static long calculateMarketCap(long shares, float price) {
		// The product is computed in double precision. The cast then truncates toward zero.
		return ((long) (shares * (double) price));
	}

	/**
	 * @param ap LastPrice
	 * @param bv NetAssetValue
	 * @return LastPrice / NetAssetValue
	 */
	public static float calculatePB(float ap, float bv) {
		if (bv == 0) {
			return 0F;
		}
		return ap / bv;
	}

	/**
	 * @param ap LastPrice
	 * @param eps EPS(TTM)
	 * @return LastPrice / EPS(TTM)
	 */
	public static float calculatePE(float ap, float eps) {
		if (eps == 0) {
			return 0F;
		}
		return ap / eps;
	}

	/**
	 * @param rpq ReferencePriceQueue
	 * @param rvq ReferenceVolumeQueue
	 * @return sum(yth rq price * volume)
	 */
	public static long calculateRateAskTurnover(float[] rpq, long[] rvq) {
		long turnover = 0;
		// Stops at the shorter array. The compound `+=` adds in double and narrows back to long on
		// every step.
		for (int i = 0; (i < rpq.length) && (i < rvq.length); i++) {
			turnover += (double) rpq[i] * rvq[i];
		}
		return turnover;
	}

	/**
	 * @param rvq RateVolumeQueue
	 * @return sum(yth rq volume)
	 */
	public static long calculateRateAskVolume(long[] rvq) {
		long volume = 0;
		for (int i = 0; i < rvq.length; i++) {
			volume += rvq[i];
		}
		return volume;
	}

	/**
	 * @param rpq ReferencePriceQueue
	 * @param rvq ReferenceVolumeQueue
	 * @return sum(yth rb price * volume)
	 */
	public static long calculateRateBidTurnover(float[] rpq, long[] rvq) {
		long turnover = 0;
		for (int i = 0; (i < rpq.length) && (i < rvq.length); i++) {
			turnover += (double) rpq[i] * rvq[i];
		}
		return turnover;
	}

	/**
	 * @param rvq RateVolumeQueue
	 * @return sum(yth rb volume)
	 */
	public static long calculateRateBidVolume(long[] rvq) {
		long volume = 0;
		for (int i = 0; i < rvq.length; i++) {
			volume += rvq[i];
		}
		return volume;
	}

	/**
	 * @param rvq RateVolumeQueue
	 * @return [((sath rq volume) - (sath rb volume))/
	 *             (sath rq volume) + (sath rb volume)]x100
	 */
	public static double calculateRateRatio(long[] rvq, long[] rvq2) {
		// Any length other than exactly 5 for either array returns 0.
		if ((rvq.length == 5) && (rvq2.length == 5)) {
			long sat1 = 0, sat2 = 0;
			for (int i = 0; i < 5; i++) {
				sat1 += rvq[i];
				sat2 += rvq2[i];
			}
			long sum = sat1 + sat2;
			if (sum == 0) {
				return 0;
			}
			// Rounds to two decimals: totals 2 and 1 give 33.33.
			return (double) Math.round(
					(sat1 - sat2) * 100.0 / sum * 100.0) / 100.0;
		}
		return 0;
	}

	/**
	 * @param rvq RateVolumeQueue
	 * @return (for all sar) (sath rq volume - sath rb volume)
	 */
	public static long calculateRateVolumeDiff(long[] rvq, long[] rvq2) {
		// Arrays of different length return 0.
		if (rvq.length != rvq2.length) {
			return 0;
		}
		long diff = 0;
		for (int i = 0; i < rvq.length; i++) {
			diff += rvq[i] - rvq2[i];
		}
		return diff;
	}

	/**
	 * @param value From Market
	 * @param base From HSI
	 * @return value - base
	 */
	public static float calculateRelativeStrength(float value, float base) {
		return value - base;
	}

	/**
	 * @param lastPrice LastPrice
	 * @param prevClosePrice BasePrice
	 * @return ((LastPrice - BasePrice) / BasePrice) x 100
	 */
	public static float calculateStaticialChange(float lastPrice,
			float prevClosePrice) {
		// A zero last price also returns 0. Example: 11 against 10 gives 10.
		if (prevClosePrice != 0 && lastPrice != 0) {
			return (lastPrice - prevClosePrice) * 100f / prevClosePrice;
		}
		return 0f;
	}

	/**
	 * @param shares IssuedShares
	 * @param price LastPrice
	 * @return shares x price
	 */
	public static long calculateTotalCap(long shares, float price) {
		return ((long) ((double) price * shares));
	}

	/**
	 * @param shortFeed Volume
	 * @param longFeed PreviousVolume
	 * @param mo MinuteOffset
	 * @return (shortFeed / longFeed) / mo
	 */
	public static double calculateVolRatio(String type, long shortFeed,
			long longFeed, double mo) {
		if (mo == 0) {
			return 0.0;
		}
		if (longFeed > 0 && mo > 0) {
			// shortFeed / longFeed keeps its fraction before dividing by `mo`: 5 / 2 gives 2.5,
			// and with mo 0.5 the result is 5.0.
			return ((double) shortFeed / longFeed / mo);
		}
		return 0.0;
	}
}
