/*
 * Keeps one default broker code per market under its own key in the "broker_prefs" file. The
 * getters return null when the key is absent. The setters store the code, and clearing removes the
 * key so the getter returns null again. Writes use apply, which updates the in-memory values at
 * once and saves to disk in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The default broker chosen for each market (HK, US, CN), kept in the app's preferences; null
 * when none was chosen.
 */
public final class BrokerPrefs {
    private static final String PREFS = "broker_prefs";
    private static final String KEY_HK = "default_broker_hk";
    private static final String KEY_US = "default_broker_us";
    private static final String KEY_CN = "default_broker_cn";

    private BrokerPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        // Opening the file through the application context makes every caller, whatever context it
        // passes, read and write the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getHkBroker(Context context) { return prefs(context).getString(KEY_HK, null); }

    public static String getUsBroker(Context context) { return prefs(context).getString(KEY_US, null); }

    public static String getCnBroker(Context context) { return prefs(context).getString(KEY_CN, null); }

    /**
     * A null code passed to putString has the same effect as removing the key, like the clear
     * methods.
     */
    public static void setHkBroker(Context context, String code) { prefs(context).edit().putString(KEY_HK, code).apply(); }

    public static void setUsBroker(Context context, String code) { prefs(context).edit().putString(KEY_US, code).apply(); }

    public static void setCnBroker(Context context, String code) { prefs(context).edit().putString(KEY_CN, code).apply(); }

    public static void clearHkBroker(Context context) { prefs(context).edit().remove(KEY_HK).apply(); }

    public static void clearUsBroker(Context context) { prefs(context).edit().remove(KEY_US).apply(); }

    public static void clearCnBroker(Context context) { prefs(context).edit().remove(KEY_CN).apply(); }
}
