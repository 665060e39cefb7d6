/*
 * Defines integer codes for chart data periods and the arithmetic around them: intraday codes 0 to
 * 24, with 0 as tick-by-tick, and interday codes 50 to 69. Each code pairs a bar interval with a
 * span. The range checks isIntraday and isInterday gate guessNumberOfTick, guessMaxMinPeriod and
 * hasSameInterval. The interval predicates (is1Min through isYearly) sort codes into groups so
 * hasSameInterval can compare two periods. previousPeriod and nextPeriod walk the codes as a ring,
 * guessNumberOfTick estimates how many bars a period yields, and guessMaxPeriod/guessMinPeriod
 * find the longest and shortest span sharing a code's interval; every field is a static constant.
 */
package com.valletro.ds.idata2;

import com.valletro.trading.TradingProfile;

public class IDataConstants {
	
	/**
	 * Counts codes 1 to 24 only; tick-by-tick (0) is not included, so getPeriodList leaves it out.
	 */
	public static final int INTRA_PERIOD_COUNT = 24;
	public static final int INTER_PERIOD_COUNT = 20;
	
	/**
	 * Lies inside isIntraday's range but matches no branch elsewhere: guessNumberOfTick throws for
	 * it, guessMaxMinPeriod returns -1 and hasSameInterval is false.
	 */
	public static final int INTRA_PERIOD_TICK_BY_TICK = 0;
	
	public static final int INTRA_PERIOD_1_MIN_1D = 1;
	public static final int INTRA_PERIOD_1_MIN_2D = 2;
	public static final int INTRA_PERIOD_1_MIN_3D = 3;
	public static final int INTRA_PERIOD_2_MINS_1D = 4;
	public static final int INTRA_PERIOD_2_MINS_2D = 5;
	public static final int INTRA_PERIOD_2_MINS_3D = 6;
	public static final int INTRA_PERIOD_3_MINS_1D = 7;
	public static final int INTRA_PERIOD_3_MINS_2D = 8;
	public static final int INTRA_PERIOD_3_MINS_3D = 9;
	public static final int INTRA_PERIOD_5_MINS_1D = 10;
	public static final int INTRA_PERIOD_5_MINS_2D = 11;
	public static final int INTRA_PERIOD_5_MINS_3D = 12;
	public static final int INTRA_PERIOD_5_MINS_4D = 13;
	public static final int INTRA_PERIOD_5_MINS_5D = 14;
	public static final int INTRA_PERIOD_10_MINS_2D = 15;
	public static final int INTRA_PERIOD_10_MINS_3D = 16;
	public static final int INTRA_PERIOD_10_MINS_4D = 17;
	public static final int INTRA_PERIOD_10_MINS_5D = 18;
	public static final int INTRA_PERIOD_15_MINS_5D = 19;
	public static final int INTRA_PERIOD_15_MINS_10D = 20;
	public static final int INTRA_PERIOD_30_MINS_10D = 21;
	public static final int INTRA_PERIOD_1_HOUR_10D = 22;
	public static final int INTRA_PERIOD_1_HOUR_20D = 23;
	/**
	 * Upper bound of isIntraday, yet it belongs to no interval group, so guessMaxMinPeriod returns
	 * -1 for it, and the ring in previousPeriod/nextPeriod jumps from 23 to 50 without landing on
	 * it.
	 */
	public static final int INTRA_PERIOD_2_HOUR_10D = 24;

