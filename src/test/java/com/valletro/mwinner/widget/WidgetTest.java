package com.valletro.mwinner.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;

import com.valletro.android.dm.model.News;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.fragment.NewsContentFragment;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.fragment.IndicesFragment;

import standin.http.quote.Market;

/**
 * The home-screen widgets, placed by the launcher's widget host, show the stand-ins'
 * index, latest-search and news figures once their refresh has run, and a tap opens the page.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {WidgetTest.JobQueue.class, WidgetTest.WidgetHost.class})
public class WidgetTest {

    /** The job scheduler keeps the work enqueued for the test to run, as Android runs it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** A provider's update reaches each of its widgets, as the launcher's widget host gives it. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @Before
    public void freshProcess() throws Exception {
        // a process starts with no work enqueuer cached: one an earlier test's widget refresh made (a language change
        // refreshes the widgets) keeps the job scheduler of that test's app
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Taps the view; the activity intent its pending intent starts goes to the running app. */
    private static Intent tap(View widget, int id) {
        AppDriver.tap(widget, id);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppDriver.controller().newIntent(started);
        AppDriver.settle();
        return started;
    }

    @Test
    public void widgetsShowTheStandInsFiguresAndATapOpensThePage() throws Exception {
        Application app = AppDriver.startToHome().getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int big = host.createWidget(MWinnerWidgetProvider.class, R.layout.widget_4x3);
        int twoRows = host.createWidget(MWinnerWidgetProvider2Row.class, R.layout.widget_4x2);
        int index = host.createWidget(MWinnerWidgetProvider1RowIndex.class, R.layout.widget_4x1_index);
        int search = host.createWidget(MWinnerWidgetProvider1RowLatestSearch.class, R.layout.widget_4x1_latest_search);
        assertEquals("", text(host.getViewFor(big), R.id.text_view_last_hsi));

        // the refresh the placing queued runs, as the job scheduler runs it
        assertFalse(JobQueue.work.isEmpty());
        MWinnerWidgetService service = Robolectric.buildService(MWinnerWidgetService.class).create().get();
        for (Intent work : JobQueue.work) {
            service.onHandleWork(work);
        }
        AppDriver.settle();

        double hsi = Market.get().find("HSI.HK").quote().last;
        // the latest search's first HK stock
        String first = PortfolioManager.getInstance().getCurrentGroup().getCodesByMarket(StockCodes.Market.HK).get(0);
        String name = Market.get().find(first).name(Market.EN);
        for (int id : new int[]{big, twoRows, index}) {
            double shown = Double.parseDouble(text(host.getViewFor(id), R.id.text_view_last_hsi).replace(",", ""));
            assertEquals(hsi, shown, hsi * 0.005);
        }
        assertEquals(name, text(host.getViewFor(big), R.id.text_view_stocks_name_1));
        assertEquals(name, text(host.getViewFor(search), R.id.text_view_stocks_name_1));
        String headline = text(host.getViewFor(twoRows), R.id.text_view_top_news);
        assertFalse(headline.isEmpty());
        assertEquals(headline, text(host.getViewFor(big), R.id.text_view_top_news));

        tap(host.getViewFor(big), R.id.linear_layout_widget_top);
        assertTrue(AppDriver.page() instanceof IndicesFragment);
        Intent news = tap(host.getViewFor(twoRows), R.id.linear_layout_widget_bottom);
        assertTrue(AppDriver.page() instanceof NewsContentFragment);
        assertEquals(news.getStringExtra("flag"), AppDriver.activity().getSetting().getStringExtra("news_content_news_id"));
        AppDriver.waitFor(() -> headline.equals(text(AppDriver.page().getView(), R.id.text_view_title)));
    }

    /** A news refresh that brings no item leaves the news row as built instead of failing the update. */
    @Test
    public void anEmptyNewsListStillDrawsTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        MWinnerWidgetProvider2Row provider = new MWinnerWidgetProvider2Row();
        RemoteViews views = new RemoteViews(app.getPackageName(), provider.getLayoutId());
        Intent news = new Intent().putExtra("status", 0).putParcelableArrayListExtra("body", new ArrayList<News>());
        provider.bindTopNews(app, views, news, 0);
    }
}
