/*
 * Drives one PlayerController that plays ads and content in turn, with the adPlaying flag telling
 * which is loaded. IMA controls ads through the VideoAdPlayer (loadAd sets the flag, playAd,
 * pauseAd and stopAd steer the player), and the controller's PlaybackListener events are passed on
 * to IMA's callbacks only while an ad plays. resumeContent clears the flag and reloads the content
 * URL at its saved position, and savePosition and restorePosition keep separate ad and content
 * positions.
 */
package app.player.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the IMA SDK's VideoAdPlayer and ContentProgressProvider to a single player that is
 * used for both the ads and the content.
 */
public class AdsVideoAdapter {

    private static final String TAG = "e";

    private PlayerController adsPlayer;
    private Context context;
    private PlayerView playerView;
    private ViewGroup adContainer;

    /**
     * Positions in milliseconds; savePosition writes one or the other depending on adPlaying, and
     * savedContentPosition is also what getContentPosition reports during an ad.
     */
    private long savedAdPosition;
    /**
     * Set true by loadAd and playAd, false only by initAdPlayer and resumeContent; it chooses the
     * saved position slot and whether player events reach IMA.
     */
    private boolean adPlaying = false;
    /**
     * Must be set through setContentUrl before resumeContent, which otherwise reports failure
     * instead of loading.
     */
    private String contentUrl;
    private VideoAdPlayer videoAdPlayer;
    private ContentProgressProvider contentProgressProvider;
    private ContentCompleteListener contentCompleteListener;
    private ResumeFailedListener resumeFailedListener;
    private long savedContentPosition;
    /**
     * IMA callbacks added and removed through the VideoAdPlayer; each forwarded event goes to
     * every one in insertion order.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>(1);

    public AdsVideoAdapter(Context context, PlayerView playerView,
                           ViewGroup adContainer) {
        this.context = context;
        this.playerView = playerView;
        this.adContainer = adContainer;
        initAdPlayer();
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    /**
     * Gets current content player position, or the position where content should resume after ad
     * playback.
     */
    public long getContentPosition() {
        // During an ad this is only as fresh as the last savePosition call made while no ad was
        // playing, and 0 if none was.
        if (adPlaying) {
            return savedContentPosition;
        }
        return adsPlayer.getCurrentPosition();
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    private void initAdPlayer() {
        adPlaying = false;
        savedAdPosition = 0;
        savedContentPosition = 0;
        // The cast requires the passed Context to be an MWinnerApplication; any other context
        // throws ClassCastException here, in the constructor.
        adsPlayer = new PlayerController((MWinnerApplication) context, playerView);
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                callbacks.add(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Progress is given only while an ad is loaded and its duration is positive; an
                // unknown duration, which ExoPlayer reports as the negative C.TIME_UNSET, or 0
                // gives VIDEO_TIME_NOT_READY.
                if (!isAdPlaying() || adsPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(adsPlayer.getCurrentPosition(), adsPlayer
                        .getDuration());
            }

            @Override
            public int getVolume() {
                return 0;
            }

            @Override
            public void loadAd(AdMediaInfo mediaInfo, AdPodInfo adPodInfo) {
                // The flag is set before loading, so events from this load are treated as ad
                // events; PlayerController.load prepares with playWhenReady true.
                adPlaying = true;
                adsPlayer.load(mediaInfo.getUrl());
            }

            @Override
            public void pauseAd(AdMediaInfo mediaInfo) {
                adsPlayer.pause();
            }

            @Override
            public void playAd(AdMediaInfo mediaInfo) {
                adPlaying = true;
                // A position above 0 means the ad already started, so resume is used, which also
                // fires onResume to the IMA callbacks; at 0, play only sets playWhenReady and
                // fires nothing.
                if (adsPlayer.getCurrentPosition() > 0) {
                    adsPlayer.resume();
                }
                else {
                    adsPlayer.play();
                }
            }

            @Override
            public void release() {
                // Do nothing.
            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                callbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public void stopAd(AdMediaInfo mediaInfo) {
                // Stops the player without changing adPlaying.
                adsPlayer.stop();
            }
        };

        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // The reverse of getAdProgress: content progress is given only when no ad is
                // playing and the duration is positive.
                if (isAdPlaying() || adsPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(adsPlayer.getCurrentPosition(), adsPlayer
                        .getDuration());
            }
        };

        adsPlayer.addPlayerListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onRepeatModeChanged(int shuffleModeEnabled) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
        });
        // Turns the controller's playback events into IMA callbacks; each call passes null as the
        // AdMediaInfo.
        adsPlayer.addListener(new PlayerController.PlaybackListener() {
            @Override
            public void onEnded() {
                // When an ad ends every callback gets onEnded and the controls are hidden; when
                // content ends, the content-complete listener, if set, is told instead.
                if (isAdPlaying()) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onEnded(null);
                    }
                    playerView.hideController();
                }
                else if (contentCompleteListener != null) {
                    contentCompleteListener.onContentComplete();
                }
            }

