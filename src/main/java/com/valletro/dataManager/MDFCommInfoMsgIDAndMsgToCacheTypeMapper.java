/*
 * Maps message IDs 1–12, 21–43, 81–83, 91–93, 101–105, 111–112 and 131–132 to index 0, and every
 * other ID to -1; criteria is ignored.
 */
package com.valletro.dataManager;

import app.params.Criteria;

public class MDFCommInfoMsgIDAndMsgToCacheTypeMapper implements IndexResolver {

	@Override
	public int resolveIndex(short msgID, Criteria criteria) {

		// Both ends of each range are inclusive, so 43 gives 0 and 44 gives -1.
		if ((msgID >= 1 && msgID <= 12) || (msgID >= 81 && msgID <= 83) || (msgID >= 91 && msgID <= 93) || (msgID >= 21 && msgID <= 43)
				|| (msgID >= 101 && msgID <= 105) || (msgID >= 111 && msgID <= 112) || (msgID >= 131 && msgID <= 132)) {

			return 0;
		}

		return -1;
	}
}
