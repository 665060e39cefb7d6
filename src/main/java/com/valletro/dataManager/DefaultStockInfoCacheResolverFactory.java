/*
 * Builds two stock-info layers: a one-entry LRU over a client list named "CommInfoTRK", and a
 * CommInfoManager built from the configured server host. Each layer is numbered through clearId
 * before it is added, and list order is the order in which the engine receives them.
 */
package com.valletro.dataManager;

import app.chart.StockData;
import app.model2.CountedModel;
import app.params.Criteria;

import java.util.ArrayList;
import java.util.Map;

public class DefaultStockInfoCacheResolverFactory extends MDFCacheResolverFactoryBase<CountedModel, Criteria> {

    @Override
    public ArrayList<CacheEngine.CacheLayer<? extends CountedModel, ? extends Criteria>> createLayers(CacheEngine cacheEngine, Map<Object, Object> config) {
        String mdfRoot = this.getServerHost(config);
        ArrayList list = new ArrayList<>(1);
        // A size of 1 holds a single entry, and the false flag differs from the chart layers,
        // which pass true.
        AbstractCacheResolver trackerCache = new LruCache2(new ChartClientList("CommInfoTRK"), 1, false);
        trackerCache.clearId(71);
        list.add(trackerCache);
        CacheEngine.CacheLayer<StockData, Criteria> commInfoCache = new CommInfoManager("CommInfo", mdfRoot);
        commInfoCache.clearId(0);
        list.add(commInfoCache);
        return list;
    }
}
