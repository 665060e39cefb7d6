/*
 * Declares the half-year counterparts of the annual banking ratio field IDs, each ratio paired
 * with its COM_AVG_OF average, plus a year-end field, under a separate offset of 1200. Every value
 * matches the annual one with 18 in place of 17, e.g. ROA is 101809 here against 101709 annually,
 * so the two sets share no value.
 */
package com.valletro.comp.model;

public interface BankingFinRatioHalfYear
{
	public static final int OFFSETSTART = 600;
	public static final int BANKINGFRHALFYEAROFFSET = 1200;
	
	public static final int YEAR_END_AT = 1801;
	public static final int NET_INT_INCOME_DIVIDE_OP__INCOME = 151801;
	public static final int COM_AVG_OF_NET_INT_IN_DIVIDE_OP_INCOME = 151802;
	public static final int NET_FEE_AND_COM_IN_DIVIDE_OP_INCOME = 151803;
	public static final int COM_AVG_OF_NET_FEE_AND_COM_IN_DIVIDE_OP_INCOME = 151804;
	public static final int CAPTIAL_ADAQUACY = 101801;
	public static final int COM_AVG_OF_CAPTIAL_ADAQUACY = 101802;
	public static final int LIQ_FUND_DIVIDE_DEPOSITS = 151805;
	public static final int COM_AVG_OF_LIQ_FUND_DIVIDE_DEPOSITS = 151806;
	public static final int NET_INT_SPREAD = 101803;
	public static final int COM_AVG_OF_NET_INT_SPREAD = 101804;
	public static final int NET_INT_MARGIN = 151807;
	public static final int COM_AVG_OF_NET_INT_MARGIN = 151808;
	public static final int DEPOSIT_DIVIDE_ASSET_PCT = 101805;
	public static final int COM_AVG_OF_DEPOSIT_DIVIDE_ASSET_PCT = 101806;
	public static final int LOANS_DIVIDE_DEPOSITS_PCT = 101807;
	public static final int COM_AVG_OF_LOANS_DIVIDE_DEPOSITS_PCT = 101808;
	public static final int ROA = 101809;
	public static final int COM_AVG_OF_ROA = 101810;
	public static final int ROE = 101811;
	public static final int COM_AVG_OF_ROE = 101812;
	
	/**
	 * Lists all 21 IDs in the same order as the annual FIELDID_SET, ratio then average with
	 * YEAR_END_AT last, so position i names the same ratio in both arrays.
	 */
	public static final int[] FIELDID_SET = {
		NET_INT_INCOME_DIVIDE_OP__INCOME,
		COM_AVG_OF_NET_INT_IN_DIVIDE_OP_INCOME,
		NET_FEE_AND_COM_IN_DIVIDE_OP_INCOME,
		COM_AVG_OF_NET_FEE_AND_COM_IN_DIVIDE_OP_INCOME,
		CAPTIAL_ADAQUACY,
		COM_AVG_OF_CAPTIAL_ADAQUACY,
		LIQ_FUND_DIVIDE_DEPOSITS,
		COM_AVG_OF_LIQ_FUND_DIVIDE_DEPOSITS,
		NET_INT_SPREAD,
		COM_AVG_OF_NET_INT_SPREAD,
		NET_INT_MARGIN,
		COM_AVG_OF_NET_INT_MARGIN,
		DEPOSIT_DIVIDE_ASSET_PCT,
		COM_AVG_OF_DEPOSIT_DIVIDE_ASSET_PCT,
		LOANS_DIVIDE_DEPOSITS_PCT,
		COM_AVG_OF_LOANS_DIVIDE_DEPOSITS_PCT,
		ROA,
		COM_AVG_OF_ROA,
		ROE,
		COM_AVG_OF_ROE,
		YEAR_END_AT};
}
