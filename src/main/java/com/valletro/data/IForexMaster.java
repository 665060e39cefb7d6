/*
 * Data master contract for reading a rate between two currencies and for setting rates from a
 * market code and a calculation mode.
 */
package com.valletro.data;

public interface IForexMaster extends IDataMaster {
	public float getFxRate(String sFromCurrency, String sToCurrency);

	// =============================================================

	/**
	 * @param sMarketCode
	 *            eg."HK"
	 * @param sFxRateCalMode
	 *            from Info/Code/MAP/StockBasicInfo
	 */
	public float setFxRate(String sMarketCode, String sFxRateCalMode);
}
