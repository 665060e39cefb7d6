/*
 * Maps message IDs 16980 and 17236 to index 10 and all others to -1, ignoring criteria.
 */
package com.valletro.dataManager;

import app.params.Criteria;

public class MDFTxChartMsgIDAndMsgToCacheTypeMapper implements IndexResolver {

	@Override
	public int resolveIndex(short msgID, Criteria criteria) {
		return (msgID == 16980
				|| msgID == 17236) ? 10 : -1;
	}
}
