/*
 * Holds one security's quote fields in the inherited typed field store, keyed by the IDs declared
 * here, and adds derived values plus an optional link to a StockBasicInfoModel. The float and long
 * accessors range-check each ID against its type's span first. Writes to PREVIOUS_CLOSE or NOMINAL
 * recompute change, change percent, PE, yield and market cap, and writes to TURNOVER or VOLUME
 * recompute AVERAGE_PRICE, by calling the same accessors again. NAV, EPS, YIELD and SHARE_ISSUED
 * are read from and written through to the linked model when set; bid and ask price and volume
 * come from slot 0 of the queue arrays.
 */
package com.valletro.comp.model;

import com.valletro.model.AbstractInfoDataModel;

public class CommInfoDataModel extends AbstractInfoDataModel
{
	public static final int OUTER_BROKER     = 60000;
	public static final int INNER_BROKER     = 60001;
	public static final int SHARE_ISSUED     = 60002;
	public static final int IEV              = 60003;
	public static final int RATE_BID_ASK_DIFF= 60004; // =(marketBid-marketAsk)/marketBid
	public static final int VOLUME           = 60005; // =current-volume for intraday data
	public static final int TURNOVER         = 60006; // =current-turnover for intraday data
	public static final int CURRENT_VOLUME   = 60007; // =current-volume
	public static final int BID_VOLUME       = 60008; // =bid-volume
	public static final int ASK_VOLUME       = 60009; // =ask-volume
	public static final int MARKET_CAP       = 60010; // =price*share-issub
	public static final int TOTAL_CAP        = 60011; // =price*share-issub
	public static final int RATE_VOLUME_DIFF = 60012; //(FirstHalfTurnover-LastHalfTurnover)/ABS(LastHalfTurnover)
	public static final int RATE_BID_TURNOVER= 60013; //BidVolumne/vol
	public static final int RATE_ASK_TURNOVER= 60014; //AskVolumne/vol
	public static final int RATE_BID_VOL     = 60015; //bidvolume/current-volume
	public static final int RATE_ASK_VOL     = 60016; //askvolume/current-volume
	public static final int NAV              = 100000;
	public static final int AVERAGE_PRICE    = 100001; // =current-turnover/current-volume
	public static final int IEP              = 100002; // =indicate-equilibrium-price
	public static final int PREV_HIGH        = 100003; // =prev-high
	public static final int PREV_LOW         = 100004; // =prev-low
	public static final int PREVIOUS_CLOSE   = 100005; // =prev-close
	public static final int PRICE_OPEN       = 100006; // =open
	public static final int PRICE_HIGH       = 100007; // =high
	public static final int PRICE_LOW        = 100008; // =low
	public static final int NOMINAL          = 100009; // =current-price
	public static final int PRICE_CHG        = 100010; // =nomial - prev	
	public static final int PRICE_CHG_PCT    = 100011; // =(nomial - prev)*100/prev	
	public static final int BID_PRICE        = 100012;
	public static final int ASK_PRICE        = 100013;
	public static final int AMPLITUDE_PCT    = 100014; // =(high - low)*100/prev	
	public static final int VOLUME_RATIO     = 100015;
	public static final int RELATIVE_STRENGTH= 100016; // comparison with benmark index
	public static final int FAST_CHANGE_PERCENT=100017;// % change 5 min
	public static final int CHANGE_HAND      = 100018; //trade volume/issued shares
	public static final int EPS              = 100019; // annual earnings-per-share -- copy to model
	public static final int PE               = 100020; // = price / annual earnings-per-share
	public static final int PB               = 100021; // = 50% of price / book net asset value
	public static final int RATE_RATIO       = 100022; // = 50% of divident per share / price 
	public static final int RATE_OF_RETURN_PERCENT  =100023; // =eps/price
	public static final int ENTIRE_PRICE     = 100024;
	public static final int INTEREST         = 100025;
	public static final int DIVIDEND_PAYOUT_RATIO  = 100026;
	public static final int YIELD            = 100027;
	public static final int DIVIDEND_PER_SHARE      = 100028; // = annual dividend per-share -- copy to model
	public static final int LAST_5_AVG_VOL   = 150000;
	public static final int SPREAD           = 150001; // = sell - bid
	public static final int BID_PRICE_QUEUE  = 210001;
	public static final int ASK_PRICE_QUEUE  = 210002;
	public static final int BID_VOLUME_QUEUE = 210003; //bid volume queue
	public static final int ASK_VOLUME_QUEUE = 210004; //ask volume queue
	public static final int BID_BROKER_COUNT = 210005;
	public static final int ASK_BROKER_COUNT = 210006;
	public static final int BROKER_BID_QUEUE = 210007;
	public static final int BROKER_ASK_QUEUE = 210008;
	public static final int RELATED_STOCK = 210009;
	public static final int CATEGORY_LIST = 210000;
	public static final int LOT_SIZE         = 30000;
	public static final int CN_MARKET_DBID   = 30001; //SZ or SH A or B
	public static final int INDEX_RAISE_STOCKS_NUM   = 30002;
	public static final int INDEX_NO_CHANGE_STOCKS_NUM= 30003;
	public static final int INDEX_DROP_STOCKS_NUM    = 30004;
	public static final int LAST_UPDATE              = 30005;
	public static final int NAME             = 0;
	public static final int ENG_NAME         = 1;
	public static final int TCHI_NAME        = 2;
	public static final int SCHI_NAME        = 3;
	public static final int CODE             = 4;
	public static final int NET_CAP          = 5;
	public static final int SYMBOL           = 6;
	public static final int EXCHANGE_NAME    = 7;// HKSE, NASDAQ, NYSE, SSE, SZSE, SGXSE
	public static final int FORMATTED_LAST_UPDATE = 8;
	public static final int CURRENCY         = 9; //HKD, USD, RMB, SGD
	public static final int MARKET_ID        = 10000;
	public static final int SPREAD_CODE      = 10;
	public static final int INDUSTRY_CODE    = 11;
	/**
	 * Shares the value 11 with INDUSTRY_CODE, so the two IDs cannot be told apart in the field
	 * store.
	 */
	public static final int FREETEXT         = 11; // for hk and us

