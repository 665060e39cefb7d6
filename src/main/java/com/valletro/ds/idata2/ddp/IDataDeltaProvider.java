/*
 * Fetches a live block of stock data, then earlier or later blocks relative to it.
 */
package com.valletro.ds.idata2.ddp;

import com.valletro.ds.idata2.IDataFetchingException;

public interface IDataDeltaProvider<T> {
	
	T getLiveBlock(String sStockId, int iIDataPeriod) throws IDataFetchingException;
	
	T getPreviousBlock(T sStockId, int idx);

	T getNextBlock(T sStockId, int idx);
}
