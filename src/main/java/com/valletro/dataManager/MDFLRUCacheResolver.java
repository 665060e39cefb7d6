/*
 * Keeps a bounded map of cache objects, keyed by UID and parameter, in front of an optional
 * wrapped resolver. On a miss it loads from that resolver, and it hands validation, release,
 * persistence, patching and reference counting to it. With no wrapped resolver it runs in pass
 * mode: objects enter the map through putCache, and the base class or fixed values take the
 * wrapped resolver's place. Work on one key runs under the per-key lock from the base class's
 * getLock. Before taking that lock, getCache and putCache call makeRoom, which evicts through
 * purgeDeadCache; that method persists and then releases releasable entries, up to a threshold.
 * LRUKey gives the map value equality on the UID and parameter pair.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache resolver in memory data framework to manage and provide LRU supports
 * over cache resolvers.
 * 
 * @param <T>
 *            the parameterized cache object type
 * @param <S>
 *            the parameterized service request type
 */
public class MDFLRUCacheResolver<T, S extends IServiceRequest> extends MDFCacheResolverBase<T, S> {
    /**
     * Time of the last purge pass; the adaptive threshold in purgeDeadCache grows by one entry per
     * 100 ms since then. It starts at construction time and is not updated when a purge finds the
     * map empty.
     */
    private long m_lLastPurgedTime = System.currentTimeMillis();
    /**
     * Bounds, as fractions of the current entry count, on how many entries one adaptive purge may
     * release; the setters enforce only 0.1 as the floor of the minimum and 1.0 as the ceiling of
     * the maximum.
     */
    private double m_bPurgeMaxRatio = 0.5;
    private double m_bPurgeMinRatio = 0.1f;
    /**
     * Resolver that supplies, validates, persists and releases objects; null selects pass mode.
     */
    private final IMDFCacheEngine.IMDFCacheResolver<T, S> m_oOtherResolver;
    /**
     * A ConcurrentHashMap cannot hold null values, so a null result is never cached here.
     */
    private final Map<LRUKey, T> m_hLRUCache;
    /**
     * Entry count at which makeRoom starts evicting for new keys; zero is accepted and makes every
     * new key trigger a one-entry purge.
     */
    private final int m_iLRUCacheSize;

    /**
     * Constructor for MDFLRUCacheResolver.
     * 
     * @param oOtherResolver
     *            the cache resolver
     * @param sName
     *            the name
     * @param iLRUCacheSize
     *            the LRUCacheSize
     * @param bLRURelease
     *            true if the LRURelease, false otherwise
     */
    public MDFLRUCacheResolver(IMDFCacheEngine.IMDFCacheResolver<T, S> oOtherResolver, String sName, int iLRUCacheSize,
            boolean bLRURelease) {
        // The name is computed inside the super call because that call must be the first
        // statement; the bLRURelease flag is never stored.
        super(resolveName(oOtherResolver, sName));
        if (iLRUCacheSize < 0) {
            throw new IllegalArgumentException("Invalid 'LRUCacheSize' in the arguments:" + iLRUCacheSize);
        }

        m_oOtherResolver = oOtherResolver;
        m_hLRUCache = new ConcurrentHashMap<>();
        m_iLRUCacheSize = iLRUCacheSize;
    }

    /**
     * Constructor for MDFLRUCacheResolver.
     * 
     * @param oOtherResolver
     *            the cache resolver
     * @param iLRUCacheSize
     *            the LRUCacheSize
     * @param bLRURelease
     *            true if the LRURelease, false otherwise
     */
    public MDFLRUCacheResolver(IMDFCacheEngine.IMDFCacheResolver<T, S> oOtherResolver, int iLRUCacheSize,
            boolean bLRURelease) {
        this(oOtherResolver, "", iLRUCacheSize, bLRURelease);
    }

    /**
     * With no wrapped resolver the name is "PASS-LRU", plus "-" and sName when sName is not empty,
     * for example "PASS-LRU-Quote"; otherwise it is "LRU-" followed by the wrapped resolver's
     * name, and sName is ignored.
     */
    private static String resolveName(IMDFCacheEngine.IMDFCacheResolver oOtherResolver, String sName) {
        final StringBuilder oSb = new StringBuilder();
        if (oOtherResolver == null) {
            oSb.append("PASS-LRU");
            if (!StringUtilities.isEmpty(sName)) {
                oSb.append("-").append(sName);
            }
        } else {
            oSb.append("LRU-").append(oOtherResolver.getName());
        }

        return oSb.toString();
    }

