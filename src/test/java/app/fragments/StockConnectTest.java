package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import androidx.fragment.app.Fragment;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MarketPages;

/**
 * The tradable A shares of Shanghai Connect (83) from the stand-in's connect list, and the
 * northbound quota page (85) with the day's quota, net buying and balance.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StockConnectTest {

    @BeforeClass
    public static void servers() throws Exception {
        MarketPages.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void tradableSharesAndQuota() throws Exception {
        AppDriver.startToHome();
        Fragment tradable = AppDriver.openPage(83);
        // get(0) takes the text of the first view found with each id, which is what the assertion
        // below compares.
        AppDriver.waitFor(() -> !MarketPages.texts(tradable.getView(), R.id.text_view_live_pick_top_1).isEmpty());
        assertEquals(Arrays.asList("SPD BANK", "ICBC", "KWEICHOW MOUTAI"), Arrays.asList(
                MarketPages.texts(tradable.getView(), R.id.text_view_live_pick_top_1).get(0),
                MarketPages.texts(tradable.getView(), R.id.text_view_live_pick_top_2).get(0),
                MarketPages.texts(tradable.getView(), R.id.text_view_live_pick_top_3).get(0)));
        assertEquals("600000", MarketPages.texts(tradable.getView(), R.id.text_view_live_pick_bottom_1).get(0));

        Fragment quota = AppDriver.openPage(85);
        String url = MarketPages.url(quota.getView(), R.id.webview);
        assertTrue(url, url.contains("market_id=shconnect"));
        String page = MarketPages.fetch(url);
        assertTrue(page, page.contains("<td>Northbound Shanghai</td><td>52.00B</td>"));
        assertTrue(page, !page.contains("Southbound"));
    }
}
