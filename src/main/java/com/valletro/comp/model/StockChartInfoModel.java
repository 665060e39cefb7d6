/*
 * Wraps a StockChartInfo as an observable chart model. It registers itself as a final observer on
 * the info's data store and, when one is present, on the attached indicator store, then turns
 * their data notifications into property-change events. The bid and ask setters update the info,
 * fire change events and push the same price to derived models, while quote names travel to
 * referenced models. New ticks and edits go through the synchronized add and set methods. The
 * price setters read m_oInfo without a null check, so an info must be in place before they run.
 */
package com.valletro.comp.model;

import com.valletro.calculator.DataCalculator;
import com.valletro.core.Application;
import com.valletro.data.IForexMaster;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.IMarketConstants;
import com.valletro.struc.idata2.IndicatorChartInfo;
import com.valletro.struc.idata2.StockChartInfo;

public class StockChartInfoModel extends ChartInfoModel<StockChartInfo> {
	/** Constant for the property key for observing ask price updates */
	public static final String PROP_KEY_ASK_PRICE = "_C_AP";
	/** Constant for the property key for observing bid price updates */
	public static final String PROP_KEY_BID_PRICE = "_C_BP";
	
	
	// indicator
	/** Caches the number of field per record of the indicator storage */
	private int m_iCachedIndicatorNumFieldPerRecord;
	/** Reference to the indicator chart information */
	private IndicatorChartInfo m_oICInfo;

	/**
	 * @param oInfo
	 */
	public StockChartInfoModel(final StockChartInfo oInfo) {
		super(oInfo);
	}

	/**
	 * Sets the quote information (Chinese and English names) and passes it on to the referenced models
	 * @param sTChiName
	 * @param sName
	 * @param sSChiName
	 */
	public void setQuoteInfo(final String sTChiName, final String sName, final String sSChiName) {
		if (m_oInfo != null) {
			// The names are passed as English, traditional, simplified, an order different from
			// this method's parameters.
			m_oInfo.setNames(sName, sTChiName, sSChiName);
		}
		
		// Each referenced StockChartInfoModel repeats this on its own referenced models, so the
		// names spread down the chain; other model types are skipped.
		if (m_vReferencedModels != null) {
			ChartInfoModel oMdl;
			int iLen = m_vReferencedModels.size();
			for (int i = 0; i < iLen; i++) {
				oMdl = m_vReferencedModels.get(i);
				if (oMdl != null && oMdl instanceof StockChartInfoModel) {
					((StockChartInfoModel) oMdl).setQuoteInfo(sTChiName, sName, sSChiName);
				}
			}
		}
	}
	
	/**
	 * Sets bid price
	 * @param dBidPrice
	 */
	public void setBidPrice(final double dBidPrice) {
		// The old price is read before it is overwritten so the change event carries both values.
		double dOldPrice = m_oInfo.getBidPrice();
		m_oInfo.setBidPrice(dBidPrice);
		super.firePropertyChange(PROP_KEY_BID_PRICE, dOldPrice, dBidPrice);
		
		// Derived models, not referenced ones, receive the price, and each passes it on to its own
		// derived models.
		if (m_vDerivedModels != null) {
			ChartInfoModel oMdl;
			int iLen = m_vDerivedModels.size();
			for (int i = 0; i < iLen; i++) {
				oMdl = m_vDerivedModels.get(i);
				if (oMdl != null && oMdl instanceof StockChartInfoModel) {
					((StockChartInfoModel) oMdl).setBidPrice(dBidPrice);
				}
			}
		}
	}
	
	/**
	 * Sets ask price
	 * @param dAskPrice
	 */
	public void setAskPrice(final double dAskPrice) {
		// Mirrors setBidPrice for the ask side, with its own property key.
		double dOldPrice = m_oInfo.getAskPrice();
		m_oInfo.setAskPrice(dAskPrice);
		super.firePropertyChange(PROP_KEY_ASK_PRICE, dOldPrice, dAskPrice);
		
		if (m_vDerivedModels != null) {
			ChartInfoModel oMdl;
			int iLen = m_vDerivedModels.size();
			for (int i = 0; i < iLen; i++) {
				oMdl = m_vDerivedModels.get(i);
				if (oMdl != null && oMdl instanceof StockChartInfoModel) {
					((StockChartInfoModel) oMdl).setAskPrice(dAskPrice);
				}
			}
		}
	}
	
