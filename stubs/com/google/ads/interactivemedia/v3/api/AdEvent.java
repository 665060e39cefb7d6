// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), whose dependencies are not
// served here: the members the app calls; every ads request answers "no ad" through the error listeners.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
    enum AdEventType {
        ALL_ADS_COMPLETED, AD_BREAK_READY, AD_PROGRESS, CLICKED, COMPLETED, CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED, FIRST_QUARTILE, LOADED, MIDPOINT, PAUSED, RESUMED, SKIPPED, STARTED,
        TAPPED, THIRD_QUARTILE, LOG, AD_BUFFERING
    }

    AdEventType getType();

    Map<String, String> getAdData();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