	/**
	 * Interday codes start at 50, leaving a gap after the intraday block; isInterday spans 50 to
	 * 69 inclusive.
	 */
	public static final int INTER_PERIOD_DAILY_1M = 50;
	public static final int INTER_PERIOD_DAILY_2M = 51;
	public static final int INTER_PERIOD_DAILY_3M = 52;
	public static final int INTER_PERIOD_DAILY_6M = 53;
	public static final int INTER_PERIOD_DAILY_1Y = 54;
	public static final int INTER_PERIOD_DAILY_3Y = 55;
	public static final int INTER_PERIOD_DAILY_5Y = 56;
	public static final int INTER_PERIOD_WEEKLY_6M = 57;
	public static final int INTER_PERIOD_WEEKLY_1Y = 58;
	public static final int INTER_PERIOD_WEEKLY_3Y = 59;
	public static final int INTER_PERIOD_WEEKLY_5Y = 60;
	public static final int INTER_PERIOD_WEEKLY_8Y = 61;
	public static final int INTER_PERIOD_MONTHLY_3Y = 62;
	public static final int INTER_PERIOD_MONTHLY_6Y = 63;
	public static final int INTER_PERIOD_MONTHLY_8Y = 64;
	/**
	 * The 10-year weekly and monthly codes come after the 8-year ones and outside their runs, so
	 * isWeekly and isMonthly add them as separate equality checks.
	 */
	public static final int INTER_PERIOD_WEEKLY_10Y = 65;
	public static final int INTER_PERIOD_MONTHLY_10Y = 66;
	public static final int INTER_PERIOD_YEARLY_10Y = 67;
	public static final int INTER_PERIOD_HALF_YEARLY_10Y = 68;
	public static final int INTER_PERIOD_SEASONLY_10Y = 69;
	
	/**
	 * 44, which is exactly the array length that getPeriodList fills.
	 */
	public static final int TOTAL_SUPPORTED_PERIOD = INTRA_PERIOD_COUNT + INTER_PERIOD_COUNT;
	
	// field selectors for guessMaxMinPeriod
	private static final int MIN_PERIOD = 1;
	/**
	 * guessMaxMinPeriod compares only against MAX_PERIOD, so any other selector value yields the
	 * minimum.
	 */
	private static final int MAX_PERIOD = 0;
	
	/**
	 * Returns codes 1 to 24 at indices 0 to 23, then 50 to 69 at indices 24 to 43, in ascending
	 * order; tick-by-tick is not listed.
	 */
	public static int[] getPeriodList() {
		int cnt = 0;
		int[] list = new int[TOTAL_SUPPORTED_PERIOD];
		// cnt advances together with i in both loops, so the second block continues at the index
		// where the first one stopped.
		for (int i = INTRA_PERIOD_1_MIN_1D; i <= INTRA_PERIOD_COUNT; i++, cnt++) {
			list[cnt] = i;
		}
		for (int i = INTER_PERIOD_DAILY_1M; i <= INTER_PERIOD_SEASONLY_10Y; i++, cnt++) {
			list[cnt] = i; 
		}
		return list;
	}
	
	/**
	 * Given a period I, find the previous period I - 1. 
	 * 
	 * @param iIDataPeriod the period to be calculated
	 * @return return the previous period
	 */
	public static int previousPeriod(int iIDataPeriod) {
		int iResultPeriod = 0;
		// The two jumps join codes 1 to 23 and 50 to 66 into one ring: stepping back from 50 gives
		// 23 and from 1 gives 66, so a code inside the ring never leads to 24 or 67 to 69.
		if( iIDataPeriod == IDataConstants.INTER_PERIOD_DAILY_1M ){
			//special case: 50 --> 23 (1 hour 20D)
			iResultPeriod = IDataConstants.INTRA_PERIOD_1_HOUR_20D;
		}else if( iIDataPeriod == IDataConstants.INTRA_PERIOD_1_MIN_1D ){
			//special case: 1 --> 66 (monthly 10Y)
			iResultPeriod = IDataConstants.INTER_PERIOD_MONTHLY_10Y;
		}else{
			// Any other input, even one outside the ring, is just decremented: 67 gives 66 and 0
			// gives -1.
			iResultPeriod = iIDataPeriod - 1;
		}
		return iResultPeriod;
	}
	
