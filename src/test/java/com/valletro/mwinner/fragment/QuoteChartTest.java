package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.struc.idata2.StockChartInfo;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import chart.model.ChartSeries;
import chart.timeline.BaseTimelineChart;
import controller.ChartController;
import standin.mdf.MarketData;

/**
 * Job 25 (and the MDF chart data of job 56 in the running app): the quote page's intraday chart
 * is the stand-in MDF server's 1-minute bars of the stock, asked for through the app's own
 * container by the page's chart controller.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuoteChartTest {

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

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static StockChartInfo chart(Fragment quote, String code) {
        ChartController controller = (ChartController) field(DetailedQuoteFragment.class, quote, "chartController");
        return controller == null ? null : controller.getChartInfo(code);
    }

    @Test
    public void quotePageChartIsTheServersIntradayBars() throws Exception {
        AppDriver.startToHome();
        // the home menu's HK quote opens on the default stock, 00001.HK
        Fragment quote = AppDriver.openPage(0);
        AppDriver.waitFor(() -> chart(quote, "00001.HK") != null
                && quote.getView().findViewById(R.id.progress_bar_chart).getVisibility() == View.GONE);
        // the session's 1-minute bars as the server held them when asked (the last one still open)
        StockChartInfo info = chart(quote, "00001.HK");
        List<MarketData.Bar> bars = AppDriver.mdf().getData().get(1).intradayBars(1, AppDriver.mdf().getMarketTime());
        assertTrue(info.getLength() > 1 && info.getLength() <= bars.size());
        for (int i = 0; i < info.getLength() - 1; i++) {
            assertEquals(bars.get(i).close, info.getCloseAt(i), 0.001f);
        }
        // the page's timeline draws them from 09:30 (minute 570 of the day) on
        Object timeline = field(DetailedQuoteFragment.class, quote, "timelineChart");
        List<double[]> points = ((ChartSeries[]) field(BaseTimelineChart.class, timeline, "series"))[0].points();
        assertEquals(info.getLength(), points.size());
        assertEquals(570, points.get(0)[0], 0);
        assertEquals(bars.get(0).close, points.get(0)[1], 0.001);
        View chart = quote.getView().findViewById(R.id.layout_chart);
        assertTrue(chart.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(AppDriver.screenshot("target/jobs/0-quote-page.png").getParent() + "/0-quote-page-chart.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
