/*
 * Data master contract with one method that takes a stock basic-info model.
 */
package com.valletro.data;

import com.valletro.comp.model.StockBasicInfoModel;

public interface IBasicInfoMaster extends IDataMaster {
	public void getBasicInfoModel(StockBasicInfoModel oBasicInfoModel);
}
