package com.valletro.comp.model;

import com.valletro.model.AbstractModel;
import com.valletro.struc.IMarketConstants;
import com.valletro.struc.IStockConstants;

/**
 * Security Base Model
 */
public abstract class SecurityBaseModel extends AbstractModel
{
	/**
	 * Indicates if the security is accessible
	 */
	private boolean m_isAccessible;

	/**
	 * Indicates if it is stock
	 */
	private boolean m_isStock;

	/**
	 * Indicates if it is warrant
	 */
	private boolean m_isWarrant;

	/**
	 * Indicates if it is CBBC
	 */
	private boolean m_isCBBC;

	/**
	 * Indicates if it is index
	 */
	private boolean m_isIndex;

	/**
	 * Indicates if its is futures
	 */
	private boolean m_isFutures;


	/**
	 * Indicates if it is HK Category
	 */
	private boolean m_isHKCategory;

	/**
	 * Indicates if it is CN Category
	 */
	private boolean m_isCNCategory;

	/**
	 * Indicates if it is SH Category
	 */
	private boolean m_isSHCategory;

	/**
	 * Indicates if it is SZ Category
	 */
	private boolean m_isSZCategory;

	/**
	 * Indicates if it is US Category
	 */
	private boolean m_isUSCategory;

	/**
	 * Constructor
	 */
	public SecurityBaseModel()
	{
		// All flags start false, so a new model is not accessible, getSecurityType returns null
		// and getSecurityMarket returns UNDEFINED.
		m_isAccessible = false;
		m_isStock = false;
		m_isWarrant = false;
		m_isCBBC = false;
		m_isIndex = false;
		m_isFutures = false;
		m_isHKCategory = false;
		m_isCNCategory = false;
		m_isSHCategory = false;
		m_isSZCategory = false;
		m_isUSCategory = false;
	}

	/**
	 * Return if the stock is accessible
	 * @return true if is accessible
	 */
	public final boolean isAccessible()
	{
		return m_isAccessible;
	}

	/**
	 * Set if the stock is accessible
	 * @param accessible The accessible status
	 */
	public void setIsAccessible(boolean accessible)
	{
		m_isAccessible = accessible;
	}

	/**
	 * Return if it is stock
	 * @return true if is stock
	 */
	public final boolean isStock()
	{
		return m_isStock;
	}

	/**
	 * Set is stock
	 * @param stock The stock status
	 */
	public void setIsStock(boolean stock)
	{
		this.m_isStock = stock;
	}

	/**
	 * Return if it is warrant
	 * @return true if is warrant  
	 */
	public final boolean isWarrant()
	{
		return m_isWarrant;
	}

	/**
	 * Set if it is warrant
	 * @param warrant The warrant status
	 */
	public void setIsWarrant(boolean warrant)
	{
		this.m_isWarrant = warrant;
	}

	/**
	 * Return if it is CBBC
	 * @return true if is CBBC
	 */
	public boolean isCBBC()
	{
		return m_isCBBC;
	}

	/**
	 * Set if it is CBBC
	 * @param cbbc is cbbc status
	 */
	public void setIsCBBC(boolean cbbc)
	{
		this.m_isCBBC = cbbc;
	}

	/**
	 * Return if it is index
	 * @return true if is index
	 */
	public boolean isIndex()
	{
		return m_isIndex;
	}

	/**
	 * Set if it is index
	 * @param index The index status
	 */
	public void setIsIndex(boolean index)
	{
		this.m_isIndex = index;
	}

	/**
	 * Return if it is futures
	 * @return is futures
	 */
	public boolean isFutures()
	{
		return m_isFutures;
	}

	/**
	 * Set the futures status
	 * @param futures the status
	 */
	public void setIsFutures(boolean futures)
	{
		this.m_isFutures = futures;
	}

	/**
	 * Return if it is HK Category
	 * @return true if is HK Category
	 */
	public boolean isHKCategory()
	{
		return m_isHKCategory;
	}

	/**
	 * Set if it is HK Category
	 * @param category The HK Category
	 */
	public void setIsHKCategory(boolean category)
	{
		this.m_isHKCategory = category;
	}

	/**
	 * If it is CN Category
	 * @return true if is CN Category
	 */
	public final boolean isCNCategory()
	{
		return m_isCNCategory;
	}

	/**
	 * Set if it is CN Category 
	 * @param category The CN Category
	 */
	public void setIsCNCategory(boolean category)
	{
		this.m_isCNCategory = category;
	}

	/**
	 * Return if it is SH Category
	 * @return true if is SH Category
	 */
	public final boolean isSHCategory()
	{
		return m_isSHCategory;
	}

	/**
	 * Set if it is SH Category
	 * @param category The SH Category
	 */
	public void setIsSHCategory(boolean category)
	{
		this.m_isSHCategory = category;
	}

	/**
	 * Return if it is SZ Category
	 * @return is SZ Category
	 */
	public final boolean isSZCategory()
	{
		return m_isSZCategory;
	}

	/**
	 * Set if it is SZ Category
	 * @param category category status
	 */
	public void setIsSZCategory(boolean category)
	{
		this.m_isSZCategory = category;
	}

	/**
	 * Return if it is US Category
	 * @return true if is US Category
	 */
	public final boolean isUSCategory()
	{
		return m_isUSCategory;
	}

	/**
	 * Set if it is US Category
	 * @param category The US Category
	 */
	public void setIsUSCategory(boolean category)
	{
		this.m_isUSCategory = category;
	}

	/**
	 * Return the security with {@link IMarketConstants.MarketType}
	 * @return The {@link IMarketConstants.MarketType}
	 */
	public final IMarketConstants.MarketType getSecurityMarket()
	{
		// Flags are checked in the order HK, CN, US. Within CN only the SH flag decides, so the
		// result is SZ even when the SZ flag is false. With no market flag set the result is
		// UNDEFINED.
		return m_isHKCategory ? IMarketConstants.MarketType.HK
				: m_isCNCategory ? m_isSHCategory ? IMarketConstants.MarketType.SH : IMarketConstants.MarketType.SZ
				: m_isUSCategory ? IMarketConstants.MarketType.US : IMarketConstants.MarketType.UNDEFINED;
	}
	
	/**
	 * Return security status with {@link IStockConstants.Type}
	 * @return The {@link IStockConstants.Type}
	 */
	public final IStockConstants.Type getSecurityType()
	{
		// Precedence is stock, index, CBBC, warrant, futures; the first set flag wins and null
		// means none is set. Fields are read directly, so overriding isCBBC, isIndex, isWarrant or
		// isFutures does not change this result.
		return m_isStock ? IStockConstants.Type.STOCK : m_isIndex ? IStockConstants.Type.INDEX : m_isCBBC ? IStockConstants.Type.CBBC : m_isWarrant ? IStockConstants.Type.WARRANT : m_isFutures ? IStockConstants.Type.FUTURES : null;
	}
	
	/**
	 * Return the security static code  
	 * @return The static code
	 */
	public abstract CharSequence getCode();
	
	/**
	 * Abstract method using for extend 
	 */
	public abstract Object getParameter();

	/**
	 * Abstract method using for extend
	 * @param Parameter The parameter to be set
	 */
	public abstract void setParameter(Object Parameter);
}
