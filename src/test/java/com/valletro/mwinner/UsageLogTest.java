package com.valletro.mwinner;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import com.valletro.dzh.AppDriver;
import com.valletro.mwinner.fragment.DetailedQuoteFragment;
import com.valletro.mwinner.util.PortfolioManager;

/**
 * Job 63: a page view sends its page hit to the logging sink, and the stocks viewed reach the
 * usage log (setubadata) at the next start, under the device's id.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UsageLogTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    private static boolean requested(String part) {
        List<String> requests = AppDriver.http().getRequests();
        return requests.stream().anyMatch(r -> r.contains(part));
    }

    @Test
    public void pageViewsSendTheirHitAndStockViewsReachTheUsageLog() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(13);
        AppDriver.waitFor(() -> requested("stat.example/servlet/StatServlet/PageServlet/getPage?page=en_ah"));

        PortfolioManager.getInstance().containsStockCode("00700.HK");
        assertTrue(AppDriver.openPage(0) instanceof DetailedQuoteFragment);
        AppDriver.finishActivity();
        assertTrue(!requested("setubadata.ashx?"));
        // the next start sends the stock views with the device's id
        AppDriver.startToHome();
        AppDriver.waitFor(() -> requested("wdata.example/apps/setubadata.ashx?"));
    }
}
