/*
 * Supplies a StockInfoHandler as the processor and puts no wrapper around the feed:
 * createCacheWith returns the given client and ignores the engine, registry and config.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;

import java.util.Map;

public class DefaultStockInfoClientFactory implements CacheProvider {

    @Override
    public Processor<?, Criteria> createCache() {
        return new StockInfoHandler();
    }

    @Override
    public FeedConnection<?, Criteria> createCacheWith(CacheEngine cacheEngine, FeedConnection<?, Criteria> client, ProcessorRegistry registry, Map<Object, Object> config) {
        return client;
    }

}
