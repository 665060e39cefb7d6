package com.valletro.comp.model;

import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.IDataSetCollection;
import com.valletro.struc.tx.TransactionChartInfo;

public class TxInfoModel extends ChartInfoModel<TransactionChartInfo> {

	/**
	 * @param oTCInfo
	 */
	public TxInfoModel(TransactionChartInfo oTCInfo) {
		super(oTCInfo);
	}

	/**
	 * @return true if the data starts from the first transaction
	 */
	@Override
	public boolean isFullHistoricalData ( ) {
		// Stays false unless the model is valid and holds at least one item, so an empty chart
		// never counts as full history.
		boolean bRet = false;
		
		if ( isValid()) {
			TransactionChartInfo oTxChartInfo = getChartInfo();
			
			if ( oTxChartInfo.getLength() > 0 ) {
				// is the first one
				bRet = oTxChartInfo.getFirstSeqNum() == 0;
			}

		}
		return bRet;
	}
	
	/**
	 * @param iSequenceNo
	 * @param bTime
	 * @param lVolume
	 * @param cVolType
	 * @param fTxPrice
	 * @param cActBuySellIndicator
	 * @param fBidPrice
	 * @param fAskPrice
	 * @param iTotalDeal
	 */
	public void addRecord(int iSequenceNo, short bTime, long lVolume, char cVolType, float fTxPrice,
			char cActBuySellIndicator, float fBidPrice, float fAskPrice, int iTotalDeal) {
		checkValidity();
		
		CompositeDataSet dsColl = getChartInfo().getStore();
		
		// The limit is read before and after the writes so that listeners get the added range in
		// one event.
		int iOldLimit = dsColl.getLimit();

		// Nine fields are appended in this fixed order with notification off, and one event is
		// fired after all of them.
		dsColl.addDatum2I(iSequenceNo, false);
		dsColl.addDatum2I(bTime, false);
		dsColl.addDatum2F((float) lVolume, false);
		
		dsColl.addDatum2I(cVolType, false);
		dsColl.addDatum2F(fTxPrice, false);
		dsColl.addDatum2I(cActBuySellIndicator, false);
		dsColl.addDatum2F(fBidPrice, false);
		dsColl.addDatum2F(fAskPrice, false);
		dsColl.addDatum2I(iTotalDeal, false);

		int iNewLimit = dsColl.getLimit();
		
		dsColl.fireDataAdded(dsColl, iOldLimit, iNewLimit, dsColl.getCapacity());
	}

	/**
	 * get the Last Update Time,  
	 * @return int, -1 if there is no chart info
	 */
	public int getLastUpdateTime() {
		// -1 stands for no chart info and must not be read as a time.
		int iRet = -1;
		
		TransactionChartInfo oTxInfo = super.getChartInfo();

		if ( oTxInfo != null ) {
			iRet = oTxInfo.getEndTime();
		}
		return iRet;
	}
}
