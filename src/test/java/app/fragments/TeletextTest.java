package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.theme.ThemeResourceSets;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.NewsSteps;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MarketPages;
import com.valletro.mwinner.view.QuoteItemView;
import standin.http.quote.Market;
import standin.stream.StreamServer;

/**
 * The teletext pages from the app's start, as the home menu opens page 60, and the home
 * header's index bar, over the text stream stand-in, with the quote stand-ins'
 * clock fixed on a trading afternoon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TeletextTest {
    static StreamServer stream;

    @BeforeClass
    public static void servers() throws Exception {
        Market.clock = Clock.fixed(Instant.parse("2026-12-16T06:00:00Z"), ZoneOffset.UTC);
        AppDriver.startStandIns();
        stream = new StreamServer(Market.get(), 500).start();
    }

    @After
    public void close() {
        AppDriver.closeApp();
        Market.clock = Clock.fixed(Instant.parse("2026-12-16T06:00:00Z"), ZoneOffset.UTC);
    }

    @AfterClass
    public static void stop() {
        stream.stop();
        AppDriver.stopStandIns();
        Market.clock = Clock.systemUTC();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static boolean shows(String text) {
        List<String> out = new ArrayList<>();
        collect(AppDriver.page().getView(), out);
        return out.contains(text);
    }

    /**
     * A member with full access (set here, among the tests only) opens the teletext page on the
     * stock last looked up (set here: HK 1): the bid/ask tab shows its last price and ticker; on
     * the teletext tab the stream drops the bid/ask feeds and streams depth, broker queue and
     * ticker.
     */
    @Test
    public void teletextStreamsDepthBrokersAndTicker() throws Exception {
        AppDriver.startToHome();
        AppDriver.activity().getSetting().putExtra("user_access_level", 3);
        AppDriver.lastLookedAt("00001.HK");
        TeletextFragment page = (TeletextFragment) AppDriver.openPage(60);
        Market.Stock ckh = Market.get().find("00001.HK");
        String before = String.format(Locale.US, "%.3f", ckh.quote().last);
        // the ticker's last trade, and the 52-week range of the quote fields
        AppDriver.waitFor(() -> shows(before + " A") && shows(String.format(Locale.US, "%.3f-%.3f", ckh.low52, ckh.high52)));
        assertEquals(List.of("L#E#000001", "T#E#000001"), stream.commands());

        // the stream drops; half an hour later by the market clock the heartbeat's reconnect makes the page subscribe
        // again on a new connection, which streams the new figures
        stream.dropConnections();
        Market.clock = Clock.fixed(Instant.parse("2026-12-16T06:30:00Z"), ZoneOffset.UTC);
        Market.Quote q = ckh.quote();
        String last = String.format(Locale.US, "%.3f", q.last);
        AppDriver.waitFor(() -> shows(last + " A"));
        assertTrue(stream.commands().contains("L#E#000001"));

        page.onEventClick(31, null);
        AppDriver.tap(page.getView(), R.id.relative_layout_teletext_teletext);
        AppDriver.waitFor(() -> shows("CKH HOLDINGS") && shows(last) && shows(String.format(Locale.US, "%.3f", q.bid)) && shows(last + " A"));
        assertTrue(stream.commands().containsAll(List.of("D#L#000001", "D#T#000001", "B#E#000001")));
        AppDriver.screenshot("target/jobs/teletext.png");
    }

    /**
     * A member with full access (set here, among the tests only) is on the teletext page when the stream drops; the
     * user goes home and back to the page at once: it opens, and once the heartbeat's timeout reconnects, it streams
     * the new figures.
     */
    @Test
    public void teletextOpensAgainRightAfterTheStreamDrops() throws Exception {
        AppDriver.startToHome();
        AppDriver.activity().getSetting().putExtra("user_access_level", 3);
        AppDriver.lastLookedAt("00001.HK");
        AppDriver.openPage(60);
        Market.Stock ckh = Market.get().find("00001.HK");
        AppDriver.waitFor(() -> shows(String.format(Locale.US, "%.3f", ckh.quote().last) + " A"));
        stream.dropConnections();
        Market.clock = Clock.fixed(Instant.parse("2026-12-16T06:30:00Z"), ZoneOffset.UTC);
        AppDriver.openPage(62);
        AppDriver.openPage(60);
        String last = String.format(Locale.US, "%.3f", ckh.quote().last);
        AppDriver.waitFor(() -> shows(last + " A"));
    }

    /** The 52-week range the page shows for the stock, as its quote fields do. */
    private static String range(String code) {
        Market.Stock s = Market.get().find(code);
        return String.format(Locale.US, "%.3f-%.3f", s.low52, s.high52);
    }

    /**
     * A member with full access (set here, among the tests only) looks a stock up in the home page's search
     * (its quote opens in teletext); the menu's teletext page (60) then opens on it, for two stocks in turn.
     */
    @Test
    public void teletextOpensOnTheStockLastLookedUp() throws Exception {
        AppDriver.startToHome();
        AppDriver.activity().getSetting().putExtra("user_access_level", 3);
        for (String code : new String[]{"00883.HK", "00005.HK"}) {
            AppDriver.openPage(62);
            View body = AppDriver.activity().findViewById(R.id.container_body);
            AppDriver.tap(body, R.id.edit_text_stock_search);
            ((EditText) body.findViewById(R.id.edit_text_stock_search)).setText(code.substring(0, 5));
            AppDriver.settle();
            AppDriver.tapRow((RecyclerView) body.findViewById(R.id.list_view_search_suggestion), 0);
            AppDriver.settle();
            AppDriver.openPage(60);
            AppDriver.waitFor(() -> shows(range(code)));
        }
    }

    /**
     * A member with full access (set here, among the tests only) opens the basic quote page (84) from the menu: the
     * quote page hands the stock to teletext (page 0) as it resumes, which shows it. On the US quote page (15) the
     * title bar's zoom button opens the US basic quote (134) with its fields.
     */
    @Test
    public void paidMemberOpensTheBasicQuotePages() throws Exception {
        AppDriver.startToHome();
        AppDriver.activity().getSetting().putExtra("user_access_level", 3);
        AppDriver.lastLookedAt("00883.HK");
        assertTrue(AppDriver.openPage(84) instanceof TeletextFragment);
        AppDriver.waitFor(() -> shows(range("00883.HK")));
        AppDriver.openPage(15);
        AppDriver.tap(AppDriver.activity().findViewById(R.id.container_header), R.id.button_zoom);
        AppDriver.settle();
        assertTrue(AppDriver.page() instanceof com.valletro.mwinner.fragment.UsQuoteFragment && shows("Prev close"));
    }

    /**
     * At level 0 the user swipes page 60's pager to its bid/ask page, whose "Upgrade membership" opens the
     * registration page; with level-2 access (set here, among the tests only) the page shows HK 883's code, name and
     * last price over its pager.
     */
    @Test
    public void teletextShowsTheStockAndUpgradeOpensRegistration() throws Exception {
        AppDriver.startToHome();
        AppDriver.lastLookedAt("00883.HK");
        AppDriver.openPage(60);
        NewsSteps.swipeLeft(AppDriver.page().getView().findViewById(R.id.view_pager_bid_ask));
        AppDriver.tap(AppDriver.page().getView(), R.id.button_upgrade_user);
        AppDriver.settle();
        View landing = AppDriver.activity().getSupportFragmentManager().findFragmentByTag("52").getView();
        assertEquals(AppConstants.REG_URL[0], MarketPages.url(landing, R.id.webview));
        AppDriver.back();

        AppDriver.activity().getSetting().putExtra("user_access_level", 2);
        AppDriver.openPage(60);
        Market.Stock s = Market.get().find("00883.HK");
        AppDriver.waitFor(() -> shows("00883") && shows(s.name(0)) && shows(String.format(Locale.US, "%.3f", s.quote().last)));
        AppDriver.screenshot("target/jobs/teletext-quote.png");
    }

    private static void quoteRows(View v, List<QuoteItemView> out) {
        if (v instanceof QuoteItemView && v.isShown()) {
            out.add((QuoteItemView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                quoteRows(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * A member (level 2, set here, among the tests only) opens page 60 on the warrant 12345: its strike/underlying
     * row is a link to 00700; tapped, it shows the underlying on the same page, and the row is drawn again in the
     * page's plain value colour (white in the theme the first run recommends), not in the link's.
     */
    @Test
    public void warrantUnderlyingRowOpensTheUnderlyingInThePlainColour() throws Exception {
        AppDriver.startToHome();
        AppDriver.activity().getSetting().putExtra("user_access_level", 2);
        AppDriver.lastLookedAt("12345.HK");
        AppDriver.openPage(60);
        List<QuoteItemView> rows = new ArrayList<>();
        AppDriver.waitFor(() -> {
            rows.clear();
            quoteRows(AppDriver.page().getView(), rows);
            return rows.stream().anyMatch(r -> r.getTextRight().endsWith("/00700"));
        });
        QuoteItemView link = rows.stream().filter(r -> r.getTextRight().endsWith("/00700")).findFirst().get();
        AppDriver.tap(link);
        String underlying = Market.get().find("00700.HK").name(0);
        AppDriver.waitFor(() -> shows(underlying) && !link.getTextRight().endsWith("/00700"));
        int plain = ContextCompat.getColor(AppDriver.activity(),
                ThemeResourceSets.teletextTextPalette[AppUtils.marketType]);
        assertEquals(Integer.toHexString(plain), Integer.toHexString(link.getTextColorRight()));
    }

    /** The index bar's figure: the stand-in's last price as a whole number, as the bar shows it. */
    private static String whole(String symbol) {
        return String.format(Locale.US, "%,d", (int) Market.get().find(symbol).quote().last);
    }

    private static boolean barShows(int id, String text) {
        View v = AppDriver.activity().findViewById(R.id.container_header).findViewById(id);
        return v != null && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()) && text.equals(((TextView) v).getText().toString());
    }

    /** The app asked the stream's index feed (A#I#1 with the futures, A#I#2 without) on a connection open now. */
    private static boolean indexFeedAsked() {
        return stream.commands().stream().anyMatch(c -> c.startsWith("A#I#"));
    }

    /** The user drags the header's index bar to its page (0 HK, 1 US). */
    private static void dragIndexBarTo(int page) {
        ViewPager2 pager = AppDriver.activity().findViewById(R.id.container_header).findViewById(R.id.view_pager_indices);
        if (pager.getCurrentItem() != page) {
            pager.beginFakeDrag();
            pager.fakeDragBy(page == 1 ? -pager.getWidth() * 0.6f : pager.getWidth() * 0.6f);
            pager.endFakeDrag();
        }
        AppDriver.settle();
    }

    /**
     * The home header's index bar shows the quote stand-in's HSI, HSCEI and, dragged
     * to its US page, DJIA, NDX and SPX. A member with full access (set among the tests only) gets
     * the index feed from the text stream; when the stream drops its connection, the heartbeat's
     * timeout reconnects it and the bar shows the new stream's figures.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void headerIndexBarShowsTheIndicesAndStreamsAgainAfterTheStreamDrops() throws Exception {
        AppDriver.startToHome();
        dragIndexBarTo(0);
        AppDriver.waitFor(() -> barShows(R.id.text_view_indices_hsi_last, whole("HSI.HK"))
                && barShows(R.id.text_view_indices_cei_last, whole("HSCEI.HK")));
        dragIndexBarTo(1);
        AppDriver.waitFor(() -> barShows(R.id.text_view_indices_djia_last, whole("DJIA.US"))
                && barShows(R.id.text_view_indices_nas_last, whole("NDX.US"))
                && barShows(R.id.text_view_indices_sp500_last, whole("SPX.US")));
        AppDriver.screenshot("target/jobs/header-us-indices.png");
        dragIndexBarTo(0);

        // a paid member starts the app again: the bar's HK indices come by the stream's index feed
        AppDriver.activity().getSharedPreferences("MWinner", 0).edit().putInt("market_plus_user_access_level", 3).commit();
        AppDriver.finishActivity();
        AppDriver.launch(null);
        AppDriver.waitFor(() -> indexFeedAsked() && barShows(R.id.text_view_indices_hsi_last, whole("HSI.HK")));

        // the stream drops; an hour later by the market clock the new connection's feed shows the bar
        stream.dropConnections();
        Market.clock = Clock.fixed(Instant.parse("2026-12-16T07:00:00Z"), ZoneOffset.UTC);
        String later = whole("HSI.HK");
        AppDriver.waitFor(() -> indexFeedAsked() && barShows(R.id.text_view_indices_hsi_last, later));
        AppDriver.screenshot("target/jobs/header-hk-indices-streamed.png");
    }
}
