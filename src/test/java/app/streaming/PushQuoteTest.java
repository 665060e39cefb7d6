package app.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import app.model.Quote;
import standin.http.quote.Market;
import standin.push.PushQuoteServer;

/**
 * The push-quote client against the stand-in: a subscription's snapshot in the names'
 * language (Big5 for mode 2), the updates that follow as the market moves, and a code the server
 * does not know.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushQuoteTest {

    private static final Instant MORNING = Instant.parse("2026-12-16T02:30:00Z"); // 10:30 in Hong Kong
    private PushQuoteServer server;
    private final List<String> updated = new CopyOnWriteArrayList<>(), notFound = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        Market.clock = Clock.fixed(MORNING, ZoneOffset.UTC);
        server = new PushQuoteServer(Market.get()).start(443);
    }

    @After
    public void stop() {
        StreamingManager.getInstance().unsubscribeAll();
        server.stop();
        Market.clock = Clock.systemUTC();
    }

    @Test
    public void streamsASnapshotThenTheMovesAndReportsUnknownCodes() throws Exception {
        StreamingManager streaming = StreamingManager.getInstance();
        streaming.setMode(2);
        streaming.addListener(new StreamingManager.QuoteListener() {
            @Override
            public void onConnectionFailed() {
            }

            @Override
            public void onStockUpdated(String code) {
                updated.add(code);
            }

            @Override
            public void onStockNotFound(String code) {
                notFound.add(code);
            }
        });
        streaming.subscribe(StreamingManager.QuoteType.LIVE, "700");
        await(() -> updated.contains("00700") && streaming.getQuote("00700").trades != null); // the snapshot, then its trades

        Market.Stock tencent = Market.get().find("700");
        Quote q = streaming.getQuote("00700");
        assertEquals(tencent.name(Market.TC), q.name);
        assertEquals("HKD", q.currency);
        assertEquals(tencent.quote().last, q.lastPrice, 1e-9);
        assertEquals(tencent.quote().high, q.highPrice, 1e-9);
        assertEquals(tencent.quote().bid, q.bidLadder[0], 1e-9);   // the buy queue steps down from the best bid
        assertEquals(tencent.quote().ask, q.askLadder[0], 1e-9);   // the sell queue up from the best ask
        assertFalse(q.trades.isEmpty());

        // a quarter of an hour later the server pushes the new price and the trades since
        Market.clock = Clock.fixed(MORNING.plus(Duration.ofMinutes(15)), ZoneOffset.UTC);
        double later = tencent.quote().last;
        await(() -> streaming.getQuote("00700").lastPrice == later);
        assertEquals(tencent.quote().volume, streaming.getQuote("00700").turnoverShares, 0);

        streaming.subscribe(StreamingManager.QuoteType.LIVE, "99999");
        await(() -> notFound.contains("99999"));
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("in time", System.currentTimeMillis() < deadline);
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(50);
        }
    }
}
