package com.valletro.struc;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;

/**
 * The class <code>{@link IWarrantCBBCChartInfo}</code> contains all the corresponding 
 * information for the warrant and CBBC chart. The class defines 12 kinds of data
 * in the following request: 
 * <ol start='1'>
 * <li>Time stamp
 * <li>Price
 * <li>Underlying price
 * <li>Issuer bought volume
 * <li>Issuer sold volume
 * <li>Outstanding volume
 * <li>Outstanding percentage
 * <li>Turnover
 * <li>Volume
 * <li>Implied volatility
 * <li>Compared implied volatility
 * <li>Index (for warrant only)
 * </ol>
 * 
 * <strong>Attributes:</strong>
 * The class contains the following attributes:
 * <ul>
 * <li><code>{@link #getDate()}</code>: returns the time stamp.
 * <li><code>{@link #getPrice()}</code>: returns the price.
 * <li><code>{@link #getUnderlyingPrice()}</code>: returns the underlying price.
 * <li><code>{@link #getOutstandingPct()}</code>: returns the outstanding percentage.
 * <li><code>{@link #getOutstandingVol()}</code>: returns the outstanding volume.
 * <li><code>{@link #getIssuerBoughtVol()}</code>: returns the issuer bought volume.
 * <li><code>{@link #getIssuerSoldVol()}</code>: returns the issuer sold volume.
 * <li><code>{@link #getImpliedVol()}</code>: returns the implied volatility.
 * <li><code>{@link #getComparedImpliedVol()}</code>: returns the compared implied volatility.
 * <li><code>{@link #getVolume()}</code>: returns the volume.
 * <li><code>{@link #getTurnover()}</code>: returns the turnover.
 * <li><code>{@link #getIndex()}</code>: returns index (for warrant only).
 * </ul> 
 *
 */
public interface IWarrantCBBCChartInfo extends Info, Serializable {

	/**
	 * Constant of the bit denoting that the price data should be filled.
	 */
	public static final short FILL_PRICE 	              = 0x0001; 
	/**
	 * Constant of the bit denoting that the underlying price data should be filled.
	 */
	public static final short FILL_UNDERLYING_PRICE       = 0x0002; 
	/**
	 * Constant of the bit denoting that the issuer bought volume data should be filled.
	 */
	public static final short FILL_ISSUER_BOUGHT_VOL      = 0x0004; 
	/**
	 * Constant of the bit denoting that the issuer sold volume data should be filled.
	 */
	public static final short FILL_ISSUER_SOLD_VOL        = 0x0008; 
	/**
	 * Constant of the bit denoting that the outstanding volume data should be filled.
	 */
	public static final short FILL_OUTSTANDING_VOL        = 0x0010; 
	/**
	 * Constant of the bit denoting that the outstanding percentage data should be filled.
	 */
	public static final short FILL_OUTSTANDING_PCT        = 0x0020; 
	/**
	 * Constant of the bit denoting that the turnover data should be filled.
	 */
	public static final short FILL_TURNOVER               = 0x0040; 
	/**
	 * Constant of the bit denoting that the implied volatility data should be filled.
	 */
	public static final short FILL_IMPLIED_VOL		      = 0x0080; 
	/**
	 * Constant of the bit denoting that the compared implied volatility data should be filled.
	 */
	public static final short FILL_COMPARED_IMPLIED_VOL   = 0x0100; 
	/**
	 * Constant of the bit denoting that the volume data should be filled.
	 */
	public static final short FILL_VOLUME				  = 0x0200; 
	/**
	 * Constant of the bit denoting that all data should be filled.
	 */
	public static final short FILL_ALL					  = 0x7fff;
	
