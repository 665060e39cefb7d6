package com.valletro.trade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.TradingIntroActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.trade.HubClient;
import app.trade.TradeProvider;
import standin.http.quote.Market;
import standin.push.PushQuoteServer;
import standin.trade.TradeServer;
import ui.trading.menu.TradingMenuFragment;

/**
 * Drives the trading screens as their user does, on top of {@link AppDriver}: the trading stand-ins
 * (the broker's API and the push quotes), the home page's trade tab, a broker's intro page, the
 * bank's part of the sign-in (its app takes the app's sign-in link and redirects back with a
 * code, as the stand-in's sign-in page does), and the order screens' keypads.
 */
public final class TradeDriver {

    /** A weekday morning in Hong Kong (11:00), so that quotes and trades are those of a trading session. */
    public static final Instant TRADING = Instant.parse("2026-12-16T03:00:00Z");

    private static TradeServer trade;
    private static PushQuoteServer push;

    private TradeDriver() {
    }

    public static void startStandIns() throws Exception {
        Market.clock = Clock.fixed(TRADING, ZoneOffset.UTC);
        AppDriver.startStandIns();
        trade = new TradeServer(TradeServer.defaultData());
        trade.start(443);
        push = new PushQuoteServer(Market.get()).start(443);
    }

    public static void stopStandIns() {
        push.stop();
        trade.stop();
        AppDriver.stopStandIns();
        Market.clock = Clock.systemUTC();
    }

    /** The home page's trade tab, once the trade config and the hub's answer are in. */
    public static TradingMenuFragment openHub() {
        if (app.trading2.TradingManager.isCitiRegistered()) {
            // a bank broker session an earlier test of this process left behind
            app.trading2.TradingManager.getCitiTradingManager().shutdown();
        }
        AppDriver.waitFor(() -> TradeProvider.isInitialized() && HubClient.isReady());
        if (!(AppDriver.page() instanceof com.valletro.mwinner.fragment.MainMenuFragment)) {
            AppDriver.tap(AppDriver.activity().findViewById(R.id.container_menu), R.id.button_home_start);
            AppDriver.settle();
        }
        AppDriver.tap(AppDriver.page().getView(), R.id.layout_main_menu_header_trade);
        AppDriver.settle();
        TradingMenuFragment hub = (TradingMenuFragment) AppDriver.page().getChildFragmentManager().findFragmentByTag(TradingMenuFragment.TAG);
        assertNotNull(hub);
        return hub;
    }

    /** The hub's rows, one per broker, in the order shown. */
    public static ViewGroup brokers(TradingMenuFragment hub) {
        return hub.getView().findViewById(R.id.layout_providers);
    }

    /** The hub's row of the broker with that name. */
    public static View row(TradingMenuFragment hub, int nameRes) {
        String name = hub.getString(nameRes);
        ViewGroup rows = brokers(hub);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.text_view_title)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no hub row " + name);
    }

    /**
     * The broker's intro, which the caller started for a result: its page is read from the
     * stand-in, its "agree and continue" link goes to the intro's web view as a tap would, and
     * the intro's result goes back to the caller.
     */
    public static void agreeIntro(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity intro = Robolectric.buildActivity(TradingIntroActivity.class, started.intent).setup().get();
        WebView web = intro.findViewById(R.id.web_view);
        Matcher link = Pattern.compile("href=\"(mwinner://[^\"]*next=[^\"]*)\"").matcher(get(shadowOf(web).getLastLoadedUrl()));
        assertTrue("the intro offers to go on", link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        assertTrue(intro.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        AppDriver.settle();
    }

    /**
     * The bank's part of the sign-in: the link the app opened (to the bank's app) is answered by
     * the stand-in's sign-in page with the user's name and password, and its redirect is opened
     * as Android opens a link, in the activity the app's manifest names for it.
     */
    public static Activity signIn(Activity caller, String user, String password) throws Exception {
        Intent bank = shadowOf(caller).getNextStartedActivity();
        Uri link = bank.getData();
        String back = redirect("https://api.example" + TradeServer.SIGN_IN_PATH + "?username=" + user + "&password=" + password
                + "&redirect_uri=" + URLEncoder.encode(link.getQueryParameter("redirect_uri"), "UTF-8")
                + "&state=" + link.getQueryParameter("state") + "&challengeCode=" + link.getQueryParameter("challengeCode"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(back)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("the app takes the redirect " + back, target);
        view.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        Activity login = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), view).setup().get();
        AppDriver.settle();
        return login;
    }

    /**
     * From the home page: the hub's bank broker row (HK trading), its terms, its sign-in panel,
     * the bank's sign-in of the user and the redirect back, and the order screen that opens.
     */
    public static com.valletro.trade.citi.ui.PlaceOrderActivity signInToOrderScreen(com.valletro.mwinner.MainActivity main, String user, String password) throws Exception {
        TradingMenuFragment hub = openHub();
        AppDriver.tap(row(hub, R.string.trading_citibank), R.id.layout_trade_hk);
        agreeIntro(main);
        confirmPanel(main, app.dialog2.SimplePanelFragment.TAG);
        signIn(main, user, password);
        AppDriver.waitFor(() -> app.trading2.TradingManager.getCitiTradingManager().supportsTrading());
        AppDriver.settle();
        confirmPanel(main, app.dialog2.SlidePanelFragment.TAG);
        return follow(main, com.valletro.trade.citi.ui.PlaceOrderActivity.class);
    }

    /** Taps the button of the panel (SimplePanelFragment, SlidePanelFragment) the activity shows. */
    public static void confirmPanel(FragmentActivity activity, String tag) {
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("panel " + tag, panel);
        AppDriver.tap(panel.getView(), R.id.panelConfirm);
        AppDriver.settle();
    }

    /** Builds and starts the activity the caller started last. */
    public static <T extends Activity> T follow(Activity caller, Class<T> type) {
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotNull(next);
        T activity = Robolectric.buildActivity(type, next).setup().get();
        AppDriver.settle();
        return activity;
    }

    /** Types on the keypad (number or decimal pad) the fragment shows, then its done key. */
    public static void type(Fragment host, String keys) {
        Fragment pad = null;
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof app.dialog2.NumberPadFragment || f instanceof app.dialog2.DecimalPadFragment) {
                pad = f;
            }
        }
        assertNotNull("a keypad is open", pad);
        for (char c : keys.toCharArray()) {
            String name = c == '.' ? "keyDot" : "key" + c;
            AppDriver.tap(pad.getView(), pad.getResources().getIdentifier(name, "id", "com.valletro.dzh"));
        }
        AppDriver.tap(pad.getView(), pad instanceof app.dialog2.NumberPadFragment ? R.id.keyOk : R.id.keyDone);
        AppDriver.settle();
    }

    /** Draws the activity's window into a PNG (the test class needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File png = new java.io.File(path);
        png.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A page of the stand-ins, as the browser reads it. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String redirect(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }
}