	/**
	 * Each value is the highest ID in use for one type code in getFieldTypeUsed, e.g. 60016 is
	 * RATE_ASK_VOL, 150001 is SPREAD and 100028 is DIVIDEND_PER_SHARE; adding an ID past one of
	 * these needs the matching value raised.
	 */
	private static final int FIELD_SHORT_USED_OFFSET = 10000;
	private static final int FIELD_INT_USED_OFFSET = 30005;
	private static final int FIELD_LONG_USED_OFFSET  = 60016;
	private static final int FIELD_DOUBLE_USED_OFFSET = 150001;
	private static final int FIELD_FLOAT_USED_OFFSET = 100028;
	private static final int FIELD_STRING_USED_OFFSET = 12;
	private static final int FIELD_OBJECT_USED_OFFSET = 210009;

	/**
	 * DIVIDEND_PAYOUT_RATIO, YIELD, DIVIDEND_PER_SHARE, NET_CAP, CURRENCY, SPREAD_CODE,
	 * INDUSTRY_CODE and FREETEXT are not in this list.
	 */
	public static final int[] FIELDID_SET = {NAME, ENG_NAME, TCHI_NAME, SCHI_NAME,
											 CODE, SYMBOL, EXCHANGE_NAME, FORMATTED_LAST_UPDATE,
											 MARKET_ID, LOT_SIZE, CN_MARKET_DBID, INDEX_RAISE_STOCKS_NUM,
											 INDEX_NO_CHANGE_STOCKS_NUM, INDEX_DROP_STOCKS_NUM, LAST_UPDATE,
											 OUTER_BROKER, INNER_BROKER, SHARE_ISSUED, IEV, RATE_BID_ASK_DIFF,
											 VOLUME, TURNOVER, CURRENT_VOLUME, BID_VOLUME,  ASK_VOLUME,
											 MARKET_CAP, TOTAL_CAP, RATE_VOLUME_DIFF, RATE_BID_TURNOVER,
											 RATE_ASK_TURNOVER, RATE_BID_VOL, RATE_ASK_VOL,   NAV, AVERAGE_PRICE,
											 IEP, PREV_HIGH,   PREV_LOW, PREVIOUS_CLOSE, PRICE_OPEN,
											 PRICE_HIGH, PRICE_LOW, NOMINAL, PRICE_CHG, PRICE_CHG_PCT,
											 BID_PRICE, ASK_PRICE, AMPLITUDE_PCT, VOLUME_RATIO,
											 RELATIVE_STRENGTH, FAST_CHANGE_PERCENT, CHANGE_HAND,
											 EPS, PE, PB, RATE_RATIO, RATE_OF_RETURN_PERCENT,
											 ENTIRE_PRICE, INTEREST, LAST_5_AVG_VOL, SPREAD, CATEGORY_LIST,
											 BID_PRICE_QUEUE, ASK_PRICE_QUEUE, BID_VOLUME_QUEUE,
											 ASK_VOLUME_QUEUE, BID_BROKER_COUNT, ASK_BROKER_COUNT,
											 BROKER_BID_QUEUE, BROKER_ASK_QUEUE, RELATED_STOCK};
	/**
	 * Optional; when null, every accessor that would consult it uses the value held in this
	 * model's own store.
	 */
	private StockBasicInfoModel m_oStockBasicInfoModel;
	

