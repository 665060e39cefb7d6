/*
 * Holds mutable process-wide static settings; AadcConfigLoader rebuilds its cached resources
 * whenever currentGeneration differs from the generation it loaded.
 */
package app.aadc;

public class AadcSettings {

    public enum Market{
        HK,
        SHA,
        SZA,
        NA
    }

    public static final String[] languageCodes = new String[]{
            "en",
            "sc",
            "tc"
    };

    public static int pendingLanguage = 0;
    public static int currentGeneration = 0;
    public static boolean defaultEnabled = true;

    public static String appPackage = "com.valletro.aadc";
}