            @Override
            public void onError() {
                // Errors during content are not passed on here; PlayerEventListener still logs
                // them.
                if (isAdPlaying()) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onError(null);
                    }
                }
            }

            @Override
            public void onReady() {
                // Reaching the ready state during an ad is reported to IMA as onPlay and shows the
                // controller.
                if (isAdPlaying()) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onPlay(null);
                    }
                    playerView.showController();
                }
            }

            @Override
            public void onPause() {
                // onPause and onResume come from PlayerController.pause and resume themselves, not
                // from player state changes.
                if (isAdPlaying()) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onPause(null);
                    }
                }
            }

            @Override
            public void onResume() {
                if (isAdPlaying()) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onResume(null);
                    }
                }
            }
        });
    }

    /**
     * Pauses the video player.
     */
    public void pauseAd2() {
        // Goes through PlayerController.pause, so IMA callbacks get onPause if an ad is playing.
        adsPlayer.pause();
    }

    /**
     * Saves the current position and stops the player.
     */
    public void stopAd2() {
        // Controls are shown, the position goes to the ad or content slot according to adPlaying,
        // and the controller's release only stops the player, so it can be loaded again later.
        adsPlayer.showControls();
        savePosition();
        adsPlayer.release();
    }

    /**
     * Starts the ad playback.
     */
    public void playAd2() {
        // Sets playWhenReady without firing any IMA callback.
        adsPlayer.play();
    }

    /**
     * Seeks within whatever is loaded now to the slot for the current mode; for example, after
     * savePosition at 12000 ms with no ad playing, this seeks to 12000.
     */
    public void restorePosition() {
        if (adPlaying) {
            adsPlayer.seekTo(savedAdPosition);
        }
        else {
            adsPlayer.seekTo(savedContentPosition);
        }
    }

    /**
     * Resumes content video playback after an ad finishes.
     */
    public void resumeContent() {
        // Each failing check only logs and tells resumeFailedListener if one is set; adPlaying
        // then keeps its value.
        if (adsPlayer == null || contentUrl == null || contentUrl.isEmpty()) {
            AppUtils.logMessage(TAG, "[resumeContentAfterAdPlayback] No content URL specified.");
            if (resumeFailedListener != null) {
                resumeFailedListener.onResumeFailed();
            }
        }
        else {
            // Clearing the flag first makes later end events go to contentCompleteListener instead
            // of IMA and makes getContentPosition read the player again.
            adPlaying = false;
            adsPlayer.load(contentUrl);
            adsPlayer.hideControls();
            adsPlayer.seekTo(savedContentPosition);
            adsPlayer.play();
        }
    }

    /**
     * Writes only the slot for the current mode, so call it before adPlaying changes;
     * restorePosition, resumeContent and getContentPosition read these fields.
     */
    public void savePosition() {
        if (adPlaying) {
            savedAdPosition = adsPlayer.getCurrentPosition();
        }
        else {
            savedContentPosition = adsPlayer.getCurrentPosition();
        }
    }

    public void setContentUrl(String url) {
        this.contentUrl = url;
    }

    public void setContentCompleteListener(ContentCompleteListener listener) {
        this.contentCompleteListener = listener;
    }

    public interface ContentCompleteListener {
        void onContentComplete();
    }

    public interface ResumeFailedListener {
        void onResumeFailed();
    }
}
