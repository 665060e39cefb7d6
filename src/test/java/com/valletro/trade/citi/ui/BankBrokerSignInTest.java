/*
 * Drives the bank broker's HK trading flow through TradeDriver, against the trading servers it
 * starts: the hub row, the intro, the sign-in panel and the bank's sign-in. The first test passes
 * a one-time password on the MFA page before the accounts load. It then fills a limit sell on the
 * order screen and reads the broker's refusal. The second test swaps the bank link's state before
 * signing in and checks that the login activity finishes. Started activities are taken from
 * Robolectric's queues and built by hand, so each step depends on the order in which the app
 * starts them.
 */
package com.valletro.trade.citi.ui;

import static com.valletro.trade.TradeDriver.text;
import static com.valletro.trade.TradeDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.trade.TradeDriver;
import com.valletro.trade.citi.ui.fragment.PlaceOrderFragment;
import com.valletro.trade.citi.ui.fragment.StockQuoteFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dialog2.ListPickerFragment;
import app.dialog2.SimplePanelFragment;
import app.trading2.TradingManager;
import ui.trading.menu.TradingMenuFragment;

/**
 * The bank broker's sign-in and order rules the trading test rests on: a member with a one-time
 * password passes the bank's MFA page before the accounts load, an order the broker rejects shows
 * the broker's own message, and a redirect that belongs to another sign-in is refused.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BankBrokerSignInTest {

    @BeforeClass
    public static void servers() throws Exception {
        // The servers start once for the class, with the market clock fixed to a trading session.
        // Each test closes its app afterwards.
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
    public void aOneTimePasswordComesBeforeTheAccountsAndARejectedOrderShowsTheBrokersMessage() throws Exception {
        MainActivity main = AppDriver.startToHome();
        TradingMenuFragment hub = TradeDriver.openHub();
        AppDriver.tap(TradeDriver.row(hub, R.string.trading_citibank), R.id.layout_trade_hk);
        TradeDriver.agreeIntro(main);
        TradeDriver.confirmPanel(main, SimplePanelFragment.TAG);
        // signIn answers the bank link with bob's credentials and opens the redirect in the
        // activity the manifest maps it to. That login activity drives the rest of the sign-in.
        Activity login = TradeDriver.signIn(main, "bob", "bob-pw");

        // the accounts answer "MFA required": the bank's page, where the one-time password passes
        AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult mfa = shadowOf(login).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(MFAActivity.class, mfa.intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The password is appended with &, so the page's loaded URL must already carry a query.
        // The server's answer is taken from its Location header without following it.
        String back = redirect(shadowOf(web).getLastLoadedUrl() + "&otp=246810");
        // The redirect reaches the page's web view client as a main-frame redirect request.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(back));
        AppDriver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's OK result alone does not enable trading. The accounts load only once the
        // login activity receives that result.
        assertFalse(TradingManager.getCitiTradingManager().supportsTrading());
        shadowOf(login).receiveResult(mfa.intent, Activity.RESULT_OK, null);
        AppDriver.waitFor(() -> TradingManager.getCitiTradingManager().supportsTrading());
        assertEquals("8001002", TradingManager.getCitiTradingManager().getSettlementAccounts().accountId);

        // bob holds 300 Tencent: a sell of 400 is refused with the broker's message
        AppDriver.settle();
        TradeDriver.confirmPanel(main, app.dialog2.SlidePanelFragment.TAG);
        PlaceOrderActivity screen = TradeDriver.follow(main, PlaceOrderActivity.class);
        PlaceOrderFragment form = (PlaceOrderFragment) screen.getSupportFragmentManager().findFragmentByTag(PlaceOrderFragment.TAG);
        Fragment quote = form.getChildFragmentManager().findFragmentByTag(StockQuoteFragment.TAG);
        // type presses 7, 0, 0 and the done key on the keypad the quote fragment shows. The sell
        // tab is waited for rather than tapped at once.
        type(quote, "700");
        View v = form.getView();
        AppDriver.waitFor(() -> v.findViewById(R.id.sellTab).isEnabled());
        AppDriver.tap(v, R.id.sellTab);
        AppDriver.waitFor(() -> !text(v, R.id.lotSizeText).isEmpty());
        assertEquals("300", text(v, R.id.sellableQtyText));
        // the order types by name in their picker: Limit is picked
        AppDriver.tap(v, R.id.orderTypeRow);
        androidx.recyclerview.widget.RecyclerView types = form.getChildFragmentManager().findFragmentByTag(ListPickerFragment.TAG).getView().findViewById(R.id.pickerList);
        assertEquals("Market", text(types.getChildAt(1), R.id.optionName));
        AppDriver.tapRow(types, 0);
        assertEquals("Limit", text(v, R.id.orderTypeText));
        AppDriver.tap(v, R.id.priceRow);
        type(form, "390");
        AppDriver.tap(v, R.id.quantityRow);
        type(form, "400");
        // The submit button sits in the activity's window, outside the form fragment's view, so it
        // is tapped through the decor view once price and quantity enable it.
        AppDriver.waitFor(() -> screen.findViewById(R.id.leftButtonId).isEnabled());
        AppDriver.tap(screen.getWindow().getDecorView(), R.id.leftButtonId);
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Insufficient shares to sell.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aRedirectOfAnotherSignInIsRefused() throws Exception {
        MainActivity main = AppDriver.startToHome();
        TradingMenuFragment hub = TradeDriver.openHub();
        AppDriver.tap(TradeDriver.row(hub, R.string.trading_citibank), R.id.layout_trade_hk);
        TradeDriver.agreeIntro(main);
        TradeDriver.confirmPanel(main, SimplePanelFragment.TAG);
        // the bank's redirect carries a state this sign-in did not send
        Uri link = shadowOf(main).peekNextStartedActivity().getData();
        shadowOf(main).getNextStartedActivity();
        // The query is rebuilt with only redirect_uri, state and challengeCode, the three values
        // signIn forwards, and state is replaced by one the app never sent.
        main.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, link.buildUpon()
                .clearQuery().appendQueryParameter("redirect_uri", link.getQueryParameter("redirect_uri"))
                .appendQueryParameter("state", "another-sign-in").appendQueryParameter("challengeCode", link.getQueryParameter("challengeCode")).build()));
        Activity login = TradeDriver.signIn(main, "alice", "alice-pw");
        assertTrue(login.isFinishing());
        assertFalse(TradingManager.getCitiTradingManager().requiresLogin());
    }

    /**
     * Reports a main-frame GET redirect for the URL, with no gesture and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return true;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static String redirect(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        // Asking for a header sends the request. With redirects off, the answer's Location comes
        // back as it is, or null when there is none.
        return c.getHeaderField("Location");
    }
}
