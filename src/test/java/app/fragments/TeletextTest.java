package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import standin.http.quote.Market;
import standin.stream.StreamServer;

/**
 * The teletext pages (job 12) from the app's start, as the home menu opens page 60, over the text
 * stream stand-in (job 59), with the quote stand-ins' clock fixed on a trading afternoon.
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
        Market.Quote q = ckh.quote();
        String last = String.format(Locale.US, "%.3f", q.last);
        // the ticker's last trade, and the 52-week range of the quote fields
        AppDriver.waitFor(() -> shows(last + " A") && shows(String.format(Locale.US, "%.3f-%.3f", ckh.low52, ckh.high52)));
        assertEquals(List.of("L#E#000001", "T#E#000001"), stream.commands());

        page.onEventClick(31, null);
        AppDriver.tap(page.getView(), R.id.relative_layout_teletext_teletext);
        AppDriver.waitFor(() -> shows("CKH HOLDINGS") && shows(last) && shows(String.format(Locale.US, "%.3f", q.bid)) && shows(last + " A"));
        assertTrue(stream.commands().containsAll(List.of("D#L#000001", "D#T#000001", "B#E#000001")));
        AppDriver.screenshot("target/jobs/teletext.png");
    }
}
