/*
 * Exposes three fixed integer resource ID constants, each named after its own value.
 */
package app.resid.two;

public final class ResourceIdsTwo {
    public static final int id_2131428122 = 2131428122;
    public static final int id_2131429984 = 2131429984;
    public static final int id_2131431391 = 2131431391;
}
