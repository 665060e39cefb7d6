/*
 * Plays videos on one screen. A start method packs either a video or a saved-list position into
 * extras. initData turns those extras into a mode and builds the player wrapper and adapters, and
 * setupListeners wires the views and then runs that mode's loader. The playlist loaders fill
 * videoList and then usually call playVideo, which sets the current video, updates text and
 * bookmarks, and through bindBanner gives the player its stream and ad tag. A Handler Runnable
 * polls every 100 ms to send one-time progress analytics, a player listener reports completion and
 * auto-advances, and orientation changes swap the portrait and landscape player views.
 */
package com.valletro.aatv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiCallbacks;
import api.PlaylistApi;
import api.PlaylistParser;
import app.core2.ColorRes;
import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.core2.SettingsStorage;
import app.core2.StringRes;
import app.feed2.SwipeListAdapter2;
import app.feed2.ThumbnailListAdapter;
import app.model.AdConfig;
import app.model.AppComponent;
import app.model.Author;
import event.MessageEvent;
import app.model.VideoInfo2;
import app.orientation.OrientationListener;
import app.orientation.OrientationTracker;
import app.player.ads.PlayerWrapper;
import util.AppUtils;
import app.widget.SpacingItemDecoration;

import com.valletro.aatv.view.AddWatchLaterListView;
import com.valletro.aatv.view.AudioLanguageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 影片播放頁面
 */
public class VideoPlayerActivity extends BaseActivity implements AdEvent.AdEventListener, View.OnClickListener {
    private static final String TAG = "VideoPlayerActivity";

    // Parameter key
    private static final String KEY_SEARCH    = "w10004";
    /**
     * Keys for the extras written by the start methods. initData reads KEY_VIDEO, KEY_TYPE,
     * KEY_INDEX, KEY_WATCH_LATER and KEY_KIND, so renaming a value on one side alone silently
     * yields the defaults (null, 0, -1, false) on the other.
     */
    private static final String KEY_CATEGORY  = "w10005";
    private static final String KEY_MODE      = "w10000";
    private static final String KEY_THEME     = "w10001";
    private static final String KEY_LANGUAGE  = "w10002";
    private static final String KEY_AUTO_PLAY = "w10003";
    /**
     * Whether this extra is present decides the mode: initData sets feedMode only when it yields
     * null. That is the case for startWithFeed, the one start method that does not put it.
     */
    private static final String KEY_VIDEO     = "www1";     // 影片資訊（Serializable）
    private static final String KEY_TYPE      = "www2";     // 稍後再看清單編號
    /**
     * Read with a default of -1. playVideo treats -1 as playing initialVideo rather than a list
     * entry, and the loaders replace it by searching videoList for initialVideo's id.
     */
    private static final String KEY_INDEX     = "www3";     // 起始播放索引
    private static final String KEY_WATCH_LATER = "www4";
    private static final String KEY_KIND      = "www5";   // 分類來源

    /**
     * 加入稍後再看的操作類型
     */
    public enum CacheTypeMapper { ADD, MOVE, DELETE }

    /**
     * 分頁枚舉 列表/推薦影片/回應
     */
    public enum Tab {
        /**
         * selectTab shows the page for the given value and hides the others; the scroll listener
         * switches between PLAYLIST and RECOMMEND.
         */
        PLAYLIST,
        RECOMMEND,
        COMMENT,
    }

    /**
     * 影片分類來源
     * 最新與最新14天
     */
    public enum ClientFactory implements Serializable {
        /**
         * Passed as a Serializable extra by startWithCategory. initData turns on categoryMode only
         * for LATEST_14DAYS, so NEW_RELEASE or no value leaves the normal playlist path.
         */
        NEW_RELEASE,
        LATEST_14DAYS
    }

    // Data
    private List<VideoInfo2>  	videoList;
    /**
     * Filled by loadRelated, which clears it before parsing, so it holds only the latest response;
     * recommendAdapter reads this same list.
     */
    private List<VideoInfo2>  	recommendList;
    private List<Author> 	    authorList;
    /**
     * The video waiting for the watch-later picker. It is set just before the picker is shown and
     * read by the picker's selection callback, so it must not change while the picker is open.
     */
    private VideoInfo2        	pendingVideo;
    private VideoInfo2        	currentVideo;
    /**
     * The video the screen was opened with, or one picked from recommendations or filled in by
     * loadVideoDetail. Its categoryId drives loadPlaylist and its id is used to find the starting
     * index.
     */
    private VideoInfo2       	initialVideo;
    private SwipeListAdapter2 	playlistAdapter;
    private ThumbnailListAdapter recommendAdapter;

    // State
    private CacheTypeMapper  	pendingAction;
    private boolean 		  	isLandscape = false;
    /**
     * Recomputed by bindBanner for each video. When true, the progress logger and end listener
     * take the language tag from activeUrlType instead of from mode, and the audio button may
     * appear.
     */
    private boolean 		  	hasScUrl = false;
    private int   			  	activeUrlType = 2;   // 2=TC, 1=SC
    /**
     * Flipped by the auto-play button; the end-of-playback listener advances to the next list
     * entry only while this is true.
     */
    private boolean     		autoPlayNext = true;
    /**
     * Kept only in memory: toggling it changes the like icons' selection and shows a toast, and
     * nothing is saved or sent.
     */
    private boolean     		liked = false;
    /**
     * True when no video extra was given. The list then comes from the saved watch-later list
     * chosen by feedType, and refreshPlaylist saves the refreshed list back.
     */
    private boolean 		  	feedMode = false;

    /**
     * Once-per-video analytics flags checked by progressLogger. playVideo clears the start, 3 s
     * and 10 s flags, and sending the start event clears the three quarter flags.
     */
    private boolean 		  	reportedStart = false;
    /**
     * The quarter flags begin true, so no 25/50/75 event can fire before the start event has been
     * sent and has set them to false.
     */
    private boolean     	  	reported25 = true;
    private boolean     	  	reported50 = true;
    private boolean     	  	reported75 = true;
    private boolean 		  	reported3s = false;
    private boolean 		  	reported10s = false;
    /**
     * Index of currentVideo in videoList, or -1 while initialVideo plays outside the list.
     * Next/previous, auto-advance and row deletion all adjust it.
     */
    private int 			  	currentIndex = -1;
    private int 		  	    feedType = 0;  // 稍後再看清單編號

    // Playlist 情況
    private boolean watchLaterMode = false;
    /**
     * setupListeners takes exactly one path, checked in the order feedMode, watchLaterMode,
     * categoryMode, then the default category playlist. onLoadMore checks the last two flags to
     * pick its call.
     */
    private boolean categoryMode   = false;

    // UI references
    private AddWatchLaterListView watchLaterList;
    private AudioLanguageView 	audioLanguageView;
    private PlayerView 			landscapePlayerView;
    private PlayerView      	playerView;
    private NestedScrollView  	scrollView;
    private FrameLayout 		playerContainer;

    private LinearLayout headerLayout;        // 播放器下方的區域

    private TextView  adLabel;                  // 音訊語言切換按鈕
    private ImageView landscapeButton;          // 進入橫向模式按鈕
    private ImageView backButton;               // 左上角返回按鈕
    private ImageView fullscreenBackButton;     // 橫向模式的返回按鈕
    private ImageView nextButton;               // 下一個
    private ImageView previousButton;           // 上一個
    private ImageView overlayIcon;
    private ImageView watchLaterIcon;           // 稍後再看（圖示）
    private ImageView shareIcon;                // 分享
    private ImageView likeIcon;                 // 喜歡（圖示）
    private ImageView portraitButton;           // 回到直向模式按鈕

    private ImageView expandArrow;            // 展開/收起箭頭
    private TextView  videoTitleText;          // 影片標題

    private LinearLayout likeCountLayout;
    private TextView likeCountText;
    private LinearLayout dislikeCountLayout;
    private TextView dislikeCountText;
    private TextView  viewCountText;
    private TextView  videoUrlText;

    private ToggleButton autoPlayToggle;         // 自動播放開關

    private TextView  playlistTitleText;        // 播放清單標題
    private RecyclerView playlistView;            // 播放清單
    private LinearLayout likeIconLayout;            // 喜歡（圖示）
    private LinearLayout shareIconLayout;
    private LinearLayout watchLaterIconLayout;

    // Banner
    private RelativeLayout authorBanner;          // 廣告背景
    private LinearLayout  bannerLayout;         // 廣告區塊
    private ImageView     bannerImage;         // 廣告圖片
    private TextView bannerText;          // 廣告文字
    private TextView bannerSponsorText;          // 廣告贊助文字

    private LinearLayout expandButton;            // 展開/收起按鈕

    private LinearLayout likeButtonLayout;        // 喜歡按鈕
    private LinearLayout shareButtonLayout;       // 分享按鈕
    private LinearLayout watchLaterButton;        // 加入稍後再看按鈕

