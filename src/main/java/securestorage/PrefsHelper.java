/*
 * Reads and writes single values in the "secure_storage" preferences file. A read returns defValue
 * when the key is absent. Every write goes through commit, which saves synchronously and reports
 * success, so a failed write surfaces as StorageException naming the key.
 */
package securestorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private storage for broker settings: values are kept in the "secure_storage"
 * preferences (private to the app); a write that the storage does not accept throws
 * StorageException.
 */
public final class PrefsHelper {
    private static final String PREFS = "secure_storage";

    private PrefsHelper() {
    }

    private static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context c, String key, String defValue) {
        return prefs(c).getString(key, defValue);
    }

    public static int getInt(Context c, String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException from
        // SharedPreferences instead of returning defValue.
        return prefs(c).getInt(key, defValue);
    }

    public static boolean getBoolean(Context c, String key, boolean defValue) {
        return prefs(c).getBoolean(key, defValue);
    }

    public static void putString(Context c, String key, String value) throws StorageException {
        commit(prefs(c).edit().putString(key, value), key);
    }

    public static void putInt(Context c, String key, int value) throws StorageException {
        commit(prefs(c).edit().putInt(key, value), key);
    }

    public static void putBoolean(Context c, String key, boolean value) throws StorageException {
        commit(prefs(c).edit().putBoolean(key, value), key);
    }

    private static void commit(SharedPreferences.Editor editor, String key) throws StorageException {
        // commit blocks the calling thread until the value is written, unlike apply. That is what
        // lets a failure be reported here.
        if (!editor.commit()) {
            throw new StorageException("cannot write " + key);
        }
    }
}
