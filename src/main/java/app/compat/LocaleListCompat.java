/*
 * Immutable locale list that delegates every query, equality and hash to a LocaleListWrapper
 * around a platform LocaleList. Instances come from wrap, forLocales or forLanguageTags;
 * forLanguageTags parses a comma-separated tag string and builds the list through forLocales.
 */
package app.compat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {

    /**
     * Created when the class loads and shared by every getEmpty call, including forLanguageTags
     * with null or empty input.
     */
    private static final LocaleListCompat sEmptyLocaleList = forLocales(new Locale[0]);

    private final LocaleListDelegate impl;

    private LocaleListCompat(LocaleListDelegate impl) {
        this.impl = impl;
    }

    public static LocaleListCompat forLocales(Locale... locales) {
        return wrap(LocaleListApi.create(locales));
    }

    public static LocaleListCompat forLanguageTags(String tags) {
        if (tags == null || tags.isEmpty()) {
            return getEmpty();
        }
        // Limit -1 keeps empty entries, so "en,,fr" yields three locales; the platform LocaleList
        // rejects repeated locales, so "en,en" throws IllegalArgumentException.
        String[] tagArray = tags.split(",", -1);
        int count = tagArray.length;
        Locale[] locales = new Locale[count];
        for (int i = 0; i < count; i++) {
            locales[i] = LocaleTags.parseLanguageTag(tagArray[i]);
        }
        return forLocales(locales);
    }

    public static LocaleListCompat getEmpty() {
        return sEmptyLocaleList;
    }

    public static LocaleListCompat wrap(LocaleList locales) {
        return new LocaleListCompat(new LocaleListWrapper(locales));
    }

    public Locale get(int index) {
        return impl.get(index);
    }

    public boolean isEmpty() {
        return impl.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal when their wrapped platform lists are equal.
        return other instanceof LocaleListCompat
                && impl.equals(((LocaleListCompat) other).impl);
    }

    public int size() {
        return impl.size();
    }

    public String toLanguageTags() {
        return impl.toLanguageTags();
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    static class LocaleTags {
        private static final Locale[] PSEUDO_LOCALES = {
                new Locale("en", "XA"), new Locale("ar", "XB")
        };

        static Locale parseLanguageTag(String languageTag) {
            return Locale.forLanguageTag(languageTag);
        }
    }

    static class LocaleListApi {
        static LocaleList create(Locale... locales) {
            return new LocaleList(locales);
        }
    }
}