	/**
	 * A shared zero-length array. No element can ever be written to it, so every user can hold the
	 * same instance, and an empty result can be recognized by identity.
	 */
	public static final double[] EMPTY_DATA = new double[0];
	/**
	 * Returns the name of the warrant or CBBC.
	 * @return <code>String</code> The name.
	 */
	public String getName();
	/**
	 * Returns the maximum value in the price array.
	 * @return <code>double</code> The maximum value in the price array.
	 */
	public double getMaximumPrice();
	/**
	 * Returns the minimum value in the price array.
	 * @return <code>double</code> The minimum value in the price array.
	 */
	public double getMinimumPrice();
	/**
	 * Returns the maximum value in the underlying price array.
	 * @return <code>double</code> The maximum value in the underlying price array.
	 */
	public double getMaximumUnderlyingPrice();
	/**
	 * Returns the minimum value in the underlying price array.
	 * @return <code>double</code> The minimum value in the underlying price array.
	 */
	public double getMinimumUnderlyingPrice();
	/**
	 * Returns the maximum value in the issuer bought volume array.
	 * @return <code>double</code> The maximum value in the issuer bought volume array.
	 */
	public double getMaximumIssuerBoughtVol();
	/**
	 * Returns the minimum value in the issuer bought volume array.
	 * @return <code>double</code> The minimum value in the issuer bought volume array.
	 */
	public double getMinimumIssuerBoughtVol();
	/**
	 * Returns the maximum value in the issuer sold volume array.
	 * @return <code>double</code> The maximum value in the issuer sold volume array.
	 */
	public double getMaximumIssuerSoldVol();
	/**
	 * Returns the minimum value in the issuer sold volume array.
	 * @return <code>double</code> The minimum value in the issuer sold volume array.
	 */
	public double getMinimumIssuerSoldVol();
	/**
	 * Returns the maximum value in the outstanding volume array.
	 * @return <code>double</code> The maximum value in the outstanding volume array.
	 */
	public double getMaximumOutstandingVol();
	/**
	 * Returns the minimum value in the outstanding volume array.
	 * @return <code>double</code> The minimum value in the outstanding volume array.
	 */
	public double getMinimumOutstandingVol();
	/**
	 * Returns the maximum value in the outstanding percentage array.
	 * @return <code>double</code> The maximum value in the outstanding percentage array.
	 */
	public double getMaximumOutstandingPct();
	/**
	 * Returns the minimum value in the outstanding percentage array.
	 * @return <code>double</code> The minimum value in the outstanding percentage array.
	 */
	public double getMinimumOutstandingPct();
	/**
	 * Returns the maximum value in the turnover array.
	 * @return <code>double</code> The maximum value in the turnover array.
	 */
	public double getMaximumTurnover();
	/**
	 * Returns the minimum value in the turnover array.
	 * @return <code>double</code> The minimum value in the turnover array.
	 */
	public double getMinimumTurnover();
	/**
	 * Returns the maximum value in the implied volatility array.
	 * @return <code>double</code> The maximum value in the implied volatility array.
	 */
	public double getMaximumImpliedVol();
	/**
	 * Returns the minimum value in the implied volatility array.
	 * @return <code>double</code> The minimum value in the implied volatility array.
	 */
	public double getMinimumImpliedVol();
	/**
	 * Returns the time stamp data set.
	 * @return <code>Date[]</code> The array of the time stamps.
	 */
	public Date[] getDate();
	/**
	 * Returns the price data set.
	 * @return <code>double[]</code> The array of the prices.
	 */
	public double[] getPrice();
	/**
	 * Returns the underlying price data set.
	 * @return <code>double[]</code> The array of the underlying prices.
	 */
	public double[] getUnderlyingPrice();
	/**
	 * Returns the outstanding percentage data set.
	 * @return <code>double[]</code> The array of the outstanding percentages.
	 */
	public double[] getOutstandingPct();
	/**
	 * Returns the outstanding volume data set.
	 * @return <code>double[]</code> The array of the outstanding volumes.
	 */
	public double[] getOutstandingVol();
	/**
	 * Returns the issuer bought volume data set.
	 * @return <code>double[]</code> The array of the issuer bought volumes.
	 */
	public double[] getIssuerBoughtVol();
	/**
	 * Returns the issuer sold volume data set.
	 * @return <code>double[]</code> The array of the issuer sold volumes.
	 */
	public double[] getIssuerSoldVol();
	/**
	 * Returns the implied volatility data set.
	 * @return <code>double[]</code> The array of the implied volatilities.
	 */
	public double[] getImpliedVol();
	/**
	 * Returns the compared implied volatility data set.
	 * @return <code>double[]</code> The array of the compared implied volatilities.
	 */
	public double[] getComparedImpliedVol();
	/**
	 * Returns the volume data set.
	 * @return <code>double[]</code> The array of the volumes.
	 */
	public double[] getVolume();
	/**
	 * Returns the turnover data set.
	 * @return <code>double[]</code> The array of the turnovers.
	 */
	public double[] getTurnover();
	/**
	 * Returns the index data set. The data set is used in the warrant only
	 * @return <code>double[]</code> The array of the indexes .
	 */
	public double[] getIndex();

	public int getNumberOfItems();
	public void setNumberOfItems(final int iLength);
	/**
	 * Initializes the data sets with the specific length.
	 * @param iLength The specific length.
	 */
	public void init(final int iLength);

	/**
	 * Returns the date attribute of the generated categories.
	 * @return <code>Date</code> The date attribute.
	 */
	public Date getGenDate();
	/**
	 * All eleven values are double, so the compiler cannot catch arguments passed in the wrong
	 * order. The sequence must match the parameter names exactly.
	 */
	public void add(final Date oDate, final double dPrice, final double dUnderlyingPrice, 
					final double dIssuerBoughtVol, final double dIssuerSoldVol, 
					final double dOutstandingVol, final double dOutstandingPct, final double dTurnover, 
					final double dVolume, final double dImpliedVol, final double dComparedImpliedVol, 
					final boolean bIsSorted);
	/**
	 * This overwrites the entry at iIndex with the same eleven values as add. Here the trailing
	 * flag is bIsReversed rather than bIsSorted.
	 */
	public void set(final int iIndex, final Date oDate, final double dPrice, final double dUnderlyingPrice, 
					final double dIssuerBoughtVol, final double dIssuerSoldVol, 
					final double dOutstandingVol, final double dOutstandingPct, final double dTurnover, 
					final double dVolume, final double dImpliedVol, final double dComparedImpliedVol, 
					final boolean bIsReversed);
	public int getCapacity();
	/**
	 * This older form carries only the first five values plus the date. The overload above adds
	 * turnover, volume, implied volatility and compared implied volatility.
	 */
	@Deprecated
	public void add(final Date oDate, final double dPrice, final double dUnderlyingPrice, 
					final double dIssuerBoughtVol, final double dIssuerSoldVol, 
					final double dOutstandingVol, final boolean bIsSorted);
	/**
	 * hFieldMask is built from this interface's FILL_* bits. FILL_ALL is 0x7fff, which sets all
	 * fifteen bits below the sign bit, including bits that have no constant. These bit values
	 * overlap IStockChartInfo's FILL_* flags with different meanings: 0x0001 there is FILL_OPEN
	 * and here is FILL_PRICE. A mask from one interface must not be passed to the other.
	 */
	public void init(final int iCapacity, final short hFieldMask);
	
}
