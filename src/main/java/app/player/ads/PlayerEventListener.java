package app.player.ads;

import com.valletro.mwinner.AppUtils;
import com.google.android.exoplayer2.source.TrackGroupArray;

import ec.o0_2;
import ec.q0_2;
import ec.x0_2;
import ec.y0_2;

import java.util.Arrays;
import java.util.List;

/**
 * Logs player events and forwards end, ready and error to the shared PlaybackListener list; other
 * events are only logged or ignored.
 */
public class PlayerEventListener implements x0_2.d_2, q0_2.b_2 {

    private static final String TAG = "b";

    private List<PlayerController.PlaybackListener> listeners;

    public PlayerEventListener(List<PlayerController.PlaybackListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void B(boolean playWhenReady, int playbackState) {
        AppUtils.logInfo(TAG, "[onPlayerStateChanged] playWhenReady: " +
                playWhenReady + " / state: " + playbackState);
        // Only states 4 and 3 are forwarded. Every other state is logged and dropped.
        switch (playbackState) {
            case 4: // ended
                if (listeners != null) {
                    for (final PlayerController.PlaybackListener listener : listeners) {
                        listener.onEnded();
                    }
                }
                break;
            // Runs on every state-3 report, so listeners may get onReady more than once for the
            // same media.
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
    public void I(y0_2 timeline, Object manifest, int reason) {
        AppUtils.logInfo(TAG, "[onTimelineChanged] " + timeline.toString());
    }

    @Override
    public void L(int shuffleModeEnabled) {

    }

    @Override
    public void c(o0_2 playbackParameters) {
        AppUtils.logInfo(TAG, "[onPlaybackParametersChanged] " + playbackParameters);
    }

    @Override
    public void e(boolean isLoading) {
        AppUtils.logInfo(TAG, "[onLoadingChanged] isLoading: " + isLoading);
    }

    @Override
    public void k(boolean isPlaying) {

    }

    @Override
    public void m() {
        AppUtils.logInfo(TAG, "[onRenderedFirstFrame] ");
    }

    @Override
    public void q(TrackGroupArray trackGroups, td.c_2 trackSelections) {
        AppUtils.logInfo(TAG, "[onTracksChanged] " + Arrays.toString(trackSelections.b()));
    }

    @Override
    public void t(int reason) {
        AppUtils.logInfo(TAG, "[onPositionDiscontinuity] ");
    }

    @Override
    public void v() {

    }

    @Override
    public void x(ec.l_2 error) {
        // The error is logged first. Listeners learn only that an error happened, not which one.
        AppUtils.logError(TAG, "[onPlayerError]", error);
        if (listeners != null) {
            for (final PlayerController.PlaybackListener listener : listeners) {
                listener.onError();
            }
        }
    }

    @Override
    public void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        AppUtils.logInfo(TAG, "[onVideoSizeChanged] width,height=" + width + ", " + height);
    }
}