    private LinearLayout expandableLayout;         // 可展開區域

    // Channel / Author (創作者)
    private ImageView authorImage;            // 作者圖片
    private LinearLayout subscribeButton;          // 訂閱按鈕
    private TextView subscribeText;         // 訂閱文字

    private LinearLayout recommendSection;      // 推介影片區塊
    private RecyclerView recommendView;       // 推介影片清單

    private View playlistPage;                    // 播放清單（頁面區塊）
    private View commentPage;                     // 回應（頁面區塊）
    private View recommendPage;                   // 推介影片（頁面區塊）

    private RelativeLayout playlistTab;           // 播放清單頁籤
    private RelativeLayout commentTab;            // 回應頁籤
    private RelativeLayout recommendTab;          // 推介影片頁籤

    /**
     * Only the scroll listener assigns this and passes it to selectTab. The playlist and recommend
     * tab clicks scroll the view and let that listener update it.
     */
    private Tab currentTab = Tab.PLAYLIST;

    /**
     * Loaded in onCreate before initData, which reads its lists, and reloaded whole in
     * onEventReceived. Changes made here must be saved through SettingsStorage before such a
     * reload or they are lost.
     */
    private AppComponent settings;

    // Handler & Runnable，用來定期輪詢 Player 的播放進度
    private Handler progressHandler = new Handler();

    /**
     * Polls the player and sends each analytics milestone once per video, then reschedules itself
     * 100 ms later on the Handler's looper. Callers remove pending callbacks before posting it, so
     * only one polling loop is active at a time.
     */
    private Runnable progressLogger = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(TAG, "[Log Runnable] Total content time in second: " + playerWrapper.getDuration());
            AppUtils.logDebug(TAG, "[Log Runnable] current content time in second: " + playerWrapper.getCurrentPosition());

            // 判斷目前播放的語言：TC 或 SC
            String language = (mode == 2) ? "tc" : "";
            // Language tag for the event label: mode 2 gives "tc", mode 1 gives "sc", and any
            // other mode gives an empty tag. With an SC stream present, activeUrlType overrides
            // it: 2 gives "tc", 1 gives "sc", and other values keep the mode's tag. Example: mode
            // 0 with an SC stream and activeUrlType 1 gives "sc".
            if (mode == 1) {
                language = "sc";
            }
            if (hasScUrl) {
                if (activeUrlType != 2) {
                    if (activeUrlType == 1) language = "sc";
                } else {
                    language = "tc";
                }
            }

            // 若是剛開始播放（播放時間 > 0）且尚未記錄「開始播放」事件，則傳送統計：news_video_view（開始）
            if (playerWrapper.getCurrentPosition() > 0 && !reportedStart) {
                // On the first tick with a positive position, the start milestone goes out as both
                // a view event and a completion event with prefix 0, and the quarter flags are
                // armed.
                reportedStart = true;
                reported25 = false;
                reported50 = false;
                reported75 = false;
                // [START] news_video_view
                trackEvent("news_video_view",
                        "0_" + currentVideo.title + "_" + currentVideo.id + "_" + language);
                // [START] news_video_complete
                trackEvent("news_video_complete",
                        "0_" + currentVideo.title + "_" + currentVideo.id + "_" + language);

                // Overlay 顯示中且有 SC 網址時，顯示語言切換按鈕
                if (playerView.getOverlayFrameLayout() != null
                        && playerView.getOverlayFrameLayout().getVisibility() == View.VISIBLE) {
                    // The audio language button appears here only if the overlay was already
                    // visible when playback started; otherwise the controller visibility listener
                    // shows it later.
                    if (hasScUrl)
                        adLabel.setVisibility(View.VISIBLE);
                }

            }

            // 如果播放已超過 3 秒且尚未統計 3 秒事件，就記錄：news_video_view（3 秒）
            if (playerWrapper.getCurrentPosition() >= 3000 && !reported3s) {
                // Labels follow prefix_title_id_language. For example, a video titled T with id 7
                // playing SC gives "3_T_7_sc".
                reported3s = true;
                trackEvent("news_video_view",
                        "3_" + currentVideo.title + "_" + currentVideo.id + "_" + language);

            }

            // 如果播放已超過 10 秒且尚未統計 10 秒事件，就記錄：news_video_view（10 秒）
            if (playerWrapper.getCurrentPosition() >= 10_000 && !reported10s) {
                reported10s = true;
                trackEvent("news_video_view",
                        "10_" + currentVideo.title + "_" + currentVideo.id + "_" + language);

            }

            // 播放進度達 25% 時，記錄：news_video_complete（25%）
            if (playerWrapper.getCurrentPosition() >= playerWrapper.getDuration() * 0.25 && !reported25) {
                // The quarter marks compare the position against fractions of the duration. For a
                // duration of 60000 the 25, 50 and 75 events fire at 15000, 30000 and 45000. A
                // seek past several marks sends each pending event on the same tick.
                reported25 = true;
                trackEvent("news_video_complete",
                        "25_" + currentVideo.title + "_" + currentVideo.id + "_" + language);

            }
            // 播放進度達 50% 時，記錄：news_video_complete（50%）
            if (playerWrapper.getCurrentPosition() >= playerWrapper.getDuration() * 0.5 && !reported50) {
                reported50 = true;
                trackEvent("news_video_complete",
                        "50_" + currentVideo.title + "_" + currentVideo.id + "_" + language);

            }

            // 播放進度達 75% 時，記錄：news_video_complete（75%）
            if (playerWrapper.getCurrentPosition() >= playerWrapper.getDuration() * 0.75 && !reported75) {
                reported75 = true;
                trackEvent("news_video_complete",
                        "75_" + currentVideo.title + "_" + currentVideo.id + "_" + language);

            }

