package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.input.LimitedNumberInputDialog;
import app.dialog.input.LotPriceCalculatorDialog;
import chart.model.ChartSeries;
import org.achartengine.GraphicalView;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.NewsSteps;
import com.valletro.dzh.R;
import com.valletro.mwinner.MarketPages;
import com.valletro.mwinner.util.PortfolioManager;
import standin.http.quote.G2ce;
import standin.http.quote.Market;
import standin.mdf.MarketData;

/**
 * The quote pages from the app's start, as the home menu and the shortcut bar open them, against the quote stand-ins
 * (their clock fixed at 14:00 of a Hong Kong trading day): the quote page, the indices and their web pages,
 * the US basic quote and the futures and their latest search, the forex board, the US dollar index and crypto pages and the currency
 * converter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuotePagesTest {

    @BeforeClass
    public static void servers() throws Exception {
        Market.clock = Clock.fixed(Instant.parse("2026-12-16T06:00:00Z"), ZoneOffset.UTC);
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
        Market.clock = Clock.systemUTC();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    /** The texts shown under a view, list rows included. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                out.add(String.join(" ", texts(a.getView(i, null, (ViewGroup) v))));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static boolean shows(String text) {
        return texts(AppDriver.page().getView()).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void quotePageShowsTheStockLookedUp() throws Exception {
        AppDriver.startToHome();
        // a search leaves the code first among the recent stocks, which the quote page opens on
        PortfolioManager.getInstance().containsStockCode("00700.HK");
        assertTrue(AppDriver.openPage(0) instanceof DetailedQuoteFragment);
        Market.Quote q = Market.get().find("00700.HK").quote();
        AppDriver.waitFor(() -> shows("TENCENT") && shows(String.format(Locale.US, "%.2f", q.last)));
        assertTrue(shows(String.format(Locale.US, "%.2f", q.high)) && shows("52-week high"));
        // the user scrolls down the quote to its calculator, which counts one lot, and adds a lot
        AppDriver.tap(AppDriver.page().getView(), R.id.button_calculator_11);
        AppDriver.settle();
        View calculator = ((androidx.fragment.app.DialogFragment) AppDriver.activity().getSupportFragmentManager()
                .findFragmentByTag(LotPriceCalculatorDialog.class.getCanonicalName())).getDialog().getWindow().getDecorView();
        AppDriver.tap(calculator, R.id.view_plus);
        long lot = Market.get().find("00700.HK").lot;
        assertEquals(String.valueOf(2 * lot), ((TextView) calculator.findViewById(R.id.text_view_result_share)).getText().toString());
    }

    /** The US basic quote (134, Quote▸US) quotes the symbol the user enters, 15 minutes delayed. */
    @Test
    public void usBasicQuoteShowsTheSymbolEntered() throws Exception {
        AppDriver.startToHome();
        EditText input = AppDriver.openPage(134).getView().findViewById(R.id.edit_text_input);
        AppDriver.tap(input);
        input.setText("TSLA");
        AppDriver.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Market.Quote q = Market.get().find("TSLA.US").delayed();
        AppDriver.waitFor(() -> shows("TESLA INC") && shows(String.format(Locale.US, "%.3f", q.last)));
        AppDriver.screenshot("target/jobs/15-us-basic-quote.png");
    }

    /**
     * On 00883's quote page the add button's pop-up offers "Add portfolio". With no portfolio yet it opens My
     * portfolio, where the user makes one; then it opens the chooser of portfolios: the one ticked and confirmed lists
     * 00883 on My portfolio, and the chooser marks it added.
     */
    @Test
    public void addPortfolioAddsTheStockToTheTickedPortfolio() throws Exception {
        AppDriver.startToHome();
        // the portfolio manager outlives an app in this JVM: a new user has no portfolio
        PortfolioManager.getInstance().getPortfolio().setPortfolios(new ArrayList<>(), 0);
        AppDriver.lastLookedAt("00883.HK");
        addPortfolio();
        assertTrue(AppDriver.page() instanceof PortfolioFragment
                && AppDriver.page().getView().findViewById(R.id.layout_empty_view_add_portfolio).isShown());
        // the portfolio the user makes there (made directly; the My portfolio page's own test makes one through the page)
        PortfolioManager.getInstance().getPortfolio().addPortfolioByName("Energy");

        addPortfolio();
        Dialog chooser = ShadowDialog.getLatestDialog();
        AppDriver.tapRow((ListView) chooser.findViewById(R.id.list_view_portfolio), 0);
        AppDriver.tap(chooser.findViewById(R.id.button_popup_add_portfolio_confirm));
        AppDriver.openPage(2);
        AppDriver.waitFor(() -> shows("00883"));
        AppDriver.screenshot("target/jobs/11-portfolio-added.png");
        addPortfolio();
        assertEquals(List.of("Added Energy"), texts(ShadowDialog.getLatestDialog().findViewById(R.id.list_view_portfolio)));
    }

    /** Opens 00883's quote page and taps the add button's "Add portfolio". */
    private static void addPortfolio() {
        AppDriver.openPage(0);
        AppDriver.waitFor(() -> shows("CNOOC"));
        AppDriver.tap(AppDriver.activity().findViewById(R.id.button_add_panel));
        AppDriver.settle();
        AppDriver.tap(popup().findViewById(R.id.button_add_portfolio));
        AppDriver.settle();
    }

    /** On 00941's quote page the dividend header opens the balloon with the stand-in's dividend. */
    @Test
    public void dividendHeaderOpensTheBalloon() throws Exception {
        AppDriver.startToHome();
        AppDriver.lastLookedAt("00941.HK");
        AppDriver.openPage(0);
        View header = AppDriver.page().getView().findViewById(R.id.text_view_dividend_history_header);
        AppDriver.waitFor(() -> shows("CHINA MOBILE") && header.isShown());
        AppDriver.tap(header);
        AppDriver.settle();
        List<String> balloon = texts(popup());
        Market.Stock chinaMobile = Market.get().find("00941.HK");
        assertTrue(balloon.toString(), balloon.contains("CHINA MOBILE 00941.HK") && balloon.contains("HKD " + G2ce.num(chinaMobile.dividend / 2)));
    }

    private static View popup() {
        return Shadows.shadowOf(AppDriver.activity().getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void indicesPageListsTheIndices() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(19);
        Market.Quote hsi = Market.get().find("HSI.HK").quote();
        AppDriver.waitFor(() -> shows("HANG SENG INDEX " + String.format(Locale.US, "%,.2f", hsi.last)));
        assertTrue(shows("HS CHINA ENT INDEX"));
    }

    /**
     * The shortcut bar names each page on its one line (the header reads the name of the page a
     * button opens); its indices button opens the indices web page (117), whose index link opens
     * the index's details (133).
     */
    @Test
    public void indicesShortcutOpensTheRegionsAndAnIndexsDetails() throws Exception {
        AppDriver.startToHome();
        ViewGroup buttons = AppDriver.activity().findViewById(R.id.container_menu).findViewById(R.id.menu);
        MarketPages.texts(buttons, R.id.text_view_menu_title);
        List<String> lines = new ArrayList<>();
        View indices = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView name = buttons.getChildAt(i).findViewById(R.id.text_view_menu_title);
            if (name.isShown() && name.length() > 0) {
                lines.add(name.getText().subSequence(0, name.getLayout().getLineEnd(0)).toString().trim());
                indices = name.getText().toString().equals("Indices") ? buttons.getChildAt(i) : indices;
            }
        }
        assertEquals("no two buttons read alike: " + lines, lines.size(), new HashSet<>(lines).size());
        AppDriver.tap(indices);
        AppDriver.settle();
        assertEquals("Indices", ((TextView) AppDriver.activity().findViewById(R.id.container_header).findViewById(R.id.text_view_title)).getText().toString());
        String regions = MarketPages.fetch(MarketPages.url(AppDriver.page().getView(), R.id.webview));
        Market.Quote hsi = Market.get().find("HSI.HK").quote();
        assertTrue(regions, regions.contains("HANG SENG INDEX</a></td><td>" + String.format(Locale.US, "%,.2f", hsi.last)));
        // the user taps the index: the page's client opens its details
        WebView web = AppDriver.page().getView().findViewById(R.id.webview);
        Matcher link = Pattern.compile("href=\"(mwinner://action\\?target=indices&amp;code=HSI\\.HK)\"").matcher(regions);
        assertTrue(link.find());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
        AppDriver.settle();
        String details = MarketPages.fetch(MarketPages.url(AppDriver.page().getView(), R.id.webview));
        assertTrue(details, details.contains("<td>High</td><td>" + String.format(Locale.US, "%,.2f", hsi.high)) && details.contains("TENCENT"));
    }

    @Test
    public void forexBoardListsThePairsAgainstTheDollar() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(3);
        Market.Quote eur = Market.get().find("EURUSD.FX").quote();
        AppDriver.waitFor(() -> shows("EUR/USD") && shows(String.format(Locale.US, "%.4f", eur.high)));
        assertTrue(shows("USD/JPY"));
    }

    @Test
    public void usDollarIndexHeadsItsPageAndCryptoListsTheCoins() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(39);
        Market.Quote dxy = Market.get().group("DXY").get(0).quote();
        // the header shows the index's last price, as its row in the list does
        AppDriver.waitFor(() -> shows("US DOLLAR INDEX") && String.format(Locale.US, "%.2f", dxy.last)
                .equals(((TextView) AppDriver.page().getView().findViewById(com.valletro.dzh.R.id.text_view_last)).getText().toString()));
        AppDriver.openPage(130);
        Market.Quote btc = Market.get().find("btcusdt.CT").quote();
        AppDriver.waitFor(() -> shows("BITCOIN BTC " + String.format(Locale.US, "%,.2f", btc.last)));
        assertTrue(shows("ETHEREUM ETH"));
    }

    @Test
    public void futuresPageQuotesTheIndexFutures() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(63);
        // the near-month HSI contract trades 0.08% under the index, in whole points
        long hsif = Math.round(Market.get().find("HSI.HK").quote().last * (1 - 0.0008));
        AppDriver.waitFor(() -> shows(String.format(Locale.US, "%,d", hsif)) || shows(String.valueOf(hsif)));
    }

    @Test
    public void futuresLatestSearchListsTheContractsSeenOnTheFuturesPage() throws Exception {
        AppDriver.startToHome();
        // the futures page keeps the real-time contracts it shows as the latest search (67)
        AppDriver.openPage(63);
        Market.Quote hsi = Market.get().find("HSI.HK").quote();
        AppDriver.waitFor(() -> shows(String.valueOf(Math.round(hsi.last * (1 - 0.0008)))));
        AppDriver.openPage(67);
        AppDriver.waitFor(() -> shows("HANG SENG INDEX " + String.format(Locale.US, "%,.2f", hsi.last)));
        for (int months = 0; months < 2; months++) {
            assertTrue(shows("HSI Futures " + String.format(Locale.US, "%,d", Math.round(hsi.last * (1 - 0.0008 * (months + 1))))));
        }
    }

    /**
     * The streaming futures page (66) lists the HSI contract months with the MDF stand-in's trades and each month's
     * chart of its after-hours chart id's minute bars, and each minute's trades it streams change the figures
     * shown and add to the chart.
     */
    @Test
    public void streamingFuturesListTheHsiMonthsAndStreamTheirTrades() throws Exception {
        // the afternoon session, which trades until 16:30
        AppDriver.restartMarketData(130000);
        AppDriver.startToHome();
        ViewGroup rows = AppDriver.openPage(66).getView().findViewById(R.id.layout_rt_future);
        AppDriver.waitFor(() -> rows.getChildCount() == 2 && NewsSteps.shown(rows.getChildAt(0)).containsAll(traded(200001, "Dec"))
                && NewsSteps.shown(rows.getChildAt(1)).containsAll(traded(200002, "Jan")));
        assertTrue(NewsSteps.shown(AppDriver.page().getView()).contains("HSI"));
        AppDriver.waitFor(() -> !chart(rows.getChildAt(0)).isEmpty() && !chart(rows.getChildAt(1)).isEmpty());
        for (int i = 0; i < 2; i++) {
            MarketData.Bar first = AppDriver.mdf().getData().get(210001 + i).intradayBars(1, AppDriver.mdf().getMarketTime()).get(0);
            assertEquals(first.close, chart(rows.getChildAt(i)).get(0)[1], 0.001);
        }
        AppDriver.screenshot("target/jobs/15-streaming-futures.png");
        List<String> before = traded(200001, "Dec");
        int drawn = chart(rows.getChildAt(0)).size();
        AppDriver.waitFor(() -> !traded(200001, "Dec").equals(before) && NewsSteps.shown(rows.getChildAt(0)).containsAll(traded(200001, "Dec"))
                && chart(rows.getChildAt(0)).size() > drawn);
    }

    @Test
    public void streamingFuturesGoOnStreamingAfterTheMarketDataDrops() throws Exception {
        AppDriver.restartMarketData(130000);
        AppDriver.startToHome();
        ViewGroup rows = AppDriver.openPage(66).getView().findViewById(R.id.layout_rt_future);
        AppDriver.waitFor(() -> rows.getChildCount() == 2 && NewsSteps.shown(rows.getChildAt(0)).containsAll(traded(200001, "Dec"))
                && !chart(rows.getChildAt(0)).isEmpty());
        // the market data drops: the client sees its link close and connects again
        AppDriver.restartMarketData(AppDriver.mdf().getMarketTime());
        AppDriver.waitFor(() -> AppDriver.mdf().acceptedLogons() > 0);
        List<String> before = traded(200001, "Dec");
        AppDriver.waitFor(() -> !traded(200001, "Dec").equals(before) && NewsSteps.shown(rows.getChildAt(0)).containsAll(traded(200001, "Dec")));
        int drawn = chart(rows.getChildAt(0)).size();
        AppDriver.waitFor(() -> chart(rows.getChildAt(0)).size() > drawn);
        AppDriver.screenshot("target/jobs/15-streaming-futures-reconnect.png");
    }

    /**
     * Page 66 draws at every moment of a reconnect: the window is drawn at each step of the app from the drop until the
     * row has a new chart with points (the old chart's data is cleared in between).
     */
    @Test
    public void streamingFuturesDrawAtEveryMomentOfAReconnect() throws Exception {
        AppDriver.restartMarketData(130000);
        AppDriver.startToHome();
        ViewGroup rows = AppDriver.openPage(66).getView().findViewById(R.id.layout_rt_future);
        AppDriver.waitFor(() -> rows.getChildCount() == 2 && !chart(rows.getChildAt(0)).isEmpty());
        ViewGroup box = rows.getChildAt(0).findViewById(R.id.layout_chart);
        View old = box.getChildAt(0);
        AppDriver.restartMarketData(AppDriver.mdf().getMarketTime());
        AppDriver.waitFor(() -> drawn() && box.getChildCount() > 0 && box.getChildAt(0) != old && !chart(rows.getChildAt(0)).isEmpty());
    }

    /** Draws the window as the screen does. */
    private static boolean drawn() {
        View window = AppDriver.activity().getWindow().getDecorView();
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** The points a contract row's chart draws its line through (none before its chart is built). */
    private static List<double[]> chart(View row) {
        ViewGroup box = row.findViewById(R.id.layout_chart);
        return box.getChildCount() == 0 ? List.of()
                : ((ChartSeries) ((GraphicalView) box.getChildAt(0)).getChart().getDataset().getSeriesAt(0)).points();
    }

    /** A contract's month, last price and volume as the page shows them: the MDF stand-in's trades up to its clock. */
    private static List<String> traded(int code, String month) {
        List<MarketData.Tick> ticks = AppDriver.mdf().getData().get(code).ticksUpTo(AppDriver.mdf().getMarketTime());
        long volume = ticks.stream().mapToLong(t -> t.volume).sum();
        return List.of(month, String.format(Locale.US, "%,d", Math.round(ticks.get(ticks.size() - 1).price)),
                String.format(Locale.US, "%,d", volume));
    }

    @Test
    public void converterConvertsTheAmountIntoEachCurrency() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(93);
        double usdHkd = Market.get().find("USDHKD.FX").quote().last;
        long dollars = (long) Math.floor(1000 / usdHkd);
        AppDriver.waitFor(() -> shows("US$" + dollars));
        assertTrue(shows("HK$1,000"));
        // the user taps an amount and types a new one on the pad: 500 Hong Kong dollars, then 200 US dollars
        type("HKD", R.id.button_code_5, R.id.button_code_00, R.id.button_confirm);
        AppDriver.waitFor(() -> shows("HK$500") && shows("US$" + (long) Math.floor(500 / usdHkd)));
        type("USD", R.id.button_code_2, R.id.button_code_00, R.id.button_confirm);
        AppDriver.waitFor(() -> shows("US$200") && shows(String.format(Locale.US, "HK$%,d", (long) Math.floor(200 * usdHkd))));
        // confirming an empty pad sets no amount: the pad closes and the list keeps the figures
        type("USD", R.id.button_confirm);
        assertTrue(shows("US$200") && shows(String.format(Locale.US, "HK$%,d", (long) Math.floor(200 * usdHkd))));
    }

    @Test
    public void converterKeepsTheRowBeingTypedAboveThePad() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(93);
        AppDriver.waitFor(() -> shows("HK$1,000"));
        // the user taps the last currency's amount and types: while the pad is open, the typed amount shows above its keys
        AppDriver.tap(row("JPY"), R.id.layout_data_container);
        AppDriver.settle();
        View pad = AppDriver.activity().getSupportFragmentManager()
                .findFragmentByTag(LimitedNumberInputDialog.class.getName()).getView();
        AppDriver.tap(pad, R.id.button_code_7);
        AppDriver.settle();
        int padTop = AppDriver.activity().getWindow().getDecorView().getHeight() - pad.getRootView().getHeight();
        View amount = row("JPY").findViewById(R.id.text_view_integer_part);
        int[] at = new int[2];
        amount.getLocationInWindow(at);
        assertEquals("7", ((TextView) amount).getText().toString());
        assertTrue("amount's foot " + (at[1] + amount.getHeight()) + " below the pad's top " + padTop,
                amount.isShown() && at[1] + amount.getHeight() <= padTop);
    }

    /** The converter's row of the currency. */
    private static View row(String currency) {
        ViewGroup list = AppDriver.page().getView().findViewById(R.id.touch_interceptor_list_view);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.startsWith(currency + " "))) {
                row = list.getChildAt(i);
            }
        }
        return row;
    }

    /** Taps the amount in the currency's row, then the keys of the number pad it opens; the pad closes. */
    private static void type(String currency, int... keys) throws Exception {
        AppDriver.tap(row(currency), R.id.layout_data_container);
        AppDriver.settle();
        View pad = AppDriver.activity().getSupportFragmentManager()
                .findFragmentByTag(LimitedNumberInputDialog.class.getName()).getView();
        for (int key : keys) {
            AppDriver.tap(pad, key);
        }
        AppDriver.settle();
        assertNull(AppDriver.activity().getSupportFragmentManager().findFragmentByTag(LimitedNumberInputDialog.class.getName()));
    }
}
