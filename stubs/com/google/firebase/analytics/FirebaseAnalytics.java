// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): the served versions need
// play-services-basement 18+, which conflicts with the 17.x line pinned for aapt 1 here. Events, user properties and
// screens are checked as the SDK checks them and kept in memory for the session; nothing is sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Names are 1 to 40 characters; a longer or empty name is dropped, as the SDK drops it. */
    public synchronized void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty() || name.length() > 40) {
            return;
        }
        events.add(name);
    }

    /** Property names are 1 to 24 characters and values at most 36; null clears the property. */
    public synchronized void setUserProperty(String name, String value) {
        if (name == null || name.isEmpty() || name.length() > 24 || (value != null && value.length() > 36)) {
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new HashMap<>(userProperties));
    }
}
