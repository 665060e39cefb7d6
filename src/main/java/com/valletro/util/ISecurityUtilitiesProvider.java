/*
 * Defines yes/no classification of formatted security codes, lookup of a security name for a
 * locale byte, and market detection. It extends IMarketConstants.
 */
package com.valletro.util;

import com.valletro.struc.IMarketConstants;

/**
 * Answers security related questions about formatted security codes.<br>
 * <br>
 * 
 */
public interface ISecurityUtilitiesProvider extends IMarketConstants {
	
	boolean isWarrant(CharSequence csFormattedCode);

	boolean isCBBC(CharSequence csFormattedCode);

	boolean isWarrantOrCBBC(CharSequence csFormattedCode);

	boolean isFutures(CharSequence csFormattedCode);

	boolean isOptions(CharSequence csFormattedCode);

	boolean isHKCategory(CharSequence csFormattedCode);

	boolean isCNCategory(CharSequence csFormattedCode);

	boolean isIndex(CharSequence csFormattedCode);

	boolean isStock(CharSequence csFormattedCode);

	boolean isAHStock(CharSequence csFormattedCode);

	boolean isFund(CharSequence csFormattedStockId);

	boolean isBond(CharSequence csFormattedCode);

	boolean isValidSecurity(CharSequence csFormattedStockId);
	
	CharSequence getSecurityName(CharSequence csFormattedCode, byte bLocale);

	/**
	 * The default implementation recognises the HK, SZ, SH and US suffixes after a dot.
	 */
	MarketType determineMarket(CharSequence icStockId, MarketType mkDef);

}
