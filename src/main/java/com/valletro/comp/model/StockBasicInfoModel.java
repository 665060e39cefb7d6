package com.valletro.comp.model;

import com.valletro.core.Application;
import com.valletro.lang.Localizable;
import com.valletro.model.AbstractModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Bean-style holder for one stock's basic and financial figures. Most setters report changes
 * through firePropertyChange, so listeners see each update with its old and new value.
 */
public class StockBasicInfoModel extends AbstractModel {
	/**
	 * Property names are decimal strings rather than field names. Listeners match on these exact
	 * strings, so each value must stay unique and must not be renumbered without updating every
	 * listener.
	 */
	public static final String STOCKCODE_PROPERTY = "0";
	public static final String LISTINGDATE_PROPERTY = "1";
	public static final String INDUSTRY_PROPERTY = "2";
	public static final String TOTALSHARES_PROPERTY = "3";
	public static final String ISSUEDSHARES_PROPERTY = "4";
	public static final String TOTALASSETS_PROPERTY = "5";
	public static final String EQUITY_PROPERTY = "6";
	public static final String CAPITALRESERVE_PROPERTY = "7";
	public static final String MAININCOME_PROPERTY = "8";
	public static final String PROFIT_PROPERTY = "9";
	public static final String NETPROFIT_PROPERTY = "10";
	public static final String BOOKNETASSETVALUE_PROPERTY = "11";
	public static final String INTERIMEARNINGPERSHARE_PROPERTY = "12";
	public static final String ANNUALEARNINGPERSHARE_PROPERTY = "13";
	public static final String RATEOFRETURNONEQUITY_PROPERTY = "14";
	public static final String DEBTEQUITY_PROPERTY = "15";
	public static final String DIVIDENDANNOUNCEDATE_PROPERTY = "16";
	public static final String DIVIDEND_PROPERTY = "17";
	public static final String SHAREPERTEN_PROPERTY = "18";
	public static final String DIVIDENDPERTEN_PROPERTY = "19";
	public static final String DIVIDENDHIGH_PROPERTY = "20";
	public static final String DIVIDENDLOW_PROPERTY = "21";
	public static final String LASTUPDATEDATE_PROPERTY = "22";
	public static final String CATEGORYCODE_PROPERTY = "23";
	public static final String CATEGORYNAME_PROPERTY = "24";
	public static final String CATEGORYTYPE_PROPERTY = "25";
	public static final String PE_PROPERTY = "26";
	public static final String NETPE_PROPERTY = "27";
	public static final String YIELD_PROPERTY = "28";
	public static final String BOARDLOT_PROPERTY = "29";
	public static final String TRADECURRENCY_PROPERTY = "30";
	public static final String BALANCESHEETPCT_PROPERTY = "31";
	public static final String PROFATTRTOSHAREHOLDERS_PROPERTY = "32";
	public static final String NETASSETS_PROPERTY = "33";
	public static final String FIXEDASSETS_PROPERTY = "34";

	/**
	 * Numeric fields start at 0 and object fields start at null until set. A 0 from a getter can
	 * mean either "not loaded" or a real zero.
	 */
	private String m_sStockCode;
	private String m_sListingDate;
	private CharSequence m_sIndustryEng;
	private CharSequence m_sIndustryChi;
	private CharSequence m_sIndustryChn;
	private long m_lTotalShares;
	private long m_lIssuedShares;
	private long m_lTotalAssets;
	private long m_lEquity;
	private long m_lCapitalReserve;
	private long m_lMainIncome;
	private float m_fProfit;
	private long m_lNetProfit;
	private float m_fBookNetAssetValue;
	private float m_fInterimEarningPerShare;
	private float m_fAnnualEarningPerShare;
	private float m_fRateOfReturnOnEquity;
	private float m_fDebtEquity;
	private String m_sDividendAnnounceDate;
	private float m_fDividend;
	private int m_iSharePerTen;
	private int m_iDividendPerTen;
	private float m_fDividendHigh;
	private float m_fDividendLow;
	private String m_sLastUpdateDate;
	private ArrayList<String> m_aCategoryCodeEng;
	private ArrayList<String> m_aCategoryCodeChi;
	private ArrayList<String> m_aCategoryCodeChn;
	private ArrayList<String> m_aCategoryNameEng;
	private ArrayList<String> m_aCategoryNameChi;
	private ArrayList<String> m_aCategoryNameChn;
	private ArrayList<String> m_aCategoryTypeEng;
	private ArrayList<String> m_aCategoryTypeChi;
	private ArrayList<String> m_aCategoryTypeChn;
	private float m_fPE;
	private float m_fNetPE;
	private float m_fYield;
	private int m_iBoardLot;
	private String m_sTradeCurrency;
	private float m_fBalanceSheetPct;
	private long m_lProfAttribToShareholders;
	private long m_lNetAssets;
	private long m_lFixedAssets;

