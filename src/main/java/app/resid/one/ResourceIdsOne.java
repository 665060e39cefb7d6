/*
 * Exposes one fixed integer resource ID constant.
 */
package app.resid.one;

public final class ResourceIdsOne {
    public static final int resId = 2131231087;
}
