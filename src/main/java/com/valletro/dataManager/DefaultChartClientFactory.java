/*
 * Supplies the chart feed processor and wraps the root feed client in an MDFChartClient.
 * createCacheWith checks its inputs and picks a period calculator from the
 * "mdf.chart.blocks.policy" setting. It also attaches a listener that, on open, requests cache
 * blocks for the "Market_" and "Indicator_" names across five cache type codes, using counts taken
 * from the engine.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;
import com.valletro.util.ExceptionThrower;

import java.util.Map;

public class DefaultChartClientFactory implements CacheProvider {

    /**
     * Keeps the engine only to read counts when the connection opens; as an observer, it runs its
     * registration whenever onOpen is delivered.
     */
    private class ChartCacheRegistrar extends EmptyClientListener {

        CacheEngine cacheEngine;

        public ChartCacheRegistrar(CacheEngine cacheEngine) {
            this.cacheEngine = cacheEngine;
        }

        /**
         * Sends five block requests under one message id. Each request is an IntRange built from a
         * type code and the engine's count for this name and type, so with 4 Market_ entries of
         * type 2 the first request is IntRange(2, 4).
         */
        private void registerCacheTypes(IMDFClient client, String name, short msgId) {
            IntRange defaultRange = new IntRange(2, this.cacheEngine.count(name, 2));
            IntRange hiddenRange = new IntRange(0, this.cacheEngine.count(name, 0));
            IntRange tickRange = new IntRange(1, this.cacheEngine.count(name, 1));
            IntRange minRange = new IntRange(6, this.cacheEngine.count(name, 6));
            IntRange advRange = new IntRange(8, this.cacheEngine.count(name, 8));
            client.requestBlock(msgId, defaultRange);
            client.requestBlock(msgId, hiddenRange);
            client.requestBlock(msgId, tickRange);
            client.requestBlock(msgId, minRange);
            client.requestBlock(msgId, advRange);
        }

        @Override
        public void onOpen(IMDFClient client) {
            registerCacheTypes(client, "Market_", (short) 986);
            registerCacheTypes(client, "Indicator_", (short) 983);
        }
    }

    @Override
    public Processor<?, Criteria> createCache() {
        return new BlockProvider();
    }

    @Override
    public FeedConnection<?, Criteria> createCacheWith(CacheEngine cacheEngine, FeedConnection<?, Criteria> mainClient, ProcessorRegistry registry, Map<Object, Object> config) {
        // The later cast to IMDFClient relies on these checks, which report a null engine, a null
        // client or a client of the wrong type through ExceptionThrower.throwRuntime.
        if (cacheEngine == null) {
            ExceptionThrower.throwRuntime("MDF Cache Engine cannot be null!");
        }
        if (mainClient == null) {
            ExceptionThrower.throwRuntime("Root MDFClient cannot be null!");
        }
        if (!(mainClient instanceof IMDFClient)) {
            ExceptionThrower.throwRuntime("Root MDFClient is not an instane of IMDFClient!");
        }
        Object policy = config.get("mdf.chart.blocks.policy");
        // Only the value "unbound", in any letter case, selects createLimited; a missing or
        // different value selects the default calculator.
        PeriodCalculator calc = policy != null && "unbound".equalsIgnoreCase(policy.toString())
                ? PeriodCalculator.createLimited()
                : PeriodCalculator.createDefault();
        MDFChartClient chartClient = new MDFChartClient(cacheEngine, (IMDFClient) mainClient, calc);
        chartClient.addObserver(new ChartCacheRegistrar(cacheEngine));
        return chartClient;
    }
}
