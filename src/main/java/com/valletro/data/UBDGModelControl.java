/*
 * Control that keys models for DataMaster2 by joining their primary-key field values with
 * underscores; requests resolve to a null key, so query gives null for each request ID unless
 * "all" is set.
 */
package com.valletro.data;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.IInfoDataModel;

public class UBDGModelControl implements DataMaster2.Control<IInfoDataModel> {
	@Override
	public Object resolvePrimaryKey(IServiceRequest request) {
		return null;
	}

	@Override
	public Object resolvePrimaryKey(IInfoDataModel oMdl) {
		return buildKey(oMdl);
	}

	@Override
	public Object filter(IInfoDataModel oMdl, Object[] aoFilterKeys, Object[] aoFilterArgs) {
		return null;
	}

	private String buildKey(IInfoDataModel oMdl) {
		int[] aiPrimaryKeyFields = oMdl.getPrimayKeyFieldIDs();
		StringBuilder oSb = new StringBuilder();

		int iLen = aiPrimaryKeyFields.length;
		for (int i = 0; i < iLen; i++) {
			int iPrimaryKeyField = aiPrimaryKeyFields[i];

			// Two key fields holding "HK" and 5 give "HK_5"; one field gives its value alone, and
			// no fields give an empty string.
			oSb.append(oMdl.getValueOf(iPrimaryKeyField));
			// separate the field values
			if (i != iLen - 1)
				oSb.append("_");
		}

		return oSb.toString();
	}
}
