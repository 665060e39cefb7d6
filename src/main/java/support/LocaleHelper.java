package support;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

import app.core.Locales;

/**
 * Keeps the app's resources in the language chosen in its settings ("language" in the MWinner
 * preferences: 1 simplified Chinese, 2 Hong Kong Chinese, 0 English), which may differ from the
 * device's. Without a stored choice the device's language stays.
 * attach runs from attachBaseContext, before anything reads a resource; setup, from onCreate,
 * re-applies the choice to each new activity and after each configuration change.
 */
public class LocaleHelper {

    public void attach(Context context) {
        apply(context, context.getResources());
    }

    public void setup(final Application application) {
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                apply(application, application.getResources());
            }

            @Override
            public void onLowMemory() {
            }
        });
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                apply(application, activity.getResources());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The locale of the stored language choice, or null when there is none.
     */
    public static Locale getChosenLocale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MWinner", Context.MODE_PRIVATE);
        if (!preferences.contains("language")) {
            return null;
        }
        switch (preferences.getInt("language", 0)) {
            case 1:
                return Locales.SIMPLIFIED_CHINA;
            case 2:
                return Locales.HONG_KONG;
            default:
                return Locales.US_ENGLISH;
        }
    }

    private static void apply(Context context, Resources resources) {
        Locale locale = getChosenLocale(context);
        if (locale == null || locale.equals(resources.getConfiguration().getLocales().get(0))) {
            return;
        }
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
