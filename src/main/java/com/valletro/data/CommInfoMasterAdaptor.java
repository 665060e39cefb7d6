/*
 * Default ICommInfoMaster that does nothing: the stock model is left untouched, every security
 * counts as accessible, and none counts as a warrant, CBBC or futures.
 */
package com.valletro.data;

import com.valletro.comp.model.StockInfoModel;
import com.valletro.data.framework.IServiceRequest;

public class CommInfoMasterAdaptor implements ICommInfoMaster {

	@Override
	public void getStockInfoModel(StockInfoModel oStockInfoModel) {
	}

	@Override
	public IServiceRequest validateMessage(IServiceRequest oRequest) {
		// Never returns null, so no request is ever dropped here.
		return oRequest;
	}

	@Deprecated
	@Override
	public boolean isAccessible(String sStockCode) {
		return true;
	}

	@Deprecated
	@Override
	public boolean isWarrant(String sInput) {
		return false;
	}

	@Deprecated
	@Override
	public boolean isCBBC(String sInput) {
		return false;
	}

	@Deprecated
	@Override
	public boolean isFutures(String sInput) {
		return false;
	}

}
