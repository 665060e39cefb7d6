/*
 * Builds and caches one process-wide object that turns the app's localized string-array resources
 * into chart enum arrays and icon ID arrays. loadResources(Context) must run before getInstance().
 * It builds a fresh object when none exists or when AadcSettings.currentGeneration differs from
 * the generation the cached object recorded. The constructor reads each label array and fills a
 * parallel array of the same length by comparing each label with single string resources, so entry
 * i of intervals, maTypes or indicatorTypes describes label i. Chart style names are looked up in
 * ChartStyleTable to pick their primary and secondary icon IDs.
 */
package app.aadc;

import android.content.Context;
import app.chart.combined.CombinedChart;
import app.chart.combined.IndicatorChart;

public class AadcConfigLoader {
    /**
     * The cached object; a reload replaces it as a whole, and both static methods read or write it
     * only under the class lock.
     */
    private static AadcConfigLoader instance;
    public String[] altIntervalLabels;
    /**
     * Parallel to altIntervalLabels; an entry stays null when its label matches none of the period
     * strings.
     */
    public CombinedChart.Period[] altIntervals;
    public String[] chartStyleNames;
    /**
     * Primary icon ID for each entry of chartStyleNames, taken from ChartStyleTable.primaryIconIds
     * at the matching index.
     */
    public int[] chartStyleResIds;
    public String[] indicatorLabels;
    public String[] indicatorParams;
    /**
     * Parallel to indicatorLabels; an entry stays null where its label matches no known indicator
     * string.
     */
    public IndicatorChart.SubIndicatorType[] indicatorTypes;
    public String[] intervalLabels;
    public CombinedChart.Period[] intervals;
    public String[] maPeriodNames;
    public String[] maTypeLabels;
    /**
     * Parallel to maTypeLabels; an entry stays null where its label matches no known
     * moving-average string.
     */
    public IndicatorChart.OverlayType[] maTypes;
    /**
     * Captured from the generation when the object is created; loadResources compares it with the
     * current generation to detect stale data.
     */
    public int loadedVersion = AadcSettings.currentGeneration;
    /**
     * Secondary icon ID per chart style, at the same index as chartStyleNames and
     * chartStyleResIds.
     */
    public int[] chartStyleIconIds;

    // Reloads when nothing is loaded yet or the settings generation has changed
    public static void loadResources(Context context){
        // Both static methods lock the class object, so getInstance never returns a reference
        // while a reload is assigning it. Two concurrent loads build only one object per
        // generation, because the second caller sees a matching loadedVersion.
        synchronized (AadcConfigLoader.class){
            if (instance == null){
                instance = new AadcConfigLoader(context);
            } else if (instance.loadedVersion != AadcSettings.currentGeneration){
                instance = new AadcConfigLoader(context);
            }
        }
    }

    public static AadcConfigLoader getInstance() {
        synchronized (AadcConfigLoader.class){
            // There is no generation check here, so the returned object may describe an older
            // generation until loadResources runs again.
            if (instance == null){
                throw new IllegalStateException("AADCConfigLoader do not load res yet, Call #loadResources(Context) first");
            }
            return instance;
        }
    }

