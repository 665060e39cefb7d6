package com.valletro.struc;

import com.valletro.trading.TradingProfile;

import java.io.Serializable;
import java.util.Locale;

/**
 * This is a subinterface of the <code>{@link IChartInfo}</code> interface.
 * The implementation of this interface stores the pre-defined data sets for
 * the chart computation. Basically, the data sets contain the following types
 * of data:
 * <ul>
 * <li><strong>Basic Data Set Attributes: </strong>
 * <ul>
 * <li><em>ExchangeName</em>:
 * <li><em>Name</em>:
 * <li><em>Period</em>:
 * <li><em>Profile</em>:
 * <li><em>Symbol</em>:
 * <li><em>Type</em>:
 * </ul>
 * <li><strong>Data Set Pools: </strong>
 * <li><em>OTLC</em>:
 * <li><em>OVLC</em>:
 * <li><em>TimeIndex_Month</em>:
 * <li><em>Timestamp</em>:
 * <li><em>Timestamp_Adjusted</em>:
 * <li><em>Volume</em>:
 * <li><em>Turn</em>:
 * <li><em>Turnover</em>:
 * <li><strong>Derived Data Set Pools: </strong>
 * <li><em>Open</em>:
 * <li><em>Close</em>:
 * <li><em>Low</em>:
 * <li><em>High</em>:
 * <li><em>HLC</em>:
 * <li><em>OHLC</em>:
 * <li><em>PrevClose</em>:
 * <li><em>Changes</em>:
 * <li><em>Changes_Pct</em>:
 * <li><em>Close_Pct</em>:
 * <li><em>Min</em>:
 * <li><em>Max</em>:
 * </ul>
 * <li><strong>User Define Data Set Pool: <em>DefinedData</em> </strong>
 * </ul>               
 *
 */
public interface IStockChartInfo extends IChartInfo, IStockConstants, IDataSetContainer, Serializable {
	
	/**
	 * Defines the open data set.
	 * The length of the data set is equal to the capacity of the corresponding
	 * chart computation.
	 * @return <code>IDataSet</code> The pre-defined empty data set.
	 */
	public IDataSet OPEN();
	/**
	 * The remaining accessors return the pre-defined pools listed in the class description.
	 */
	public IDataSet CLOSE();
	public IDataSet CLOSE_PCT();
	public IDataSet LOW();
	public IDataSet HIGH();
	public IDataSet HLC();
	public IDataSet OHLC();
	public IDataSet PREVIOUS_CLOSE();
	public IDataSet MIN();
	public IDataSet MAX();	
	public IDataSet CHANGES();
	public IDataSet CHANGES_PCT();

	public IDataSet OTLC();
	public IDataSet OVLC();
	public IDataSet TIMEINDEX_MONTH();
	public IDataSet TIMESTAMP();
	public IDataSet TURN();
	public IDataSet VOLUME();
	public IDataSet TURNOVER();
	
    // Adjusted data sets.
	public IDataSet getAdjustedTimestamp();
	
	/**
	 * Sets the tick offset.
	 * @param iTickOffset The tick offset.
	 */
	public void setTickOffset(final int iTickOffset);
	
		// Basic Attributes
	public TradingProfile PROFILE();
	public CharSequence EXCHANGENAME();
	public CharSequence SYMBOL();
	public int PERIOD();
	public CharSequence NAME(final Locale oLocale);
	public String NAME(final short eFilter);
	
	/** Filter for specifying a minimum set of fields to be used. */
	public static final short FILL_OPEN				= 0x0001; // Bit 1
	public static final short FILL_HIGH				= 0x0002; // Bit 2
	public static final short FILL_LOW				= 0x0004; // Bit 3
	public static final short FILL_CLOSE			= 0x0008; // Bit 4
	public static final short FILL_HLC				= FILL_HIGH  | FILL_LOW | FILL_CLOSE; // Bits 2+3+4
	public static final short FILL_OHLC 			= FILL_OPEN  | FILL_HIGH | FILL_LOW | FILL_CLOSE; // Bits 1+2+3+4
	public static final short FILL_VOL				= 0x0010; // Bit 5
	public static final short FILL_TURNOVER			= 0x0020; // Bit 6
	public static final short FILL_C_VOL_TURNOVER	= FILL_CLOSE | FILL_VOL | FILL_TURNOVER; // Bits 4+5+6
	public static final short FILL_LEADING_INDICATOR = 0x0040; // Bit 7
	/**
	 * The flags are single bits combined with | and tested with &. FILL_OHLC is 0x000F and
	 * FILL_C_VOL_TURNOVER is 0x0038. FILL_CLOSE appears in both, so FILL_ALL is 0x003F, covering
	 * bits 1 to 6. FILL_LEADING_INDICATOR (0x0040) is therefore not part of FILL_ALL either, nor
	 * are the flags below.
	 */
	public static final short FILL_ALL				= FILL_OHLC | FILL_C_VOL_TURNOVER;
	
	/** The following fields are not included in FILL_ALL. */
	public static final short FILL_FUTURE			= 0x0080; // Bit 8
	public static final short FILL_ADVANCE			= 0x0100; // Bit 9
	public static final short FILL_DECLINE			= 0x0200; // Bit 10
	
}
