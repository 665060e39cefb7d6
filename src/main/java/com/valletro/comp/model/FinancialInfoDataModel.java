/*
 * Exposes a stock's financial figures through the field-ID accessors of AbstractInfoDataModel.
 * Most long and float values are read live from an attached StockBasicInfoModel and come back as 0
 * or "" while none is attached. Three long fields and the bond expiry string are held in this
 * object instead, and they are the only values the setters change. Each accessor first rejects IDs
 * outside the range the base class reports for its type code (1000 string, 1004 long, 1005 float).
 * Out-of-range IDs return a default without reaching the switch.
 */
package com.valletro.comp.model;

import com.valletro.model.AbstractInfoDataModel;

public class FinancialInfoDataModel extends AbstractInfoDataModel {

	/**
	 * Total Stock(Shares)(000)
	 */
	public static final int TOTAL_STOCK = 60200;

	/**
	 * 总资产(万元)SP
	 */
	public static final int TOTAL_ASSET = 60201;

	/**
	 * 股东权益(万元)
	 */
	public static final int SHAREHOLDER_BENEFIT = 60202;
	
	/**
	 * Public Reserve Balance(万元)
	 */
	public static final int CAP_PUBLIC= 60203;
	

	/**
	 * 净利润(万元)
	 */
	public static final int NET_PROFIT = 60204;
	

	/**
	 * 主营收入(万元)
	 */
	public static final int MAIN_INCOME = 60205;
	
	/**
	 * 流通股(股)
	 */
	public static final int NEGOTIABLE_SHARE = 60206;

	/**
	 * A股流通股(股)
	 */
	public static final int NEGOTIABLE_A_SHARE = 60207;

	/**
	 * B股流通股(股)
	 */
	public static final int NEGOTIABLE_B_SHARE = 60208;

	/**
	 * 固定资产(万元)
	 */
	public static final int FIXED_ASSET = 60209;

	/**
	 * 每股净资产(元)SP
	 */
	public static final int SHARE_VALUE = 100200;

	/**
	 * 中期盈利金额(万元)
	 */
	public static final int PROFIT_AMT = 100201;
	
	/**
	 * 中期每股盈利(元)
	 */
	public static final int INTERIM_PROFIT = 100202;
	
	
	/**
	 * 全年每股盈利(元)SP
	 */
	public static final int SHARE_PROFIT = 100203;
	/**
	 * 年度净利率(%)
	 */
	public static final int NET_PROFIT_RATE = 100204;
	/**
	 * 资产负债率(%)
	 */
	public static final int ASSET_DEBT_PERCENT = 100205;
	/**
	 * 周息率(%)
	 */
	public static final int WEEK_INTEREST_RATE = 100206;
	

	/**
	 * IPO DATE
	 */
	public static final int APPEAR_MARKET_DATE = 200;
	/**
	 * 可换股债券年期
	 */
	public static final int BOND_EXPIRY_DATE = 202;
	/**
	 * 行业
	 */
	public static final int INDUSTRY = 201;


	/**
	 * Passed to setOffset by the constructor.
	 */
	private static final int FIELD_OFFSET = 200;
	/**
	 * These values are what getFieldTypeUsed returns for each type code.
	 */
	private static final int FIELD_SHORT_USED_OFFSET = 10000;
	private static final int FIELD_INT_USED_OFFSET = 30000;
	private static final int FIELD_LONG_USED_OFFSET = 60019;
	private static final int FIELD_FLOAT_USED_OFFSET = 100016;
	private static final int FIELD_DOUBLE_USED_OFFSET = 150000;
	private static final int FIELD_STRING_USED_OFFSET = 2;
	private static final int FIELD_OBJECT_USED_OFFSET = 210009;
	
	/**
	 * Source of most values; when it is null, the derived fields read as 0 or "" instead of
	 * throwing.
	 */
	private StockBasicInfoModel m_oStockBasicInfoModel;
	
