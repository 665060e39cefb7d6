package aatg;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the AATG broker's trading entry is enabled (on until the hub switches it off) and
 * whether the user has accepted its terms, kept in the app's preferences.
 */
public final class AatgBrokerSetup {
    private static final String PREFS = "broker_setup";
    private static final String KEY_ENABLED = "aatg_enabled";
    private static final String KEY_TERMS = "aatg_terms_accepted";

    private AatgBrokerSetup() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean isTermsAccepted(Context context) {
        return prefs(context).getBoolean(KEY_TERMS, false);
    }

    public static void setTermsAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(KEY_TERMS, accepted).apply();
    }
}
