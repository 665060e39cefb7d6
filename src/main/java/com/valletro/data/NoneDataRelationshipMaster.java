/*
 * Relationship master whose every lookup returns null rather than an empty array or string, so
 * callers using it must be ready for null results.
 */
package com.valletro.data;

public class NoneDataRelationshipMaster implements IDataRelationshipMaster {

	@Override
	public String[] getAllRelatedSecurityId(CharSequence sFormattedID) {
		return null;
	}

	@Override
	public String[] getAllRelatedFutureSecurityId(CharSequence sFormattedID) {
		return null;
	}

	@Override
	public String getMarketIndexSecurityId(CharSequence sFormattedID) {
		return null;
	}

	@Override
	public String getUnderlyingSecurityId(CharSequence sFormattedID) {
		return null;
	}

	@Override
	public String getUnderlyingCode(String sInput) {
		return null;
	}

	@Override
	public String[] getAllRelatedStocks(String sStockID) {
		return null;
	}

}
