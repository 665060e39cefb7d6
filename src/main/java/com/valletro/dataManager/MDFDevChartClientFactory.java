/*
 * Builds the composite chart client: a default chart client wrapping the root connection, followed
 * by one direct-connection chart client per entry of a spec table. All of them are handed to
 * MDFDevChartClient together with the table entries, which serve as period specs. createCacheWith
 * validates its inputs, takes executors from the config or the app registry, picks a period policy
 * and a spec source from config keys, then builds and configures each per-entry client. When
 * building an entry fails, it falls back to another client wrapping the root, and a null result is
 * left out of the list.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import com.valletro.util.ExceptionThrower;
import net.melroro.ConnectionFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;

class MDFDevChartClientFactory extends AbstractClientFactory
implements CacheProvider {
    /**
     * Wraps the root connection in a chart client; any exception is printed and turned into a null
     * return.
     */
    private IMDFClient createChartClient(CacheEngine cacheEngine, FeedConnection<?, Criteria> root) {
        try {
            return new MDFChartClient(cacheEngine, (IMDFClient)root);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a direct connection to host and port, wraps it in an MDFClient and then in an
     * MDFChartClient that uses the period policy. Exceptions are printed and give null.
     */
    private IMDFClient createDevChartClient(String host, int port, CacheEngine cacheEngine, FeedConnection<?, Criteria> root, ProcessorRegistry registry, ThreadPoolExecutor threadPool, ScheduledThreadPoolExecutor scheduledThreadPool, IMDFClient.ClientCallback callback, PeriodCalculator periodPolicy) {
        try {
            return new MDFChartClient(cacheEngine, new MDFClient(ConnectionFactory.getInstance().createDirectConnection(host, port, -1), registry, cacheEngine, threadPool, scheduledThreadPool, callback), periodPolicy);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Processor<?, Criteria> createCache() {
        return new BlockProvider();
    }

    @Override
    public FeedConnection<?, Criteria> createCacheWith(CacheEngine cacheEngine, FeedConnection<?, Criteria> root, ProcessorRegistry registry, Map<Object, Object> config) {
        if (cacheEngine == null) {
            ExceptionThrower.throwRuntime("MDF Cache Engine cannot be null!");
        }
        if (root == null) {
            ExceptionThrower.throwRuntime("Root MDFClient cannot be null!");
        }
        if (!(root instanceof IMDFClient)) {
            ExceptionThrower.throwRuntime("Root MDFClient is not an instane of IMDFClient!");
        }
        // Executors come from config when present and otherwise from the current AppRegistry;
        // config itself must not be null.
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor)config.get("treadPool");
        ScheduledThreadPoolExecutor scheduledThreadPool = (ScheduledThreadPoolExecutor)config.get("scheduledThreadPool");
        ThreadPoolExecutor threadPool2 = threadPool == null ? AppRegistry.getCurrent().getThreadPool() : threadPool;
        ScheduledThreadPoolExecutor scheduledThreadPool2 = scheduledThreadPool == null ? AppRegistry.getCurrent().getScheduledExecutor() : scheduledThreadPool;
        PeriodCalculator blocksPolicy = this.resolveBlocksPolicy(config);
        // For any source other than prop this is null, and getEntries below then throws
        // NullPointerException.
        SpecTable chartBlocks = this.resolveInstanceProvider(config);
        this.debugTagged("REINIT", "MDFDirectChartClientFactory");
        List<SpecTable.ValueSpec> blocks = chartBlocks.getEntries();
        List services = new ArrayList<>();
        // Index 0 is the default client that MDFDevChartClient uses when no spec accepts a code.
        services.add(this.createChartClient(cacheEngine, root));
        // One HeartbeatTimer, created with 30000, is shared as the callback of every per-entry
        // client.
        HeartbeatTimer heartbeat = new HeartbeatTimer(30000);
        for (SpecTable.ValueSpec block : blocks) {
            FeedConnection devChartClient;
            try {
                // Each entry's label becomes the host and its count the port of the direct
                // connection.
                devChartClient = this.createDevChartClient(block.getLabel(), block.getCount(), cacheEngine, root, registry, threadPool2, scheduledThreadPool2, heartbeat, blocksPolicy);
                // If createDevChartClient returned null, this call throws, and the catch replaces
                // the client with one wrapping the root. setHost sets the name that the debug line
                // shows.
                devChartClient.setHost(block.getCode());
                devChartClient.setTimeout(-1L);
                devChartClient.setLimit(1500);
                devChartClient.setPort(9999999);
                this.debugTagged("U-CLIENT", devChartClient.getName() + "[" + block.getLabel() + ":" + block.getCount() + "]");
            }
            catch (Exception e) {
                devChartClient = this.createChartClient(cacheEngine, root);
            }
            if (devChartClient == null) continue;
            services.add(devChartClient);
        }
        MDFDevChartClient chartClient = new MDFDevChartClient(blocks, services);
        this.debugTagged("INIT", "Success");
        return chartClient;
    }

    /**
     * Returns the limited policy when mdf.chart.blocks.policy is "unbound" in any letter case,
     * e.g. "UNBOUND". It returns the default policy when the key is absent or holds anything else.
     */
    protected PeriodCalculator resolveBlocksPolicy(Map<Object, Object> config) {
        Object policy = config.get("mdf.chart.blocks.policy");
        if (policy != null) {
            if ("unbound".equalsIgnoreCase(policy.toString())) {
                return PeriodCalculator.createLimited();
            }
            return PeriodCalculator.createDefault();
        }
        return PeriodCalculator.createDefault();
    }

    /**
     * A missing mdf.chart.instance.provider counts as PROP. The value prop, in any letter case,
     * yields a ChartConfigParser over the same config; every other value, db included, yields
     * null.
     */
    protected SpecTable resolveInstanceProvider(Map<Object, Object> config) {
        Object source = config.get("mdf.chart.instance.provider");
        if (source == null) {
            source = "PROP";
        }
        if ("prop".equalsIgnoreCase(source.toString())) {
            return new ChartConfigParser(config);
        }
        "db".equalsIgnoreCase(source.toString());
        return null;
    }
}
