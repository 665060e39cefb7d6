package device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Identifies this installation of the app to its servers.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * "name/version (Android release; model)", e.g. "MWinner/1.0 (Android 15; Pixel 8)". An unknown
     * version is written as 0.
     */
    public static String buildAppId(Context context, String appName) {
        String version = "0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keeps 0
        }
        return appName + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
