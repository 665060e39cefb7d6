/*
 * Declares integer field IDs for annual banking financial ratios, each ratio paired with a
 * COM_AVG_OF counterpart, plus a year-end field. FIELDID_SET lists all 21 IDs, with each ratio
 * directly followed by its average and YEAR_END_AT last; the two offset constants are not in it.
 */
package com.valletro.comp.model;

public interface BankingFinRatio
{
	public static final int OFFSETSTART = 600;
	public static final int BANKINGFROFFSET = 1100;

	public static final int YEAR_END_AT = 1701;
	/**
	 * Each ratio and its average take consecutive values with the same leading digits, e.g.
	 * NET_INT_MARGIN 151707 and its average 151708, so a new pair needs the next two free numbers
	 * of one group.
	 */
	public static final int NET_INT_INCOME_DIVIDE_OP_INCOME = 151701;
	public static final int COM_AVG_OF_NET_INT_IN_DIVIDE_OP_INCOME = 151702;
	public static final int NET_FEE_AND_COM_IN_DIVIDE_OP_INCOME = 151703;
	public static final int COM_AVG_OF_NET_FEE_AND_COM_IN_DIVIDE_OP_INCOME = 151704;
	public static final int CAPTIAL_ADAQUACY = 101701;
	public static final int COM_AVG_OF_CAPTIAL_ADAQUACY = 101702;
	public static final int LIQ_FUND_DIVIDE_DEPOSITS = 151705;
	public static final int COM_AVG_OF_LIQ_FUND_DIVIDE_DEPOSITS = 151706;
	public static final int NET_INT_SPREAD = 101703;
	public static final int COM_AVG_OF_NET_INT_SPREAD = 101704;
	public static final int NET_INT_MARGIN = 151707;
	public static final int COM_AVG_OF_NET_INT_MARGIN = 151708;
	public static final int DEPOSIT_DIVIDE_ASSET_PCT = 101705;
	public static final int COM_AVG_OF_DEPOSIT_DIVIDE_ASSET_PCT = 101706;
	public static final int LOANS_DIVIDE_DEPOSITS_PCT = 101707;
	public static final int COM_AVG_OF_LOANS_DIVIDE_DEPOSITS_PCT = 101708;
	public static final int ROA = 101709;
	public static final int COM_AVG_OF_ROA = 101710;
	public static final int ROE = 101711;
	public static final int COM_AVG_OF_ROE = 101712;
	
	/**
	 * Order matters to anything indexing this array: a pair inserted mid-list shifts every later
	 * position, including YEAR_END_AT at index 20.
	 */
	public static final int[] FIELDID_SET = {
		NET_INT_INCOME_DIVIDE_OP_INCOME,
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