	/**
	 * Seeds five-slot queue arrays so getFloatValue can cast and index slot 0 for BID_PRICE and
	 * ASK_PRICE with no null check; replacing these with null or empty arrays breaks those reads.
	 * The broker queues are not seeded.
	 */
	public CommInfoDataModel()
	{
		super.setObjectValue(BID_PRICE_QUEUE, new float[5]);
		super.setObjectValue(ASK_PRICE_QUEUE, new float[5]);
		super.setObjectValue(BID_VOLUME_QUEUE, new long[5]);
		super.setObjectValue(ASK_VOLUME_QUEUE, new long[5]);
		super.setObjectValue(BID_BROKER_COUNT, new int[5]);
		super.setObjectValue(ASK_BROKER_COUNT, new int[5]);	
	}

	public int getDataType()
	{
		return 0;
	}

	public int getVersion()
	{
		return 0;
	}

	public StockBasicInfoModel getStockBasicInfoModel()
	{
		return m_oStockBasicInfoModel;
	}
	
	public void setStockBasicInfoModel(StockBasicInfoModel oStockBasicInfoModel)
	{
		m_oStockBasicInfoModel = oStockBasicInfoModel;
	}	

	/**
	 * Rows are keyed on SYMBOL alone.
	 */
	public int[] getPrimayKeyFieldIDs()
	{
		return new int[] {SYMBOL};
	}

	/**
	 * Maps a type code to the highest field ID in use for that type, e.g. 1004 gives 60016; 1001
	 * gives 0 and any code outside 1000 to 1007 gives -1.
	 */
	public int getFieldTypeUsed(int iFieldType)
	{
		int iFiledUsed = -1;
		switch (iFieldType)
		{
			case 1000 :
				iFiledUsed = FIELD_STRING_USED_OFFSET;
				break;
			case 1001 :
				iFiledUsed = 0;
				break;
			case 1002 :
				iFiledUsed = FIELD_SHORT_USED_OFFSET;
				break;
			case 1003 :
				iFiledUsed = FIELD_INT_USED_OFFSET;
				break;
			case 1004 :
				iFiledUsed = FIELD_LONG_USED_OFFSET;
				break;
			case 1005 :
				iFiledUsed = FIELD_FLOAT_USED_OFFSET;
				break;
			case 1006 :
				iFiledUsed = FIELD_DOUBLE_USED_OFFSET;
				break;
			case 1007 :
				iFiledUsed = FIELD_OBJECT_USED_OFFSET;
				break;
		}
		return iFiledUsed;
	}

