/*
 * Lookup table that turns a language index 0 to 2 into a Lang code.
 */
package app.trading2;

public class LanguageCodes {
    public static final String[] languageCodes = {
            "en",
            "sc",
            "tc"
    };
}
