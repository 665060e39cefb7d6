package com.valletro.util;

import java.util.ResourceBundle;

/**************************************************************************
 * <p>
 * This class provides static functions for internationalization support.
 * </p>
 **************************************************************************/
public class I18NUtilities {

	/**************************************************************************
	 * Merge the strings using the character as the separator. This is an easy
	 * way to append the strings together, however the position will not be
	 * properly translated in languages other than English.
	 *
	 * <p/>
	 * Reserved words are appended as they are, other strings are looked up in
	 * the resource bundle. The separator is not added after the last string.
	 *
	 * @param resBundle
	 *            resources
	 * @param sSeparator
	 *            separator
	 * @param astrings
	 *            strings
	 * @return merged
	 **************************************************************************/
	public static String merge(ResourceBundle resBundle, String sSeparator, String... astrings) {

		if (astrings.length == 0) {
			return "";
		} else {
			String sResult;
			String[] replacable = astrings;
			
			int iLen = replacable.length;
			
			StringBuilder osb = new StringBuilder();
			for (int i = 0; i < iLen; i++) {
				
				String sVal = replacable[i];
				// Null entries and their separator are skipped. A trailing null still leaves a
				// separator after the previous text, so {"a", null} ends with one.
				if (sVal != null) {
					// Parentheses are appended literally. Every other string is a resource key,
					// and a missing key makes getString throw MissingResourceException.
					if (isReservedWords(sVal)) {
						osb.append(sVal);
					} else {
						osb.append(resBundle.getString(sVal));
					}
					
					//only add separator if not at the last position.
					if (i != replacable.length - 1
							&& (sSeparator != null || "".equals(sSeparator))) {
									osb.append(sSeparator);
					}
				}
			}
			sResult = osb.toString();
			return sResult;
		}
	}

	/**************************************************************************
	 *
	 * @param s
	 *            s
	 * @return is reserved or not
	 **************************************************************************/
	static boolean isReservedWords(String s) {
		// Only "(" and ")" are reserved.
		return s.equals("(") || s.equals(")");
	}

}
