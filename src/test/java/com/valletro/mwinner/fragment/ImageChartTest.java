package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import chart.setting.ChartSettingDialog;
import chart.setting.ChartSettingsDialog;

/**
 * The image chart (pages 8 and 65 from the home menu): the page asks the chart-image
 * stand-in for the chart of its code, period, type and indicators, and shows the PNG it draws
 * from the series it keeps; a typed stock code and the forex page's pair get theirs, and the forex
 * page's chart settings open without the volume switch. The main chart type chosen on one
 * page family (US) is saved under its own keys, apart from the HK page's, for the next start. The
 * period label follows the sub-period chosen; the US, A-share and futures pages (70, 75, 64) draw
 * their default codes (IBM.US, 600000.SH, 221000).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageChartTest {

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

    /** The chart image URL the page last gave its web view, once it holds the text. */
    private static String chartUrl(Fragment page, String part) {
        WebView web = page.getView().findViewById(R.id.web_view);
        AppDriver.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(part));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        int start = html.indexOf("src=\"") + 5;
        return html.substring(start, html.indexOf('"', start));
    }

    /**
     * The page's screen with the chart image in the web view's place, as a device shows it. Under
     * Robolectric a WebView measures nothing, so the page asks for a 1 x 1 dp chart; here it is
     * fetched at the size of the space the layout gives the web view.
     */
    private static Bitmap screenshot(Fragment page, String url, String path) throws Exception {
        View root = AppDriver.activity().getWindow().getDecorView();
        View above = page.getView().findViewById(R.id.layout_image_chart_bars);
        View below = page.getView().findViewById(R.id.layout_sub_chart_1_shortcut_bar);
        int[] top = new int[2];
        int[] bottom = new int[2];
        above.getLocationInWindow(top);
        below.getLocationInWindow(bottom);
        Rect area = new Rect(0, top[1] + above.getHeight(), root.getWidth(), bottom[1]);
        float density = root.getResources().getDisplayMetrics().density;
        String sized = url.replaceAll("chartwidth=\\d+", "chartwidth=" + Math.round(area.width() / density))
                .replaceAll("chartheight=\\d+", "chartheight=" + Math.round(area.height() / density));
        byte[] png;
        try (InputStream in = new URL(sized).openStream()) {
            png = in.readAllBytes();
        }
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Math.round(area.width() / density), image.getWidth());
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        canvas.drawBitmap(image, null, area, null);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /** Whether the chart image holds bars: the painter's up or down colour, or its first line's. */
    private static boolean drawsBars(Bitmap chart) {
        for (int y = 0; y < chart.getHeight(); y++) {
            for (int x = 0; x < chart.getWidth(); x++) {
                int rgb = chart.getPixel(x, y) & 0xFFFFFF;
                if (rgb == 0x21A453 || rgb == 0xE0393E || rgb == 0xF5C400) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view under root showing exactly this text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing the text, or its nearest clickable parent. */
    private static void tapText(View root, String text) {
        View v = withText(root, text);
        assertTrue("no " + text, v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        AppDriver.tap(v);
        AppDriver.settle();
    }

    @Test
    public void periodLabelFollowsTheChosenSubPeriod() throws Exception {
        AppDriver.startToHome();
        Fragment page = AppDriver.openPage(8);
        chartUrl(page, "stockid=");
        // 1Y opens its sub-list (Daily, Weekly) and draws daily bars; then Weekly
        tapText(page.getView(), "1Y");
        TextView label = page.getView().findViewById(R.id.text_view_period_type);
        assertEquals("Daily", label.getText().toString());
        tapText(page.getView(), "Weekly");
        String url = chartUrl(page, "&period=10&");
        assertEquals("Weekly", label.getText().toString());
        assertTrue(label.getHeight() > 0);
        // volume is asked twice by default (vol=1, and the first sub chart): the chart draws it once
        assertEquals(1, volumePanels(screenshot(page, url, "target/jobs/8-image-chart-weekly.png")));
    }

    /**
     * The chart's panels of volume bars: bands of rows holding the up or down colour, in which (nearly) every bar
     * stands on the same row, the panel's zero line; candles and MACD bars end on many rows.
     */
    private static int volumePanels(Bitmap chart) {
        int panels = 0;
        java.util.Map<Integer, Integer> bottoms = new java.util.HashMap<>();
        for (int y = 0; y < chart.getHeight(); y++) {
            boolean band = false;
            for (int x = 0; x < chart.getWidth(); x++) {
                if (bar(chart, x, y)) {
                    band = true;
                    if (y + 1 == chart.getHeight() || !bar(chart, x, y + 1)) {
                        bottoms.merge(y, 1, Integer::sum);
                    }
                }
            }
            if (!band && !bottoms.isEmpty()) {
                int all = bottoms.values().stream().mapToInt(Integer::intValue).sum();
                panels += java.util.Collections.max(bottoms.values()) > all * 0.9 ? 1 : 0;
                bottoms.clear();
            }
        }
        return panels;
    }

    private static boolean bar(Bitmap chart, int x, int y) {
        int rgb = chart.getPixel(x, y) & 0xFFFFFF;
        return rgb == 0x21A453 || rgb == 0xE0393E;
    }

    @Test
    public void chartSettingsOpenAfterDmiAndDrawAPickedSubChart() throws Exception {
        AppDriver.startToHome();
        Fragment page = AppDriver.openPage(8);
        chartUrl(page, "stockid=");
        AppDriver.tap(page.getView(), R.id.text_view_dmi);
        chartUrl(page, "&subChart1=11&");
        // the settings open with DMI as sub chart 1; there the user picks KDJ (16), 15th of the list
        tapText(AppDriver.activity().findViewById(R.id.container_header), "Setting");
        View settings = page.getChildFragmentManager().findFragmentByTag(ChartSettingDialog.TAG).getView();
        AppDriver.tap(settings, R.id.button_sub_chart_type_1);
        AppDriver.settle();
        View list = page.getChildFragmentManager().findFragmentByTag(ChartSettingsDialog.TAG).getView();
        AppDriver.tapRow((RecyclerView) list.findViewById(R.id.recycler_view), 14);
        AppDriver.settle();
        AppDriver.tap(settings, R.id.button_confirm);
        chartUrl(page, "&subChart1=16&");
    }

    @Test
    public void pagesDrawTheirDefaultCodes() throws Exception {
        AppDriver.startToHome();
        // US (70), A shares (75) and HSI futures (64) open on IBM.US, 600000.SH and 221000
        for (int pageId : new int[]{70, 75, 64}) {
            Fragment page = AppDriver.openPage(pageId);
            String url = chartUrl(page, "stockid=");
            assertTrue(url, drawsBars(screenshot(page, url, "target/jobs/" + pageId + "-image-chart-default.png")));
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void imageChartShowsTypedStocksAndTheForexPair() throws Exception {
        AppDriver.startToHome();
        Fragment page = AppDriver.openPage(8);
        assertTrue(page instanceof ImageChartFragment);
        // in landscape the code box takes the typed code: 700, then 1
        for (String code : new String[]{"700", "1"}) {
            EditText input = page.getView().findViewById(R.id.text_view_input);
            input.setText(code);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppDriver.settle();
            String stock = String.format("%05d.HK", Integer.parseInt(code));
            String url = chartUrl(page, "stockid=" + stock);
            assertTrue(url, url.startsWith("http://charts.example/servlet/Charts?com=100&"));
            screenshot(page, url, "target/jobs/8-image-chart-" + stock + ".png");
        }
        page = AppDriver.openPage(65);
        // the forex chart list (code 204) names the pairs; the page opens on USD/HKD (900201)
        String url = chartUrl(page, "stockid=900201");
        assertTrue(AppDriver.http().getRequests().toString().contains("getforexchartindexlist.ashx"));
        TextView pair = page.getView().findViewById(R.id.text_view_forex);
        AppDriver.waitFor(() -> "USD/HKD".equals(pair.getText().toString()));
        screenshot(page, url, "target/jobs/65-image-chart-forex.png");
        // its chart settings (the title bar's Setting) offer no volume switch
        tapText(AppDriver.activity().findViewById(R.id.container_header), "Setting");
        View settings = page.getChildFragmentManager().findFragmentByTag(ChartSettingDialog.TAG).getView();
        assertTrue(settings.findViewById(R.id.button_confirm).isShown() && !settings.findViewById(R.id.switch_vol).isShown());
    }

    @Test
    public void mainChartTypeIsKeptPerPageFamily() throws Exception {
        AppDriver.startToHome();
        Fragment us = AppDriver.openPage(70);
        chartUrl(us, "&Indicator=1&");
        AppDriver.tap(us.getView(), R.id.text_view_ema);
        chartUrl(us, "&Indicator=3&");
        assertTrue(chartUrl(AppDriver.openPage(8), "stockid=").contains("&Indicator=1&"));
        // what the next start reads back: EMA (3) for the US family, SMA (1) for the HK page
        ChartSetting saved = PreferenceStore.getChartSetting(AppDriver.activity());
        assertEquals(3, saved.getIntExtra("us_main_chart_type", 0));
        assertEquals(1, saved.getIntExtra("main_chart_type", 0));

        // Bollinger bands (9) on page 8; the user backs out of the app and taps its icon again,
        // in the same process: page 8 draws its chart with them
        Fragment hk = AppDriver.page();
        AppDriver.tap(hk.getView(), R.id.text_view_bb);
        chartUrl(hk, "&Indicator=9&");
        AppDriver.back();
        AppDriver.back();
        assertTrue(AppDriver.activity().isFinishing());
        AppDriver.finishActivity();
        AppDriver.launch(null);
        AppDriver.waitFor(() -> AppDriver.page() instanceof MainMenuFragment);
        String url = chartUrl(AppDriver.openPage(8), "stockid=");
        assertTrue(url, url.contains("&Indicator=9&"));
        screenshot(AppDriver.page(), url, "target/jobs/8-image-chart-relaunch.png");
    }
}
