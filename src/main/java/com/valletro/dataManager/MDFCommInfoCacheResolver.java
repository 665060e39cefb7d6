/*
 * Caches StockInfoModel objects by integer security code in two maps: one for realtime requests
 * and one for every other data quality. A model is built on first use by filling a new model from
 * the comm-info, basic-info and relationship data masters. getCaches and getCache first check
 * accessibility through the comm info master, then go through getStockInfoModel, which picks the
 * map by data quality and stamps the requested quality on the model it returns. reverseCache turns
 * a list of models back into a quotation request. releaseResources empties both maps, while
 * clearCaches and persistCaches do nothing.
 */
package com.valletro.dataManager;

import com.valletro.calculator.cbbc.CBBCTechData;
import com.valletro.calculator.warrant.WarrantTechData;
import com.valletro.comp.model.CatInfoModel;
import com.valletro.comp.model.SecurityBaseModel;
import com.valletro.comp.model.StockBasicInfoModel;
import com.valletro.comp.model.StockInfoModel;
import com.valletro.core.Application;
import com.valletro.data.IBasicInfoMaster;
import com.valletro.data.ICommInfoMaster;
import com.valletro.data.IDataRelationshipMaster;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.message.AAQuotationMessage;
import com.valletro.struc.IMarketConstants;
import com.valletro.util.ISecurityUtilitiesProvider;
import com.valletro.util.SecuritiesUtilities;

import gnu.trove.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.List;

class MDFCommInfoCacheResolver extends MDFCacheResolverBase<StockInfoModel, IServiceRequest> {
	WarrantTechData oWarrantTechData = new WarrantTechData();
	CBBCTechData oCBBCTechData = new CBBCTechData();
	/**
	 * Realtime models, keyed by the code from MDFUtilities.transformToMDFSecurityCode; requests
	 * with a null quality also land here.
	 */
	private TIntObjectHashMap<StockInfoModel> m_hMap;
	/**
	 * Models for any quality other than null or REALTIME, with the same keys as m_hMap.
	 */
	private TIntObjectHashMap<StockInfoModel> m_hD15Map;
	
	public MDFCommInfoCacheResolver(String sName, String sServerIP){
		super("CommInfo");
		synchronized (MDFCommInfoCacheResolver.class) {
			m_hMap = new TIntObjectHashMap<StockInfoModel>(5);
			m_hD15Map = new TIntObjectHashMap<StockInfoModel>(5);
		}
	}

	@Override
	public List<StockInfoModel> getCacheList() {
		// Realtime models come first, then delayed ones, so a security requested at both qualities
		// appears twice.
		ArrayList<StockInfoModel> vList = new ArrayList<StockInfoModel>();
		Object[] aModels = ((Object[])m_hMap.getValues());
		Object[] aD15Models = ((Object[])m_hD15Map.getValues());

		StockInfoModel oSIM;
		for (Object oSIM_ : aModels) {
			oSIM = (StockInfoModel)oSIM_; 
			vList.add(oSIM);
		}
		for (Object oSIM_ : aD15Models) {
			oSIM = (StockInfoModel)oSIM_; 
			vList.add(oSIM);
		}
		return vList;
	}


