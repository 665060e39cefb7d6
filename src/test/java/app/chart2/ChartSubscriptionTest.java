package app.chart2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.channel.cache.ChannelCache;
import app.params.Criteria;
import com.valletro.dataManager.DataManager;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.util.ProviderRegistry;
import container.BaseContainer;
import container.ServiceContainer;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import standin.mdf.MarketData;
import standin.mdf.MdfServer;

/**
 * The chart screen's loader subscribes to a symbol's intraday chart on channel 5
 * through the container the app's InitTask builds, and the chart client fills its chart info
 * with the bars the stand-in MDF server computed from its ticks.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartSubscriptionTest {

    /**
     * A new server is built before each test.
     */
    private MdfServer server;
    /**
     * Stays null until the test connects, which is why teardown checks it before calling shutdown.
     */
    private DataManager dataManager;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which getPort later reads for CCSPort and the
        // config URL. The 103000 is the same cutoff the test later passes to intradayBars, so both
        // sides agree on the expected bars.
        server = new MdfServer(InetAddress.getByName("127.0.0.1"), 0, Paths.get("stubs/standin/mdf/data"), 103000, 0);
    }

    @After
    public void stop() {
        // A test that fails before connecting leaves this null, and the server is still closed.
        if (dataManager != null) {
            dataManager.shutdown();
        }
        server.close();
    }

    /**
     * Polls every 20 ms for up to 15 s and throws an AssertionError naming what it waited for.
     * Each round idles Robolectric's main looper, so work posted to the main thread runs between
     * checks.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so one that already holds returns without idling or
        // sleeping.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void intradayChartArrivesWithTheServersBars() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("CCSHost", "chart-server.example");
        properties.setProperty("CCSPort", String.valueOf(server.getPort()));
        properties.setProperty("mdf.config.url", "http://chart-server.example:" + server.getPort()
                + "/config/mdf.mobility.properties");
        properties.setProperty("CCSConnectionType", "auto");
        properties.setProperty("socketTimeout", "60000");
        properties.setProperty("heartBeatInterval", "1000");
        properties.setProperty("initialMode", "1");
        properties.setProperty("useShutdownHook", "false");
        Properties appProperties = new Properties();
        appProperties.setProperty("app.i18n.locale", "eng");
        appProperties.setProperty("app.i18n.basename", ",");
        ServiceContainer serviceContainer = new ServiceContainer(appProperties);
        serviceContainer.registerHandlers();
        serviceContainer.initContainer();
        BaseContainer container = serviceContainer.getContainer();
        // connect takes the connection properties before startConnection opens the connection. The
        // connection is then cast and kept in the field so teardown can shut it down.
        container.connect(properties, (byte) 1);
        container.startConnection();
        dataManager = (DataManager) container.getConnection();
        await("logon", () -> server.acceptedLogons() == 1);
        // the chart asks for its session's bars by the market clock, which the server's first
        // heartbeat answer sets, as it has long before a user opens a chart
        int session = server.getData().get(700).getSessionDate();
        // Builds yyyyMMdd as YEAR*10000 + (MONTH+1)*100 + DAY_OF_MONTH. The +1 is needed because
        // Calendar.MONTH counts from zero. The result is compared with the session date held in
        // the server's data.
        await("the market clock", () -> {
            Calendar clock = ProviderRegistry.get(0).getCalendar();
            return clock.get(Calendar.YEAR) * 10000 + (clock.get(Calendar.MONTH) + 1) * 100
                    + clock.get(Calendar.DAY_OF_MONTH) == session;
        });

        // AtomicInteger gives the anonymous listener a mutable counter that the await lambdas can
        // read.
        AtomicInteger ready = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        ChartDataLoader loader = new ChartDataLoader(null, null, null, null, new ChartDataLoader.ChartListener() {
            @Override
            public void onChartDataReady(boolean isUpdate) {
                ready.incrementAndGet();
            }

            @Override
            public void onChartDataFail() {
                failed.incrementAndGet();
            }

            // A timeout is counted as a failure too, so the single failed == 0 check covers both
            // callbacks.
            @Override
            public void onChartDataTimeout() {
                failed.incrementAndGet();
            }
        });
        loader.setChartType(1);
        loader.setDataMode(Criteria.DataSource.LIVEUPDATE);
        // as AADCActivity joins its loader: activate, then send requests at once
        loader.activate();
        loader.getController().setUpdateMode(ChannelCache.UpdateMode.IMMEDIATE);
        loader.queueCode("700");
        // the 1-minute bars the server computed from its ticks up to 10:30
        List<MarketData.Bar> bars = server.getData().get(700).intradayBars(1, 103000);
        // chartLength is -1 while there is no chart info, so it never equals a list size.
        // Requiring ready > 0 as well makes the screen's callback part of the wait.
        await("the chart's bars and the screen's callback", () -> chartLength(loader) == bars.size() && ready.get() > 0);
        assertEquals(0, failed.get());
        StockChartInfo info = loader.getStockChartInfo("700");
        MarketData.Bar last = bars.get(bars.size() - 1);
        // intraday times as the chart reads them: the session's MMdd, then the bar's hhmm
        int day = server.getData().get(700).getSessionDate() % 10000 * 10000;
        assertEquals(day + last.time, info.getLastValue());
        // Index bars.size() - 1 is the last bar, compared within 0.001.
        assertEquals(last.close, info.getCloseAt(bars.size() - 1), 0.001f);

        // the live update appends the bar the market clock completes
        server.advanceOneMinute();
        // Exactly one more bar is expected after the one-minute advance.
        await("the live bar", () -> chartLength(loader) == bars.size() + 1);
        // A cutoff 59 past the first one takes in the newly completed minute. Index bars.size() is
        // the first bar beyond the earlier list.
        MarketData.Bar next = server.getData().get(700).intradayBars(1, 103059).get(bars.size());
        // info is the object read before the advance, so these checks read that same object after
        // the live update.
        assertEquals(day + next.time, info.getLastValue());
        assertEquals(next.close, info.getCloseAt(bars.size()), 0.001f);
    }

    private static int chartLength(ChartDataLoader loader) {
        StockChartInfo info = loader.getStockChartInfo("700");
        return info == null ? -1 : info.getLength();
    }
}
