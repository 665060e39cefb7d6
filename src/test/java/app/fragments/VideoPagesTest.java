package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.valletro.aatv.VideoPlayerActivity;
import com.valletro.aatv.view.TitleBarForMW;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.NewsSteps;
import com.valletro.dzh.R;
import com.valletro.mwinner.MarketPages;

import app.model.VideoInfo2;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The video screens from the app's start on a phone set to Traditional Chinese (the app takes the
 * device's language; news video and the portal are not offered in English): news video, the
 * AATV portal and its player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rHK")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoPagesTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    /** The news alerts' video header pages through the HK news videos; a tap plays one, asking in the phone's language. */
    @Test
    public void newsVideoHeaderOpensThePlayer() throws Exception {
        AppDriver.startToHome();
        ViewPager videos = videoHeader();
        // the live stream (enabled in the live configuration) leads the three HK news videos; the user swipes on to the first
        assertEquals(4, videos.getAdapter().getCount());
        assertTrue(NewsSteps.shown(videos).toString(), NewsSteps.shown(videos).contains("Live: market open"));
        NewsSteps.swipeLeft(videos);
        assertTrue(NewsSteps.shown(videos).toString(), NewsSteps.shown(videos).contains("Closing bell: banks lead"));
        View first = null;
        for (int i = 0; i < videos.getChildCount(); i++) {
            first = NewsSteps.texts(videos.getChildAt(i)).contains("Closing bell: banks lead") ? videos.getChildAt(i) : first;
        }

        int asked = NewsSteps.requests("ver=").size();
        AppDriver.tap(first);
        Activity player = NewsSteps.startNext(AppDriver.activity());
        assertTrue(player instanceof VideoPlayerActivity);
        AppDriver.waitFor(() -> "Closing bell: banks lead".equals(((TextView) player.findViewById(R.id.video_title_text)).getText().toString()));
        // on this Traditional-Chinese phone the player asks the video service in Traditional Chinese
        List<String> playerAsked = NewsSteps.requests("ver=").subList(asked, NewsSteps.requests("ver=").size());
        assertTrue(playerAsked.toString(), !playerAsked.isEmpty() && playerAsked.stream().allMatch(r -> r.contains("lang=tc")));
    }

    /**
     * The news alerts' video header on a fresh install (the video categories from the app's defaults), Simplified Chinese picked in Settings:
     * the header's video, tapped, is loaded into the player, asked in that language, and plays.
     */
    @Test
    public void newsVideoPlaysOnAFreshInstall() throws Exception {
        AppDriver.startToHome();
        AppDriver.tap(AppDriver.page().getView(), R.id.button_main_menu_footer_setting);
        AppDriver.settle();
        AppDriver.tap(AppDriver.activity().getSupportFragmentManager().findFragmentByTag("54").getView(), R.id.button_setting_sc);
        AppDriver.settle();
        ViewPager videos = videoHeader();
        NewsSteps.swipeLeft(videos);
        int played = NewsSteps.requests("/videos/media/").size();
        for (int i = 0; i < videos.getChildCount(); i++) {
            if (NewsSteps.shown(videos.getChildAt(i)).contains("Closing bell: banks lead")) {
                AppDriver.tap(videos.getChildAt(i));
            }
        }
        Activity player = NewsSteps.startNext(AppDriver.activity());
        // the player asks for its list in Simplified Chinese, loads the tapped video and plays it
        AppDriver.waitFor(() -> NewsSteps.requests("/videos/media/").size() > played);
        assertTrue(NewsSteps.requests("/videos/media/").get(played).contains("/videos/media/v1001.mp4"));
        assertTrue(!NewsSteps.requests("/videos/playlist?lang=sc").isEmpty());
        PlayerView view = player.findViewById(R.id.player_view);
        AppDriver.waitFor(() -> view.getPlayer().isPlaying());
    }

    /**
     * The home page's education button opens the learning videos, and its live-video header
     * (shown once the live stream's configuration is in) unfolds the live schedule.
     */
    @Test
    public void homePageOpensTheEducationVideosAndTheLiveSchedule() throws Exception {
        AppDriver.startToHome();
        AppDriver.tap(AppDriver.activity().findViewById(R.id.container_header), R.id.button_edu);
        AppDriver.settle();
        Fragment landing = AppDriver.activity().getSupportFragmentManager().findFragmentByTag("52");
        String education = MarketPages.fetch(MarketPages.url(landing.getView(), R.id.webview));
        assertTrue(education, education.contains("What a CBBC is") && education.contains("Reading a candlestick chart") && !education.contains("Closing bell"));
        AppDriver.back();
        // the user comes back later: the live stream's configuration is in, and the home page shows its header once drawn again
        AppDriver.finishActivity();
        AppDriver.launch(null);
        AppDriver.settle();
        AppDriver.openPage(93);
        AppDriver.tap(AppDriver.activity().findViewById(R.id.container_menu), R.id.button_home_start);
        AppDriver.settle();
        View toggle = AppDriver.page().getView().findViewById(R.id.button_expand_collapse_table);
        assertTrue(toggle.isShown());
        AppDriver.tap(AppDriver.page().getView(), R.id.button_expand_collapse_table);
        assertTrue(AppDriver.page().getView().findViewById(R.id.container_web_view).isShown());
        String schedule = MarketPages.fetch(MarketPages.url(AppDriver.page().getView(), R.id.web_view));
        assertTrue(schedule, schedule.contains("Live: market open"));
    }

    /** The AATV portal (page 1000) shows new releases, and its title bar's menu a category's videos, the top ones and the playlists. */
    @Test
    public void portalShowsNewReleasesAndCategories() throws Exception {
        AppDriver.startToHome();
        Fragment portal = AppDriver.openPage(1000);
        List<String> shown = shown(portal);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("New releases", "Closing bell: banks lead")));

        shown = shown(tab(portal, R.id.secondTab));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Market watch", "Closing bell: banks lead")) && !shown.contains("What a CBBC is"));

        // hot and top: the most watched video leads its pager
        shown = NewsSteps.shown(body(tab(portal, R.id.thirdTab)).getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hot and top", "Reading a candlestick chart")));
        assertTrue(NewsSteps.texts(body(tab(portal, R.id.fourthTab)).getView()).contains("Playlists"));
    }

    /**
     * A new release tapped in the portal opens the AATV player on that video, which it fetches from the video
     * service; its watch-later and audio-language panels open and close.
     */
    @Test
    public void playerPlaysTheTappedVideo() throws Exception {
        AppDriver.startToHome();
        RecyclerView releases = NewsSteps.find(AppDriver.openPage(1000).getView(), RecyclerView.class);
        int played = NewsSteps.requests("/videos/media/").size();
        NewsSteps.tapItem(releases, 1);
        String tapped = ((TextView) releases.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.videoTitle)).getText().toString();
        VideoInfo2 sent = (VideoInfo2) shadowOf(AppDriver.activity()).peekNextStartedActivity().getSerializableExtra("www1");
        assertEquals(tapped, sent.title);
        Activity player = NewsSteps.startNext(AppDriver.activity());
        assertTrue(player instanceof VideoPlayerActivity);
        // the player plays it first (then, its clip being short, the next ones of its list)
        AppDriver.waitFor(() -> NewsSteps.requests("/videos/media/").size() > played);
        assertTrue(NewsSteps.requests("/videos/media/").get(played).contains("/videos/media/" + sent.id + ".mp4"));
        // "add to watch later" opens the panel of the three lists; picking the first and Done adds the video to it,
        // so a second tap says it is there already; the audio-language button opens its panel
        AppDriver.tap(player.findViewById(R.id.watch_later_button));
        View panel = player.findViewById(R.id.watch_later_list);
        AppDriver.waitFor(() -> panel.isShown());
        AppDriver.settle();
        AppDriver.tap(panel, R.id.listRow1);
        AppDriver.tap(panel, R.id.doneText);
        AppDriver.settle();
        assertEquals(player.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        AppDriver.tap(player.findViewById(R.id.watch_later_button));
        assertEquals(player.getString(R.string.exist_error), ShadowToast.getTextOfLatestToast());
        // the audio-language button shows with the player's controls, which a tap on the video brings up; the panel
        // it opens closes with a tap outside it
        View language = player.findViewById(R.id.audio_language_button);
        for (int taps = 0; taps < 2 && !language.isShown(); taps++) {
            AppDriver.tap(player.findViewById(R.id.player_view));
        }
        AppDriver.tap(language);
        View languages = player.findViewById(R.id.audio_language_view);
        AppDriver.waitFor(() -> languages.isShown());
        AppDriver.settle();
        AppDriver.tap(languages, R.id.dismissArea);
        AppDriver.settle();
        assertTrue(!languages.isShown());
    }

    /**
     * The portal's search (the title bar's menu) lists the videos of the suggestion the user picks; a keyword
     * no title has suggests nothing and an empty day shows no video; the search history keeps the pick.
     */
    @Test
    public void searchListsMatchingVideosAndKeepsHistory() throws Exception {
        AppDriver.startToHome();
        tab(AppDriver.openPage(1000), R.id.fifthTab);
        Activity search = NewsSteps.startNext(AppDriver.activity());
        EditText input = search.findViewById(R.id.searchInput);
        RecyclerView suggestions = search.findViewById(R.id.suggestionList);
        input.setText("oil");
        AppDriver.waitFor(() -> NewsSteps.shown(suggestions).contains("Oil"));
        // in the app's language and theme (Steel, which the video screens draw dark)
        assertTrue(NewsSteps.requests("q=oil").get(0).contains("lang=tc"));
        assertTrue(NewsSteps.requests("q=oil").get(0).contains("ver=6.58.1"));
        assertTrue(ColorUtils.calculateLuminance(((ColorDrawable) search.getWindow().getDecorView().getBackground()).getColor()) < 0.1);
        NewsSteps.tapItem(suggestions, 0);
        View results = search.findViewById(R.id.resultsLayout);
        AppDriver.waitFor(() -> NewsSteps.shown(results).contains("Oil prices and energy stocks"));
        assertTrue(NewsSteps.shown(results).toString(), !NewsSteps.shown(results).contains("Closing bell: banks lead"));
        // today's tab: the video is older, so the list is empty
        AppDriver.tap(results, R.id.tabToday);
        assertTrue(!NewsSteps.shown(results).contains("Oil prices and energy stocks"));

        search.onBackPressed();
        input.setText("zzz");
        AppDriver.waitFor(() -> !NewsSteps.requests("q=zzz").isEmpty());
        AppDriver.settle();
        assertTrue(NewsSteps.shown(suggestions).isEmpty());
        input.setText("");
        AppDriver.settle();
        assertEquals(Arrays.asList("Oil"), NewsSteps.shown(suggestions));
    }

    /** The news alerts' list (page 5's second row) scrolled, as the user does, to its video header's pager. */
    private static ViewPager videoHeader() {
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(5).getView(), ListView.class), 1);
        ListView list = NewsSteps.find(AppDriver.page().getView(), ListView.class);
        int cell = 0;
        while (!(list.getAdapter().getItem(cell) instanceof Intent && ((Intent) list.getAdapter().getItem(cell)).getBooleanExtra("is_video_cell", false))) {
            cell++;
        }
        // the user scrolls the list to the videos
        list.setSelection(cell);
        AppDriver.settle();
        return list.getChildAt(cell - list.getFirstVisiblePosition()).findViewById(R.id.view_pager);
    }

    /** Opens the portal's page that the title bar's menu tab names, as the user does (arrow, then tab). */
    private static Fragment tab(Fragment portal, int tabId) {
        TitleBarForMW bar = body(portal).getView().findViewById(R.id.titleBar);
        AppDriver.tap(bar, R.id.dropdownArrow);
        AppDriver.tap(bar.popupWindow.getContentView(), tabId);
        AppDriver.settle();
        return portal;
    }

    /** The texts the portal's page shows: its title bar and its list of videos. */
    private static List<String> shown(Fragment portal) {
        View page = body(portal).getView();
        List<String> shown = NewsSteps.texts(page);
        shown.addAll(NewsSteps.texts(NewsSteps.find(page, RecyclerView.class)));
        return shown;
    }

    private static Fragment body(Fragment portal) {
        return portal.getChildFragmentManager().findFragmentById(R.id.container_body);
    }
}
