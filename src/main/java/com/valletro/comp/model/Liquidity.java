/*
 * Declares liquidity field IDs: average volume and average turnover over 1, 2, 3 and 6 months
 * (151401–151408). PRE_OF counterparts follow in the same order (151409–151416). FIELDID_SET lists
 * only the eight averages.
 */
package com.valletro.comp.model;

public interface Liquidity {
	
	public static final int LIQUIDITYINFOOFFSET = 800;
			
	public static final int OFFSETSTART = 600; 
	
	public static final int LIQUIDITY_AVG_VOL_1M = 151401;	//交易量:1个月（平均）
	
	public static final int LIQUIDITY_AVG_VOL_2M = 151402;	//交易量:2个月（平均）
	
	public static final int LIQUIDITY_AVG_VOL_3M = 151403;	//交易量:3个月（平均）
	
	public static final int LIQUIDITY_AVG_VOL_6M = 151404;	//交易量:6个月（平均）
	
	public static final int LIQUIDITY_AVG_TURN_1M = 151405; //流通比率：1个月(平均)
	
	public static final int LIQUIDITY_AVG_TURN_2M = 151406;	//流通比率：2个月(平均)
	
	public static final int LIQUIDITY_AVG_TURN_3M = 151407;	//流通比率：3个月(平均)
	
	public static final int LIQUIDITY_AVG_TURN_6M = 151408; //流通比率：6个月(平均)
	
	/**
	 * Each PRE_OF ID is 8 above the average with the same period and kind; none of them appear in
	 * FIELDID_SET.
	 */
	public static final int PRE_OF_AVG_VOL_1M = 151409;
	
	public static final int PRE_OF_AVG_VOL_2M = 151410;
	
	public static final int PRE_OF_AVG_VOL_3M = 151411;
	
	public static final int PRE_OF_AVG_VOL_6M = 151412;
	
	public static final int PRE_OF_AVG_TURN_1M = 151413;
	
	public static final int PRE_OF_AVG_TURN_2M = 151414;
	
	public static final int PRE_OF_AVG_TURN_3M = 151415;
	
	public static final int PRE_OF_AVG_TURN_6M = 151416;
	
	public static final int VOLUME = 150009;
	
	/**
	 * Same value as Perf.ORIGINAL_MODEL.
	 */
	public static final int ORIGINAL_MODEL = 210000;
	
	/**
	 * Ordered volume 1M..6M, then turnover 1M..6M.
	 */
	public static final int FIELDID_SET[] = {
			LIQUIDITY_AVG_VOL_1M,
			LIQUIDITY_AVG_VOL_2M,
			LIQUIDITY_AVG_VOL_3M,
			LIQUIDITY_AVG_VOL_6M,
			LIQUIDITY_AVG_TURN_1M,
			LIQUIDITY_AVG_TURN_2M,
			LIQUIDITY_AVG_TURN_3M,
			LIQUIDITY_AVG_TURN_6M
		};
}