	/**
	 * Given a period I, find the next period I + 1. 
	 * 
	 * @param iIDataPeriod the period to be calculated
	 * @return return the next period
	 */
	public static int nextPeriod(int iIDataPeriod) {
		int iResultPeriod = 0;
		// Mirror of previousPeriod: 23 steps to 50 and 66 wraps to 1, so repeated calls starting
		// at 1 visit 1 to 23, then 50 to 66, then return to 1.
		if( iIDataPeriod == IDataConstants.INTRA_PERIOD_1_HOUR_20D ){
			//special case: 23 --> 50
			iResultPeriod = IDataConstants.INTER_PERIOD_DAILY_1M;
		}else if( iIDataPeriod == IDataConstants.INTER_PERIOD_MONTHLY_10Y ){
			//special case: 66 (monthly 10Y) --> 1
			iResultPeriod = IDataConstants.INTRA_PERIOD_1_MIN_1D;
		}else{
			// Other inputs are incremented, e.g. 69 gives 70, which lies outside both ranges.
			iResultPeriod = iIDataPeriod + 1;
		}
		return iResultPeriod;
	}
	
	/**
	 * Guess numbers of tick from given period
	 * 
	 * @param oTProfile trading profile giving the trading minutes per day for intraday periods
	 * @param iIDataPeriod fetching data period
	 * @return the number of tick
	 */
	public static int guessNumberOfTick(TradingProfile oTProfile, int iIDataPeriod) {
		// The count is p * q / base with integer division. For intraday codes, p is days, q is the
		// profile's trading minutes per day and base is minutes per bar; for interday codes, q is
		// 1, p is trading days counted at 24 per month (288 per year) and base is trading days per
		// bar.
		int p = 0, q = 0, base = 1;
		// Tick-by-tick (0) passes this check but matches no branch below, so it reaches the
		// IllegalArgumentException.
		if (isIntraday(iIDataPeriod)) {
			// Worked example: if the profile reported 330 minutes, code 11 (5 minutes over 2 days)
			// would give 2 * 330 / 5 = 132.
			q = oTProfile.getTotalTradingTimeInMinutes();
			if (iIDataPeriod == IDataConstants.INTRA_PERIOD_1_MIN_1D) {
				p = 1; base = 1;
			}else if (iIDataPeriod == IDataConstants.INTRA_PERIOD_1_MIN_2D) {
				p = 2; base = 1;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_1_MIN_3D) {
				p = 3; base = 1;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_2_MINS_1D) {
				p = 1; base = 2;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_2_MINS_2D) {
				p = 2; base = 2;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_2_MINS_3D) {
				p = 3; base = 2;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_3_MINS_1D) {
				p = 1; base = 3;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_3_MINS_2D) {
				p = 2; base = 3;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_3_MINS_3D) {
				p = 3; base = 3;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_5_MINS_1D) {
				p = 1; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_5_MINS_2D) {
				p = 2; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_5_MINS_3D) {
				p = 3; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_5_MINS_4D) {
				p = 4; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_5_MINS_5D) {
				p = 5; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_10_MINS_2D) {
				p = 2; base = 10;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_10_MINS_3D) {
				p = 3; base = 10;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_10_MINS_4D) {
				p = 4; base = 10;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_10_MINS_5D) {
				p = 5; base = 10;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_15_MINS_5D) {
				p = 5; base = 15;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_15_MINS_10D) {
				p = 10; base = 15;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_30_MINS_10D) {
				p = 10; base = 30;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_1_HOUR_10D) {
				p = 10; base = 60;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_1_HOUR_20D) {
				p = 20; base = 60;
			}else if(iIDataPeriod == IDataConstants.INTRA_PERIOD_2_HOUR_10D) {
				p = 10; base = 120;
			}else {
				throw new IllegalArgumentException("Invalid intraday 'iIDataPeriod' in the arguments: " + iIDataPeriod);
			}
		}else if(isInterday(iIDataPeriod)) {
			// Interday counts do not depend on the trading profile, since q = 1 leaves just p /
			// base.
			q = 1;
			if (iIDataPeriod == IDataConstants.INTER_PERIOD_DAILY_1M) {
				p = 24; base = 1;
			}else if (iIDataPeriod == IDataConstants.INTER_PERIOD_DAILY_2M) {
				p = 48; base = 1;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_DAILY_3M) {
				p = 72; base = 1;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_DAILY_6M) {
				p = 144; base = 1;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_DAILY_1Y) {
				p = 288; base = 1;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_DAILY_3Y) {
				p = 864; base = 1;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_DAILY_5Y) {
				p = 1440; base = 1;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_WEEKLY_6M) {
				// Weekly codes divide trading days by 5 and truncate: 6 months gives 144 / 5 = 28.
				p = 144; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_WEEKLY_1Y) {
				p = 288; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_WEEKLY_3Y) {
				p = 864; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_WEEKLY_5Y) {
				p = 1440; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_WEEKLY_8Y) {
				p = 2304; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_WEEKLY_10Y) {
				p = 2880; base = 5;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_MONTHLY_3Y) {
				// Monthly codes divide by 24 trading days, e.g. 3 years gives 864 / 24 = 36.
				p = 864; base = 24;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_MONTHLY_6Y) {
				p = 1728; base = 24;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_MONTHLY_8Y) {
				p = 2304; base = 24;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_MONTHLY_10Y) {
				p = 2880; base = 24;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_YEARLY_10Y) {
				// Over 10 years, yearly, half-yearly and seasonal codes divide 2880 by 288, 144
				// and 72, giving 10, 20 and 40 bars.
				p = 2880; base = 288;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_HALF_YEARLY_10Y) {
				p = 2880; base = 144;
			}else if(iIDataPeriod == IDataConstants.INTER_PERIOD_SEASONLY_10Y) {
				p = 2880; base = 72;
			}else {
				throw new IllegalArgumentException("Invalid interday 'iIDataPeriod' in the arguments: " + iIDataPeriod);
			}
		}
		// A code in neither range (such as 30 or 70) skips both blocks with p = q = 0 and base =
		// 1, so the result is 0 rather than an exception.
		return p* q / base;
	}
	
