/*
 * Reports screens, color-theme choices and tagged events to Firebase Analytics. Screen and theme
 * reports first refresh the user properties app_lang, user_type and device_screen_width. Screen
 * titles have the shape buildPagePrefix returns followed by a name. The part before "___" is a
 * page path whose "en", "sc" and "rt" substrings set the language and user type, and the part
 * after it becomes the event name. setEnabled(false) turns each log method into a no-op.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.AppExtensionsKt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

/**
 * Sends page views, events and user properties to Firebase Analytics
 */
public class AnalyticsTracker {
    /**
     * Either "_ROOT" or empty, fixed in the constructor and appended to user_type so rooted
     * devices form their own groups.
     */
    private String rootTag = "";
    private boolean enabled = true;
    /**
     * Held weakly so the tracker does not keep an activity alive; it supplies resources,
     * orientation and the activity for setCurrentScreen.
     */
    private WeakReference<Context> contextRef;
    private FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context) {
        contextRef = new WeakReference<Context>(context);
        analytics = FirebaseAnalytics.getInstance(context);
        rootTag = AppUtils.isRooted(context) ? "_ROOT" : "";
    }

    private void updateUserProperties(int langId, boolean isRT) {
        String langCode = (langId == 0) ? "EN" : (langId == 1) ? "SC" : "TC";

        analytics.setUserProperty("app_lang", langCode);
        // langId 0 gives "EN", 1 gives "SC", anything else "TC". Example: langId 1 with isRT true
        // on a rooted device gives user_type "RT_SC_ROOT".
        analytics.setUserProperty("user_type", ((isRT) ? "RT" : "BMP")+ "_" + langCode + rootTag);

        analytics.setUserProperty("device_screen_width", AppExtensionsKt.getScreenWidthBucket(contextRef.get().getResources()));
    }

    private void updateUserPropertyFromPath(String path) {
        AppUtils.logMessage("GoogleTracker", "[updateUserProperty] path: " + path);
        // An empty or null path falls back to "TC" and non-RT, giving user_type "BMP_TC" plus the
        // root suffix.
        if (TextUtils.isEmpty(path)) {
            updateUserProperties(2, false);
            return;
        }
        // Substrings are tested in order, so "en" wins over "sc"; e.g. "sc_rt_home" gives langId 1
        // and isRT true.
        int langId = (path.contains("en")) ? 0 : (path.contains("sc")) ? 1 : 2;
        boolean isRT = path.contains("rt");

        AppUtils.logMessage("GoogleTracker", "[updateUserProperty] langId: " + langId + "     isRT: " + isRT + " mIsRooted:"+ rootTag);

        updateUserProperties(langId, isRT);
    }

    public void logEvent(boolean isPortrait, String category, String action, String label) {
        if (!enabled) {
            return;
        }
        // The flag only chooses whether to add an orientation prefix. The prefix itself comes from
        // the current configuration, so in landscape the label becomes "land_" plus the label even
        // when isPortrait is true.
        if (isPortrait) {
            if (contextRef.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                label = "land_" + label;
            } else {
                label = "port_" + label;
            }
        }
        Bundle bundle = new Bundle();
        // The action is the parameter key and the label its value, inside an event named by
        // category.
        bundle.putString(action, label);
        analytics.logEvent(category, bundle);
    }

    /**
     * Example: if LANGUAGE_PREFIXES[langId] is X, isZhCn true in landscape gives "X_rt_land___",
     * and false in portrait gives "X___". The trailing "___" is what logPageView and logScreen
     * split on.
     */
    public String buildPagePrefix(boolean isZhCn, int langId) {
        String firebasePageView = AppConstants.LANGUAGE_PREFIXES[langId] + "_";

        if (isZhCn) {
            firebasePageView += "rt_";
        }
        if (contextRef.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            firebasePageView += "land_";
        }
        firebasePageView += "__";
        return firebasePageView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logColorTheme(int themeId, int langId, boolean isZhCn, int genderId) {
        if (!enabled) {
            return;
        }
        String firebasePageView = AppConstants.LANGUAGE_PREFIXES[langId] + "_";

        if (isZhCn) {
            firebasePageView += "rt_";
        }

        // A themeId outside 0 to 3 adds no theme segment. Example: themeId 1, isZhCn true,
        // genderId 1 gives "X_rt_dark_female".
        switch (themeId) {
            case 0:
                // CLASSIC
                firebasePageView += "classic_";
                break;
            case 1:
                // DARK
                firebasePageView += "dark_";
                break;
            case 2:
                // PINK
                firebasePageView += "pink_";
                break;
            case 3:
                // PURPLE
                firebasePageView += "purple_";
                break;
        }

        firebasePageView += genderId == 0 ? "male" : "female";

        Bundle bundle = new Bundle();
        bundle.putString("pageview", firebasePageView);

        if (contextRef.get() instanceof Activity) {
            analytics.setCurrentScreen((Activity) contextRef.get(), "color_theme", null);
        }

        // Properties are set before logEvent so this event already carries the new language and
        // user type.
        updateUserProperties(langId, isZhCn);

        analytics.logEvent("color_theme", bundle);
    }

    public void logPageView(String title, int genderId) {
        if (!enabled) {
            return;
        }
        // A title without "___" splits into one element, so split[1] throws and is swallowed, and
        // the event name stays "event".
        String[] split = title.split("___");
        String pageView = "";
        String event = "event";

        try {
            // pageView is assigned before split[1] is read, so it survives that exception.
            // Example: "X_land___home" with genderId 0 gives "X_land_male" and event "home".
            pageView = split[0] + "_" + (genderId == 0 ? "male" : "female");
            event = split[1];
        } catch (Exception ignored) {
        }

        Bundle bundle = new Bundle();
        bundle.putString("pageview", pageView);

        if (contextRef.get() instanceof Activity) {
            analytics.setCurrentScreen((Activity) contextRef.get(), title, null);
        }

        updateUserPropertyFromPath(split[0]);

        analytics.logEvent(event, bundle);
    }

    /**
     * @param title     event and analytics title
     * @param genderId  not used
     * @param pageView  analytics pageview
     */
    public void logScreen(String title, int genderId, String pageView) {
        if (!enabled) {
            return;
        }
        // Unlike logPageView, the pageview value is the argument as given and is left out when
        // null; genderId plays no part.
        String[] split = title.split("___");
        String event = "event";

        try {
            event = split[1];
        } catch (Exception ignored) {
        }

        Bundle bundle = new Bundle();

        if (pageView != null) {
            bundle.putString("pageview", pageView);
        }

        if (contextRef.get() instanceof Activity) {
            analytics.setCurrentScreen((Activity) contextRef.get(), title, null);
        }

        updateUserPropertyFromPath(split[0]);

        analytics.logEvent(event, bundle);
    }
}
