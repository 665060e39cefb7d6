/*
 * Builds combined chart models from per-day pieces and keeps them in its own LRU, keyed by index
 * plus a date or a list of dates. loadChart takes today's or base-date pieces from the primary
 * layer under a null key, and other days from the secondary layer keyed by date. It then merges
 * their infos into one item that holds references to its parents. update fans out to the same two
 * layers by date. ExtendedChartCache builds ChartInfo items, attaches indicator data on fetch and
 * also updates an indicator layer. SimpleChartCache builds plain indicator chart models.
 */
package com.valletro.dataManager;

import app.chart.ChartInfo;
import app.chart.ChartModel;
import com.valletro.dataManager.CacheEngine.CacheLayer;
import com.valletro.dataManager.LruCache2.LruKey;
import com.valletro.struc.idata2.IndicatorChartInfo;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.DateUtils2;
import app.params.Criteria;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

abstract class ChartInfoCache<M extends ChartModel> extends LruCache3<M, Criteria> {

    /**
     * Its fetch runs attachListener on each loaded chart, and its update is forwarded to the
     * indicator layer as well.
     */
    static class ExtendedChartCache extends ChartInfoCache {
	private final CacheLayer<ChartModel<IndicatorChartInfo>, Criteria> extraCache;

	ExtendedChartCache(final String name, CacheLayer<ChartInfo, Criteria> primaryLayer,
	                                             CacheLayer<ChartInfo, Criteria> secondaryLayer,
	                                             CacheLayer<ChartModel<IndicatorChartInfo>, Criteria> indicatorLayer,
	                                             Supplier listener) {
	    super(name, primaryLayer, secondaryLayer, listener);
	    this.extraCache = indicatorLayer;
	}

	@Override
	public ChartInfo createItem(TimedChartInfo value) {
	    // The combined info must be a StockChartInfo; it is marked to reset on load before being
	    // wrapped.
	    final StockChartInfo cinfo = (StockChartInfo) value;
	    cinfo.setResetOnLoad(true);
	    return new ChartInfo(cinfo);
	}

