/*
 * Declares field IDs for annual and half-year earnings figures, report type and two price fields.
 * FIELDID_SET holds only annual entries plus YEAR_END_AT, CURRENCY and REPORT_TYPE; EPS, every
 * half-year ID and the two price IDs are not in it.
 */
package com.valletro.comp.model;

public interface Earning
{
	public static final int OFFSETSTART = 600;
	public static final int EARNINGINFOOFFSET = 1300;

	public static final int YEAR_END_AT = 1901;
	public static final int CURRENCY = 1902;
	public static final int REVENUE = 151901;
	public static final int OPER_P_AND_L = 151902;
	public static final int OPER_MARGIN = 151903;
	public static final int NET_P_AND_L = 151904;
	public static final int NET_MARGIN = 151905;
	public static final int GROWTH_PCT = 101901;
	public static final int EPS_GROWTH_PCT = 101902;
	public static final int EPS = 151906;
	public static final int EPS_GROWTH_PCT_HALFYEAR = 101905;
	public static final int DPS_GROWTH_PCT = 101903;
	public static final int YEAR_END_AT_HALFYEAR = 1903;
	public static final int DPS = 151907;
	
	public static final int CURRENCY_HALFYEAR = 1904;
	
	public static final int EPS_HALFYEAR = 151913;
	public static final int DPS_HALFYEAR = 151914;
	
	public static final int REVENUE_HALFYEAR = 151908;
	
	public static final int OPER_P_AND_L_HALFYEAR = 151909;
	public static final int NET_P_AND_L_HALFYEAR = 151911;
	public static final int OPER_MARGIN_HALFYEAR = 151910;
	public static final int NET_MARGIN_HALFYEAR = 151912;
	public static final int REPORT_TYPE = 30001;
	public static final int GROWTH_PCT_HALFYEAR = 101904;
	public static final int DPS_GROWTH_PCT_HALFYEAR = 101906;
	public static final int REPORT_HALF = 210000;
	public static final int REPORT_FULL = 210001;

	/**
	 * These values differ from the same-named PREVIOUS_CLOSE (100005) and NOMINAL (100009) in
	 * CommInfoDataModel, where 100000 is NAV, so the two sets of constants cannot be swapped for
	 * each other.
	 */
	public static final int PREVIOUS_CLOSE = 100099;
	public static final int NOMINAL = 100000;
	
	public static final int[] FIELDID_SET = {
		REVENUE, 
		GROWTH_PCT,
		OPER_P_AND_L,
		OPER_MARGIN,
		NET_P_AND_L,
		NET_MARGIN,
		EPS_GROWTH_PCT,
		DPS,
		DPS_GROWTH_PCT,
		YEAR_END_AT,
		CURRENCY,
		REPORT_TYPE};
}