	@Override
	public void setChartInfo(final StockChartInfo oStockChartInfo) {
		// Detach from the old store only when a different info is being installed.
		if (m_oInfo != null && m_oInfo != oStockChartInfo) {
			m_oInfo.getStore().deleteObserver(this);
		}
		
		m_oInfo = oStockChartInfo;
		m_oInfo.getStore().addFinalObserver(this);
		
		// When the new info has no indicator info, the previous indicator storage is no longer
		// observed.
		IndicatorChartInfo oICInfo = oStockChartInfo.getExtData();
		if (oICInfo != null) {
			if (m_oICInfo != null && m_oICInfo != oICInfo) {
				System.out.println("Adding indicator chart info");
				m_oICInfo.getStore().deleteObserver(this);
			}
			
			m_oICInfo = oICInfo;
			m_oICInfo.getStore().addFinalObserver(this);
			// Cached so the callbacks can tell a one-record change from a multi-record one without
			// reading the field spec again.
			m_iCachedIndicatorNumFieldPerRecord = m_oICInfo.getFieldSpec().getRowSize();
		} else if (m_oICInfo != null) {
			m_oICInfo.getStore().deleteObserver(this);
			m_oICInfo = null;
		}
		
		// The stock row size is cached in the parent, and the event fires last so listeners see
		// the new info with both caches already set.
		super.m_iCachedNumFieldPerRecord = m_oInfo.getFieldSpec().getRowSize();
		super.firePropertyChange("_CI_IT", null, m_oInfo);
	}
	
	@Override
	public void offsetChanged(final ObservableDataSet<?> oSrcDataset, final int iNewOffset) {
		super.offsetChanged(oSrcDataset, iNewOffset);
	}
	
	@Override
	public void limitChanged(final ObservableDataSet<?> oSrcDataset, final int iNewLimit) {
		super.limitChanged(oSrcDataset, iNewLimit);
	}
	
	@Override
	public void dataAdded(final ObservableDataSet<?> oSrcDataset, final int iDataFromIdx, final int iDataToIdx,
			final int iNewDataCapacity) {
		super.dataAdded(oSrcDataset, iDataFromIdx, iDataToIdx, iNewDataCapacity);
		if (m_oICInfo != null) {
			// Only events from the indicator store get extra keys here; everything else is left to
			// the parent handler. Example: with a row size of 5, a span from 10 to 15 counts as
			// one record and fires the single-add key, while 10 to 20 fires the plural key.
			if (oSrcDataset == m_oICInfo.getStore()) {
				// a single record was added when the range spans exactly one record
				if ((iDataToIdx - iDataFromIdx) == m_iCachedIndicatorNumFieldPerRecord) {
					super.firePropertyChange("_CI_AT", null, m_oInfo);
				} else {
					super.firePropertyChange("_CI_ATS", null, m_oInfo);
				}
			}
		}
	}

	
	@Override
	public void dataInserted(final ObservableDataSet<?> oSrcDataset, final int iDataFromIdx, final int iDataToIdx,
			final int iNewDataCapacity) {
		super.dataInserted(oSrcDataset, iDataFromIdx, iDataToIdx, iNewDataCapacity);
		if (m_oICInfo != null) {
			if (oSrcDataset == m_oICInfo.getStore()) {
				// Insertions fire one key whatever the span, and pass the indicator info as the
				// new value rather than the stock info.
				super.firePropertyChange("_CI_ITS", null, m_oICInfo);
			}
		}
	}

