package com.valletro.struc;

/**
 * Declaration order fixes ordinal(), so add new market types at the end to keep existing ordinals.
 */
public interface IMarketConstants {

	/**
	 * Types of market.
	 */
	enum MarketType {
		/** Shenzhen Market */
		SZ, 
		/** Shanghai Market */
		SH, 
		/** China A Market that includes SZSE and SSE */
		CN, 
		/** Hong Kong Market */
		HK, 
		/** HK equity futures */
		HK_FUTURES, 
		/** US Market */
		US, 
		/** Singapore Market */
		SG, 
		/** FX Market */
		FX, 
		/** TW Market */
		TW, 
		/**
		 * Undefined, by default, such that it can use the market ID to refer to a
		 * specific market type.
		 */
		UNDEFINED;
	}
}
