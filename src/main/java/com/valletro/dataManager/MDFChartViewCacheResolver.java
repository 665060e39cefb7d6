/*
 * Serves chart models at the period a request asks for, on top of a primary cache that holds each
 * chart object at its stored period. getCaches widens the request's period to a maximum period and
 * carries it in the message's param while the merging base class resolves the caches. getCache
 * then looks for an LRU entry for that period; on a miss it takes the raw model from the primary
 * cache, transforms it to that period and stores the result. Derived models keep references to
 * their source models, and reference counts decide whether a model can be released.
 * Session-specific copies get their own keys.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.StockChartInfoModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.ds.idata2.IDataConstants;
import com.valletro.ds.idata2.IDataTransformationException;
import com.valletro.ds.idata2.IDataTransformer;
import com.valletro.message.AAChartMessage;
import com.valletro.struc.idata2.StockChartInfo;

import java.util.List;

class MDFChartViewCacheResolver extends MDFCacheMergingResolver<StockChartInfoModel, IServiceRequest>
{
	/**
	 * Shared by every instance; it both picks the transformation mode for a period and performs
	 * the transformation.
	 */
	private static IDataTransformer TRANSFORMER= new IDataTransformer();
	MDFChartViewCacheResolver(String sName, int iLRUSize, IMDFCacheEngine.IMDFCacheResolver<StockChartInfoModel, IServiceRequest> oPrimaryCacheHandle) {
		// The "-View" suffix keeps this resolver's name distinct from the name passed in.
		super(sName+"-View", iLRUSize, oPrimaryCacheHandle);
	}
	MDFChartViewCacheResolver(String sName, IMDFCacheEngine.IMDFCacheResolver<StockChartInfoModel, IServiceRequest> oPrimaryCacheHandle) {
		super(sName+"-View", oPrimaryCacheHandle);
	}
	/**
	 * Optional; when its target is a resolver, static chart info is synced from that resolver
	 * instead of the default source.
	 */
	private MDFBinding m_oExternalFieldProviderBinding= null;
	void setExternalFieldProviderBinding(MDFBinding oCRBinding) {
		m_oExternalFieldProviderBinding= oCRBinding;
	}
	MDFBinding getExternalFieldProviderBinding() {
		return m_oExternalFieldProviderBinding;
	}
	/**
	 * Uses the two-argument sync both when no binding is set and when the bound object is not a
	 * resolver.
	 */
	void syncExternalField(int iCacheObjUID, StockChartInfoModel oMdl) {
		if(m_oExternalFieldProviderBinding != null) {
			Object obj= m_oExternalFieldProviderBinding.get();
			if(obj instanceof IMDFCacheEngine.IMDFCacheResolver)
				MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oMdl, ((IMDFCacheEngine.IMDFCacheResolver)obj));
			else
				MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oMdl);
		} else
			MDFChartUtilities.syncStockChartStaticInfo(iCacheObjUID, oMdl);
	}

	@Override
	public StockChartInfoModel[] getCaches(IServiceRequest request) {
		AAChartMessage oChartMsg= (AAChartMessage)request;
		StockChartInfoModel[] aoModels;
		try {
			int iMaxPeriod= IDataConstants.guessMaxPeriod(oChartMsg.m_iPeriod);
			// The widened period travels to the base class through the message's param, which
			// getCache later reads as the period.
			oChartMsg.setParam(iMaxPeriod);
			aoModels= super.getCaches(oChartMsg);
		}
		finally {
			// Clearing in finally means the message never keeps the period after this call, even
			// if resolving throws.
			oChartMsg.setParam(null);
		}
		return aoModels;
	}

	@Override
	protected StockChartInfoModel processCriteria(int iCacheObjUID, Object oParam, Object oCriteria, int iSessionID, StockChartInfoModel oSCIModel) {
		if(!oSCIModel.hasSameCriteria(oSCIModel)) {
			// The parameter is expected to carry the period
			@SuppressWarnings("unused")
			int iChartMdlPeriod= ((Integer)oParam);
			if(oSCIModel != null) {
				oSCIModel.getChartInfo();
			}
		}
		return oSCIModel;
	}
	@Override
	protected StockChartInfoModel processSessionID(int iCacheObjUID, Object oParam, Object oCriteria, int iSessionID, StockChartInfoModel oSCIModel) {
		// A session ID of -1 means no session; a copy is derived only for a real session that
		// differs from the model's.
		if(iSessionID != -1 && oSCIModel.getSessionID() != iSessionID) {
			String sKey= oSCIModel.getChartInfo().getStore().getKey().toString();
			StockChartInfoModel oSCITransformedModel= (StockChartInfoModel)oSCIModel.deriveInfoModel(null);
			oSCITransformedModel.setSessionID(iSessionID);
			// For example, key "K" and session 7 give "K-SES7", so the session copy never shares
			// the source's store key.
			oSCITransformedModel.getChartInfo().getStore().setKey(sKey+"-SES"+iSessionID);
			super.putLRUCache(iCacheObjUID, super.createEntry(oParam, oCriteria, iSessionID), oSCITransformedModel);
			oSCIModel= oSCITransformedModel;
		}
		return oSCIModel;
	}
	
	
	@Override
	public StockChartInfoModel getCache(int iCacheObjUID, Object oParam) {
		StockChartInfoModel oCacheObj;
		int iMaxPeriod;
		// The param is either a KeyEntry wrapping the period or the Integer period itself.
		if(oParam instanceof KeyEntry) {
			KeyEntry e= (KeyEntry)oParam;
			iMaxPeriod= ((Integer)e.m_oParam);
		} else
			iMaxPeriod= ((Integer)oParam);
		
		// The lock is per object and period, so different periods of one object can be resolved at
		// the same time.
		synchronized(super.getLock(iCacheObjUID, iMaxPeriod)) {
			oCacheObj= super.getLRUCache(iCacheObjUID, iMaxPeriod);
			if(oCacheObj == null) {
				synchronized(super.getLock(iCacheObjUID, null)) {
					oCacheObj= super.getCache(iCacheObjUID, null);
					oCacheObj.incrementRefCount();
				}
				syncExternalField(iCacheObjUID, oCacheObj);
				if(oParam instanceof KeyEntry) {
					KeyEntry e= (KeyEntry)oParam;
					iMaxPeriod= ((Integer)e.m_oParam);
				} else
					iMaxPeriod= ((Integer)oParam);
								
				StockChartInfoModel oRawCache= oCacheObj;
				int iChartMdlPeriod= oCacheObj.getChartInfo().getPeriod();
				// When the stored period already matches, the raw model is returned unchanged.
				if(iChartMdlPeriod != iMaxPeriod) {
					synchronized(super.getLock(iCacheObjUID, oParam)) {
						super.log("TRANSFORM", oCacheObj.getChartInfo()+": From period "+iChartMdlPeriod+" To "+iMaxPeriod);
						byte bTransMode= TRANSFORMER.guessTransformationMode(iMaxPeriod);
						if(bTransMode == -1)
							super.log("TRANSFORM", oCacheObj.getChartInfo()+"Unable to transform:"+bTransMode);
						else {
							StockChartInfo oInfo;
							try {
								oInfo = TRANSFORMER.transform(oCacheObj.getChartInfo(),bTransMode );
								if (oInfo != null) {
									Object oParentKey= oCacheObj.getChartInfo().getStore().getKey();
									// For example, parent key "K" and period 5 give "K_T5".
									String oTransKey= oParentKey+"_T"+iMaxPeriod;
									oInfo.getStore().setKey(oTransKey);
									oInfo.setPeriodFromKind(iMaxPeriod);
									StockChartInfoModel oSCITransformedModel=new StockChartInfoModel(oInfo);
									// The source is recorded as referenced by the derived model.
									oSCITransformedModel.addReferencedModel(oCacheObj);
									super.putLRUCache(iCacheObjUID, iMaxPeriod, oSCITransformedModel);
									oCacheObj= oSCITransformedModel;
									syncExternalField(iCacheObjUID, oCacheObj);
								}
							} catch (IDataTransformationException e1) {e1.printStackTrace();}
						}
					}
				}
				// Decrements the raw model kept in oRawCache, not the transformed result that may
				// now be in oCacheObj.
				synchronized(super.getLock(iCacheObjUID, null)) {
					oRawCache.decrementRefCount();
				}
			}
		}
		return oCacheObj;
	}

	@Override
	public AAChartMessage reverseCache(List aModels) {
		return MDFChartUtilities.reverseCache(aModels);
	}

	@Override
	public StockChartInfoModel mergeCache(StockChartInfoModel... aoModels) {
		// The first model is the base and the rest are combined into it; with three models this
		// array holds the infos of models two and three.
		StockChartInfo[] aoInfo= new StockChartInfo[Math.max(0, aoModels.length-1)];
		for(int i=0, iLen= aoModels.length; i<iLen-1; i++)
			aoInfo[i]= aoModels[i+1].getChartInfo();
		StockChartInfo oInfo= aoModels[0].getChartInfo().combine(true, aoInfo);
		StockChartInfoModel oModel= new StockChartInfoModel(oInfo);
		oModel.addReferenceModels(aoModels);
		return oModel;
	}

	@Override
	public void clearCache(int iCacheObjUID, Object oParam, boolean bReload) {
		// Clears the entry for the param as given, then the unwrapped period for a KeyEntry, then
		// the raw entry under null.
		super.clearCache(iCacheObjUID, oParam, bReload);
		if(oParam instanceof KeyEntry) {
			KeyEntry e= (KeyEntry)oParam;
			super.clearCache(iCacheObjUID, e.m_oParam, bReload);
		}
		super.clearCache(iCacheObjUID, null, bReload);
	}

	@Override
	public boolean isReleasable(int iCacheObjUID, StockChartInfoModel oCacheObj) {
		// Releasable only once no references remain.
		return oCacheObj.isEmptyRef();
	}
	@Override
	public boolean isReferencing(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj) {
		return oCacheObj != null && oCacheObj.getDerivedModelsCount() > 0;
	}
	@Override
	public boolean resetCache(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj) {
		// Empties the chart info in place rather than replacing the model, and always reports
		// success.
		oCacheObj.getChartInfo().clear();
		return true;
	}
	@Override
	public int incrementRef(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj) {
		return oCacheObj.incrementRefCount();
	}
	@Override
	public int decrementRef(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj) {
		return oCacheObj.decrementRefCount();
	}
	@Override
	public boolean validateCache(int iCacheObjUID, Object oParam, StockChartInfoModel oCacheObj) {
		return oCacheObj.isValid();
	}
	
	@Override
	public IServiceRequest filter(IServiceRequest request, List vMdls, List vFilteredMdls) {
		// The request is cast to a chart message before filtering.
		return MDFChartUtilities.filter((AAChartMessage)request, vMdls, vFilteredMdls);
	}
}
