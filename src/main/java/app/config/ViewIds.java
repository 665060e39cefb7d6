/*
 * Gathers the view ids of the chart screen under one class, each field holding the matching R.id
 * value, so screen code can look views up through these names. The class holds only static ints
 * and a private constructor, so it keeps no state and needs no calls in any order.
 */
package app.config;

import com.valletro.dzh.R;

/**
 * View ids of the chart screen.
 */
public final class ViewIds {
    /**
     * Each value is an id assigned by the Android resource build and can change between builds, so
     * compare it with view ids at run time but never store the number or write it out as a
     * literal.
     */
    public static final int appHeader = R.id.appHeader;
    public static final int backButton = R.id.backButton;
    public static final int chartContainer = R.id.chartContainer;
    public static final int chartLayout = R.id.chartLayout;
    public static final int chartTypeButton = R.id.chartTypeButton;
    public static final int closeText = R.id.closeText;
    public static final int collapseArrow = R.id.collapseArrow;
    public static final int dateText = R.id.dateText;
    public static final int highText = R.id.highText;
    public static final int legendName = R.id.legendName;
    public static final int legendToggleButton = R.id.legendToggleButton;
    public static final int legendValue = R.id.legendValue;
    public static final int loadingView = R.id.loadingView;
    public static final int lowText = R.id.lowText;
    /**
     * The main chart ids form a set of six: container, holder, indicator button, settings button,
     * legend and vertical legend. Each sub chart below repeats the same six roles, with the chart
     * number in each name.
     */
    public static final int mainChartContainer = R.id.mainChartContainer;
    public static final int mainChartHolder = R.id.mainChartHolder;
    public static final int mainIndicatorButton = R.id.mainIndicatorButton;
    public static final int mainIndicatorSettingsButton = R.id.mainIndicatorSettingsButton;
    public static final int mainLegend = R.id.mainLegend;
    public static final int mainVerticalLegend = R.id.mainVerticalLegend;
    public static final int newsButton = R.id.newsButton;
    public static final int openText = R.id.openText;
    public static final int periodButton = R.id.periodButton;
    public static final int placeholderView = R.id.placeholderView;
    public static final int pointerButton = R.id.pointerButton;
    public static final int pointerLine = R.id.pointerLine;
    public static final int rangeEndText = R.id.rangeEndText;
    public static final int rangeStartText = R.id.rangeStartText;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int screenshotButton = R.id.screenshotButton;
    public static final int scrollBottomButton = R.id.scrollBottomButton;
    public static final int scrollToLatestButton = R.id.scrollToLatestButton;
    public static final int scrollView = R.id.scrollView;
    public static final int stickyHeader = R.id.stickyHeader;
    public static final int stickyToggle = R.id.stickyToggle;
    public static final int stockCodeInput = R.id.stockCodeInput;
    public static final int stockSearchButton = R.id.stockSearchButton;
    /**
     * Sub charts 1 to 3 each have exactly six ids here, and no id is derived from the chart
     * number, so a further sub chart would need its own six entries and matching views.
     */
    public static final int subChart1Container = R.id.subChart1Container;
    public static final int subChart1Holder = R.id.subChart1Holder;
    public static final int subChart1IndicatorButton = R.id.subChart1IndicatorButton;
    public static final int subChart1Legend = R.id.subChart1Legend;
    public static final int subChart1SettingsButton = R.id.subChart1SettingsButton;
    public static final int subChart1VerticalLegend = R.id.subChart1VerticalLegend;
    public static final int subChart2Container = R.id.subChart2Container;
    public static final int subChart2Holder = R.id.subChart2Holder;
    public static final int subChart2IndicatorButton = R.id.subChart2IndicatorButton;
    public static final int subChart2Legend = R.id.subChart2Legend;
    public static final int subChart2SettingsButton = R.id.subChart2SettingsButton;
    public static final int subChart2VerticalLegend = R.id.subChart2VerticalLegend;
    public static final int subChart3Container = R.id.subChart3Container;
    public static final int subChart3Holder = R.id.subChart3Holder;
    public static final int subChart3IndicatorButton = R.id.subChart3IndicatorButton;
    public static final int subChart3Legend = R.id.subChart3Legend;
    public static final int subChart3SettingsButton = R.id.subChart3SettingsButton;
    public static final int subChart3VerticalLegend = R.id.subChart3VerticalLegend;
    public static final int titleText = R.id.titleText;

    /**
     * The private constructor keeps the class from being instantiated. A renamed or removed id in
     * the layouts breaks compilation of the field that reads it.
     */
    private ViewIds() {
    }
}