	@Override
	public void dataUpdated(final ObservableDataSet<?> oSrcDataset, final int iDataFromIdx, final int iDataToIdx,
			final int iNewDataCapacity) {
		super.dataUpdated(oSrcDataset, iDataFromIdx, iDataToIdx, iNewDataCapacity);
		if (m_oICInfo != null) {
			if (oSrcDataset == m_oICInfo.getStore()) {
				// Same span test as dataAdded, applied to updates of the indicator store.
				if ((iDataToIdx - iDataFromIdx) == m_iCachedIndicatorNumFieldPerRecord) {
					super.firePropertyChange("_CI_UT", null, m_oInfo);
				} else {
					super.firePropertyChange("_CI_UTS", null, m_oInfo);
				}
			}
		}
	}
	
	@Override
	public void datumAdded(final ObservableDataSet<?> oSrcDataset, final int iIdxDataInSeries,
			final double dNewValue, final int iNewDataCapacity) {
		super.datumAdded(oSrcDataset, iIdxDataInSeries, dNewValue, iNewDataCapacity);
		if (m_oICInfo != null) {
			if (oSrcDataset == m_oICInfo.getStore()) {
				// A single datum always counts as a one-record addition.
				super.firePropertyChange("_CI_AT", null, m_oInfo);
			}
		}
	}

	
	@Override
	public void datumUpdated(final ObservableDataSet<?> oSrcDataset, final int iIdxDataInSeries, final double dNewValue) {
		super.datumUpdated(oSrcDataset, iIdxDataInSeries, dNewValue);
		if (m_oICInfo != null) {
			if (oSrcDataset == m_oICInfo.getStore()) {
				super.firePropertyChange("_CI_UT", null, m_oInfo);
			}
		}
	}
	
	/**
	 * Synchronized with set, so tick additions and edits on the same model run one at a time. The
	 * add event fires even when isFireUpdate is false, and any Throwable from the info propagates
	 * unchanged.
	 */
	public synchronized void add(final String sTimestamp, final double fOpen, final double fHigh, final double fLow,
			final double fClose, final double fVolume, final double fTurnover, final boolean isFireUpdate)
			throws Throwable {
		m_oInfo.addRealTick(sTimestamp, fOpen, fHigh, fLow, fClose, fVolume, fTurnover, isFireUpdate);
		super.firePropertyChange("_CI_AT", null, m_oInfo);
	}
	
	public synchronized void set(final int iIdx, final String sTimestamp, final double fOpen, final double fHigh,
			final double fLow, final double fClose, final double fVolume, final double fTurnover,
			final boolean isFireUpdate) throws Throwable {
		// Rewrites the record at iIdx instead of appending, then fires the update key.
		m_oInfo.set(iIdx, sTimestamp, fOpen, fHigh, fLow, fClose, fVolume, fTurnover, isFireUpdate);
		super.firePropertyChange("_CI_UT", null, m_oInfo);
	}
	
	/**
	 * Returns -1 when no H-share model is given or when the calculation yields NaN or infinity, so
	 * callers get a fixed sentinel instead of a non-finite value.
	 */
	public float getPremium(final StockChartInfoModel oHShareModel) {
		float fResult;
		if (oHShareModel != null) {
			StockChartInfo oInfo = oHShareModel.getChartInfo();
			// Both nominal prices are narrowed from double to float before the calculation.
			float fHShareNominal = (float) oInfo.getNominalPrice();
			float fAShareNominal = (float) this.getChartInfo().getNominalPrice();
			
			// 15 is the forex data master type
			IForexMaster oFXMrt = (IForexMaster) Application.getInstance().getDataMaster(
							15, IMarketConstants.MarketType.UNDEFINED);
			// The rate is looked up from RMB to HKD and handed to the calculator together with
			// both prices.
			float fExRateRMB2HKD = oFXMrt.getFxRate("rmb", "hkd");
			fResult = DataCalculator.calculateAHPremiumPct(fHShareNominal, fAShareNominal, fExRateRMB2HKD);
			
			if (Float.isNaN(fResult) || Float.isInfinite(fResult)) {
				fResult = -1.0f;
			}
		} else {
			fResult = -1.0f;
		}
		
		return fResult;
	}
}