    private AadcConfigLoader(Context context){
        // Labels come from the resources of context, and every comparison below uses
        // context.getString on the same context, so both sides of each comparison are resolved in
        // the same locale.
        this.intervalLabels = context.getResources().getStringArray(ArrayIds.chart_intervals);
        this.altIntervalLabels = context.getResources().getStringArray(ArrayIds.chart_intervals_alt);
        // Both period arrays are sized from their label arrays, so the length check in
        // mapIntervals passes for both calls.
        this.intervals = new CombinedChart.Period[this.intervalLabels.length];
        this.altIntervals = new CombinedChart.Period[this.altIntervalLabels.length];
        this.mapIntervals(context, this.intervalLabels, this.intervals);
        this.mapIntervals(context, this.altIntervalLabels, this.altIntervals);
        this.maTypeLabels = context.getResources().getStringArray(ArrayIds.ma_types);
        // Period names are kept as raw strings; nothing here parses them.
        this.maPeriodNames = context.getResources().getStringArray(ArrayIds.ma_periods);
        this.maTypes = new IndicatorChart.OverlayType[this.maTypeLabels.length];

        int i;
        // The first matching branch wins, and a label that matches none leaves maTypes[i] null.
        // Example: labels [text of ma_na, text of ma_ema] give [NA, EMA].
        for(i = 0; i < this.maTypeLabels.length; ++i) {
            if (this.maTypeLabels[i].equals(context.getString(ChartStrings.ma_na))) {
                this.maTypes[i] = IndicatorChart.OverlayType.NA;
            } else if (this.maTypeLabels[i].equals(context.getString(ChartStrings.ma_sma))) {
                this.maTypes[i] = IndicatorChart.OverlayType.SMA;
            } else if (this.maTypeLabels[i].equals(context.getString(ChartStrings.ma_ema))) {
                this.maTypes[i] = IndicatorChart.OverlayType.EMA;
            } else if (this.maTypeLabels[i].equals(context.getString(ChartStrings.ma_wma))) {
                this.maTypes[i] = IndicatorChart.OverlayType.WMA;
            } else if (this.maTypeLabels[i].equals(context.getString(ChartStrings.ma_sar))) {
                this.maTypes[i] = IndicatorChart.OverlayType.SAR;
            } else if(this.maTypeLabels[i].equals(context.getString(ChartStrings.ma_bollinger))) {
                this.maTypes[i] = IndicatorChart.OverlayType.BOLLINGER;
            }
        }
        this.indicatorLabels = context.getResources().getStringArray(ArrayIds.indicators);
        // Indicator parameter strings are kept as raw strings alongside the labels.
        this.indicatorParams = context.getResources().getStringArray(ArrayIds.indicator_params);
        this.indicatorTypes = new IndicatorChart.SubIndicatorType[this.indicatorLabels.length];
        // Reuses i and follows the same first-match rule as the moving-average loop; unmatched
        // labels leave their slot null.
        for(i = 0; i < this.indicatorLabels.length; ++i) {
            if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_volume))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.VOLUME;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_turnover))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.TURNOVER;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_rsi))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.RSI;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_macd))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.MACD;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_fast_stc))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.FAST_STC;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_slow_stc))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.SLOW_STC;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_william_pct_r))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.WILLIAM_PCT_R;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_mtm))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.MTM;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_roc))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.ROC;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_obv))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.OBV;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_dmi))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.DMI;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_volume_plus))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.VOLUME_PLUS;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_turnover_plus))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.TURNOVER_PLUS;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_pvt))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.PVT;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_kdj))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.KDJ;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_bias))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.BIAS;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_psy))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.PSY;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_trix))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.TRIX;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_chaikin))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.CHAIKIN;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_cmf))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.CMF;
            } else if(this.indicatorLabels[i].equals(context.getString(ChartStrings.indicator_ult))) {
                this.indicatorTypes[i] = IndicatorChart.SubIndicatorType.ULT;
            }
        }
        // Style names are not compared with string resources. They are matched against the fixed
        // labels in ChartStyleTable.
        this.chartStyleNames = context.getResources().getStringArray(ArrayIds.chart_styles);
        this.chartStyleResIds = new int[this.chartStyleNames.length];
        this.chartStyleIconIds = new int[this.chartStyleNames.length];
        for(i = 0; i < this.chartStyleNames.length; ++i){
            // indexOf compares with equals, so a style name must match a ChartStyleTable label
            // exactly, including case. For example, "OHLC" gives index 2 and picks the third
            // primary and secondary icon IDs.
            String tempChartName = this.chartStyleNames[i];
            int indexTemp = indexOf(ChartStyleTable.chartStyleLabels, tempChartName);
            this.chartStyleResIds[i] = ChartStyleTable.primaryIconIds[indexTemp];
            this.chartStyleIconIds[i] = ChartStyleTable.secondaryIconIds[indexTemp];

        }
    }
    /**
     * Returns the first index whose element equals value. It returns -1 for a null or empty array,
     * for no match, or when value's class differs from the first element's. A null value or null first
     * element throws NullPointerException, and so does a later null element when the loop reaches
     * it.
     */
    public static int indexOf(Object[] array, Object value) {
        if(array != null && array.length != 0) {
            if(!array[0].getClass().equals(value.getClass())) {
                return -1;
            } else {
                // Example: array {"a","b"} with value "b" passes the class check, fails on index 0
                // and returns 1.
                for(int i = 0; i < array.length; ++i) {
                    if(array[i].equals(value)) {
                        return i;
                    }
                }
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Writes into the caller's intervals array the Period for the label at the same index, and
     * returns without writing if the two lengths differ. Each label is compared with the period
     * strings in order, the first match wins, and an unmatched label leaves its slot null.
     * Example: labels [text of period_5min, text of period_1day] give [_5MIN, _1DAY].
     */
    private void mapIntervals(Context context, String[] labels,
                              CombinedChart.Period[] intervals){
        if(intervals.length != labels.length){
            return;
        }
        for(int i = 0; i < labels.length; i++){
            if(context.getString(ChartStrings.period_1min).equals(labels[i])){
                intervals[i] = CombinedChart.Period._1MIN;
            } else if(context.getString(ChartStrings.period_2min).equals(labels[i])){
                intervals[i] = CombinedChart.Period._2MIN;
            } else if(context.getString(ChartStrings.period_3min).equals(labels[i])){
                intervals[i] = CombinedChart.Period._3MIN;
            } else if(context.getString(ChartStrings.period_5min).equals(labels[i])){
                intervals[i] = CombinedChart.Period._5MIN;
            } else if(context.getString(ChartStrings.period_10min).equals(labels[i])){
                intervals[i] = CombinedChart.Period._10MIN;
            } else if(context.getString(ChartStrings.period_15min).equals(labels[i])){
                intervals[i] = CombinedChart.Period._15MIN;
            } else if(context.getString(ChartStrings.period_30min).equals(labels[i])){
                intervals[i] = CombinedChart.Period._30MIN;
            } else if(context.getString(ChartStrings.period_1hr).equals(labels[i])){
                intervals[i] = CombinedChart.Period._1HR;
            } else if(context.getString(ChartStrings.period_1day).equals(labels[i])){
                intervals[i] = CombinedChart.Period._1DAY;
            } else if(context.getString(ChartStrings.period_1week).equals(labels[i])){
                intervals[i] = CombinedChart.Period._1WEEK;
            } else if(context.getString(ChartStrings.period_1month).equals(labels[i])){
                intervals[i] = CombinedChart.Period._1MONTH;
            } else if (context.getString(ChartStrings.period_5days).equals(labels[i])){
                intervals[i] = CombinedChart.Period._5DAYS;
            } else if (context.getString(ChartStrings.period_intraday).equals(labels[i])){
                intervals[i] = CombinedChart.Period.INTRA_DAY;
            }
        }

    }

}