	/**
	 * @return the m_sStockCode
	 */
	public String getStockCode() {
		return m_sStockCode;
	}

	/**
	 * @param p_sStockCode
	 *            the m_sStockCode to set
	 */
	public void setStockCode(String p_sStockCode) {
		// The old value is read before the assignment so the event can carry both values. The
		// field is updated before firing, so a listener calling the getter already sees the new
		// value.
		String sOld = m_sStockCode;
		m_sStockCode = p_sStockCode;

		firePropertyChange(STOCKCODE_PROPERTY, sOld, p_sStockCode);
	}

	/**
	 * @return the m_sListingDate
	 */
	public String getListingDate() {
		return m_sListingDate;
	}

	/**
	 * @param p_sListingDate
	 *            the m_sListingDate to set
	 */
	public void setListingDate(String p_sListingDate) {
		String sOld = m_sListingDate;
		m_sListingDate = p_sListingDate;

		firePropertyChange(LISTINGDATE_PROPERTY, sOld, p_sListingDate);
	}

	/**
	 * @return the industry for the application's default locale
	 */
	public CharSequence getIndustry() {
		// The locale is read on every call, so the result follows later changes to the
		// application's default locale.
		Locale oLocale = Application.getInstance().getDefaultLocale();
		// Locales are compared with ==, so only the exact Localizable instances select Chinese.
		// Any other Locale object, even an equal one, gets the English text. There is no fallback:
		// if the chosen language's value was never set, this returns null.
		return oLocale == Localizable.TRADITIONAL_CHINESE ? getIndustryChi() : oLocale == Localizable.SIMPLIFIED_CHINESE ? getIndustryChn() : getIndustryEng();
	}

	/**
	 * @return the m_sIndustryEng
	 */
	public CharSequence getIndustryEng() {
		return m_sIndustryEng;
	}

	/**
	 * @param name
	 *            the m_sIndustryEng to set
	 */
	public void setIndustryEng(CharSequence name) {
		// Unlike most setters in this class, the industry setters fire no property change, so
		// listeners are not told when these values are replaced.
		this.m_sIndustryEng = name;
	}

	/**
	 * @return the m_sIndustryChi
	 */
	public CharSequence getIndustryChi() {
		return m_sIndustryChi;
	}

	/**
	 * @param name
	 *            the m_sIndustryChi to set
	 */
	public void setIndustryChi(CharSequence name) {
		this.m_sIndustryChi = name;
	}

	/**
	 * @return the m_sIndustryChn
	 */
	public CharSequence getIndustryChn() {
		return m_sIndustryChn;
	}

	/**
	 * @param name
	 *            the m_sIndustryChn to set
	 */
	public void setIndustryChn(CharSequence name) {
		this.m_sIndustryChn = name;
	}

	/**
	 * @return the m_lTotalShares
	 */
	public long getTotalShares() {
		return m_lTotalShares;
	}

