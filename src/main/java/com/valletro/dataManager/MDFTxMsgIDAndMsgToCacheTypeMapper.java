/*
 * Returns index 1 for any ProtocolRequest criteria whatever the ID, and otherwise for IDs 26, 31,
 * 32 and 33; every other ID gets -1.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import app.request.ProtocolRequest;

public class MDFTxMsgIDAndMsgToCacheTypeMapper implements IndexResolver {

	@Override
	public int resolveIndex(short msgID, Criteria criteria) {

		if (criteria instanceof ProtocolRequest) {
			return 1;
		}

		switch (msgID) {
		case 26:
		case 31:
		case 32:
		case 33:
			return 1;
		}

		return -1;
	}
}
