package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.NewsSteps;
import com.valletro.dzh.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Job 28: an article opened from the news alerts (page 33) shows its text, its photos (a tap opens
 * them full size) and the quotes of the stocks it names.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewsContentFragmentTest {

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
    public void articleShowsTextPhotosAndRelatedQuotes() throws Exception {
        AppDriver.startToHome();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(5).getView(), ListView.class), 1);
        NewsSteps.tapRow(NewsSteps.find(AppDriver.page().getView(), ListView.class), "headline", "HSBC and Tencent lead the open");

        assertTrue(AppDriver.page() instanceof NewsContentFragment);
        ViewGroup page = (ViewGroup) AppDriver.page().getView();
        assertEquals("HSBC and Tencent lead the open", ((TextView) page.findViewById(R.id.text_view_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.text_view_content)).getText().toString().startsWith("Hong Kong shares opened higher"));
        ViewGroup stocks = page.findViewById(R.id.layout_related_stocks);
        assertEquals(2, stocks.getChildCount());
        assertTrue(((TextView) stocks.getChildAt(1)).getText().toString().startsWith("00700 "));

        ViewGroup photos = page.findViewById(R.id.layout_news_photos);
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(1).performClick();
        Activity photoPage = NewsSteps.startNext(AppDriver.activity());
        AppDriver.waitFor(() -> "2 of 2".equals(((TextView) photoPage.findViewById(R.id.text_view_index)).getText().toString()));
        assertEquals(1, NewsSteps.requests("/news/image/medialib/n1001b.jpg").size());
    }
}
