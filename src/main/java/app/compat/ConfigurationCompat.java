/*
 * Returns a configuration's locale list wrapped as LocaleListCompat; Configuration.getLocales
 * needs API 24 or later.
 */
package app.compat;

import android.content.res.Configuration;
import android.os.LocaleList;

public final class ConfigurationCompat {

    public static LocaleListCompat getLocales(Configuration config) {
        return LocaleListCompat.wrap(ConfigurationApi24.getLocales(config));
    }

    static class ConfigurationApi24 {
        static LocaleList getLocales(Configuration config) {
            return config.getLocales();
        }
    }
}