	/**
	 * @param p_lTotalShares
	 *            the m_lTotalShares to set
	 */
	public void setTotalShares(long p_lTotalShares) {
		// The long, float and int setters pass primitives to firePropertyChange. These setters
		// follow the same old-then-new order as the String ones.
		long lOld = m_lTotalShares;
		m_lTotalShares = p_lTotalShares;

		firePropertyChange(TOTALSHARES_PROPERTY, lOld, p_lTotalShares);
	}

	/**
	 * @return the m_lIssuedShares
	 */
	public long getIssuedShares() {
		return m_lIssuedShares;
	}

	/**
	 * @param p_lIssuedShares
	 *            the m_lIssuedShares to set
	 */
	public void setIssuedShares(long p_lIssuedShares) {
		long lOld = m_lIssuedShares;
		m_lIssuedShares = p_lIssuedShares;

		firePropertyChange(ISSUEDSHARES_PROPERTY, lOld, p_lIssuedShares);
	}

	/**
	 * @return the m_lTotalAssets
	 */
	public long getTotalAssets() {
		return m_lTotalAssets;
	}

	/**
	 * @param lTotalAssets
	 *            the m_lTotalAssets to set
	 */
	public void setTotalAssets(long lTotalAssets) {
		long lOld = m_lTotalAssets;
		m_lTotalAssets = lTotalAssets;

		firePropertyChange(TOTALASSETS_PROPERTY, lOld, lTotalAssets);
	}

	/**
	 * @return the m_lEquity
	 */
	public long getEquity() {
		return m_lEquity;
	}

	/**
	 * @param lEquity
	 *            the m_lEquity to set
	 */
	public void setEquity(long lEquity) {
		long lOld = m_lEquity;
		m_lEquity = lEquity;

		firePropertyChange(EQUITY_PROPERTY, lOld, lEquity);

	}

	/**
	 * @return the m_lCapitalReserve
	 */
	public long getCapitalReserve() {
		return m_lCapitalReserve;
	}

	/**
	 * @param lCapitalReserve
	 *            the m_lCapitalReserve to set
	 */
	public void setCapitalReserve(long lCapitalReserve) {
		long lOld = m_lCapitalReserve;
		m_lCapitalReserve = lCapitalReserve;

		firePropertyChange(CAPITALRESERVE_PROPERTY, lOld, lCapitalReserve);
	}

	/**
	 * @return the m_lMainIncome
	 */
	public long getMainIncome() {
		return m_lMainIncome;
	}

	/**
	 * @param lMainIncome
	 *            the m_lMainIncome to set
	 */
	public void setMainIncome(long lMainIncome) {
		long lOld = m_lMainIncome;
		m_lMainIncome = lMainIncome;

		firePropertyChange(MAININCOME_PROPERTY, lOld, lMainIncome);
	}

	/**
	 * @return the m_fProfit
	 */
	public float getProfit() {
		return m_fProfit;
	}

	/**
	 * @param fProfit
	 *            the m_fProfit to set
	 */
	public void setProfit(float fProfit) {
		float fOld = m_fProfit;
		m_fProfit = fProfit;

		firePropertyChange(PROFIT_PROPERTY, fOld, fProfit);
	}

	/**
	 * @return the m_lNetProfit
	 */
	public long getNetProfit() {
		return m_lNetProfit;
	}

	/**
	 * @param lNetProfit
	 *            the m_lNetProfit to set
	 */
	public void setNetProfit(long lNetProfit) {
		long lOld = m_lNetProfit;
		m_lNetProfit = lNetProfit;

		firePropertyChange(NETPROFIT_PROPERTY, lOld, lNetProfit);
	}

	/**
	 * @return the m_fBookNetAssetValue
	 */
	public float getBookNetAssetValue() {
		return m_fBookNetAssetValue;
	}

	/**
	 * @param fBookNetAssetValue
	 *            the m_fBookNetAssetValue to set
	 */
	public void setBookNetAssetValue(float fBookNetAssetValue) {
		float fOld = m_fBookNetAssetValue;
		m_fBookNetAssetValue = fBookNetAssetValue;

		firePropertyChange(BOOKNETASSETVALUE_PROPERTY, fOld, fBookNetAssetValue);
	}

