package com.valletro.mwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import app.fragments.ForceUpgradeFragment;
import app.fragments.MessageBoardFragment;
import app.fragments.NoticeBoxFragment;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.NewsSteps;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.HeaderFragment;
import com.valletro.mwinner.fragment.MainMenuFragment;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.util.PortfolioManager;

/**
 * The shell runs as the user runs it: from the launcher through the first-run
 * screens to the home page, then the menus, the search, links, web pages and pop-ups, against
 * the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShellTest {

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
        standin.http.quote.Market.clock = java.time.Clock.systemUTC();
        org.joda.time.DateTimeUtils.setCurrentMillisSystem();
        // a language picked in Settings sets the process's default locale
        Locale.setDefault(Locale.US);
    }

    private static ArrayList<Integer> stack(MainActivity activity) {
        return activity.getSetting().getIntegerArrayListExtra("page_stack");
    }

    /** The first-run choices are kept and applied, the home page comes with both bars. */
    @Test
    public void firstRunEndsOnTheHomePageWithItsChoicesApplied() throws Exception {
        // in Hong Kong's trading hours: in the US market's hours the title bar turns to the US indices
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(java.time.Instant.parse("2026-12-16T06:00:00Z").toEpochMilli());
        int versionAsked = com.valletro.dzh.NewsSteps.requests("getversion.ashx").size();
        MainActivity activity = AppDriver.startToHome();
        assertTrue(AppDriver.page() instanceof MainMenuFragment);
        assertEquals(Arrays.asList(62), stack(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_header) instanceof HeaderFragment);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_menu));
        assertEquals("6.58.1", activity.getAppVersion().getStringExtra("version_number"));
        // the version record is fetched once: a good reply ends the task's retries
        assertEquals(1, com.valletro.dzh.NewsSteps.requests("getversion.ashx").size() - versionAsked);
        // male, then the recommended theme (3); rise green / fall red (0) kept as the default choice
        assertEquals(3, activity.getSetting().getIntExtra("theme", -1));
        assertEquals(3, AppUtils.marketType);
        assertEquals(0, activity.getSetting().getIntExtra("up_down_color", -1));
        assertEquals(1, activity.getSetting().getIntExtra("data_display_level", 0));
        assertTrue(String.valueOf(AppDriver.http().getRequests()), AppDriver.http().getRequests().toString().contains("/web/disclaimer.aspx"));
        // the title bar's HSI and HSCEI figures lie clear of the HS TECH/SSE flipper beside them
        View header = activity.findViewById(R.id.container_header);
        int[] at = new int[2];
        header.findViewById(R.id.layout_index_flipper).getLocationInWindow(at);
        int flipper = at[0];
        for (int id : new int[] {R.id.text_view_indices_hsi_change, R.id.text_view_indices_cei_change}) {
            TextView figure = header.findViewById(id);
            AppDriver.waitFor(() -> figure.isShown() && figure.getWidth() > 0);
            figure.getLocationInWindow(at);
            assertTrue(figure.getText() + " ends at " + (at[0] + figure.getWidth()), at[0] + figure.getWidth() <= flipper);
        }
    }

    /** A page opened from the menu lies on the home page; back pops it, and leaves the app from home. */
    @Test
    public void pageStackTopIsTheShownPageAndBackPopsIt() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        Fragment page = AppDriver.openPage(93);
        assertEquals("app.fragments.CurrencyConverterFragment", page.getClass().getName());
        assertEquals(Arrays.asList(93, 62), stack(activity));
        TextView title = activity.findViewById(R.id.container_header).findViewById(R.id.text_view_title);
        assertEquals(activity.getString(R.string.page_title_currency_converter), title.getText().toString());
        AppDriver.back();
        assertTrue(AppDriver.page() instanceof MainMenuFragment);
        assertEquals(Arrays.asList(62), stack(activity));
        AppDriver.back();
        assertTrue(activity.isFinishing());
    }

    /** A later start goes past the first-run screens to the page last shown. */
    @Test
    public void laterStartReturnsToTheLastPage() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(93);
        AppDriver.finishActivity();
        AppDriver.launch(null);
        AppDriver.waitFor(() -> AppDriver.page() != null && "93".equals(AppDriver.page().getTag()));
        assertEquals(Arrays.asList(93, 62), stack(AppDriver.activity()));
    }

    /**
     * Back in the app on a later day, a member whose level shows the launch screen sees the
     * warm-start screen, which gives way to the page once the version record is in.
     */
    @Test
    public void warmStartOnALaterDayShowsTheLaunchScreen() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        activity.getSetting().putExtra("user_access_level", 1);
        activity.getSharedPreferences("MWinner", 0).edit()
                .putLong("market_plus_launch_screen_last_show_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        AppDriver.leaveAndReturn();
        AppDriver.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(app.fragments.HotStartFragment.class.getName()) == null);
        assertTrue(AppDriver.page() instanceof MainMenuFragment);
        long shown = activity.getSharedPreferences("MWinner", 0).getLong("market_plus_launch_screen_last_show_time", 0);
        assertTrue("the warm-start screen was shown today", System.currentTimeMillis() - shown < 600000L);
    }

    /** A newer server version with a last upgrade date forces the upgrade page; else "what's new". */
    @Test
    public void versionCheckForcesTheUpgradeOrShowsWhatsNew() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        activity.checkAppVersion();
        Intent whatsNew = shadowOf(activity).getNextStartedActivity();
        assertEquals(LatestVersionActivity.class.getName(), whatsNew.getComponent().getClassName());
        assertEquals("6.57.0", whatsNew.getBundleExtra("bundle").getString("prev_version"));

        activity.getAppVersion().putExtra("version_number", "6.60.0");
        activity.getAppVersion().putExtra("force_upgrade_last_date", "2999-12-31");
        activity.checkAppVersion();
        AppDriver.settle();
        Fragment upgrade = activity.getSupportFragmentManager().findFragmentByTag(ForceUpgradeFragment.class.getName());
        assertNotNull(upgrade);
        String url = shadowOf((WebView) upgrade.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.contains("forceupgrade.aspx") && !url.contains("countdown=0"));
        AppDriver.back();
        assertNotNull("back does not close the forced upgrade",
                activity.getSupportFragmentManager().findFragmentByTag(ForceUpgradeFragment.class.getName()));
    }

    /** The tools tab lists its pages; an item opens its page over the home page. */
    @Test
    public void homeMenuItemOpensItsPage() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        View home = AppDriver.page().getView();
        AppDriver.tap(home, R.id.layout_main_menu_header_tools);
        ListView list = home.findViewById(R.id.section_list_view_menu);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getIntExtra("page_id", -1) == 93) {
                position = i;
            }
        }
        assertTrue("the tools tab lists the currency converter", position >= 0);
        AppDriver.tapRow(list, position);
        AppDriver.settle();
        assertEquals(Arrays.asList(93, 62), stack(activity));
    }

    /**
     * The home search asks the stand-in, lists what it found, and a result opens that stock's quote; a name no
     * stock has finds no result, and the emptied box brings back the popular stocks.
     */
    @Test
    public void homeSearchFindsStocksAndOpensTheQuote() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        View home = AppDriver.page().getView();
        AppDriver.tap(home, R.id.edit_text_stock_search);
        ((TextView) home.findViewById(R.id.edit_text_stock_search)).setText("qwzzx");
        AppDriver.settle();
        assertTrue(home.findViewById(R.id.tv_no_result).isShown());
        ((TextView) home.findViewById(R.id.edit_text_stock_search)).setText("");
        AppDriver.settle();
        assertTrue(home.findViewById(R.id.list_view_stock_popular).isShown());
        ((TextView) home.findViewById(R.id.edit_text_stock_search)).setText("hsbc");
        AppDriver.settle();
        androidx.recyclerview.widget.RecyclerView results = home.findViewById(R.id.list_view_search_suggestion);
        View hongKong = null;
        for (int i = 0; i < results.getChildCount(); i++) {
            if ("00005".equals(((TextView) results.getChildAt(i).findViewById(R.id.text_view_stock_code)).getText().toString())) {
                hongKong = results.getChildAt(i);
            }
        }
        assertNotNull("the search lists HSBC's HK listing", hongKong);
        AppDriver.tap(hongKong);
        AppDriver.settle();
        assertEquals(0, (int) stack(activity).get(0));
        assertEquals("00005.HK", PortfolioManager.getInstance().getDefaultCode(activity));

        // back home, the search lists the stock as a recent one (its name from the names service, 528)
        AppDriver.back();
        home = AppDriver.page().getView();
        AppDriver.tap(home, R.id.edit_text_stock_search);
        AppDriver.settle();
        androidx.recyclerview.widget.RecyclerView recent = home.findViewById(R.id.list_view_stock_latest);
        assertEquals(1, recent.getAdapter().getItemCount());
        assertTrue(AppDriver.http().getRequests().toString().contains("getstockname.ashx?format=xml&language=en&keyword=00005"));
    }

    /** A quote link opens the quote page of the stock it names. */
    @Test
    public void quoteLinkOpensItsQuotePage() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mwinner://action?target=quote&market=US&symbol=AAPL.US")));
        AppDriver.settle();
        assertEquals(15, (int) stack(activity).get(0));
        assertEquals("AAPL.US", PortfolioManager.getInstance().getDefaultCode(activity));
    }

    /**
     * A fresh install started by a quote link passes the first-run screens (the theme step
     * recreates the activity) and ends on that stock's quote; the home menu then shows the app
     * configuration's new/hot flags, which the version record's follow-ups fetch.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartByALinkEndsOnItsQuoteAndTheMenuShowsItsFlags() throws Exception {
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mwinner://action?target=quote&market=HK&symbol=00941")));
        AppDriver.passFirstRun();
        AppDriver.closePopups();
        AppDriver.waitFor(() -> {
            TextView name = AppDriver.page().getView().findViewById(R.id.text_view_desp);
            return name != null && name.isShown() && "CHINA MOBILE".equals(name.getText().toString());
        });
        AppDriver.screenshot("target/jobs/first-start-by-link.png");
        AppDriver.tap(AppDriver.activity().findViewById(R.id.container_menu), R.id.button_home_start);
        AppDriver.settle();
        // the tools tab holds the configuration's new pages (93, 95)
        View flag = AppDriver.page().getView().findViewById(R.id.image_view_flag_new_tools);
        assertTrue(flag.isShown() && flag.getHeight() > 0);
    }

    /** An app link inside the landing browser goes to the app; page 61 is the full-screen web page. */
    @Test
    public void landingPageHandsAppLinksToTheApp() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        Intent open = new Intent(activity, LandingActivity.class);
        open.putExtra("message", "http://feeds.quotes.example/web/cms/feature.aspx");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, open).setup().get();
        WebView web = landing.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mwinner://action?target=quote&symbol=00005.HK");
        Intent forwarded = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("00005.HK", forwarded.getData().getQueryParameter("symbol"));
        assertTrue(landing.isFinishing());

        android.os.Bundle args = new android.os.Bundle();
        args.putString("message", "http://www.quotes.example/web/livepick.aspx");
        activity.showFullScreen(61, args, 0);
        Intent web61 = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenWebActivity.class.getName(), web61.getComponent().getClassName());

        // a dynamic menu item: page 71 shows the page its item names
        ((MainMenuFragment) AppDriver.page()).onMenuItemClick(new com.valletro.mwinner.model.DynamicMenuItem(
                "Trading game", 0, -1, -1, "", "page", "http://feeds.quotes.example/web/cms/feature.aspx?game=1", 71));
        AppDriver.settle();
        assertEquals(71, (int) stack(activity).get(0));
        WebView page71 = AppDriver.page().getView().findViewById(R.id.web_view_dynamic_page);
        assertEquals("http://feeds.quotes.example/web/cms/feature.aspx?game=1", shadowOf(page71).getLastLoadedUrl());
    }

    /** The first session draws rises in the colour the first run kept (rise green), not only after a relaunch. */
    @Test
    public void firstSessionDrawsRisesInTheColourKeptAtTheFirstRun() throws Exception {
        // in Hong Kong's trading hours, when the title bar shows the HSI
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(java.time.Instant.parse("2026-12-16T06:00:00Z").toEpochMilli());
        standin.http.quote.Market.clock = java.time.Clock.fixed(java.time.Instant.parse("2026-12-16T06:00:00Z"), java.time.ZoneOffset.UTC);
        MainActivity activity = AppDriver.startToHome();
        TextView change = activity.findViewById(R.id.container_header).findViewById(R.id.text_view_indices_hsi_change);
        AppDriver.waitFor(() -> change.isShown() && change.getText().toString().startsWith("+"));
        int colour = change.getCurrentTextColor();
        assertTrue(change.getText() + " in " + Integer.toHexString(colour), Color.green(colour) > Color.red(colour));
    }

    /** The notice box's Close closes the notice the user sees; the market overview under it then shows. */
    @Test
    public void noticeCloseLeavesTheMarketOverviewShown() throws Exception {
        // in the US session of the US market's last trading day (the version record's), when the overview pops up
        java.time.ZoneId newYork = java.time.ZoneId.of("America/New_York");
        java.time.LocalDate day = java.time.LocalDate.now(newYork);
        while (day.getDayOfWeek().getValue() > 5) {
            day = day.minusDays(1);
        }
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(day.atTime(11, 0).atZone(newYork).toInstant().toEpochMilli());
        AppDriver.launch(null);
        AppDriver.passFirstRun();
        MainActivity activity = AppDriver.activity();
        AppDriver.tap(activity.findViewById(R.id.container_landing), R.id.button_notice_box_close);
        AppDriver.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NoticeBoxFragment.class.getName()));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("56").getView().isShown());

        // the overview's banner links to a quote without naming a stock: the default quote opens
        WebView banner = activity.getSupportFragmentManager().findFragmentByTag("56").getView().findViewById(R.id.web_view_openx);
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "mwinner://action?target=quote"));
    }

    /** The start shows the unread notice and the message board's Android messages. */
    @Test
    public void startShowsTheNoticeBoxAndTheMessageBoard() throws Exception {
        AppDriver.launch(null);
        AppDriver.passFirstRun();
        MainActivity activity = AppDriver.activity();
        Fragment notice = activity.getSupportFragmentManager().findFragmentByTag(NoticeBoxFragment.class.getName());
        assertNotNull(notice);
        String url = shadowOf((WebView) notice.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("id=1001") || url.contains("id=1001&"));
        assertEquals("1001", activity.getSetting().getStringExtra("latest_read_notice_box_id"));
        MessageBoardFragment board = (MessageBoardFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageBoardFragment.TAG);
        assertNotNull(board);
        // 301 is open; 302 was closed before its opening was read, 303 is for iPhones only
        android.view.ViewGroup shown = board.getView().findViewById(R.id.layout_message_container);
        assertEquals(1, shown.getChildCount());
        assertEquals("HKEX trading is delayed; quotes may be late",
                ((TextView) shown.getChildAt(0).findViewById(R.id.text_view_message)).getText().toString());
        AppDriver.closePopups();
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(board));

        // "in trading sessions": once in the morning session, once in the afternoon one
        activity.getSetting().putExtra("market_overview_pop_up", 1);
        activity.getSetting().putExtra("market_overview_pop_up_us_date", activity.getAppVersion().getStringExtra("us_market_last_trading_date"));
        java.time.ZonedDateTime monday = java.time.ZonedDateTime.of(2026, 12, 14, 10, 0, 0, 0, java.time.ZoneId.of("Asia/Hong_Kong"));
        assertTrue(activity.isMarketOverviewDue(monday.toInstant().toEpochMilli()));
        assertFalse(activity.isMarketOverviewDue(monday.plusHours(1).toInstant().toEpochMilli()));
        assertFalse(activity.isMarketOverviewDue(monday.plusMinutes(150).toInstant().toEpochMilli()));
        assertTrue(activity.isMarketOverviewDue(monday.plusHours(4).toInstant().toEpochMilli()));
        assertFalse(activity.isMarketOverviewDue(monday.plusDays(5).toInstant().toEpochMilli()));
    }

    /** The quote page (0) is shown with the stock it was given: its code and name laid out on it. */
    private static void assertQuoteOf(MainActivity activity, String code, String name) {
        assertEquals(0, (int) stack(activity).get(0));
        assertEquals(code + ".HK", PortfolioManager.getInstance().getDefaultCode(activity));
        AppDriver.waitFor(() -> NewsSteps.texts(AppDriver.page().getView()).containsAll(Arrays.asList(code, name)));
    }

    /**
     * A stock named on a page opens its quote page (MainActivity.showPage takes a stock's code):
     * the related stock under an article, a short-selling row.
     */
    @Test
    public void stockNamedOnAPageOpensItsQuote() throws Exception {
        // in trading hours, when the day's short selling is listed
        standin.http.quote.Market.clock = java.time.Clock.fixed(java.time.Instant.parse("2026-12-16T03:00:00Z"), java.time.ZoneOffset.UTC);
        MainActivity activity = AppDriver.startToHome();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(5).getView(), ListView.class), 1);
        NewsSteps.tapRow(NewsSteps.find(AppDriver.page().getView(), ListView.class), "headline", "HSBC and Tencent lead the open");
        AppDriver.tap(((ViewGroup) AppDriver.page().getView().findViewById(R.id.layout_related_stocks)).getChildAt(1));
        AppDriver.settle();
        assertQuoteOf(activity, "00700", "TENCENT");

        Fragment shortSell = AppDriver.openPage(38);
        AppDriver.waitFor(() -> MarketPages.texts(shortSell.getView(), R.id.text_view_desp).contains("BABA-W"));
        ListView rows = shortSell.getView().findViewById(R.id.bounce_list_view);
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof com.valletro.android.dm.model.Stock && ((com.valletro.android.dm.model.Stock) row).getIntExtra("code", 0) == 9988) {
                NewsSteps.tapRow(rows, i);
                break;
            }
        }
        assertQuoteOf(activity, "09988", "BABA-W");
        AppDriver.screenshot("target/jobs/shell-short-sell-quote.png");
    }

    /**
     * A page that serves several ids shows the one opened: the A-share news menu (81) and the
     * news menu (5), the A-share indices (79), the upcoming IPOs (28).
     */
    @Test
    public void pageOfSeveralIdsShowsTheOneOpened() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        List<String> shown = NewsSteps.texts(AppDriver.openPage(81).getView());
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.news_china_market_top_news)));
        assertFalse(shown.contains(activity.getString(R.string.news_news_alert)));
        shown = NewsSteps.texts(AppDriver.openPage(5).getView());
        assertEquals(Arrays.asList(5, 62), stack(activity));
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.news_news_alert)));

        Fragment indices = AppDriver.openPage(79);
        AppDriver.waitFor(() -> NewsSteps.texts(indices.getView()).containsAll(Arrays.asList("SSE COMPOSITE", "SZSE COMPONENT")));
        AppDriver.screenshot("target/jobs/shell-79.png");
        assertFalse(NewsSteps.texts(indices.getView()).contains("HANG SENG INDEX"));

        Fragment ipos = AppDriver.openPage(28);
        AppDriver.waitFor(() -> NewsSteps.texts(ipos.getView()).containsAll(Arrays.asList("02599", "NEWCO ROBOTICS")));
    }

    /** Settings, opened by the home page's footer button (home by the home button first). */
    private static View settings() {
        if (!(AppDriver.page() instanceof MainMenuFragment)) {
            AppDriver.tap(AppDriver.activity().findViewById(R.id.container_menu), R.id.button_home_start);
            AppDriver.settle();
        }
        AppDriver.tap(AppDriver.page().getView(), R.id.button_main_menu_footer_setting);
        AppDriver.settle();
        return AppDriver.activity().getSupportFragmentManager().findFragmentByTag("54").getView();
    }

    /**
     * A language picked in Settings is taken, and Back leaves Settings for the home
     * page in that language (the popular stocks' names); Home and Back then work as before.
     */
    @Test
    public void languagePickedInSettingsBacksOutToTheHomePageInIt() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        for (Object[] pick : new Object[][] {{R.id.button_setting_tc, "騰訊控股"}, {R.id.button_setting_sc, "腾讯控股"}}) {
            AppDriver.tap(settings(), (Integer) pick[0]);
            AppDriver.settle();
            AppDriver.back();
            assertTrue(AppDriver.page() instanceof MainMenuFragment);
            assertEquals(Arrays.asList(62), stack(activity));
            AppDriver.tap(AppDriver.page().getView(), R.id.edit_text_stock_search);
            AppDriver.settle();
            assertTrue(NewsSteps.texts(AppDriver.page().getView().findViewById(R.id.list_view_stock_popular)).contains(pick[1]));
            AppDriver.tap(AppDriver.page().getView(), R.id.button_stock_search_cancel);
        }
        AppDriver.openPage(93);
        AppDriver.tap(activity.findViewById(R.id.container_menu), R.id.button_home_start);
        AppDriver.settle();
        assertTrue(AppDriver.page() instanceof MainMenuFragment);
        AppDriver.back();
        assertTrue(activity.isFinishing());
    }

    /**
     * Each text the page shows in the window (but for a disabled one, such as the current tab)
     * stands out from what is drawn behind it (the pixel at its top left corner) by a contrast of
     * 2:1 at least; returns the window's background colour.
     */
    private static int assertReadable(Fragment page, String shot) throws Exception {
        AppDriver.screenshot(shot);
        View root = page.getView().getRootView();
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        List<View> views = new ArrayList<>(Arrays.asList(page.getView()));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                views.add(((ViewGroup) v).getChildAt(c));
            }
            Rect r = new Rect();
            if (v instanceof TextView && v.isShown() && v.isEnabled() && ((TextView) v).length() > 0 && v.getGlobalVisibleRect(r) && r.width() > 2 && r.height() > 2) {
                int behind = drawn.getPixel(r.left + 1, r.top + 1);
                double contrast = ColorUtils.calculateContrast(ColorUtils.compositeColors(((TextView) v).getCurrentTextColor(), behind), behind | 0xff000000);
                assertTrue(((TextView) v).getText() + " on " + Integer.toHexString(behind) + " in " + shot, contrast >= 2);
            }
        }
        return ((ColorDrawable) root.getBackground()).getColor();
    }

    /** Dark picked at the first run draws page 1 dark and readable, also after a restart. */
    @Test
    public void darkPickedAtTheFirstRunDrawsPageOneDarkAlsoAfterARestart() throws Exception {
        AppDriver.launch(null);
        AppDriver.passFirstRun(R.id.layout_other_color_theme_new_install_3);
        AppDriver.closePopups();
        assertTrue(ColorUtils.calculateLuminance(assertReadable(AppDriver.openPage(1), "target/jobs/dark-1.png")) < 0.1);
        AppDriver.finishActivity();
        AppDriver.launch(null);
        AppDriver.settle();
        assertTrue(ColorUtils.calculateLuminance(assertReadable(AppDriver.openPage(1), "target/jobs/dark-1-restart.png")) < 0.1);
    }

    /**
     * 00883's last price heads its quote page, larger than the figures under it at the normal font size,
     * and the largest end of the Settings font size bar draws it larger on the next quote page, and after a relaunch.
     * Settings offer the font size on phones 360dp wide or more (SettingFragment hides it on narrower ones).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fontSizePickedInSettingsHoldsOnTheQuotePageAfterARelaunch() throws Exception {
        AppDriver.startToHome();
        AppDriver.lastLookedAt("00883.HK");
        float normal = lastPriceSize("normal");
        assertTrue(normal > ((TextView) AppDriver.page().getView().findViewById(R.id.text_view_high)).getTextSize());
        View settings = settings();
        AppDriver.tap(settings, R.id.relative_layout_font_size);
        AppDriver.tap(settings.findViewById(R.id.relative_layout_font_size_bar), 0.95f);
        AppDriver.tap(settings, R.id.button_back);
        assertTrue(lastPriceSize("largest") > normal); // the quote page loads at once, at the size picked
        AppDriver.finishActivity();
        AppUtils.layoutStyle = 2; // a new process starts with the normal size
        AppDriver.launch(null);
        AppDriver.settle();
        assertTrue(lastPriceSize("largest") > normal);
    }

    private static float lastPriceSize(String name) throws Exception {
        AppDriver.openPage(0);
        AppDriver.waitFor(() -> NewsSteps.texts(AppDriver.page().getView()).contains("CNOOC"));
        AppDriver.settle();
        AppDriver.screenshot("target/jobs/11-font-size-" + name + ".png");
        return ((TextView) AppDriver.page().getView().findViewById(R.id.text_view_current_price)).getTextSize();
    }

    /**
     * Every theme the first run offers (its Steel, then Default, Pink and Dark
     * picked in Settings) draws page 1 and the news menus (5, 81) readable; Dark draws them dark.
     */
    @Test
    public void everyThemeDrawsPageOneAndTheNewsMenusReadable() throws Exception {
        // on a weekday in the US session, after Hong Kong's and China's close: every stock of the recent list has moved
        standin.http.quote.Market.clock = java.time.Clock.fixed(java.time.Instant.parse("2026-12-16T15:30:00Z"), java.time.ZoneOffset.UTC);
        AppDriver.startToHome();
        int background = 0;
        for (int theme : new int[] {0, R.id.layout_change_theme_default, R.id.layout_change_theme_female, R.id.layout_change_theme_dark}) {
            if (theme != 0) {
                View settings = settings();
                AppDriver.tap(settings, R.id.relative_layout_change_theme);
                AppDriver.tap(settings, theme);
                AppDriver.tap(settings, R.id.button_back);
                AppDriver.settle();
                AppDriver.back();
            }
            for (int page : new int[] {1, 5, 81}) {
                background = assertReadable(AppDriver.openPage(page), "target/jobs/theme-" + AppUtils.marketType + "-" + page + ".png");
            }
        }
        assertTrue(ColorUtils.calculateLuminance(background) < 0.1);
    }
}
