/*
 * Reference-counting cache hooks for CountedModel items: weigh increments an item's count, compare
 * decrements it, and fetch goes straight to load. Entries are never stale, every entry is
 * accepted, and validity is the item's released flag.
 */
package com.valletro.dataManager;

import app.model2.CountedModel;
import app.params.Criteria;

public abstract class BaseCache<M extends CountedModel> extends AbstractCacheResolver<M, Criteria> {

    public BaseCache(String name) {
        super(name);
    }

    @Override
    public boolean accept2(int ix, Object key, M obj) {
	return true;
    }

    @Override
    public int compare(int ix, Object key, M existing) {
	return existing.decRefCount();
    }

    @Override
    public M fetch(int ix, Object key) {
	return load(ix, key);
    }

    @Override
    public int weigh(int ix, Object key, M latest) {
	return latest.incRefCount();
    }

    @Override
    public boolean isStale(int ix, Object key, M obj) {
	return false;
    }

    @Override
    public boolean isValid(int ix, M obj) {
	return obj.isReleased();
    }

}