	@Override
	public StockInfoModel[] getCaches(IServiceRequest request) {

		// A null UID set yields an empty array rather than null.
		String[] asReqStockList = request.getLocalRequestUIDSet();
		if (asReqStockList == null) {
			return new StockInfoModel[0];
		}
		int iStockLen = asReqStockList.length;
		ICommInfoMaster oCIM = (ICommInfoMaster)Application.getInstance().getDataMaster(
				18, IMarketConstants.MarketType.UNDEFINED);
		StockInfoModel[] aoInfoModel = new StockInfoModel[iStockLen];
		int iAccessibleStockLen = 0;
		for (int i = 0; i < iStockLen; i++) {
			if (oCIM.isAccessible(asReqStockList[i])) {
				// The quality is read per entry; null or REALTIME selects the realtime map, and
				// any other value is collapsed to DELAY.
				IServiceRequest.DataQuality dq = (IServiceRequest.DataQuality)request.getRequestParam(asReqStockList[i], i, "data.quality");
				if (dq == null|| dq == IServiceRequest.DataQuality.REALTIME) {
					dq = IServiceRequest.DataQuality.REALTIME;
				} else {
					dq = IServiceRequest.DataQuality.DELAY;
				} 
				// accessible models are packed at the front of the array
				aoInfoModel[iAccessibleStockLen] = getStockInfoModel(asReqStockList[i], dq);
				iAccessibleStockLen++;
			}
		}
		// The array is trimmed when some codes were inaccessible; for example, with 5 requested
		// and 3 accessible, the first 3 slots are copied into a new array of length 3.
		if (iAccessibleStockLen != iStockLen) {
			StockInfoModel[] aoReturn = new StockInfoModel[iAccessibleStockLen];
			System.arraycopy(aoInfoModel, 0, aoReturn, 0, iAccessibleStockLen);
			return aoReturn;
		} else {
			return aoInfoModel;
		}
	}


	@Override
	public StockInfoModel getCache(int iSecurityCode, Object oParam) {
		// The int code is turned back into a symbol because accessibility is checked by symbol.
		String sSymbol = MDFUtilities.transformToFormattedStockId(iSecurityCode).toString();
		ICommInfoMaster oCIM = (ICommInfoMaster)Application.getInstance().getDataMaster(
				18, IMarketConstants.MarketType.UNDEFINED);		
		//checking the accessibility of this code
		if (oCIM.isAccessible(sSymbol)) {
			// A parameter that is not a DataQuality leaves dq null, which getStockInfoModel serves
			// from the realtime map and also stores on the model as null.
			IServiceRequest.DataQuality dq = null;
			if (oParam instanceof IServiceRequest.DataQuality) {
				dq = (IServiceRequest.DataQuality)oParam;
			}
			return getStockInfoModel(sSymbol, dq);
		}
		// Inaccessible codes give null instead of a model.
		return null;
	}


	@Override
	public void clearCaches(IServiceRequest request) {
		
	}


	@Override
	public void persistCaches() {
		
	}


	@Override
	public boolean isReleasable(int iCacheObjUID, StockInfoModel oCacheObj) {
		return oCacheObj.isEmptyRef();
	}


	@Override
	public void releaseResources() {
		m_hMap.clear();
		m_hD15Map.clear();
	}


	@Override
	public IServiceRequest createReverseMessage() {
		return new AAQuotationMessage();
	}


	@Override
	public StockInfoModel[] createCacheArray(int iSize) {
		return new StockInfoModel[iSize];
	}


	@SuppressWarnings("boxing")
	@Override
	public StockInfoModel createEmptyCache(int iKey, Object oParam) {

		// The stock-data flag is the inverse of the warrant/CBBC flag; comm-info and stat flags
		// are always true.
		ISecurityUtilitiesProvider oSUP = SecuritiesUtilities.getProvider();	
		CharSequence csFormattedStockId = MDFUtilities.transformToFormattedStockId(iKey);
		boolean bHasCommInfoData = true;
		boolean bHasWarrantData = oSUP.isWarrantOrCBBC(csFormattedStockId);
		boolean bHasFuturesData = oSUP.isFutures(csFormattedStockId);
		boolean bHasStatData  = true;
		StockInfoModel oModel = new StockInfoModel(
				bHasCommInfoData, 
				!bHasWarrantData,//Has stock data
				bHasStatData,//Has stat data
				bHasFuturesData,
				bHasWarrantData);

		return oModel;
	}
	
