/*
 * Control that keys indicator models for DataMaster2 by an integer: a model's key is its int value
 * for field 30000, and a request's key is its code parsed to an integer.
 */
package com.valletro.data;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.IInfoDataModel;
import com.valletro.util.StringUtilities;

public class IndicatorSchemaControl implements DataMaster2.Control<IInfoDataModel> {

	public IndicatorSchemaControl() {
	}

	@Override
	public Object resolvePrimaryKey(IServiceRequest request) {
		return StringUtilities.parseInteger(request.getCode(), -1);
	}

	@Override
	public Object resolvePrimaryKey(IInfoDataModel oMdl) {
		return oMdl.getIntValue(30000);
	}

	@Override
	public Object filter(IInfoDataModel oMdl, Object[] aoFilterKeys, Object[] aoFilterArgs) {
		return null;
	}
}
