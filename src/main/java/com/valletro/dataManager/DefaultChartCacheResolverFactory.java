/*
 * Builds the ordered list of chart cache layers for the cache engine. These are file-backed LRU
 * caches for minute, daily and tick trade data and their indicators, plus views and composite
 * caches that wrap them. Most layers take their entry count, purge ratios and time-window policy
 * from the config map under the "mdf.chart" prefix, through the inherited read helpers and with
 * fixed defaults when a key is absent. Every layer that takes a supplier gets one shared supplier
 * returning the engine's layer 0, so layer 0 must exist before createLayers runs. createLayers
 * first registers an indicator master for the HK market in the current app registry.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import app.chart.ChartModel;
import app.chart.transform.PeriodCodes;
import app.columns.WatchlistColumnConfig;
import app.model2.CountedModel;
import app.model2.AbstractDataStore;
import app.params.Criteria;
import chart.ModelCache;
import com.valletro.struc.Market;
import com.valletro.struc.idata2.TimedChartInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DefaultChartCacheResolverFactory extends MDFCacheResolverFactoryBase<CountedModel, Criteria> {

    /**
     * Reads seven settings for the named layer. It returns the shared default policy unless
     * realtimeFilledBlocks, realtimeEmptyBlocks, both period counts and both units all resolve;
     * historicalBlocks alone may stay -1. Example: maxBlocks=5, extraTickSize=2, minInterval=1,
     * maxInterval=3 and both units blank gives a ChartTimeAdjustingCache whose two unit fields are
     * Calendar.DAY_OF_MONTH, while leaving out maxInterval yields the default policy.
     */
    private AbstractFileCacheResolver.CachePolicy buildChartConfig(Map<Object, Object> map, String name) {
        // The name is lower-cased before lookup, so callers may pass it in any case and still
        // reach the same keys.
        String key = name.toLowerCase();
        int historicalBlocks = readInt(map, "mdf.chart", key, "minBlocks", -1);
        int realtimeEmptyBlocks = readInt(map, "mdf.chart", key, "extraTickSize", -1);
        int realtimeFilledBlocks = readInt(map, "mdf.chart", key, "maxBlocks", -1);
        String blockUnit = readString(map, "mdf.chart", key, "blockUnit");
        int realtimePeriods = readInt(map, "mdf.chart", key, "maxInterval", -1);
        int historicalPeriods = readInt(map, "mdf.chart", key, "minInterval", -1);
        String intervalUnit = readString(map, "mdf.chart", key, "intervalUnit");
        int fillUnit = parseTimeUnit(blockUnit);
        int loadUnit = parseTimeUnit(intervalUnit);
        return ((realtimeFilledBlocks == -1 || realtimeEmptyBlocks == -1
                || historicalPeriods == -1 || realtimePeriods == -1
                || fillUnit == -1 || loadUnit == -1) ?
                AbstractFileCacheResolver.CachePolicy.getDefault()
                : new ChartTimeAdjustingCache(fillUnit, realtimeFilledBlocks, historicalBlocks,
                loadUnit, realtimePeriods, historicalPeriods, realtimeEmptyBlocks));
    }

    /**
     * Clamps the configured entry count to at least 1, so cacheSize=0 or a negative value still
     * gives a one-entry cache.
     */
    private int getCacheSize(Map<Object, Object> map, String name) {
        return Math.max(1, readInt(map, "mdf.chart", name.toLowerCase(), "cacheSize", 1));
    }

    /**
     * Both purge ratios default to 1 when the key is absent.
     */
    private float getMaxPurgeRatio(Map<Object, Object> map, String name) {
        return readFloat(map, "mdf.chart", name.toLowerCase(), "maxPurgeRatio", 1f);
    }

    private float getMinPurgeRatio(Map<Object, Object> map, String name) {
        return readFloat(map, "mdf.chart", name.toLowerCase(), "minPurgeRatio", 1f);
    }

    // Maps a unit name to a Calendar field; a missing unit means days.
    private int parseTimeUnit(String unit) {
        // Any unit that matches no branch returns -1, which buildChartConfig treats as unusable
        // and answers with the default policy.
        return com.valletro.util.Strings.isNullOrEmptyString(unit) || unit.equalsIgnoreCase("") ? Calendar.DAY_OF_MONTH
                : unit.equals("") ? Calendar.MONTH
                : unit.equals("") ? Calendar.YEAR
                : unit.equals("") ? Calendar.MINUTE
                : -1;
    }

    /**
     * Builds leaf caches first and then the views and composite caches that take them as
     * constructor arguments, so each wrapper receives already-built caches. Each block re-reads
     * size and ratios just before its layer. Afterwards every returned layer is given its own
     * number through clearId.
     */
    @Override
    public ArrayList<CacheEngine.CacheLayer<? extends CountedModel, ? extends Criteria>> createLayers(CacheEngine cacheEngine, Map<Object, Object> config) {
        registerIndicatorMaster();
        String mdfRoot = this.getCacheRoot(config);
        // The supplier captures layer 0 once, and the same instance is handed to the caches and
        // set as the callback on the views below, so they all resolve to that one root layer.
        final CacheEngine.CacheLayer rootCache = cacheEngine.getLayer(0);
        AbstractCacheResolver.Supplier handlerContainer = new AbstractCacheResolver.Supplier() {

            @Override
            public Object get() {
                return rootCache;
            }
        };
        int size;
        float lower;
        float upper;
        AbstractFileCacheResolver.CachePolicy policy;


        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        // rawTrades is used later as an added cache of two views and as the source of
        // realtimeBaseData, so it has to be built before them.
        LruCache2 rawTrades = new LruCache2(
                new AbstractChartCache.TradeDayStockCache(
                        "", mdfRoot + "/rt/min/", policy, 1, handlerContainer), size, true);
        rawTrades.setMinPurgeRatio(lower);
        rawTrades.setMaxPurgeRatio(upper);

        // One namer instance is shared by historicalMins and historicalMinIndicators, both rooted
        // at mdfRoot + "/his/min/".
        final AbstractChartCache.FilePathNamer rootFileName = new AbstractChartCache.FilePathNamer();
        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        LruCache2 historicalMins = new LruCache2(
                new AbstractChartCache.StockDataCache(
                        "", mdfRoot + "/his/min/", rootFileName, policy, 1, handlerContainer), size, true);
        historicalMins.setMinPurgeRatio(lower);
        historicalMins.setMaxPurgeRatio(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        LruCache2 rawMins = new LruCache2(
                new AbstractChartCache.StockDataCache(
                        "", mdfRoot + "/his/min/", policy, 1, handlerContainer), size, true);
        rawMins.setMinPurgeRatio(lower);
        rawMins.setMaxPurgeRatio(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        // realtimeMinIndicators is later wrapped by mins, added to the minute indicator view and
        // used to build the five-minute indicator cache, so it must exist before those three.
        LruCache2 realtimeMinIndicators = new LruCache2(
                new AbstractChartCache.ComputedIndicatorCache(
                        "", mdfRoot + "/rt/min/", new AbstractChartCache.ChartKeyResolver(), policy, 3, handlerContainer), size, true);
        realtimeMinIndicators.setMinPurgeRatio(lower);
        realtimeMinIndicators.setMaxPurgeRatio(lower);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        LruCache2 historicalMinIndicators = new LruCache2(
                new AbstractChartCache.IndicatorCache(
                        "", mdfRoot + "/his/min/", rootFileName, policy, 3), size, true);
        historicalMinIndicators.setMinPurgeRatio(lower);
        historicalMinIndicators.setMaxPurgeRatio(lower);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        LruCache2 minIndicators = new LruCache2(
                new AbstractChartCache.IndicatorCache(
                        "", mdfRoot + "/his/min/",
                        new AbstractChartCache.ChartKeyResolver(),
                        policy, 3, handlerContainer), size, true);
        minIndicators.setMinPurgeRatio(lower);
        minIndicators.setMaxPurgeRatio(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        // mins combines the realtime and historical minute indicator caches built just above.
        ChartInfoCache.SimpleChartCache mins = new ChartInfoCache.SimpleChartCache("", realtimeMinIndicators, historicalMinIndicators);
        mins.setHighWater(lower);
        mins.setHighWater(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        // Composes raw trades, historical minutes and the combined indicator cache mins into one
        // chart cache, with the shared supplier.
        ChartInfoCache.ExtendedChartCache realtimeMinCharts = new ChartInfoCache.ExtendedChartCache("", rawTrades, historicalMins, mins, handlerContainer);
        realtimeMinCharts.setHighWater(lower);
        realtimeMinCharts.setLowWater(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        // This view is built around rawMins and also reaches rawTrades through addCache; the other
        // views follow the same constructor-plus-addCache pattern.
        SimpleSecurityView realtimeHighFreqCharts = new SimpleSecurityView("", size, rawMins);
        realtimeHighFreqCharts.setCallback(handlerContainer);
        realtimeHighFreqCharts.addCache(rawTrades);
        realtimeHighFreqCharts.setHighWater(lower);
        realtimeHighFreqCharts.setLowWater(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        ChartViewBase.IndicatorChartView realtimeMinutelyIndicators = new ChartViewBase.IndicatorChartView("", size, minIndicators);
        realtimeMinutelyIndicators.setCallback(handlerContainer);
        realtimeMinutelyIndicators.addCache(realtimeMinIndicators);
        realtimeMinutelyIndicators.setHighWater(lower);
        realtimeMinutelyIndicators.setLowWater(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        // The daily trade cache is rooted at mdfRoot itself, since the appended suffix is empty.
        LruCache2 rawDailyTrades = new LruCache2(
                new AbstractChartCache.StockDataCache(
                        "", mdfRoot + "",
                        policy, 14, handlerContainer), size, true);
        rawDailyTrades.setMinPurgeRatio(lower);
        rawDailyTrades.setMaxPurgeRatio(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        // Wraps rawTrades directly and has no LRU size or purge settings of its own.
        AbstractCacheResolver realtimeBaseData = new AbstractChartCache.FiveMinStockCache(rawTrades);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        SimpleSecurityView realtimeIndicators = new SimpleSecurityView("", size, rawDailyTrades);
        realtimeIndicators.setCallback(handlerContainer);
        realtimeIndicators.addCache(realtimeBaseData);
        realtimeIndicators.setHighWater(lower);
        realtimeIndicators.setLowWater(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        LruCache2 dailyRealtimeIndicators = new LruCache2(
                new AbstractChartCache.IndicatorCache(
                        "", mdfRoot + "",
                        new AbstractChartCache.ChartKeyResolver(), policy, 14, handlerContainer), size, true);
        dailyRealtimeIndicators.setMinPurgeRatio(lower);
        dailyRealtimeIndicators.setMaxPurgeRatio(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        ChartViewBase.IndicatorChartView realtimeDailyIndicators = new ChartViewBase.IndicatorChartView("", size, dailyRealtimeIndicators);
        realtimeDailyIndicators.setCallback(handlerContainer);
        // The five-minute indicator cache is built inline from realtimeMinIndicators and is not
        // itself added to the returned list.
        realtimeDailyIndicators.addCache(new AbstractChartCache.FiveMinIndicatorCache(realtimeMinIndicators));
        realtimeDailyIndicators.setHighWater(lower);
        realtimeDailyIndicators.setLowWater(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        LruCache2 staleDailyTrades = new LruCache2(
                new AbstractChartCache.StaleStockCache(
                        "", mdfRoot + "/rt/daily/", policy, 56, handlerContainer), size, true);
        staleDailyTrades.setMinPurgeRatio(lower);
        staleDailyTrades.setMaxPurgeRatio(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        LruCache2 dailyTrades = new LruCache2(
                new AbstractChartCache.StockDataCache(
                        "", mdfRoot + "/his/daily/", policy, 56, handlerContainer), size, true);
        dailyTrades.setMinPurgeRatio(lower);
        dailyTrades.setMaxPurgeRatio(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        // dailyCharts pairs historical daily trades with the stale daily cache rooted at mdfRoot +
        // "/rt/daily/".
        SimpleSecurityView dailyCharts = new SimpleSecurityView("", size, dailyTrades);
        dailyCharts.setCallback(handlerContainer);
        dailyCharts.addCache(staleDailyTrades);
        dailyCharts.setHighWater(lower);
        dailyCharts.setLowWater(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        AbstractCacheResolver staleDailyIndicators = new LruCache2(
                new AbstractChartCache.StaleIndicatorCache(
                        "", mdfRoot + "/rt/daily/", new AbstractChartCache.ChartKeyResolver(), policy, 56, handlerContainer), size, true);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        policy = buildChartConfig(config, "");
        AbstractCacheResolver dailyIndicators = new LruCache2(
                new AbstractChartCache.IndicatorCache(
                        "", mdfRoot + "/his/daily/",
                        new AbstractChartCache.ChartKeyResolver(), policy, 56, handlerContainer), size, true);
        dailyTrades.setMinPurgeRatio(lower);
        dailyTrades.setMaxPurgeRatio(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        ChartViewBase.IndicatorChartView realtimeHistoricalDailyIndicators = new ChartViewBase.IndicatorChartView("", size, dailyIndicators);
        realtimeHistoricalDailyIndicators.setCallback(handlerContainer);
        realtimeHistoricalDailyIndicators.addCache(staleDailyIndicators);
        realtimeHistoricalDailyIndicators.setHighWater(lower);
        realtimeHistoricalDailyIndicators.setLowWater(upper);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        // policy is not rebuilt in this block, so staleTicks receives the policy built for
        // dailyIndicators.
        LruCache2 staleTicks = new LruCache2(
                new AbstractChartCache.StaleStockCache(
                        "", mdfRoot + "/rt/tick/", policy, 0, handlerContainer), size, true);
        staleTicks.setMinPurgeRatio(lower);
        staleTicks.setMaxPurgeRatio(upper);
        staleTicks.clearId(63);

        size = getCacheSize(config, "");
        lower = getMinPurgeRatio(config, "");
        upper = getMaxPurgeRatio(config, "");
        // tickView wraps staleTicks and, like staleTicks, is numbered at once, while the other
        // layers are numbered together below.
        AbstractCacheResolver tickView = new ChartViewBase.SecurityChartView("", size, staleTicks);
        tickView.clearId(10);

        // The numbers given to the layers are all distinct across the returned list.
        rawTrades.clearId(50);
        historicalMins.clearId(51);
        rawMins.clearId(52);
        realtimeMinIndicators.clearId(56);
        historicalMinIndicators.clearId(69);
        minIndicators.clearId(68);
        realtimeMinCharts.clearId(3);
        realtimeHighFreqCharts.clearId(2);
        mins.clearId(6);
        realtimeMinutelyIndicators.clearId(70);
        rawDailyTrades.clearId(53);
        realtimeBaseData.clearId(57);
        realtimeIndicators.clearId(4);
        dailyRealtimeIndicators.clearId(58);
        realtimeDailyIndicators.clearId(7);
        staleDailyTrades.clearId(54);
        dailyTrades.clearId(55);
        dailyCharts.clearId(5);
        staleDailyIndicators.clearId(59);
        dailyIndicators.clearId(60);
        realtimeHistoricalDailyIndicators.clearId(8);

        // List order is the order in which the engine receives the layers, and it differs from
        // build order: rawMins comes before historicalMins here. The capacity argument only
        // presizes the array, and the list grows to hold all 23 entries.
        ArrayList list = new ArrayList<>(13);
        list.add(rawTrades);
        list.add(rawMins);
        list.add(historicalMins);
        list.add(realtimeMinCharts);
        list.add(realtimeHighFreqCharts);
        list.add(realtimeMinIndicators);
        list.add(minIndicators);
        list.add(historicalMinIndicators);
        list.add(mins);
        list.add(realtimeMinutelyIndicators);
        list.add(rawDailyTrades);
        list.add(realtimeBaseData);
        list.add(realtimeIndicators);
        list.add(dailyRealtimeIndicators);
        list.add(realtimeDailyIndicators);
        list.add(staleDailyTrades);
        list.add(dailyTrades);
        list.add(dailyCharts);
        list.add(staleDailyIndicators);
        list.add(dailyIndicators);
        list.add(realtimeHistoricalDailyIndicators);
        list.add(staleTicks);
        list.add(tickView);
        return list;
    }

    /**
     * Time-window policy that lets the base class extend a model's window first and then may cut
     * the model off at a computed point in time.
     */
    private static class ChartTimeAdjustingCache<I extends TimedChartInfo, T extends ChartModel<I>> extends AbstractFileCacheResolver.CachePolicy<I, T> {

        ChartTimeAdjustingCache(int maxUnit, int maxUnits, int minUnit, int maxField, int maxBound, int minBound, int minUnits) {
            super(maxUnit, maxUnits, minUnit, maxField, maxBound, minBound, minUnits);
        }

        @Override
        T extendWindow(int min, Object key, T model) {
            model = super.extendWindow(min, key, model);
            int endPeriod = model.getLastIndex();
            if (model.getLastIndex() != 0) {
                Calendar now = MarketCodes.now();
                int startPeriod;
                if (PeriodCodes.isInRange0to35(model.getFirstIndex())) {
                    startPeriod = IndicatorChartHelper.getMaxPeriod(endPeriod);
                } else {
                    startPeriod = IndicatorChartHelper.getMinPeriod(endPeriod);
                    now = model.getInfo().getChartKey().subtractTradingDays(now, startPeriod);
                }
                if (startPeriod != 0) {
                    return super.dropAfter(min, key, model, min, now, -1);
                }
            }
            return model;
        }
    }

    /**
     * Fills one column configuration through numbered setValue calls, stores it in a map under the
     * key "7", and installs that map as the HK "indicatorMaster" through a ModelCache whose first
     * argument is null. The single Integer one is reused for the five fields set to 1.
     */
    public void registerIndicatorMaster() {
        AbstractDataStore indicatorParams = new WatchlistColumnConfig();
        indicatorParams.setValue(30000, 3);
        indicatorParams.setValue(0, "IndexIndicator");
        Integer one = 1;
        indicatorParams.setValue(1, "Leading Indicator/Market Advance/Decline/BBI");
        indicatorParams.setValue(2, "");
        indicatorParams.setValue(3, "");
        indicatorParams.setValue(5, "Leading Indicator/Market Advance/Decline/BBI");
        indicatorParams.setValue(6, "");
        indicatorParams.setValue(7, "");
        indicatorParams.setValue(4, "SELF");
        indicatorParams.setValue(210000, new String[]{"leading", "advance", "decline", ""});
        indicatorParams.setValue(210001, new int[0]);
        indicatorParams.setValue(30001, (byte) 2);
        indicatorParams.setValue(10000, one);
        indicatorParams.setValue(10001, one);
        indicatorParams.setValue(10002, one);
        indicatorParams.setValue(30003, one);
        indicatorParams.setValue(30004, one);
        indicatorParams.setValue(210002, new String[]{"LAST", "LAST", "LAST", "LAST"});
        indicatorParams.setValue(210003, new String[]{"LAST", "LAST", "LAST", "LAST"});
        indicatorParams.setValue(210004, new String[]{"", "", ""});
        indicatorParams.setValue(210005, new String[]{"INDEX"});
        indicatorParams.setValue(210007, new String[]{"", "", ""});
        indicatorParams.setValue(210006, new String[0]);
        indicatorParams.setValue(30007, 7);
        Map<String, AbstractDataStore> indicatorMap = new HashMap<String, AbstractDataStore>();
        indicatorMap.put("7", indicatorParams);
        AppRegistry.getCurrent().setDataMaster2("indicatorMaster", Market.HK, new ModelCache(
                null, indicatorMap));
    }
}
