/*
 * Drives the dynamic chart screen (page 2000) through AppDriver against the MDF market data. It
 * checks the screen's bars against MarketData's own daily and intraday bars, and also checks its
 * indicator labels, its parameter editor and its pop-ups. Each test opens the screen afresh
 * through openDynamicChart, which builds the activity from the intent the home screen started and
 * waits until bars are loaded. Pop-ups and dialogs are found through Robolectric's latest-popup
 * and latest-dialog shadows, and the recursive helpers find, shown and shows search the view tree.
 * Tests that change lasting settings set them back before they end, and each state is written as a
 * screenshot under target/jobs.
 */
package com.valletro.aadc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.struc.idata2.StockChartInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.aadc.AadcConfigLoader;
import app.chart.ui.ChartSettings;
import standin.mdf.MarketData;

/**
 * The home menu's dynamic chart (page 2000) starts its screen, which draws the
 * stand-in MDF server's daily bars with its main and sub indicators; its parameter editor changes
 * a sub chart's parameter, saves it and the chart redraws with it; a typed code and the market
 * list's HSCEI draw theirs; an unknown code leaves a chart that draws; the gear's settings apply;
 * each item of the indicator pop-up is picked by a tap on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DynamicChartTest {

    /**
     * The servers start once for the class; each test closes only the app.
     */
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

    /** Opens page 2000 from the home menu and starts the screen it asks for. */
    private static AADCActivity openDynamicChart() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(2000);
        // Robolectric records the started intent rather than launching it, so its target is
        // checked and the activity is built by hand. setup() takes it through create, start,
        // resume and visible.
        Intent started = shadowOf(AppDriver.activity()).getNextStartedActivity();
        assertEquals(AADCActivity.class.getName(), started.getComponent().getClassName());
        AADCActivity chart = Robolectric.buildActivity(AADCActivity.class, started).setup().get();
        // length is 0 until data arrives, so this waits for the first bar.
        AppDriver.waitFor(() -> length(chart) > 0);
        return chart;
    }

    /**
     * Gives 0 while the data source or the current code's info is null, so it can be polled before
     * loading finishes.
     */
    private static int length(AADCActivity chart) {
        StockChartInfo info = chart.chartDataSource == null ? null : chart.chartDataSource.getStockChartInfo(chart.stockCode);
        return info == null ? 0 : info.getLength();
    }

    @Test
    public void dynamicChartDrawsTheServersDailyBars() throws Exception {
        AADCActivity chart = openDynamicChart();
        // the last symbol (none chosen yet: 00001.HK) as daily bars, today's from the session's ticks
        List<MarketData.Bar> bars = AppDriver.mdf().getData().get(1).dailyBars(AppDriver.mdf().getMarketTime());
        StockChartInfo info = chart.chartDataSource.getStockChartInfo("00001.HK");
        assertEquals(bars.size(), info.getLength());
        assertEquals(bars.get(bars.size() - 1).close, info.getCloseAt(bars.size() - 1), 0.001f);
        // two indicators over it: the main chart's SMAs and the RSI of the second sub chart
        assertTrue(shows(chart.getWindow().getDecorView(), "SMA(10)"));
        assertTrue(shows(chart.getWindow().getDecorView(), "RSI(14)"));
        // Writes a PNG of the whole window; nothing is compared against it.
        screenshot(chart, "target/jobs/2000-dynamic-chart.png");
    }

    @Test
    public void parameterEditorChangesAndSavesASubChartParameter() throws Exception {
        AADCActivity chart = openDynamicChart();
        // Index 1 is the second sub chart, the one getSubChart(1) reads below.
        AppDriver.tap(chart.findViewById(R.id.subSettingButton1));
        // The editor is started for a result, so the request is taken from the shadow and the
        // activity built from its intent.
        ShadowActivity.IntentForResult asked = shadowOf(chart).getNextStartedActivityForResult();
        AADCParamSettingActivity editor = Robolectric.buildActivity(AADCParamSettingActivity.class, asked.intent).setup().get();
        // RSI's period, 14 by default, one step up
        AppDriver.tap(shown(editor.findViewById(R.id.paramContainer), R.id.minusButton));
        AppDriver.tap(editor.getWindow().getDecorView(), R.id.confirmButton);
        // Confirm must finish the editor and write the new value both to ChartSettings and to the
        // JSON in the aadc preferences.
        assertTrue(editor.isFinishing());
        assertEquals(15.0, ChartSettings.getSubChart(1).rsiParams.params.get(0).value, 0);
        assertTrue(editor.getSharedPreferences("aadc", 0).getString("settings", "").contains("\"value\":15.0"));
        // Passes the editor's result code and intent back to the chart as if the editor had
        // returned, so the chart redraws with the new period.
        shadowOf(chart).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppDriver.settle();
        assertTrue(shows(chart.getWindow().getDecorView(), "RSI(15)"));
        screenshot(chart, "target/jobs/2000-dynamic-chart-rsi15.png");
    }

    @Test
    public void typedCodeShowsItsDailyBars() throws Exception {
        AADCActivity chart = openDynamicChart();
        AppDriver.tap(chart.findViewById(R.id.stockCode));
        AppDriver.settle();
        // Tapping the code header opens an AlertDialog, and its first EditText takes the code.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("388");
        AppDriver.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The typed 388 is shown padded as 00388 once the chart has switched to it.
        AppDriver.waitFor(() -> "00388".equals(((TextView) chart.findViewById(R.id.stockCode)).getText().toString()));
        List<MarketData.Bar> bars = AppDriver.mdf().getData().get(388).dailyBars(AppDriver.mdf().getMarketTime());
        StockChartInfo info = chart.chartDataSource.getStockChartInfo("00388.HK");
        assertEquals(bars.size(), info.getLength());
        assertEquals(bars.get(bars.size() - 1).close, info.getCloseAt(bars.size() - 1), 0.001f);
        assertEquals("HKEX", ((TextView) chart.findViewById(R.id.stockName)).getText().toString());
        screenshot(chart, "target/jobs/2000-dynamic-chart-388.png");
    }

    @Test
    public void intradayDrawsTodaysMinuteBars() throws Exception {
        AADCActivity chart = openDynamicChart();
        AppDriver.tap(chart.findViewById(R.id.dataTypeButton));
        AppDriver.settle();
        // The period list is the GridView in the latest pop-up window; the label check below
        // confirms that row 0 is Intraday.
        GridView periods = (GridView) find(shadowOf(chart.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
        AppDriver.tapRow(periods, 0);
        AppDriver.settle();
        assertEquals("Intraday", ((TextView) chart.findViewById(R.id.dataTypeButton)).getText().toString());
        List<MarketData.Bar> bars = AppDriver.mdf().getData().get(1).intradayBars(1, AppDriver.mdf().getMarketTime());
        // Waits for at least all but one of the minute bars, and more than one, then compares only
        // the first close.
        AppDriver.waitFor(() -> length(chart) >= bars.size() - 1 && length(chart) > 1);
        StockChartInfo info = chart.chartDataSource.getStockChartInfo(chart.stockCode);
        assertEquals(bars.get(0).close, info.getCloseAt(0), 0.001f);
        assertTrue(chart.findViewById(R.id.mainChartContainer).getHeight() > 0);
        screenshot(chart, "target/jobs/2000-dynamic-chart-intraday.png");
        // back to daily bars (the period is kept for the next start)
        AppDriver.tap(chart.findViewById(R.id.dataTypeButton));
        AppDriver.settle();
        periods = (GridView) find(shadowOf(chart.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
        // Row 7 is the daily period, put back so later tests start on daily bars.
        AppDriver.tapRow(periods, 7);
        AppDriver.settle();
    }

    @Test
    public void marketListOpensHscei() throws Exception {
        AADCActivity chart = openDynamicChart();
        AppDriver.tap(chart.findViewById(R.id.marketButton));
        AppDriver.settle();
        GridView markets = (GridView) find(shadowOf(chart.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
        // Row 1 of the market list must open 110010.HK. The wait ends once the chart holds all of
        // its daily bars.
        AppDriver.tapRow(markets, 1);
        List<MarketData.Bar> bars = AppDriver.mdf().getData().get(110010).dailyBars(AppDriver.mdf().getMarketTime());
        AppDriver.waitFor(() -> length(chart) == bars.size());
        assertEquals("110010.HK", chart.stockCode);
        assertEquals("HS China Enterprises", ((TextView) chart.findViewById(R.id.stockName)).getText().toString());
        assertEquals(bars.get(bars.size() - 1).close, chart.chartDataSource.getStockChartInfo("110010.HK").getCloseAt(bars.size() - 1), 0.001f);
        screenshot(chart, "target/jobs/2000-dynamic-chart-hscei.png");
    }

    @Test
    public void unknownCodeLeavesAChartThatDraws() throws Exception {
        AADCActivity chart = openDynamicChart();
        typeCode(chart, "700");
        // Waiting on the header keeps the next code from being typed before 700 has loaded.
        AppDriver.waitFor(() -> "00700".equals(((TextView) chart.findViewById(R.id.stockCode)).getText().toString()));
        // no such stock: the server has no bars for it
        typeCode(chart, "43219");
        // Code 43219 has no bars, so there is nothing to wait for; settle lets the request finish
        // before the screenshot.
        AppDriver.settle();
        screenshot(chart, "target/jobs/2000-dynamic-chart-no-data.png");
        typeCode(chart, "1");
        AppDriver.waitFor(() -> "00001".equals(((TextView) chart.findViewById(R.id.stockCode)).getText().toString()));
        // After the unknown code, typing 1 must load bars again.
        assertTrue(length(chart) > 0);
        screenshot(chart, "target/jobs/2000-dynamic-chart-after-no-data.png");
    }

    @Test
    public void gearOpensTheSettingsAndConfirmAppliesThem() throws Exception {
        AADCActivity chart = openDynamicChart();
        AppDriver.tap(chart.findViewById(R.id.settingButton));
        ShadowActivity.IntentForResult asked = shadowOf(chart).getNextStartedActivityForResult();
        AADCParamSettingActivity settings = Robolectric.buildActivity(AADCParamSettingActivity.class, asked.intent).setup().get();
        // the main chart's first SMA, 10 by default, one step up
        AppDriver.tap(shown(settings.findViewById(R.id.paramContainer), R.id.minusButton));
        AppDriver.tap(settings.getWindow().getDecorView(), R.id.confirmButton);
        assertTrue(settings.isFinishing());
        shadowOf(chart).receiveResult(asked.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppDriver.settle();
        assertTrue(shows(chart.getWindow().getDecorView(), "SMA(11)"));
        // and back to 10 the same way, for the other tests
        AppDriver.tap(chart.findViewById(R.id.settingButton));
        asked = shadowOf(chart).getNextStartedActivityForResult();
        settings = Robolectric.buildActivity(AADCParamSettingActivity.class, asked.intent).setup().get();
        AppDriver.tap(shown(settings.findViewById(R.id.paramContainer), R.id.plusButton));
        AppDriver.tap(settings.getWindow().getDecorView(), R.id.confirmButton);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-xxhdpi")
    public void indicatorPopupPicksEachTappedItem() throws Exception {
        AADCActivity chart = openDynamicChart();
        TextView button = chart.findViewById(R.id.subIndicatorButton0);
        String first = button.getText().toString();
        String[] names = AadcConfigLoader.getInstance().indicatorLabels;
        // Runs names.length + 1 times: one pass for each label, then a last pass that picks the
        // label the button started with.
        for (int i = 0; i <= names.length; i++) {
            AppDriver.tap(button);
            GridView items = (GridView) find(shadowOf(chart.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
            // each item, then back to the first sub chart's own
            String name = i < names.length ? names[i] : first;
            // The row tapped is the label's index in indicatorLabels, so the grid's rows must
            // follow that array's order.
            AppDriver.tapRow(items, Arrays.asList(names).indexOf(name));
            assertEquals(name, button.getText().toString());
        }
    }

    @Test
    public void subChartDrawsOnlyItsOwnIndicatorsValueLines() throws Exception {
        AADCActivity chart = openDynamicChart();
        TextView button = chart.findViewById(R.id.subIndicatorButton1);
        // The sub chart's drawing view is the holder's first child; drawnTexts renders it
        // offscreen.
        View subChart = ((ViewGroup) chart.findViewById(R.id.subChartHolder1)).getChildAt(0);
        pick(chart, button, "RSI");
        pick(chart, button, "KDJ");
        // RSI draws 70, 50 and 30, and KDJ must draw none of them, so one indicator's texts must
        // not linger after a switch.
        assertTrue(Collections.disjoint(drawnTexts(subChart), Arrays.asList("70", "50", "30")));
        pick(chart, button, "RSI");
        // After switching back to RSI, these three are the only texts drawn, in the order 30, 50,
        // 70.
        assertEquals(Arrays.asList("30", "50", "70"), drawnTexts(subChart));
    }

    @Test
    public void biasShowsItsFiguresBesideItsButton() throws Exception {
        AADCActivity chart = openDynamicChart();
        TextView button = chart.findViewById(R.id.subIndicatorButton1);
        pick(chart, button, "BIAS");
        ViewGroup figures = chart.findViewById(R.id.subFlow1);
        StockChartInfo info = chart.chartDataSource.getStockChartInfo(chart.stockCode);
        int last = info.getLength() - 1;
        // BIAS(n) = (last close − SMA(n)) / SMA(n) × 100, with the SMA taken over the last n
        // closes. For example, closes averaging 10 and a last close of 10.5 give 5.0.
        int[] periods = { 6, 12, 24 };
        for (int k = 0; k < periods.length; k++) {
            double sma = 0;
            // The loop runs from last − n + 1 to last, which is n closes, and divides each by n as
            // it is added.
            for (int i = last - periods[k] + 1; i <= last; i++) {
                sma += info.getCloseAt(i) / periods[k];
            }
            // Figure k is the k-th child of subFlow1: a label and a value separated by a space.
            String[] figure = ((TextView) figures.getChildAt(k)).getText().toString().split(" ");
            assertEquals("BIAS(" + periods[k] + ")", figure[0]);
            assertEquals((info.getCloseAt(last) - sma) / sma * 100, Double.parseDouble(figure[1]), 0.001);
        }
        // Puts RSI back on the second sub chart for the other tests.
        pick(chart, button, "RSI");
    }

    /** Picks the named indicator from the pop-up the sub chart's button opens. */
    private static void pick(AADCActivity chart, TextView button, String name) {
        // The tapped row is looked up by name in indicatorLabels, and settle lets the chart redraw
        // before the caller reads it.
        AppDriver.tap(button);
        GridView items = (GridView) find(shadowOf(chart.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
        AppDriver.tapRow(items, Arrays.asList(AadcConfigLoader.getInstance().indicatorLabels).indexOf(name));
        AppDriver.settle();
    }

    /** The texts the chart view draws. */
    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // The canvas is backed by a bitmap the size of the view, so the view must already have a
        // non-zero width and height, or createBitmap throws.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Types the code into the stock box the code in the header opens. */
    private static void typeCode(AADCActivity chart, String code) {
        AppDriver.tap(chart.findViewById(R.id.stockCode));
        AppDriver.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(code);
        AppDriver.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The first view of the type under root. */
    private static View find(View root, Class<?> type) {
        // Searches depth-first in child order and returns the first match, or null if there is
        // none.
        if (type.isInstance(root)) {
            return root;
        }
        // The loop condition tests instanceof, so a leaf ends its branch without a cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view with the id under root that is on screen. */
    private static View shown(View root, int id) {
        // A match that is not shown is passed over, and its children are still searched.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a text view under root shows text starting with prefix. */
    private static boolean shows(View root, String prefix) {
        // startsWith lets a prefix such as SMA(10) match a label that has more text after it.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the folder on first use; when it already exists, mkdirs returns false and that
        // result is ignored.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality argument does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
