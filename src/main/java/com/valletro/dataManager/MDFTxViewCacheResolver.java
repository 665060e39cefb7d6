/*
 * Builds view models of transaction charts on top of a primary transaction cache. mergeCache
 * combines several models into one, and processCriteria derives a filtered model for a criterion
 * and caches it. fillExternalField copies the code, previous close, lot size, name and security
 * type from a stock info resolver. The block-trade criterion becomes a concrete filter on the
 * model's own volume, turnover and type fields before the model is derived. The base class
 * supplies the LRU and the entries that these hooks feed.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.StockInfoModel;
import com.valletro.comp.model.TxInfoModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.message.AAStockTransactionMessage;
import com.valletro.struc.filter.BaseDataSetFilter;
import com.valletro.struc.filter.IDataSetFilter;
import com.valletro.struc.filter.SingleFieldFilter;
import com.valletro.struc.tx.TransactionChartInfo;

import java.util.ArrayList;

class MDFTxViewCacheResolver extends MDFChartViewCacheResolver2<TransactionChartInfo, TxInfoModel, IServiceRequest>
{
	/**
	 * May be null; in that case fillExternalField takes the code from the formatted UID.
	 */
	private final IMDFCacheEngine.IMDFCacheResolver<StockInfoModel, IServiceRequest> m_oStockInfoMdlCR;

	MDFTxViewCacheResolver(String sName, int iLRUSize, IMDFCacheEngine.IMDFCacheResolver<TxInfoModel, IServiceRequest> oPrimaryCacheHandle, IMDFCacheEngine.IMDFCacheResolver<StockInfoModel, IServiceRequest> oStockInfoMdlCR)
	{
		super(sName, iLRUSize, oPrimaryCacheHandle);
		m_oStockInfoMdlCR = oStockInfoMdlCR;
	}

	@Override
	public TxInfoModel mergeCache(TxInfoModel... aoModels)
	{
		// Takes every model except the last, in reverse order: models A, B, C give [B, A], which C
		// then combines; a single model gives an empty array.
		TransactionChartInfo[] aoInfo = new TransactionChartInfo[Math.max(0, aoModels.length - 1)];
		for (int i = aoModels.length - 2, j = 0; i >= 0; i--, j++)
			aoInfo[j] = aoModels[i].getChartInfo();
		// Needs at least one model, because the last one is the base that the combine call runs
		// on.
		TransactionChartInfo oInfo = aoModels[aoModels.length - 1].getChartInfo().combine(true, aoInfo);
		TxInfoModel oTxModel = new TxInfoModel(oInfo);
		// The merged model keeps references to all source models, including the base.
		oTxModel.addReferenceModels(aoModels);
		return oTxModel;
	}

	@Override
	protected TxInfoModel processCriteria(int iCacheObjUID, Object oParam, Object oCriteria, int iSessionID, TxInfoModel oTxModel)
	{
		// A model that already has this criterion is returned as it is.
		if (!oTxModel.hasSameCriteria(oCriteria))
		{
			Object oRawCriteria = oCriteria;
			// Only the block-trade marker, matched by identity, is swapped for a built filter; any
			// other criterion is used as given.
			if (oCriteria != null)
				if (oCriteria == AAStockTransactionMessage.BLOCK_TRANSACTION_CRITERIA)
					oCriteria = createBlockTradeFilter(oTxModel);
			// A criterion that is not a filter, including null, leaves the model unchanged.
			if (oCriteria instanceof IDataSetFilter)
			{
				TxInfoModel oFilteredTxModel = (TxInfoModel) oTxModel.deriveInfoModel((IDataSetFilter) oCriteria);
				oFilteredTxModel.setCriteria(oRawCriteria);
				// The filtered model keeps the raw criterion rather than the built filter, and its
				// store key gets that criterion as a suffix, e.g. key K with criterion C becomes
				// K-C.
				oFilteredTxModel.getChartInfo().getStore().setKey(oTxModel.getChartInfo().getStore().getKey() + "-" + oRawCriteria);
				// Cached under an entry built from the parameter, the raw criterion and the
				// session, so the same combination can be found again.
				super.putLRUCache(iCacheObjUID, super.createEntry(oParam, oRawCriteria, iSessionID), oFilteredTxModel);
				oTxModel = oFilteredTxModel;
			}
		}
		return oTxModel;
	}
	
	protected void fillExternalField(int iCacheObjUID, Object oParam, TxInfoModel oTxMdl)
	{
		// The synchronized flag is set only after a stock info model is found, so a miss is
		// retried on the next call.
		if (m_oStockInfoMdlCR != null && oTxMdl.isExternalFieldSynchronized() == false)
		{
			StockInfoModel oSIMdl = m_oStockInfoMdlCR.getCache(iCacheObjUID, null);
			if (oSIMdl != null)
			{
				oTxMdl.setCode(oSIMdl.getCode());
				float fPrevClose = oSIMdl.getFloatValue(100005);
				oTxMdl.getChartInfo().setPreviousClose(fPrevClose);
				oTxMdl.getChartInfo().setLotSize(oSIMdl.getIntValue(30000));
				CharSequence csName = oSIMdl.getName();
				if (csName != null)
					oTxMdl.getChartInfo().setName(csName.toString());
				// The store key is reset to the resolver name, a dash and the UID, which replaces
				// any earlier key.
				oTxMdl.getChartInfo().getStore().setKey(getName() + "-" + iCacheObjUID);
				MDFUtilities.synchronizeSecurityType(oSIMdl, oTxMdl);
				oTxMdl.setExternalFieldSynchronized(true);
			}
		}
		else if (oTxMdl.isExternalFieldSynchronized() == false)
		{
			// Without a stock info resolver, the code is set once from the UID.
			oTxMdl.setCode(MDFUtilities.transformToFormattedStockId(iCacheObjUID));
			oTxMdl.setExternalFieldSynchronized(true);
		}
	}
	
	// Block trades: volume or turnover over 500000, combined with a condition on the tick type
	static IDataSetFilter createBlockTradeFilter(TxInfoModel oTxModel)
	{
		TransactionChartInfo oTxInfo = oTxModel.getChartInfo();
		// The filters read this model's own volume and turnover fields, so the built filter
		// applies only to this model's chart info.
		IDataSetFilter dsFilterVol = new SingleFieldFilter(oTxInfo.getVolume(), (byte) 0, Float.valueOf(500000));
		IDataSetFilter dsFilterTurnover = new SingleFieldFilter(oTxInfo.getTurnover(), (byte) 0, Double.valueOf(500000));
		ArrayList<IDataSetFilter> vSubFilterVol = new ArrayList<IDataSetFilter>();
		vSubFilterVol.add(dsFilterVol);
		ArrayList<IDataSetFilter> vSubFilterTurnover = new ArrayList<IDataSetFilter>();
		vSubFilterTurnover.add(dsFilterTurnover);
		ArrayList<ArrayList<IDataSetFilter>> vFilterSet = new ArrayList<ArrayList<IDataSetFilter>>();
		vFilterSet.add(vSubFilterVol);
		// Volume and turnover sit in separate inner lists of one set, the form behind the
		// either-or in the comment above.
		vFilterSet.add(vSubFilterTurnover);
		IDataSetFilter dsFilterType = new SingleFieldFilter(oTxInfo.getType(), (byte) 3, Integer.valueOf(85));
		ArrayList<IDataSetFilter> vFinalFilterSet = new ArrayList<IDataSetFilter>();
		vFinalFilterSet.add(new BaseDataSetFilter(vFilterSet));
		// The type condition sits beside that set in the same final list, and the final list is
		// wrapped as the single inner list of the returned filter.
		vFinalFilterSet.add(dsFilterType);
		ArrayList<ArrayList<IDataSetFilter>> oExp2 = new ArrayList<ArrayList<IDataSetFilter>>();
		oExp2.add(vFinalFilterSet);
		return new BaseDataSetFilter(oExp2);
	}
	
	@Override
	public TxInfoModel createChartInfoModel(TransactionChartInfo oCInfo)
	{
		return new TxInfoModel(oCInfo);
	}
	@Override
	public TransactionChartInfo createChartInfo(String sStockId, Object oParam)
	{
		return new TransactionChartInfo(sStockId);
	}

	@Override
	public TransactionChartInfo[] createCacheInfoArray(int iSize)
	{
		return new TransactionChartInfo[iSize];
	}
}
