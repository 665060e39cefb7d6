/*
 * Shows a chart for one symbol as a server-rendered image: loadChart builds an image URL from the
 * shared ChartSetting, the current code and the measured WebView size, and loads it into the
 * WebView inside a small HTML page. The toolbar handlers for chart type, main indicator, period
 * and sub-chart write integer values into chartSetting under keys chosen by pageId, then call
 * postLoadChart. initState reads the same keys back to decide which controls look selected or
 * disabled. onInitView picks pageId and the starting code and builds the symbol popup and gesture
 * detector, and onBindViews wires the listeners. onDataRefresh fills codeMap, which pairs symbols
 * with futures codes for the lookups in loadChart, and on page 65 onResume requests a forex list
 * whose reply, in onResponse2, fills the lists used by the forex search popup.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.android.dm.model.Forex;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.Callback2;
import com.valletro.mwinner.util.ChartIndexPopup;
import com.valletro.mwinner.util.ChartQuickSettingPopup;
import com.valletro.mwinner.util.OptionPopup;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.struc.Market;
import com.google.android.flexbox.FlexboxLayoutManager;

import app.adapter.PeriodTypeAdapter;
import app.bubble.TextFlagHolder;
import app.chart.ui.IndicatorPopup;
import app.chart.ui.Util;
import app.model2.DataField;
import app.theme.ChartUrlBuilder;
import app.theme.ThemeResourceSets;

import chart.setting.ChartSettingDialog;

import container.ServiceContainer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ImageChartFragment extends BaseDataFragment {

    private static final String TAG = "k0";

    /**
     * This table is parallel to PERIOD_VALUES: entry [r][c] labels the period stored at
     * PERIOD_VALUES[r][c], and both must keep the same shape. Periods missing from PERIOD_VALUES,
     * such as 5007, leave the period label unchanged.
     */
    private static final int[][] PERIOD_LABEL_IDS = new int[][]{
            {R.string.data_5_min}, {R.string.data_15_min}, {R.string.data_day}, {R.string.data_day},
            {R.string.data_day, R.string.data_week}, {R.string.data_day, R.string.data_week},
            {R.string.data_day, R.string.data_week, R.string.data_month}, {R.string.data_week, R.string.data_month},
    };

    /**
     * Period codes laid out in the same rows that initState assigns to selectedRow: value 7 sits
     * in row 3 here and initState also gives it row 3. Every value appears only once, so
     * updatePeriodButton finds at most one match.
     */
    private static final int[][] PERIOD_VALUES = new int[][]{
            {0}, {2}, {5}, {7}, {6, 8}, {9, 10}, {15, 11, 12}, {13, 14},
    };

    private static final int[][] DEFAULT_PERIOD_LABEL_IDS = new int[][]{
            {R.string.data_5_min},
    };

    private static final int[][] DEFAULT_PERIOD_VALUES = new int[][]{
            {0},
    };

    /**
     * Parallel to CHART_TYPE_VALUES: the icon at index i shows the chart type stored as
     * CHART_TYPE_VALUES[i]. initState repeats this mapping by hand (5 to 0, 1 to 1, 2 to 2), so
     * reordering either array also means changing that switch.
     */
    private static final int[] CHART_TYPE_ICONS = {
            R.drawable.aadc_line_chart_icon,
            R.drawable.aadc_candlestick_chart_icon,
            R.drawable.aadc_ohlc_chart_icon
    };

    private static final int[] CHART_TYPE_VALUES = {
            5,
            1,
            2
    };

    /**
     * Taken from the activity in onInitView and shared with it. Every toolbar handler writes its
     * choice here, and loadChart passes the whole object to ChartUrlBuilder.
     */
    private ChartSetting chartSetting;
    /**
     * Order rsi, macd, vol plus, turn plus, fstc, dmi; initState disables the entry whose position
     * equals subChartIndex, so the order must match that switch.
     */
    private TextView[] subIndicatorViews;
    /**
     * The single-tap gesture toggles this bar, and onSymbolSelected copies its visibility onto
     * afterMarketText.
     */
    private View subChartShortcutBar;

    /**
     * Lazily loaded by convertIndexSymbol together with usIndexValues2; entries at the same
     * position are two spellings of one index symbol.
     */
    private ArrayList<String> usIndexValues;
    private ArrayList<String> usIndexValues2;

    /**
     * Linear search that returns the first position holding value, or -1 when the array is null or
     * lacks the value. With CHART_TYPE_VALUES, value 2 gives 2 and value 3 gives -1.
     */
    private static final int indexOfValue(int[] array, int value) {
        if (array == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    /**
     * Pages 70, 65 and 64 each keep their own chart type; every other page shares the plain
     * "chart_type" key. The default used with this key elsewhere is 2.
     */
    private String chartTypeKey() {
        switch (pageId) {
            case 70:
                return "us_chart_type";
            case 65:
                return "forex_chart_type";
            case 64:
                return "futures_chart_type";
            default:
                return "chart_type";
        }
    }

    /**
     * Returns early while isAdded() is false or isRemoving() is true. Every successful load saves the landscape
     * settings and reports the view for tracking.
     */
    private void loadChart() {
        if (!isAdded() || isRemoving()) return;
        boolean future, index, forex;

        MainActivity activity = (MainActivity) getActivity();
        // The forex lists are only filled after the forex reply arrives, so before that only
        // pageId 65 marks a code as forex.
        forex = (pageId == 65) || isForexCode(code);
        // Trying both the code and its converted spelling lets either form of an index symbol
        // count as an index.
        index = symbolManager.hasLabel(code) || symbolManager.hasLabel(convertIndexSymbol(code));
        future = symbolManager.hasDescription(code);
        // codeMap maps a symbol to a futures code, so when the current code is one of the values,
        // its key is the symbol symbolManager knows and code is switched to that key. If no value
        // matches, futuresKey stays empty and that empty string is what gets checked.
        if (!future) {
            // Check the reverse code map
            String futuresKey = "";
            for (String key : codeMap.keySet()) {
                if (codeMap.get(key).equals(code)) {
                    futuresKey = key;
                    break;
                }
            }
            future = symbolManager.hasDescription(futuresKey);
            if (future) {
                code = futuresKey;
            }
        }

        // Plain stocks are completed and shown without the part after the last dot, so "00700.HK"
        // shows "00700". The completed code needs a dot, because lastIndexOf returns -1 otherwise
        // and substring(0, -1) throws.
        if (!index && !future && !forex) {
            code = StockCodes.completeCode(code);
            codeInput.setText(code.substring(0, code.lastIndexOf(".")));
        } else if (!forex) {
            codeInput.setText("");
        }

        AppUtils.logInfo(TAG, "[loadChart] code: " + code);

        // For futures, codeMap.get(code) turns the symbol back into the futures code the URL
        // expects. The after-hours flag is passed only for futures, so it has no effect on other
        // codes.
        String url = ChartUrlBuilder.buildChartUrl(chartWidth, chartHeight,
                setting.getIntExtra("language", 0), future ? codeMap.get(code) : code, chartSetting,
                activity, getPageMarketCode(), future && this.chartSetting.getBooleanExtra(
                        "futures_after_hr", false));

        // A zero-margin page whose only content is the chart image, with the theme's background
        // colour; the viewport meta works with the wide-viewport and overview settings from
        // onBindViews to fit the image.
        String content = "<html><head>"
                + " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>* { margin: 0; padding: 0;}</style></head>"
                + "<body bgcolor=\"" + ThemeResourceSets.blackWhiteHexColors[AppUtils.themeIndex] + "\">"
                + "<div>"
                + " <img src=\"" + url + "\" />"
                + " </div>"
                + "</body><html>";
        // A null base URL means the image is fetched purely from the absolute URL in the src
        // attribute.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        AppUtils.logInfo(TAG, "Url: " + url);
        PreferenceStore.saveLandscapeChartSettings(webView.getContext(), chartSetting);
        trackChartView();
    }

    /**
     * Market number passed to ChartUrlBuilder for the current page; pages not listed get 0.
     */
    private int getPageMarketCode() {
        switch (pageId) {
            case 70:
                return 15;
            case 75:
                return 73;
            case 65:
                return 3;
            case 64:
                return 63;
            default:
                return 0;
        }
    }

    /**
     * Two-way lookup between two parallel resource arrays. A symbol at position 3 of the first
     * list returns position 3 of the second, and the reverse; a symbol in neither comes back
     * unchanged. Any exception during the lookup also falls back to returning the input.
     */
    private String convertIndexSymbol(String symbol) {
        if (usIndexValues == null) {
            usIndexValues = Lists.newArrayList(getResources().getStringArray(R.array.aadc_index_us_value_list));
        }
        if (usIndexValues2 == null) {
            usIndexValues2 = Lists.newArrayList(getResources().getStringArray(R.array.aadc_index_us_value_list_2));
        }
        try {
            if (usIndexValues.contains(symbol)) {
                return usIndexValues2.get(usIndexValues.indexOf(symbol));
            } else if (usIndexValues2.contains(symbol)) {
                return usIndexValues.get(usIndexValues2.indexOf(symbol));
            }
        } catch (Exception e) {
        }
        return symbol;
    }

    /**
     * Same per-page split as chartTypeKey, for the main-chart indicator; readers default this key
     * to 1, the SMA value.
     */
    private String mainChartTypeKey() {
        switch (pageId) {
            case 70:
                return "us_main_chart_type";
            case 65:
                return "forex_main_chart_type";
            case 64:
                return "futures_main_chart_type";
            default:
                return "main_chart_type";
        }
    }

    /**
     * Per-page key for the period code that PERIOD_VALUES, initState and periodGroupIndex
     * interpret; readers default it to 0.
     */
    private String chartPeriodKey() {
        switch (pageId) {
            case 70:
                return "us_chart_period_type";
            case 65:
                return "forex_chart_period_type";
            case 64:
                return "futures_chart_period_type";
            default:
                return "chart_period_type";
        }
    }

    /**
     * Per-page key for the first sub-chart indicator; onVolPlusClick and onTurnPlusClick store
     * different values under it on page 65.
     */
    private String subChart1Key() {
        switch (pageId) {
            case 70:
                return "us_sub_chart1_type";
            case 65:
                return "forex_sub_chart1_type";
            case 64:
                return "futures_sub_chart1_type";
            default:
                return "sub_chart1_type";
        }
    }

    /**
     * Read from the "page" argument and later changed by goSpecificPage and onSymbolSelected. It
     * selects the preference keys, the stock-id slot, the market number and which controls are
     * visible, so changing it must be followed by initState.
     */
    private int pageId;

    private RelativeLayout rootLayout;

    // 1st tab
    private WebView webView;
    private ImageView chartTypeIcon;
    private TextView smaText;
    private TextView emaText;
    private TextView bbText;
    private ImageView switchMoreIcon;
    private ImageView switchMoreArrow;
    /**
     * Order sma, ema, bb matches main chart indices 0, 1 and 2 in initState; index 4, used for WMA
     * and SAR, matches none, so all three stay enabled then.
     */
    private TextView[] mainChartTextViews;

    /**
     * Position 0 (WMA) stores main type 2 and position 1 (SAR) stores 5, as
     * onMainChartTypeSelected and showMainChartPopup agree.
     */
    private String[] mainChartOptions = new String[]{"WMA", "SAR"};

    private RecyclerView periodRecycler;
    private PeriodTypeAdapter periodAdapter;
    private TextView periodTypeText;
    private int currentPeriod;

    private TextView rsiText;
    private TextView macdText;
    private TextView volPlusText;
    private TextView turnPlusText;
    private TextView fstcText;
    private TextView dmiText;

    private View indexView;
    private ImageView indexArrow;
    private EditText codeInput;
    private View forexPopupButton;
    private View indexPopupButton;

    private TextView shareButton;
    private TextView settingButton;

    /**
     * Handed to the forex search popup in onResponse2 so the chosen description reaches
     * onSearchResult.
     */
    private Callback2<String> codeCallback;
    private TextView forexText;
    private View forexArrow;

    private View chartOptionView;
    private ImageView chartOptionArrow;
    private RecyclerView chartOptionRecycler;
    /**
     * One popup serves both the period sub-choices and the main-chart "more" list; most click
     * handlers hide it first so only one list is open at a time.
     */
    private OptionPopup listPopup;
    /**
     * Also used as a lookup table: loadChart and trackChartView treat codes with a label as
     * indices and codes with a description as futures.
     */
    private IndicatorPopup symbolManager;

    /**
     * One holder per label in the period quick list; initState marks only the holder at
     * selectedRow as selected.
     */
    private ArrayList<TextFlagHolder> periodItems = new ArrayList<>();

    /**
     * Sub-choice labels for the period popup; onPeriodCategoryClick uses indices 0 to 4 of this
     * array.
     */
    private String[] periodSubLabels;

    private ChartQuickSettingPopup chartTypePopup;
    /**
     * The callback is built here so it exists before onResponse2 can hand it to the forex popup.
     */
    public ImageChartFragment() {
        codeCallback = (code) -> onSearchResult(code);
    }

    /**
     * Column within periodGroupIndex[selectedRow]; together the two fields locate the stored
     * period in that table.
     */
    private int selectedColumn;

    private Setting setting;
    private Setting pageSetting;

    /**
     * Chart size in density-independent pixels, set by measureChartSize or the tap handler's
     * updateChartSize, and sent in the URL; it is 0 until one of them runs.
     */
    private int chartHeight;
    private int chartWidth;

    /**
     * The page id travels in the "page" argument, which onInitView reads with a default of 8.
     */
    public static ImageChartFragment newInstance(int pageId) {
        final ImageChartFragment instance = new ImageChartFragment();
        final Bundle args = new Bundle();
        args.putInt("page", pageId);
        instance.setArguments(args);
        return instance;
    }

    private void setArrowsSelected(View mainImageView, View arrow, boolean select) {
        mainImageView.setSelected(select);
        arrow.setSelected(select);
    }

    /**
     * Rebuilds codeMap from two data masters: for each futures entry whose field 30001 id is also
     * a key of the second map, the symbol from that second entry is paired with the code from
     * field 30003. Entries whose field 30003 is 0 are skipped. A field 30003 of 2800 gives the
     * code "2800.HK". codeMap is created in onInitView, so this needs onInitView to have run.
     */
    @Override
    protected void onDataRefresh() {
        AppUtils.logInfo(TAG, "loadBinaryData");
        ServiceContainer service = ((MWinnerApplication) getActivity().getApplication()).getDataManagerInstance();
        Map<CharSequence, DataField> futureMap, mapping;
        futureMap = service.<DataField>getDataMaster2("futuremapping", Market.HK).getMap();
        mapping = service.<DataField>getDataMaster2("ahftmappinginfo", Market.HK).getMap();
        futureMap.size();
        mapping.size();
        // Clearing first drops pairs left from an earlier refresh.
        codeMap.clear();
        pageSetting.getIntExtra("language", 0);
        for (CharSequence key : futureMap.keySet()) {
            DataField dataField = futureMap.get(key);
            String id = "" + dataField.getInt(30001);
            if (mapping.containsKey(id)) {
                int number = dataField.getInt(30003);
                if (number == 0) continue;
                String code = number + ".HK";
                String symbol = mapping.get("" + dataField.getInt(30001)).getInt(30001) + ".HK";
                codeMap.put(symbol, code);
            }
        }
        postLoadChart();
    }

    /**
     * Tapping a category applies its period at once: the column kept is the one of the stored
     * period when it belongs to this row, otherwise a fixed default. With stored period 12 and row
     * 6, column 2 is chosen; with stored 14 and row 6, column 1. If periodGroupIndex[row][column]
     * differs from the stored value, it is saved and the chart reloads before any sub-choice is
     * made.
     */
    private void onPeriodCategoryClick(View view, int position) {
        currentPeriod = chartSetting.getIntExtra(chartPeriodKey(), 0);
        ArrayList<String> items = new ArrayList<>();
        switch (position) {
            case 0:
                // Row 0 picks column 0 only for stored 5007 and column 1 otherwise.
                selectedColumn = (currentPeriod != 5007)? 1 : 0;
                items.add(periodSubLabels[0]);
                items.add(periodSubLabels[1]);
                break;
            case 1:
            case 2:
            case 3:
                // Rows 1 to 3 have one period each, so no sub list is built and any open popup
                // closes.
                selectedColumn = 0;
                listPopup.hide();
                break;
            case 4:
                selectedColumn = (currentPeriod != 8)? 0 : 1;
                items.add(periodSubLabels[2]);
                items.add(periodSubLabels[3]);
                break;
            case 5:
                selectedColumn = (currentPeriod != 10)? 0 : 1;
                items.add(periodSubLabels[2]);
                items.add(periodSubLabels[3]);
                break;
            case 6:
                selectedColumn = ((currentPeriod != 15) && (currentPeriod != 12))?
                        1 : ((currentPeriod == 15)? 0 : 2);
                items.add(periodSubLabels[2]);
                items.add(periodSubLabels[3]);
                items.add(periodSubLabels[4]);
                break;
            case 7:
                selectedColumn = (currentPeriod != 13)? 1 : 0;
                items.add(periodSubLabels[3]);
                items.add(periodSubLabels[4]);
                break;
            default:
                break;
        }
        // Only a real change is saved and reloaded, so tapping the category of the current period
        // costs no new load.
        if (currentPeriod != ChartUrlBuilder.periodGroupIndex[position][selectedColumn]) {
            currentPeriod = ChartUrlBuilder.periodGroupIndex[position][selectedColumn];
            chartSetting.putExtra(chartPeriodKey(), currentPeriod);
            updatePeriodButton();
            postLoadChart();
        }
        // A different row, or a closed popup, opens the sub list for that row; tapping the same
        // row again while the popup is open falls through and hides it.
        if (selectedRow != position || !listPopup.isShowing()) {
            selectedRow = position;
            if (!items.isEmpty()) {
                listPopup.show(view, items, selectedColumn, this::onPeriodSubSelected);
            }
            return;
        }
        listPopup.hide();
    }

    /**
     * The row comes from the last category tap, so this must only run from the popup that tap
     * opened; position becomes the column.
     */
    private void onPeriodSubSelected(int position) {
        listPopup.hide();
        selectedColumn = position;
        currentPeriod = ChartUrlBuilder.periodGroupIndex[selectedRow][selectedColumn];
        chartSetting.putExtra(chartPeriodKey(), currentPeriod);
        updatePeriodButton();
        postLoadChart();
    }

    /**
     * Null until a forex reply builds it, and reset in onDestroyView; onResume uses null to decide
     * whether to request the list.
     */
    private ChartIndexPopup forexSearchPopup;
    /**
     * Symbol to futures code, filled by onDataRefresh; loadChart and the tap handler also search
     * it by value.
     */
    private HashMap<String, String> codeMap;
    private int selectedRow;

    private GestureDetector gestureDetector;

    /**
     * The tapped view is disabled to mark it as the active choice and the other two are enabled;
     * the "more" arrows are cleared because a direct choice replaces WMA or SAR. Stores main type
     * 1.
     */
    private void onSmaClick(View view) {
        listPopup.hide();
        for (TextView textView : mainChartTextViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        setArrowsSelected(switchMoreIcon, switchMoreArrow, false);
        chartSetting.putExtra(mainChartTypeKey(), 1);
        postLoadChart();
    }

    /**
     * Same pattern as onSmaClick, storing main type 3.
     */
    private void onEmaClick(View view) {
        listPopup.hide();
        for (TextView textView : mainChartTextViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        setArrowsSelected(switchMoreIcon, switchMoreArrow, false);
        chartSetting.putExtra(mainChartTypeKey(), 3);
        postLoadChart();
    }

    /**
     * Same pattern as onSmaClick, storing main type 9.
     */
    private void onBbClick(View view) {
        listPopup.hide();
        for (TextView textView : mainChartTextViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        setArrowsSelected(switchMoreIcon, switchMoreArrow, false);
        chartSetting.putExtra(mainChartTypeKey(), 9);
        postLoadChart();
    }

    private void onSwitchMoreClick(View view) {
        showMainChartPopup();
    }

    /**
     * Highlights WMA for stored type 2 and SAR for 5; any other value passes -1, so no row is
     * highlighted. A second tap while the popup is open closes it.
     */
    private void showMainChartPopup() {
        ArrayList<String> items = new ArrayList<>(Arrays.asList(mainChartOptions));
        int selectedIndex = -1;
        int select = chartSetting.getIntExtra(mainChartTypeKey(), 1);
        switch (select) {
            case 5:
                selectedIndex = 1;
                break;
            case 2:
                selectedIndex = 0;
                break;
        }
        if (!listPopup.isShowing()) {
            listPopup.show(switchMoreIcon, items, selectedIndex, this::onMainChartTypeSelected);
        } else {
            listPopup.hide();
        }
    }

    /**
     * All three direct buttons are enabled because neither WMA nor SAR is among them, and the
     * "more" arrows are marked instead. Positions other than 0 and 1 store nothing but still
     * reload.
     */
    private void onMainChartTypeSelected(int position) {
        listPopup.hide();
        for (TextView textView : mainChartTextViews) {
            textView.setEnabled(true);
        }
        setArrowsSelected(switchMoreIcon, switchMoreArrow, true);
        switch (position) {
            case 0:
                chartSetting.putExtra(mainChartTypeKey(), 2);
                break;
            case 1:
                chartSetting.putExtra(mainChartTypeKey(), 5);
                break;
        }
        postLoadChart();
    }

    /**
     * Every touch on the WebView goes through the gesture detector, and its result decides whether
     * the event is consumed.
     */
    private boolean onChartTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Same enable pattern as the main chart buttons, over the six sub-chart views; stores sub type
     * 2.
     */
    private void onRsiClick(View view) {
        listPopup.hide();
        for (TextView textView : subIndicatorViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        chartSetting.putExtra(subChart1Key(), 2);
        postLoadChart();
    }

    /**
     * Stores sub type 3.
     */
    private void onMacdClick(View view) {
        listPopup.hide();
        for (TextView textView : subIndicatorViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        chartSetting.putExtra(subChart1Key(), 3);
        postLoadChart();
    }

    /**
     * On page 65 this button is relabelled in onInitView and stores 16 instead of 12; initState
     * maps 16 back to index 2 only on that page.
     */
    private void onVolPlusClick(View view) {
        listPopup.hide();
        for (TextView textView : subIndicatorViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        int type = (pageId == 65) ? 16 : 12;
        chartSetting.putExtra(subChart1Key(), type);
        postLoadChart();
    }

    /**
     * Page 65 stores 5 here, elsewhere 14; initState maps 5 to index 3 only on page 65 and 14 to
     * index 3 only elsewhere.
     */
    private void onTurnPlusClick(View view) {
        listPopup.hide();
        for (TextView textView : subIndicatorViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        int type = (pageId == 65) ? 5 : 14;
        chartSetting.putExtra(subChart1Key(), type);
        postLoadChart();
    }

    /**
     * Stores sub type 6.
     */
    private void onFstcClick(View view) {
        listPopup.hide();
        for (TextView textView : subIndicatorViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        chartSetting.putExtra(subChart1Key(), 6);
        postLoadChart();
    }

    /**
     * Stores sub type 11.
     */
    private void onDmiClick(View view) {
        listPopup.hide();
        for (TextView textView : subIndicatorViews) {
            boolean enable = (textView != view);
            textView.setEnabled(enable);
        }
        chartSetting.putExtra(subChart1Key(), 11);
        postLoadChart();
    }

    /**
     * Codes ending in "US" are converted first so the popup preselects the spelling it holds.
     */
    private void onIndexClick(View view) {
        String symbol = code.endsWith("US") ? convertIndexSymbol(code) : code;
        symbolManager.selectMatching(symbol);
        symbolManager.showPopup(requireActivity(), getView(), view);
    }

    /**
     * Before the forex reply arrives the popup is null and the tap only hides listPopup.
     */
    private void onForexClick(View view) {
        listPopup.hide();
        if (forexSearchPopup != null) {
            forexSearchPopup.show(forexText.getText().toString(), this, view);
        }
    }

    /**
     * position indexes both parallel arrays, so it must be between 0 and 2.
     */
    private void onChartTypeSelected(int position) {
        chartTypeIcon.setImageResource(CHART_TYPE_ICONS[position]);
        chartSetting.putExtra(chartTypeKey(), CHART_TYPE_VALUES[position]);
        postLoadChart();
        chartTypePopup.hide();
    }

    /**
     * Scans PERIOD_VALUES for the stored period and shows the label at the same position; a period
     * not in the table, such as 5007, leaves the text as it was.
     */
    private void updatePeriodButton() {
        int period = chartSetting.getIntExtra(chartPeriodKey(), 0);
        for (int row = 0; row < PERIOD_VALUES.length; row++) {
            for (int column = 0; column < PERIOD_VALUES[row].length; column++) {
                AppUtils.logMessage(TAG, "updatePeriodButton row " + PERIOD_VALUES[row]
                        + " col " + PERIOD_LABEL_IDS[row][column]);
                if (PERIOD_VALUES[row][column] == period) {
                    periodTypeText.setText(PERIOD_LABEL_IDS[row][column]);
                    break;
                }
            }
        }
    }
    /**
     * A missing stored value falls back to 2, which is index 2; an unknown value gives -1 and no
     * icon is preselected.
     */
    private void showChartTypePopup(View view) {
        listPopup.hide();
        int selectedIndex = chartSetting.getIntExtra(chartTypeKey(), 2);
        int index = indexOfValue(CHART_TYPE_VALUES, selectedIndex);
        chartTypePopup.showQuickSettings(this, view,
                CHART_TYPE_ICONS, index, this::onChartTypeSelected);
    }

    /**
     * goSpecificPage must run before initState and saveStockIdAndPage, because both read keys that
     * depend on pageId. After-hours is switched off and hidden for the new code, and true is
     * returned so the editor action counts as handled.
     */
    private boolean onCodeSearchConfirmed(String text) {
        StockCodes.Market marketType = StockCodes.getMarket(text);
        code = StockCodes.formatCode(text, marketType);
        goSpecificPage(marketType);
        setArrowsSelected(indexView, indexArrow, false);
        chartSetting.putExtra("futures_after_hr", false);
        afterMarketText.setVisibility(View.GONE);
        initState();
        updatePeriodButton();
        saveStockIdAndPage();
        postLoadChart();
        return true;
    }

    /**
     * Only US codes move to page 70; every other market, SH included, moves to page 8.
     */
    private void goSpecificPage(StockCodes.Market marketType) {
        switch (marketType) {
            case US:
                pageId = 70;
                break;
            default:
                pageId = 8;
                break;
        }
    }

    /**
     * Stores the code in the slot for the current page; pages without a slot skip that step but
     * the ids are still saved.
     */
    private void saveStockIdAndPage() {
        switch (pageId) {
            case 8:
                chartSetting.putExtra("stock_id", code);
                break;
            case 75:
                chartSetting.putExtra("stock_id_sh", code);
                break;
            case 70:
                chartSetting.putExtra("stock_id_us", code);
                break;
            case 64:
                chartSetting.putExtra("stock_id_futures", code);
                break;
            case 65:
                chartSetting.putExtra("stock_id_forex", code);
                break;
            default:
                break;
        }
        PreferenceStore.saveStockIds(getActivity(), chartSetting);

        // Save page to page stack
        ArrayList<Integer> savedPageStack = pageSetting.getIntegerArrayListExtra("page_stack");
        // The top of the page stack, position 0, is replaced by the current page; an absent or
        // empty stack is left untouched.
        if (savedPageStack != null && !savedPageStack.isEmpty()) {
            savedPageStack.remove(0);
            savedPageStack.add(0, pageId);
            PreferenceStore.savePageStack(getActivity(), pageSetting);
        }
    }

    /**
     * Turns the stored integers for the current page back into control states; it runs after any
     * change of page or settings, since every key it reads depends on pageId.
     */
    private void initState() {
        AppUtils.logInfo(TAG, "[initState] page: " + pageId);
        int chartTypeIndex;
        // A missing value defaults to 2, the OHLC type; unknown values also fall back to the OHLC
        // icon.
        switch (chartSetting.getIntExtra(chartTypeKey(), 2)) {
            case 1:
                chartTypeIndex = 1;
                break;
            case 2:
                chartTypeIndex = 2;
                break;
            case 5:
                chartTypeIndex = 0;
                break;
            default:
                chartTypeIndex = -1;
                break;
        }
        if (chartTypeIndex >= 0) {
            chartTypeIcon.setImageResource(CHART_TYPE_ICONS[chartTypeIndex]);
        } else {
            chartTypeIcon.setImageResource(R.drawable.aadc_ohlc_chart_icon);
        }

        int mainChartIndex;
        // Types 2 and 5 share index 4, meaning a "more" choice; unknown values give -1, which
        // enables every button.
        switch (chartSetting.getIntExtra(mainChartTypeKey(), 1)) {
            case 1:
                mainChartIndex = 0;
                break;
            case 2:
            case 5:
                mainChartIndex = 4;
                break;
            case 3:
                mainChartIndex = 1;
                break;
            case 9:
                mainChartIndex = 2;
                break;
            default:
                mainChartIndex = -1;
                break;
        }
        // index 4 stands for a type picked from the "more" popup
        setArrowsSelected(switchMoreIcon, switchMoreArrow, mainChartIndex == 4);
        for (int i = 0; i < mainChartTextViews.length; i++) {
            mainChartTextViews[i].setEnabled(i != mainChartIndex);
        }

        currentPeriod = chartSetting.getIntExtra(chartPeriodKey(), 0);
        updatePeriodButton();
        selectedRow = -1;
        // Mirrors the rows of PERIOD_VALUES, except that 5007 and 0 share row 0 in columns 0 and
        // 1. An unknown period leaves selectedRow at -1, so no category is highlighted and
        // selectedColumn keeps its previous value.
        switch (currentPeriod) {
            case 0:
                selectedRow = 0;
                selectedColumn = 1;
                break;
            case 2:
                selectedRow = 1;
                selectedColumn = 0;
                break;
            case 5:
                selectedRow = 2;
                selectedColumn = 0;
                break;
            case 6:
                selectedRow = 4;
                selectedColumn = 0;
                break;
            case 7:
                selectedRow = 3;
                selectedColumn = 0;
                break;
            case 8:
                selectedRow = 4;
                selectedColumn = 1;
                break;
            case 9:
                selectedRow = 5;
                selectedColumn = 0;
                break;
            case 10:
                selectedRow = 5;
                selectedColumn = 1;
                break;
            case 11:
                selectedRow = 6;
                selectedColumn = 1;
                break;
            case 12:
                selectedRow = 6;
                selectedColumn = 2;
                break;
            case 13:
                selectedRow = 7;
                selectedColumn = 0;
                break;
            case 14:
                selectedRow = 7;
                selectedColumn = 1;
                break;
            case 15:
                selectedRow = 6;
                selectedColumn = 0;
                break;
            case 5007:
                selectedRow = 0;
                selectedColumn = 0;
                break;
            default:
                break;
        }
        // The list is filled only when empty, so repeated calls never duplicate the labels built
        // in onBindViews.
        if (periodItems.size() == 0 || periodItems.isEmpty()) {
            for (String s : getContext().getResources().getStringArray(R.array.period_quick_list)) {
                TextFlagHolder textFlagHolder = new TextFlagHolder();
                textFlagHolder.setText(s);
                periodItems.add(textFlagHolder);
            }
        }
        for (int i = 0; i < periodItems.size(); i++) {
            periodItems.get(i).setSelected(i == selectedRow);
        }
        periodAdapter.setPeriodTypes(periodItems);

        int subChartIndex;
        // The mapping depends on the page: on page 65, 16 gives index 2 and 5 gives index 3;
        // elsewhere 12 and 14 give those indices. A value meant for the other page gives -1, so
        // all six views stay enabled.
        switch (chartSetting.getIntExtra(subChart1Key(), 1)) {
            case 2:
                subChartIndex = 0;
                break;
            case 3:
                subChartIndex = 1;
                break;
            case 5:
                subChartIndex = (pageId == 65) ? 3 : -1;
                break;
            case 6:
                subChartIndex = 4;
                break;
            case 11:
                subChartIndex = 5;
                break;
            case 12:
                subChartIndex = (pageId == 65) ? -1 : 2;
                break;
            case 14:
                subChartIndex = (pageId == 65) ? -1 : 3;
                break;
            case 16:
                subChartIndex = (pageId == 65) ? 2 : -1;
                break;
            default:
                subChartIndex = -1;
                break;
        }
        for (int i = 0; i < subIndicatorViews.length; i++) {
            subIndicatorViews[i].setEnabled(i != subChartIndex);
        }
    }


    /**
     * Posting through the WebView defers loadChart until the current UI work finishes; each call
     * queues its own load.
     */
    private void postLoadChart() {
        webView.post(() -> loadChart());
    }

    /**
     * The symbol being charted, set per page in onInitView and changed by searches, symbol picks
     * and loadChart's normalising. lastCode is compared case-insensitively in trackChartView.
     */
    private String code = null;
    private String lastCode = ""; // last code reported by trackChartView
    /**
     * Runs after onCreateContentView has found the views, since it sets visibility and text on
     * them. The search lists are created empty here; isForexCode checks them for null in case it
     * runs earlier.
     */
    private void onInitView(View view) {
        pageSetting = ((MainActivity) getActivity()).getSetting();
        pageId = getArguments().getInt("page", 8);
        mainChartTextViews = new TextView[]{smaText, emaText, bbText};
        subIndicatorViews = new TextView[]{rsiText, macdText, volPlusText, turnPlusText, fstcText, dmiText};
        lastCode = "";

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            setting = activity.getSetting();
            chartSetting = activity.getChartSetting();
        }

        // init search data here
        forexDescs = Lists.newArrayList();
        forexIndexes = Lists.newArrayList();
        headerDescs = Lists.newArrayList();
        headerIndexes = Lists.newArrayList();
        messageDescs = Lists.newArrayList();
        messageIndexes = Lists.newArrayList();
        codeMap = Maps.newHashMap();

        // The theme is applied before the popup below is built, so that popup is created under the
        // new theme.
        requireActivity().setTheme(AppUtils.themeIndex == 2 ? R.style.ChartTheme_Light : R.style.ChartTheme_Dark);
        AppUtils.applyThemeStyle(requireActivity(), AppUtils.themeIndex);
        symbolManager = new IndicatorPopup(requireActivity(), ((MainActivity) requireActivity()).hasFullAccess(), (name, code) -> onSymbolSelected(name, code));

        // A single tap hides listPopup and, in portrait, toggles the activity's bottom bar and
        // then remeasures, since the WebView size changes. It then toggles the shortcut bar.
        // Showing the bar shows the after-hours toggle only for futures codes, found directly or
        // through a codeMap value; hiding the bar hides it. Any exception is swallowed and the tap
        // is always reported as handled.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                try {
                    listPopup.hide();
                    if (!AppUtils.isLandscape(requireActivity())) {
                        ((MainActivity) requireActivity()).toggleBottomBar();
                        webView.post(() -> updateChartSize());
                    }
                    boolean toHide = subChartShortcutBar.getVisibility() == View.VISIBLE;
                    subChartShortcutBar.setVisibility(toHide ? View.GONE : View.VISIBLE);
                    if (toHide) {
                        afterMarketText.setVisibility(View.GONE);
                    } else {
                        boolean exist = symbolManager.hasDescription(code);
                        if (!exist) {
                            String futuresCode = "";
                            for (String key : codeMap.keySet()) {
                                if (codeMap.get(key).equals(code)) {
                                    futuresCode = key;
                                    break;
                                }
                            }
                            exist = symbolManager.hasDescription(futuresCode);
                        }
                        afterMarketText.setVisibility(exist ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e1) {
                }
                return true;
            }

            // Converts pixels to dp with a half-unit bump before rounding: 1080 px at density 3
            // gives 360.5, which rounds to 361. Unlike measureChartSize, it keeps the real height
            // in landscape.
            private void updateChartSize() {
                float density = getResources().getDisplayMetrics().density;
                chartHeight = Math.round(webView.getHeight() / density + 0.5f);
                chartWidth = Math.round(webView.getWidth() / density + 0.5f);
                postLoadChart();
            }

        });


        codeInput.setVisibility(View.VISIBLE);
        indexPopupButton.setVisibility(View.VISIBLE);
        // Pages 8, 75 and 70 fall back to the portfolio's default code when nothing is stored, and
        // US codes are uppercased. Futures and forex have no fallback, so code can stay null
        // there. Any other page starts on "00001.HK".
        switch (pageId) {
            case 8:
                code = chartSetting.getStringExtra("stock_id");
                if (code == null) {
                    code = PortfolioManager.getInstance().getDefaultCodeFor(getContext(),
                            StockCodes.Market.HK);
                }
                break;
            case 75:
                code = chartSetting.getStringExtra("stock_id_sh");
                if (code == null) {
                    code = PortfolioManager.getInstance().getDefaultCodeFor(getContext(),
                            StockCodes.Market.SH);
                }
                break;
            case 70:
                code = chartSetting.getStringExtra("stock_id_us");
                if (code == null) {
                    code = PortfolioManager.getInstance().getDefaultCodeFor(getContext(),
                            StockCodes.Market.US);
                } else {
                    code = code.toUpperCase();
                }
                break;
            case 64:
                code = chartSetting.getStringExtra("stock_id_futures");
                // Futures are picked through the index popup, so its arrows start selected and the
                // after-hours toggle is shown.
                setArrowsSelected(indexView, indexArrow, true);
                afterMarketText.setVisibility(View.VISIBLE);
                break;
            case 65:
                // Forex swaps the code input and index button for the forex button and relabels
                // two sub-chart buttons to match the types stored for page 65.
                codeInput.setVisibility(View.GONE);
                indexPopupButton.setVisibility(View.GONE);
                forexPopupButton.setVisibility(View.VISIBLE);
                setArrowsSelected(forexText, forexArrow, true);
                code = chartSetting.getStringExtra("stock_id_forex");
                volPlusText.setText(R.string.sub_chart_kdj);
                turnPlusText.setText(R.string.sub_chart_roc);
                break;
            default:
                code = "00001.HK";
                break;
        }

        // Non-forex codes that symbolManager does not know are completed to the stock code format.
        if (pageId != 65) {
            code = (symbolManager.hasEntry(code)) ? code : StockCodes.completeCode(code);
        }

        AppUtils.logMessage(TAG, "onInitView" + " mCurrentPageId:" + pageId + " mCode:" + code);
        // get screen resolution
        webView.post(() -> measureChartSize());
    }

    /**
     * Runs from a post because the WebView has no size before layout. In landscape the height is
     * forced to equal the width, so a 640 by 360 dp view requests a 640 by 640 image. Returns
     * early while the fragment is detached or being removed.
     */
    private void measureChartSize() {
        if (!isAdded() || isRemoving()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        boolean isLand = AppUtils.isLandscape(getActivity());
        chartHeight = Math.round(webView.getHeight() / density + 0.5f);
        chartWidth = Math.round(webView.getWidth() / density + 0.5f);
        if (isLand) {
            chartHeight = chartWidth;
        }
    }

    /**
     * Index codes move to page 8, or to page 70 with the converted spelling when the code ends in
     * "US". Futures codes move to page 64, and the after-hours toggle takes the shortcut bar's
     * visibility. A code in neither set keeps the old code and page but still refreshes and
     * reloads.
     */
    private void onSymbolSelected(String name, String code) {
        if (symbolManager.hasLabel(code)) {
            afterMarketText.setVisibility(View.GONE);
            this.code = code;
            pageId = 8;
            if (code.endsWith("US")) {
                this.code = convertIndexSymbol(code);
                pageId = 70;
            }
        } else if (symbolManager.hasDescription(code)) {
            afterMarketText.setVisibility(subChartShortcutBar.getVisibility());
            this.code = code;
            pageId = 64;
        }
        setArrowsSelected(indexView, indexArrow, true);
        initState();
        updatePeriodButton();
        saveStockIdAndPage();
        postLoadChart();
    }

    /**
     * Called by the settings dialog; the controls are refreshed from the changed values before the
     * reload.
     */
    private void onSettingsChanged() {
        initState();
        updatePeriodButton();
        postLoadChart();
    }

    /**
     * Only the Done action submits the input, uppercased; other actions return false so the
     * default editor handling still runs.
     */
    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        AppUtils.logMessage(TAG, "setOnEditorActionListener "
                + "i" + i + " keyEvent:" + keyEvent);
        if (i == EditorInfo.IME_ACTION_DONE) {
            AppUtils.hideKeyboard(getContext(), codeInput);
            return onCodeSearchConfirmed(codeInput.getText().toString().toUpperCase());
        }
        return false;
    }

    /**
     * In portrait the input is not focusable (see onBindViews), so taps open the activity's
     * tooltip input, which submits through onCodeSearchConfirmed; in landscape a tap does nothing
     * but hide listPopup.
     */
    private void onCodeInputClick(View view) {
        listPopup.hide();
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            ((MainActivity) getActivity()).showTooltip(codeInput, this::onCodeSearchConfirmed,
                    true, 6,
                    false, null);
        }
    }

    private void onRootClick(View view) {
        listPopup.hide();
    }

    /**
     * The reply arrives in onResponse2 with main flag 204.
     */
    private void requestForexList() {
        Request req = new Request();
        req.addMainFlags(204);
        req.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language",
                2));
        ((MainActivity) getActivity()).sendRequest(req, this);
    }

    /**
     * Three pairs of parallel lists from the forex reply: body, header and message entries. In
     * each pair the same index links a description to its code.
     */
    private ArrayList<String> forexDescs;
    private ArrayList<String> forexIndexes;
    private ArrayList<String> headerDescs;
    private ArrayList<String> headerIndexes;
    private ArrayList<String> messageDescs;
    private ArrayList<String> messageIndexes;

    /**
     * Looks the description up in body, then header, then message entries, and the first hit sets
     * the code. An unknown description still changes the shown text and reloads with the old code.
     */
    private void onSearchResult(String desc) {
        forexText.setText(desc);
        if (forexDescs.contains(desc)) {
            code = forexIndexes.get(forexDescs.indexOf(desc));
        } else if (headerDescs.contains(desc)) {
            code = headerIndexes.get(headerDescs.indexOf(desc));
        } else if (!messageDescs.isEmpty() && messageDescs.contains(desc)) {
            code = messageIndexes.get(messageDescs.indexOf(desc));
        }
        saveStockIdAndPage();
        postLoadChart();
        forexSearchPopup.dismiss();
    }

    /**
     * Only body and header codes count; codes from the message list are not treated as forex here.
     */
    private boolean isForexCode(String code) {
        return (forexIndexes != null) && (headerIndexes != null) &&
                (forexIndexes.contains(code) || headerIndexes.contains(code));
    }

    /**
     * Goes through onReceiveEvent so the button and an incoming event 8 share the same share code.
     */
    private void onShareClick(View view) {
        listPopup.hide();
        onReceiveEvent(8);
    }

    /**
     * Opens the settings dialog through event 74.
     */
    private void onSettingClick(View view) {
        listPopup.hide();
        onReceiveEvent(74);
    }

    /**
     * Adapter clicks pass the item view, which anchors the sub-choice popup.
     */
    private void onPeriodItemClick(View view, int position) {
        onPeriodCategoryClick(view, position);
    }

    @Override
    public void onReceiveEvent(int what) {
        // Events 22 and 32 act as a back key press; 8 shares a snapshot; 54 opens the current
        // stock, converted, on page 2000; 74 opens chart settings. Anything else goes to the base
        // class.
        switch (what) {
            case 22:
            case 32:
                ((MainActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            case 8: {
                // A picture with zero width or height, such as before any content has drawn, is
                // skipped.
                Picture picture = webView.capturePicture();
                if (picture.getWidth() > 0 && picture.getHeight() > 0) {
                    // An ARGB_8888 bitmap uses four bytes per pixel, so a 1080 by 1920 capture
                    // needs about 8.3 MB.
                    Bitmap bmp = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    picture.draw(canvas);
                    File imageFile = Util.saveShareImage(getActivity(), bmp);
                    if (imageFile != null) {
                        // The authority string must match a FileProvider declared in the app
                        // manifest, or getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(getActivity(),
                                "com.valletro.dzh.fileprovider", imageFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // Grants the receiving app read access to the content URI; without it, the
                        // target cannot open the image.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        try {
                            startActivity(Intent.createChooser(shareIntent, getString(
                                    R.string.popup_window_share)));
                        } catch (Exception e) {
                            AppUtils.logThrowable(TAG, e);
                        }
                    }
                }
                break;
            }
            case 54: {
                AppUtils.openStock(requireActivity(), convertIndexSymbol(code));
                ((MainActivity) requireActivity()).openPage(2000);
                break;
            }
            case 74: {
                ChartSettingDialog chartSettingDialog = ChartSettingDialog.newInstance(pageId);
                chartSettingDialog.setOnSettingChangedListener(() -> onSettingsChanged());
                chartSettingDialog.show(getChildFragmentManager(), ChartSettingDialog.TAG);
                break;
            }
            default:
                super.onReceiveEvent(what);
                break;
        }
    }

    /**
     * Reads pageId and code, which onInitView sets, so onViewCreated must have run first; a null
     * code would make the "US" check below throw. The title is left alone on the forex page.
     */
    @Override
    protected void onBindViews(View root) {
        if (pageId != 65) {
            ((MainActivity) getActivity()).setPageTitle(R.string.image_chart_title);
        }
        rootLayout.setOnClickListener(this::onRootClick);
        chartTypePopup = new ChartQuickSettingPopup(getActivity());
        chartOptionRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        listPopup = new OptionPopup((MainActivity) getActivity(), chartOptionView, chartOptionArrow, chartOptionRecycler);
        // Wide viewport with overview mode lets the image page scale to fit the view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setBackgroundColor(getResources().getColor(ThemeResourceSets.blackWhiteTextColors[AppUtils.themeIndex]));
        webView.setOnTouchListener(this::onChartTouch);

        // main chart type
        smaText.setOnClickListener(this::onSmaClick);
        emaText.setOnClickListener(this::onEmaClick);
        bbText.setOnClickListener(this::onBbClick);
        switchMoreIcon.setOnClickListener(this::onSwitchMoreClick);

        String[] ps_labels = getContext().getResources().getStringArray(R.array.period_quick_list);
        // Cleared before refilling, so binding again does not duplicate the period labels.
        periodItems.clear();
        for (String s : ps_labels) {
            TextFlagHolder textFlagHolder = new TextFlagHolder();
            textFlagHolder.setText(s);
            periodItems.add(textFlagHolder);
        }
        periodSubLabels = getContext().getResources().getStringArray(R.array.period_quick_sub_list);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        // Zero values in flexbox mean no wrapping and a row direction, which keeps the period
        // buttons on one line.
        layoutManager.setFlexWrap(0);
        layoutManager.setFlexDirection(0);
        periodRecycler.setLayoutManager(layoutManager);
        periodAdapter = new PeriodTypeAdapter(periodItems);
        periodAdapter.setClickListener(this::onPeriodItemClick);
        periodRecycler.setAdapter(periodAdapter);

        // sub chart
        rsiText.setOnClickListener(this::onRsiClick);
        macdText.setOnClickListener(this::onMacdClick);
        volPlusText.setOnClickListener(this::onVolPlusClick);
        turnPlusText.setOnClickListener(this::onTurnPlusClick);
        fstcText.setOnClickListener(this::onFstcClick);
        dmiText.setOnClickListener(this::onDmiClick);

        indexView.setOnClickListener(this::onIndexClick);

        // index/Forex select
        forexPopupButton.setOnClickListener(this::onForexClick);

        chartTypeIcon.setOnClickListener(this::showChartTypePopup);

        // Portrait routes input through the tooltip; landscape allows typing in place and submits
        // on Done.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            codeInput.setFocusable(false);
            codeInput.setFocusableInTouchMode(false);
            codeInput.setCursorVisible(false);
            codeInput.setOnEditorActionListener(null);
            codeInput.setOnClickListener(this::onCodeInputClick);
        } else {
            codeInput.setFocusable(true);
            codeInput.setFocusableInTouchMode(true);
            codeInput.setCursorVisible(true);
            codeInput.setOnEditorActionListener(this::onEditorAction);
        }

        // Must run after periodAdapter and the listeners exist, since it updates the adapter and
        // button states.
        initState();
        if (shareButton != null) {
            shareButton.setOnClickListener(this::onShareClick);
        }

        if (settingButton != null) {
            settingButton.setOnClickListener(this::onSettingClick);
        }

        String checkCode = code;
        if (code.endsWith("US")) {
            checkCode = convertIndexSymbol(code);
        }
        // The index arrows start selected when the current code, in its converted spelling if it
        // ends in "US", is known to the symbol popup.
        if (symbolManager.hasEntry(checkCode)) {
            setArrowsSelected(indexView, indexArrow, true);
        }
        // Restores the after-hours toggle from the saved setting; missing means off.
        afterMarketText.setSelected(chartSetting.getBooleanExtra("futures_after_hr", false));
        afterMarketText.setText(afterMarketText.isSelected() ? R.string.stock_chart_after_hr_on :
                R.string.stock_chart_after_hr_off);
        afterMarketText.setOnClickListener(this::onAfterHoursClick);
    }

    private TextView afterMarketText;
    /**
     * Toggles the selected state, shows the matching label and saves at once, so the choice
     * survives a restart before the reload.
     */
    private void onAfterHoursClick(View view) {
        listPopup.hide();
        view.setSelected(!view.isSelected());
        afterMarketText.setText(view.isSelected() ? R.string.stock_chart_after_hr_on :
                R.string.stock_chart_after_hr_off);
        chartSetting.putExtra("futures_after_hr", view.isSelected());
        PreferenceStore.saveLandscapeChartSettings(view.getContext(), chartSetting);
        postLoadChart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting this to null makes the next onResume on page 65 request the forex list again.
        forexSearchPopup = null;
    }

    /**
     * Hides both popups so they do not stay on screen after the page leaves.
     */
    @Override
    public void onPause() {
        super.onPause();
        listPopup.hide();
        if (symbolManager.isShowing()) {
            symbolManager.dismiss();
        }
    }

    /**
     * Only page 65 requests the list, and only while no popup exists, so one request is made per
     * view life.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((pageId == 65)
                && (forexSearchPopup == null)) {
            requestForexList();
        }
    }

    @Override
    public int getDefaultOrientation() {
        return 2;
    }

    /**
     * Only looks up views; listeners are attached later in onBindViews.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_chart, container, false);
        rootLayout = view.findViewById(R.id.layout_image_chart);
        webView = view.findViewById(R.id.web_view);
        chartTypeIcon = view.findViewById(R.id.image_view_main_chart_type);
        smaText = view.findViewById(R.id.text_view_sma);
        emaText = view.findViewById(R.id.text_view_ema);
        bbText = view.findViewById(R.id.text_view_bb);
        switchMoreIcon = view.findViewById(R.id.text_view_switch_more);
        switchMoreArrow = view.findViewById(R.id.text_view_switch_more_arrow);
        periodRecycler = view.findViewById(R.id.rv_period_type);
        codeInput = view.findViewById(R.id.text_view_input);
        indexView = view.findViewById(R.id.text_view_index);
        indexArrow = view.findViewById(R.id.text_view_index_arrow);
        periodTypeText = view.findViewById(R.id.text_view_period_type);
        rsiText = view.findViewById(R.id.text_view_rsi);
        macdText = view.findViewById(R.id.text_view_macd);
        fstcText = view.findViewById(R.id.text_view_fstc);
        volPlusText = view.findViewById(R.id.text_view_vol_plus);
        turnPlusText = view.findViewById(R.id.text_view_turn_plus);
        dmiText = view.findViewById(R.id.text_view_dmi);
        shareButton = view.findViewById(R.id.text_view_share);
        settingButton = view.findViewById(R.id.text_view_setting);
        subChartShortcutBar = view.findViewById(R.id.layout_sub_chart_1_shortcut_bar);
        afterMarketText = view.findViewById(R.id.text_view_after_market);
        indexPopupButton = view.findViewById(R.id.layout_index_popup_btn);
        forexPopupButton = view.findViewById(R.id.layout_forex_popup_btn);
        forexText = view.findViewById(R.id.text_view_forex);
        forexArrow = view.findViewById(R.id.text_view_forex_arrow);
        chartOptionView = view.findViewById(R.id.view_image_chart_option);
        chartOptionArrow = view.findViewById(R.id.image_view_arrow_up);
        chartOptionRecycler = view.findViewById(R.id.rv_chart_option);
        return view;
    }

    @Override
    protected void onViewCreated(View contentView) {
        onInitView(contentView);
    }

    /**
     * No request is built for any event id; the only request this fragment sends is the forex list
     * from requestForexList.
     */
    @Override
    protected Request createRequest(int evId) {
        return null;
    }

    @Override
    public void onResponse2(Response response) {
        // Anything but status 0 is ignored, including a missing status, which reads as 5; such
        // replies never reach the base class.
        if (response.getIntExtra("status", 5) != 0) {
            return;
        }
        final Request request = response.getParcelableExtra("request");
        final int flags = request.getMainFlags();
        if (flags == 204) {
            // Each list is cleared before filling, so a new reply replaces the old entries rather
            // than adding to them; a missing section leaves its pair empty.
            forexDescs.clear();
            forexIndexes.clear();
            final ArrayList<Forex> bodyList = response
                    .getParcelableArrayListExtra("body");
            if (bodyList != null) {
                for (int i = 0; i < bodyList.size(); i++) {
                    forexDescs.add((bodyList.get(i)).getStringExtra("desp"));
                    forexIndexes.add((bodyList.get(i)).getStringExtra("index"));
                }
            }
            headerDescs.clear();
            headerIndexes.clear();
            final ArrayList<Forex> headerList = response
                    .getParcelableArrayListExtra("header");
            if (headerList != null) {
                for (int i = 0; i < headerList.size(); i++) {
                    headerDescs.add((headerList.get(i)).getStringExtra("desp"));
                    headerIndexes.add((headerList.get(i)).getStringExtra("index"));
                }
            }

            messageDescs.clear();
            messageIndexes.clear();
            final ArrayList<Forex> messageList = response.getParcelableArrayListExtra("message");
            if (messageList != null) {
                for (int i = 0; i < messageList.size(); i++) {
                    messageDescs.add((messageList.get(i)).getStringExtra("desp"));
                    messageIndexes.add((messageList.get(i)).getStringExtra("index"));
                }
            }
            // Built only after all three pairs are filled, with header and body descriptions as
            // the main lists and message descriptions as the extra items.
            forexSearchPopup = new ChartIndexPopup(requireActivity(), headerDescs, forexDescs, codeCallback);
            forexSearchPopup.setOthersItems(messageDescs);
            // Shows the description for the current code, searching body, header, then message
            // entries; a code found in none leaves the text unchanged.
            if (forexIndexes.contains(code)) {
                forexText.setText(forexDescs.get(forexIndexes.indexOf(code)));
            } else if (headerIndexes.contains(code)) {
                forexText.setText(headerDescs.get(headerIndexes.indexOf(code)));
            } else if (!messageDescs.isEmpty() && messageIndexes.contains(code)) {
                forexText.setText(messageDescs.get(messageIndexes.indexOf(code)));
            }
        }
        super.onResponse2(response);
    }

    /**
     * Reports a view only when the code changes, ignoring case; onInitView resets lastCode so the
     * first load of a new view reports. Type is chosen in order forex, future, index, then stock,
     * so a code in both forex and futures sets counts as forex; a stock gives "stock_" plus the
     * code.
     */
    public void trackChartView() {
        if (!code.equalsIgnoreCase(lastCode)) {
            lastCode = code;
            String pageType = null;
            if (isForexCode(code)) {
                pageType = "forex";
            } else if (symbolManager.hasDescription(code)) {
                pageType = "future";
            } else if (symbolManager.hasLabel(code)) {
                pageType = "indices";
            } else {
                pageType = "stock";
            }
            ((MainActivity) getActivity()).runIssuerScript(true, "chart", "image", pageType + "_" + code);
        }
    }
}
