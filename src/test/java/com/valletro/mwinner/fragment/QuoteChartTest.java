package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valletro.dzh.AppDriver;
import com.valletro.mwinner.MarketPages;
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
import org.achartengine.GraphicalView;
import chart.timeline.BaseTimelineChart;
import controller.ChartController;
import standin.mdf.MarketData;

/**
 * The quote page's intraday chart (and the MDF chart data in the running app)
 * is the stand-in MDF server's 1-minute bars of the stock, asked for through the app's own
 * container by the page's chart controller; so is a ranked list's expanded mini chart.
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
        // the home menu's HK quote opens on the latest search's HK stock
        AppDriver.lastLookedAt("00001.HK");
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

    /**
     * A ranked list's row (the first industry's HK stocks, 26), expanded as the user taps its
     * toggle, draws the MDF server's 1-minute bars of its stock in the row's mini chart.
     */
    @Test
    public void expandedListRowDrawsTheServersIntradayBars() throws Exception {
        AppDriver.startToHome();
        // rows expand in the advanced list mode (the start picked basic): the settings page's watchlist mode
        AppDriver.tap(AppDriver.page().getView(), R.id.button_main_menu_footer_setting);
        AppDriver.waitFor(() -> AppDriver.activity().findViewById(R.id.relative_layout_watchlist_mode) != null);
        AppDriver.tap(AppDriver.activity().getWindow().getDecorView(), R.id.relative_layout_watchlist_mode);
        AppDriver.tap(AppDriver.activity().getWindow().getDecorView(), R.id.linear_layout_watchlist_mode_advanced);
        assertEquals(2, AppDriver.activity().getSetting().getIntExtra("data_display_level", 0));
        AppDriver.back();
        AppDriver.back();
        Fragment list = AppDriver.openPage(26);
        AppDriver.waitFor(() -> MarketPages.texts(list.getView(), R.id.text_view_desp).contains("TENCENT"));
        AppDriver.tap(row(list.getView(), "TENCENT"), R.id.layout_expand_collapse);
        AppDriver.waitFor(() -> {
            MarketPages.texts(list.getView(), R.id.text_view_desp);
            View tencent = row(list.getView(), "TENCENT");
            android.view.ViewGroup chart = tencent == null ? null : tencent.findViewById(R.id.layout_chart);
            return chart != null && chart.isShown() && chart.getChildCount() > 0;
        });
        android.view.ViewGroup mini = row(list.getView(), "TENCENT").findViewById(R.id.layout_chart);
        List<MarketData.Bar> bars = AppDriver.mdf().getData().get(700).intradayBars(1, AppDriver.mdf().getMarketTime());
        List<double[]> points = ((ChartSeries) ((GraphicalView) mini.getChildAt(0)).getChart().getDataset().getSeriesAt(0)).points();
        assertTrue(points.size() > 1 && points.size() <= bars.size());
        assertEquals(570, points.get(0)[0], 0);
        for (int i = 0; i < points.size() - 1; i++) {
            assertEquals(bars.get(i).close, points.get(i)[1], 0.001);
        }
        AppDriver.screenshot("target/jobs/25-list-mini-chart.png");
    }

    /** The list's row that shows the stock named name. */
    private static View row(View root, String name) {
        if (root instanceof android.widget.AbsListView) {
            android.widget.AbsListView rows = (android.widget.AbsListView) root;
            for (int i = 0; i < rows.getChildCount(); i++) {
                View desp = rows.getChildAt(i).findViewById(R.id.text_view_desp);
                if (desp instanceof android.widget.TextView && name.contentEquals(((android.widget.TextView) desp).getText())) {
                    return rows.getChildAt(i);
                }
            }
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = row(((android.view.ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
