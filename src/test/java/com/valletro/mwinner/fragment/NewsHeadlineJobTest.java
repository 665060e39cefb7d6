package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.NewsSteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Job 27: the news menu's news alerts (page 115, the news API's category 1112) and most read news
 * (page 6, category 1113) list the stand-in's headlines, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewsHeadlineJobTest {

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

    @Test
    public void newsMenuListsNewsAlertsAndMostRead() throws Exception {
        AppDriver.startToHome();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(5).getView(), ListView.class), 1);
        assertTrue(AppDriver.page() instanceof app.fragments.TopNewsHeadlineFragment);
        assertEquals(Arrays.asList("Banks close higher on rate hopes", "Tencent buys back shares", "HSBC and Tencent lead the open"),
                NewsSteps.rows(NewsSteps.find(AppDriver.page().getView(), ListView.class), "headline"));

        AppDriver.back();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.page().getView(), ListView.class), 2);
        assertTrue(AppDriver.page() instanceof NewsHeadlineFragment3);
        assertEquals(Arrays.asList("Tech index ends the day up 2%", "Tencent buys back shares", "HSBC and Tencent lead the open"),
                NewsSteps.rows(NewsSteps.find(AppDriver.page().getView(), ListView.class), "headline"));
    }
}
