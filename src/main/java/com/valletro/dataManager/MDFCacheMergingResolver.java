/*
 * Serves one cache object built from several other resolvers. On a miss in its own LRU, it fetches
 * each handler's object, merges them through the subclass's mergeCache, and keeps the result in
 * the LRU. The primary handler given to the constructor is first in the handler list, and it also
 * supplies arrays and empty objects. Locks are taken from the outside in: first this resolver's
 * lock for the key, then each handler's lock in list order.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.dataManager.IMDFCacheEngine.IMDFCacheResolver;

import java.util.ArrayList;
import java.util.List;

abstract class MDFCacheMergingResolver<T, S extends IServiceRequest> extends MDFPassiveLRUCacheResolver<T, S> {

	/**
	 * Handlers whose objects are merged. Index 0 is the primary handler; later entries come from
	 * addMergingHandler.
	 */
	private final List<IMDFCacheResolver<T,S>> 				m_vMergeHandle;
	private final IMDFCacheResolver<T, S> 						m_oPrimaryCacheHandle;
  
	
	/**
	 * Uses an LRU size of 3.
	 */
	public MDFCacheMergingResolver(String sName, IMDFCacheResolver<T, S> oPrimaryCacheHandle) {
		this(sName, 3, oPrimaryCacheHandle);
	}
	
	
	public MDFCacheMergingResolver(String sName, int iLRUSize, IMDFCacheResolver<T, S> oPrimaryCacheHandle) {
		super(sName, iLRUSize);
		m_vMergeHandle = new ArrayList<IMDFCacheResolver<T, S>>(2);
		
		addMergingHandler(oPrimaryCacheHandle);
		m_oPrimaryCacheHandle = oPrimaryCacheHandle;
	}
	
	
	public void addMergingHandler(IMDFCacheResolver<T, S> oCacheHandle) {
		assert oCacheHandle != null;
		m_vMergeHandle.add(oCacheHandle);
	}
	
	public void removeMergingHandler(IMDFCacheResolver<T, S> oCacheHandle) {
		if (oCacheHandle != null) {
			m_vMergeHandle.remove(oCacheHandle);
		}
	}
	
	@Override
	public List<IMDFCacheResolver<T, S>> getRelatedResolver() {
		// Returns the live handler list, so callers see later additions and removals.
		return m_vMergeHandle;
	}
	
	@Override
	public T getCache(int iCacheObjUID, Object oParam) {
		// Holding this key's lock across the miss path means a second caller for the same UID and
		// parameter waits, then finds the entry the first caller put.
		Object oLock = super.getLock(iCacheObjUID, oParam);
		synchronized(oLock) {
			T oCacheObj = super.getCache(iCacheObjUID, oParam);
			if (oCacheObj == null) {
				final int iLen = m_vMergeHandle.size();
				final T[] aoModels = createCacheArray(iLen);
				// Counts the handlers whose reference was taken, so the finally block releases
				// only those. If the handler at index 1 of 3 throws in getCache, iRefCount stays 1
				// and only handler 0 is decremented.
				int iRefCount = 0;
				try {
					for (int i = 0; i < iLen; ++ i) {
						final IMDFCacheResolver<T, S> oMergeCacheResolver = m_vMergeHandle.get(i);
						Object oMergeLock = oMergeCacheResolver.getLock(iCacheObjUID, oParam);
						synchronized(oMergeLock) {
							aoModels[i] = oMergeCacheResolver.getCache(iCacheObjUID, oParam);
							oMergeCacheResolver.incrementRef(iCacheObjUID, oParam, aoModels[i]);
							iRefCount = i + 1;
						}
					}
					
					// Every handler's object is still referenced while the merge runs; the
					// references are dropped only after mergeCache returns or throws.
					oCacheObj = mergeCache(aoModels);
				} finally {
					for (int i = 0; i < iRefCount; ++ i) {
						final IMDFCacheResolver<T, S> oMergeCacheResolver = m_vMergeHandle.get(i);
						Object oMergeLock = oMergeCacheResolver.getLock(iCacheObjUID, oParam);
						synchronized(oMergeLock) {
							oMergeCacheResolver.decrementRef(iCacheObjUID, oParam, aoModels[i]);
						}					
					}
				}
				
				putLRUCache(iCacheObjUID, oParam, oCacheObj);
			}
			
			return oCacheObj;
		}
	}
	
	@Override
	public void clearCache(int iCacheObjUID, Object oParam, boolean bReload) {
		Object oLock = super.getLock(iCacheObjUID, oParam);
		synchronized(oLock) {			
			super.clearCache(iCacheObjUID, oParam, bReload);
			final int iLen = m_vMergeHandle.size();			
			for (int i = 0; i < iLen; ++ i) {
				final IMDFCacheResolver<T, S> oMergeCacheResolver = m_vMergeHandle.get(i);
				Object oMergeLock = oMergeCacheResolver.getLock(iCacheObjUID, oParam);
				synchronized(oMergeLock) {
					oMergeCacheResolver.clearCache(iCacheObjUID, oParam, bReload);
				}
			}
		}
	}
	
	@Override
	public T[] createCacheArray(int iSize) {
		return m_oPrimaryCacheHandle.createCacheArray(iSize);
	}	
	
	@Override
	public T createEmptyCache(int iCacheObjUID, Object oParam) {
		return m_oPrimaryCacheHandle.createEmptyCache(iCacheObjUID, oParam);
	}
	
	/**
	 * Receives one object per handler in list order, and an entry is null when that handler's
	 * getCache returned null. The result, even null, is put into the LRU.
	 */
	public abstract T mergeCache(T... caches); 
}
