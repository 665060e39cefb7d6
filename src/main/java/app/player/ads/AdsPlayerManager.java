package app.player.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bd.d0_2;
import bd.o_2;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import ec.q0_2;
import ec.x0_2;

import app.core2.StringRes;
import app.util.LogUtils;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import wd.h_2;
import wd.n_2;
import wd.q_2;
import wd.s_2;

import xd.i0_2;

/**
 * Plays content through one player. When an ad tag URL is given, it wraps the content in an ads
 * media source whose ad UI draws into adContainer.
 */
public class AdsPlayerManager {

    private static final String TAG = "d";
    private static final n_2 defaultClient = new n_2();
    private static final CookieManager cookieManager = new CookieManager();
    private final List<AdsPlayerListener> listeners = new ArrayList<>(1);
    private Context context;
    private PlayerView playerView;
    private PlayerView secondaryPlayerView;
    private FrameLayout adContainer;
    private x0_2 player;
    private String language;
    private ic.c_2 adsLoader;
    protected String userAgent;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public AdsPlayerManager(Context context, PlayerView playerView, final PlayerView
            secondaryPlayerView, final FrameLayout adContainer, final String language) {
        this.context = context;
        this.playerView = playerView;
        this.secondaryPlayerView = secondaryPlayerView;
        this.adContainer = adContainer;
        this.language = language;
        // Built once from the app name and used by every data source factory in this class.
        userAgent = i0_2.b0(context, context.getString(StringRes.appName));
        player = new x0_2.b_2(context).a();
        playerView.setPlayer(player);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Unlike PlayerController, type 2 (HLS) is supported here; only values outside 0 to 3 throw.
     */
    private o_2 createMediaSource(Uri uri, String fileExtension) {
        int type = (TextUtils.isEmpty(fileExtension))
                ? i0_2.d0(uri)
                : i0_2.e0("." + fileExtension);
        s_2 dataSourceFactory = new s_2(userAgent);
        switch (type) {
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(dataSourceFactory).b(uri);
            case 2: // HLS
                return new HlsMediaSource.Factory(dataSourceFactory).b(uri);
            case 0: // DASH
                return new DashMediaSource.Factory(dataSourceFactory).b(uri);
            case 3: // other (progressive)
                return new d0_2.a_2(dataSourceFactory).b(uri);
        }
        throw new IllegalStateException("Unsupported type: " + type);
    }

    private cd.e_2 createAdsMediaSource(o_2 mediaSource, String adTagUrl) {
        // Each ads load creates a new loader and overwrites this field. loadContent calls w0 on
        // the previous loader first.
        adsLoader = new ic.c_2(this.context, Uri.parse(adTagUrl));
        // Attached to the current player; release detaches it again with A0(null).
        adsLoader.A0(player);
        // Set on every new loader, because the loader is recreated for each load.
        adsLoader.g0().getSettings().setLanguage(language);
        adsLoader.g0().addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                BaseManager adsManager = adsManagerLoadedEvent.getAdsManager();
                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        LogUtils.logError(getTag(), "[AdError] Error: ", adErrorEvent.getError());
                    }
                });
                adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        LogUtils.logWarning(getTag(), "[AdEvent] Event: " + adEvent.getType());

                        // CONTENT_PAUSE_REQUESTED shows the ad container and
                        // CONTENT_RESUME_REQUESTED hides it; other event types are only logged.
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
                // Listeners are attached before init so that events raised during init reach them.
                adsManager.init();
            }
        });

        cd.b_2.a_2 adOverlayProvider = new cd.b_2.a_2() {
            @Override
            public ViewGroup getAdViewGroup() {
                return adContainer;
            }

            @Override
            public View[] getAdOverlayViews() {
                // No overlay views are declared, only the container itself.
                return new View[]{};
            }
        };

        h_2.a_2 dataSourceFactory = createDataSourceFactory();
        return new cd.e_2(mediaSource, dataSourceFactory, adsLoader, adOverlayProvider);
    }

    public void addListener(AdsPlayerListener listener) {
        listeners.add(listener);
    }

    public void addPlayerListener(q0_2.b_2 listener) {
        player.M(listener);
    }

    public h_2.a_2 createDataSourceFactory() {
        return new q_2(this.context, this.userAgent);
    }

    public void hideControls() {
        this.playerView.hideController();
    }

    public long getCurrentPosition() {
        return player.N();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void load(String contentUrl, String adTagUrl) {
        loadContent(contentUrl, adTagUrl, true);
    }

    public void loadContent(String contentUrl, String adTagUrl, boolean playWhenReady) {
        // Hidden at the start of every load, so an ad container left visible by a previous load
        // does not cover the new content.
        adContainer.setVisibility(View.GONE);

        Uri uri = Uri.parse(contentUrl);

        o_2 mediaSource;
        // A null or empty adTagUrl plays the content alone.
        if (adTagUrl != null && !adTagUrl.isEmpty()) {
            if (adsLoader != null) {
                adsLoader.w0();
            }

            o_2 contentSource = createMediaSource(uri, null);
            mediaSource = createAdsMediaSource(contentSource, adTagUrl);
            player.g(mediaSource);
        } else {
            mediaSource = createMediaSource(uri, null);
            player.g(mediaSource);
        }

        // Prepare the player
        player.l(playWhenReady);
    }

    public void pause() {
        player.l(false);
    }

    public void resume() {
        player.l(true);
    }

    /**
     * The loader is detached from the player before w0. Afterwards player is null, so every other
     * method here throws NullPointerException.
     */
    public void release() {
        if (adsLoader != null) {
            adsLoader.A0(null);
            adsLoader.w0();
        }
        playerView.setPlayer(null);
        player = null;
    }

    /**
     * isMainView chooses which of the two views is passed first to H; the other view goes second.
     */
    public void swapViews(final boolean isMainView) {
        PlayerView.H(player,
                isMainView ? playerView : secondaryPlayerView,
                isMainView ? secondaryPlayerView : playerView
        );
    }

    public interface AdsPlayerListener {
    }
}
