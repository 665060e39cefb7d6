/*
 * Supplies the control message processor and, when wiring the feed, attaches a heartbeat timer to
 * the root client and returns that same client.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;

import java.util.Map;

public class DefaultControlClientFactory implements CacheProvider {

    @Override
    public Processor<?, Criteria> createCache() {
        return new ControlMessageHandler();
    }

    @Override
    public FeedConnection<?, Criteria> createCacheWith(CacheEngine cacheEngine, FeedConnection<?, Criteria> mainClient, ProcessorRegistry registry, Map<Object, Object> config) {
        // The setting is cast to String and falls back to 30000 when absent; the root client must
        // be an IMDFClient for the cast on the next line.
        int timerPeriod = com.valletro.util.Strings.toIntOrDefault((String) config.get("heartBeatInterval"), 30000);
        ((IMDFClient) mainClient).addObserver(new HeartbeatTimer(timerPeriod));
        return mainClient;
    }
}
