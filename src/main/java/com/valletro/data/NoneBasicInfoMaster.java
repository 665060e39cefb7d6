/*
 * No-op basic-info master that leaves the given model untouched.
 */
package com.valletro.data;

import com.valletro.comp.model.StockBasicInfoModel;

public class NoneBasicInfoMaster implements IBasicInfoMaster {

	@Override
	public void getBasicInfoModel(StockBasicInfoModel oBasicInfoModel) {
	}

}
