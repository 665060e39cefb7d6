/*
 * Shared Locale constants; DEFAULT_CHINESE aliases the simplified-China locale, and JAPAN reuses
 * the JDK's language-only Japanese locale.
 */
package app.core;

import java.util.Locale;

public interface Locales {
    Locale HONG_KONG = new Locale("zh", "HK");
    Locale SIMPLIFIED_CHINA = new Locale("zh", "CN");
    Locale US_ENGLISH = new Locale("en", "US");
    Locale JAPAN = Locale.JAPANESE;

    Locale DEFAULT_CHINESE = SIMPLIFIED_CHINA;
}
