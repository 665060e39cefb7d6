/*
 * Plays a content URL in one ExoPlayer instance, optionally wrapped in an IMA ads media source
 * built from an ad tag URL. The constructor builds the player and binds it to the main PlayerView;
 * loadContent chooses a media source by inferred stream type and, when an ad tag is given, creates
 * a new ImaAdsLoader whose event listener shows the ad container while IMA pauses the content and
 * hides it when content resumes. swapViews moves the video output between the main and secondary
 * views.
 */
package app.player.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdOverlayInfo;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;


import app.core2.StringRes;
import com.valletro.mwinner.AppUtils;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

public class AdsPlayerManager {

    private static final String TAG = "d";
    private static final DefaultBandwidthMeter defaultClient = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    private final List<AdsPlayerListener> listeners = new ArrayList<>(1);
    private Context context;
    private PlayerView playerView;
    private PlayerView secondaryPlayerView;
    private FrameLayout adContainer;
    private SimpleExoPlayer player;
    /**
     * Set on the IMA settings of each new ads loader.
     */
    private String language;
    /**
     * Null until the first load with an ad tag; afterwards it holds the loader of the most recent
     * ad load, which loadContent and release free.
     */
    private ImaAdsLoader adsLoader;
    protected String userAgent;

    static {
        // Runs once when the class loads, so all instances share this cookie manager and its
        // policy of accepting cookies only from the original server.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public AdsPlayerManager(Context context, PlayerView playerView, final PlayerView
            secondaryPlayerView, final FrameLayout adContainer, final String language) {
        this.context = context;
        this.playerView = playerView;
        this.secondaryPlayerView = secondaryPlayerView;
        this.adContainer = adContainer;
        this.language = language;
        // Built from the app name string resource; both the content HTTP factory and the ad media
        // data source factory send it.
        userAgent = Util.getUserAgent(context, context.getString(StringRes.appName));
        player = new SimpleExoPlayer.Builder(context).build();
        // Only the main view gets the player here; the secondary view receives it only through
        // swapViews.
        playerView.setPlayer(player);
    }

