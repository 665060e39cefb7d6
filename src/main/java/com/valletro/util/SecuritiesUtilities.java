/*
 * Holds one process-wide ISecurityUtilitiesProvider that must be set through setProvider before
 * getProvider is read; an unset provider is reported through ExceptionUtilities.throwNPE.
 */
package com.valletro.util;

import com.valletro.struc.IMarketConstants;

public class SecuritiesUtilities implements IMarketConstants {

	private static volatile ISecurityUtilitiesProvider gUniqueProvider = null;

	public static ISecurityUtilitiesProvider getProvider() {
		if (gUniqueProvider == null) {
			ExceptionUtilities.throwNPE("SecurityUtilities provider has not been set properly.");
		}
		return gUniqueProvider;
	}

	public static void setProvider(ISecurityUtilitiesProvider oProvider) {
		gUniqueProvider = oProvider;
	}
}