	public float getInterimEarningPerShare() {
		return m_fInterimEarningPerShare;
	}

	public void setInterimEarningPerShare(float fInterimEarningPerShare) {
		float fOld = m_fInterimEarningPerShare;
		m_fInterimEarningPerShare = fInterimEarningPerShare;

		firePropertyChange(INTERIMEARNINGPERSHARE_PROPERTY, fOld, fInterimEarningPerShare);
	}

	/**
	 * @return the m_fAnnualEarningPerShare
	 */
	public float getAnnualEarningPerShare() {
		return m_fAnnualEarningPerShare;
	}

	/**
	 * @param fAnnualEarningPerShare
	 *            the m_fAnnualEarningPerShare to set
	 */
	public void setAnnualEarningPerShare(float fAnnualEarningPerShare) {
		float fOld = m_fAnnualEarningPerShare;
		m_fAnnualEarningPerShare = fAnnualEarningPerShare;

		firePropertyChange(ANNUALEARNINGPERSHARE_PROPERTY, fOld, fAnnualEarningPerShare);
	}

	/**
	 * @return the m_fRateOfReturnOnEquity
	 */
	public float getRateOfReturnOnEquity() {
		return m_fRateOfReturnOnEquity;
	}

	/**
	 * @param fRateOfReturnOnEquity
	 *            the m_fRateOfReturnOnEquity to set
	 */
	public void setRateOfReturnOnEquity(float fRateOfReturnOnEquity) {
		float fOld = m_fRateOfReturnOnEquity;
		m_fRateOfReturnOnEquity = fRateOfReturnOnEquity;

		firePropertyChange(RATEOFRETURNONEQUITY_PROPERTY, fOld, fRateOfReturnOnEquity);
	}

	public float getDebtEquity() {
		return m_fDebtEquity;
	}

	public void setDebtEquity(float fDebtEquity) {
		float fOld = m_fDebtEquity;
		m_fDebtEquity = fDebtEquity;

		firePropertyChange(DEBTEQUITY_PROPERTY, fOld, fDebtEquity);
	}

	/**
	 * @return the m_sDividendAnnounceDate
	 */
	public String getDividendAnnounceDate() {
		return m_sDividendAnnounceDate;
	}

	/**
	 * @param sDividendAnnounceDate
	 *            the m_sDividendAnnounceDate to set
	 */
	public void setDividendAnnounceDate(String sDividendAnnounceDate) {
		String sOld = m_sDividendAnnounceDate;
		m_sDividendAnnounceDate = sDividendAnnounceDate;

		firePropertyChange(DIVIDENDANNOUNCEDATE_PROPERTY, sOld, sDividendAnnounceDate);
	}

	/**
	 * @return the m_fDividend
	 */
	public float getDividend() {
		return m_fDividend;
	}

	/**
	 * @param fDividend
	 *            the m_fDividend to set
	 */
	public void setDividend(float fDividend) {
		float fOld = m_fDividend;
		m_fDividend = fDividend;

		firePropertyChange(DIVIDEND_PROPERTY, fOld, fDividend);
	}

	/**
	 * @return the m_iSharePerTen
	 */
	public int getSharePerTen() {
		return m_iSharePerTen;
	}

	/**
	 * @param iSharePerTen
	 *            the m_iSharePerTen to set
	 */
	public void setSharePerTen(int iSharePerTen) {
		int iOld = m_iSharePerTen;
		m_iSharePerTen = iSharePerTen;

		firePropertyChange(SHAREPERTEN_PROPERTY, iOld, iSharePerTen);
	}

	/**
	 * @return the m_iDividendPerTen
	 */
	public int getDividendPerTen() {
		return m_iDividendPerTen;
	}

