/*
 * Declares shared offsets and field IDs for common security data and periodic high and low
 * statistics; the name, symbol and market IDs have the same values as in CommInfoDataModel.
 */
package com.valletro.comp.model;

public interface Comm
{
	public static final int OFFSETSTART = 600;
	public static final int COMMINFOOFFSET = 0;
	public static final int ENG_NAME = 1;
	public static final int TCHI_NAME = 2;
	public static final int SCHI_NAME = 3;
	public static final int SYMBOL = 6;
	public static final int MARKET_ID = 10000;
	
	public static final int CHANGEOFFSET = 200;
	public static final int CHANGE_PREVIOUS_CLOSE = 150800;

	public static final int SETTLEMENTINFOOFFSET = 100;
	/**
	 * Derived as 600 + 100 + 1 = 701, so changing either offset moves this ID.
	 */
	public static final int CURRENCY_CODE = OFFSETSTART + SETTLEMENTINFOOFFSET + 1;
	
	public static final int STATOFFSET = 300;
	/**
	 * High and low IDs follow no fixed numeric order, e.g. the 1M high is below its low while the
	 * 1Y high is above it, so pair them by name.
	 */
	public static final int PERIODIC_STAT_PREV_1M_HIGH = 100517;
	public static final int PERIODIC_STAT_PREV_1M_LOW = 100518;
	public static final int PERIODIC_STAT_PREV_2M_LOW = 100537;
	public static final int PERIODIC_STAT_PREV_2M_HIGH = 100538;
	public static final int PERIODIC_STAT_PREV_3M_LOW = 100522;
	public static final int PERIODIC_STAT_PREV_3M_HIGH = 100523;
	public static final int PERIODIC_STAT_PREV_1Y_LOW = 100533;
	public static final int PERIODIC_STAT_PREV_1Y_HIGH = 100532;
}
