/*
 * Compile-time switches and message/cache identifiers for the MDF data manager. Every debug flag
 * is false, and the top-ranking values are copied from MDFCommInfoConstants so both interfaces
 * hold the same numbers.
 */
package com.valletro.dataManager;

public interface MDFConstants {
	boolean DEBUG = false;
	boolean CACHE_RESOLVER_DEBUG = false;
	boolean CACHE_RESOLVER_DEBUG_L2 = false;
	boolean MDF_CHART_DEBUG = false;
	boolean MDF_CHART_DEBUG_L2 = false;
	boolean MDF_LIBRARY_EXPIRY = false;
	
	short MID_NOUPDATE = -1;
	short MID_CHART_BID_ASK_ACTIVE_UPDATE = 17232;
	short MID_TICK_BY_TICK_SNAPSHORT = 17236;
	byte CACHE_TYPE_TOP_RANKING = MDFCommInfoConstants.CACHE_TYPE_TOP_RANKING;
	short MID_TOP_RANKING_DATA_REQUEST = MDFCommInfoConstants.MID_TOP_RANKING_DATA_REQUEST;
	short MID_TOP_RANKING_DATA_RESPONSE = MDFCommInfoConstants.MID_TOP_RANKING_DATA_RESPONSE;
	byte CACHE_TYPE_UNDEFINED = -1;
	
	@Deprecated
	boolean COMPILE_FLAG_TICK_BY_TICK_CHART_SUPPORT = true;
	boolean COMPILE_FLAG_TOP_RANKING_SUPPORT = false;
}