	@Override
	public ChartInfo fetch(int ix, Object key) {
	    // The chart is loaded or built first, then indicator data is populated or initialised
	    // through attachListener.
	    final ChartInfo c = (ChartInfo) super.loadChart(ix, key);
	    attachListener(ix, c);
	    return c;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isValid(int ix, Object obj) {
	    return super.isValid(ix, (ChartInfo) obj);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object load(int ix, Object key) {
	    return super.getCached(ix, key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean accept2(int ix, Object key, Object obj) {
	    return super.accept2(ix, key, (ChartInfo) obj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] fetchAll(Criteria criteria) {
	    return super.fetchAllCharts(criteria);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void evict(int ix, Object obj) {
	    super.evict(ix, (ChartInfo) obj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getAllForId(int ix) {
	    return super.loadAll(ix);
	}

	@Override
	public void update(int ix, Object key, boolean init) {
	    super.update(ix, key, init);
	    final CacheLayer<ChartModel<IndicatorChartInfo>, Criteria> indicatorCache2 = extraCache;
	    // The indicator layer always gets init false, whatever init the caller passed.
	    if (indicatorCache2 != null) {
		indicatorCache2.update(ix, key, false);
	    }
	}

    }

    /**
     * Produces ChartModel items for indicator data and adds no listener behaviour.
     */
    static class SimpleChartCache extends ChartInfoCache {

	SimpleChartCache(String name, CacheLayer<ChartModel<IndicatorChartInfo>, Criteria> primaryLayer,
		CacheLayer<ChartModel<IndicatorChartInfo>, Criteria> secondaryLayer) {
	    super(name, primaryLayer, secondaryLayer, null);
	}

	@Override
	public ChartModel<IndicatorChartInfo> createItem(TimedChartInfo value) {
	    return new ChartModel<IndicatorChartInfo>((IndicatorChartInfo) value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isValid(final int ix, final Object model) {
	    return super.isValid(ix, (ChartModel<IndicatorChartInfo>) model);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object load(int ix, Object key) {
	    return super.getCached(ix, key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean accept2(int ix, Object key, Object obj) {
	    return super.accept2(ix, key, (ChartModel<IndicatorChartInfo>) obj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] fetchAll(Criteria criteria) {
	    return super.fetchAllCharts(criteria);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void evict(int ix, Object model) {
	    super.evict(ix, (ChartModel<IndicatorChartInfo>) model);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getAllForId(int ix) {
	    return super.loadAll(ix);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object fetch(int ix, Object key) {
	    return super.loadChart(ix, key);
	}

    }

    /**
     * An LRU key whose equality compares list keys element by element, so two separately built
     * date lists with the same dates find the same entry.
     */
    protected static class ChartDateKey extends LruKey {
	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed.
	 */
	private int hash = Integer.MIN_VALUE;

	ChartDateKey(int ix, Object key) {
	    super(ix, key);
	}

	/**
	 * Lists match only with equal sizes and pairwise equal elements. Otherwise both values must be
	 * equal, or both null.
	 */
	static boolean sameValues(Object obj1, Object obj2) {
	    if (obj1 instanceof List<?> && obj2 instanceof List<?>) {
		final List<?> lobj1 = (List<?>) obj1;
		final List<?> lobj2 = (List<?>) obj2;
		if (lobj1.size() == lobj2.size()) {
		    for (int i = 0, len = lobj1.size(); i < len; i++) {
			final Object o1 = lobj1.get(i);
			final Object o2 = lobj2.get(i);
			if (!o1.equals(o2)) {
			    return false;
			}
		    }
		} else {
		    return false;
		}
		return true;
	    }
	    if (obj1 != null && obj2 != null) {
		return obj1.equals(obj2);
	    }
	    return (obj1 == null && obj2 == null);
	}

	@Override
	public boolean equals(Object obj) {
	    // Only another ChartDateKey with the same msgId can be equal.
	    if (obj instanceof ChartDateKey) {
		final LruKey other = (LruKey) obj;
		if (msgId == other.msgId) {
		    return sameValues(objectKey, other.objectKey);
		}
	    }
	    return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int hashCode() {
	    // For a list key, the msgId is XORed with each date's hash, so the order of dates does not
	    // change the result. For other keys, a fixed constant is XORed in instead.
	    if (hash == Integer.MIN_VALUE) {
		long idx = msgId;
		if (objectKey != null && objectKey instanceof List<?>) {
		    final List<Date> d = (List<Date>) objectKey;
		    for (final Date date : d) {
			idx = idx ^ date.hashCode();
		    }
		} else {
		    idx ^= 0x4ab664d3;
		}
		hash = (int) idx;
	    }
	    return hash;
	}

    }

    /**
     * Primary serves the current session under a null key; secondary serves past days keyed by
     * date.
     */
    private final CacheLayer<M, Criteria> primary, secondary;

    /**
     * Queried by attachListener for the layer that supplies indicator data.
     */
    private AbstractCacheResolver.Supplier listener = null;

    ChartInfoCache(String name, CacheLayer<M, Criteria> primaryLayer, CacheLayer<M, Criteria> secondaryLayer,
            Supplier listener) {
        super(name);
        this.primary = primaryLayer;
        this.secondary = secondaryLayer;
        setListener(listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected LruKey newKey(int ix, Object key) {
	return new ChartDateKey(ix, key);
    }

    @SuppressWarnings("unchecked")
    public M[] loadAll(int ix) {
	return primary.getAllForId(ix);
    }

    @SuppressWarnings("unchecked")
    public M getCached(int ix, Object key) {
	return primary.load(ix, key);
    }

    abstract M createItem(TimedChartInfo info);

    public M loadChart(int ix, Object key) {
	// Locking on the key's read object lets only one thread build a given chart; a second caller
	// waits, then finds it through lookup.
	synchronized (super.read(ix, key)) {
	    M item = super.lookup(ix, key);
	    if (item != null) {
	        return item;
	    }
	    final Calendar market = MarketCodes.getSessionCalendar(MarketCodes.getMarket(ix));
	    Date[] dateRanges = IndicatorChartHelper.toDateArray(key);
	    // With no dates in the key, the market's current session time is used, so at least one
	    // date is always present.
	    if (dateRanges == null || dateRanges.length == 0) {
	        dateRanges = new Date[1];
	        dateRanges[0] = market.getTime();
	    }
	    final int count = Math.max(0, dateRanges.length);
	    final ChartModel[] ref = new ChartModel[count];
	    final TimedChartInfo[] cinfos = new TimedChartInfo[count];
	    ((LruCache2<?, ?>) secondary).purgeAll();
	    ((LruCache2<?, ?>) primary).purgeAll();
	    // Set when any piece comes from the primary layer; that decides whether the key is kept as
	    // user data.
	    boolean intradayCase = false;
	    for (int i = 0; i < cinfos.length; i++) {
	        // A date equal to BASE_DATE or on the market's session day both go to the primary
	        // layer with a null key.
	        if (0 == dateRanges[i].compareTo(app.request.ChartRequest.BASE_DATE)) {
	            synchronized (primary.read(ix, null)) {
	                ref[i] = primary.fetch(ix, null);
	                cinfos[i] = ref[i].getInfo();
	                // Each piece's reference count is raised while the layer's lock is held,
	                // keeping it pinned as a parent of the new item.
	                ref[i].incRefCount();
	                intradayCase = true;
	            }
	        } else if (DateUtils2.isSameDay(dateRanges[i], market)) {
	            synchronized (primary.read(ix, null)) {
	                ref[i] = primary.fetch(ix, null);
	                cinfos[i] = ref[i].getInfo();
	                ref[i].incRefCount();
	                intradayCase = true;
	            }
	        } else {
	            // Other days are fetched from the secondary layer with the date itself as key.
	            synchronized (secondary.read(ix, dateRanges[i])) {
	                ref[i] = secondary.fetch(ix, dateRanges[i]);
	                cinfos[i] = ref[i].getInfo();
	                ref[i].incRefCount();
	            }

	        }
	    }
	    // Example: with dates [today, yesterday], copy holds only yesterday's info, and today's
	    // info combines with it. A single date gives an empty copy.
	    final TimedChartInfo[] copy = new TimedChartInfo[cinfos.length - 1];
	    System.arraycopy(cinfos, 1, copy, 0, cinfos.length - 1);
	    final TimedChartInfo newInfo = cinfos[0].combine(true, copy);
	    // The store key is the cache name plus the first and last date keys, joined by '-'.
	    newInfo.getStore().setKey(getName() + '-' + DateUtils2.toDateKey(dateRanges[0]) + '-'
		    + DateUtils2.toDateKey(dateRanges[dateRanges.length - 1]));
	    item = createItem(newInfo);
	    // Passing the piece array as parents ties the new item to the references taken above.
	    item.addParentArray(ref, false);
	    // Intraday results carry no user data; purely historical results keep the request key.
	    if (intradayCase) {
	        item.setUserData(null);
	    } else {
	        item.setUserData(key);
	    }
	    super.put(ix, key, item);
	    return item;
	}
    }

    public M[] fetchAllCharts(Criteria criteria) {
	return super.fetchAll(criteria);
    }

    @Override
    public boolean isValid(int ix, M obj) {
	// An item is valid when it reports itself released.
	return obj.isReleased();
    }

    @Override
    public void evict(int ix, M obj) {
	// Eviction frees the model's resources.
	obj.clearResource();
    }

    void setListener(Supplier listener) {
	this.listener = listener;
    }

    <T extends TimedChartInfo> ChartModel<T> attachListener(int ix, ChartModel<T> c) {
	if (listener != null) {
	    final Object bc = listener.get();
	    // A supplier that returns a CacheLayer gets its indicator data populated from that layer;
	    // any other result, or no listener, only initialises it.
	    if (bc instanceof CacheLayer<?, ?>) {
		final CacheLayer<?, ?> layer = (CacheLayer<?, ?>) bc;
		IndicatorChartHelper.populateChartInfo(ix, c, layer);
	    } else {
		IndicatorChartHelper.initChartInfo(ix, c);
	    }
	} else {
	    IndicatorChartHelper.initChartInfo(ix, c);
	}
	return c;
    }

    @Override
    public boolean accept2(int ix, Object key, M obj) {
	// An entry is kept while it or any of its parents is active.
	return obj.isActiveRecursive();
    }

    @Override
    public void update(int ix, Object key, boolean init) {
	super.update(ix, key, init);
	final Date sessionDate = MarketCodes.getSessionDate(MarketCodes.getMarket(ix));
	Date[] dateRanges = new Date[] { sessionDate };
	// The key may be a Date array or a List of dates. Anything else updates only the current
	// session date.
	if (key instanceof Date[]) {
	    dateRanges = (Date[]) key;
	} else if (key instanceof List<?>) {
	    @SuppressWarnings("unchecked")
	    final List<Date> dlist = (List<Date>) key;
	    dateRanges = dlist.toArray(new Date[0]);
	} 
	for (int i = 0, len = dateRanges.length; i < len; i++) {
	    // Past days update the secondary layer by date, while today updates the primary layer
	    // under a null key, always with init false.
	    if (!DateUtils2.isSameDay(sessionDate, dateRanges[i])) {
		secondary.update(ix, dateRanges[i], false);
	    } else {
		primary.update(ix, null, false);
	    }
	}
    }

}
