package app.fragments;

import static com.valletro.trade.TradeDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.fragment.app.Fragment;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.TradingIntroActivity;
import com.valletro.trade.TradeDriver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import ui.trading.menu.TradingMenuFragment;

/**
 * The trading platforms page (32) lists the web brokers and opens one's page (57); the
 * hub's app-link broker, once its terms are accepted, opens its app at the link its server signs.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebAndAppLinkBrokersTest {

    @BeforeClass
    public static void servers() throws Exception {
        TradeDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        TradeDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void aWebBrokerPageAndAnAppLinkBrokerOpen() throws Exception {
        MainActivity main = AppDriver.startToHome();
        Fragment platforms = AppDriver.openPage(32);
        ListView list = platforms.getView().findViewById(R.id.list_view_trading);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 3);
        // getView(0, null, list) builds a fresh row view from the adapter, so the title can be
        // read even if row 0 has not been laid out as a child.
        assertEquals("Harbour Securities Online", text(list.getAdapter().getView(0, null, list), R.id.text_view_title));
        AppDriver.tapRow(list, 0);
        AppDriver.settle();
        Fragment web = AppDriver.page();
        String url = shadowOf(findWeb(web)).getLastLoadedUrl();
        assertEquals("https://m.quotes.example/tsp/platform.aspx?id=1", url);
        assertTrue(TradeDriver.get(url).contains("Harbour Securities Online"));

        // the app-link broker, its app installed: HK trading from the hub opens the app at the signed link
        PackageInfo app = new PackageInfo();
        // A minimal enabled package is enough for the package manager to report the app as
        // installed; it must be registered before the hub row is tapped.
        app.packageName = "com.brilalix.app.aos";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.enabled = true;
        shadowOf(main.getPackageManager()).installPackage(app);
        TradingMenuFragment hub = TradeDriver.openHub();
        AppDriver.tap(TradeDriver.row(hub, R.string.trading_brilalix), R.id.layout_trade_hk);
        TradeDriver.agreeIntro(main);
        // The started intent appears only after the link comes back, so it is peeked until present
        // and then taken with getNextStartedActivity.
        AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("com.brilalix.app.aos", link.getPackage());
        Uri data = link.getData();
        assertEquals("bochkxbk", data.getScheme());
        assertEquals("HK", data.getQueryParameter("market"));
        assertEquals("00001", data.getQueryParameter("source"));
    }

    @Test
    public void anIntroTurnedWithTheDeviceStillOpensTheAccountPage() throws Exception {
        MainActivity main = AppDriver.startToHome();
        TradingMenuFragment hub = TradeDriver.openHub();
        AppDriver.tap(TradeDriver.row(hub, R.string.trading_brilalix), R.id.layout_trade_hk);
        // The intro is started for a result; its intent is reused below to build that activity
        // directly, because Robolectric does not launch it.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // the device is turned while the intro shows: Android makes the screen again from its saved state
        ActivityController<TradingIntroActivity> turned = Robolectric.buildActivity(TradingIntroActivity.class, started).setup().recreate();
        // setup() runs the activity to resumed and recreate() destroys it and builds a new one
        // from saved state, so the web view is looked up on the recreated instance.
        WebView web = turned.get().findViewById(R.id.web_view);
        Matcher link = Pattern.compile("href=\"(mwinner://[^\"]*openaccount=1[^\"]*)\"").matcher(TradeDriver.get(shadowOf(web).getLastLoadedUrl()));
        assertTrue("the intro offers an account", link.find());
        // Calling the client's shouldOverrideUrlLoading stands in for tapping the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        Intent open = shadowOf(turned.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("BCHK", open.getData().getQueryParameter("Broker_ID"));
    }

    /**
     * Breadth-first search from the fragment's root view, returning the first WebView met; with
     * none, an AssertionError names the page so the test fails.
     */
    private static WebView findWeb(Fragment page) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(page.getView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof WebView) {
                return (WebView) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no web view on " + page);
    }
}
