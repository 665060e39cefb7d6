/*
 * Declares integer field IDs for annual financial ratios, in eight pairs where each ratio's ID is
 * followed by its industry-average ID one higher (101501/101502 up to 101515/101516), plus a
 * year-end ID. FIELDID_SET gathers all seventeen IDs in that order, so callers can walk every
 * ratio in one loop.
 */
package com.valletro.comp.model;

public interface FinRatio
{
	public static final int FRINFOOFFSET = 900;

	public static final int OFFSETSTART = 600;

	public static final int CURRENT_R_PCT = 101501; // 流动比率(%)

	public static final int COM_AVG_OF_CURRENT_R_PCT = 101502; // 流动比率(%)：行业平均

	public static final int QUICK_R_PCT = 101503; // 速动比率(%)

	public static final int COM_AVG_OF_QUICK_R_PCT = 101504; // 速动比率(%)：行业平均

	public static final int ROA = 101505; // 资产收益率(%)

	public static final int COM_AVG_OF_ROA = 101506; // 资产收益率(%)：行业平均

	public static final int ROE = 101507; // 股本权益收益(%)

	public static final int COM_AVG_OF_ROE = 101508; // 股本权益收益(%)：行业平均

	public static final int GROSS_PROFIT_MARGIN = 101509; // 毛利率(%)

	public static final int COM_AVG_GROSS_PROFIT_MARGIN = 101510; // 毛利率(%)：行业平均

	public static final int NET_PROFIT_MARGIN = 101511; // 净利润提(%)

	public static final int COM_AVG_OF_NET_PROFIT_MARGIN = 101512; // 净利润提(%)：行业平均

	public static final int PAYOUT_R_PCT = 101513; // 派息比率(%)

	public static final int COM_AVG_OF_PAYOUT_R_PCT = 101514; // 派息比率(%)：行业平均

	public static final int DEBT_TO_EQUITY_R_PCT = 101515; // 资产负债比率(%)

	public static final int COM_AVG_OF_DEBT_TO_EQUITY_R_PCT = 101516; // 资产负债比率(%)：行业平均

	/**
	 * Sits outside the 1015xx band of the other IDs: 101501 minus 100000 gives this value, 1501.
	 * Code that checks IDs by numeric range must handle it apart from the ratios.
	 */
	public static final int YEAR_END_AT = 1501; // 年结于

	/**
	 * Order is ratio, then its average, then YEAR_END_AT last. Callers that pair entries by
	 * position rely on this order.
	 */
	public static final int FIELDID_SET[] = {
			CURRENT_R_PCT,
			COM_AVG_OF_CURRENT_R_PCT,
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
			COM_AVG_OF_DEBT_TO_EQUITY_R_PCT,
			YEAR_END_AT
	};
}