    /**
     * Static accessor used as the log tag by the anonymous IMA listeners.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * The stream type comes from the URI path when fileExtension is empty, otherwise from a name
     * built as "." plus the extension, for example "m3u8" becomes ".m3u8" and infers HLS.
     * loadContent passes null in both of its calls, so the type always comes from the URI. All
     * four source types share one HTTP factory carrying userAgent.
     */
    private MediaSource createMediaSource(Uri uri, String fileExtension) {
        int type = (TextUtils.isEmpty(fileExtension))
                ? Util.inferContentType(uri)
                : Util.inferContentType("." + fileExtension);
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        switch (type) {
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case 2: // HLS
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case 0: // DASH
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER: // other (progressive); 3 before ExoPlayer 2.14 added RTSP
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        // Any type without a case ends here, and the exception leaves loadContent before the
        // player is prepared.
        throw new IllegalStateException("Unsupported type: " + type);
    }

    /**
     * Wraps the content source in an AdsMediaSource driven by a new ImaAdsLoader; the same ad tag
     * URL serves as the loader's ad tag, as the DataSpec and as the ads id.
     */
    private AdsMediaSource createAdsMediaSource(MediaSource mediaSource, String adTagUrl) {
        // Each ads load creates a new loader and overwrites this field. loadContent calls release on
        // the previous loader first.
        adsLoader = new ImaAdsLoader(this.context, Uri.parse(adTagUrl));
        // Attached to the current player; release detaches it again with setPlayer(null).
        adsLoader.setPlayer(player);
        // Applied to the IMA SDK settings before the AdsMediaSource is built.
        adsLoader.getAdsLoader().getSettings().setLanguage(language);
        adsLoader.getAdsLoader().addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Runs when IMA has loaded the ads manager; both listeners are attached before
                // adsManager.init is called. Ad errors are only logged here.
                BaseManager adsManager = adsManagerLoadedEvent.getAdsManager();
                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        AppUtils.logError(getTag(), "[AdError] Error: ", adErrorEvent.getError());
                    }
                });
                adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        AppUtils.logWarning(getTag(), "[AdEvent] Event: " + adEvent.getType());

                        // Only pause and resume requests change the UI: the container is shown
                        // while IMA pauses the content and hidden when it asks content to resume;
                        // all other event types are only logged above.
                        switch (adEvent.getType()) {
                            case CONTENT_PAUSE_REQUESTED:
                                adContainer.setVisibility(View.VISIBLE);
                                break;
                            case CONTENT_RESUME_REQUESTED:
                                adContainer.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                adsManager.init();
            }
        });

        // Gives IMA the ad container as the view group for ad UI; no overlay views are declared,
        // so the list returned is always empty.
        AdViewProvider adOverlayProvider = new AdViewProvider() {
            @Override
            public ViewGroup getAdViewGroup() {
                return adContainer;
            }

            @Override
            public List<AdOverlayInfo> getAdOverlayInfos() {
                return new ArrayList<>();
            }
        };

        // Ad media is loaded through a DefaultDataSourceFactory with the same user agent, separate
        // from the HTTP factory used for content.
        DataSource.Factory dataSourceFactory = createDataSourceFactory();
        return new AdsMediaSource(mediaSource, new DataSpec(Uri.parse(adTagUrl)), adTagUrl,
                new DefaultMediaSourceFactory(dataSourceFactory), adsLoader, adOverlayProvider);
    }

    public void addListener(AdsPlayerListener listener) {
        listeners.add(listener);
    }

    /**
     * Registers on the underlying player, so the listener gets its events unfiltered.
     */
    public void addPlayerListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    public DataSource.Factory createDataSourceFactory() {
        return new DefaultDataSourceFactory(this.context, this.userAgent);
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
     * Starts playback as soon as the player is ready.
     */
    public void load(String contentUrl, String adTagUrl) {
        loadContent(contentUrl, adTagUrl, true);
    }

    public void loadContent(String contentUrl, String adTagUrl, boolean playWhenReady) {
        // Hidden before loading; the ad event listener shows it again when IMA requests a content
        // pause.
        adContainer.setVisibility(View.GONE);

        Uri uri = Uri.parse(contentUrl);

        MediaSource mediaSource;
        // A null or empty ad tag plays the content alone and leaves any existing adsLoader
        // untouched.
        if (adTagUrl != null && !adTagUrl.isEmpty()) {
            if (adsLoader != null) {
                adsLoader.release();
            }

            MediaSource contentSource = createMediaSource(uri, null);
            mediaSource = createAdsMediaSource(contentSource, adTagUrl);
            // In both branches prepare runs first and playWhenReady is set right after, deciding
            // whether playback starts once ready.
            player.prepare(mediaSource);
        } else {
            mediaSource = createMediaSource(uri, null);
            player.prepare(mediaSource);
        }

        // Prepare the player
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * pause and resume only toggle playWhenReady, so the position is kept.
     */
    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void resume() {
        player.setPlayWhenReady(true);
    }

    /**
     * The loader is detached from the player before release. Afterwards player is null, so every other
     * method here throws NullPointerException.
     */
    public void release() {
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
            adsLoader.release();
        }
        playerView.setPlayer(null);
        if (player != null) {
            player.release();
        }
        player = null;
    }

    /**
     * isMainView chooses which of the two views is passed first to switchTargetView; the other view goes second.
     */
    public void swapViews(final boolean isMainView) {
        // switchTargetView moves the player's output from the first view to the second: true moves
        // it from playerView to secondaryPlayerView, false moves it back.
        PlayerView.switchTargetView(player,
                isMainView ? playerView : secondaryPlayerView,
                isMainView ? secondaryPlayerView : playerView
        );
    }

    public interface AdsPlayerListener {
    }
}