	/**
	 * Always get the latest value from StockBasicModel by overwriting this
	 * function.
	 * 
	 * @param iFieldID
	 * @return the latest value
	 */
	public float getFloatValue(int iFieldID)
	{
		// IDs outside the float span fall through and return 0.
		float fVal = 0;
		int iFieldStart = getFieldTypeStart(1005);
		int iFieldEnd = getFieldTypeEnd(1005);
		if (iFieldID >= iFieldStart && iFieldID <= iFieldEnd)
		{
			// With no linked model, NAV fails this test and reaches the final branch, which
			// returns the stored value.
			if (iFieldID == CommInfoDataModel.NAV && null != m_oStockBasicInfoModel)
			{
				fVal = (null != m_oStockBasicInfoModel) ? m_oStockBasicInfoModel.getBookNetAssetValue() : super.getFloatValue(iFieldID);
			}
			else if (iFieldID == CommInfoDataModel.EPS)
			{
				fVal = (null != m_oStockBasicInfoModel) ? m_oStockBasicInfoModel.getAnnualEarningPerShare() : super.getFloatValue(iFieldID);
			}
			else if (iFieldID == CommInfoDataModel.YIELD)
			{
				fVal = (null != m_oStockBasicInfoModel) ? m_oStockBasicInfoModel.getYield() : super.getFloatValue(iFieldID);
			}
			else if (iFieldID == CommInfoDataModel.BID_PRICE)
			{
				// Bid and ask prices are read from slot 0 of the price queues, so a value written
				// under BID_PRICE or ASK_PRICE is not what these reads return.
				fVal = ((float[]) super.getObjectValue(BID_PRICE_QUEUE))[0];
			}
			else if (iFieldID == CommInfoDataModel.ASK_PRICE)
			{
				fVal = ((float[]) super.getObjectValue(ASK_PRICE_QUEUE))[0];
			}
			else
			{
				fVal = super.getFloatValue(iFieldID);
			}
		}
		return fVal;
	}

	/**
	 * Always set the latest value for StockBasicModel by overwriting this
	 * function.
	 * 
	 * @param iFieldID
	 * @param fVal
	 */
	public void setFloatValue(int iFieldID, float fVal)
	{
		int iFieldStart = getFieldTypeStart(1005);
		int iFieldEnd = getFieldTypeEnd(1005);
		if (iFieldID >= iFieldStart && iFieldID <= iFieldEnd)
		{
			// Stored before any side effect so the recomputation below reads the new price back
			// through getFloatValue.
			super.setFloatValue(iFieldID, fVal);
			if (iFieldID == CommInfoDataModel.YIELD && null != m_oStockBasicInfoModel)
			{
				m_oStockBasicInfoModel.setYield(fVal);
			}
			else if (iFieldID == CommInfoDataModel.PREVIOUS_CLOSE || iFieldID == CommInfoDataModel.NOMINAL)
			{
				// Example: previous close 10 and nominal 11 give change 1 and change percent (11 -
				// 10) * 100 / 10 = 10; with EPS 2, PE is 11 / 2 = 5.5.
				float fChange = 0, fChangePct = 0;
				float fPrevClose = getFloatValue(PREVIOUS_CLOSE);
				float fNominal = getFloatValue(NOMINAL);

				if (fNominal != 0 && fPrevClose != 0)
				{
					fChange = fNominal - fPrevClose;
				}
				if (fNominal != 0 && fPrevClose != 0)
				{
					fChangePct = (fNominal - fPrevClose) * 100 / fPrevClose;
				}
				float fEps = getFloatValue(CommInfoDataModel.EPS);
				float fNew = getFloatValue(CommInfoDataModel.NAV);
				float fDpsNew = getFloatValue(CommInfoDataModel.DIVIDEND_PER_SHARE);

				// When either price is zero, PRICE_CHG, PRICE_CHG_PCT, PE and YIELD keep their
				// earlier values.
				if (fNominal != 0 && fPrevClose != 0)
				{
					// These recursive writes target IDs other than PREVIOUS_CLOSE and NOMINAL, so
					// recursion stops one level down; the YIELD write also reaches the linked
					// model.
					setFloatValue(PRICE_CHG, fChange);
					setFloatValue(PRICE_CHG_PCT, fChangePct);
					if (fEps != 0)
					{
						setFloatValue(PE, fNominal / fEps);
					}
					if (fDpsNew != 0)
					{
						// Example: dividend per share 0.55 at nominal 11 gives 0.55 / 11 * 100 =
						// 5.
						setFloatValue(YIELD, fDpsNew / fNominal * 100);
					}
				}
				// Runs even when either price is zero; issued shares come from the linked model
				// when set, are multiplied as a double and truncated, e.g. 1,000,000 shares at
				// 11.5 give 11,500,000.
				setLongValue(MARKET_CAP, (long) (getLongValue(SHARE_ISSUED) * (double) fNominal));
			}
			else if (iFieldID == CommInfoDataModel.EPS)
			{
				if (null != m_oStockBasicInfoModel)
				{
					m_oStockBasicInfoModel.setAnnualEarningPerShare(fVal);
				}
			}
			else if (iFieldID == CommInfoDataModel.NAV)
			{
				if (null != m_oStockBasicInfoModel)
				{
					m_oStockBasicInfoModel.setBookNetAssetValue(fVal);
				}
			}
		}
	}

