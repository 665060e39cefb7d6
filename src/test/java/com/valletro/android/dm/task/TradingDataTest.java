/*
 * Runs the whole app against servers that TradeDriver starts once for the class, closing the app
 * after each test. The test opens the home page, taps the third sub-menu tab and waits for the
 * quota row to show before reading its amount. It then sends a request with main flag 232 through
 * MainActivity and waits for a handler to capture the reply. That reply's parcelable "body" holds
 * spread price and step arrays and a list of special stock ids.
 */
package com.valletro.android.dm.task;

import static com.valletro.trade.TradeDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.trade.TradeDriver;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.common.RequestHandler;
import standin.http.quote.Market;

/**
 * The trading data the trading screens read: the Stock Connect quota (340) on the home
 * page's SH/HK tab, and the HK spread table (232) with its table-3 stocks.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TradingDataTest {

    /**
     * The servers are started once before any test of the class and stopped after the last one.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TradeDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        TradeDriver.stopStandIns();
    }

    /**
     * Closing the app after each test keeps the next test from inheriting this one's screens.
     */
    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void quotaOnTheHomePageAndTheSpreadTable() throws Exception {
        MainActivity main = AppDriver.startToHome();
        ViewGroup tabs = AppDriver.page().getView().findViewById(R.id.layout_sub_menu_container);
        // Child 2 is the third tab. Settle lets the tab switch finish before the page's views are
        // looked up.
        AppDriver.tap(tabs.getChildAt(2));
        AppDriver.settle();
        View quota = AppDriver.page().getView().findViewById(R.id.layout_active_value);
        // The test waits until the quota row is visible, then reads the amount from the row's
        // parent. The amount must consist only of digits, dots and commas.
        AppDriver.waitFor(() -> quota.getVisibility() == View.VISIBLE);
        assertTrue(text((View) quota.getParent(), R.id.text_view_sb_amount).matches("[0-9.,]+"));

        Request spreads = new Request();
        spreads.setMainFlags(232);
        AtomicReference<Response> reply = new AtomicReference<>();
        main.sendRequest(spreads, new RequestHandler() {
            @Override
            public boolean handles(Request r) {
                // Only replies whose main flag is 232 are taken by this handler. onResponse2
                // stores the reply so the wait below can end.
                return r.getMainFlags() == 232;
            }

            @Override
            public void onResponse2(Response response) {
                reply.set(response);
            }
        });
        AppDriver.waitFor(() -> reply.get() != null);
        com.valletro.android.dm.model.SpreadInfo table = reply.get().getParcelableExtra("body");
        float[] prices = table.getFloatArrayExtra("spread_price");
        // The table has 11 price bands, and the first is 0.25. copyOf checks just the first three
        // steps, so the test does not depend on how many steps follow.
        assertEquals(11, prices.length);
        assertEquals(0.25f, prices[0], 0);
        assertArrayEquals(new float[]{0.001f, 0.005f, 0.01f}, java.util.Arrays.copyOf(table.getFloatArrayExtra("spread_step"), 3), 0);
        // The special-stocks list holds int ids, so the market id found for code 2800 is cast to
        // int before the lookup.
        assertTrue(table.getIntegerArrayListExtra("special_stocks").contains((int) Market.get().find("2800").id));
    }
}