	/**
	 * Takes the trading minutes for intraday codes from TradingProfile.TDP_PROFILE_HK; interday
	 * results are the same for any profile.
	 */
	public static int guessNumberOfTick(int iIDataPeriod) {
		return guessNumberOfTick(TradingProfile.TDP_PROFILE_HK, iIDataPeriod);
	}
	
	/**
	 * Returns the longest-span code sharing this code's bar interval, e.g. 11 (5 minutes, 2 days)
	 * gives 14; the result is -1 for a code without a group.
	 */
	public static int guessMaxPeriod(int iIDataPeriod) {
		return guessMaxMinPeriod(iIDataPeriod, MAX_PERIOD);
    }
	
	/**
	 * Returns the shortest-span code in the same group, e.g. 11 gives 10 and 15 gives 15.
	 */
	public static int guessMinPeriod(int iIDataPeriod) {
		return guessMaxMinPeriod(iIDataPeriod, MIN_PERIOD);
    }

	/**
	 * Each branch lists the codes of one bar interval and returns that group's widest or narrowest
	 * member by iField; a group with one member returns that member either way.
	 */
	private static int guessMaxMinPeriod(int iIDataPeriod, int iField) {
		if (isIntraday(iIDataPeriod)) {
			if ((iIDataPeriod == INTRA_PERIOD_1_MIN_1D) || 
					(iIDataPeriod == INTRA_PERIOD_1_MIN_2D) ||
					(iIDataPeriod == INTRA_PERIOD_1_MIN_3D) ){
				if (iField == MAX_PERIOD) {
					return INTRA_PERIOD_1_MIN_3D;
				} else {
					return INTRA_PERIOD_1_MIN_1D;
				}
			} else if ((iIDataPeriod == INTRA_PERIOD_2_MINS_1D) ||
					(iIDataPeriod == INTRA_PERIOD_2_MINS_2D) ||
					(iIDataPeriod == INTRA_PERIOD_2_MINS_3D) ){
				if (iField == MAX_PERIOD) {
					return INTRA_PERIOD_2_MINS_3D;
				} else {
					return INTRA_PERIOD_2_MINS_1D;
				}
			} else if ((iIDataPeriod == INTRA_PERIOD_3_MINS_1D) ||
						(iIDataPeriod == INTRA_PERIOD_3_MINS_2D) ||
						(iIDataPeriod == INTRA_PERIOD_3_MINS_3D)) {
				if (iField == MAX_PERIOD) {
					return INTRA_PERIOD_3_MINS_3D;
				} else {
					return INTRA_PERIOD_3_MINS_1D;
				}
			} else if ((iIDataPeriod == INTRA_PERIOD_5_MINS_1D) ||
						(iIDataPeriod == INTRA_PERIOD_5_MINS_2D) ||
						(iIDataPeriod == INTRA_PERIOD_5_MINS_3D) ||
						(iIDataPeriod == INTRA_PERIOD_5_MINS_4D) ||
						(iIDataPeriod == INTRA_PERIOD_5_MINS_5D)) {
				if (iField == MAX_PERIOD) {
					return INTRA_PERIOD_5_MINS_5D;
				} else {
					return INTRA_PERIOD_5_MINS_1D;
				}
			} else if ((iIDataPeriod == INTRA_PERIOD_10_MINS_2D) ||
						(iIDataPeriod == INTRA_PERIOD_10_MINS_3D) ||
						(iIDataPeriod == INTRA_PERIOD_10_MINS_4D) ||
						(iIDataPeriod == INTRA_PERIOD_10_MINS_5D)) {
				if (iField == MAX_PERIOD) {
					return INTRA_PERIOD_10_MINS_5D;
				} else {
					return INTRA_PERIOD_10_MINS_2D;
				}
			} else if ((iIDataPeriod == INTRA_PERIOD_15_MINS_5D) ||
					(iIDataPeriod == INTRA_PERIOD_15_MINS_10D)) {
				if (iField == MAX_PERIOD) {
					return INTRA_PERIOD_15_MINS_10D;
				} else {
					return INTRA_PERIOD_15_MINS_5D;
				}
			} else if (iIDataPeriod == INTRA_PERIOD_30_MINS_10D) {
				if (iField == MAX_PERIOD) {
					return INTRA_PERIOD_30_MINS_10D;
				} else {
					return INTRA_PERIOD_30_MINS_10D;
				}
			} else if ((iIDataPeriod == INTRA_PERIOD_1_HOUR_10D) ||
					(iIDataPeriod == INTRA_PERIOD_1_HOUR_20D)) {
				if (iField == MAX_PERIOD) {
					return INTRA_PERIOD_1_HOUR_20D;
				} else {
					return INTRA_PERIOD_1_HOUR_10D;
				}
			} 
			
		} else if (isInterday(iIDataPeriod)) {
			if ((iIDataPeriod == INTER_PERIOD_DAILY_1M) ||
				(iIDataPeriod == INTER_PERIOD_DAILY_2M) ||
				(iIDataPeriod == INTER_PERIOD_DAILY_3M) ||
				(iIDataPeriod == INTER_PERIOD_DAILY_6M) ||
				(iIDataPeriod == INTER_PERIOD_DAILY_1Y) ||
				(iIDataPeriod == INTER_PERIOD_DAILY_3Y) ||
				(iIDataPeriod == INTER_PERIOD_DAILY_5Y)) {
				if (iField == MAX_PERIOD) {
					return INTER_PERIOD_DAILY_5Y;
				} else {
					return INTER_PERIOD_DAILY_1M;
				}
			} else if ((iIDataPeriod == INTER_PERIOD_WEEKLY_6M) ||
					(iIDataPeriod == INTER_PERIOD_WEEKLY_1Y) ||
					(iIDataPeriod == INTER_PERIOD_WEEKLY_3Y) ||
					(iIDataPeriod == INTER_PERIOD_WEEKLY_5Y) ||
					(iIDataPeriod == INTER_PERIOD_WEEKLY_8Y) ||
					(iIDataPeriod == INTER_PERIOD_WEEKLY_10Y)) {
				// The weekly maximum is the 10-year code 65 rather than 61, because the choice is
				// by span and not by code value; the monthly group likewise returns 66.
				if (iField == MAX_PERIOD) {
					return INTER_PERIOD_WEEKLY_10Y;
				} else {
					return INTER_PERIOD_WEEKLY_6M;
				}
			} else if ((iIDataPeriod == INTER_PERIOD_MONTHLY_3Y) ||
					(iIDataPeriod == INTER_PERIOD_MONTHLY_6Y) ||
					(iIDataPeriod == INTER_PERIOD_MONTHLY_8Y) ||
					(iIDataPeriod == INTER_PERIOD_MONTHLY_10Y)) {
				if (iField == MAX_PERIOD) {
					return INTER_PERIOD_MONTHLY_10Y;
				} else {
					return INTER_PERIOD_MONTHLY_3Y;
				}
			} else if  (iIDataPeriod == INTER_PERIOD_SEASONLY_10Y) {
				if (iField == MAX_PERIOD) {
					return INTER_PERIOD_SEASONLY_10Y;
				} else {
					return INTER_PERIOD_SEASONLY_10Y;
				}	
			}  else if  (iIDataPeriod == INTER_PERIOD_HALF_YEARLY_10Y) {
				if (iField == MAX_PERIOD) {
					return INTER_PERIOD_HALF_YEARLY_10Y;
				} else {
					return INTER_PERIOD_HALF_YEARLY_10Y;
				}	
			} else if (iIDataPeriod == INTER_PERIOD_YEARLY_10Y) {
				if (iField == MAX_PERIOD) {
					return INTER_PERIOD_YEARLY_10Y;
				} else {
					return INTER_PERIOD_YEARLY_10Y;
				}	
			}
		}
		// Reached for tick-by-tick, the 2-hour code 24 and any code outside both ranges, so
		// callers get -1 instead of an exception.
		return -1;
	}	
	
