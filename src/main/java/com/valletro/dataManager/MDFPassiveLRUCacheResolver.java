package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;

import java.util.List;

/**
 * A passive LRU cache resolver.
 * 
 * @param <T>
 *            the parameterized cache object type
 * @param <S>
 *            the parameterized service request type
 */
abstract class MDFPassiveLRUCacheResolver<T, S extends IServiceRequest> extends MDFCacheResolverBase<T, S> {
    /**
     * An inner LRU resolver with no wrapped resolver. Its hooks are routed back to this outer
     * object.
     */
    private final MDFLRUCacheResolver<T, S> m_oLRUResolver;

    /**
     * Constructor for MDFPassiveLRUCacheResolver
     * 
     * @param sName
     *            the name
     */
    public MDFPassiveLRUCacheResolver(String sName) {
        // The default LRU size is 3.
        this(sName, 3);
    }

    /**
     * Constructor for MDFPassiveLRUCacheResolver
     * 
     * @param sName
     *            the name
     * @param iLRUSize
     *            the size
     */
    public MDFPassiveLRUCacheResolver(String sName, int iLRUSize) {
        // The inner name comes from resolveName with a null resolver. It equals this name when
        // sName is not empty, and is "PASS-LRU" when it is empty.
        super("PASS-LRU-" + sName);
        m_oLRUResolver = new MDFLRUCacheResolver<T, S>(null, sName, iLRUSize, true) {
            @Override
            public boolean isReleasable(int iCacheObjUID, T oCacheObj) {
                return MDFPassiveLRUCacheResolver.this.isReleasable(iCacheObjUID, oCacheObj);
            }

            @Override
            public void releaseResource(int iCacheObjUID, T oCacheObj) {
                // The inner base release runs first, then the outer one, so both are applied.
                super.releaseResource(iCacheObjUID, oCacheObj);
                MDFPassiveLRUCacheResolver.this.releaseResource(iCacheObjUID, oCacheObj);
            }

            @Override
            public boolean validateCache(int iCacheObjUID, Object oParam, T oCacheObj) {
                return MDFPassiveLRUCacheResolver.this.validateCache(iCacheObjUID, oParam, oCacheObj);
            }

            @Override
            protected MDFLRUCacheResolver.LRUKey createKey(int iCacheObjUID, Object oParam) {
                // A null from the outer createKey falls back to the default LRUKey.
                MDFLRUCacheResolver.LRUKey oOuterKey = MDFPassiveLRUCacheResolver.this.createKey(iCacheObjUID, oParam);
                if (oOuterKey == null) {
                    oOuterKey = super.createKey(iCacheObjUID, oParam);
                }
                return oOuterKey;
            }

            @Override
            public boolean isReferencing(int iCacheObjUID, Object oParam, T oCacheObj) {
                return MDFPassiveLRUCacheResolver.this.isReferencing(iCacheObjUID, oParam, oCacheObj);
            }

            @Override
            public boolean resetCache(int iCacheObjUID, Object oParam, T oCacheObj) {
                return MDFPassiveLRUCacheResolver.this.resetCache(iCacheObjUID, oParam, oCacheObj);
            }

            @Override
            protected Object createLock(int iKey, int iCacheObjUID, Object oParam) {
                // A null from the outer createLock falls back to the base lock. The inner resolver
                // and its models then share whatever lock the outer resolver supplies.
                Object oOuterLock = MDFPassiveLRUCacheResolver.this.createLock(iKey, iCacheObjUID, oParam);
                if (oOuterLock == null) {
                    oOuterLock = super.createLock(iKey, iCacheObjUID, oParam);
                }
                return oOuterLock;
            }
        };
    }

    /**
     * Gets the minimum purge ratio.
     * 
     * @return the minimum purge ratio
     */
    public double getMinPurgeRatio() {
        return m_oLRUResolver.getMinPurgeRatio();
    }

    /**
     * Sets the minimum purge ratio.
     * 
     * @param dRatio
     *            the minimum purge ratio
     */
    public void setMinPurgeRatio(final double dRatio) {
        m_oLRUResolver.setMinPurgeRatio(dRatio);
    }

    /**
     * Gets the maximum purge ratio.
     * 
     * @return the maximum purge ratio.
     */
    public double getMaxPurgeRatio() {
        return m_oLRUResolver.getMaxPurgeRatio();
    }

    /**
     * Sets the maximum purge ratio.
     * 
     * @param dRatio
     *            the maximum purge ratio
     */
    public void setMaxPurgeRatio(final double dRatio) {
        m_oLRUResolver.setMaxPurgeRatio(dRatio);
    }

    /** {@inheritDoc} */
    @Override
    public T[] getCaches(S oRequest) {
        // The inner LRU map is purged before the base fetch.
        m_oLRUResolver.purgeDeadCache();

        return super.getCaches(oRequest);
    }

    /** {@inheritDoc} */
    @Override
    public List<T> getCacheList() {
        return m_oLRUResolver.getCacheList();
    }

    /** {@inheritDoc} */
    @Override
    public T getCache(int iCacheObjUID, Object oParam) {
        // Every lookup goes through the inner LRU map and its per-key lock.
        return getLRUCache(iCacheObjUID, oParam);
    }

    /**
     * Puts the LRU cache.
     * 
     * @param iCacheObjUID
     *            the cache object unique id
     * @param oParam
     *            the parameter object
     * @param oCacheObj
     *            the cache object
     */
    public void putLRUCache(int iCacheObjUID, Object oParam, T oCacheObj) {
        m_oLRUResolver.putCache(iCacheObjUID, oParam, oCacheObj);
    }

    /**
     * Returns the LRU cache.
     * 
     * @param iCacheObjUID
     *            the cache object unique id
     * @param oParam
     *            the parameter object
     * 
     * @return the LRU cache
     */
    public T getLRUCache(int iCacheObjUID, Object oParam) {
        final T oCacheObj = m_oLRUResolver.getCache(iCacheObjUID, oParam);

        return oCacheObj;
    }

    /**
     * Creates the key of the LRU cache.
     * 
     * @param iCacheObjUID
     *            the cache object unique id
     * @param oParam
     *            the parameter object
     * 
     * @return the LRU key, or <code>null</code> to use the default key
     */
    protected MDFLRUCacheResolver.LRUKey createKey(int iCacheObjUID, Object oParam) {
        // Null means the inner resolver builds its default key.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void releaseResource(int iCacheObjUID, T oCacheObj) {
        super.releaseResource(iCacheObjUID, oCacheObj);
    }

    /** {@inheritDoc} */
    @Override
    public void releaseResources() {
        m_oLRUResolver.releaseResources();
    }

    /** {@inheritDoc} */
    @Override
    public void clearCaches() {
        super.clearCaches();
        m_oLRUResolver.clearCaches();
    }

    /** {@inheritDoc} */
    @Override
    public void clearCache(final int iCacheObjUID, final Object oParam, final boolean bReload) {
        // bReload is not passed on; the inner clear always receives false.
        m_oLRUResolver.clearCache(iCacheObjUID, oParam, false);
    }

    /** {@inheritDoc} */
    @Override
    public T clearAndGetCache(int iCacheObjUID, Object oParam, boolean bReload) {
        return m_oLRUResolver.clearAndGetCache(iCacheObjUID, oParam, bReload);
    }
}
