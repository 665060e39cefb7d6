package com.valletro.util;

/**
 * This class provides some useful string handling functions.
 * 
 */
public class StringUtilities {
	/** An empty string */
	public static final String EMPTY_STRING = "";

	/** Singleton */
	private static StringUtilities m_singleton = new StringUtilities();

	protected StringUtilities() {
	}

	static StringUtilities getInstance() {
		return m_singleton;
	}

	/**
	 * Parse the given incoming string to a boolean. The string "T" (case sensitive) or any string accepted as
	 * true by Boolean.parseBoolean gives true; null or any other string gives false.
	 * 
	 * @param str
	 *            The string to be parse.
	 * 
	 * @return A boolean value according to the given input.
	 */
	public static boolean parseBoolean(String str){
		return getInstance().parseBool(str);
	}
	
	public static String concatD(String sPrefix, double[] adVal, String sSuffix, boolean bNoPresuffixOnLast) {
		return getInstance().concatD0(sPrefix, adVal, sSuffix, bNoPresuffixOnLast);
	}
	
	/**
	 * A null or empty array gives "". A null or empty prefix or suffix is skipped. With prefix
	 * "[", suffix "]," and the flag set, {1, 2} becomes "[1.0],2.0".
	 */
	String concatD0(String sPrefix, double[] adVal, String sSuffix, boolean bNoPresuffixOnLast) {
		if (adVal == null || adVal.length == 0) {
			return EMPTY_STRING;
		} else {
			boolean bIsEmptyPrefix = false;
			if (isEmpty(sPrefix)) {
				bIsEmptyPrefix = true;
			}
			boolean bIsEmptySuffix = false;
			if (isEmpty(sSuffix)) {
				bIsEmptySuffix = true;
			}
			StringBuilder oSb = new StringBuilder();
			int iLen = adVal.length;
			for (int i = 0; i < iLen; i++) {
				if (i == iLen - 1 && bNoPresuffixOnLast) {
					oSb.append(adVal[i]);
				} else {
					if (!bIsEmptyPrefix) {
						oSb.append(sPrefix);
					}
					oSb.append(adVal[i]);
					if (!bIsEmptySuffix) {
						oSb.append(sSuffix);
					}
				}
			}
			return oSb.toString();
		}
	}
	
	boolean parseBool(String str){
		// "T" matches case-sensitively. Boolean.parseBoolean accepts "true" in any case and
		// returns false for null.
		return (str != null && str.equals("T")) 
				|| Boolean.parseBoolean(str);
	}

	/**
	 * Parse the given incoming string to a double. An exception will be thrown
	 * if the input is not a valid string representation of a double.
	 * 
	 * @param str
	 *            The string to be parse.
	 * 
	 * @return A double value according to the given input.
	 * 
	 */
	public static double parseDouble(String str) {
		return getInstance().parseDouble(str, false);
	}
	
	double parseDouble(final String str, final boolean bSuppressException) {
		double parseDouble;
		try {
			// Double.parseDouble throws NullPointerException on null, which is not caught here
			// even when suppression is on.
			parseDouble = Double.parseDouble(str);
		} catch (NumberFormatException nfex) {
			if(!bSuppressException) {
				throw nfex;
			}
			// Double.MIN_VALUE is the smallest positive double, not a negative number.
			parseDouble = Double.MIN_VALUE;
		}
		return parseDouble;
	}

	/**
	 * Parse the given incoming string to a float. An exception will be thrown
	 * if the input is not a valid string representation of a float.
	 * 
	 * @param str
	 *            The string to be parse.
	 * 
	 * @return A float value according to the given input.
	 * 
	 */
	public static float parseFloat(String str) {
		return getInstance().parseFloat(str, false);
	}

	float parseFloat(String str, boolean bSuppressException){
		float parseFloat;
		try {
			parseFloat = Float.parseFloat(str);
		} catch (NumberFormatException nfex) {
			if (!bSuppressException) {
				throw nfex;
			}
			// Float.MIN_VALUE is the smallest positive float, not a negative number.
			parseFloat = Float.MIN_VALUE;
		}
		return parseFloat;
	}

	/**
	 * Parse the given incoming string to a long. An exception will be thrown
	 * if the input is not a valid string representation of a long.
	 * 
	 * @param str
	 *            The string to be parse.
	 * 
	 * @return A long value according to the given input.
	 * 
	 */
	public static long parseLong(final String str) {
		// Suppression is off, so lDefault is never returned on this path.
		return getInstance().parseLong(str, false, Long.MIN_VALUE);
	}
	
	public static long parseLong(final String str, final long lDefault) {
		return getInstance().parseLong(str, true, lDefault);
	}

