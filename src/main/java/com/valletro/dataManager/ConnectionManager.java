/*
 * Contract for building FeedConnections from a cache, a processor registry and properties, and for
 * binding Processors to connections. It also looks up the connection for a processor or the
 * default one, and controls start, shutdown, timeout and connection status.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;
import java.util.Map;

public interface ConnectionManager {
    FeedConnection<?, Criteria> createConnection(CacheEngine cache, ProcessorRegistry registry, Map<Object, Object> properties) throws Exception;

    FeedConnection<?, Criteria> getConnection(Processor<?, Criteria> handler);

    FeedConnection<?, Criteria>[] getConnections();

    void setTimeoutMs(int timeoutMs);

    void configure(Map<Object, Object> map) throws Exception;

    void bindHandler(FeedConnection<?, Criteria> netconn, Processor<?, Criteria> handler);

    FeedConnection<?, Criteria> getDefaultConnection();

    boolean isConnected();

    void shutdown();

    void start();
}
