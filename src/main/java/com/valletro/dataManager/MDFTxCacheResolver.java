/*
 * Resolves transaction chart caches kept in a directory under the "trans" extension. It builds
 * TransactionChartInfo and TxInfoModel objects for its base class. A cached model is expired once
 * its chart end time differs from the live trading day of the security's profile.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.TxInfoModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.struc.tx.TransactionChartInfo;

class MDFTxCacheResolver extends MDFChartInfoModelDirectoryLookupCacheResolver<TransactionChartInfo, TxInfoModel, IServiceRequest>
{
	public static final String EXTENSION = "trans";

	MDFTxCacheResolver(String sName, String sDir, String sExtension)
	{
		super(sName, sDir, EXTENSION);
	}

	@Override
	protected boolean isExpired(int iCacheObjUID, TxInfoModel oTCInfoMdl)
	{
		// Finds the security's profile from the UID, takes its live trading day and converts it to
		// a YYYYMMDD integer.
		int iLiveDay = MDFUtilities.convertDateToYYYYMMDD(MDFUtilities.getLiveTradingDay(MDFUtilities.getProfileBySecurityCode(iCacheObjUID)));
		int iEndTime = oTCInfoMdl.getChartInfo().getEndTime();
		// A model whose end time holds any other day, such as the previous trading day in the same
		// form, counts as expired.
		return iEndTime != iLiveDay;
	}

	@Override
	public TxInfoModel[] createCacheArray(int iSize)
	{
		return new TxInfoModel[iSize];
	}

	@Override
	public TimedChartInfo createChartInfo(String iCacheObjUID, Object oParam)
	{
		return new TransactionChartInfo(String.valueOf(iCacheObjUID));
	}

	@Override
	public TxInfoModel createChartInfoModel(TimedChartInfo oTCInfo)
	{
		return new TxInfoModel((TransactionChartInfo)oTCInfo);
	}

}