	protected long parseLong(final String str, final boolean bSuppressException, final long lDefault) {
		try {
			// Long.parseLong throws NumberFormatException for null, so null yields lDefault when
			// suppression is on.
			return Long.parseLong(str);
		} catch (NumberFormatException nfex) {
			if (!bSuppressException) {
				throw nfex;
			}
		}
		return lDefault;
	}

	/**
	 * Parse the given incoming string to an integer. An exception will be
	 * thrown if the input is not a valid string representation of an integer.
	 * 
	 * @param str
	 *            The string to be parse.
	 * 
	 * @return An integer value according to the given input.
	 * 
	 */
	public static final int parseInteger(String str) {
		return getInstance().parseInteger(str, false, Integer.MIN_VALUE);
	}
	
	public static final int parseInteger(String str, int iDefault) {
		return getInstance().parseInteger(str, true, iDefault);
	}
	
	public static int parsePostiveInteger(String str, int iDefault){
		// Suppression is off, so a malformed string throws and iDefault is never returned. Any
		// negative result throws IllegalArgumentException.
		return getInstance().parsePositiveIntegerImpl(str, false, iDefault);
	}
	
	protected int parsePositiveIntegerImpl(String str, boolean bSuppressException, int iDefault){
		int iResult = parseInteger(str, bSuppressException, iDefault);
		if(iResult < 0){
			throw new IllegalArgumentException(iResult + " Less than zero");
		}
		return iResult;
	}

	protected int parseInteger(final String str, final boolean bSuppressException, final int iDefault) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException nfex) {
			if (!bSuppressException) {
				throw nfex;
			}
		}
		return iDefault;
	}

	/**
	 * Return true if the specified character sequence is <code>null</code>, has
	 * a length of zero or equals to an empty string(""). Otherwise it returns
	 * <code>false</code>.
	 * 
	 * @param str
	 *            The String to check.
	 * @return Returns true if the specified character sequence is
	 *         <code>null</code>, has a length of zero or equals to an empty
	 *         string(""). Otherwise it returns <code>false</code>.
	 * 
	 */
	public static boolean isEmpty(String str) {
		return getInstance().isEmptyImpl(str);
	}

	/**
	 * Return true if the specified character sequence is <code>null</code>, has
	 * a length of zero or equals to an empty string(""). Otherwise it returns
	 * <code>false</code>.
	 * 
	 * @param cs
	 *            The CharSequence to check.
	 * @return Returns true if the specified character sequence is
	 *         <code>null</code>, has a length of zero or equals to an empty
	 *         string(""). Otherwise it returns <code>false</code>.
	 * 
	 */
	public static boolean isEmpty(final CharSequence cs) {
		return getInstance().isEmptyImpl(cs);
	}
	
	boolean isEmptyImpl(String str){
		return str == null || str.length() == 0 || str.equals(EMPTY_STRING);
	}
	
	boolean isEmptyImpl(final CharSequence cs){
		return cs == null || cs.length() == 0 || cs.equals(EMPTY_STRING);
	}
	
	public static String fixCRLF(final String str){
		return getInstance().fixCRLFImpl(str);
	}
	
	protected String fixCRLFImpl(String str){
		// Precondition: str is non-null and non-empty, because charAt(iLen - 1) has no guard. A
		// string already ending in \n or \r is returned unchanged.
		final int iLen = str.length();
		if(str.charAt(iLen - 1) == '\n' || str.charAt(iLen - 1) == '\r'){
			return str;
		}else{
			// The capacity leaves room for the two appended characters.
			return new StringBuilder(iLen + 3)
						.append(str)
						.append('\r')
						.append('\n')
						.toString();
		}
	}
	
	protected String buildThrowableImpl(final String sPrefix, final Throwable t){
		// The size hint allows about 30 characters per stack frame. For example, a 10-character
		// prefix and 20 frames give 610. sPrefix must be non-null.
		int iGuessLen = sPrefix.length() + (t != null ? t.getStackTrace().length * 30 : 0);
		StringBuilder oSb = new StringBuilder(iGuessLen);
		oSb.append(sPrefix);
		if (t != null) {
			// A null message is appended as the text "null".
			oSb.append('\n').append(t.getMessage()).append('\n');
			StackTraceElement[] aTraces = t.getStackTrace();
			for (StackTraceElement trace: aTraces) {
				oSb.append(trace.toString()).append('\n');
			}
		}
		return oSb.toString();
	}
	
	public static String buildThrowable(String sPrefix, Throwable t){
		return getInstance().buildThrowableImpl(sPrefix, t);
	}

}
