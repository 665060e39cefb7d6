/*
 * Data master contract for loading data from a zip path, reading configured rates, computing price
 * spreads per market, and disposing of HK and CN spread data.
 */
package com.valletro.data;

public interface IMiscDataMaster extends IDataMaster {
	public boolean initData(String sAbsoluteZipPath);

	public float getFxRateIniRate(String sSection, String oOption);

	// ===============================

	public float getSpreadMISC(float fPrice, int iMarketID);

	public float[] getAskSpread(float fAsk);

	public float[] getBidSpread(float fBid);

	public void setDisposeSpreadHKBin();

	public void setDisposeSpreadCNBin();
}
