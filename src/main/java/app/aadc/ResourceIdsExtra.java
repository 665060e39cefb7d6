/*
 * Exposes fixed integer resource ID constants, each named after its own value.
 */
package app.aadc;

public final class ResourceIdsExtra {
    public static final int id_2132083015 = 2132083015;
    public static final int id_2132083016 = 2132083016;
    public static final int id_2132083018 = 2132083018;
}
