/*
 * Runs the app's real start under Robolectric against an MDF server bound to the host and port the
 * app connects to, plus a UBDG static-data server, then checks what the start loaded. The MDF
 * server lives for the whole class. Each test starts its own UBDG server and stops it afterwards,
 * together with the process-wide Koin the Application begins. Both tests launch the activity, then
 * pump the main looper in a polling loop until a condition holds or a 30-second deadline passes.
 * The second test serves a holiday table with a broken row to show that the calendar load stops
 * there while the start still completes.
 */
package com.valletro.mwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.staticdata.UbdgProvider;
import app.trading.TradingProfile;
import com.valletro.dzh.AppDriver;
import com.valletro.struc.Market;
import standin.mdf.MdfServer;
import standin.ubdg.UbdgServer;

/**
 * The program's start as Android does it: the manifest's Application and content providers, then
 * the launcher activity (AppDriver.launch), against the stand-in MDF server at the host and port
 * the app's InitTask names, and the stand-in static-data (UBDG) server its first sync loads from.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static MdfServer mdf;
    private UbdgServer ubdg;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // getByName must resolve the host the app dials on the machine running the tests, or
        // UnknownHostException fails the whole class; the data path is relative to the working
        // directory.
        mdf = new MdfServer(InetAddress.getByName("chart-server.example"), 443, Paths.get("stubs/standin/mdf/data"), 103000, 1000L);
    }

    @AfterClass
    public static void stopServer() {
        // Null when the constructor threw in startServer, so closing unconditionally would add a
        // NullPointerException.
        if (mdf != null) {
            mdf.close();
        }
    }

    @After
    public void stopStaticDataServer() {
        if (ubdg != null) {
            ubdg.stop();
        }
        // the Application's start began the process-wide Koin; the next test's Application starts it again
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void applicationAndLauncherStartAndConnectToMarketData() throws Exception {
        assertEquals(MWinnerApplication.class, RuntimeEnvironment.getApplication().getClass());
        // Started after the Application exists but before the launch, so the activity's first
        // static-data sync finds it listening.
        ubdg = new UbdgServer(UbdgServer.defaultDataDir(), UbdgServer.DEFAULT_BASE).start();

        MainActivity activity = (MainActivity) AppDriver.launch(null);

        // This one deadline also bounds the static-data wait below, so the whole test takes at
        // most about 30 seconds of waiting.
        long deadline = System.currentTimeMillis() + 30000L;
        while (mdf.connectedSessions() == 0 && System.currentTimeMillis() < deadline) {
            // Robolectric's main looper holds posted tasks until idled, so start-up steps
            // continuing on the main thread only run here; the sleep leaves time for the network
            // threads.
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(100);
        }
        assertTrue("the start-up's MDF session reached the server", mdf.connectedSessions() > 0);
        assertFalse(activity.isFinishing());

        // the first static-data sync: the app reports it done once its calendars are loaded
        MWinnerApplication app = awaitStaticData(deadline);
        // Counts the entries of the HK holiday master the data manager built from the synced
        // holidayinfo table.
        assertEquals(16, app.getDataManagerInstance().getDataMaster2("holidayinfo", Market.HK).getMap().size());
        // The legacy lookup returns the UBDG provider, whose cached models answer by stock code;
        // label 1 of code 700 is checked.
        UbdgProvider staticData = (UbdgProvider) app.getDataManagerInstance().getLegacyDataMaster(18, null);
        assertEquals("TENCENT", staticData.getCachedModel(700).getLabel(1));
        // Holidays are keyed by year and day of year, so dates go through dayOfYear first.
        assertTrue(TradingProfile.hongKong2012.isHoliday(2026, dayOfYear(2026, 12, 25)));
        assertTrue(TradingProfile.shanghai.isHoliday(2026, dayOfYear(2026, 10, 1)));
        assertTrue(TradingProfile.unitedStates.isHoliday(2026, dayOfYear(2026, 12, 25)));
        assertTrue(TradingProfile.holidays.contains(200001));
    }

    @Test
    public void aBadHolidayRowEndsTheCalendarLoadButNotTheStart() throws Exception {
        Path data = tmp.newFolder("ubdg").toPath();
        Path source = UbdgServer.defaultDataDir().toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Files.walk lists each directory before its contents, so copying a directory path
                // creates it empty before its files land in it; the source root maps to the
                // temporary folder itself, which REPLACE_EXISTING lets through.
                Files.copy(p, data.resolve(source.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // a row whose date is no yyyyMMdd day, after the good ones
        Files.write(data.resolve("hk/holidayinfo.txt"), "2026|Bad row|Bad row|Bad row|Bad row\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // Serves the copy with the appended bad row instead of the default directory.
        ubdg = new UbdgServer(data.toFile(), UbdgServer.DEFAULT_BASE).start();
        // The calendars are static and can still hold days loaded by an earlier test in this JVM;
        // emptying them makes the assertions below see only this start's load.
        TradingProfile.hongKong2012.clearHolidays();
        TradingProfile.hongKongAhftHoliday.clearHolidays();
        TradingProfile.holidays.clear();

        // The returned activity is not needed; only the outcome of the sync is checked.
        AppDriver.launch(null);
        // Returns only once the ready flag is set, which shows the start finished despite the bad
        // row.
        awaitStaticData(System.currentTimeMillis() + 30000L);

        // the HK days before the bad row are in; the tables after it (futures) are not loaded
        assertTrue(TradingProfile.hongKong2012.isHoliday(2026, dayOfYear(2026, 12, 25)));
        // This day belongs to the futures holiday table, loaded after the HK one and so never
        // reached.
        assertFalse(TradingProfile.hongKongAhftHoliday.isHoliday(2026, dayOfYear(2026, 12, 24)));
        assertTrue(TradingProfile.holidays.isEmpty());
    }

    /**
     * Polls the application's ready-state value while idling the main looper; on timeout the
     * assertion fails rather than returning an app that is not ready.
     */
    private static MWinnerApplication awaitStaticData(long deadline) throws InterruptedException {
        MWinnerApplication app = (MWinnerApplication) RuntimeEnvironment.getApplication();
        // Boolean.TRUE.equals treats a null value as not ready.
        while (!Boolean.TRUE.equals(app.getAdReadyStateInstance().getValue()) && System.currentTimeMillis() < deadline) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(100);
        }
        assertTrue("the static-data sync completed", Boolean.TRUE.equals(app.getAdReadyStateInstance().getValue()));
        return app;
    }

    /**
     * clear() drops the current time so only the set date counts, and month is 1-based here but
     * 0-based in Calendar; month 3, day 1 of a non-leap year gives 31 + 28 + 1 = 60.
     */
    private static int dayOfYear(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(Calendar.DAY_OF_YEAR);
    }
}
