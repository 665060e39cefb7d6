/*
 * Wraps one SimpleExoPlayer bound to a PlayerView and loads one URL at a time. Media sources are
 * chosen by stream type, with HTTP data sources made by the application object. A
 * PlayerEventListener turns player state into PlaybackListener calls, while pause and resume call
 * the same listeners directly. The listener list is handed to PlayerEventListener by reference at
 * construction, so listeners added later reach it too.
 */
package app.player.ads;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

import com.valletro.mwinner.MWinnerApplication;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.Player;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import com.google.android.exoplayer2.util.Util;

public class PlayerController {
    /**
     * Shared by all instances and passed to the application's factory for media requests; manifest
     * requests pass null instead.
     */
    private static final DefaultBandwidthMeter mediaClient = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * The same list object is given to PlayerEventListener, so listeners added through addListener
     * get both its events and those fired by pause and resume.
     */
    private final List<PlaybackListener> adsListeners = new ArrayList<>(1);
    private MWinnerApplication app;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private PlayerEventListener playerListener;
    /**
     * Built once in the constructor with the shared meter; used for DASH and SmoothStreaming
     * chunks and for progressive files.
     */
    private DataSource.Factory dataSourceFactory;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public PlayerController(MWinnerApplication app, PlayerView playerView) {
        this.app = app;
        this.playerView = playerView;
        // Must follow the app assignment, since the factory comes from app.
        dataSourceFactory = createDataSourceFactory(true);
        playerListener = new PlayerEventListener(adsListeners);

        // Create a default track selector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        // The player gets its own new bandwidth meter, separate from the static one given to data
        // sources.
        player = new SimpleExoPlayer.Builder(app).setTrackSelector(new DefaultTrackSelector(trackSelectionFactory))
                .setBandwidthMeter(bandwidthMeter).build();

        // Prevent auto-play and register custom listeners
        player.setPlayWhenReady(false);
        // Registered for both video events such as size and first frame and for player state
        // events.
        player.addVideoListener(playerListener);
        player.addListener(playerListener);

        // Initialize the player UI
        playerView.setPlayer(player);
    }

    private DataSource.Factory createDataSourceFactory(boolean mediaFactory) {
        // true passes the shared meter to the application's factory, false passes null.
        DataSource.Factory dataSourceFactory =
                app.createHttpCallFactory(mediaFactory ? mediaClient : null);
        return dataSourceFactory;
    }

    private MediaSource createMediaSource(Uri uri, String fileExtension) {
        // loadUrl always passes a null extension, so the type comes from the URI path.
        int type = (TextUtils.isEmpty(fileExtension))
                ? Util.inferContentType(uri)
                : Util.inferContentType("." + fileExtension);
        MediaSource mediaSource;
        // DASH and SmoothStreaming read chunks through the meter-carrying factory and manifests
        // through a separate one; progressive uses the chunk factory with the default extractors.
        switch (type) {
            case 0: // DASH
                mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case 1: // SmoothStreaming
                mediaSource = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_OTHER: // other (progressive); 3 before ExoPlayer 2.14 added RTSP
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(uri));
                break;
            // Every other type, HLS included, throws here, and loadUrl then leaves the player's
            // state unchanged.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        return mediaSource;
    }

    public void addListener(PlaybackListener listener) {
        adsListeners.add(listener);
    }

    public void addPlayerListener(Player.EventListener listener) {
        player.addListener(listener);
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

    /**
     * Plays as soon as ready; loadUrl with false loads paused.
     */
    public void load(String url) {
        loadUrl(url, true);
    }

    public void loadUrl(String url, boolean playWhenReady) {
        Uri uri = Uri.parse(url);
        MediaSource mediaSource = createMediaSource(uri, null);

        // Prepare the player
        player.setPlayWhenReady(playWhenReady);
        // playWhenReady is set before prepare, so with true playback starts as soon as the new
        // source is ready.
        player.prepare(mediaSource);
    }

    /**
     * Every listener gets onPause immediately, whether or not the player was playing.
     */
    public void pause() {
        player.setPlayWhenReady(false);
        List<PlaybackListener> list = this.adsListeners;
        if (list != null) {
            for (final PlaybackListener adsListener : list) {
                adsListener.onPause();
            }
        }
    }

    /**
     * Unlike resume, fires no listener calls.
     */
    public void play() {
        player.setPlayWhenReady(true);
    }

    public void resume() {
        player.setPlayWhenReady(true);
        List<PlaybackListener> list = this.adsListeners;
        if (list != null) {
            for (final PlaybackListener adsListener : list) {
                adsListener.onResume();
            }
        }
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void stop() {
        player.stop();
    }

    /**
     * Only stops playback, so a later load can prepare the same player again.
     */
    public void release() {
        stop();
    }

    /**
     * onEnded, onError and onReady come from PlayerEventListener; onPause and onResume come from
     * pause and resume.
     */
    public interface PlaybackListener {
        void onEnded();

        void onError();

        void onReady();

        void onPause();

        void onResume();
    }
}
