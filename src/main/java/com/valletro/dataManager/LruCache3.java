/*
 * Adapts an inner LruCache2 to the AbstractCacheResolver contract. The inner cache is an anonymous
 * subclass whose key, validity, replace, staleness, accept and evict hooks call back into this
 * object, so subclasses customise the inner cache by overriding those methods here. lookup, put,
 * fetch, reset and update go straight to the inner cache.
 */
package com.valletro.dataManager;

import com.valletro.dataManager.LruCache2.LruKey;
import app.params.Criteria;

abstract class LruCache3<T, S extends Criteria> extends AbstractCacheResolver<T, S> {

    /**
     * Holds the entries; created in the constructor with a callback to this instance.
     */
    private final LruCache2<T, S> lru;

    /**
     * Returning null makes the inner cache use its own default key; subclasses return a custom
     * key.
     */
    protected LruKey newKey(int ix, Object key) {
	return null;
    }

    public T lookup(int ix, Object key) {
	return lru.fetch(ix, key);
    }

    public void put(int ix, Object key, T v) {
	lru.putEntry(ix, key, v);
    }

    public void setLowWater(double lowWater) {
	lru.setMaxPurgeRatio(lowWater);
    }

    public void setHighWater(double highWater) {
	lru.setMinPurgeRatio(highWater);
    }

    @SuppressWarnings("unchecked")
    public void reset() {
	lru.reset();
    }

    @SuppressWarnings("unchecked")
    public void update(int ix, Object key, boolean init) {
        // The inner cache gets the init flag the caller passes.
        lru.update(ix, key, init);
    }

    public T[] fetchAll(S criteria) {
        // Purges the inner cache before the resolver collects all entries.
        lru.purgeAll();
	return super.fetchAll(criteria);
    }

    public T fetch(int ix, Object key) {
	return lookup(ix, key);
    }

    public void evict(int ix, T obj) {
	super.evict(ix, obj);
    }

    public LruCache3(String name) {
        // Three queues are used unless a count is given.
        this(name, 3);
    }

    public LruCache3(String name, int queueCount) {
        // The resolver is named with a "PASS-LRU-" prefix, while the inner cache keeps the plain
        // name.
        super("PASS-LRU-" + name);
        lru = new LruCache2<T, S>(null, name, queueCount, true) {
	    @Override
	    protected LruKey newKey(int ix, Object key) {
		final LruKey lkey = LruCache3.this.newKey(ix, key);
		if (lkey != null) {
		    return lkey;
		}
		return super.newKey(ix, key);
	    }

	    @Override
	    public boolean isValid(int ix, T obj) {
		return LruCache3.this.isValid(ix, obj);
	    }

	    @Override
	    public boolean replace(int ix, Object key, T existing) {
		return LruCache3.this.replace(ix, key, existing);
	    }

	    @Override
	    public boolean isStale(int ix, Object key, T obj) {
		return LruCache3.this.isStale(ix, key, obj);
	    }

	    @Override
	    public boolean accept2(int ix, Object key, T obj) {
		return LruCache3.this.accept2(ix, key, obj);
	    }

	    @Override
	    public void evict(int ix, T obj) {
	        // The inner cache's own eviction runs before this cache's evict hook.
	        super.evict(ix, obj);
		LruCache3.this.evict(ix, obj);
	    }

	};

    }

}
