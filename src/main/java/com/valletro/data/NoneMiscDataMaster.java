/*
 * Misc data master that does nothing: initData reports failure, rates and spreads are zero, and
 * the dispose calls are empty.
 */
package com.valletro.data;

public class NoneMiscDataMaster implements IMiscDataMaster {

	@Override
	public float[] getAskSpread(float fAsk) {
		// Five copies of the input, e.g. 10.5 gives {10.5, 10.5, 10.5, 10.5, 10.5}, so any slot
		// read equals the given ask.
		return new float[] { fAsk, fAsk, fAsk, fAsk, fAsk };
	}

	@Override
	public float[] getBidSpread(float fBid) {
		return new float[] { fBid, fBid, fBid, fBid, fBid };
	}

	@Override
	public float getFxRateIniRate(String sSection, String oOption) {
		return 0;
	}

	@Override
	public float getSpreadMISC(float fPrice, int iMarketID) {
		return 0;
	}

	@Override
	public boolean initData(String sAbsoluteZipPath) {
		return false;
	}

	@Override
	public void setDisposeSpreadHKBin() {
	}

	@Override
	public void setDisposeSpreadCNBin() {
	}

}
