/*
 * Passive LRU resolver for live transaction models whose getCache always returns a model: under a
 * lock for the key, it returns the cached model or creates, stores and returns an empty one. A
 * model is valid according to its own flag and can be released once nothing references it.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.TxInfoModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.struc.tx.TransactionChartInfo;

class MDFTxLiveCacheResolver extends MDFPassiveLRUCacheResolver<TxInfoModel, IServiceRequest>
{
	MDFTxLiveCacheResolver(String sName, int iLRUSize)
	{
		super(sName, iLRUSize);
	}
	@Override
	public TxInfoModel getCache(int iCacheObjUID, Object oParam)
	{
		// Holding the key's lock makes the lookup and the insert one step, so two threads asking
		// for the same key get the same model.
		Object oLock = super.getLock(iCacheObjUID, oParam);
		synchronized (oLock)
		{
			TxInfoModel oTxModel = getLRUCache(iCacheObjUID, oParam);
			if (oTxModel == null)
			{
				oTxModel = createEmptyCache(iCacheObjUID, oParam);
				putLRUCache(iCacheObjUID, oParam, oTxModel);
			}
			return oTxModel;
		}
	}

	@Override
	public boolean isReleasable(int iCacheObjUID, TxInfoModel oTxModel)
	{
		return oTxModel.isEmptyRef();
	}

	@Override
	public boolean validateCache(int iCacheObjUID, Object oParam, TxInfoModel oCacheObj)
	{
		return oCacheObj.isValid();
	}

	@Override
	public TxInfoModel[] createCacheArray(int iSize)
	{
		return new TxInfoModel[iSize];
	}

	@Override
	public TxInfoModel createEmptyCache(int iCacheObjUID, Object oParam)
	{
		TransactionChartInfo oTCInfo = new TransactionChartInfo(String.valueOf(iCacheObjUID));
		oTCInfo.init(0);
		// The store key is the resolver name, a dash and the UID, e.g. name L and UID 700 give
		// L-700.
		oTCInfo.getStore().setKey(getName() + "-" + iCacheObjUID);
		oTCInfo.getStore().removeChildAt(5);
		return new TxInfoModel(oTCInfo);
	}
}
