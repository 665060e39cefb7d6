// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), whose dependencies are not
// served here: the members the app calls; every ads request answers "no ad" through the error listeners.
package com.google.ads.interactivemedia.v3.api.player;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

public interface VideoAdPlayer extends AdProgressProvider, VolumeProvider {
    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    void loadAd(AdMediaInfo mediaInfo, AdPodInfo podInfo);

    void playAd(AdMediaInfo mediaInfo);

    void pauseAd(AdMediaInfo mediaInfo);

    void stopAd(AdMediaInfo mediaInfo);

    void release();

    interface VideoAdPlayerCallback {
        void onAdProgress(AdMediaInfo mediaInfo, VideoProgressUpdate update);

        void onBuffering(AdMediaInfo mediaInfo);

        void onContentComplete();

        void onEnded(AdMediaInfo mediaInfo);

        void onError(AdMediaInfo mediaInfo);

        void onLoaded(AdMediaInfo mediaInfo);

        void onPause(AdMediaInfo mediaInfo);

        void onPlay(AdMediaInfo mediaInfo);

        void onResume(AdMediaInfo mediaInfo);

        void onVolumeChanged(AdMediaInfo mediaInfo, int percentage);
    }
}
