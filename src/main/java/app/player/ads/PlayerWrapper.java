/*
 * Facade over AdsPlayerManager: the constructor stores the views and language and builds the
 * manager, the setters store the content and ad tag URLs, and loadContent passes both to the
 * manager and hides the controls. The remaining calls forward to the manager unchanged.
 */
package app.player.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.Player;

public class PlayerWrapper {

    private AdsPlayerManager player;
    private Context context;
    private String contentUrl;
    private PlayerView playerView;
    private PlayerView secondaryPlayerView;
    private FrameLayout adContainer;
    private String adTagUrl;
    private String language;
    private long position;

    public PlayerWrapper(Context context, PlayerView playerView, final PlayerView secondaryPlayerView, final FrameLayout
            adContainer, final String language) {
        this.context = context;
        this.playerView = playerView;
        this.secondaryPlayerView = secondaryPlayerView;
        this.adContainer = adContainer;
        this.language = language;
        initPlayer();
    }

    public void release() {
        player.release();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Called from the constructor; each call builds a new manager, which builds a new player bound
     * to playerView.
     */
    public void initPlayer() {
        position = 0;
        player = new AdsPlayerManager(this.context, this.playerView, this.secondaryPlayerView, this.adContainer,
                this.language);
        player.addListener(new AdsPlayerManager.AdsPlayerListener() {
        });
    }

    /**
     * Both URLs are read at call time, so set them first; a null or empty ad tag loads the content
     * without ads.
     */
    public void loadContent() {
        player.load(contentUrl, adTagUrl);
        player.hideControls();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setContentUrl(String url) {
        this.contentUrl = url;
    }

    /**
     * Attached to the main view only, not to the secondary one.
     */
    public void setVisibilityListener(PlayerControlView.VisibilityListener listener) {
        playerView.setControllerVisibilityListener(listener);
    }

    public void addPlayerListener(Player.EventListener listener) {
        player.addPlayerListener(listener);
    }

    /**
     * true moves the video from the main view to the secondary view, false moves it back.
     */
    public void switchView(final boolean isMainView) {
        player.swapViews(isMainView);
    }
}