	/**
	 * Builds and fills a model without caching it; getStockInfoModel stores the result.
	 */
	StockInfoModel createStockInfoModel(String sStockCode){
		StockInfoModel oNewModel = new StockInfoModel();
		StockBasicInfoModel oBasicInfoModel = new StockBasicInfoModel();
		CatInfoModel oCatInfoModel = new CatInfoModel();
		
		// Both sub-models and string fields 4 and 6 receive the code before the masters run, so
		// each master has the code on the object it fills.
		oBasicInfoModel.setStockCode(sStockCode);
		oCatInfoModel.setStockCode(sStockCode);
		oNewModel.setStockBasicInfoModel(oBasicInfoModel);
		oNewModel.setCatInfoModel(oCatInfoModel);
		
		oNewModel.setStringValue(4, sStockCode);
		oNewModel.setStringValue(6, sStockCode);
		
		ICommInfoMaster oCIM = (ICommInfoMaster)Application.getInstance().getDataMaster(18, IMarketConstants.MarketType.UNDEFINED);
		oCIM.getStockInfoModel(oNewModel);
		
		// The basic info master fills only the basic sub-model that is already attached to
		// oNewModel.
		IBasicInfoMaster oBIM = (IBasicInfoMaster) Application.getInstance().getDataMaster(17, IMarketConstants.MarketType.UNDEFINED);
		oBIM.getBasicInfoModel(oBasicInfoModel);
		
		// related stocks
		oNewModel.setObjectValue(210009,
				((IDataRelationshipMaster)Application.getInstance().getDataMaster(13, IMarketConstants.MarketType.UNDEFINED)).getAllRelatedStocks(sStockCode));
		
		return oNewModel;
	}


	@Override
	public IServiceRequest reverseCache(List vMdls) {
		// A null or empty list gives null instead of a request.
		if (vMdls == null || vMdls.isEmpty()) {
			return null;
		}
		final int iLen = vMdls.size();
		IServiceRequest request = createReverseMessage();
		List<String> vID = new ArrayList<String>(iLen);
		List<String> vUnderlyingID = new ArrayList<String>(iLen);
		List<Object> vParam = new ArrayList<Object>(iLen);
		List<Object> vDQ = new ArrayList<Object>(iLen);
		
		for (int i = 0; i < iLen;i++) {
			// Entries that are not SecurityBaseModel, or that have a null code, are skipped
			// together, so the four lists stay the same length and aligned by index.
			if (vMdls.get(i) instanceof SecurityBaseModel) {
				SecurityBaseModel oMdl = (SecurityBaseModel)vMdls.get(i);
				if (oMdl.getCode() != null) {
					vID.add(oMdl.getCode().toString());
					vUnderlyingID.add(((StockInfoModel)oMdl).getStringValue(301));
					vParam.add(oMdl.getParameter());
					vDQ.add(oMdl.getDataQuality());
				}
			}
		}
		//Add DQ.
		int iCancelLen = vID.size();
		request.setLocalRequestUIDSet(vID.toArray(new String[iCancelLen]));
		request.setLocalRequestUnderlying(vUnderlyingID.toArray(new String[iCancelLen]));
		request.setParameters(vParam.toArray(new Object[iCancelLen]));
		// Only DELAY is written as a parameter, because getCaches reads a missing quality as
		// REALTIME.
		for (int i = 0; i < iCancelLen;i++) {
			Object oObj = vDQ.get(i);
			if (oObj == IServiceRequest.DataQuality.DELAY) {
				request.setRequestParam(vID.get(i), i, "data.quality", oObj);
			}
		}
		
		return request;
	}
	
	StockInfoModel getStockInfoModel(String sStockId, IServiceRequest.DataQuality dq) {
		int iSecurityCode  = MDFUtilities.transformToMDFSecurityCode(sStockId);
		// A null dq is treated as realtime, matching getCaches.
		TIntObjectHashMap<StockInfoModel> hMap = (dq == null || dq == IServiceRequest.DataQuality.REALTIME)?m_hMap:m_hD15Map;
		StockInfoModel oSIM = hMap.get(iSecurityCode);
		if (oSIM == null) {
			oSIM = createStockInfoModel(sStockId);
			hMap.put(iSecurityCode, oSIM);	
		}
		// Quality is set on every call, so a model shared between callers carries the latest
		// caller's value.
		oSIM.setDataQuality(dq);
		return oSIM;
		
	}

}
