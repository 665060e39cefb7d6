/*
 * Manages a connection that needs no network. It creates one MDFOfflineClient over the cache
 * engine and hands that client back for every connection lookup. The client answers block requests
 * from data already held in the cache engine, flagging chart models and reporting immediate
 * success to any progress tracker. start schedules a per-minute task that copies the system clock
 * into a mutable time source, and shutdown cancels that task and shuts the client down.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import app.chart.ChartModel;
import app.chart.StockData;
import app.model2.CountedModel;
import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Future;

public class DefaultOfflineClientContainerAndFactory implements ConnectionManager, RequestBuilder {

    private static class MDFOfflineClient extends MDFClientAdaptor {

        public MDFOfflineClient(CacheEngine cacheEngine) {
            super(cacheEngine);
        }

        /**
         * Returns null in every case, including when the engine has nothing for this request.
         * Chart models get their forced and pending flags set. The first StockData met gets a
         * market sequence mapped from msgID (1 to 2, 11 to 12, 81 to 82, anything else to -1) and
         * ends the loop, so later entries are left as they are. Any other entry is logged as a
         * warning.
         */
        @Override
        public int[] requestBlock(short msgID, Criteria params) {
            CountedModel[] data = getCacheEngine().getAll(msgID, params);
            if (data == null) {
                return null;
            }
            for (int i = 0, n = data.length; i < n; i++) {
                CountedModel d = data[i];
                if (d instanceof ChartModel) {
                    ChartModel model = (ChartModel) d;
                    model.setForced(true);
                    model.setPending(false);
                    model.setPending(true);
                } else if (d instanceof StockData) {
                    ((StockData) d).setMarketSeq((short) (msgID == 1
                            ? 2
                            : msgID == 11
                            ? 12
                            : msgID == 81
                            ? 82
                            : -1));
                    break;
                } else {
                    MarketCodes.logWarning("Offline Client", d.toString());
                }
            }
            // A tracker found under "cb.progress" receives begin and onSuccess with the same fresh
            // token, so a caller waiting on progress sees the request finish at once.
            Criteria.Tracker monitor = (Criteria.Tracker) params.get("cb.progress");
            if (monitor != null) {
                Object token = new Object();
                monitor.begin(token);
                monitor.onSuccess(token);
            }
            return null;
        }
    }

    /**
     * client is created once by createConnection and reused; scheduledTask is set only by start.
     */
    private FeedConnection<?, Criteria> client;
    private Future<?> scheduledTask;
    /**
     * Holds the last value passed to setTimeoutMs.
     */
    private int priority;

    @Override
    public FeedConnection<?, Criteria> createConnection(CacheEngine cacheEngine, ProcessorRegistry parentRegistry, Map<Object, Object> config) throws Exception {
        // Later calls return the existing client and ignore the new engine.
        if (client == null) {
            client = new MDFOfflineClient(cacheEngine);
        }
        return client;
    }

    @Override
    public FeedConnection<?, Criteria> getConnection(Processor<?, Criteria> handler) {
        return client;
    }

    @Override
    public FeedConnection<?, Criteria>[] getConnections() {
        return null;
    }

    /**
     * client must already exist through createConnection or build, since it is dereferenced here.
     */
    @Override
    public void setTimeoutMs(int wait) {
        priority = wait;
        client.setRetries(wait);
    }

    @Override
    public ConnectionManager build(CacheEngine cacheEngine, ProcessorRegistry parentRegistry, Map<Object, Object> config) throws Exception {
        createConnection(cacheEngine, parentRegistry, config);
        return this;
    }

    @Override
    public void configure(Map<Object, Object> config) throws Exception {

    }

    @Override
    public void bindHandler(FeedConnection<?, Criteria> conn, Processor<?, Criteria> handler) {

    }

    @Override
    public FeedConnection<?, Criteria> getDefaultConnection() {
        return client;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    /**
     * Both fields are null-checked, so this also works before start or before any client was
     * created.
     */
    @Override
    public void shutdown() {
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
        }
        if (client != null) {
            client.shutdown();
        }
    }

    @Override
    public void start() {
        com.valletro.util.TaskScheduler tuner = AppRegistry.getCurrent().getTaskRunner();
        // The default time source is replaced before scheduling, so the first run writes into the
        // new mutable source.
        com.valletro.util.ProviderRegistry.setDefault(new com.valletro.util.MutableTimeSource());
        scheduledTask = tuner.scheduleEveryMinute(0, new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar c = Calendar.getInstance();
                    // Calendar months are zero-based, so 1 is added: March (2) is passed as 3.
                    com.valletro.util.ProviderRegistry.get(0).setTime(c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                            c.get(Calendar.SECOND));
                } catch (Exception ex) {
                    // The exception is printed and kept from escaping run.
                    ex.printStackTrace();
                }
            }
        }, true);
    }

}
