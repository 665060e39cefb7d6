// Stand-in for the old GCM client library (gcm.jar, an Android SDK extra never on Maven): registration ids are
// kept in the app's preferences as the library kept them; nothing registers with a server here.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).apply();
    }
}
