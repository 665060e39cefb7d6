package com.valletro.comp.model;

import com.valletro.core.Application;
import com.valletro.lang.Localizable;
import com.valletro.model.AbstractModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class is used as a model for sector data display table's model
 * 
 */
public class CatInfoModel extends AbstractModel
{
	/**
	 * Global variables used in this class.
	 */
	public static final String STOCKCODE_PROPERTY = "0";
	/**
	 * Property names are digit strings "0" to "9". Each must stay distinct so that a change event
	 * identifies its field.
	 */
	public static final String CATIDLIST_PROPERTY = "1";
	public static final String CATNAMEBIG5_PROPERTY = "2";
	public static final String CATNAMECN_PROPERTY = "3";
	public static final String CATNAMEENG_PROPERTY = "4";
	public static final String CATSTOCKSCOUNT_PROPERTY = "5";
	public static final String CATTYPEBIG5_PROPERTY = "6";
	public static final String CATTYPECN_PROPERTY = "7";
	public static final String CATTYPEENG_PROPERTY = "8";
	public static final String CATPROFILEKEY_PROPERTY = "9";

	/**
	 * Setters keep the list passed in and getters return that same list. A caller that changes a
	 * list it passed or received changes this model too.
	 */
	private String m_sStockCode = null;
	private ArrayList<String> m_aCatID = null;

	private ArrayList<String> m_sCatNameChi;
	private ArrayList<String> m_sCatNameChn;
	private ArrayList<String> m_sCatNameEng;
	private ArrayList<String> m_sNumOfCatStocks;
	private ArrayList<String> m_sCatTypeChi;
	private ArrayList<String> m_sCatTypeChn;
	private ArrayList<String> m_sCatTypeEng;
	private ArrayList<String> m_sProfileKey;

	/**
	 * Default constructor.
	 */
	public CatInfoModel()
	{
	}

	/**
	 * Listeners get the old and new code under STOCKCODE_PROPERTY.
	 */
	public void setStockCode(String sStockCode)
	{
		String sOldVal = m_sStockCode;
		m_sStockCode = sStockCode;
		firePropertyChange(STOCKCODE_PROPERTY, sOldVal, sStockCode);
	}

	/**
	 * Returns null until setCatIDList has been called.
	 */
	public ArrayList<String> getCatIDList()
	{
		return m_aCatID;
	}

	public void setCatIDList(ArrayList<String> aCatID)
	{
		// The change event for the ID list is fired under CATIDLIST_PROPERTY, with the old and new
		// list.
		ArrayList<String> oOldList = m_aCatID;
		m_aCatID = aCatID;
		firePropertyChange(CATIDLIST_PROPERTY, oOldList, aCatID);
	}

	public String getStockCode()
	{
		return m_sStockCode;
	}

	/**
	 * Set traditional chin sector name
	 * 
	 * @param sCatNameTch
	 */
	public void setCatNameChi(ArrayList<String> sCatNameTch)
	{
		// This setter and the other name, type and key setters fire no property change, so
		// listeners only see stock code and ID list updates.
		ArrayList<String> sOldVal = m_sCatNameChi;
		m_sCatNameChi = sCatNameTch;
	}

	/**
	 * get traditional chin sector name
	 * 
	 * @return - traditional chin sector name
	 */
	public ArrayList<String> getCatNameChi()
	{
		return m_sCatNameChi;
	}

	/**
	 * Set simplified chin sector name
	 * 
	 * @param sCatNameSch
	 */
	public void setCatNameChn(ArrayList<String> sCatNameSch)
	{
		ArrayList<String> sOldVal = m_sCatNameChn;
		m_sCatNameChn = sCatNameSch;
	}

	/**
	 * get simplified chin sector name.
	 * 
	 * @return - simplified chin sector name
	 */
	public ArrayList<String> getCatNameChn()
	{
		return m_sCatNameChn;
	}

