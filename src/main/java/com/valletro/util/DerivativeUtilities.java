/*
 * Holds one process-wide IDerivativeUtilitiesProvider in a volatile field. setProvider must run
 * before getProvider, which otherwise calls the NPE helper.
 */
package com.valletro.util;

public class DerivativeUtilities {
	
	private static volatile IDerivativeUtilitiesProvider gUniqueProvider;

	public static IDerivativeUtilitiesProvider getProvider(){
		if(gUniqueProvider == null){
			ExceptionUtilities.throwNPE("DerivativeUtilities provider has not been set properly.");
		}
		return gUniqueProvider;
	}
	
	public static void setProvider(IDerivativeUtilitiesProvider oProvider){
		gUniqueProvider = oProvider;
	}
}