	/**
	 * @param iDividendPerTen
	 *            the m_iDividendPerTen to set
	 */
	public void setDividendPerTen(int iDividendPerTen) {
		int iOld = m_iDividendPerTen;
		m_iDividendPerTen = iDividendPerTen;

		firePropertyChange(DIVIDENDPERTEN_PROPERTY, iOld, iDividendPerTen);
	}

	/**
	 * @return the m_fDividendHigh
	 */
	public float getDividendHigh() {
		return m_fDividendHigh;
	}

	/**
	 * @param fDividendHigh
	 *            the m_fDividendHigh to set
	 */
	public void setDividendHigh(float fDividendHigh) {
		float fOld = m_fDividendHigh;
		m_fDividendHigh = fDividendHigh;

		firePropertyChange(DIVIDENDHIGH_PROPERTY, fOld, fDividendHigh);
	}

	/**
	 * @return the m_fDividendLow
	 */
	public float getDividendLow() {
		return m_fDividendLow;
	}

	/**
	 * @param fDividendLow
	 *            the m_fDividendLow to set
	 */
	public void setDividendLow(float fDividendLow) {
		float fOld = m_fDividendLow;
		m_fDividendLow = fDividendLow;

		firePropertyChange(DIVIDENDLOW_PROPERTY, fOld, fDividendLow);
	}

	/**
	 * @return the m_sLastUpdateDate
	 */
	public String getLastUpdateDate() {
		return m_sLastUpdateDate;
	}

	/**
	 * @param sLastUpdateDate
	 *            the m_sLastUpdateDate to set
	 */
	public void setLastUpdateDate(String sLastUpdateDate) {
		String sOld = m_sLastUpdateDate;
		m_sLastUpdateDate = sLastUpdateDate;

		firePropertyChange(LASTUPDATEDATE_PROPERTY, sOld, sLastUpdateDate);
	}

	/**
	 * @return the category codes for the application's default locale
	 */
	public ArrayList<String> getCategoryCode() {
		// This uses the same identity check on the default locale as getIndustry. Only the exact
		// Localizable instances choose the Chinese lists, and the chosen list may be null if it
		// was never set.
		Locale oLocale = Application.getInstance().getDefaultLocale();
		return oLocale == Localizable.TRADITIONAL_CHINESE ? getCategoryCodeChi() : oLocale == Localizable.SIMPLIFIED_CHINESE ? getCategoryCodeChn() : getCategoryCodeEng();
	}

	/**
	 * @return the m_aCategoryCodeEng
	 */
	public ArrayList<String> getCategoryCodeEng() {
		// The stored list itself is returned. A caller that changes it changes this model's state,
		// and no event is fired.
		return m_aCategoryCodeEng;
	}

	/**
	 * @param aCategoryCode
	 *            the m_aCategoryCodeEng to set
	 */
	public void setCategoryCodeEng(ArrayList<String> aCategoryCode) {
		// The given list is kept by reference, not copied. Later changes made by the caller show
		// up here. Like the other category setters, this fires no property change.
		this.m_aCategoryCodeEng = aCategoryCode;
	}

	/**
	 * @return the m_aCategoryCodeChi
	 */
	public ArrayList<String> getCategoryCodeChi() {
		return m_aCategoryCodeChi;
	}

	/**
	 * @param aCategoryCode
	 *            the m_aCategoryCodeChi to set
	 */
	public void setCategoryCodeChi(ArrayList<String> aCategoryCode) {
		this.m_aCategoryCodeChi = aCategoryCode;
	}

	/**
	 * @return the m_aCategoryCodeChn
	 */
	public ArrayList<String> getCategoryCodeChn() {
		return m_aCategoryCodeChn;
	}

	/**
	 * @param aCategoryCode
	 *            the m_aCategoryCodeChn to set
	 */
	public void setCategoryCodeChn(ArrayList<String> aCategoryCode) {
		this.m_aCategoryCodeChn = aCategoryCode;
	}

