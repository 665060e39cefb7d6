/*
 * Answers every access query with a fixed value and keeps no state. It returns no news source IDs,
 * allows every security, and refuses every market.
 */
package com.valletro.core;

import com.valletro.struc.IMarketConstants;

public class AccessControlNone implements IAccessControl {

	@Override
	public short[] getAuthenticatedGeneralNewsSourceID() {
		return new short[0];
	}

	@Override
	public short[] getAuthenticatedAllNewsSourceID() {
		return new short[0];
	}

	@Override
	public boolean isSecurityAccessible(String sFormattedStockId) {
		// Returns true whatever ID is given, including null.
		return true;
	}

	@Override
	public short[] getNewsSrcIDByNewsSrcKey(String[] aSrcKeyList) {
		return new short[0];
	}

	@Override
	public boolean isSecurityMarketAccessible(IMarketConstants.MarketType mkType) {
		return false;
	}

}
