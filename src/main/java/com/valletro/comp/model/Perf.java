/*
 * Declares performance field IDs. The first is the last year-end close (101001); then come low,
 * high and close for each of six look-back windows, 1 and 2 weeks, 1, 2 and 3 months and 52 weeks
 * (101002–101019). A nominal ID (101020) follows, then six change IDs (101021–101026) in the same
 * window order. FIELDID_SET holds only the nineteen close and low/high IDs.
 */
package com.valletro.comp.model;

public interface Perf
{
	public static final int PERFINFOOFFSET = 400;
	public static final int OFFSETSTART = 600;
	public static final int ORIGINAL_MODEL = 210000;
	public static final int LAST_YEAR_END_CLOSE = 101001;
	/**
	 * Each window takes three consecutive IDs in the order low, high, close.
	 */
	public static final int PREV_1_WEEK_LOW = 101002;
	public static final int PREV_1_WEEK_HIGH = 101003;
	public static final int PREV_1_WEEK_CLOSE = 101004;
	public static final int PREV_2_WEEK_LOW = 101005;
	public static final int PREV_2_WEEK_HIGH = 101006;
	public static final int PREV_2_WEEK_CLOSE = 101007;
	public static final int PREV_1_MONTH_LOW = 101008;
	public static final int PREV_1_MONTH_HIGH = 101009;
	public static final int PREV_1_MONTH_CLOSE = 101010;
	public static final int PREV_2_MONTH_LOW = 101011;
	public static final int PREV_2_MONTH_HIGH = 101012;
	public static final int PREV_2_MONTH_CLOSE = 101013;
	public static final int PREV_3_MONTH_LOW = 101014;
	public static final int PREV_3_MONTH_HIGH = 101015;
	public static final int PREV_3_MONTH_CLOSE = 101016;
	public static final int PREV_52_WEEK_LOW = 101017;
	public static final int PREV_52_WEEK_HIGH = 101018;
	public static final int PREV_52_WEEK_CLOSE = 101019;

	/**
	 * Not part of FIELDID_SET.
	 */
	public static final int NOMINAL_FOR_PERF = 101020; // last nominal 

	/**
	 * One change ID per window, in the same window order as the low/high/close triples above.
	 */
	public static final int PREV_1_WEEK_CHANGE = 101021;
	public static final int PREV_2_WEEK_CHANGE = 101022;
	public static final int PREV_1_MONTH_CHANGE = 101023;
	public static final int PREV_2_MONTH_CHANGE = 101024;
	public static final int PREV_3_MONTH_CHANGE = 101025;
	public static final int PREV_52_WEEK_CHANGE = 101026;

	/**
	 * Excludes NOMINAL_FOR_PERF, the change IDs and ORIGINAL_MODEL.
	 */
	public static final int FIELDID_SET[] = {
			LAST_YEAR_END_CLOSE,
			PREV_1_WEEK_LOW,
			PREV_1_WEEK_HIGH,
			PREV_1_WEEK_CLOSE,
			PREV_2_WEEK_LOW,
			PREV_2_WEEK_HIGH,
			PREV_2_WEEK_CLOSE,
			PREV_1_MONTH_LOW,
			PREV_1_MONTH_HIGH,
			PREV_1_MONTH_CLOSE,
			PREV_2_MONTH_LOW,
			PREV_2_MONTH_HIGH,
			PREV_2_MONTH_CLOSE,
			PREV_3_MONTH_LOW,
			PREV_3_MONTH_HIGH,
			PREV_3_MONTH_CLOSE,
			PREV_52_WEEK_LOW,
			PREV_52_WEEK_HIGH,
			PREV_52_WEEK_CLOSE
	};
}