	/**
	 * Always get the latest value from StockBasicModel by overwriting this
	 * function.
	 * 
	 * @param iFieldID
	 * @return the latest value
	 */
	public long getLongValue(int iFieldID)
	{
		// IDs outside the long span fall through and return 0.
		long lVal = 0;
		long[] alData = null;
		int iFieldStart = getFieldTypeStart(1004);
		int iFieldEnd = getFieldTypeEnd(1004);
		if (iFieldID >= iFieldStart && iFieldID <= iFieldEnd)
		{
			if (iFieldID == CommInfoDataModel.BID_VOLUME)
			{
				// Bid and ask volumes come from slot 0 of their queue arrays, falling back to the
				// stored value only when the array is missing or empty.
				alData = (long[]) super.getObjectValue(BID_VOLUME_QUEUE);
				if (alData != null && alData.length > 0)
				{
					lVal = alData[0];
				}
				else
				{
					lVal = super.getLongValue(iFieldID);
				}
			}
			else if (iFieldID == CommInfoDataModel.ASK_VOLUME)
			{
				alData = (long[]) super.getObjectValue(ASK_VOLUME_QUEUE);
				if (alData != null && alData.length > 0)
				{
					lVal = alData[0];
				}
				else
				{
					lVal = super.getLongValue(iFieldID);
				}
			}
			else if (iFieldID == CommInfoDataModel.SHARE_ISSUED)
			{
				lVal = (null != m_oStockBasicInfoModel) ? m_oStockBasicInfoModel.getIssuedShares() : super.getLongValue(iFieldID);
			}
			else
			{
				lVal = super.getLongValue(iFieldID);
			}
		}
		return lVal;
	}

	/**
	 * Always set the latest value for StockBasicModel by overwriting this
	 * function.
	 * 
	 * @param iFieldID
	 * @param lVal
	 */
	public void setLongValue(int iFieldID, long lVal)
	{
		int iFieldStart = getFieldTypeStart(1004);
		int iFieldEnd = getFieldTypeEnd(1004);
		if (iFieldID >= iFieldStart && iFieldID <= iFieldEnd)
		{
			// Stored first so the average price below is computed from the new turnover or volume.
			super.setLongValue(iFieldID, lVal);
			if (iFieldID == CommInfoDataModel.TURNOVER || iFieldID == CommInfoDataModel.VOLUME)
			{
				// AVERAGE_PRICE is turnover divided by volume in float, e.g. 1,000,000 / 50,000 =
				// 20; when both are zero the quotient is NaN and 0 is stored instead.
				float fTurnover = getLongValue(TURNOVER);
				fTurnover *= 1;
				float fVol = getLongValue(VOLUME);
				fVol *= 1;
				float fVwap = fTurnover / fVol;
				if (!Float.isNaN(fVwap))
				{
					setFloatValue(AVERAGE_PRICE, fVwap);
				}
				else
				{
					setFloatValue(AVERAGE_PRICE, 0);
				}
			}
			else if (iFieldID == CommInfoDataModel.SHARE_ISSUED)
			{
				// Issued shares are pushed to the linked model so its value and the market cap
				// calculation agree.
				if (m_oStockBasicInfoModel != null)
				{
					m_oStockBasicInfoModel.setIssuedShares(lVal);
				}
			}
		}
	}
}
