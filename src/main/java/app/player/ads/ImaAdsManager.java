/*
 * Connects the IMA ads SDK to a player host (AdsVideoAdapter) so video ads can interrupt and hand
 * back content playback. The constructor builds the AdsLoader and wires the loader's error and
 * loaded callbacks, and forwards the host's content-complete signal to the loader. requestAds
 * sends a request built from the ad tag URL. When the loader delivers an AdsManager, the inner
 * listener attaches handlers, adds any queued listeners and calls init. Ad events then move
 * playback between ad and content through startAdPlayback and stopAdPlayback. setAdTagUrl must be
 * called before requestAds, and before setContentUrl if the controller is to be hidden.
 */
package app.player.ads;

import android.content.Context;
import android.text.TextUtils;

import com.valletro.mwinner.AppUtils;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.ui.PlayerControlView;

import java.util.ArrayList;
import java.util.List;

public class ImaAdsManager {
    /**
     * Shared by this class's log calls and by the static getTag, which the anonymous listeners
     * use.
     */
    private static final String TAG = "f";


    private AdsVideoAdapter playerHost;
    private AdsLoader adsLoader;
    private AdDisplayContainer adDisplayContainer;
    private AdsManager adsManager;
    /**
     * Holds listeners added while no AdsManager exists. onAdsManagerLoaded attaches them and
     * clears the list, so each queued listener is attached to one manager only.
     */
    private List<AdEvent.AdEventListener> pendingListeners = new ArrayList<>();
    /**
     * Set true when an ad starts and on RESUMED, and false when content resumes and on PAUSED.
     * pause() and resume() ask playerHost.isAdPlaying() instead of reading this flag.
     */
    private boolean adPlaying;
    private String adTagUrl;
    private String contentUrl;
    private ImaSdkFactory sdkFactory;

    public ImaAdsManager(final Context context, AdsVideoAdapter adapter, String language) {
        this.playerHost = adapter;
        this.adPlaying = false;
        sdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings sdkSettings = sdkFactory.createImaSdkSettings();
        adsLoader = sdkFactory.createAdsLoader(context, sdkSettings, ImaSdkFactory.createAdDisplayContainer(adapter.getAdContainer(), adapter.getVideoAdPlayer()));
        adsLoader.getSettings().setLanguage(language);
        // Errors reported by the loader itself send the host back to content, the same as an error
        // from the manager.
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                AppUtils.logMessage(getTag(), "Ad Error: " + adErrorEvent.getError().getMessage());
                stopAdPlayback();
            }
        });
        adsLoader.addAdsLoadedListener(new ManagerLoadedListener());
        // The loader is told when content ends so the SDK can schedule ads that play after the
        // content.
        playerHost.setContentCompleteListener(new AdsVideoAdapter.ContentCompleteListener() {
            @Override
            public void onContentComplete() {
                adsLoader.contentComplete();
            }
        });
    }


    private void startAdPlayback() {
        playerHost.stopAd2();
        adPlaying = true;
    }

    private void stopAdPlayback() {
        playerHost.resumeContent();
        adPlaying = false;
    }

    /**
     * Runs for each successful request and replaces the adsManager field with the newly loaded
     * manager.
     */
    private class ManagerLoadedListener implements AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            adsManager = adsManagerLoadedEvent.getAdsManager();
            adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    AppUtils.logError(getTag(), "Ad Error: ", adErrorEvent.getError());
                    stopAdPlayback();
                }
            });
            adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    AppUtils.logInfo(getTag(), "[AdEvent] Event: " + adEvent.getType());
                    switch (adEvent.getType()) {
                        // The manager starts only after init() has loaded the ad, which the SDK
                        // signals with LOADED.
                        case LOADED:
                            adsManager.start();
                            break;
                        case CONTENT_PAUSE_REQUESTED:
                            startAdPlayback();
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            stopAdPlayback();
                            break;
                        case PAUSED:
                            adPlaying = false;
                            break;
                        case RESUMED:
                            adPlaying = true;
                            break;
                        // Destroying the manager and nulling the field makes pause/resume fall
                        // back to the host's own methods. It also makes addAdEventListener queue
                        // listeners again until the next request loads a manager.
                        case ALL_ADS_COMPLETED:
                            if (adsManager != null) {
                                adsManager.destroy();
                                adsManager = null;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            // Queued listeners are attached after the internal handler, so the internal switch
            // sees each event first.
            for (AdEvent.AdEventListener adEventListener : pendingListeners) {
                adsManager.addAdEventListener(adEventListener);
            }
            pendingListeners.clear();

            // init() is called last so that every listener, including the one that starts the
            // manager on LOADED, is already registered.
            adsManager.init();
        }
    }


    public void addAdEventListener(AdEvent.AdEventListener listener) {
        if (adsManager != null) {
            adsManager.addAdEventListener(listener);
        } else {
            pendingListeners.add(listener);
        }
    }

    /**
     * For example, a content position of 12500 ms gives 12.5 seconds.
     */
    public double getCurrentPositionSeconds() {
        //divide 1000
        return (playerHost.getContentPosition() / 1000d);
    }


    /**
     * The position is saved before either branch. The SDK pauses the ad only when a manager exists
     * and the host reports an ad playing; otherwise the host's pauseAd2 is used.
     */
    public void pause() {
        playerHost.savePosition();
        if (adsManager != null && playerHost.isAdPlaying()) {
            adsManager.pause();
        } else {
            playerHost.pauseAd2();
        }
    }

    /**
     * A null or empty tag URL sends no request and only returns the host to content.
     */
    public void requestAds() {

        if (adTagUrl == null || adTagUrl.equals("")) {
            AppUtils.logMessage(TAG, "No VAST ad tag URL specified");
            stopAdPlayback();
            return;
        }

        // Any earlier manager is destroyed first, so events from only one manager reach the
        // listeners.
        if(adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        adsLoader.contentComplete();
        adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(playerHost.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(playerHost.getAdContainer());
        AdsRequest adsRequest = sdkFactory.createAdsRequest();
        adsRequest.setAdTagUrl(adTagUrl);
        // The progress provider lets the SDK time ads against the content's current position.
        adsRequest.setContentProgressProvider(playerHost.getContentProgressProvider());

        adsLoader.requestAds(adsRequest);
    }

    /**
     * Mirrors pause(): the position is restored first, then either the SDK or the host's playAd2
     * resumes.
     */
    public void resume() {
        playerHost.restorePosition();
        if (adsManager != null && playerHost.isAdPlaying()) {
            adsManager.resume();
        } else {
            playerHost.playAd2();
        }
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    /**
     * The hideController call happens only when an ad tag is already set. setAdTagUrl must therefore come
     * first for it to apply.
     */
    public void setContentUrl(String url) {
        playerHost.setContentUrl(url);
        contentUrl = url;

        // TextUtils.isEmpty treats null and "" alike, so the controller stays visible until a
        // non-empty tag is set.
        if(!TextUtils.isEmpty(adTagUrl)) {
            playerHost.getPlayerView().hideController();
        }
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        playerHost.getPlayerView().setControllerVisibilityListener(listener);
    }

    static String getTag() {
        return TAG;
    }
}
