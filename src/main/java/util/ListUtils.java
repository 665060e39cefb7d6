/*
 * Each method returns a new ArrayList, so callers can add or remove elements without touching the
 * array or collection they passed in.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builds mutable lists: empty, from given elements, from an array or from a collection.
 */
public final class ListUtils {

    private ListUtils() {
    }

    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... items) {
        // Sized to the element count so addAll does not have to grow it; a null varargs array
        // throws on items.length.
        ArrayList<T> list = new ArrayList<>(items.length);
        list.addAll(Arrays.asList(items));
        return list;
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> ArrayList<T> toArrayList(T[] items) {
        return newArrayList(items);
    }

    public static <T> ArrayList<T> toArrayList(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }
}
