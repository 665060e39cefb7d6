/*
 * LRU cache that builds each value by fetching from a list of layers and merging the results,
 * starting with the primary layer given at construction. A fetch miss pins each layer's result
 * with weigh, merges the results, then releases them with compare and stores the merged value.
 * update and load go to the layers as well, with load using the primary only.
 */
package com.valletro.dataManager;

import com.valletro.dataManager.CacheEngine.CacheLayer;
import app.params.Criteria;

import java.util.ArrayList;
import java.util.List;

abstract class CompositeCache<T, S extends Criteria> extends LruCache3<T, S> {

    private final List<CacheLayer<T, S>> caches;
    private final CacheLayer<T, S> primary;

    public CompositeCache(String name, int queueCount, CacheLayer<T, S> primary) {
        super(name, queueCount);
        // The primary layer is added first, so it sits at position 0 in the merge order.
        this.caches = new ArrayList<CacheLayer<T, S>>(2);
        addCache(primary);
        this.primary = primary;
    }

    public void addCache(CacheLayer<T, S> cache) {
	caches.add(cache);
    }

    public T load(int ix, Object key) {
	return primary.load(ix, key);
    }

    @SuppressWarnings("unchecked")
    public void update(int ix, Object key, boolean init) {
	// The composite's key lock is held while each layer updates under its own key lock.
	synchronized (super.read(ix, key)) {
	    super.update(ix, key, init);
	    for (int i = 0, len = caches.size(); i < len; i++) {
		final CacheLayer<T, S> cache = caches.get(i);
		synchronized (cache.read(ix, key)) {
		    cache.update(ix, key, init);
		}
	    }
	}
    }

    public T[] getAllForId(int ix) {
        return primary.getAllForId(ix);
    }
    
    @SuppressWarnings("unchecked")
    public T fetch(int ix, Object key) {
	synchronized(super.read(ix, key)) {
	    // A hit in the composite's own LRU skips the layers entirely.
	    T t = super.fetch(ix, key);
	    if (t == null) {
	        final int cnt = caches.size();
	        // The array returned here for index cnt is reused to hold each layer's fetched value,
	        // in layer order.
	        final T[] latest = getAllForId(cnt);
	        int held = 0;
	        try {
	        for (int i = 0; i < cnt; i++) {
	            final CacheLayer<T, S> cache = caches.get(i);
	            synchronized (cache.read(ix, key)) {
	                // held counts layers already pinned by weigh, so the finally block releases
	                // exactly those layers, even when a later fetch or the merge throws.
	                cache.weigh(ix, key, latest[i] = cache.fetch(ix, key));
	                held = i + 1;
	            }
	        }
	        t = merge(latest);
	        } finally {
	        for (int i = 0; i < held; i++) {
	            final CacheLayer<T, S> cache = caches.get(i);
	            synchronized (cache.read(ix, key)) {
	                cache.compare(ix, key, latest[i]);
	            }
	        }
	        }
	        // The merged value is stored even when it is null.
	        put(ix, key, t);
	    }
	    return t;
	}
    }

    abstract public T merge(T... old);

}
