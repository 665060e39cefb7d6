package com.valletro.struc;

public interface IStockConstants {
	
	/**
	 * Each implementation carries one commodity Type. Its declaration order fixes ordinal(), so
	 * append new types at the end.
	 */
	public Type getType();
	public void setType(final Type eType);

	/**
	 * The commodity types.
	 */
	enum Type {
		/**
		 * Stock type.
		 */
		STOCK,
		/**
		 * Index type.
		 */
		INDEX,
		/**
		 * Unit trust (fund) type.
		 */
		FUND,
		/**
		 * Futures type.
		 */
		FUTURES,
		/**
		 * Bond type.
		 */
		BOND,
		/**
		 * Options type.
		 */
		OPTIONS,
		/**
		 * Warrant type.
		 */
		WARRANT,
		/**
		 * Callable bull/bear contract type.
		 */
		CBBC,
		/**
		 * Foreign exchange type.
		 */
		FOREX,
		/**
		 * Commodity type.
		 */
		COMMODITY;
	}

}
