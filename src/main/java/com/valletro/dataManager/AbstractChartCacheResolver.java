/*
 * Resolves chart models through a CompositeCache. fetch first tries a direct lookup, then asks the
 * parent layer, and hands any hit to the subclass's populate hook. weigh raises the model's
 * reference count and compare lowers it, each returning the new count. decorate derives a
 * per-session copy whose type code and store key carry the session type, and stores it under a
 * fresh key so later lookups for that session find the copy.
 */
package com.valletro.dataManager;

import app.chart.ChartModel;
import com.valletro.struc.idata2.TimedChartInfo;
import app.params.Criteria;

abstract class AbstractChartCacheResolver<I extends TimedChartInfo, T extends ChartModel<I>, S extends Criteria>
        extends CompositeCache<T, S> {
    public AbstractChartCacheResolver(String name, int category, CacheEngine.CacheLayer<T, S> parent) {
        super(name, category, parent);
    }

    @Override
    public boolean isStale(int id, Object param, T cache) {
        return ((ChartModel) cache).isActiveRecursive();
    }

    @Override
    public int compare(int id, Object param, T cache) {
        cache.decRefCount();
        return cache.getRefCount();
    }

    protected abstract void populate(int id, Object param, T cache);

    @Override
    public T fetch(int id, Object param) {
        ChartModel result = (ChartModel) super.lookup(id, param);
        if (result == null) {
            // A CacheKey wrapper is unwrapped so the parent layer is queried with the bare param;
            // populate below still receives the original param.
            if ((param instanceof AbstractCacheResolver.CacheKey)) {
                result = (ChartModel) super.fetch(id, ((AbstractCacheResolver.CacheKey) param).param);
            } else {
                result = (ChartModel) super.fetch(id, param);
            }
        }
        if (result != null) {
            populate(id, param, (T) result);
        }
        return (T) result;
    }

    @Override
    public int weigh(int id, Object param, T cache) {
        cache.incRefCount();
        return cache.getRefCount();
    }

    @Override
    public boolean isValid(int id, T cache) {
        return ((ChartModel) cache).isReleased();
    }

    @Override
    protected T decorate(int id, Object param, Object criteria, int sessionType, T cache) {
        // Session type -1, or a cache already of that type, needs no copy. Otherwise a store key
        // "X" with session 3 yields a copy keyed "X-SES3".
        if (sessionType == -1) {
            return cache;
        }
        if (cache.getTypeCode() == sessionType) {
            return cache;
        }
        String key = cache.getInfo().getStore().getKey().toString();

        T clone = (T) cache.copyWithInfo(null);
        clone.setTypeCode(sessionType);

        clone.getInfo().getStore().setKey(key + "-SES" + sessionType);

        Object nKey = super.newKey(param, criteria, sessionType);
        super.put(id, nKey, clone);
        return clone;
    }
}
