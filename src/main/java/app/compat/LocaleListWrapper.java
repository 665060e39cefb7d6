/*
 * LocaleListDelegate that forwards every call to a platform LocaleList, which unwrap exposes for
 * comparisons.
 */
package app.compat;

import android.os.LocaleList;

import java.util.Locale;

final class LocaleListWrapper implements LocaleListDelegate {
    private final LocaleList list;

    /**
     * The argument is cast at construction, so a non-LocaleList object fails here with
     * ClassCastException.
     */
    LocaleListWrapper(Object list) {
        this.list = (LocaleList) list;
    }

    @Override
    public Locale get(int index) {
        return list.get(index);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public String toLanguageTags() {
        return list.toLanguageTags();
    }

    @Override
    public Object unwrap() {
        return list;
    }

    @Override
    public boolean equals(Object other) {
        // Compares against the other delegate's unwrapped list, so equality and hashCode both
        // follow the platform list.
        return list.equals(((LocaleListDelegate) other).unwrap());
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
