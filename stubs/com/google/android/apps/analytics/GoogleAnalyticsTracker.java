// Stand-in for the Google Analytics v1 tracker (libGoogleAnalytics.jar, an SDK download, not served here):
// page views are queued for the session and dropped on dispatch; nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> pending = new ArrayList<>();
    private String accountId;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        this.accountId = accountId;
        pending.clear();
    }

    public synchronized void trackPageView(String page) {
        if (accountId == null) {
            throw new IllegalStateException("Must call startNewSession before tracking");
        }
        pending.add(page);
    }

    /** Returns whether there was anything to dispatch. */
    public synchronized boolean dispatch() {
        boolean any = !pending.isEmpty();
        pending.clear();
        return any;
    }

    public synchronized void stopSession() {
        accountId = null;
        pending.clear();
    }
}
