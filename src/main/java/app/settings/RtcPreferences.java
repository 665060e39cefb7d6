/*
 * Reads and writes the "bocm_rtc" boolean through PrefsHelper, passing false as the default when
 * reading. A StorageException while writing is logged and swallowed, so callers never see the
 * failure.
 */
package app.settings;

import android.content.Context;

import securestorage.PrefsHelper;
import securestorage.StorageException;
import app.util3.Logger2;

public class RtcPreferences {
    private static final String TAG = "a";

    public static boolean isRtcEnabled(Context applicationContext) {

        return PrefsHelper.getBoolean(applicationContext, "bocm_rtc", false);
    }

    public static void setRtcEnabled(Context applicationContext, boolean rtcEnabled) {
        try {
            PrefsHelper.putBoolean(applicationContext, "bocm_rtc", rtcEnabled);
        } catch (StorageException e) {
            Logger2.error(TAG, e);
        }
    }
}
