package com.valletro.mwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.staticdata.UbdgProvider;
import app.trading.TradingProfile;
import com.valletro.struc.Market;
import standin.mdf.MdfServer;
import standin.ubdg.UbdgServer;

/**
 * The program's start as Android does it: the manifest's Application, then the launcher activity,
 * against the stand-in MDF server at the host and port the app's InitTask names, and the stand-in
 * static-data (UBDG) server its first sync loads from.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static MdfServer mdf;
    private static UbdgServer ubdg;

    @BeforeClass
    public static void startServer() throws Exception {
        ubdg = new UbdgServer(UbdgServer.defaultDataDir(), UbdgServer.DEFAULT_BASE).start();
        mdf = new MdfServer(InetAddress.getByName("chart-server.example"), 443, Paths.get("stubs/standin/mdf/data"), 103000, 1000L);
    }

    @AfterClass
    public static void stopServer() {
        if (mdf != null) {
            mdf.close();
        }
        if (ubdg != null) {
            ubdg.stop();
        }
    }

    @Test
    public void applicationAndLauncherStartAndConnectToMarketData() throws Exception {
        assertEquals(MWinnerApplication.class, RuntimeEnvironment.getApplication().getClass());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        long deadline = System.currentTimeMillis() + 30000L;
        while (mdf.connectedSessions() == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(100);
        }
        assertTrue("the start-up's MDF session reached the server", mdf.connectedSessions() > 0);
        assertFalse(activity.isFinishing());

        // the first static-data sync: the app reports it done once its calendars are loaded
        MWinnerApplication app = (MWinnerApplication) RuntimeEnvironment.getApplication();
        while (!Boolean.TRUE.equals(app.getAdReadyStateInstance().getValue()) && System.currentTimeMillis() < deadline) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(100);
        }
        assertTrue("the static-data sync completed", Boolean.TRUE.equals(app.getAdReadyStateInstance().getValue()));
        assertEquals(16, app.getDataManagerInstance().getDataMaster2("holidayinfo", Market.HK).getMap().size());
        UbdgProvider staticData = (UbdgProvider) app.getDataManagerInstance().getLegacyDataMaster(18, null);
        assertEquals("TENCENT", staticData.getCachedModel(700).getLabel(1));
        assertTrue(TradingProfile.hongKong2012.isHoliday(2026, dayOfYear(2026, 12, 25)));
        assertTrue(TradingProfile.shanghai.isHoliday(2026, dayOfYear(2026, 10, 1)));
        assertTrue(TradingProfile.unitedStates.isHoliday(2026, dayOfYear(2026, 12, 25)));
        assertTrue(TradingProfile.holidays.contains(200001));
    }

    private static int dayOfYear(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(Calendar.DAY_OF_YEAR);
    }
}
