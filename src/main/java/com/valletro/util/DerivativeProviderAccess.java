/*
 * getProvider always throws a NullPointerException through ExceptionThrower, so its return
 * statement is never reached.
 */
package com.valletro.util;

public class DerivativeProviderAccess {

    public static DerivativeProvider getProvider() {
        ExceptionThrower.throwNullPointer("DerivativeUtilities provider has not been set properly.");
        return null;
    }
}
