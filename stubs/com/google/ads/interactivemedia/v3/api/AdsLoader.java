// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), whose dependencies are not
// served here: the members the app calls; every ads request answers "no ad" through the error listeners.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final ImaSdkSettings settings;
    private final AdDisplayContainer container;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    /**
     * Loaded listeners are stored but never called in this stub, unlike the IMA SDK, which hands
     * them an AdsManager when ads load.
     */
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader(ImaSdkSettings settings, AdDisplayContainer container) {
        this.settings = settings;
        this.container = container;
    }

    public ImaSdkSettings getSettings() {
        return settings;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return container;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    /**
     * This is empty in this stub, while the IMA SDK uses it to learn that the content has ended so
     * that post-roll ads can play.
     */
    public void contentComplete() {
    }

    /** Answers "no ad": the error listeners hear an empty VAST response on the main thread. */
    public void requestAds(AdsRequest request) {
        final AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ad");
        final Object context = request.getUserRequestContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdErrorEvent event = new AdErrorEvent() {
                @Override
                public AdError getError() {
                    return error;
                }

                @Override
                public Object getUserRequestContext() {
                    return context;
                }
            };
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onAdError(event);
            }
        });
    }

    public void release() {
        errorListeners.clear();
        loadedListeners.clear();
    }
}
