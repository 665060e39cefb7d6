/*
 * Collects constants for chart errors: two public byte arrays of seven and six values, and message
 * keys under the mdf.chart.ERR prefix, one for each failure kind such as an invalid response,
 * invalid data, an unsupported request, or a timeout.
 */
package com.valletro.dataManager;

public class ChartErrorKeys {
	public static final byte[] codesFirst = { 50, 51, 52, 53, 54, 57, 55 };
	public static final byte[] codesSecond = { 56, 69, 68, 58, 59, 60 };

	/**
	 * Each key is a CharSequence constant, so callers can pass it on unchanged.
	 */
	public static final CharSequence responseError =
		"mdf.chart.ERR.response";
	public static final CharSequence invalidDataError =
		"mdf.chart.ERR.invalidData";
	public static final CharSequence notSupportedIndicatorError =
		"mdf.chart.ERR.notSupportedIndicator";
	public static final CharSequence notSupportedDataPeriodError =
		"mdf.chart.ERR.notSupportedDataPeriod";
	public static final CharSequence notSupportedPeriodError =
		"mdf.chart.ERR.notSupportedPeriod";
	public static final CharSequence notSupportedSecurityTypeError =
		"mdf.chart.ERR.notSupportedSecurityType";
	public static final CharSequence notSupportedMarketError =
		"mdf.chart.ERR.notSupportedMarket";
	public static final CharSequence notSupportedSecurityError =
		"mdf.chart.ERR.notSupportedSecurity";
	public static final CharSequence timeoutError =
		"mdf.chart.ERR.timeout";
}
