package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last trade config document the app downloaded, with its version, in the app's
 * preferences.
 */
public class ConfigStorage {
    private static final String PREFS = "trade_config";

    public static void save(Context context, String version, String json) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("version", version).putString("json", json).apply();
    }
}
