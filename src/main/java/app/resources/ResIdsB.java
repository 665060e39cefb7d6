/*
 * Holds a single integer resource identifier constant, resId, used elsewhere by reference.
 */
package app.resources;

public final class ResIdsB {
    public static final int resId = 2131165653;
}
