/*
 * Chart-feed cache layer that enriches and filters feeds. populate fills an unselected feed's
 * labels, ratio, count and store key from a stock-data fallback layer, then marks it selected so
 * the lookup is not repeated. transform turns a criteria object, or the LOCK sentinel via
 * buildFilterTree, into a filtered copy stored under a new key. merge combines several feeds into
 * one whose parents are the inputs.
 */
package com.valletro.dataManager;

import app.chart.ChartDataFeed;
import app.chart.StockData;
import app.filter.FieldFilter;
import app.filter.ParallelFilterChain;
import app.filter.SingleFieldFilter;
import java.util.ArrayList;
import app.params.Criteria;
import app.request.ProtocolRequest;
import drareren.DrareRenInfo;

class SpecialCacheResolver extends AbstractChartCacheResolver<DrareRenInfo, ChartDataFeed, Criteria> {
    /**
     * Optional; when null, populate only labels the feed with its formatted code.
     */
    private final CacheEngine.CacheLayer<StockData, Criteria> fallbackSource;

    SpecialCacheResolver(String name, int category, CacheEngine.CacheLayer<ChartDataFeed, Criteria> parent, CacheEngine.CacheLayer<StockData, Criteria> parent2) {
        super(name, category, parent);
        this.fallbackSource = parent2;
    }

    @Override
    protected void populate(int id, Object param, ChartDataFeed result) {
        // The fallback is consulted until it succeeds once per feed. After that, calls see
        // isSelected() true and only relabel the feed with its formatted code.
        if ((this.fallbackSource != null) && (!result.isSelected())) {
            StockData aux = (StockData) this.fallbackSource.fetch(id, null);
            if (aux != null) {
                result.setLabel(aux.getStockName());
                result.getInfo().setRatio(aux.getFloat(100005));
                result.getInfo().setCount(aux.getInt(30000));

                CharSequence name = aux.getLocalizedName();
                if (name != null) {
                    result.getInfo().setLabel(name.toString());
                }
                result.getInfo().getStore().setKey(getName() + "-" + id);
                MarketCodes.copyFields(aux, result);
            } else {
                // Leaving without setSelected lets the next fetch retry the fallback.
                return;
            }
        } else {
            result.setLabel(MarketCodes.formatCode(id));
        }
        result.setSelected(true);
    }

    /**
     * Builds nested lists. The volume filter and the turnover filter each sit in their own inner
     * list under one ParallelFilterChain. That chain sits beside the transaction-type filter in a
     * single list, which the returned chain wraps. Both thresholds are 500000, given as a Float
     * for volume and a Double for turnover.
     */
    static FieldFilter buildFilterTree(ChartDataFeed aux) {
        DrareRenInfo tx = aux.getInfo();
        SingleFieldFilter volumeFilter = new SingleFieldFilter(tx.getTxVolume(), (byte) 0, Float.valueOf(500000.0F));
        SingleFieldFilter turnoverFilter = new SingleFieldFilter(tx.getTxTurnover(), (byte) 0, Double.valueOf(500000.0D));

        ArrayList volumeGroup = new ArrayList();
        volumeGroup.add(volumeFilter);

        ArrayList turnoverGroup = new ArrayList();
        turnoverGroup.add(turnoverFilter);

        ArrayList or = new ArrayList();
        or.add(volumeGroup);
        or.add(turnoverGroup);

        SingleFieldFilter typeFilter = new SingleFieldFilter(tx.getTxType(), (byte) 3, Integer.valueOf(85));

        ArrayList andTree = new ArrayList();
        andTree.add(new ParallelFilterChain(or));
        andTree.add(typeFilter);

        ArrayList filterTree = new ArrayList();
        filterTree.add(andTree);
        return new ParallelFilterChain(filterTree);
    }

    @Override
    public ChartDataFeed merge(ChartDataFeed... feeds) {
        // The last feed is the base and the others are passed in reverse order: for [a, b, c], c's
        // info is combined with [b, a]. A single feed gives no dependencies, and an empty array
        // fails at feeds[-1].
        DrareRenInfo[] deps = new DrareRenInfo[Math.max(0, feeds.length - 1)];
        int idx = 0;

        for (int i = feeds.length - 2; i >= 0; i--) {
            deps[(idx++)] = feeds[i].getInfo();
        }
        DrareRenInfo tx = feeds[(feeds.length - 1)].getInfo().combine(true, deps);
        ChartDataFeed merged = new ChartDataFeed(tx);
        merged.addParents(feeds);
        return merged;
    }

    @Override
    protected ChartDataFeed transform(int id, Object param, Object criteria, int mode, ChartDataFeed cache) {
        // If the cache already matches this criteria, it is returned as is.
        if (!cache.matchesKey(criteria)) {
            Object filter;
            // LOCK is matched by identity and replaced by the fixed filter tree. Other criteria
            // are used only if they are already a FieldFilter; anything else leaves the cache
            // unchanged.
            if ((criteria != null) && (criteria == ProtocolRequest.LOCK)) {
                filter = buildFilterTree(cache);
            } else {
                filter = criteria;
            }
            if (filter instanceof FieldFilter) {
                ChartDataFeed filtered = (ChartDataFeed) cache.copyWithInfo((FieldFilter) filter);
                filtered.setKeyValue(criteria);
                // The copy's store key is the source key plus "-" and the criteria's string form,
                // which keeps filtered variants apart from the base entry.
                filtered.getInfo().getStore().setKey(cache.getInfo().getStore().getKey() + "-" + criteria);
                Object nKey = super.newKey(param, criteria, mode);
                super.put(id, nKey, filtered);
                return filtered;
            }
        }
        return cache;
    }
}
