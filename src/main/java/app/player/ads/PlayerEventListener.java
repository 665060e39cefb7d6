/*
 * Listens to one ExoPlayer as both video and player listener, logging most events and passing
 * three kinds on to the PlaybackListener list it shares with PlayerController. The ended and ready
 * states become onEnded and onReady, and player errors become onError. The list is held by
 * reference, so listeners added after construction are included.
 */
package app.player.ads;

import com.valletro.mwinner.AppUtils;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.Arrays;
import java.util.List;

public class PlayerEventListener implements VideoListener, Player.EventListener {

    private static final String TAG = "b";

    /**
     * Assigned as given, not copied; a null list is allowed, and each forwarding branch checks for
     * it.
     */
    private List<PlayerController.PlaybackListener> listeners;

    public PlayerEventListener(List<PlayerController.PlaybackListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        AppUtils.logInfo(TAG, "[onPlayerStateChanged] playWhenReady: " +
                playWhenReady + " / state: " + playbackState);
        // Only the state is checked, so any callback reporting state 3 fires onReady, including
        // one where only playWhenReady changed, for example pausing while ready gives (false, 3).
        // Idle and buffering are only logged.
        switch (playbackState) {
            case 4: // ended
                if (listeners != null) {
                    for (final PlayerController.PlaybackListener listener : listeners) {
                        listener.onEnded();
                    }
                }
                break;
            case 3: // ready
                if (listeners != null) {
                    for (final PlayerController.PlaybackListener listener : listeners) {
                        listener.onReady();
                    }
                }

                break;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        AppUtils.logInfo(TAG, "[onTimelineChanged] " + timeline.toString());
    }

    @Override
    public void onRepeatModeChanged(int shuffleModeEnabled) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        AppUtils.logInfo(TAG, "[onPlaybackParametersChanged] " + playbackParameters);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        AppUtils.logInfo(TAG, "[onLoadingChanged] isLoading: " + isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onRenderedFirstFrame() {
        AppUtils.logInfo(TAG, "[onRenderedFirstFrame] ");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        AppUtils.logInfo(TAG, "[onTracksChanged] " + Arrays.toString(trackSelections.getAll()));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        AppUtils.logInfo(TAG, "[onPositionDiscontinuity] ");
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The exception is logged before the listeners are told; they receive no error details.
        AppUtils.logError(TAG, "[onPlayerError]", error);
        if (listeners != null) {
            for (final PlayerController.PlaybackListener listener : listeners) {
                listener.onError();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only width and height are logged; rotation and pixel ratio are not.
        AppUtils.logInfo(TAG, "[onVideoSizeChanged] width,height=" + width + ", " + height);
    }
}
