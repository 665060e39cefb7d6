package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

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
 * Job 18: ranked lists opened from the home menu show the stand-ins' stocks and figures: the HK
 * most-viewed list in order of views, the index constituents of the HSI.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RankedListsTest {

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
    public void mostViewedAndIndexConstituentsShowTheStandInsStocks() throws Exception {
        AppDriver.startToHome();
        Fragment mostViewed = AppDriver.openPage(142);
        AppDriver.waitFor(() -> MarketPages.texts(mostViewed.getView(), R.id.text_view_desp).size() >= 3);
        List<String> names = MarketPages.texts(mostViewed.getView(), R.id.text_view_desp);
        // in order of the day's views
        assertEquals(Arrays.asList("TENCENT", "BABA-W", "HSBC HOLDINGS"), names.subList(0, 3));
        String tencentLast = MarketPages.texts(mostViewed.getView(), R.id.text_view_last).get(0);
        // an unpaid member gets HK quotes 15 minutes delayed
        assertEquals(MarketPages.delayed("00700.HK"), Double.parseDouble(tencentLast.replace(",", "")), 0.0005);
        AppDriver.screenshot("target/jobs/18-most-viewed.png");

        Fragment index = AppDriver.openPage(10);
        AppDriver.waitFor(() -> MarketPages.texts(index.getView(), R.id.text_view_desp).size() >= 2);
        List<String> constituents = MarketPages.texts(index.getView(), R.id.text_view_desp);
        assertTrue(constituents.toString(), constituents.containsAll(Arrays.asList("TENCENT", "HSBC HOLDINGS", "HKEX")));
        assertTrue(constituents.toString(), !constituents.contains("SPD BANK"));
    }
}