	/**
	 * True only when both codes sit in the same interval group on the same side of the
	 * intraday/interday split. For example, 11 and 14 (both 5 minutes) give true, while 11 and 15
	 * give false. Tick-by-tick and code 24 belong to no group, so even hasSameInterval(24, 24)
	 * returns false.
	 */
	public static boolean hasSameInterval(int p1, int p2) {
		boolean result = false;
		if (isIntraday(p1) && isIntraday(p2)) {
			if ((is1Min(p1) && is1Min(p2)) ||
					(is2Mins(p1) && is2Mins(p2)) ||
					(is3Mins(p1) && is3Mins(p2)) ||
					(is5Mins(p1) && is5Mins(p2)) ||
					(is10Mins(p1) && is10Mins(p2)) ||
					(is15Mins(p1) && is15Mins(p2)) ||
					(is30Mins(p1) && is30Mins(p2)) ||
					(is60Mins(p1) && is60Mins(p2))) {
				result = true;
			}
		} else if (isInterday(p1) && isInterday(p2)) {
			if ((isDaily(p1) && isDaily(p2)) ||
					(isWeekly(p1) && isWeekly(p2)) ||
					(isMonthly(p1) && isMonthly(p2)) ||
					(isSeasonally(p1) && isSeasonally(p2)) ||
					(isHalfYearly(p1) && isHalfYearly(p2)) ||
					(isYearly(p1) && isYearly(p2))) {
				result = true;
			} 
		}
		return result;
	}
	
