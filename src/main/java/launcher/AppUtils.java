package launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a broker's app: by deep link, or its store listing, falling back to the broker's own
 * install page when no app takes the link.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** The store listing of packageName; without a store app, installAppUrl in the browser. */
    public static void openAppStore(Activity activity, String packageName, String installAppUrl) {
        if (!TextUtils.isEmpty(packageName) && open(activity, "market://details?id=" + packageName)) {
            return;
        }
        if (!TextUtils.isEmpty(installAppUrl)) {
            open(activity, installAppUrl);
        }
    }

    /** The deep link url; when no installed app takes it, installAppUrl instead. */
    public static void openDeepLink(Activity activity, String url, String installAppUrl) {
        if (!TextUtils.isEmpty(url) && open(activity, url)) {
            return;
        }
        if (!TextUtils.isEmpty(installAppUrl)) {
            open(activity, installAppUrl);
        }
    }

    private static boolean open(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
