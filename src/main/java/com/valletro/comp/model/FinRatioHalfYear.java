/*
 * Declares the half-year set of the FinRatio field IDs, with the same layout moved into the 1016xx
 * band: eight ratio/industry-average pairs one apart, plus a year-end ID of 1601. Two constant
 * names differ from their FinRatio counterparts (COM_AVG__OF_CURRENT_R_PCT and
 * COM_AVG_OF_DEBT_TO), so code that switches between the two interfaces by name must use these
 * spellings.
 */
package com.valletro.comp.model;

public interface FinRatioHalfYear {
	public static final int FRHALFYEAROFFSET = 1000;

	public static final int OFFSETSTART = 600;

	public static final int CURRENT_R_PCT = 101601; // 流动比率(%)

	public static final int COM_AVG__OF_CURRENT_R_PCT = 101602; // 流动比率(%)：行业平均

	public static final int QUICK_R_PCT = 101603; // 速动比率(%)

	public static final int COM_AVG_OF_QUICK_R_PCT = 101604; // 速动比率(%)：行业平均

	public static final int ROA = 101605; // 资产收益率(%)

	public static final int COM_AVG_OF_ROA = 101606; // 资产收益率(%)：行业平均

	public static final int ROE = 101607; // 股本权益收益(%)

	public static final int COM_AVG_OF_ROE = 101608; // 股本权益收益(%)：行业平均

	public static final int GROSS_PROFIT_MARGIN = 101609; // 毛利率(%)

	public static final int COM_AVG_GROSS_PROFIT_MARGIN = 101610; // 毛利率(%)：行业平均

	public static final int NET_PROFIT_MARGIN = 101611; // 净利润提(%)

	public static final int COM_AVG_OF_NET_PROFIT_MARGIN = 101612; // 净利润提(%)：行业平均

	public static final int PAYOUT_R_PCT = 101613; // 派息比率(%)

	public static final int COM_AVG_OF_PAYOUT_R_PCT = 101614; // 派息比率(%)：行业平均

	public static final int DEBT_TO_EQUITY_R_PCT = 101615; // 资产负债比率(%)

	public static final int COM_AVG_OF_DEBT_TO = 101616; // 资产负债比率(%)：行业平均

	public static final int YEAR_END_AT = 1601; // 年结于

	/**
	 * Keeps the same order and seventeen-entry length as FinRatio.FIELDID_SET, so an index means
	 * the same ratio in both arrays.
	 */
	public static final int FIELDID_SET[] = {
			CURRENT_R_PCT,
			COM_AVG__OF_CURRENT_R_PCT,
			QUICK_R_PCT,
			COM_AVG_OF_QUICK_R_PCT,
			ROA,
			COM_AVG_OF_ROA,
			ROE,
			COM_AVG_OF_ROE,
			GROSS_PROFIT_MARGIN,
			COM_AVG_GROSS_PROFIT_MARGIN,
			NET_PROFIT_MARGIN,
			COM_AVG_OF_NET_PROFIT_MARGIN,
			PAYOUT_R_PCT,
			COM_AVG_OF_PAYOUT_R_PCT,
			DEBT_TO_EQUITY_R_PCT,
			COM_AVG_OF_DEBT_TO,
			YEAR_END_AT
	};
}
