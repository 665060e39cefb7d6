package app.player.ads;

import android.net.Uri;
import android.text.TextUtils;

import bd.j_2;
import bd.o_2;

import com.valletro.mwinner.MWinnerApplication;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import ec.q0_2;
import ec.x0_2;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import wd.h_2;
import wd.n_2;

import xd.i0_2;

/**
 * Wraps one player and its view. pause and resume also notify PlaybackListeners; play does not.
 */
public class PlayerController {
    private static final n_2 mediaClient = new n_2();
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Passed by reference to PlayerEventListener, so listeners added later through addListener
     * still receive its events.
     */
    private final List<PlaybackListener> adsListeners = new ArrayList<>(1);
    private MWinnerApplication app;
    private PlayerView playerView;
    private x0_2 player;
    private PlayerEventListener playerListener;
    private h_2.a_2 dataSourceFactory;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public PlayerController(MWinnerApplication app, PlayerView playerView) {
        this.app = app;
        this.playerView = playerView;
        // Must be set before createMediaSource runs, because that method reads this field.
        dataSourceFactory = createDataSourceFactory(true);
        playerListener = new PlayerEventListener(adsListeners);

        // Create a default track selector
        n_2 bandwidthMeter = new n_2();
        com.google.android.exoplayer2.trackselection.a_2.d_2 trackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.a_2.d_2(bandwidthMeter);
        player = ec.n_2.f(app, new DefaultTrackSelector(trackSelectionFactory));

        // Prevent auto-play and register custom listeners
        player.l(false);
        // The same object implements both listener interfaces and is registered through each.
        player.H0(playerListener);
        player.M(playerListener);

        // Initialize the player UI
        playerView.setPlayer(player);
    }

    /**
     * true passes the shared static mediaClient; false passes null.
     */
    private h_2.a_2 createDataSourceFactory(boolean mediaFactory) {
        h_2.a_2 dataSourceFactory =
                app.createHttpCallFactory(mediaFactory ? mediaClient : null);
        return dataSourceFactory;
    }

    private o_2 createMediaSource(Uri uri, String fileExtension) {
        // With no extension the type is inferred from the URI. loadUrl always passes null, so
        // inference is the only path used here.
        int type = (TextUtils.isEmpty(fileExtension))
                ? i0_2.d0(uri)
                : i0_2.e0("." + fileExtension);
        o_2 mediaSource;
        switch (type) {
            case 0: // DASH
                mediaSource = new DashMediaSource(uri, createDataSourceFactory(false),
                        new com.google.android.exoplayer2.source.dash.c_2.a_2(dataSourceFactory), null, null);
                break;
            case 1: // SmoothStreaming
                mediaSource = new SsMediaSource(uri, createDataSourceFactory(false),
                        new com.google.android.exoplayer2.source.smoothstreaming.a_2.a_3(dataSourceFactory),
                        null, null);
                break;
            case 3: // other (progressive)
                mediaSource = new j_2(uri, dataSourceFactory, new jc.e_2(), null, null);
                break;
            // Type 2 and any unknown value throw, so a URL of that kind makes loadUrl fail with
            // IllegalStateException.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        return mediaSource;
    }

    public void addListener(PlaybackListener listener) {
        adsListeners.add(listener);
    }

    public void addPlayerListener(q0_2.b_2 listener) {
        player.M(listener);
    }

    public void showControls() {
        this.playerView.showController();
    }

    public void hideControls() {
        this.playerView.hideController();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void load(String url) {
        loadUrl(url, true);
    }

    /**
     * The start flag is applied before the source is handed to the player.
     */
    public void loadUrl(String url, boolean playWhenReady) {
        Uri uri = Uri.parse(url);
        o_2 mediaSource = createMediaSource(uri, null);

        // Prepare the player
        player.l(playWhenReady);
        player.g(mediaSource);
    }

    public void pause() {
        player.l(false);
        List<PlaybackListener> list = this.adsListeners;
        if (list != null) {
            for (final PlaybackListener adsListener : list) {
                adsListener.onPause();
            }
        }
    }

    /**
     * Unlike resume, this sends no onResume to listeners.
     */
    public void play() {
        player.l(true);
    }

    public void resume() {
        player.l(true);
        List<PlaybackListener> list = this.adsListeners;
        if (list != null) {
            for (final PlaybackListener adsListener : list) {
                adsListener.onResume();
            }
        }
    }

    public void seekTo(long position) {
        player.a0(position);
    }

    public void stop() {
        player.b0();
    }

    /**
     * Only stops. AdsVideoAdapter loads new media into the same controller after calling this, so
     * the player must stay usable.
     */
    public void release() {
        stop();
    }

    public interface PlaybackListener {
        void onEnded();

        void onError();

        void onReady();

        void onPause();

        void onResume();
    }
}
