package com.valletro.mwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.mdf.MdfServer;

/**
 * The program's start as Android does it: the manifest's Application, then the launcher activity,
 * against the stand-in MDF server at the host and port the app's InitTask names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static MdfServer mdf;

    @BeforeClass
    public static void startServer() throws Exception {
        mdf = new MdfServer(InetAddress.getByName("chart-server.example"), 443, Paths.get("stubs/standin/mdf/data"), 103000, 1000L);
    }

    @AfterClass
    public static void stopServer() {
        if (mdf != null) {
            mdf.close();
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
    }
}
