/*
 * Data master contract that looks up related security IDs, related futures IDs, a market index ID
 * and underlying IDs or codes from a formatted ID, stock ID or input string.
 */
package com.valletro.data;

public interface IDataRelationshipMaster extends IDataMaster {
	public String[] getAllRelatedSecurityId(CharSequence sFormattedID);

	public String[] getAllRelatedFutureSecurityId(CharSequence sFormattedID);

	public String getMarketIndexSecurityId(CharSequence sFormattedID);

	public String getUnderlyingSecurityId(CharSequence sFormattedID);

	public String getUnderlyingCode(String sInput);

	public String[] getAllRelatedStocks(String sStockID);
}
