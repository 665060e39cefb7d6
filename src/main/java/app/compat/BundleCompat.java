/*
 * Reads Parcelable values from a Bundle with a type check across Android versions: from API 34 the
 * typed Bundle getters are used, earlier versions use the untyped ones.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public final class BundleCompat {

    public static <T> T getParcelable(Bundle in, String key,
                                      Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= 34) {
            return BundleApi33.getParcelable(in, key, clazz);
        }
        Parcelable parcelable = in.getParcelable(key);
        // A missing key and a value of another class both give null instead of an exception.
        if (clazz.isInstance(parcelable)) {
            return (T) parcelable;
        }
        return null;
    }

    @SuppressLint({"ConcreteCollection", "NullableCollection"})
    public static <T> ArrayList<T> getParcelableArrayList(Bundle in,
                                                          String key, Class<? extends T> clazz) {
        if (Build.VERSION.SDK_INT >= 34) {
            return BundleApi33.getParcelableArrayList(in, key, clazz);
        }
        // Below API 34 list elements are not checked against clazz; a mismatch surfaces only as
        // ClassCastException when an element is used.
        return (ArrayList<T>) in.getParcelableArrayList(key);
    }

    static class BundleApi33 {
        static <T> T getParcelable(Bundle in, String key, Class<T> clazz) {
            return in.getParcelable(key, clazz);
        }

        static <T> ArrayList<T> getParcelableArrayList(
                Bundle in, String key, Class<? extends T> clazz) {
            return in.getParcelableArrayList(key, clazz);
        }
    }
}
