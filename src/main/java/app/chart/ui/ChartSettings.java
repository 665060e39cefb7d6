/*
 * Holds one process-wide chart configuration and moves it between three places: JSON default files
 * in the app assets, a JSON string in shared preferences, and a static in-memory cache. init or
 * reload fills the cache, loading the saved JSON if there is one (merging in the asset defaults
 * when its parameter check fails) or else building a fresh config from the asset files. Both then
 * run applyAll, which resolves color resources into every line setting of the main chart and the
 * three sub-charts. Readers reach the cache through getSettings, which throws until init has
 * loaded it, and saveCurrent writes it back to preferences.
 */
package app.chart.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.valletro.achartengine.ChartColors;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.chart.settings.ChartConfig;
import app.chart.settings.LineSetting;
import app.chart.settings.MainChartSetting;
import app.chart.settings.OverlayParams;
import app.chart.settings.SubChartSetting;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class ChartSettings {
    private static final String logTag = "j";
    /**
     * Single shared instance returned by getSettings; it stays null until init loads it, and
     * reload replaces it only when a fresh load succeeds.
     */
    private static ChartConfig cachedSettings;

    public static MainChartSetting loadMainChartDefault(Context context) throws Exception {
        try (InputStream is = context.getAssets().open("aadc_main_chart_default_settings.json",
                Context.MODE_PRIVATE);
             Reader reader = new InputStreamReader(is, "UTF-8")) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(reader, MainChartSetting.class);
        }
    }

    /**
     * Builds a complete config from the asset files; only the chart settings come from JSON, while
     * data type, lock, pointer, popup and sub-chart indicator names are fixed here.
     */
    public static ChartConfig loadDefaultSettings(Context context) throws Exception {
        ChartConfig setting = new ChartConfig();
        setting.mainChart = ChartSettings.loadMainChartDefault(context);
        // Each sub-chart gets its own parse of the same file, so the three objects are independent
        // and editing one sub-chart's parameters cannot change another's.
        setting.subChart1 = ChartSettings.loadSubChartDefault(context);
        setting.subChart2 = ChartSettings.loadSubChartDefault(context);
        setting.subChart3 = ChartSettings.loadSubChartDefault(context);
        setting.dataType = "_1DAY";
        setting.locked = true;
        setting.pointerEnabled = false;
        setting.popupSeriesData = false;
        // Sub-chart slots 1 to 3 default to VOLUME, RSI and MACD in that order, matching index 0,
        // 1 and 2 in getIndicatorName.
        setting.subChartType1 = "VOLUME";
        setting.subChartType2 = "RSI";
        setting.subChartType3 = "MACD";
        return setting;
    }

    public static SubChartSetting loadSubChartDefault(Context context) throws Exception {
        try (InputStream is = context.getAssets().open("aadc_sub_chart_default_settings.json",
                Context.MODE_PRIVATE);
             Reader reader = new InputStreamReader(is, "UTF-8")) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(reader, SubChartSetting.class);
        }
    }

    /**
     * Returns the last symbol saved by saveLastSymbol, or "00001.HK" when none has been stored
     * yet.
     */
    public static String getLastSymbol(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("aadc",
                Context.MODE_PRIVATE);
        return prefs.getString("last", "00001.HK");
    }

    /**
     * Returns the wall-clock milliseconds stored by saveEditTime, or 0 if parameters were never
     * edited.
     */
    public static long getLastEditTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("aadc",
                Context.MODE_PRIVATE);
        return prefs.getLong("params_last_edit", 0);
    }

    /**
     * Synchronized on the class like init and reload, so a reader never sees the field mid-swap;
     * callers must run init first or this throws IllegalStateException.
     */
    public static synchronized ChartConfig getSettings() {
        if (cachedSettings == null) {
            throw new IllegalStateException("Setting is not loaded!");
        }
        return cachedSettings;
    }

    /**
     * Uses saved JSON when the "settings" key exists, running the upgrade check on it; otherwise
     * it falls back to freshly built defaults without saving them.
     */
    private static ChartConfig loadSavedSettings(Context context) throws Exception {
        ChartConfig setting;
        SharedPreferences prefs = context.getSharedPreferences("aadc",
                Context.MODE_PRIVATE);
        // Reads only @Expose-annotated fields, the same Gson setup saveSettings writes with, so
        // the saved JSON and the loaded object share one field set.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if (prefs.contains("settings")) {
            String json = prefs.getString("settings", "");
            Util.logInfo(logTag, "[getSetting] saved json found");
            setting = gson.fromJson(json,
                    ChartConfig.class);
            upgradeIfNeeded(context, setting);
            return setting;
        } else {
            Util.logInfo(logTag, "[getSetting] no saved json, load default value...");
            return ChartSettings.loadDefaultSettings(context);
        }
    }

    /**
     * Maps a zero-based index to a sub-chart: 1 gives subChart2, 2 gives subChart3, and 0 or any
     * other value, including negatives, falls back to subChart1.
     */
    public static SubChartSetting getSubChart(int index) {
        switch (index) {
            case 1:
                return getSettings().subChart2;
            case 2:
                return getSettings().subChart3;
            default:
                return getSettings().subChart1;
        }
    }

    /**
     * Same index mapping as getSubChart, returning the indicator name stored for that slot, for
     * example "RSI" for index 1 with default settings.
     */
    public static String getIndicatorName(int index) {
        switch (index) {
            case 1:
                return getSettings().subChartType2;
            case 2:
                return getSettings().subChartType3;
            default:
                return getSettings().subChartType1;
        }
    }

    /**
     * Unsynchronized null check of the cache; reload uses it to skip work when init has not yet
     * loaded anything.
     */
    public static boolean isLoaded() {
        return cachedSettings != null;
    }

    /**
     * Loads only on the first call, while the colors are reapplied on every call, because the line
     * colors depend on the selected sub-chart index passed in.
     */
    public static synchronized void init(Context context,
                                         int lastSelectedSubChartIndex) {
        if (cachedSettings == null) {
            try {
                cachedSettings = loadSavedSettings(context);
            } catch (Exception e) {
                Util.logError(ChartSettings.class
                        .getSimpleName(), e);
            }
        }

        applyAll(context, lastSelectedSubChartIndex);
    }

    /**
     * Copies value, minValue and maxValue from the defaults into the saved parameters by position,
     * and only when both the parameter counts and the line counts match; for example, saved 2
     * params against 3 default params leaves the saved set untouched. Other parameter fields and
     * the lines themselves are kept.
     */
    private static void mergeItems(OverlayParams existing, OverlayParams def) {
        if (def.params.size() == existing.params.size()) {
            if (def.lines.size() == existing.lines.size()) {
                for (int i = 0; i < def.params.size(); i++) {
                    existing.params.get(i).value = def.params.get(i).value;
                    existing.params.get(i).minValue = def.params.get(i).minValue;
                    existing.params.get(i).maxValue = def.params.get(i).maxValue;
                }
            }
        }
    }

    /**
     * Applies mergeItems to every overlay parameter set: five on the main chart and the same
     * seventeen on each of the three sub-charts; a new parameter set added to the charts needs a
     * line here to take part in upgrades.
     */
    private static void mergeSettings(ChartConfig combined, ChartConfig def) {
        mergeItems(combined.mainChart.smaParams, def.mainChart.smaParams);
        mergeItems(combined.mainChart.emaParams, def.mainChart.emaParams);
        mergeItems(combined.mainChart.wmaParams, def.mainChart.wmaParams);
        mergeItems(combined.mainChart.bbParams, def.mainChart.bbParams);
        mergeItems(combined.mainChart.sarParams, def.mainChart.sarParams);
        mergeItems(combined.subChart1.biasParams, def.subChart1.biasParams);
        mergeItems(combined.subChart1.cmfParams, def.subChart1.cmfParams);
        mergeItems(combined.subChart1.chaikinParams, def.subChart1.chaikinParams);
        mergeItems(combined.subChart1.dmiParams, def.subChart1.dmiParams);
        mergeItems(combined.subChart1.fastSTCParams, def.subChart1.fastSTCParams);
        mergeItems(combined.subChart1.kdjParams, def.subChart1.kdjParams);
        mergeItems(combined.subChart1.macdParams, def.subChart1.macdParams);
        mergeItems(combined.subChart1.mtmParams, def.subChart1.mtmParams);
        mergeItems(combined.subChart1.psyParams, def.subChart1.psyParams);
        mergeItems(combined.subChart1.rocParams, def.subChart1.rocParams);
        mergeItems(combined.subChart1.rsiParams, def.subChart1.rsiParams);
        mergeItems(combined.subChart1.slowSTCParams, def.subChart1.slowSTCParams);
        mergeItems(combined.subChart1.trixParams, def.subChart1.trixParams);
        mergeItems(combined.subChart1.turnPlusParams, def.subChart1.turnPlusParams);
        mergeItems(combined.subChart1.ultParams, def.subChart1.ultParams);
        mergeItems(combined.subChart1.volPlusParams, def.subChart1.volPlusParams);
        mergeItems(combined.subChart1.willRParams, def.subChart1.willRParams);
        mergeItems(combined.subChart2.biasParams, def.subChart2.biasParams);
        mergeItems(combined.subChart2.cmfParams, def.subChart2.cmfParams);
        mergeItems(combined.subChart2.chaikinParams, def.subChart2.chaikinParams);
        mergeItems(combined.subChart2.dmiParams, def.subChart2.dmiParams);
        mergeItems(combined.subChart2.fastSTCParams, def.subChart2.fastSTCParams);
        mergeItems(combined.subChart2.kdjParams, def.subChart2.kdjParams);
        mergeItems(combined.subChart2.macdParams, def.subChart2.macdParams);
        mergeItems(combined.subChart2.mtmParams, def.subChart2.mtmParams);
        mergeItems(combined.subChart2.psyParams, def.subChart2.psyParams);
        mergeItems(combined.subChart2.rocParams, def.subChart2.rocParams);
        mergeItems(combined.subChart2.rsiParams, def.subChart2.rsiParams);
        mergeItems(combined.subChart2.slowSTCParams, def.subChart2.slowSTCParams);
        mergeItems(combined.subChart2.trixParams, def.subChart2.trixParams);
        mergeItems(combined.subChart2.turnPlusParams, def.subChart2.turnPlusParams);
        mergeItems(combined.subChart2.ultParams, def.subChart2.ultParams);
        mergeItems(combined.subChart2.volPlusParams, def.subChart2.volPlusParams);
        mergeItems(combined.subChart2.willRParams, def.subChart2.willRParams);
        mergeItems(combined.subChart3.biasParams, def.subChart3.biasParams);
        mergeItems(combined.subChart3.cmfParams, def.subChart3.cmfParams);
        mergeItems(combined.subChart3.chaikinParams, def.subChart3.chaikinParams);
        mergeItems(combined.subChart3.dmiParams, def.subChart3.dmiParams);
        mergeItems(combined.subChart3.fastSTCParams, def.subChart3.fastSTCParams);
        mergeItems(combined.subChart3.kdjParams, def.subChart3.kdjParams);
        mergeItems(combined.subChart3.macdParams, def.subChart3.macdParams);
        mergeItems(combined.subChart3.mtmParams, def.subChart3.mtmParams);
        mergeItems(combined.subChart3.psyParams, def.subChart3.psyParams);
        mergeItems(combined.subChart3.rocParams, def.subChart3.rocParams);
        mergeItems(combined.subChart3.rsiParams, def.subChart3.rsiParams);
        mergeItems(combined.subChart3.slowSTCParams, def.subChart3.slowSTCParams);
        mergeItems(combined.subChart3.trixParams, def.subChart3.trixParams);
        mergeItems(combined.subChart3.turnPlusParams, def.subChart3.turnPlusParams);
        mergeItems(combined.subChart3.ultParams, def.subChart3.ultParams);
        mergeItems(combined.subChart3.volPlusParams, def.subChart3.volPlusParams);
        mergeItems(combined.subChart3.willRParams, def.subChart3.willRParams);
    }

    /**
     * Rereads from preferences even when a cache exists, so changes saved elsewhere replace the
     * in-memory copy; if that load throws, the old cache is kept and its colors are reapplied.
     */
    public static synchronized void reload(Context context, int lastSelectedIndex) {
        if (!isLoaded()) {
            return;
        }
        try {
            cachedSettings = loadSavedSettings(context);
        } catch (Exception e) {
            Util.logError(ChartSettings.class
                    .getSimpleName(), e);
        }
        applyAll(context, lastSelectedIndex);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following getLastSymbol already sees the new value.
     */
    public static void saveLastSymbol(Context context, String symbol) {
        SharedPreferences prefs = context.getSharedPreferences("aadc",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last", symbol);
        editor.apply();
    }

    /**
     * Stamps the current System.currentTimeMillis(), later read back by getLastEditTime.
     */
    public static void saveEditTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("aadc",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("params_last_edit", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Persists whatever getSettings returns, so it throws if init has not loaded a config yet.
     */
    public static void saveCurrent(Context context) {
        saveSettings(context, getSettings());
    }

    public static void saveSettings(Context context, ChartConfig setting) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(setting);
        Util.logInfo(logTag, "[saveSettings] saving settings...");
        SharedPreferences prefs = context.getSharedPreferences("aadc",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("settings", json);
        editor.apply();
    }

    /**
     * Gives every line the same resolved color, stored in the line's order field; the color id is
     * a resource id turned into an ARGB int by ContextCompat.
     */
    private static void applyColor(Context context, List<LineSetting> lines, int color) {
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).order = ContextCompat.getColor(context, color);
        }
    }

    /**
     * Pairs line i with colors[i], so the color array must hold at least as many entries as the
     * list has lines.
     */
    private static void applyColors(Context context, List<LineSetting> lines,
                                    int[] colors) {
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).order = ContextCompat.getColor(context, colors[i]);
        }
    }

    /**
     * Looks at just two values, the first SMA parameter and the first SAR parameter; when both
     * equal 10.0 and 0.01 it returns early, and otherwise it merges. For example, a saved SMA
     * value of 5 triggers the merge, which overwrites the saved values with the asset defaults.
     */
    private static void upgradeIfNeeded(Context context,
                                        ChartConfig setting) throws Exception {
        // Saved settings that already carry the current defaults need no merge
        if (Double.compare(setting.mainChart.smaParams.params.get(0).value, 10.0) == 0
                && Double.compare(setting.mainChart.sarParams.params.get(0).value, 0.01) == 0) {
            return;
        }
        Util.logInfo(logTag, "[getSetting] found def setting update...(due to MW6.45.2 " +
                "spread changes)");
        // The merge needs a full default config for comparison, so the asset files are read again
        // here.
        ChartConfig def = loadDefaultSettings(context);
        mergeSettings(setting, def);
        // Saving the merged result means the two-value check passes on the next load, as long as
        // the asset defaults carry 10.0 and 0.01, and the merge then does not repeat.
        saveSettings(context, setting);
        Util.logInfo(logTag, "[getSetting] merged existing and def setting");
    }

    /**
     * Recolors the main chart and then sub-charts 0 to 2, through getSubChart; every sub-chart
     * receives the same selected index, not the loop counter.
     */
    public static void applyAll(Context context, int lastSelectedSubChartIndex) {
        applyMainChart(context, lastSelectedSubChartIndex, getSettings().mainChart);
        for (int subChartIndex = 0; subChartIndex < 3; subChartIndex++) {
            applySubChart(context, lastSelectedSubChartIndex,
                    getSubChart(subChartIndex));
        }
    }

    /**
     * The selected sub-chart index chooses the SAR color, so it must be a valid position in
     * ChartColors.sarColors.
     */
    public static void applyMainChart(Context context,
                                      int lastSelectedSubChartIndex, MainChartSetting mainChart) {
        applyColors(context, mainChart.smaParams.lines, ChartColors.maColors);
        applyColors(context, mainChart.emaParams.lines, ChartColors.maColors);
        applyColors(context, mainChart.wmaParams.lines, ChartColors.maColors);
        applyColor(context, mainChart.sarParams.lines,
                ChartColors.sarColors[lastSelectedSubChartIndex]);
        // Bollinger lines keyed "bb_sma" take the second band color and every other Bollinger line
        // takes the first; equals on the literal also tolerates a null key.
        List<LineSetting> lines = mainChart.bbParams.lines;
        int[] colors = ChartColors.bbColors;
        for (LineSetting line : lines) {
            if ("bb_sma".equals(line.lineNameKey)) {
                line.order = (ContextCompat.getColor(context, colors[1]));
            } else {
                line.order = (ContextCompat.getColor(context, colors[0]));
            }
        }
    }

    /**
     * The index picks the bar color pair for turnover and volume lines; the remaining indicators
     * take colors by line position from the shared sub-chart palette.
     */
    public static void applySubChart(Context context, int subChartIndex,
                                     SubChartSetting subChart) {
        applyColors(context, subChart.biasParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.chaikinParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.cmfParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.dmiParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.fastSTCParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.kdjParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.mtmParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.psyParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.rocParams.lines, ChartColors.subChartColors);
        // All RSI lines share the first palette color instead of taking one color per line.
        applyColor(context, subChart.rsiParams.lines, ChartColors.subChartColors[0]);
        applyColors(context, subChart.slowSTCParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.trixParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.ultParams.lines, ChartColors.subChartColors);
        applyColors(context, subChart.willRParams.lines, ChartColors.subChartColors);
        applyColor(context, subChart.turnPlusParams.lines, ChartColors.barColors(subChartIndex)[1]);
        applyColor(context, subChart.volPlusParams.lines, ChartColors.barColors(subChartIndex)[1]);
        List<LineSetting> lines = subChart.macdParams.lines;
        int[] colors = ChartColors.macdColors;
        for (LineSetting line : lines) {
            // A switch on a String needs a non-null lineNameKey; MACD lines with any key other
            // than the three listed keep their previous order value.
            switch (line.lineNameKey) {
                case "macd_ema":
                    line.order = (ContextCompat.getColor(context, colors[2]));
                    break;
                case "macd":
                    line.order = (ContextCompat.getColor(context, colors[1]));
                    break;
                case "macd_divergence":
                    line.order = (ContextCompat.getColor(context, colors[0]));
                    break;
            }
        }
    }

    /**
     * Callback carrying a single int id chosen by the user; nothing in this class calls it.
     */
    public interface IndexListener {
        void onIndexSelected(int resId);
    }
}
