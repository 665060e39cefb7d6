/*
 * Puts a passive LRU layer named TxView in front of another chart cache resolver. A lookup tries
 * the LRU first, then the base class with the inner key parameter, then the wrapped resolver, and
 * it stores a hit from the wrapped resolver in the LRU. Array creation, empty-cache creation,
 * validation and release decisions are all passed to the wrapped resolver.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.StockChartInfoModel;
import com.valletro.message.AAChartMessage;

class MDFTxChartViewCacheResolver extends MDFPassiveLRUCacheResolver<StockChartInfoModel, AAChartMessage>
{
	private final IMDFCacheEngine.IMDFCacheResolver<StockChartInfoModel, AAChartMessage> m_oCacheHandle;
	MDFTxChartViewCacheResolver(IMDFCacheEngine.IMDFCacheResolver<StockChartInfoModel, AAChartMessage> oCacheHandle)
	{
		super("TxView");
		m_oCacheHandle = oCacheHandle;
	}
	@Override
	public StockChartInfoModel getCache(int iCacheObjUID, Object oParam)
	{
		StockChartInfoModel oCacheObj = super.getLRUCache(iCacheObjUID, oParam);
		// Only a KeyEntry parameter goes on to the slower lookups; any other parameter returns the
		// LRU result, even when that is null.
		if (oCacheObj == null && oParam instanceof MDFCacheResolverBase.KeyEntry)
		{
			MDFCacheResolverBase.KeyEntry e = (MDFCacheResolverBase.KeyEntry)oParam;
			Object oKeyParam = e.m_oParam;
			oCacheObj = super.getCache(iCacheObjUID, ((MDFCacheResolverBase.KeyEntry)oParam).m_oParam);
			if (oCacheObj == null)
			{
				// On a hit, the wrapped resolver's model is stored in this LRU under the inner
				// parameter; a miss returns null and stores nothing.
				oCacheObj = m_oCacheHandle.getCache(iCacheObjUID, oKeyParam);
				if (oCacheObj != null)
					super.putLRUCache(iCacheObjUID, oKeyParam, oCacheObj);
			}
		}
		return oCacheObj;
	}
	@Override
	public StockChartInfoModel[] createCacheArray(int iSize)
	{
		return m_oCacheHandle.createCacheArray(iSize);
	}

	@Override
	public StockChartInfoModel createEmptyCache(int iCacheObjUID, Object oParam)
	{
		return m_oCacheHandle.createEmptyCache(iCacheObjUID, oParam);
	}

	@Override
	public boolean validateCache(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj)
	{
		return m_oCacheHandle.validateCache(iCacheObjUID, oParam, oCacheObj);
	}

	@Override
	public boolean isReleasable(int iCacheObjUID, StockChartInfoModel oCacheObj)
	{
		return m_oCacheHandle.isReleasable(iCacheObjUID, oCacheObj);
	}
}