    /**
     * Persists and then releases the object only if isReleasable allows it, and returns whether it
     * did. Both callers hold the key's lock, and removing the map entry is left to them.
     */
    private boolean tryPersistAndReleaseCache(LRUKey oKey, T oCacheObj) {
        final int iCacheObjUID = oKey.m_iCacheObjUID;
        final boolean bReleasable = isReleasable(iCacheObjUID, oCacheObj);
        final boolean bResult;
        if (bReleasable) {
            persist(iCacheObjUID, oCacheObj);
            releaseResource(iCacheObjUID, oCacheObj);
            bResult = true;
        } else {
            bResult = false;
        }

        return bResult;
    }

    /**
     * Gets the minimum purge ratio.
     * 
     * @return the minimum purge ratio
     */
    public double getMinPurgeRatio() {
        return m_bPurgeMinRatio;
    }

    /**
     * Sets the minimum purge ratio.
     * 
     * @param dRatio
     *            the minimum purge ratio
     */
    public void setMinPurgeRatio(final double dRatio) {
        // Only a floor is enforced; the value is not compared with the maximum ratio, so a larger
        // minimum simply wins in purgeDeadCache's Math.max.
        if (dRatio < 0.1d) {
            ExceptionUtilities.throwIAE("The minimum value of min purge ratio is 0.1d");
        }

        m_bPurgeMinRatio = dRatio;
    }

    /**
     * Gets the maximum purge ratio.
     * 
     * @return the maximum purge ratio.
     */
    public double getMaxPurgeRatio() {
        return m_bPurgeMaxRatio;
    }

    /**
     * Sets the maximum purge ratio.
     * 
     * @param dRatio
     *            the maximum purge ratio
     */
    public void setMaxPurgeRatio(final double dRatio) {
        // Only a ceiling is enforced; a zero or negative ratio gives a maximum threshold of zero
        // or less, which leaves the minimum ratio to decide the count.
        if (dRatio > 1.0d) {
            ExceptionUtilities.throwIAE("The maximum value of min purge ratio is 1.0d");
        }
        m_bPurgeMaxRatio = dRatio;
    }

    /**
     * Returns the cache resolver wrapped by <code>MDFLRUCacheResolver</code>.
     * 
     * @return the cache resolver wrapped by <code>MDFLRUCacheResolver</code>.
     */
    public IMDFCacheEngine.IMDFCacheResolver<T, IServiceRequest> getWrappedCacheResolver() {
        // The cast through the raw type rebinds the request type to IServiceRequest without a
        // check; in pass mode this returns null.
        return (IMDFCacheEngine.IMDFCacheResolver<T, IServiceRequest>) (IMDFCacheEngine.IMDFCacheResolver) m_oOtherResolver;
    }

