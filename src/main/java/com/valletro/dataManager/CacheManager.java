/*
 * Routes cache operations to CacheLayer instances registered under integer ids, and stamps fetched
 * CountedModel items with the layer's size and the stored clientId. A layer is reachable only
 * after register. open cancels earlier flush futures and starts new ones, setExpiry waits on them,
 * and close clears the layers and stores the counter. logEvent and count go through a lazily
 * created PatchConfig, and getAll turns a code and criteria into a layer id through the
 * IndexResolver.
 */
package com.valletro.dataManager;

import com.valletro.util.ExceptionThrower;
import app.model2.CountedModel;
import app.params.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CacheManager implements CacheEngine {

    /**
     * Keyed by the id passed to register; a second registration for an id is reported there.
     */
    private Map<Integer, CacheLayer<?, ?>> caches = new HashMap<Integer, CacheLayer<?, ?>>();
    /**
     * Futures from the latest open call; stays null until open first runs.
     */
    private List<Future<Object>> pendingTasks;
    /**
     * Set by setTimeout and returned by size; copied into the tag of each fetched item.
     */
    private int clientId;
    private PatchConfig counter;
    private IndexResolver indexResolver;

    @SuppressWarnings("unchecked")
    public <T extends CountedModel, S extends Criteria> T[] fetchAll(int cid, S criteria) {
	final CacheLayer<T, S> layer = (CacheLayer<T, S>) caches.get(cid);
	if (layer != null) {
	    final T[] items = layer.fetchAll(criteria);
	    if (items != null) {
		for (final T t : items) {
		    if (t != null) {
			// The position is the layer's size at fetch time, so every item in one batch gets the
			// same value.
			t.setPosition(layer.size());
			t.setTag(clientId);
		    }
		}
	    }
	    return items;
	}
	return null;
    }

    public void open() {
	if (pendingTasks == null) {
	    pendingTasks = new ArrayList<Future<Object>>();
	}

	// Cancelling with interruption before clearing drops flushes still running from a previous
	// open.
	for (final Iterator<Future<Object>> i = pendingTasks.iterator(); i.hasNext();) {
	    i.next().cancel(true);
	}
	pendingTasks.clear();
	for (final Iterator<CacheLayer<?, ?>> i = caches.values().iterator(); i.hasNext();) {
	    // Each layer is flushed in its own try, so a failing layer does not stop the others from
	    // flushing.
	    try {
		final Future<Object> future = i.next().flush();
		if (future != null) {
		    pendingTasks.add(future);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    public synchronized void close() {
	for (final Iterator<CacheLayer<?, ?>> i = caches.values().iterator(); i.hasNext();) {
	    try {
		i.next().clear();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	// Only an existing counter is stored; close does not create one.
	if (counter != null) {
	    counter.store();
	}
    }

    public void setTimeout(int timeout) {
	this.clientId = timeout;
    }

    public int size() {
	return clientId;
    }

    public void purge() {
	for (final Iterator<CacheLayer<?, ?>> i = caches.values().iterator(); i.hasNext();) {
	    try {
		i.next().reset();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    @SuppressWarnings("unchecked")
    public void put(int cid, int idx, Object obj) {
	final CacheLayer<?, Criteria> type = (CacheLayer<?, Criteria>) caches.get(cid);
	// An unregistered id is ignored without any error.
	if (type != null) {
	    type.write(idx, obj);
	}
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int cid, int idx, Object key) {
	final CacheLayer<CountedModel, Criteria> type = (CacheLayer<CountedModel, Criteria>) caches.get(cid);
	if (type != null) {
	    final T item = (T) type.fetch(idx, key);
	    // Only CountedModel results are stamped; other values are returned as fetched.
	    if (item instanceof CountedModel) {
		((CountedModel) item).setPosition(type.size());
		((CountedModel) item).setTag(clientId);
	    }
	    return item;
	}
	return null;
    }

    public void setExpiry(long mills) {
	if (pendingTasks != null) {
	    for (final Iterator<Future<Object>> i = pendingTasks.iterator(); i.hasNext();) {
		try {
		    // Each future gets the full timeout. With three pending tasks and 100 ms, the total
		    // wait can reach about 300 ms. A timeout or a failed task is printed and the loop
		    // moves on.
		    i.next().get(mills, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		    // Restores the interrupt flag and stops waiting on the remaining tasks.
		    Thread.currentThread().interrupt();
		    return;
		} catch (ExecutionException | TimeoutException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    @SuppressWarnings("unchecked")
    public <T extends CountedModel, S extends Criteria> CacheLayer<T, S> getLayer(int cid) {
	return (CacheLayer<T, S>) caches.get(cid);
    }

    public void logEvent(String key, int credit, int smoothFactor) {
	getCounter().setValue(key, credit, smoothFactor);
    }

    @SuppressWarnings("unchecked")
    public <T extends CountedModel, S extends Criteria> T[] getAll(final short code, final S criteria) {
	final int ix = indexResolver.resolveIndex(code, criteria);
	// -1 from the resolver means no layer applies, so null is returned.
	if (ix != -1) {
	    return (T[]) fetchAll(ix, criteria);
	}
	return null;
    }

    public int count(String key, int credit) {
	return getCounter().getValue(key, credit);
    }

    public CacheManager(IndexResolver resolver) {
	indexResolver = resolver;
    }

    public synchronized <M extends Criteria> void register(int cid, CacheLayer<?, M> type) {
	if (type != null) {
	    // A duplicate id goes to ExceptionThrower.throwIllegalArgument, with the layer already
	    // registered under it named in the message.
	    if (caches.containsKey(cid)) {
		ExceptionThrower.throwIllegalArgument("The cache type has been already registered by this CR:"
		        + caches.get(cid));
	    }
	    caches.put(cid, type);
	    type.clearId(cid);
	}
    }

    synchronized PatchConfig getCounter() {
	// Created under the instance lock, so concurrent logEvent and count calls share one counter.
	if (counter == null) {
	    counter = new PatchConfig();
	}
	return counter;
    }

}
