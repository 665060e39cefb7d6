/*
 * Implements the IMA VideoAdPlayer contract on a single Android VideoView, and reports playback
 * back to the SDK through the registered callbacks. loadAd only records the media. playAd sets the
 * ad URI and installs prepare, error and completion handlers, and playback begins in onAdPrepared.
 * From preparation until pause or stop, a Timer reports progress to every callback every 250 ms.
 * pauseAd stores the position so the next preparation seeks back to it; completion and stopAd
 * reset it to zero.
 */
package app.player.ads;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.valletro.mwinner.AppUtils;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewAdPlayer implements VideoAdPlayer {
    /**
     * Callbacks registered by the SDK. Every notify method iterates all of them with the current
     * ad media.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();
    private final VideoView videoView;
    private final AudioManager audioManager;
    /**
     * Ad duration in milliseconds, taken from the prepared MediaPlayer. It stays 0 until the first
     * ad is prepared.
     */
    private int duration;
    private AdMediaInfo currentAdMedia;
    /**
     * Milliseconds to seek to on the next preparation. A value of 0 means play from the start.
     */
    private int resumePosition;
    /**
     * Non-null exactly while progress is being tracked. startAdTracking and stopAdTracking rely on
     * this.
     */
    private Timer progressTimer;


    public VideoViewAdPlayer(VideoView videoView, AudioManager audioManger) {
        this.videoView = videoView;
        // This first completion listener reports content completion. playAd replaces it with the
        // ad completion handler.
        videoView.setOnCompletionListener((mp) -> onContentCompletion(mp));
        this.audioManager = audioManger;
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.add(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Both values are in milliseconds: the view's current position and the duration recorded
        // at preparation.
        return new VideoProgressUpdate(videoView.getCurrentPosition(), duration);
    }

    /**
     * Integer division truncates the percentage. For example, a stream volume of 7 with a maximum
     * of 15 gives 700 / 15 = 46.
     */
    @Override
    public int getVolume() {
        // volume as a percentage of the stream maximum
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void onContentCompletion(MediaPlayer mediaPlayer) {
        notifyContentCompleted();
    }

    public void notifyContentCompleted() {
        AppUtils.logDebug("IMABasicSample", "notifyImaOnContentCompleted");
        for (VideoAdPlayerCallback callback : this.callbacks) {
            callback.onContentComplete();
        }
    }


    /**
     * Only the reference is kept. The URI is not handed to the VideoView until playAd.
     */
    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        //save reference to current media
        currentAdMedia = adMediaInfo;
    }

    /**
     * The position is captured before pausing so that onAdPrepared can seek back to it. Tracking
     * stops so no progress is reported while paused.
     */
    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        AppUtils.logDebug("IMABasicSample", "pauseAd");
        resumePosition = videoView.getCurrentPosition();
        videoView.pause();
        stopAdTracking();
    }

    @Override
    public void playAd(AdMediaInfo ad) {
        // Preparation is asynchronous, so start, seek and tracking all happen in onAdPrepared once
        // the MediaPlayer is ready.
        videoView.setVideoURI(Uri.parse(ad.getUrl()));
        videoView.setOnPreparedListener(mp -> onAdPrepared(mp));
        videoView.setOnErrorListener((mp, what, extra) -> onPlaybackError(mp, what, extra));
        videoView.setOnCompletionListener(mp -> onAdCompleted(mp));
    }

    private void onAdPrepared(MediaPlayer mediaPlayer) {
        duration = mediaPlayer.getDuration();
        // Seeks only when a pause left a positive position. For example, pausing at 4200 ms
        // resumes from 4200 after the next preparation.
        if(resumePosition > 0) {
            mediaPlayer.seekTo(resumePosition);
        }
        mediaPlayer.start();
        startAdTracking();
    }

    /**
     * Returning true marks the error as handled, so VideoView does not also invoke the completion
     * listener and report the ad as ended.
     */
    private boolean onPlaybackError(MediaPlayer mediaPlayer, int what, int extra) {
        return notifyAdError(what);
    }

    private void onAdCompleted(MediaPlayer mediaPlayer) {
        resumePosition = 0;
        notifyAdEnded();
    }

    private void notifyAdEnded() {
        AppUtils.logDebug("IMABasicSample", "notifyImaSdkAboutAdEnded");
        // Also reset here, so any path through notifyAdEnded leaves the next ad starting at 0.
        resumePosition = 0;
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onEnded(currentAdMedia);
        }
    }

    @Override
    public void release() {
        //nop
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.remove(videoAdPlayerCallback);
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        AppUtils.logDebug("IMABasicSample", "stopAd");
        stopAdTracking();
        videoView.stopPlayback();
        resumePosition = 0;
    }

    /**
     * The error code only selects a log message. Every code, listed or not, is reported to all
     * callbacks as an error.
     */
    private boolean notifyAdError(int what) {
        AppUtils.logDebug("IMABasicSample", "notifyImaSdkAboutAdError");

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: //-1010
                AppUtils.logMessage("IMABasicSample", "notifyImaSdkAboutAdError: MEDIA_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT: //-110
                AppUtils.logMessage("IMABasicSample", "notifyImaSdkAboutAdError: MEDIA_ERROR_TIMED_OUT");
                break;
            default:
                break;
        }

        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onError(currentAdMedia);
        }
        return true;
    }

    private void dispatchAdProgress(VideoProgressUpdate videoProgressUpdate) {
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onAdProgress(currentAdMedia, videoProgressUpdate);
        }
    }

    private void startAdTracking() {
        AppUtils.logDebug("IMABasicSample", "startAdTracking");
        // Prevents a second timer when the ad is prepared again while tracking is still running.
        if (progressTimer != null) {
            return;
        }

        progressTimer = new Timer();
        TimerTask progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                // An exception thrown out of a TimerTask would cancel the Timer. Catching it keeps
                // progress updates running on the timer thread.
                try {
                    VideoProgressUpdate updateProgress = getAdProgress();
                    dispatchAdProgress(updateProgress);
                } catch (Exception e) {
                    AppUtils.logThrowable(VideoViewAdPlayer.this.getClass().getSimpleName(), e);
                }
            }
        };
        // The first update comes 250 ms after start, then one every 250 ms.
        progressTimer.schedule(progressTimerTask, 250, 250);
    }

    private void stopAdTracking() {
        AppUtils.logDebug("IMABasicSample", "stopAdTracking");
        if (progressTimer != null) {
            // A cancelled Timer cannot be rescheduled. Nulling it lets startAdTracking create a
            // fresh one.
            progressTimer.cancel();
            progressTimer = null;
        }
    }
}
