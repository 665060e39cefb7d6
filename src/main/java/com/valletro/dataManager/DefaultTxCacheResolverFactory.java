/*
 * Builds the cache layers for transaction chart data. It takes layer 0 of the given engine as the
 * chart layer and builds two TransactionCache disk caches under rt/ltx/ and rt/tx/ below the cache
 * root, each wrapped in LruCache2. It puts both caches behind one SpecialCacheResolver view over
 * the chart layer. The returned list holds the view first, then the ltx cache, then the tx cache.
 */
package com.valletro.dataManager;

import app.chart.ChartDataFeed;
import app.params.Criteria;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DefaultTxCacheResolverFactory extends MDFCacheResolverFactoryBase<ChartDataFeed, Criteria>{

    @Override
    public ArrayList<CacheEngine.CacheLayer<? extends ChartDataFeed, ? extends Criteria>> createLayers(CacheEngine engine,
        Map<Object, Object> attributes) {
        String cacheRoot = super.getCacheRoot(attributes);

        CacheEngine.CacheLayer chartCache = engine.getLayer(0);
        
        // Transaction disk caches
        CacheEngine.CacheLayer txCache = new LruCache2<>(new TransactionCache("TxL", cacheRoot + File.separator + "rt/ltx/", null), 1, true);

        CacheEngine.CacheLayer txCacheSP = new LruCache2<>(new TransactionCache("TxSP", cacheRoot + File.separator + "rt/tx/", null), 1, true);
        
        // View over the chart layer, backed by both transaction caches
        SpecialCacheResolver txView = new SpecialCacheResolver("TxView", 1, txCache, chartCache);
        txView.addCache(txCacheSP);
        
        // Each of the three layers gets clearId called with its own value before the list is
        // handed back.
        txView.clearId(1);
        
        txCache.clearId(62);
        
        txCacheSP.clearId(61);
        
        final ArrayList layerList = new ArrayList<>(3);
        layerList.add(txView);
        layerList.add(txCache);
        layerList.add(txCacheSP);

        return layerList;
    }
}