	/**
	 * @return the category names for the application's default locale
	 */
	public ArrayList<String> getCategoryName() {
		// The same locale selection applies to category names. Code, name and type lists are
		// chosen by the same rule, so for one locale they come from the same language.
		Locale oLocale = Application.getInstance().getDefaultLocale();
		return oLocale == Localizable.TRADITIONAL_CHINESE ? getCategoryNameChi() : oLocale == Localizable.SIMPLIFIED_CHINESE ? getCategoryNameChn() : getCategoryNameEng();
	}

	/**
	 * @return the m_aCategoryNameEng
	 */
	public ArrayList<String> getCategoryNameEng() {
		return m_aCategoryNameEng;
	}

	/**
	 * @param aCategoryName
	 *            the m_aCategoryNameEng to set
	 */
	public void setCategoryNameEng(ArrayList<String> aCategoryName) {
		this.m_aCategoryNameEng = aCategoryName;
	}

	/**
	 * @return the m_aCategoryNameChi
	 */
	public ArrayList<String> getCategoryNameChi() {
		return m_aCategoryNameChi;
	}

	/**
	 * @param aCategoryName
	 *            the m_aCategoryNameChi to set
	 */
	public void setCategoryNameChi(ArrayList<String> aCategoryName) {
		this.m_aCategoryNameChi = aCategoryName;
	}

	/**
	 * @return the m_aCategoryNameChn
	 */
	public ArrayList<String> getCategoryNameChn() {
		return m_aCategoryNameChn;
	}

	/**
	 * @param aCategoryName
	 *            the m_aCategoryNameChn to set
	 */
	public void setCategoryNameChn(ArrayList<String> aCategoryName) {
		this.m_aCategoryNameChn = aCategoryName;
	}

	/**
	 * @return the category types for the application's default locale
	 */
	public ArrayList<String> getCategoryType() {
		// The same locale selection applies to category types. The lists are separate objects, so
		// the code does not guarantee that codes, names and types line up index by index.
		Locale oLocale = Application.getInstance().getDefaultLocale();
		return oLocale == Localizable.TRADITIONAL_CHINESE ? getCategoryTypeChi() : oLocale == Localizable.SIMPLIFIED_CHINESE ? getCategoryTypeChn() : getCategoryTypeEng();
	}

	/**
	 * @return the m_aCategoryTypeEng
	 */
	public ArrayList<String> getCategoryTypeEng() {
		return m_aCategoryTypeEng;
	}

	/**
	 * @param categoryType the m_aCategoryTypeEng to set
	 */
	public void setCategoryTypeEng(ArrayList<String> categoryType) {
		// The list is stored by reference and no event is fired, as with the other category
		// setters.
		this.m_aCategoryTypeEng = categoryType;
	}

	/**
	 * @return the m_aCategoryTypeChi
	 */
	public ArrayList<String> getCategoryTypeChi() {
		return m_aCategoryTypeChi;
	}

	/**
	 * @param categoryType the m_aCategoryTypeChi to set
	 */
	public void setCategoryTypeChi(ArrayList<String> categoryType) {
		this.m_aCategoryTypeChi = categoryType;
	}

	/**
	 * @return the m_aCategoryTypeChn
	 */
	public ArrayList<String> getCategoryTypeChn() {
		return m_aCategoryTypeChn;
	}

	/**
	 * @param categoryType the m_aCategoryTypeChn to set
	 */
	public void setCategoryTypeChn(ArrayList<String> categoryType) {
		this.m_aCategoryTypeChn = categoryType;
	}

	/**
	 * @return the m_fPE
	 */
	public float getPE() {
		return m_fPE;
	}

	/**
	 * @param p_fPE
	 *            the m_fPE to set
	 */
	public void setPE(float p_fPE) {
		float fOld = m_fPE;
		m_fPE = p_fPE;

		firePropertyChange(PE_PROPERTY, fOld, p_fPE);
	}

	/**
	 * @return the m_fNetPE
	 */
	public float getNetPE() {
		return m_fNetPE;
	}