    /** {@inheritDoc} */
    @Override
    public void addPatch(final int iCacheObjUID, final Object oParam) {
        // Patch calls go straight to the wrapped resolver and are no-ops in pass mode; the local
        // map is not touched.
        if (m_oOtherResolver != null) {
            m_oOtherResolver.addPatch(iCacheObjUID, oParam);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removePatch(final int iCacheObjUID, final Object oParam) {
        if (m_oOtherResolver != null) {
            m_oOtherResolver.removePatch(iCacheObjUID, oParam);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRequiredPatch(final int iCacheObjUID, final Object oParam) {
        // In pass mode no patch is ever reported as required.
        return m_oOtherResolver != null ? m_oOtherResolver.isRequiredPatch(iCacheObjUID, oParam) : false;
    }

    /** {@inheritDoc} */
    @Override
    public void patchCache(final int iCacheObjUID, final Object oParam) {
        if (m_oOtherResolver != null) {
            m_oOtherResolver.patchCache(iCacheObjUID, oParam);
        }
    }

    /** {@inheritDoc} */
    @Override
    public T[] getCaches(S oMsg) {
        // Runs an adaptive purge before the base lookup, so each batch request also frees
        // releasable entries, scaled by the time since the last purge.
        purgeDeadCache();

        return super.getCaches(oMsg);
    }

    /** {@inheritDoc} */
    @Override
    public List<T> getCacheList() {
        // Returns a new list copied from the map's current values; entries added or removed
        // concurrently may or may not appear.
        final List<T> vResult = new ArrayList<>();
        vResult.addAll(m_hLRUCache.values());
        return vResult;
    }

    /** {@inheritDoc} */
    @Override
    public S reverseCache(final List aoMdls) {
        // Returns null in pass mode.
        return m_oOtherResolver != null ? m_oOtherResolver.reverseCache(aoMdls) : null;
    }

    /**
     * Purges dead cache.
     * 
     */
    public void purgeDeadCache() {
        // -1 selects the adaptive threshold derived from the purge ratios and the elapsed time.
        purgeDeadCache(-1);
    }

    /**
     * Purges the dead cache.
     * 
     * @param iPurgeCount
     *            the purge count
     */
    public void purgeDeadCache(int iPurgeCount) {
        // Returns before m_lLastPurgedTime is touched, so elapsed time keeps accumulating over
        // calls made while the map is empty.
        if (m_hLRUCache.isEmpty()) {
            return;
        }

        final Set<Map.Entry<LRUKey, T>> set = m_hLRUCache.entrySet();
        final Iterator<Map.Entry<LRUKey, T>> itr = set.iterator();

        int iPurgedCount = 0;
        final int iPurgedThreshold;
        // For 200 entries with ratios 0.5 and 0.1 the bounds are 100 and 20. 3500 ms since the
        // last purge gives 35, which lies within them; 500 ms gives 5, raised to 20; 20000 ms
        // gives 200, capped at 100. The entry count is read on each use and may drift under
        // concurrent updates.
        if (iPurgeCount == -1) {
            final int iMaxPurgeThreshold = (int) (set.size() * m_bPurgeMaxRatio);
            final int iMinPurgeThreshold = (int) (set.size() * m_bPurgeMinRatio);
            iPurgedThreshold = Math.max(iMinPurgeThreshold, Math.min(iMaxPurgeThreshold,
                    (int) ((System.currentTimeMillis() - m_lLastPurgedTime) / 100)));
        } else {
            iPurgedThreshold = iPurgeCount;
        }

        while (itr.hasNext()) {
            final Map.Entry<LRUKey, T> e = itr.next();
            // The limit is checked before each entry, so a threshold of zero or less releases
            // nothing; entries are visited in the map's own iteration order.
            if (iPurgedCount >= iPurgedThreshold) {
                break;
            }
            final LRUKey oKey = e.getKey();
            // The unlocked isReleasable call skips entries without taking their lock.
            // tryPersistAndReleaseCache repeats the check under the key's lock, since the object's
            // state can change in between. The ConcurrentHashMap iterator supports remove.
            if (isReleasable(e.getKey().m_iCacheObjUID, e.getValue())) {
                synchronized (super.getLock(oKey.m_iCacheObjUID, oKey.m_oParam)) {
                    if (tryPersistAndReleaseCache(e.getKey(), e.getValue())) {
                        itr.remove();
                        iPurgedCount++;
                    }
                }
            }
        }

        // Recorded even when nothing was released, which restarts the time-based growth for the
        // next adaptive purge.
        m_lLastPurgedTime = System.currentTimeMillis();
    }

    /** {@inheritDoc} */
    @Override
    public T getCache(int iCacheObjUID, Object oParam) {
        T oCacheObj;
        final Object oLock = getLock(iCacheObjUID, oParam);

        // makeRoom runs before this key's lock is held, so the locks purgeDeadCache takes on other
        // keys are never nested inside it.
        makeRoom(iCacheObjUID, oParam);
        synchronized (oLock) {
            final LRUKey oKey = createKey(iCacheObjUID, oParam);
            oCacheObj = m_hLRUCache.get(oKey);
            // On a miss the object is loaded from the wrapped resolver and stored; in pass mode,
            // or when that resolver returns null, the result is null and nothing is stored.
            if (oCacheObj == null) {
                oCacheObj = getAndPutCache(oKey, iCacheObjUID, oParam);
            } else {
                final boolean bIsValid = validateCache(iCacheObjUID, oParam, oCacheObj);
                // An invalid hit is removed and released before the reload; if the reload returns
                // null, the key stays absent.
                if (!bIsValid) {
                    m_hLRUCache.remove(oKey);
                    releaseResource(iCacheObjUID, oCacheObj);
                    // Force reload if LRUCache enabled
                    oCacheObj = getAndPutCache(oKey, iCacheObjUID, oParam);
                }
            }
        }

        return oCacheObj;
    }

    /**
     * Stores only non-null results. An AbstractModel gets the same per-key lock object as its
     * update lock, so model updates and cache work on that key share one monitor.
     */
    @SuppressWarnings("unchecked")
    private T getAndPutCache(LRUKey oKey, int iCacheObjUID, Object oParam) {
        Object oCacheObj = null;
        if (m_oOtherResolver != null) {
            oCacheObj = m_oOtherResolver.getCache(iCacheObjUID, oParam);
        }

        if (oCacheObj != null) {
            m_hLRUCache.put(oKey, (T) oCacheObj);
            if (oCacheObj != null && oCacheObj instanceof AbstractModel) {
                ((AbstractModel) oCacheObj).setUpdateLock(super.getLock(iCacheObjUID, oParam));
            }
        }

        return (T) oCacheObj;
    }

    /**
     * Releases at most one releasable entry when a new key would exceed the LRU cache size. It
     * runs before any per-key lock is taken.
     */
    private void makeRoom(int iCacheObjUID, Object oParam) {
        // With size 3 and three entries, a fourth distinct key triggers one release; an existing
        // key, or a map below the size, does not. If no entry is releasable, nothing is removed
        // and the insert still goes ahead, so the map can exceed the size.
        if (m_hLRUCache.size() >= m_iLRUCacheSize && !m_hLRUCache.containsKey(createKey(iCacheObjUID, oParam))) {
            purgeDeadCache(1);
        }
    }

    /**
     * Puts the cache.
     * 
     * @param iCacheObjUID
     *            the cache object unique id
     * @param oParam
     *            the parameter object
     * @param oCacheObj
     *            the cache object
     */
    public void putCache(int iCacheObjUID, Object oParam, T oCacheObj) {
        // Releases at most one releasable entry when full, then takes the key's lock and stores
        // the object. A null oCacheObj makes ConcurrentHashMap throw NullPointerException.
        final Object oLock = getLock(iCacheObjUID, oParam);

        makeRoom(iCacheObjUID, oParam);
        synchronized (oLock) {
            final LRUKey oKey = createKey(iCacheObjUID, oParam);
            // A different old object is persisted and released when releasable, and otherwise just
            // dropped from the map; putting the same instance again skips this so the stored
            // object is not released.
            final T oCacheOld = m_hLRUCache.get(oKey);
            m_hLRUCache.put(oKey, oCacheObj);
            if (oCacheOld != null && oCacheOld != oCacheObj) {
                tryPersistAndReleaseCache(oKey, oCacheOld);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void persist(int iCacheObjUID, T oCacheObj) {
        // The base class persists first, then the wrapped resolver.
        super.persist(iCacheObjUID, oCacheObj);
        if (m_oOtherResolver != null) {
            m_oOtherResolver.persist(iCacheObjUID, oCacheObj);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void persistCaches() {
        // In pass mode nothing is persisted, not even through the base class. Otherwise each
        // mapped object goes through the base and wrapped persist, and then the wrapped resolver
        // persists its own caches.
        if (m_oOtherResolver != null) {
            final Iterator<Map.Entry<LRUKey, T>> itr = m_hLRUCache.entrySet().iterator();
            while (itr.hasNext()) {
                final Map.Entry<LRUKey, T> oCacheEntry = itr.next();
                final LRUKey oKey = oCacheEntry.getKey();
                final T oCacheObj = oCacheEntry.getValue();
                final int iCacheObjUID = oKey.m_iCacheObjUID;

                super.persist(iCacheObjUID, oCacheObj);
                m_oOtherResolver.persist(iCacheObjUID, oCacheObj);
            }
            m_oOtherResolver.persistCaches();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean validateCache(final int iCacheObjUID, final Object oParam, final T oCacheObj) {
        // In pass mode every cached object counts as valid.
        return m_oOtherResolver != null ? m_oOtherResolver.validateCache(iCacheObjUID, oParam, oCacheObj) : true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isReleasable(final int iCacheObjUID, final T obj) {
        // In pass mode every object is releasable, so a purge can evict any entry.
        return m_oOtherResolver != null ? m_oOtherResolver.isReleasable(iCacheObjUID, obj) : true;
    }

    /** {@inheritDoc} */
    @Override
    public int incrementRef(final int iCacheObjUID, final Object oParam, final T oCacheObj) {
        // Reference counting, isReferencing and resetCache follow one pattern: the wrapped
        // resolver when present, the base class otherwise.
        return m_oOtherResolver != null ? m_oOtherResolver.incrementRef(iCacheObjUID, oParam, oCacheObj)
                : super.incrementRef(iCacheObjUID, oParam, oCacheObj);
    }

    /** {@inheritDoc} */
    @Override
    public int decrementRef(final int iCacheObjUID, final Object oParam, final T oCacheObj) {
        return m_oOtherResolver != null ? m_oOtherResolver.decrementRef(iCacheObjUID, oParam, oCacheObj)
                : super.decrementRef(iCacheObjUID, oParam, oCacheObj);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isReferencing(final int iCacheObjUID, final Object oParam, final T oCacheObj) {
        return m_oOtherResolver != null ? m_oOtherResolver.isReferencing(iCacheObjUID, oParam, oCacheObj)
                : super.isReferencing(iCacheObjUID, oParam, oCacheObj);
    }

    /** {@inheritDoc} */
    @Override
    public boolean resetCache(final int iCacheObjUID, final Object oParam, final T oCacheObj) {
        return m_oOtherResolver != null ? m_oOtherResolver.resetCache(iCacheObjUID, oParam, oCacheObj)
                : super.resetCache(iCacheObjUID, oParam, oCacheObj);
    }

    /** {@inheritDoc} */
    @Override
    public void releaseResource(final int iCacheObjUID, final T oCacheObj) {
        // Release goes to exactly one of the wrapped resolver or the base class, never both.
        if (m_oOtherResolver != null) {
            m_oOtherResolver.releaseResource(iCacheObjUID, oCacheObj);
        } else {
            super.releaseResource(iCacheObjUID, oCacheObj);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void releaseResources() {
        // The map is copied and cleared before releasing, so lookups during the loop miss and
        // reload rather than find an object being released; no per-key lock is taken here.
        final Map<LRUKey, T> hCloned = new HashMap<>(m_hLRUCache);
        m_hLRUCache.clear();

        final Set<Map.Entry<LRUKey, T>> set = hCloned.entrySet();
        final Iterator<Map.Entry<LRUKey, T>> itr = set.iterator();
        while (itr.hasNext()) {
            final Map.Entry<LRUKey, T> e = itr.next();
            final int iCacheObjUID = e.getKey().m_iCacheObjUID;
            releaseResource(iCacheObjUID, e.getValue());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void clearCache(final int iCacheObjUID, final Object oParam, final boolean bReload) {
        // The base class clears first, outside the key lock. The cached entry is then cleared in
        // the wrapped resolver and either kept for reset or removed and released.
        super.clearCache(iCacheObjUID, oParam, bReload);
        final Object oLock = super.getLock(iCacheObjUID, oParam);

        synchronized (oLock) {
            final LRUKey oKey = createKey(iCacheObjUID, oParam);
            final T oCacheObj = m_hLRUCache.get(oKey);
            if (oCacheObj != null) {
                // 1) clearCache
                if (m_oOtherResolver != null) {
                    m_oOtherResolver.clearCache(iCacheObjUID, oParam, bReload);
                }

                // 2) check cache is created and assigned
                if (isReferencing(iCacheObjUID, oParam, oCacheObj)) {
                    // 3) try reset cache
                    if (m_oOtherResolver != null && !m_oOtherResolver.resetCache(iCacheObjUID, oParam, oCacheObj)) {
                        // In this case, client will hold and be guarantee to
                        // use the old cache properly.
                    }
                } else {
                    // A still-referenced entry stays in the map even if its reset fails; only an
                    // unreferenced entry is removed and released, without being persisted.
                    m_hLRUCache.remove(oKey);
                    releaseResource(iCacheObjUID, oCacheObj);
                }
            }
        }
    }

    /**
     * Clears the caches.
     * 
     */
    @Override
    public void clearCaches() {
        // Entries are dropped without being persisted or released, unlike in releaseResources,
        // before the wrapped resolver clears its own caches.
        m_hLRUCache.clear();
        if (m_oOtherResolver != null) {
            m_oOtherResolver.clearCaches();
        }
    }

    /**
     * Overridden only to call the base implementation unchanged.
     */
    @Override
    public T clearAndGetCache(int iCacheObjUID, Object oParam, boolean bReload) {
        return super.clearAndGetCache(iCacheObjUID, oParam, bReload);
    }

    /** {@inheritDoc} */
    @Override
    public T[] createCacheArray(final int iSize) {
        // Returns null in pass mode, as createEmptyCache does.
        return m_oOtherResolver != null ? m_oOtherResolver.createCacheArray(iSize) : null;
    }

    /** {@inheritDoc} */
    @Override
    public T createEmptyCache(int iCacheObjUID, Object oParam) {
        return m_oOtherResolver != null ? m_oOtherResolver.createEmptyCache(iCacheObjUID, oParam) : null;
    }

    /**
     * Creates the key.
     * 
     * @param iCacheObjUID
     *            the cache object unique id
     * @param oParam
     *            the parameter object
     * 
     * @return the key
     */
    protected LRUKey createKey(int iCacheObjUID, Object oParam) {
        // Returns a new key on each call. Subclasses may override it, and every lookup, put and
        // removal by UID and parameter in this class goes through it.
        return new LRUKey(iCacheObjUID, oParam);
    }

    /** {@inheritDoc} */
    @Override
    protected int transformToMDFSecurityCode(final CharSequence sStockId) {
        // The instanceof test also excludes null; otherwise the static MDFUtilities conversion is
        // used.
        return m_oOtherResolver != null && m_oOtherResolver instanceof MDFCacheResolverBase
                ? ((MDFCacheResolverBase) m_oOtherResolver).transformToMDFSecurityCode(sStockId)
                : MDFUtilities.transformToMDFSecurityCode(sStockId);
    }

    /**
     * Key class of the LRU cache entries.
     * 
     */
    protected static class LRUKey {
        /**
         * These fields are package-private, not final, and read directly by the outer class;
         * changing either one while the key is in the map would leave its entry unreachable.
         */
        int m_iCacheObjUID;
        Object m_oParam;

        LRUKey(int iCacheObjUID, Object oParam) {
            m_iCacheObjUID = iCacheObjUID;
            m_oParam = oParam;
        }

        /**
         * Returns the cache object UID
         *
         * @return the cache object UID
         */
        public int getCacheObjUID() {
            return m_iCacheObjUID;
        }

        /**
         * Returns the param
         *
         * @return the param
         */
        public Object getParam() {
            return m_oParam;
        }

        /** {@inheritDoc} */
        @Override
        public boolean equals(Object obj) {
            boolean bResult = true;
            if (obj instanceof LRUKey) {
                final LRUKey oKey = (LRUKey) obj;
                // Keys are equal when the UIDs match and the parameters are both null or equal by
                // equals, so separately created keys find the same entry.
                if (m_iCacheObjUID != oKey.m_iCacheObjUID || !(m_oParam == null && oKey.m_oParam == null
                        || (m_oParam != null && m_oParam.equals(oKey.m_oParam)))) {
                    bResult = false;
                }
            } else {
                bResult = false;
            }
            return bResult;
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode() {
            final int m_iCacheObjUID = this.m_iCacheObjUID;
            // Consistent with equals: a null parameter hashes as 1, so UID 5 with a null parameter
            // gives 1 ^ 5 = 4.
            return (m_oParam == null ? 1 : m_oParam.hashCode()) ^ m_iCacheObjUID;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            // UID 5 with parameter "A" gives RKey:[5,A].
            return new StringBuilder(20).append("RKey:[").append(m_iCacheObjUID).append(',').append(m_oParam).append("]")
                    .toString();
        }
    }
}
