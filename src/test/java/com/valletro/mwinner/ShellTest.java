package com.valletro.mwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.fragments.ForceUpgradeFragment;
import app.fragments.MessageBoardFragment;
import app.fragments.NoticeBoxFragment;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.HeaderFragment;
import com.valletro.mwinner.fragment.MainMenuFragment;
import com.valletro.mwinner.model.MenuItem;

/**
 * The shell's jobs (1-10) run as the user runs them: from the launcher through the first-run
 * screens to the home page, then the menus, the search, links, web pages and pop-ups, against
 * the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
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
    }

    private static ArrayList<Integer> stack(MainActivity activity) {
        return activity.getSetting().getIntegerArrayListExtra("page_stack");
    }

    /** Jobs 1, 3, 10: the first-run choices are kept and applied, the home page comes with both bars. */
    @Test
    public void firstRunEndsOnTheHomePageWithItsChoicesApplied() throws Exception {
        MainActivity activity = AppDriver.startToHome();
        assertTrue(AppDriver.page() instanceof MainMenuFragment);
        assertEquals(Arrays.asList(62), stack(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_header) instanceof HeaderFragment);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_menu));
        assertEquals("6.58.1", activity.getAppVersion().getStringExtra("version_number"));
        // male, then the recommended theme (3); rise red / fall green kept as the default choice
        assertEquals(3, activity.getSetting().getIntExtra("theme", -1));
        assertEquals(3, AppUtils.marketType);
        assertEquals(0, activity.getSetting().getIntExtra("up_down_color", -1));
        assertEquals(1, activity.getSetting().getIntExtra("data_display_level", 0));
        assertTrue(String.valueOf(AppDriver.http().getRequests()), AppDriver.http().getRequests().toString().contains("/web/disclaimer.aspx"));
    }

    /** Job 2: a page opened from the menu lies on the home page; back pops it, and leaves the app from home. */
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

    /** Job 3: a later start goes past the first-run screens to the page last shown. */
    @Test
    public void laterStartReturnsToTheLastPage() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(93);
        AppDriver.finishActivity();
        AppDriver.launch(null);
        AppDriver.waitFor(() -> AppDriver.page() != null && "93".equals(AppDriver.page().getTag()));
        assertEquals(Arrays.asList(93, 62), stack(AppDriver.activity()));
    }

    /** Job 4: a newer server version with a last upgrade date forces the upgrade page; else "what's new". */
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
        assertTrue(url, url.contains("forceupgrade.aspx") && !url.contains("countdown=0"));
        AppDriver.back();
        assertNotNull("back does not close the forced upgrade",
                activity.getSupportFragmentManager().findFragmentByTag(ForceUpgradeFragment.class.getName()));
    }

    /** Job 5: the tools tab lists its pages; an item opens its page over the home page. */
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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.settle();
        assertEquals(Arrays.asList(93, 62), stack(activity));
    }

    /** Job 8: an app link inside the landing browser goes to the app; page 61 is the full-screen web page. */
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
    }

    /** Job 9: the start shows the unread notice and the message board's Android messages. */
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
    }
}
