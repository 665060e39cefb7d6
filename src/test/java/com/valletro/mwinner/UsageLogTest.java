package com.valletro.mwinner;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.usagelog.StockLogSender;
import com.valletro.dzh.AppDriver;
import com.valletro.mwinner.database.UBADatabase;
import com.valletro.mwinner.fragment.DetailedQuoteFragment;
import com.valletro.mwinner.util.PortfolioManager;

/**
 * A page view sends its page hit to the logging sink, and the stocks viewed reach the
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

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageViewsSendTheirHitAndStockViewsReachTheUsageLog() throws Exception {
        // the usage store outlives an app in this JVM: stock views that earlier tests left would go out at this start
        Thread clear = new Thread(() -> UBADatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables());
        clear.start();
        clear.join();
        // so does the sender's client, whose pooled connections went to earlier tests' servers (it never retries)
        Field client = StockLogSender.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(StockLogSender.getInstance())).connectionPool().evictAll();
        AppDriver.startToHome();
        AppDriver.openPage(13);
        AppDriver.waitFor(() -> requested("stat.example/servlet/StatServlet/PageServlet/getPage?page=en_ah"));

        // a search leaves the code first among the recent stocks, which the quote page opens on
        PortfolioManager.getInstance().containsStockCode("00700.HK");
        assertTrue(AppDriver.openPage(0) instanceof DetailedQuoteFragment);
        AppDriver.waitFor(() -> shows(AppDriver.page().getView(), "TENCENT"));
        AppDriver.finishActivity();
        assertTrue(!requested("setubadata.ashx?"));
        // the next start (on the page last seen) sends the stock views with the device's id
        AppDriver.launch(null);
        AppDriver.waitFor(() -> requested("wdata.example/apps/setubadata.ashx?"));
        assertTrue(requested("&s=00700"));
    }
}
