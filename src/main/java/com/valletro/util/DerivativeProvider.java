/*
 * Marker interface with no members, used as the return type of
 * DerivativeProviderAccess.getProvider.
 */
package com.valletro.util;

public interface DerivativeProvider {
}