	/**
	 * Stored here rather than derived, and writable only through setLongValue and setStringValue.
	 */
	private long m_lNegotiableAShare;
	private long m_lNegotiableBShare;
	private String m_sBondExpiryDate;
	private long m_lFixedAsset;

	/**
	 * Package-private, so instances are created from within this package only; the offset is set
	 * before any accessor runs.
	 */
	FinancialInfoDataModel() {
		super.setOffset(FIELD_OFFSET);
	}

	public StockBasicInfoModel getStockBasicInfoModel() {
		return m_oStockBasicInfoModel;
	}
	
	public void setStockBasicInfoModel(StockBasicInfoModel oStockBasicInfoModel) {
		this.m_oStockBasicInfoModel = oStockBasicInfoModel;
	}
	

	@Override
	public float getFloatValue(int iFieldID) {
		float f = 0;
		// Type code 1005 is the float range; an ID outside it returns 0.
		int iFieldStart = getFieldTypeStart(1005);
		int iFieldEnd = getFieldTypeEnd(1005);
		if (iFieldID < iFieldStart || iFieldID > iFieldEnd) {
			return f;
		}

		switch (iFieldID) {
			case SHARE_VALUE:
				if(m_oStockBasicInfoModel!=null){
					f= m_oStockBasicInfoModel.getBookNetAssetValue();
				}
				break;
			case PROFIT_AMT:
				if(m_oStockBasicInfoModel!=null){
					f= m_oStockBasicInfoModel.getProfit();
				}
				break;
			case INTERIM_PROFIT:
				if(m_oStockBasicInfoModel!=null){
					f= m_oStockBasicInfoModel.getInterimEarningPerShare();
				}
				break;
			case SHARE_PROFIT:
				if(m_oStockBasicInfoModel!=null){
					f= m_oStockBasicInfoModel.getAnnualEarningPerShare();
				}
				break;
			case NET_PROFIT_RATE:
				// Computed here rather than read: net profit times 100 divided by main income. The
				// float cast comes before the multiply, so this is not long integer division; for
				// example 250 and 1000 give 25.0. A zero main income leaves 0.
				if(m_oStockBasicInfoModel!=null){
					long lMainIncome = m_oStockBasicInfoModel.getMainIncome();
					if (lMainIncome != 0) {
						f = (float) m_oStockBasicInfoModel.getNetProfit() * 100 / lMainIncome;
					}
				}
				break;
			case ASSET_DEBT_PERCENT:
				if(m_oStockBasicInfoModel!=null){
					f= m_oStockBasicInfoModel.getDebtEquity();
				}
				break;
			case WEEK_INTEREST_RATE:
				if(m_oStockBasicInfoModel!=null){
					f= m_oStockBasicInfoModel.getYield();
				}
				break;
			default:
				break;
		}
		return f;
	}

	@Override
	public long getLongValue(int iFieldID) {
		long l = 0;
		int iFieldStart = getFieldTypeStart(1004);
		int iFieldEnd = getFieldTypeEnd(1004);
		if (iFieldID < iFieldStart || iFieldID > iFieldEnd) {
			return l;
		}

		switch (iFieldID) {
		case TOTAL_STOCK:
			if(m_oStockBasicInfoModel!=null){
				l= m_oStockBasicInfoModel.getIssuedShares();
			}
			break;
		case TOTAL_ASSET:
			if(m_oStockBasicInfoModel!=null){
				l= m_oStockBasicInfoModel.getTotalAssets();
			}
			break;
		case SHAREHOLDER_BENEFIT:
			if(m_oStockBasicInfoModel!=null){
				l= m_oStockBasicInfoModel.getEquity();
			}
			break;
		case CAP_PUBLIC:
			if(m_oStockBasicInfoModel!=null){
				l= m_oStockBasicInfoModel.getCapitalReserve();
			}
			break;
		case NET_PROFIT:
			if(m_oStockBasicInfoModel!=null){
				l= m_oStockBasicInfoModel.getNetProfit();
			}
			break;
		case MAIN_INCOME:
			if(m_oStockBasicInfoModel!=null){
				l= m_oStockBasicInfoModel.getMainIncome();
			}
			break;
		case NEGOTIABLE_SHARE:
			// Reads the same issued-share count as TOTAL_STOCK.
			if(m_oStockBasicInfoModel!=null){
				l= m_oStockBasicInfoModel.getIssuedShares();
			}
			break;
		case NEGOTIABLE_A_SHARE:
			// Local values, so these three are returned even when no StockBasicInfoModel is
			// attached.
			l= m_lNegotiableAShare;
			break;
		case NEGOTIABLE_B_SHARE:
			l= m_lNegotiableBShare;
			break;
		case FIXED_ASSET:
			l= m_lFixedAsset;
			break;
		default:
			break;
		}
		return l;
	
	}