	/**
	 * Set english sector name.
	 * 
	 * @param sCatNameEng
	 */
	public void setCatNameEng(ArrayList<String> sCatNameEng)
	{
		ArrayList<String> sOldVal = m_sCatNameEng;
		m_sCatNameEng = sCatNameEng;
	}

	/**
	 * Get english sector name.
	 * 
	 * @return - english sector name
	 */
	public ArrayList<String> getCatNameEng()
	{
		return m_sCatNameEng;
	}

	/**
	 * Set numbers of constituent stocks of parent sectors
	 * 
	 * @param sNumOfConst
	 */
	public void setNumOfCatStocks(ArrayList<String> sNumOfConst)
	{
		ArrayList<String> sOldVal = m_sNumOfCatStocks;
		m_sNumOfCatStocks = sNumOfConst;
	}

	/**
	 * Get numbers of constituent stocks of parent sectors
	 * 
	 * @return - Numbers of constituent stocks of parent sectors
	 */
	public ArrayList<String> getNumOfCatStocks()
	{
		return m_sNumOfCatStocks;
	}

	/**
	 * Set traditional chin sector type name
	 * 
	 * @param sCatTypeTch
	 */
	public void setCatTypeChi(ArrayList<String> sCatTypeTch)
	{
		ArrayList<String> sOldVal = m_sCatTypeChi;
		m_sCatTypeChi = sCatTypeTch;
	}

	/**
	 * get traditional chin sector type name
	 * 
	 * @return - traditional chin sector type name
	 */
	public ArrayList<String> getCatTypeChi()
	{
		return m_sCatTypeChi;
	}

	/**
	 * Set simplified chin sector type name
	 * 
	 * @param sCatTypeSch
	 */
	public void setCatTypeChn(ArrayList<String> sCatTypeSch)
	{
		ArrayList<String> sOldVal = m_sCatTypeChn;
		m_sCatTypeChn = sCatTypeSch;
	}

	/**
	 * get simplified chin sector type name.
	 * 
	 * @return - simplified chin sector type name
	 */
	public ArrayList<String> getCatTypeChn()
	{
		return m_sCatTypeChn;
	}

	/**
	 * Set english sector type name.
	 * 
	 * @param sCatTypeEng
	 */
	public void setCatTypeEng(ArrayList<String> sCatTypeEng)
	{
		ArrayList<String> sOldVal = m_sCatTypeEng;
		m_sCatTypeEng = sCatTypeEng;
	}

	/**
	 * Get english sector type name.
	 * 
	 * @return - english sector type name
	 */
	public ArrayList<String> getCatTypeEng()
	{
		return m_sCatTypeEng;
	}

	/**
	 * Set profile keys.
	 * 
	 * @param sProfileKey
	 */
	public void setProfileKey(ArrayList<String> sProfileKey)
	{
		ArrayList<String> sOldVal = m_sProfileKey;
		m_sProfileKey = sProfileKey;
	}

	/**
	 * Get profile keys.
	 * 
	 * @return - profile keys
	 */
	public ArrayList<String> getProfileKey()
	{
		return m_sProfileKey;
	}

	/**
	 * Picks the name list by the application's default locale: traditional Chinese, then
	 * simplified Chinese, otherwise English. Locales are compared with ==, so an equal Locale that
	 * is a different instance gets the English list.
	 */
	public ArrayList<String> getCategoryName()
	{
		Locale oLocale = Application.getInstance().getDefaultLocale();
		return (oLocale == Localizable.TRADITIONAL_CHINESE) ? getCatNameChi() : ((oLocale == Localizable.SIMPLIFIED_CHINESE) ? getCatNameChn() : getCatNameEng());
	}

	/**
	 * Same locale rule as getCategoryName, applied to the type lists.
	 */
	public ArrayList<String> getCategoryType()
	{
		Locale oLocale = Application.getInstance().getDefaultLocale();
		return (oLocale == Localizable.TRADITIONAL_CHINESE) ? getCatTypeChi() : ((oLocale == Localizable.SIMPLIFIED_CHINESE) ? getCatTypeChn() : getCatTypeEng());
	}
}
