/*
 * Holds one process-wide SymbolChecker in a volatile static field. getProvider routes an unset
 * provider to ExceptionThrower.throwNullPointer instead of returning null.
 */
package com.valletro.util;

public class SecurityProviders {

    private static volatile SymbolChecker provider;

    public static SymbolChecker getProvider() {
        if (provider == null) {
            ExceptionThrower.throwNullPointer("SecurityUtilities provider has not been set properly.");
        }
        return provider;
    }

    public static void setProvider(SymbolChecker provider) {
        SecurityProviders.provider = provider;
    }
}