            // 每 100 毫秒重複檢查一次
            progressHandler.postDelayed(this, 100);
        }
    };

    // Player wrapper
    private PlayerWrapper playerWrapper;

    /**
     * Created and enabled in initData and disabled in onDestroy. Its callback requests sensor
     * portrait or sensor landscape, and the resulting rotation arrives in onConfigurationChanged.
     */
    private OrientationTracker orientationTracker;

    @Override // 當螢幕轉向時會觸發
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape makes the container fill its parent. Portrait sets its height to 9/16 of the
        // first value from AppUtils.getScreenSize; for example, 1080 gives 607 by integer
        // division.
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppUtils.logWarning(TAG, "Current Orientation : Landscape");

            isLandscape = true;
            // 變更播放畫面高度為全螢幕
            playerContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            // Editing the layout params object in place does not relayout the view; requestLayout
            // makes the new height take effect.
            playerContainer.invalidate();
            playerContainer.requestLayout();

            trackScreen("videoplay_land");     // [SCREEN] videoplay_land
        }
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppUtils.logWarning(TAG, "Current Orientation : Portrait");
            // 變更播放畫面高度為 16:9
            playerContainer.getLayoutParams().height = AppUtils.getScreenSize(this)[0] * 9 / 16;

            playerContainer.invalidate();
            playerContainer.requestLayout();

            isLandscape = false;
        }
        // Runs for both orientations. In landscape the back button and portrait PlayerView hide
        // and the landscape PlayerView shows, and switchView is told which view is now in use.
        backButton.setVisibility(isLandscape? View.GONE : View.VISIBLE);
        landscapePlayerView.setVisibility(isLandscape? View.VISIBLE : View.GONE);
        playerView.setVisibility(isLandscape? View.GONE : View.VISIBLE);
        playerWrapper.switchView(isLandscape);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_video_player);

        // Settings must load before initData, which reads categories and favorites and passes
        // categories to the playlist adapter. findViews must run before both, since initData hands
        // views to the player wrapper and setupListeners uses them all.
        settings = SettingsStorage.loadSettings(this);

        // 1. Find view references
        findViews();

        // 2. Initialize data
        initData();

        // 3. 設定所有監聽器及初始狀態
        setupListeners();
    }

    /**
     * Event type 4: the saved video settings (watch-later lists, subscriptions) changed on another
     * screen, so they are read again and the subscribe button follows them.
     */
    public void onEventReceived() {
        settings = SettingsStorage.loadSettings(this);
        if (currentVideo != null) {
            setSubscribed(settings.isSubscribed(currentVideo.categoryId));
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and stops orientation tracking. If the current video's channel has a
        // non-empty syncId, it then posts a MessageEvent(5) with that id and the player position,
        // as playVideo does when leaving a video.
        super.onDestroy();
        AppUtils.logDebug(TAG, "[onDestroy]");

        // Release player
        playerWrapper.release();
        orientationTracker.disable();

        if (!settings.categories.isEmpty()) {
            for (Author user : settings.categories) {
                try {
                    // 和頻道列表的類別做比對
                    if (user.categoryId.equalsIgnoreCase(currentVideo.categoryId)) {
                        // Only the first channel with a matching categoryId is considered. A
                        // missing syncId ends the search without posting, and any exception, such
                        // as a null categoryId, is logged and also ends it.
                        if (user.syncId == null || user.syncId.isEmpty()) break;

                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(5).put("w10002", user.syncId).put("w10001", playerWrapper.getCurrentPosition()));
                        break;
                    }
                } catch (Exception err2) {
                    AppUtils.logWarning(TAG, "categoryTypeId = null");
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing also stops the progress loop, so no analytics are sent while the screen is in
        // the background.
        super.onPause();
        playerWrapper.pause();
        // 離開此 Activity 時，停止 progressLogger
        progressHandler.removeCallbacks(progressLogger);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loop restarts only while at least one of the start, 3 s and 10 s events is still
        // unsent.
        playerWrapper.resume();

        // 回到此 Activity 時，若尚有統計事件未觸發，就重新啟動 progressLogger
        if (!(reported10s && reported3s && reportedStart)) {
            // Removing first keeps a single loop when onResume follows a playVideo that already
            // posted one.
            progressHandler.removeCallbacks(progressLogger);
            progressHandler.postDelayed(progressLogger, 100);
        }
    }

    @Override
    public void onClick(View v) {

        // Handles every view registered in setupListeners by its id. Branches that change the list
        // position go through playVideo, so analytics, banner and row selection stay in step.
        int vId = v.getId();

        // Landscape 或全螢幕相關
        if (vId == ResourceIds.fullscreen_button) {
            // Only the requested orientation changes here; the layout switch happens in
            // onConfigurationChanged.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        else if (vId == ResourceIds.portrait_button) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        else if (vId == ResourceIds.next_button) {
            // 播放下一個視頻
            if (currentIndex + 1 < videoList.size()) {
                // Next does nothing on the last entry. Previous at index 0 replays index 0, and at
                // -1 it calls playVideo(-1), which restarts initialVideo.
                playVideo(currentIndex + 1);
            }
        }
        else if (vId == ResourceIds.previous_button) {
            // 播放上一個視頻
            playVideo((currentIndex - 1 >= 0) ? currentIndex - 1 : currentIndex);
        }
        else if (vId == ResourceIds.autoplay_toggle) {
            // 切換自動播放 toggle 的顯示狀態
            autoPlayToggle.setSelected(!autoPlayToggle.isChecked());
            // autoPlayNext is flipped independently of the toggle's checked state; both start on
            // in setupListeners.
            autoPlayNext = !autoPlayNext;
        }
        else if (vId == ResourceIds.comment_tab) {
            // 切換至回應分頁
            playlistAdapter.closeAllItems();
            // Closes any swiped-open playlist rows, then shows only the comment page and hides the
            // list. selectTab is not called, so the tab highlights stay as they were.
            playlistPage.setVisibility(View.GONE);
            commentPage.setVisibility(View.VISIBLE);
            recommendPage.setVisibility(View.GONE);
            playlistView.setVisibility(View.GONE);
        }
        else if (vId == ResourceIds.playlist_tab) {
            // 切換到列表分頁，滾動到頂端
            playlistAdapter.closeAllItems();

            // fling(0) stops any ongoing fling before the smooth scroll to the top; the scroll
            // listener then selects the playlist tab.
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        }
        else if (vId == ResourceIds.recommend_tab) {
            // 切換到推介影片，並滾動到底
            playlistAdapter.closeAllItems();
            // Scrolling to the bottom makes the scroll listener select the recommend tab.
            scrollView.fullScroll(View.FOCUS_DOWN);
        }

        else if (vId == ResourceIds.like_button_layout || vId == ResourceIds.like_icon) {
            // 點擊「喜歡」按鈕
            liked = !liked;
            // Each child of the like icon group takes the new liked value as its selected state.
            for (int i = 0; i < likeIconLayout.getChildCount(); i++) {
                likeIconLayout.getChildAt(i).setSelected(liked);
            }
            Toast.makeText(this, "Liked", Toast.LENGTH_LONG).show();
            return;
        }
        else if (vId == ResourceIds.share_button_layout || vId == ResourceIds.share_icon) {
            // 分享
            final String title = currentVideo.title + "\n\n";
            // The shared text is the title, the link and the share link separated by blank lines,
            // sent as plain text with ACTION_SEND.
            final String vLink = currentVideo.link + "\n\n";
            final String sLink = currentVideo.shareLink;

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(android.content.Intent.ACTION_SEND);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, title + vLink + sLink);
            sharingIntent.setType("text/plain");

            startActivity(sharingIntent);

            // [SCREEN] videoplay_share
            super.trackScreen("videoplay_share");
        }
        else if (vId == ResourceIds.watch_later_button || vId == ResourceIds.watch_later_icon) {
            // 把影片加入「稍後再看」的 listview 的步驟
            playlistAdapter.closeAllItems();

            // Set before the picker opens so that its callback runs the ADD branch.
            pendingAction = CacheTypeMapper.ADD;

            if (settings.isWatchLaterFull()) {
                Toast.makeText(this, getString(StringRes.add_error), Toast.LENGTH_LONG).show();
            } else {
                // A picker that is not INVISIBLE is closed rather than reopened. It opens only
                // from INVISIBLE, and only for a video that settings does not report as already
                // saved; otherwise the exists toast is shown.
                if (watchLaterList.getVisibility() != View.INVISIBLE) {
                    watchLaterList.fadeOut();
                } else {
                    // 若該影片尚未加入「稍後再看」，就將 pendingVideo 指向 currentVideo
                    if (!settings.isInWatchLater(currentVideo)) {
                        pendingVideo = currentVideo;
                        watchLaterList.setState(settings, pendingVideo, theme);
                        watchLaterList.updateAndShow();
                    } else {
                        Toast.makeText(getBaseContext(), getString(StringRes.exist_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if (vId == ResourceIds.expand_button) {
            // Toggle 展開/收起介紹區塊
            expandableLayout.setVisibility(expandableLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // Adding a further 180 degrees on each click flips the arrow between its two
            // orientations.
            expandArrow.setRotation(expandArrow.getRotation() + 180);
        }
        else if (vId == ResourceIds.subscribe_button) {
            // Subscribe 或 Unsubscribe
            setSubscribed(!subscribeButton.isSelected());
            // setSubscribed flips the button first, so the branch taken follows the new state.
            // Subscribing adds the first channel with a matching categoryId to favorites if not
            // yet subscribed; unsubscribing removes the category. Both paths save favorites and
            // log the channel name.
            if(subscribeButton.isSelected()) {
                Author matchedAuthor = null;
                for (Author aU : settings.categories) {
                    if (currentVideo.categoryId.equalsIgnoreCase(aU.categoryId)) {
                        matchedAuthor = aU;
                        break;
                    }
                }
                if (matchedAuthor != null) {
                    if (currentVideo != null && !settings.isSubscribed(currentVideo.categoryId)) {
                        settings.favorites.add(matchedAuthor);
                        SettingsStorage.saveFavorites(getBaseContext(), settings);
                    }
                }

                Toast.makeText(VideoPlayerActivity.this, getString(StringRes.player_subscribe), Toast.LENGTH_LONG).show();
                // [EVENT] videoplay_subscribe / [value] = author name
                for (Author info : settings.categories) {
                    if (currentVideo.categoryId.equalsIgnoreCase(info.categoryId)) {
                        super.trackEvent("videoplay_subscribe", info.name);
                        break;
                    }
                }
            }
            else {
                if (settings.isSubscribed(currentVideo.categoryId)) {

                    settings.unsubscribe(currentVideo.categoryId);
                    SettingsStorage.saveFavorites(getBaseContext(), settings);
                }

                // [EVENT] videoplay_cancel / [value] = author name
                for (Author info : settings.categories) {
                    if (currentVideo.categoryId.equalsIgnoreCase(info.categoryId)) {
                        super.trackEvent("videoplay_cancel", info.name);
                        break;
                    }
                }
            }
        }
        else if (vId == ResourceIds.back_button || vId == ResourceIds.fullscreen_back_button) {
            // 返回上一頁
            finish();
        }
        else if (vId == ResourceIds.audio_language_button) {
            // 顯示／隱藏 音訊語言選擇
            if (audioLanguageView.getVisibility() == View.INVISIBLE) {
                // The language picker is refreshed from settings, theme and mode each time it
                // opens from INVISIBLE; any other visibility closes it instead.
                audioLanguageView.setState(settings, theme, mode);
                audioLanguageView.updateAndShow();
            } else {
                audioLanguageView.fadeOut();
            }
        }
        else if (vId == ResourceIds.author_image) {
            // watchLater 模式開啟時，點擊可切換為原來播放清單
            if(watchLaterMode) {
                // Acts only in watch-later mode: it leaves that mode, retitles the list and
                // reloads the category playlist from scratch for initialVideo's category.
                watchLaterMode = false;
                categoryMode = false;
                updateTitle();
                loadPlaylist(false);
            }
        }
        else if (vId == ResourceIds.banner_layout) {
            // A banner click only posts MessageEvent(7, true); what follows is up to that event's
            // subscribers.
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(7, true));

        }

    }

    /**
     * 更新訂閱按鈕狀態
     *
     * @param enabled 該視頻是否訂閱
     */
    public void setSubscribed(boolean enabled) {
        // Sets the button's selected state and each child's on every pass, then the label text.
        // With no children, the button's own selection is left unchanged.
        for (int k = 0; k < subscribeButton.getChildCount(); k++) {
            subscribeButton.setSelected(enabled);
            subscribeButton.getChildAt(k).setSelected(enabled);
        }
        subscribeText.setText(enabled ? StringRes.channel_subscribed : StringRes.channel_subscribe);
    }

    /**
     * 以指定影片開啟播放頁
     */
    public static void startWithVideo(Context context, String searchKeyword, String category, VideoInfo2 videoInfo, boolean isWatchLater, int mode, int theme, int language, boolean autoPlay) {
        // Opens the player for a given video. isWatchLater sets watchLaterMode, which fetches the
        // video's detail and then the feed instead of its category playlist.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH, searchKeyword);
        bundle.putString(KEY_CATEGORY, category);
        bundle.putSerializable(KEY_VIDEO,       videoInfo);  // Serializable
        bundle.putBoolean(KEY_WATCH_LATER, isWatchLater);
        bundle.putInt(KEY_MODE,     mode);
        bundle.putInt(KEY_THEME,    theme);
        bundle.putInt(KEY_LANGUAGE, language);
        bundle.putBoolean(KEY_AUTO_PLAY, autoPlay);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens a saved watch-later list. Because there is no video extra, initData enters feedMode,
     * takes the list from feedType and starts at currentIndex.
     */
    public static void startWithFeed(Context context, String searchKeyword, String category, int feedType, int currentIndex, int mode, int theme, int language, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH, searchKeyword);
        bundle.putString(KEY_CATEGORY, category);
        bundle.putInt(KEY_TYPE, feedType);
        bundle.putInt(KEY_INDEX, currentIndex);
        bundle.putInt(KEY_MODE,     mode);
        bundle.putInt(KEY_THEME,    theme);
        bundle.putInt(KEY_LANGUAGE, language);
        bundle.putBoolean(KEY_AUTO_PLAY, autoPlay);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // 只有影片
    public static void startWithVideoOnly(Context context, String searchKeyword, String category, VideoInfo2 videoInfo, int mode, int theme, int language, boolean autoPlay) {
        // Carries the same extras as startWithVideo except the watch-later flag, so initData falls
        // through to the default category playlist for the video.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH, searchKeyword);
        bundle.putString(KEY_CATEGORY, category);
        bundle.putSerializable(KEY_VIDEO, videoInfo);
        bundle.putInt(KEY_MODE, mode);
        bundle.putInt(KEY_THEME, theme);
        bundle.putInt(KEY_LANGUAGE, language);
        bundle.putBoolean(KEY_AUTO_PLAY, autoPlay);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // 帶有分類來源
    public static void startWithCategory(Context context, String searchKeyword, String category, VideoInfo2 videoInfo, ClientFactory keyword, int mode, int theme, int language, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH, searchKeyword);
        bundle.putString(KEY_CATEGORY, category);
        bundle.putSerializable(KEY_VIDEO, videoInfo);
        bundle.putInt(KEY_MODE, mode);
        bundle.putInt(KEY_THEME, theme);
        bundle.putInt(KEY_LANGUAGE, language);
        bundle.putBoolean(KEY_AUTO_PLAY, autoPlay);
        // This extra turns on categoryMode in initData when it is LATEST_14DAYS.
        bundle.putSerializable(KEY_KIND, keyword);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Only looks up view references. setupListeners, and the player wrapper built in initData,
     * dereference these, so this must run before both.
     */
    public void findViews() {
        playerView = (PlayerView) findViewById(ResourceIds.player_view); // 影片顯示的Player
        adLabel = (TextView) findViewById(ResourceIds.audio_language_button);
        backButton = (ImageView) findViewById(ResourceIds.back_button);
        landscapeButton = (ImageView) findViewById(ResourceIds.fullscreen_button); // 影片畫面大小至橫向按鈕
        playerContainer = (FrameLayout) findViewById(ResourceIds.player_container);

        // Player 下方
        headerLayout = (LinearLayout) findViewById(ResourceIds.header_layout);
        expandableLayout = (LinearLayout) findViewById(ResourceIds.expandable_layout); // 可展開區域
        expandButton = (LinearLayout) findViewById(ResourceIds.expand_button);
        expandArrow = (ImageView) findViewById(ResourceIds.expand_arrow); // 展開箭頭
        videoTitleText = (TextView) findViewById(ResourceIds.video_title_text); // 影片標題
        subscribeButton = (LinearLayout) findViewById(ResourceIds.subscribe_button); // 訂閱按鈕
        subscribeText = (TextView) findViewById(ResourceIds.subscribe_text); // 已訂閱或訂閱的文字

        likeCountLayout = (LinearLayout) findViewById(ResourceIds.like_count_layout);
        likeCountText = (TextView) findViewById(ResourceIds.like_count_text);
        dislikeCountLayout = (LinearLayout) findViewById(ResourceIds.dislike_count_layout);
        dislikeCountText = (TextView) findViewById(ResourceIds.dislike_count_text);
        videoUrlText = (TextView) findViewById(ResourceIds.video_url_text);
        viewCountText = (TextView) findViewById(ResourceIds.view_count_text);

        playlistTitleText = (TextView) findViewById(ResourceIds.playlist_title_text);   // 播放列表標題
        playlistView = (RecyclerView) findViewById(ResourceIds.playlist_view);         // 播放列表
        autoPlayToggle = (ToggleButton) findViewById(ResourceIds.autoplay_toggle); // 自動播放Button

        playlistPage = findViewById(ResourceIds.playlist_page);
        commentPage = findViewById(ResourceIds.comment_page);
        recommendPage = findViewById(ResourceIds.recommend_page);

        playlistTab = (RelativeLayout) findViewById(ResourceIds.playlist_tab);
        commentTab = (RelativeLayout) findViewById(ResourceIds.comment_tab);
        recommendTab = (RelativeLayout) findViewById(ResourceIds.recommend_tab);

        likeButtonLayout = (LinearLayout) findViewById(ResourceIds.like_button_layout); // 喜歡
        shareButtonLayout = (LinearLayout) findViewById(ResourceIds.share_button_layout); // 分享影片
        watchLaterButton = (LinearLayout) findViewById(ResourceIds.watch_later_button); // 加入稍後再看
        likeIconLayout = (LinearLayout) findViewById(ResourceIds.like_icon_layout);
        shareIconLayout = (LinearLayout) findViewById(ResourceIds.share_icon_layout);
        watchLaterIconLayout = (LinearLayout) findViewById(ResourceIds.watch_later_icon_layout);

        authorImage = (ImageView) findViewById(ResourceIds.author_image); // 作者圖片
        recommendSection = (LinearLayout) findViewById(ResourceIds.recommend_section);
        recommendView = (RecyclerView) findViewById(ResourceIds.recommend_view);               // 推介影片清單
        scrollView = (NestedScrollView) findViewById(ResourceIds.scroll_view);         // 全部內容

        watchLaterList = (AddWatchLaterListView) findViewById(ResourceIds.watch_later_list);          // 稍後再看的選單view
        audioLanguageView = (AudioLanguageView) findViewById(ResourceIds.audio_language_view); // 音頻語言轉換
        landscapePlayerView = (PlayerView) findViewById(ResourceIds.landscape_player_view);          // 橫向模式的 Player

        fullscreenBackButton = (ImageView) findViewById(ResourceIds.fullscreen_back_button);
        nextButton = (ImageView) findViewById(ResourceIds.next_button); // 下一個
        previousButton = (ImageView) findViewById(ResourceIds.previous_button);// 上一個
        overlayIcon = (ImageView) findViewById(ResourceIds.overlay_icon);
        watchLaterIcon = (ImageView) findViewById(ResourceIds.watch_later_icon);
        shareIcon = (ImageView) findViewById(ResourceIds.share_icon);
        likeIcon = (ImageView) findViewById(ResourceIds.like_icon);
        portraitButton = (ImageView) findViewById(ResourceIds.portrait_button); // 影片畫面大小至縱向按鈕

        // Banner
        authorBanner = (RelativeLayout) findViewById(ResourceIds.author_banner);
        bannerLayout = (LinearLayout) findViewById(ResourceIds.banner_layout);
        bannerImage = (ImageView) findViewById(ResourceIds.banner_image);                // 廣告圖片
        bannerText = (TextView) findViewById(ResourceIds.banner_text);                       // 廣告文字
        bannerSponsorText = (TextView) findViewById(ResourceIds.banner_sponsor_text);           // 贊助文字

    }

    /**
     * 呼叫 API 載入最新影片列表，只保留已訂閱頻道的影片（類別模式用）
     */
    public void loadLatest() {
        // Fetches recent videos and keeps those whose categoryId matches a subscribed channel in
        // authorList, appending them to videoList without clearing it. It then locates
        // initialVideo if no index is set, and plays.
        PlaylistApi.fetchLatest(searchKeyword, searchCategory, mode, 14, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String key, Object value) {
                try {
                    String apiResponse = (String)value;
                    List<VideoInfo2> tmpVideos = new ArrayList<VideoInfo2>();
                    PlaylistParser.parseVideos(apiResponse, tmpVideos);

                    // 過濾出與 categoryTypeId 相符的影片
                    for (VideoInfo2 tmpVideo : tmpVideos) {
                        // A video is appended once per matching channel, so two favorites sharing
                        // a categoryId add it twice.
                        for (Author category : authorList) {
                            if (category.categoryId.equalsIgnoreCase(tmpVideo.categoryId)) {
                                videoList.add(tmpVideo);
                            }
                        }
                    }

                    // Load-more is turned off after every fetch in this mode.
                    playlistAdapter.setShowLoadMore(false);
                    playlistAdapter.notifyDataSetChanged();

                    // If initialVideo's id is not found, currentIndex stays -1 and playVideo plays
                    // initialVideo outside the list.
                    if (currentIndex == -1) {
                        for (int i = 0; i < videoList.size(); i++) {
                            if (videoList.get(i).id.equalsIgnoreCase(initialVideo.id)) {
                                currentIndex = i;
                                break;
                            }
                        }
                    }

                    playVideo(currentIndex);

                } catch (Exception e) {
                    AppUtils.logException(TAG, e);
                }
            }

            @Override
            public void onFailure(String error) {
                // do nothing
            }

            @Override
            public void onError() {
                // An error only shows a toast, posted to the UI thread. Failures are ignored and
                // leave the list as it was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoPlayerActivity.this.getBaseContext(), getString(StringRes.no_data), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 呼叫 API 載入更多影片清單（稍後再看模式）
     * @param refreshCurrent 是否根據目前影片索引更新 currentIndex
     */
    public void loadMoreFeed(final boolean refreshCurrent) {
        // Passes the first and last ids of videoList as paging bounds (null when the list is
        // empty), asks for 10 items, and appends the response.
        PlaylistApi.fetchFeed(searchKeyword, searchCategory, mode, videoList.isEmpty() ? null : videoList.get(0).id, videoList.isEmpty() ? null : videoList.get(videoList.size() - 1).id, 10, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String key, Object value) {
                try {
                    String string = (String)value;
                    List<VideoInfo2> localCacheVideos = new ArrayList<VideoInfo2>();
                    PlaylistParser.parseVideos(string, localCacheVideos);


                    videoList.addAll(localCacheVideos);

                    // A short page marks the end: 7 items hide load-more, while exactly 10 keep
                    // it.
                    if (localCacheVideos.size() < 10) {
                        playlistAdapter.setShowLoadMore(false);
                    } else {
                        playlistAdapter.setShowLoadMore(true);
                    }

                    playlistAdapter.notifyDataSetChanged();

                    // A first load locates initialVideo and plays. A load-more only finds
                    // currentVideo's new position and reselects that row, without restarting
                    // playback.
                    if (!refreshCurrent) {
                        if (currentIndex == -1) {
                            for (int i = 0; i < videoList.size(); i++) {
                                if (videoList.get(i).id.equalsIgnoreCase(initialVideo.id)) {
                                    currentIndex = i;
                                    break;
                                }
                            }
                        }
                        playVideo(currentIndex);
                    } else {
                        for (int i = 0; i < videoList.size(); i++) {
                            if (videoList.get(i).id.equalsIgnoreCase(currentVideo.id)) {
                                currentIndex = i;
                                break;
                            }
                        }
                        playlistAdapter.setSelectedPosition(currentIndex);
                    }

                } catch (Exception e) {
                    AppUtils.logException(TAG, e);
                }
            }

            @Override
            public void onFailure(String error) {
                // do nothing
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoPlayerActivity.this.getBaseContext(), getString(StringRes.no_data), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 呼叫 API 載入推介影片清單
     */
    public void loadRelated() {
        // Requests videos related to the current video's id and category. playVideo calls it for
        // every playable video, and the section hides when the result is empty.
        PlaylistApi.fetchRelated(searchKeyword, searchCategory, mode, currentVideo.id, currentVideo.categoryId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String key, Object value) {
                try {
                    // Clears recommendList and parses into it, so each call replaces the
                    // existing items.
                    recommendList.clear();
                    PlaylistParser.parseVideos((String)value, recommendList);
                    recommendSection.setVisibility(recommendList.isEmpty() ? View.GONE : View.VISIBLE);
                    recommendAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppUtils.logException(TAG, e);
                }
            }

            @Override
            public void onFailure(String error) {
                // do nothing
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoPlayerActivity.this.getBaseContext(), getString(StringRes.no_data), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 呼叫 API 刷新現有播放清單中的影片狀態
     * @param currentIndex 刷新後要播放的索引
     */
    public void refreshPlaylist(final int currentIndex) {
        // The parameter shadows the field and is the index played afterwards. With an empty list
        // nothing is fetched and nothing plays.
        if (!videoList.isEmpty()) {
            PlaylistApi.fetchVideoStates(searchKeyword, searchCategory, mode, videoList, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(String key, Object value) {
                    try {
                        List<VideoInfo2> tmpVideos = new ArrayList<VideoInfo2>();
                        PlaylistParser.parseVideos((String)value, tmpVideos);

                        // 更新已有 videoList 的狀態
                        for (int i = 0; i < videoList.size(); i++) {
                            // Every entry is first marked unavailable, then replaced by the
                            // fetched object with the same id. Entries missing from the response
                            // stay unavailable, and playVideo skips them.
                            videoList.get(i).available = false;
                            for (VideoInfo2 tmpVideo : tmpVideos) {
                                if (tmpVideo.id.equalsIgnoreCase(videoList.get(i).id)) {
                                    videoList.set(i, tmpVideo);
                                    break;
                                }
                            }
                        }

                        // 儲存到稍後再看清單
                        if (feedMode) {
                            // In feed mode only, the refreshed list overwrites the saved list for
                            // feedType 0, 1 or 2. Any other feedType leaves every list as it was,
                            // but the lists are still saved.
                            switch (feedType) {
                                case 0:
                                    settings.primaryVideos.clear();
                                    settings.primaryVideos.addAll(videoList);
                                    break;
                                case 1:
                                    settings.secondaryVideos.clear();
                                    settings.secondaryVideos.addAll(videoList);
                                    break;
                                case 2:
                                    settings.tertiaryVideos.clear();
                                    settings.tertiaryVideos.addAll(videoList);
                                    break;
                            }
                            SettingsStorage.saveLists(getBaseContext(), settings);
                        }

                        playVideo(currentIndex);

                    } catch (Exception e) {
                        AppUtils.logException(TAG, e);
                    }
                }

                @Override
                public void onFailure(String error) {
                    // do nothing
                }

                @Override
                public void onError() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoPlayerActivity.this.getBaseContext(), getString(StringRes.no_data), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * 呼叫 API 載入播放清單（根據分類）
     * @param loadMore 是否為加載更多
     */
    public void loadPlaylist(final boolean loadMore) {
        // A fresh load clears videoList, so the paging bounds below are null; a load-more keeps it
        // and pages past its first and last ids. The category always comes from initialVideo.
        if (!loadMore) videoList.clear();

        PlaylistApi.fetchPlaylist(searchKeyword, searchCategory, mode, initialVideo.categoryId, videoList.isEmpty() ? null : videoList.get(0).id, videoList.isEmpty() ? null : videoList.get(videoList.size() - 1).id, 10, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String key, Object value) {
                try {
                    String string = (String)value;
                    List<VideoInfo2> videos = new ArrayList<>();
                    PlaylistParser.parseVideos(string, videos);

                    videoList.addAll(videos);

                    if (videos.size() < 10) {
                        playlistAdapter.setShowLoadMore(false);
                    } else {
                        playlistAdapter.setShowLoadMore(true);
                    }

                    playlistAdapter.notifyDataSetChanged();

                    // First-load and load-more are handled as in loadMoreFeed: only a first load
                    // calls playVideo.
                    if (!loadMore) {
                        if (currentIndex == -1) {
                            for (int i = 0; i < videoList.size(); i++) {
                                if (videoList.get(i).id.equalsIgnoreCase(initialVideo.id)) {
                                    currentIndex = i;
                                    break;
                                }
                            }
                        }

                        playVideo(currentIndex);

                    } else {
                        for (int i = 0; i < videoList.size(); i++) {
                            if (videoList.get(i).id.equalsIgnoreCase(currentVideo.id)) {
                                currentIndex = i;
                                break;
                            }
                        }
                        playlistAdapter.setSelectedPosition(currentIndex);
                    }

                } catch (Exception e) {
                    AppUtils.logException(TAG, e);
                }
            }

            @Override
            public void onFailure(String error) {
                // do nothing
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoPlayerActivity.this.getBaseContext(), getString(StringRes.no_data), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 呼叫 API 取得影片詳細資訊，再載入影片清單
     * @param video 影片資訊
     */
    public void loadVideoDetail(final VideoInfo2 video) {
        // Clears the list, fills the given video with its detail in place, makes it initialVideo
        // and loads the first feed page, which then locates and plays it.
        videoList.clear();

        PlaylistApi.fetchVideoDetail(searchKeyword, searchCategory, mode, video, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(String key, Object value) {
                try {
                    PlaylistParser.parseVideoDetail((String)value, video);
                    initialVideo = video;

                    loadMoreFeed(false);

                } catch (Exception e2) {
                    AppUtils.logException(TAG, e2);
                }
            }

            @Override
            public void onFailure(String error) {
              // do nothing
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoPlayerActivity.this.getBaseContext(), getString(StringRes.no_data), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void selectTab(Tab tab){
        // One page is visible per tab, and the list view stays visible except on COMMENT. Only the
        // playlist and recommend tabs' children get selected states; the comment tab's children
        // are left alone.
        playlistPage.setVisibility(tab == Tab.PLAYLIST ? View.VISIBLE : View.GONE);
        commentPage.setVisibility(tab == Tab.COMMENT ? View.VISIBLE : View.GONE);
        recommendPage.setVisibility(tab == Tab.RECOMMEND ? View.VISIBLE : View.GONE);
        playlistView.setVisibility(tab != Tab.COMMENT ? View.VISIBLE : View.GONE);

        for (int i = 0; i < playlistTab.getChildCount(); i++) {
            playlistTab.getChildAt(i).setSelected(tab == Tab.PLAYLIST);
        }
        for (int k = 0; k < recommendTab.getChildCount(); k++) {
            recommendTab.getChildAt(k).setSelected(tab == Tab.RECOMMEND);
        }
    }

    /**
     * 更新播放清單標題（根據播放模式顯示不同標題）
     */
    public void updateTitle() {
        if(feedMode) {
            // 稍後再看清單
            playlistTitleText.setText(getString(StringRes.title_clip) + " " + (feedType + 1));
            // Feed mode shows the list number counted from 1 (feedType 0 shows 1), turns load-more
            // off and appends the saved list to videoList. It relies on videoList being empty, as
            // it is when setupListeners calls it.
            playlistAdapter.setShowLoadMore(false);
            switch (feedType) {
                case 0:
                    videoList.addAll(settings.primaryVideos);
                    break;
                case 1:
                    videoList.addAll(settings.secondaryVideos);
                    break;
                case 2:
                    videoList.addAll(settings.tertiaryVideos);
                    break;
            }
        } else if(watchLaterMode) {
            playlistTitleText.setText(getString(StringRes.title_myvideos));
        }
        else if(categoryMode) {
            playlistTitleText.setText(getString(StringRes.title_newlatest));
        }
        else {
            playlistTitleText.setText(getString(StringRes.title_sitevideos));
        }
    }

    /**
     * 播放指定索引的影片
     * @param index 要播放的影片索引
     */
    public void playVideo(int index) {
        // The order matters: the sync message for the outgoing video is posted before currentVideo
        // changes, using the player's position in that video.
        currentIndex = index;

        // 1) 若目前有正在觀看的影片，比對其所屬頻道並發送通知
        if (currentVideo != null && !settings.categories.isEmpty()) {
            for (Author user : settings.categories) {
                try {
                    if (user.categoryId.equalsIgnoreCase(currentVideo.categoryId)) {
                        if (user.syncId != null && !user.syncId.isEmpty()) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(
                                    new MessageEvent(5)
                                            .put("w10002", user.syncId)
                                            .put("w10001", playerWrapper.getCurrentPosition())
                            );
                        }
                        break;
                    }
                } catch (Exception err3) {
                    AppUtils.logWarning(TAG, "categoryTypeId = null");
                    break;
                }
            }
        }

        // 2) 根據當前索引決定要播放的 VideoInfo2
        if (currentIndex < 0) {
            // A negative index plays initialVideo without selecting a row; otherwise the playlist
            // row at the index is selected.
            currentVideo = initialVideo;
        } else {
            currentVideo = videoList.get(index);
            playlistAdapter.setSelectedPosition(index);
        }

        // 3) 影片不可播放時，直接播下一部
        if (!currentVideo.available) {
            // An unavailable video is skipped by recursing to the next index. If it is the last
            // entry, nothing is loaded and currentVideo and currentIndex stay on the unavailable
            // entry.
            if (currentIndex + 1 < videoList.size()) {
                playVideo(index + 1);
            }
            return;
        }

        // 4) 訂閱按鈕狀態
        setSubscribed(settings.isSubscribed(currentVideo.categoryId));

        // 5) 載入推介影片
        loadRelated();


        // The view-count field shows the relative publish time from timeAgo, and like/dislike
        // counts are abbreviated, though their layouts are hidden in setupListeners.
        videoTitleText.setText(currentVideo.title);                 // 影片標題
        viewCountText.setText(AppUtils.timeAgo(this, currentVideo.publishedAt));
        likeCountText.setText(AppUtils.formatAbbreviated(this, 0, currentVideo.likeCount));
        dislikeCountText.setText(AppUtils.formatAbbreviated(this, 0, currentVideo.dislikeCount));
        videoUrlText.setText(currentVideo.link);

        // 6) 作者圖片：使用 Picasso 載入
        if(!settings.categories.isEmpty()){
            // There is no break, so every channel with a matching category and an icon starts a
            // Picasso load into the same view. Picasso keeps only the latest request per target,
            // so the last match's image is shown.
            for (Author channel : settings.categories) {
                if (currentVideo.categoryId.equalsIgnoreCase(channel.categoryId)
                        && !TextUtils.isEmpty(channel.iconUrl)) {
                    Picasso.get().load(channel.iconUrl)
                            .fit()
                            .centerInside()
                            .placeholder(DrawableRes.author_placeholder)
                            .into(authorImage);
                }
            }
        }

        ((TextView)findViewById(ResourceIds.fullscreen_title_text)).setText(currentVideo.title);              // 橫向模式的影片標題

        // the ad banner, then the video itself into the player
        bindBanner();

        // 7) 把此影片加入觀看紀錄
        settings.bookmarks.add(currentVideo);
        // Every play, including a replay, appends to bookmarks and saves them.
        SettingsStorage.saveBookmarks(this, settings);

        // 8) 重設統計狀態
        reportedStart = false;
        // Only the start, 3 s and 10 s flags are reset here; the quarter flags are re-armed when
        // the start event fires.
        reported3s = false;
        reported10s = false;
        progressHandler.removeCallbacks(progressLogger);
        progressHandler.postDelayed(progressLogger, 100);

        // The MessageEvent(6, true) below carries the new video's id and categoryId under the keys
        // shown.
        String religionId = currentVideo.categoryId;
        String be = currentVideo.id;

        // 9) 發送目前播放影片的訊息
        org.greenrobot.eventbus.EventBus.getDefault().post(
                new MessageEvent(6, true)
                        .put("w10003", be)
                        .put("w10004", religionId)
        );
     }

    /**
     * 設定事件監聽器
     */
    public void setupListeners() {
        // These views start hidden and are not made visible elsewhere in this class.
        likeIconLayout.setVisibility(View.GONE);
        commentTab.setVisibility(View.GONE);
        likeCountLayout.setVisibility(View.GONE);
        dislikeCountLayout.setVisibility(View.GONE);
        likeIcon.setVisibility(View.GONE);
        overlayIcon.setVisibility(View.GONE);

        // 設置被點擊的物件
        adLabel.setOnClickListener(this);
        backButton.setOnClickListener(this);
        likeButtonLayout.setOnClickListener(this);
        shareButtonLayout.setOnClickListener(this);
        watchLaterButton.setOnClickListener(this);
        commentTab.setOnClickListener(this);
        playlistTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        autoPlayToggle.setOnClickListener(this);
        landscapeButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        authorImage.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);

        // 調整影片顯示區塊的大小
        int[] screenSize = AppUtils.getScreenSize(this);
        // Both the player view and its container get 9/16 of the first screen dimension, so 1080
        // gives 607. onConfigurationChanged later resizes only the container.
        playerView.getLayoutParams().height = screenSize[0] * 9 / 16; // 設定影片區塊高度
        playerView.requestLayout();

        playerContainer.getLayoutParams().height = screenSize[0] * 9 / 16; // 設定影片容器高度
        playerContainer.requestLayout();

        // set touch listener
        fullscreenBackButton.setOnClickListener(this);    //返回
        nextButton.setOnClickListener(this);              //下一個影片
        previousButton.setOnClickListener(this);          //上一個影片
        overlayIcon.setOnClickListener(this);
        watchLaterIcon.setOnClickListener(this);          //稍後再看
        shareIcon.setOnClickListener(this);               //分享
        likeIcon.setOnClickListener(this);                //喜歡
        portraitButton.setOnClickListener(this);          //回復直放


        // 監聽 Scrollview 的變化，自動切換播放列表與推介影片的頁籤
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is detected by exact equality of scrollY with the content height
                // minus the viewport height. Any other position selects the playlist tab, so every
                // scroll event calls selectTab.
                int scrollViewHeight = view.getMeasuredHeight();
                int childView = view.getChildAt(0).getMeasuredHeight();

                // 滾動到底時切換到推介影片
                if(scrollY == childView - scrollViewHeight) {
                    currentTab = Tab.RECOMMEND;
                    selectTab(currentTab);
                }
                else {
                    // 切換tab(播放列表)
                    currentTab = Tab.PLAYLIST;
                    selectTab(currentTab);
                }
            }

        });

        // 選擇要加入的稍後再看清單
        watchLaterList.setCallback(new AddWatchLaterListView.OnSelectionListener() {
            @Override
            public void onSelectionChanged(List<View> selectionViews) {
                // Adds pendingVideo to each selected list index it is not yet in, logging a screen
                // for indexes 0 to 2, then saves and shows a toast. ADD has no break, so it falls
                // through to MOVE's break; MOVE and DELETE do nothing.
                switch (pendingAction) {
                    case ADD:
                        for (int i = 0; i < selectionViews.size(); i++) {
                            if(selectionViews.get(i).isSelected()){
                                if(!settings.isInList(i, pendingVideo)) {
                                    settings.addToWatchLater(i, pendingVideo);
                                    if(i == 0) trackScreen("addwatchlater_add1");     // [SCREEN] addwatchlater_add1
                                    if(i == 1) trackScreen("addwatchlater_add2");     // [SCREEN] addwatchlater_add2
                                    if(i == 2) trackScreen("addwatchlater_add3");     // [SCREEN] addwatchlater_add3
                                }
                            }
                        }

                        // The save and the success toast happen even when nothing new was added.
                        SettingsStorage.saveLists(getBaseContext(), settings);

                        Toast.makeText(getBaseContext(), getString(StringRes.add_success), Toast.LENGTH_LONG).show();
                    case MOVE:
                        break;
                    case DELETE:
                        break;
                    default:
                        return;

                }
            }
        });

        // 音訊語言選擇
        audioLanguageView.setCallback(new AudioLanguageView.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(int pos) {
                // Stores the choice and plays the SC stream only for position 1, otherwise TC,
                // restarting analytics as for a new video. activeUrlType takes the raw position,
                // so values other than 1 and 2 keep the mode's language tag.
                audioLanguageView.fadeOut();

                settings.audioLanguage = pos;
                SettingsStorage.saveSelectedIndex(VideoPlayerActivity.this, settings);

                String urlToPlay = currentVideo.videoUrl;
                if (settings.audioLanguage == 1) {
                    urlToPlay = currentVideo.videoUrlSc;
                }
                activeUrlType = settings.audioLanguage;
                adLabel.setVisibility(View.INVISIBLE);
                // 重設統計狀態
                reportedStart = false;
                reported3s = false;
                reported10s = false;
                // The quarter flags go back to true so they wait for the new start event.
                reported25 = true;
                reported50 = true;
                reported75 = true;
                playerWrapper.setContentUrl(urlToPlay);
                playerWrapper.loadContent();
            }
        });



        // The adapters were built in initData, which must already have run.
        playlistView.setLayoutManager(new LinearLayoutManager(this)); // 設置 RecyclerView 的版面配置
        playlistView.setAdapter(playlistAdapter);               // Play list view
        playlistView.setNestedScrollingEnabled(false);                // 由外層 NestedScrollView 負責滾動

        // 推介影片清單
        recommendView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));         // Recommend View
        recommendView.setAdapter(recommendAdapter);
        // The recommend row scrolls horizontally, with spacing between thumbnails.
        recommendView.addItemDecoration(new SpacingItemDecoration(10));

        // Both the flag and the toggle start on.
        autoPlayNext = true;
        autoPlayToggle.setChecked(true);

        likeIconLayout.setVisibility(View.GONE);
        shareIconLayout.setVisibility(View.VISIBLE);

        // playbackState 4 is ExoPlayer's ended state. The 100 completion event goes out with the
        // same language rule as progressLogger, then the next entry plays if auto-play is on and
        // one exists.
        playerWrapper.addPlayerListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 播放結束
                if (playbackState == 4) {
                    // 判斷目前播放語言：TC 或 SC
                    String language = (mode == 2) ? "tc" : "";
                    if (mode == 1) {
                        language = "sc";
                    }
                    if (hasScUrl) {
                        if (activeUrlType != 2) {
                            if (activeUrlType == 1) language = "sc";
                        } else {
                            language = "tc";
                        }
                    }

                    // [EVENT] news_video_complete（100%）
                    trackEvent("news_video_complete",
                            "100_" + currentVideo.title + "_" + currentVideo.id + "_" + language);

                    if (autoPlayNext && (currentIndex + 1 < videoList.size())) {
                        playVideo(currentIndex + 1);
                    }
                }
            }

            @Override
            public void onLoadingChanged(boolean playWhenReady) {}

            @Override
            public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
                // A playback error only shows a toast; the index is not advanced.
                Toast.makeText(VideoPlayerActivity.this.getBaseContext(), getResources().getString(StringRes.play_error), Toast.LENGTH_LONG).show();
            }
        });

        // The audio button follows the controller: it shows with it only when an SC stream exists
        // and the start event was sent, and is hidden otherwise. The overlay takes the
        // controller's visibility.
        playerWrapper.setVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                // 播放器控制列顯示時，若有 SC 網址且已開始播放，就顯示語言切換按鈕
                if (hasScUrl) {
                    if (visibility == View.VISIBLE && reportedStart) {
                        adLabel.setVisibility(View.VISIBLE);
                    } else {
                        adLabel.setVisibility(View.INVISIBLE);
                    }
                } else {
                    adLabel.setVisibility(View.INVISIBLE);
                }
                playerView.getOverlayFrameLayout().setVisibility(visibility);
            }
        });

        // Once the views are set, the tab and title are applied and the mode's loader starts. In
        // feed mode, updateTitle has already filled videoList, which refreshPlaylist then
        // refreshes.
        selectTab(currentTab);
        updateTitle();

        if (feedMode) {
            refreshPlaylist(currentIndex);
        }
        else if (watchLaterMode) {
            if (initialVideo != null) {
                loadVideoDetail(initialVideo);
            } else {
                loadMoreFeed(false);
            }
        }
        else if (categoryMode) {
            loadLatest();
        }
        else {
            loadPlaylist(false);
        }
    }

    /**
     * Ad events from the IMA SDK are received here and ignored.
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {}

    /**
     * Must run after findViews and before setupListeners. It creates the player wrapper on the
     * found views, builds the lists and both adapters that setupListeners attaches, and reads the
     * extras set by the start methods.
     */
    public void initData() {
        // 1) 初始化 PlayerWrapper
        String baseLang;
        // The player locale comes from mode: 0 gives Locale.US, 1 gives Locale.CHINA, and any
        // other value gives Locale.TAIWAN.
        switch (mode) {
            case 0:
                baseLang = Locale.US.toString();
                break;
            case 1:
                baseLang = Locale.CHINA.toString();
                break;
            default:
                baseLang = Locale.TAIWAN.toString();
                break;
        }
        playerWrapper = new PlayerWrapper(this, playerView, landscapePlayerView, playerContainer, baseLang);

        videoList = new ArrayList<VideoInfo2>();
        recommendList = new ArrayList<VideoInfo2>();
        authorList = new ArrayList<Author>();

        // 2) 從 Intent 取得各種參數
        initialVideo = (VideoInfo2) getIntent().getExtras().getSerializable(KEY_VIDEO);
        // getExtras must be non-null, which all four start methods ensure; missing keys fall back
        // to 0, -1 and false.
        feedType     = getIntent().getExtras().getInt(KEY_TYPE, 0);
        currentIndex = getIntent().getExtras().getInt(KEY_INDEX, -1);
        watchLaterMode = getIntent().getExtras().getBoolean(KEY_WATCH_LATER, false);

        // 取得分類來源參數
        ClientFactory keyword = (ClientFactory) getIntent().getExtras().getSerializable(KEY_KIND);
        // Favorites are saved unchanged before being copied. Only subscribed channels fill
        // authorList, which loadLatest filters by.
        if (keyword != null && keyword.ordinal() == ClientFactory.LATEST_14DAYS.ordinal()) {
            categoryMode = true;
            SettingsStorage.saveFavorites(this, settings);
            // 將已訂閱的頻道全放到 authorList 裡
            authorList.addAll(settings.favorites);
        }

        // 3) 根據 initialVideo 判斷是否為 Feed 模式
        if (initialVideo != null) {
            feedMode = false;
        } else {
            feedMode = true;
        }

        // 4) 初始化 Adapter
        playlistAdapter = new SwipeListAdapter2(this, videoList, settings.categories, feedMode, new SwipeListAdapter2.SwipeActionListener() {
            @Override
            public void onItemClick(int position) {
                // 列表項目被點擊時，播放該影片
                playVideo(position);
            }

            @Override
            public void onItemAction(int position) {
                // 從稍後再看清單刪除
                settings.removeFromWatchLater(feedType, videoList.get(position));
                // Removes the row from the saved list for feedType and from videoList. If the
                // removed row was above the current one, currentIndex shifts down: playing 5 and
                // deleting 2 leaves 4. Deleting the playing row leaves the index on the row that
                // moved up into its place.
                SettingsStorage.saveLists(getBaseContext(), settings);
                videoList.remove(position);
                if (position < currentIndex) {
                    currentIndex--;
                    playlistAdapter.setSelectedPosition(currentIndex);
                }
                playlistAdapter.notifyItemRemoved(position);
                // Rows from the removed position to the end are rebound so that their positions
                // update.
                playlistAdapter.notifyItemRangeChanged(position, playlistAdapter.getItemCount());

                // The toast formats feedType itself into the message.
                String alertString = String.format(getString(StringRes.delete_success), "" + (feedType));
                Toast.makeText(getBaseContext(), alertString, Toast.LENGTH_LONG).show();
                trackScreen("addwatchlater_delete");
            }

            @Override
            public void onItemExtra(int position) {
                // 「加入稍後再看」被選中時
                pendingAction = CacheTypeMapper.ADD;
                // Same picker flow as the watch-later button but for the row's video, and here the
                // picker opens only from GONE.
                if (settings.isWatchLaterFull()) {
                    Toast.makeText(getBaseContext(), getString(StringRes.add_error), Toast.LENGTH_LONG).show();
                } else {
                    if (watchLaterList.getVisibility() == View.GONE) {
                        if (!settings.isInWatchLater(videoList.get(position))) {
                            pendingVideo = videoList.get(position);
                            watchLaterList.setState(settings, pendingVideo, theme);
                            watchLaterList.updateAndShow();
                        } else {
                            Toast.makeText(getBaseContext(), getString(StringRes.exist_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        watchLaterList.fadeOut();
                    }
                }
            }

            // Load-more follows the mode: the next feed page, the latest list again, or the next
            // category page.
            @Override
            public void onLoadMore() {
                // 滑到底，需要載入更多時
                if (watchLaterMode) loadMoreFeed(true);
                else if (categoryMode) loadLatest();
                else loadPlaylist(true);
            }
        });

        // 初始化推介列表 Adapter
        recommendAdapter = new ThumbnailListAdapter(this, recommendList, new ThumbnailListAdapter.OnThumbnailClickListener() {
            @Override
            public void onItemClick(int position) {
                // 從推介列表點選播放
                feedMode = false;
                // A recommended video becomes the new starting point. Feed mode ends and the index
                // resets to -1. The category playlist for that video then reloads from scratch and
                // plays it.
                playlistAdapter.setCompactMode(feedMode);
                currentIndex = -1;
                initialVideo = recommendList.get(position);
                updateTitle();
                loadPlaylist(false);
            }
        });

        // 5) 啟動方向跟踪
        orientationTracker = new OrientationTracker(this, new OrientationListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // Tracker value 0 requests sensor portrait and 1 requests sensor landscape; other
                // values leave the orientation as it is.
                if (orientation == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (orientation == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });
        orientationTracker.enable();
    }


    /**
     * 綁定廣告 Banner 並載入影片
     */
    public void bindBanner() {
        // 1. 檢查 banner 類型
        String bannerType = AdConfig.getInstance().ads.get(1).get("bannerType");
        // The second ads entry drives the banner. An empty or missing bannerType hides the whole
        // banner. Otherwise the text is shown, and the image and sponsor text appear only when
        // non-empty.
        bannerType = "".equalsIgnoreCase(bannerType)? null : bannerType;
        if(bannerType != null) {

            String bannerText = AdConfig.getInstance().ads.get(1).get("banner_text");
            String bannerSponsorText = AdConfig.getInstance().ads.get(1).get("banner_sponsor_text");
            String bannerImage = AdConfig.getInstance().ads.get(1).get("banner_image");

            authorBanner.setBackgroundColor(getResources().getColor(ColorRes.banner_background));
            bannerLayout.setVisibility(View.VISIBLE);

            // DiskCacheStrategy.ALL makes Glide keep both the original and the decoded banner
            // image on disk.
            if (bannerImage != null && !"".equals(bannerImage)) {
                this.bannerImage.setVisibility(View.VISIBLE);
                ((RequestBuilder) Glide.with(this).load(bannerImage)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).into(this.bannerImage);
            } else
                this.bannerImage.setVisibility(View.GONE);

            this.bannerText.setVisibility(View.VISIBLE);
            this.bannerText.setText(bannerText);

            if (bannerSponsorText != null && !"".equals(bannerSponsorText)) {
                this.bannerSponsorText.setVisibility(View.VISIBLE);
                this.bannerSponsorText.setText(bannerSponsorText);
            } else
                this.bannerSponsorText.setVisibility(View.GONE);
        }
        else {
            authorBanner.setBackgroundColor(Color.TRANSPARENT);
            bannerLayout.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            this.bannerText.setVisibility(View.GONE);
            this.bannerSponsorText.setVisibility(View.GONE);
        }

        // 2. Get ad unit
        String adUnit = AdConfig.getInstance().ads.get(0).get("bannerURL");
        // The first ads entry gives the ad tag: empty or null means no ad, and a bannerType of
        // INVISIBLE in that entry also removes it.
        if("".equalsIgnoreCase(adUnit) || adUnit == null)
            adUnit = null;

        // 3. Handle invisible
        String bannerShowType = AdConfig.getInstance().ads.get(0).get("bannerType");
        if ("INVISIBLE".equalsIgnoreCase(bannerShowType))
            adUnit = null;

        // 4. Setup player
        currentVideo.adUrl = adUnit;
        AppUtils.logWarning(TAG, "mProgram.adUrl: " + currentVideo.adUrl);
        // When there is no ad, the wrapper receives an empty tag rather than null. The audio
        // button starts hidden until playback and the controls show it.
        playerWrapper.setAdTagUrl(currentVideo.adUrl == null? "" : currentVideo.adUrl);
        adLabel.setVisibility(View.INVISIBLE);

        AppUtils.logWarning(TAG, "mProgram.videoUrlSC: " + currentVideo.videoUrlSc);

        // 4.1 Check SC. URL
        hasScUrl = (currentVideo.videoUrlSc != null && !"".equals(currentVideo.videoUrlSc.trim()))? true : false;
        // Stream choice defaults to TC with activeUrlType 2. With an SC stream, audioLanguage -1
        // picks SC only in mode 1, 1 always picks SC, and anything else keeps TC. Example:
        // audioLanguage -1, mode 1 and a non-blank SC URL play SC with activeUrlType 1.
        String urlToPlay = currentVideo.videoUrl;
        activeUrlType    = 2;
        if (hasScUrl) {
            switch (settings.audioLanguage) {
                case -1: {
                    // Default: 根據模式選擇
                    if (mode == 1) {
                        urlToPlay = currentVideo.videoUrlSc;
                        activeUrlType = 1;
                    }
                    break;
                }
                case 1: {
                    // 使用者設置為 SC
                    urlToPlay = currentVideo.videoUrlSc;
                    activeUrlType = 1;
                    break;
                }
                default: {
                    // 其他情況都用 TC
                    break;
                }
            }
        }


        // The content URL is set and loaded only after the ad tag has been set above.
        playerWrapper.setContentUrl(urlToPlay);
        playerWrapper.loadContent();

        // 5. 播放列表滾動到目前選中影片的位置
        playlistView.post(new Runnable(){
            @Override
            public void run(){
                // Posted so it runs after the list has laid out. It scrolls the outer view so the
                // current row's top, offset by the list's own position, lands at the top of the
                // viewport.
                if (currentIndex >= 0) {
                    float yPosition = playlistView.getY() + playlistView.getChildAt(currentIndex).getTop();
                    scrollView.scrollTo(0, (int)yPosition);
                }
            }
        });
    }
}
