/*
 * Defines the field ID constants for technical-indicator values, grouped into three blocks. The
 * base block starts at 100000 for the nominal, ends with the previous close at 100099, and holds
 * previous EMA, MACD and RSI reference values in between. The blocks marked TECHNICALINDICATOR1
 * (2400) and TECHNICALINDICATOR2 (2500) put their fields at 100000 plus the marker. Each has its
 * nominal at that base and its previous close at base plus 99.
 */
package com.valletro.comp.model;

public interface TechIndicator
{
	public static final int NOMINAL = 100000;
	public static final int PREVIOUS_CLOSE = 100099;
	public static final int PREVIOUS_EMA_8 = 100006;
	public static final int PREVIOUS_EMA_17 = 100007;
	public static final int PREVIOUS_MACD_8_17_EMA_9 = 100008;
	public static final int PREVIOUS_EMA_12 = 100009;
	public static final int PREVIOUS_EMA_25 = 100010;
	public static final int PREVIOUS_MACD_12_25_EMA_9 = 100011;
	/**
	 * The reference values occupy 100001 to 100005, following the previous-average values at
	 * 100006 to 100011.
	 */
	public static final int REF_SQ_TOTAL_20 = 100001;
	public static final int REF_AVG_UD_9 = 100002;
	public static final int REF_PREVIOUS_RSI_9 = 100003;
	public static final int REF_AVG_UD_14 = 100004;
	public static final int REF_PREVIOUS_RSI_14 = 100005;
	
	/**
	 * 100000 + 2400 gives NOMINAL_FOR_TI1 102400, and 100099 + 2400 gives PREVIOUS_CLOSE_FOR_TI1
	 * 102499.
	 */
	public static final int TECHNICALINDICATOR1 = 2400;
	public static final int NOMINAL_FOR_TI1 = 102400;
	public static final int SMA_10 = 102401;
	public static final int SMA_20 = 102402;
	public static final int SMA_50 = 102403;
	public static final int SMA_100 = 102404;
	public static final int SMA_150 = 102405;
	public static final int SMA_250 = 102406;
	public static final int EMA_10 = 102407;
	public static final int EMA_20 = 102408;
	public static final int EMA_50 = 102409;
	public static final int EMA_100 = 102410;
	public static final int EMA_150 = 102411;
	public static final int EMA_250 = 102412;
	public static final int WMA_10 = 102413;
	public static final int WMA_20 = 102414;
	public static final int WMA_50 = 102415;
	public static final int WMA_100 = 102416;
	public static final int WMA_150 = 102417;
	public static final int WMA_250 = 102418;
	/**
	 * Each premium ID is its average's ID plus 18. For example, SMA_10 at 102401 gives 102419, and
	 * WMA_250 at 102418 gives 102436.
	 */
	public static final int SMA_10_PREMIUM = 102419;
	public static final int SMA_20_PREMIUM = 102420;
	public static final int SMA_50_PREMIUM = 102421;
	public static final int SMA_100_PREMIUM = 102422;
	public static final int SMA_150_PREMIUM = 102423;
	public static final int SMA_250_PREMIUM = 102424;
	public static final int EMA_10_PREMIUM = 102425;
	public static final int EMA_20_PREMIUM = 102426;
	public static final int EMA_50_PREMIUM = 102427;
	public static final int EMA_100_PREMIUM = 102428;
	public static final int EMA_150_PREMIUM = 102429;
	public static final int EMA_250_PREMIUM = 102430;
	public static final int WMA_10_PREMIUM = 102431;
	public static final int WMA_20_PREMIUM = 102432;
	public static final int WMA_50_PREMIUM = 102433;
	public static final int WMA_100_PREMIUM = 102434;
	public static final int WMA_150_PREMIUM = 102435;
	public static final int WMA_250_PREMIUM = 102436;
	public static final int PREVIOUS_CLOSE_FOR_TI1 = 102499;
	
	/**
	 * 100000 + 2500 gives 102500 for this block's nominal, with its outputs at 102501 to 102511
	 * and its previous close at 102599.
	 */
	public static final int TECHNICALINDICATOR2 = 2500;
	public static final int NOMINAL_FOR_TI2 = 102500;
	public static final int BB_UPPER = 102501;
	public static final int BB_LOWER = 102502;
	public static final int BB_SMA = 102503;
	public static final int RSI_9 = 102504;
	public static final int RSI_14 = 102505;
	public static final int MACD_8_17 = 102506;
	public static final int MACD_8_17_EMA_9 = 102507;
	public static final int DIVERGENCE_OF_MACD_8_17_EMA_9 = 102508;
	public static final int MACD_12_25 = 102509;
	public static final int MACD_12_25_EMA_9 = 102510;
	public static final int DIVERGENCE_OF_MACD_12_25_EMA_9 = 102511;
	public static final int PREVIOUS_CLOSE_FOR_TI2 = 102599;
	
	public static final int ORIGINAL_MODEL = 210000;
}