	/**
	 * @param p_fNetPE
	 *            the m_fNetPE to set
	 */
	public void setNetPE(float p_fNetPE) {
		float fOld = m_fNetPE;
		m_fNetPE = p_fNetPE;

		firePropertyChange(NETPE_PROPERTY, fOld, p_fNetPE);
	}

	/**
	 * @return the m_fYield
	 */
	public float getYield() {
		return m_fYield;
	}

	/**
	 * @param p_fYield
	 *            the m_fYield to set
	 */
	public void setYield(float p_fYield) {
		float fOld = m_fYield;
		m_fYield = p_fYield;

		firePropertyChange(YIELD_PROPERTY, fOld, p_fYield);
	}

	/**
	 * @return the m_iBoardLot
	 */
	public int getBoardLot() {
		return m_iBoardLot;
	}

	/**
	 * @param iBoardLot
	 *            the m_iBoardLot to set
	 */
	public void setBoardLot(int iBoardLot) {
		// The board lot is an int while share counts are long. Only values within int range can be
		// stored here.
		int iOld = m_iBoardLot;
		m_iBoardLot = iBoardLot;

		firePropertyChange(BOARDLOT_PROPERTY, iOld, iBoardLot);
	}

	/**
	 * @return the m_sTradeCurrency
	 */
	public String getTradeCurrency() {
		return m_sTradeCurrency;
	}

	/**
	 * @param p_sTradeCurrency
	 *            the m_sTradeCurrency to set
	 */
	public void setTradeCurrency(String p_sTradeCurrency) {
		String sOld = m_sTradeCurrency;
		m_sTradeCurrency = p_sTradeCurrency;

		firePropertyChange(TRADECURRENCY_PROPERTY, sOld, p_sTradeCurrency);
	}

	/**
	 * @return the m_fBalanceSheetPct
	 */
	public float getBalanceSheetPct() {
		return m_fBalanceSheetPct;
	}

	/**
	 * @param fBalanceSheetPct
	 *            the m_fBalanceSheetPct to set
	 */
	public void setBalanceSheetPct(float fBalanceSheetPct) {
		float fOld = m_fBalanceSheetPct;
		m_fBalanceSheetPct = fBalanceSheetPct;

		firePropertyChange(BALANCESHEETPCT_PROPERTY, fOld, fBalanceSheetPct);
	}

	/**
	 * @return the m_lProfAttribToShareholders
	 */
	public long getProfAttribToShareholders() {
		return m_lProfAttribToShareholders;
	}

	/**
	 * @param p_lProfAttribToShareholders
	 *            the m_lProfAttribToShareholders to set
	 */
	public void setProfAttribToShareholders(long p_lProfAttribToShareholders) {
		// The stored value keeps the full getter name. The event key is
		// PROFATTRTOSHAREHOLDERS_PROPERTY, which listeners must use, not a name built from the
		// method.
		long lOld = m_lProfAttribToShareholders;
		m_lProfAttribToShareholders = p_lProfAttribToShareholders;

		firePropertyChange(PROFATTRTOSHAREHOLDERS_PROPERTY, lOld, p_lProfAttribToShareholders);
	}

	/**
	 * @return the m_lNetAssets
	 */
	public long getNetAssets() {
		return m_lNetAssets;
	}

	/**
	 * @param p_lNetAssets
	 *            the m_lNetAssets to set
	 */
	public void setNetAssets(long p_lNetAssets) {
		long lOld = m_lNetAssets;
		m_lNetAssets = p_lNetAssets;

		firePropertyChange(NETASSETS_PROPERTY, lOld, p_lNetAssets);
	}

	/**
	 * @return the m_lFixedAssets
	 */
	public long getFixedAssets() {
		return m_lFixedAssets;
	}

	/**
	 * @param p_lFixedAssets
	 *            the m_lFixedAssets to set
	 */
	public void setFixedAssets(long p_lFixedAssets) {
		long lOld = m_lFixedAssets;
		m_lFixedAssets = p_lFixedAssets;

		firePropertyChange(FIXEDASSETS_PROPERTY, lOld, p_lFixedAssets);
	}
}