	public static boolean isIntraday(int iIDataPeriod) {
		// Inclusive range 0 to 24, tick-by-tick included; the non-short-circuit & gives the same
		// result as && for these int comparisons.
		return (iIDataPeriod <= INTRA_PERIOD_2_HOUR_10D & iIDataPeriod >= INTRA_PERIOD_TICK_BY_TICK);
	}
	
	public static boolean isInterday(int iIDataPeriod) {
		return (iIDataPeriod <= INTER_PERIOD_SEASONLY_10Y & iIDataPeriod >= INTER_PERIOD_DAILY_1M);
	}
	
	public static boolean isTick(int iIDataPeriod) {
		return (iIDataPeriod == INTRA_PERIOD_TICK_BY_TICK);
	}
	
	public static boolean is1Min(int iIDataPeriod) {
		return (iIDataPeriod >= INTRA_PERIOD_1_MIN_1D & iIDataPeriod <= INTRA_PERIOD_1_MIN_3D);
	}
	
	public static boolean is2Mins(int iIDataPeriod) {
		return (iIDataPeriod >= INTRA_PERIOD_2_MINS_1D & iIDataPeriod <= INTRA_PERIOD_2_MINS_3D);
	}
	
	public static boolean is3Mins(int iIDataPeriod) {
		return (iIDataPeriod >= INTRA_PERIOD_3_MINS_1D & iIDataPeriod <= INTRA_PERIOD_3_MINS_3D);
	}
	
