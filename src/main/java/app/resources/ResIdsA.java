/*
 * Holds one integer resource identifier constant, resId, for other code to reference.
 */
package app.resources;

public final class ResIdsA {
    public static final int resId = 2130969443;
}
