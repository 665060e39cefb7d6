/*
 * Returns the layout direction, left-to-right or right-to-left, that Android's TextUtils derives
 * for a locale.
 */
package app.locale;

import android.text.TextUtils;

import java.util.Locale;

public final class LocaleDirection {

    public static int getLayoutDirection(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
