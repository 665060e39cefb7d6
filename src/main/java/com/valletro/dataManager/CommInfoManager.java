/*
 * Keeps StockData entries in two in-memory maps keyed by parsed integer code, one for realtime and
 * one for delayed data, and getOrLoad creates missing entries on demand. A new entry gets a quote
 * and a symbol setting, is announced to registry data masters and gets a tokenized name. When the
 * app is offline, it is also filled from the OfflineCommInfoCache file. fetchAll resolves a batch
 * of names through the access filter, and clear writes every cached entry back to that file. The
 * most recently constructed manager is published statically so the file cache can load related
 * entries.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import app.Filter2;
import app.chart.Quote;
import app.chart.StockData;
import app.chart.SymbolSetting;
import app.params.Criteria;
import app.params.Criteria.DelayMode;
import chart.StreamCallback;
import chart.StringResolver;
import chart.SubscriptionListener;
import com.valletro.struc.Market;
import com.valletro.util.SecurityProviders;
import com.valletro.util.SymbolChecker;
import gnu.trove.TIntObjectHashMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CommInfoManager extends
        AbstractCacheResolver<StockData, Criteria> {

    private static CommInfoManager instance;

    /**
     * The maps are split by delay mode: getOrLoad sends null or REALTIME to realtimeCache and
     * every other mode to delayedCache, so one code can have two separate entries.
     */
    private TIntObjectHashMap<StockData> delayedCache, realtimeCache;

    private OfflineCommInfoCache offlineCache = new OfflineCommInfoCache();
    /**
     * Resolved once in the constructor and reused by every reset and closeCache call on
     * offlineCache.
     */
    private File cacheDirectory;

    public CommInfoManager(String key, String path) {
        super("CommInfo");

        synchronized (CommInfoManager.class) {
            realtimeCache = new TIntObjectHashMap<StockData>(5);
            delayedCache = new TIntObjectHashMap<StockData>(5);
        }

        cacheDirectory = new File(MarketCodes.resolvePath(path, "", true)
                + File.separator);
        try {
            offlineCache.open(cacheDirectory);
        } catch (Exception e) {
            log("ERROR",
                    "Unable to preload offline cache for comminfo: " + e);
            e.printStackTrace();
        }

        instance = this;
    }

    /**
     * @return the instance
     */
    public static CommInfoManager getInstance() {
        return instance;
    }

    @Override
    public StockData[] getAllForId(int id) {
        return new StockData[id];
    }

    @Override
    public StockData load(int id, Object defaultValue) {
        // Builds a fresh entry from code checks alone and touches neither map. A known code is
        // treated as level2 and then needs no market book, and a numeric code is marked extensive.
        SymbolChecker checker = SecurityProviders.getProvider();
        final CharSequence code = MarketCodes.formatCode(id);
        boolean level2 = checker.isKnownCode(code);
        boolean requireMarketBook = !level2;

        boolean observable = true;
        boolean extensive = checker.isNumericCode(code);
        StockData commInfo = new StockData(observable, requireMarketBook,
                true, extensive, level2);

        return commInfo;
    }

    StockData createCommInfo(int code, String id) {
        StockData commInfo = new StockData();
        Quote quoteData = new Quote();
        SymbolSetting layer1Data = new SymbolSetting();

        quoteData.setName(id);
        layer1Data.setSymbol(id);

        commInfo.attachQuote(quoteData);
        commInfo.setListener(layer1Data);
        commInfo.setText(4, id);
        commInfo.setText(6, id);

        // Category 2 is marked with setHk and categories 1 and 0 with setAshare; any other
        // category sets neither flag.
        final byte category = MarketCodes.toCategory(code);
        if (category == 2) {
            commInfo.setHk(true);
        } else if (category == 1
                || category == 0) {
            commInfo.setAshare(true);
        }

        final StreamCallback cdr = (StreamCallback) AppRegistry
                .getCurrent().getLegacyDataMaster(18, Market.UNDEFINED);
        if (cdr != null) {
            cdr.onIndicator(commInfo);
        }

        final SubscriptionListener dsr = (SubscriptionListener) AppRegistry
                .getCurrent().getLegacyDataMaster(17, Market.UNDEFINED);
        if (dsr != null) {
            dsr.onIndicatorReady(commInfo);
        }

        // Tokenize name
        final StringResolver swr = (StringResolver) AppRegistry
                .getCurrent().getLegacyDataMaster(13, Market.UNDEFINED);
        // Unlike data masters 18 and 17, which are notified only when present, master 13 is used
        // without a null check, so it must be registered before any entry is created.
        commInfo.setObject(210009, swr.tokenize(id));

        // Only when offline: the block stored for this code, if the file index has one, is read
        // into the entry. An IOException is printed and the entry is returned as built.
        if (!AppRegistry.getCurrent().isOnline2()) {
            if (offlineCache != null) {
                try {
                    offlineCache.fillFromCache(commInfo);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return commInfo;
    }

    @Override
    public StockData fetch(int key, Object defaultValue) {
        // Only codes accepted by data master 18 are loaded, and rejected codes return null. A
        // default that is not a DelayMode becomes a null mode, which selects the realtime map.
        final String code = MarketCodes.formatCode(key).toString();
        final StreamCallback cdr = (StreamCallback) AppRegistry.getCurrent().getLegacyDataMaster(18, Market.UNDEFINED);
        if (cdr.accepts(code)) {
            final DelayMode mode = defaultValue instanceof DelayMode ? (DelayMode) defaultValue : null;
            return getOrLoad(code, mode);
        }

        return null;
    }

    /**
     * Realtime entries come first, then delayed ones; a code cached in both modes appears twice,
     * as two distinct objects.
     */
    public List<StockData> getAll() {
        final List<StockData> all = new ArrayList<StockData>();

        Object origin[] = realtimeCache.getValues();

        for (final Object o : origin) {
            all.add((StockData) o);
        }

        origin = delayedCache.getValues();

        for (final Object o : origin) {
            all.add((StockData) o);
        }

        return all;
    }

    @Override
    public StockData[] fetchAll(Criteria criteria) {
        final String allCodes[] = criteria.names();
        if (allCodes == null) {
            return new StockData[0];
        }

        final int size = allCodes.length;
        StockData result[] = new StockData[0];

        final Filter2 filter = AppRegistry.getCurrent().getAccessController();
        final long start = System.currentTimeMillis();
        final StreamCallback cdr = (StreamCallback) AppRegistry
                .getCurrent().getLegacyDataMaster(18, Market.UNDEFINED);
        try {
            // Reopens the file and drops queued writes before the loop, so entries filled offline
            // can read blocks. The closeCache call below writes nothing, because nothing was
            // queued, and just closes the file.
            offlineCache.reset(cacheDirectory);

            result = new StockData[size];

            cdr.start();
            int j = 0;
            // j counts only accepted names. Example: 5 names with 2 rejected give j = 3, so the
            // first 3 slots are copied into a 3-element array.
            for (int i = 0; i < size; ++i) {
                if (filter.accepts(allCodes[i])) {
                    final DelayMode dm = (DelayMode) criteria.lookup(allCodes[i], i, "data.quality");
                    final StockData cmf = getOrLoad(allCodes[i], dm == null ||
                            dm == DelayMode.REALTIME ? DelayMode.REALTIME : DelayMode.DELAY);
                    result[j++] = cmf;
                } else {
                    super.log("INACCESSIBLE", allCodes[i]);
                }
            }
            cdr.end();

            if (j != size) {
                StockData commInfos[] = new StockData[j];
                System.arraycopy(result, 0, commInfos, 0, j);
                result = commInfos;
            }
            offlineCache.closeCache(cacheDirectory);
        } catch (IOException e) {
            return new StockData[0];
        } finally {
            log("DONE",
                    "Time Taken:" + ((double) System.currentTimeMillis() - start)
                            / 1000);
        }

        return (StockData[]) result;
    }

    /**
     * Every call, hit or miss, increments the entry's reference count and records the requested
     * mode with setExtraValue, so callers share one object per code and mode. A parsed code of -1
     * is never reused: each call builds a new entry and replaces whatever is stored under -1.
     */
    StockData getOrLoad(String code, DelayMode m) {
        final int iCode = MarketCodes.parseCode(code);
        TIntObjectHashMap<StockData> cache;

        if (m == null || m == DelayMode.REALTIME) {
            cache = realtimeCache;
        } else {
            cache = delayedCache;
        }

        StockData data = cache.get(iCode);
        if (data == null || iCode == -1) {
            data = createCommInfo(iCode, code);

            cache.put(iCode, data);
        }

        data.incRefCount();
        data.setExtraValue(m);
        return data;
    }

    @Override
    public boolean isValid(int key, StockData val) {
        return val.isReleased();
    }

    @Override
    public void clear() {
        // Snapshots every cached entry of both modes into the file: reset empties the queue, each
        // entry is queued, and closeCache writes them and closes the file. The in-memory maps are
        // left as they are.
        if (offlineCache != null) {
            try {
                offlineCache.reset(cacheDirectory);

                for (StockData cmf : getAll()) {
                    offlineCache.addPending(cmf);
                }

                offlineCache.closeCache(cacheDirectory);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void reset() {
        realtimeCache.clear();
        delayedCache.clear();
    }
}
