/*
 * Runs the UBDG static-data sync against a local UbdgServer that serves a per-test copy of its
 * default data, then checks what the load fills in: per-market maps, cached models,
 * trading-profile sessions and holiday calendars. setUp copies the data and starts the server.
 * provider() sets up an accept-all app and the market and table associations, and sync() installs
 * a fresh LatencyTracker before loading descriptors. The server's request log, read through
 * zipsFetched, shows which archives each sync downloaded. tearDown resets the process-wide state
 * the sync touches, so the order of the tests does not matter.
 */
package app.staticdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.AppRegistry;
import app.DefaultApp;
import app.Filter2;
import com.valletro.struc.Market;
import com.valletro.util.SecurityProviders;
import com.valletro.util.SymbolChecker;
import app.params.LatencyTracker;
import app.trading.TradingProfile;
import app.model2.DataField;
import standin.ubdg.UbdgServer;

/**
 * The static-data (UBDG) sync against the stand-in server: the rules the start-up's data rests on.
 * The provider is set up the way the MDF client's UBDG factory does it, and loads through the same
 * digest file the app names (allmobile.properties).
 */
public class StaticDataSyncTest {

    /**
     * Each of these thirteen tables is associated with each of the three markets in provider(), so
     * every provider gets 39 associations.
     */
    private static final String[] TABLES = {"holidayinfo", "futurehtcalendar", "futurecomminfo", "futuremapping",
            "ahftmappinginfo", "futuretradingsession2", "comminfo", "marketinfo", "statinfo", "indicatorinfo",
            "newscategoryinfo", "sectorinfo", "sectorassociation"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A copy of the server's data that tests may edit; the reload test appends a holiday row to
     * it.
     */
    private File data;
    /**
     * An empty folder, passed to the provider as UBDG.localURI.
     */
    private File local;
    private UbdgServer server;
    /**
     * The provider installed before the test, put back in tearDown; it is null when getProvider
     * threw.
     */
    private SymbolChecker previousProvider;

    @Before
    public void setUp() throws IOException {
        data = tmp.newFolder("server");
        Path source = UbdgServer.defaultDataDir().toPath();
        // Files.walk visits a directory before its contents, so each target directory exists
        // before the files in it are copied.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = data.toPath().resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // COPY_ATTRIBUTES keeps the modification times, so the reload test's
                    // one-minute bump starts from the copied file's own time.
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        local = tmp.newFolder("local");
        server = new UbdgServer(data, UbdgServer.DEFAULT_BASE).start();
        try {
            // A NullPointerException from getProvider is read as no provider installed, and null
            // is what tearDown then restores.
            previousProvider = SecurityProviders.getProvider();
        } catch (NullPointerException none) {
            previousProvider = null;
        }
        // The calendars are emptied first, so the holiday assertions only see rows loaded by this
        // test's sync.
        TradingProfile.hongKong.clearHolidays();
        TradingProfile.unitedStates.clearHolidays();
    }

    @After
    public void tearDown() {
        server.stop();
        // the sync fills process-wide state: leave it as other tests expect it
        UbdgProvider.setListener(null);
        AppRegistry.setCurrent(null);
        SecurityProviders.setProvider(previousProvider);
        TradingProfile.hongKong.clearHolidays();
        TradingProfile.shanghai.clearHolidays();
        TradingProfile.unitedStates.clearHolidays();
        // Drops profiles registered by name during the load, such as the FUTURES_1 the first test
        // looks up.
        TradingProfile.clearRegistry();
    }

    /**
     * Also replaces AppRegistry's current app, which tearDown sets back to null.
     */
    private UbdgProvider provider() {
        // the app the MDF client runs in; InitTask gives it a dispatcher that accepts every market
        AppRegistry.setCurrent(new DefaultApp() {
            @Override
            public Filter2 getAccessController() {
                return new Filter2() {
                    @Override
                    public boolean accepts(String group) {
                        return true;
                    }

                    @Override
                    public boolean acceptsRecord(Market market) {
                        return true;
                    }
                };
            }
        });
        UbdgProvider provider = new UbdgProvider();
        // The same three markets are listed, pipe-separated, in UBDG.markets below.
        for (String market : new String[] {"hk", "cn", "us"}) {
            for (String table : TABLES) {
                provider.addAssociation(market, table);
            }
        }
        // Maps code 10001 to holidayinfo, which is how getMap(market, 10001) reaches the holiday
        // rows in the tests.
        provider.registerCode(10001, "holidayinfo");
        Properties p = new Properties();
        p.setProperty("UBDG.markets", "hk|cn|us");
        p.setProperty("UBDG.remoteURI", UbdgServer.DEFAULT_BASE);
        p.setProperty("UBDG.localURI", local.getAbsolutePath() + File.separator);
        // The name of the digest file that the provider loads through.
        p.setProperty("UBDG.aggregatedURI", "allmobile.properties");
        provider.loadProperties(p);
        return provider;
    }

    private LatencyTracker sync(UbdgProvider provider) throws Exception {
        LatencyTracker tracker = new LatencyTracker();
        // The listener is static, so it is set before loadDescriptors to observe this load. Each
        // call installs a new tracker that replaces the last one.
        UbdgProvider.setListener(tracker);
        provider.loadDescriptors();
        return tracker;
    }

    /**
     * Only requests from index from onward are counted, so a caller can skip the first sync by
     * passing the log size taken between syncs. Sorting makes the result independent of download
     * order.
     */
    private List<String> zipsFetched(int from) {
        List<String> zips = new ArrayList<>();
        List<String> requests = server.getRequests();
        for (String r : requests.subList(from, requests.size())) {
            if (r.endsWith(".zip")) {
                zips.add(r);
            }
        }
        Collections.sort(zips);
        return zips;
    }

    @Test
    public void firstSyncLoadsEveryGroupIntoItsDataSets() throws Exception {
        UbdgProvider provider = provider();
        LatencyTracker tracker = sync(provider);

        assertTrue(tracker.allSatisfied());
        // Seven .zip downloads are expected on the first sync into the empty local folder.
        assertEquals(7, zipsFetched(0).size());
        Map<CharSequence, DataField> hkHolidays = provider.getMap("hk", 10001);
        assertEquals(16, hkHolidays.size());
        assertEquals("Christmas Day", hkHolidays.get("20261225").getLabel(1));
        assertEquals(10, provider.getMap("us", 10001).size());
        // the futures contracts are filed under their commodity, and the sessions registered
        assertEquals(2, ((List<?>) provider.getMap("hk", 10060).get("1").getObject(210000)).size());
        assertTrue(TradingProfile.forName("FUTURES_1").getSessionCount() >= 3);
        // code list, statistics, indicators, news categories and sectors with their members
        assertEquals("TENCENT", provider.getCachedModel(700).getLabel(1));
        assertEquals(102.3f, provider.getStatModel(5).getFloat(100001), 0.001f);
        assertEquals(5, provider.getMap("hk", 10020).size());
        assertEquals(5, provider.getMap("hk", 10030).size());
        assertEquals(6, ((List<?>) provider.getMap("hk", 10006).get("40").getObject(210000)).size());
        // the holiday rows reach the market calendars as they load
        assertTrue(TradingProfile.hongKong.isHoliday(2026, dayOfYear(2026, 12, 25)));
        assertTrue(TradingProfile.unitedStates.isHoliday(2026, dayOfYear(2026, 11, 26)));
        assertFalse(TradingProfile.unitedStates.isHoliday(2026, dayOfYear(2026, 12, 24)));
    }

    @Test
    public void reloadDownloadsOnlyTheGroupWhoseDigestChanged() throws Exception {
        UbdgProvider provider = provider();
        sync(provider);
        int before = server.getRequests().size();

        // A row for 2026-12-31 is appended and the file's time moved a minute forward, so only the
        // us holiday data changes.
        File us = new File(data, "us/holidayinfo.txt");
        Files.write(us.toPath(), "20261231|New Year's Eve|New Year's Eve|New Year's Eve|New Year's Eve\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        us.setLastModified(us.lastModified() + 60000);
        // the daily reload: the same provider loads its descriptors again
        sync(provider);

        // Only usholiday.zip is fetched on the second sync. The hk groups are not downloaded again
        // but still hold their 16 rows and futures contracts.
        assertEquals(Collections.singletonList("usholiday.zip"), zipsFetched(before));
        // The 10 rows from before plus the appended one.
        assertEquals(11, provider.getMap("us", 10001).size());
        assertEquals(16, provider.getMap("hk", 10001).size());
        assertEquals(2, ((List<?>) provider.getMap("hk", 10060).get("1").getObject(210000)).size());
    }

    @Test
    public void dailyReloadTimesRunNextAtTheirTimeOfDayOnTheMarketClock() {
        // InitTask schedules the reload at 08:45, 08:55, 16:45 and 23:05 through the app's task
        // runner, which reads the time of day from the market clock (the server's heartbeat time)
        com.valletro.util.ProviderRegistry.getDefault().setTime(2026, 11, 25, 8, 50, 0);
        app.App app = new DefaultApp();
        AppRegistry.setCurrent(app);
        int[][] times = {{45, 8}, {55, 8}, {45, 16}, {5, 23}};
        // At 08:50: 08:45 has passed, so the next run is the next day, 24 h − 5 min = 1435 min.
        // 08:55 is 5 min away, 16:45 is 7 h 55 min away and 23:05 is 14 h 15 min away.
        long[] expectedMinutes = {23 * 60 + 55, 5, 7 * 60 + 55, 14 * 60 + 15};
        for (int i = 0; i < times.length; i++) {
            java.util.concurrent.ScheduledFuture<?> reload = (java.util.concurrent.ScheduledFuture<?>)
                    app.getTaskRunner().scheduleDaily(0, times[i][0], times[i][1], () -> { }, true);
            // The delay in seconds is divided by 60 and rounded, so the few seconds spent running
            // the test do not change the minute count.
            long minutes = Math.round(reload.getDelay(java.util.concurrent.TimeUnit.SECONDS) / 60.0);
            // Cancelled at once, so the scheduled no-op does not stay queued in the app's task
            // runner.
            app.getTaskRunner().cancel(reload);
            assertEquals(expectedMinutes[i], minutes);
        }
    }

    /**
     * Calendar months are zero-based, hence month - 1. clear() comes first so that no time-of-day
     * field from getInstance affects the date.
     */
    private static int dayOfYear(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(java.util.Calendar.DAY_OF_YEAR);
    }
}
