/*
 * Answers classification questions about formatted security codes, mostly with fixed default
 * answers. Only isFutures and determineMarket look at the code itself: isFutures tests the first
 * character, and determineMarket reads the text after a dot, which isHKCategory reuses.
 * isWarrantOrCBBC is final and combines the two overridable checks, so subclasses change it only
 * through those.
 */
package com.valletro.util;

import com.valletro.struc.IMarketConstants;

/**
 * Default implementation for {@link ISecurityUtilitiesProvider}<br>
 * <br>
 * 
 */
public class DefaultSecuritiesUtilitiesProvider implements ISecurityUtilitiesProvider {

	@Override
	public boolean isWarrant(CharSequence csFormattedCode) {
		return false;
	}

	@Override
	public boolean isCBBC(CharSequence csFormattedCode) {
		return false;
	}

	@Override
	public final boolean isWarrantOrCBBC(CharSequence csFormattedCode) {
		// Short-circuits, so isCBBC is not called when isWarrant already returns true.
		return isWarrant(csFormattedCode) || isCBBC(csFormattedCode);
	}

	@Override
	public boolean isFutures(CharSequence csFormattedCode) {
		// True only for a non-null, non-empty code whose first character is '2'.
		return csFormattedCode!=null && csFormattedCode.length()>0 && csFormattedCode.charAt(0)=='2';
	}

	@Override
	public boolean isOptions(CharSequence csFormattedCode) {
		return false;
	}

	@Override
	public boolean isHKCategory(CharSequence csFormattedCode) {
		// Gives true only when determineMarket finds an HK suffix.
		return determineMarket(csFormattedCode, MarketType.UNDEFINED) == MarketType.HK;
	}

	@Override
	public boolean isCNCategory(CharSequence csFormattedCode) {
		// The false return is reached only if the helper call returns normally.
		ExceptionUtilities.throwUnsupportedOp("Unsupported #isCNCategory(CharSequence cs)");
		return false;
	}

	@Override
	public boolean isIndex(CharSequence csFormattedCode) {
		return false;
	}

	@Override
	public boolean isStock(CharSequence csFormattedCode) {
		return false;
	}

	@Override
	public boolean isAHStock(CharSequence csFormattedCode) {
		return true;
	}

	@Override
	public boolean isFund(CharSequence csFormattedStockId) {
		ExceptionUtilities.throwUnsupportedOp("Unsupported #isFund(CharSequence cs)");
		return false;
	}

	@Override
	public boolean isBond(CharSequence csFormattedStockId) {
		ExceptionUtilities.throwUnsupportedOp("Unsupported #isBound(CharSequence cs)");
		return false;
	}

	@Override
	public boolean isValidSecurity(CharSequence csFormattedStockId) {
		return true;
	}


	@Override
	public CharSequence getSecurityName(CharSequence csFormattedCode, byte bLocale) {
		return "";
	}

	@Override
	public MarketType determineMarket(CharSequence csFormattedCode, MarketType mkDef) {
		if (!StringUtilities.isEmpty(csFormattedCode)) {
			int iLen = csFormattedCode.length();
			// Scans from the end, so the last dot is tried first. For example, "0005.HK" finds the
			// dot at index 4, and the suffix "HK" gives MarketType.HK.
			for (int i = iLen - 1; i >= 0; i--) {
				if (csFormattedCode.charAt(i) == '.') {
					CharSequence csMarket = csFormattedCode.subSequence(i + 1, iLen);
					// The suffix must equal the whole remainder after the dot. When it does not
					// match, the scan moves on to earlier dots.
					if ("HK".equals(csMarket)) {
						return MarketType.HK;
					} else if ("SZ".equals(csMarket)) {
						return MarketType.SZ;
					} else if ("SH".equals(csMarket)) {
						return MarketType.SH;
					} else if ("US".equals(csMarket)) {
						return MarketType.US;
					}
				}
			}
		}
		// Reached for empty input, for input with no dot, and when no suffix is recognised.
		return MarketType.UNDEFINED;
	}

}