	public static boolean is5Mins(int iIDataPeriod) {
		return (iIDataPeriod >= INTRA_PERIOD_5_MINS_1D & iIDataPeriod <= INTRA_PERIOD_5_MINS_5D);
	}
	
	public static boolean is10Mins(int iIDataPeriod) {
		return (iIDataPeriod >= INTRA_PERIOD_10_MINS_2D & iIDataPeriod <= INTRA_PERIOD_10_MINS_5D);
	}
	
	public static boolean is15Mins(int iIDataPeriod) {
		return (iIDataPeriod >= INTRA_PERIOD_15_MINS_5D & iIDataPeriod <= INTRA_PERIOD_15_MINS_10D);
	}
	
	public static boolean is30Mins(int iIDataPeriod) {
		// A range of the single value 21; isSeasonally, isHalfYearly and isYearly likewise each
		// match one code.
		return (iIDataPeriod >= INTRA_PERIOD_30_MINS_10D & iIDataPeriod <= INTRA_PERIOD_30_MINS_10D);
	}
	
	public static boolean is60Mins(int iIDataPeriod) {
		return (iIDataPeriod >= INTRA_PERIOD_1_HOUR_10D & iIDataPeriod <= INTRA_PERIOD_1_HOUR_20D);
	}
	
	public static boolean isDaily(int iIDataPeriod) {
		return (iIDataPeriod <= INTER_PERIOD_DAILY_5Y & iIDataPeriod >= INTER_PERIOD_DAILY_1M);
	}
	
	public static boolean isWeekly(int iIDataPeriod) {
		// & binds tighter than ||, so this reads as 57 to 61, or 65.
		return (iIDataPeriod <= INTER_PERIOD_WEEKLY_8Y & iIDataPeriod >= INTER_PERIOD_WEEKLY_6M ||
				iIDataPeriod == INTER_PERIOD_WEEKLY_10Y);
	}
	
	public static boolean isMonthly(int iIDataPeriod) {
		// Parsed as 62 to 64, or 66, for the same precedence reason as isWeekly.
		return (iIDataPeriod <= INTER_PERIOD_MONTHLY_8Y & iIDataPeriod >= INTER_PERIOD_MONTHLY_3Y ||
				iIDataPeriod == INTER_PERIOD_MONTHLY_10Y);
	}
	
	public static boolean isSeasonally(int iIDataPeriod) {
		return (iIDataPeriod <= INTER_PERIOD_SEASONLY_10Y & iIDataPeriod >= INTER_PERIOD_SEASONLY_10Y);
	}
	
	public static boolean isHalfYearly(int iIDataPeriod) {
		return (iIDataPeriod <= INTER_PERIOD_HALF_YEARLY_10Y & iIDataPeriod >= INTER_PERIOD_HALF_YEARLY_10Y);
	}
	
	public static boolean isYearly(int iIDataPeriod) {
		return (iIDataPeriod <= INTER_PERIOD_YEARLY_10Y & iIDataPeriod >= INTER_PERIOD_YEARLY_10Y);
	}
	
}