	@Override
	public void setLongValue(int iFieldID, long lVal) {
		int iFieldStart = getFieldTypeStart(1004);
		int iFieldEnd = getFieldTypeEnd(1004);
		if (iFieldID < iFieldStart || iFieldID > iFieldEnd) {
			return;
		}

		switch (iFieldID) {
			case NEGOTIABLE_A_SHARE:
				m_lNegotiableAShare = lVal;
				break;
			case NEGOTIABLE_B_SHARE:
				m_lNegotiableBShare = lVal;
				break;
			case FIXED_ASSET:
				m_lFixedAsset = lVal;
				break;
			default:
				break;
		}
	}

	@Override
	public String getStringValue(int iFieldID) {
		int iFieldStart = getFieldTypeStart(1000);
		int iFieldEnd = getFieldTypeEnd(1000);
		if (iFieldID < iFieldStart || iFieldID > iFieldEnd) {
			return "";
		}

		switch (iFieldID) {
			case APPEAR_MARKET_DATE:
				return m_oStockBasicInfoModel==null?"":m_oStockBasicInfoModel.getListingDate();
			case INDUSTRY:
					// Concatenating with "" turns the industry into text; a null model or a null
					// industry gives "".
					return m_oStockBasicInfoModel== null||m_oStockBasicInfoModel.getIndustry()==null?"":""+m_oStockBasicInfoModel.getIndustry();
			case BOND_EXPIRY_DATE:
				// Unlike the other string fields, this is returned as stored and is null until
				// setStringValue sets it.
				return m_sBondExpiryDate;
			default:
				break;
		}
		return "";
	}

	@Override
	public void setStringValue(int iFieldID, String sVal) {
		int iFieldStart = getFieldTypeStart(1000);
		int iFieldEnd = getFieldTypeEnd(1000);
		if (iFieldID < iFieldStart || iFieldID > iFieldEnd) {
			return;
		}

		switch (iFieldID) {
			case BOND_EXPIRY_DATE:
				m_sBondExpiryDate = sVal;
				break;
			default:
				break;
		}
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public int getDataType() {
		return 0;
	}

	@Override
	public int[] getPrimayKeyFieldIDs() {
		return new int[0];
	}

	@Override
	public int getFieldTypeUsed(int iFieldType) {
		switch (iFieldType) {
			case 1000:
				return FIELD_STRING_USED_OFFSET;
			case 1001:
				return 0;
			case 1002:
				return FIELD_SHORT_USED_OFFSET;
			case 1003:
				return FIELD_INT_USED_OFFSET;
			case 1004:
				return FIELD_LONG_USED_OFFSET;
			case 1005:
				return FIELD_FLOAT_USED_OFFSET;
			case 1006:
				return FIELD_DOUBLE_USED_OFFSET;
			case 1007:
				return FIELD_OBJECT_USED_OFFSET;
		}
		return -1;
	}
}
