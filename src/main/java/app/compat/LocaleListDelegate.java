package app.compat;

import java.util.Locale;

/**
 * The platform locale list behind a LocaleListCompat.
 */
interface LocaleListDelegate {
    Locale get(int index);

    boolean isEmpty();

    int size();

    String toLanguageTags();

    /** The wrapped platform object. */
    Object unwrap();
}
