/*
 * Keeps an in-memory list of chart instances, each with host, port, market id, group id, an
 * inclusive request id range and the message IDs it accepts. Subclasses fill it through add, and
 * entries are dropped by market and group id.
 */
package com.valletro.dataManager;

import com.google.common.primitives.Shorts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Chart Instance Configuration
 * 
 */
public abstract class MDFChartInstanceProvider extends MDFLoggableObject {
	public class InstanceInfo {
		int m_iGroupId;
		String m_sName;
		String m_sAddr;
		int m_iPort;
		int m_iMarketId;
		int[] m_aiServiceRange;
		short[] m_abAcceptMSGID;

		InstanceInfo(String sName, int iGroupId, String sAddr, int iPort, int iMarketId,
				int iServiceRangeStart, int iServiceRangeEnd, short[] abAcceptMSGID) {
			m_sName = sName;
			m_iGroupId = iGroupId;
			m_sAddr = sAddr;
			m_iPort = iPort;
			m_iMarketId = iMarketId;
			m_aiServiceRange = new int[] { iServiceRangeStart, iServiceRangeEnd };
			m_abAcceptMSGID = abAcceptMSGID;
		}

		final String getHost() {
			return m_sAddr;
		}

		final String getName() {
			return m_sName;
		}

		final int getPort() {
			return m_iPort;
		}

		final int getServiceRangeStart() {
			return m_aiServiceRange[0];
		}

		final int getServiceRangeEnd() {
			return m_aiServiceRange[1];
		}

		/**
		 * True only when the message ID is in the accept list and the id is inside the inclusive
		 * range; for range [100,199], 199 passes and 200 does not.
		 */
		boolean accept(short bMSGID, int iCacheObjUID) {
			return Shorts.contains(m_abAcceptMSGID, bMSGID) && 
				iCacheObjUID >= m_aiServiceRange[0] && iCacheObjUID <= m_aiServiceRange[1];
		}

		@Override
		public boolean equals(Object obj) {
			boolean bEqual = false;
			if (obj instanceof InstanceInfo) {
				InstanceInfo oInfo = (InstanceInfo) obj;
				// Identity is market id plus group id; name, host, port, range and accept list are
				// ignored.
				if (m_iMarketId == oInfo.m_iMarketId && m_iGroupId == oInfo.m_iGroupId) {
					bEqual = true;
				}
			}

			return bEqual;
		}
	}

	private List<InstanceInfo> m_vList = new ArrayList<InstanceInfo>();

	List<InstanceInfo> getAllInstances() {
		// A read-only view over the live list, so later adds show through it.
		return Collections.unmodifiableList(m_vList);
	}

	void add(String sMarket, int iGroupId, String sAddr, int iPort, int iMarketId,
			int iServiceRangeStart, int iServiceRangeEnd, short[] abAcceptMSGIDs) {
		InstanceInfo oInfo = new InstanceInfo(sMarket, iGroupId, sAddr, iPort,
				iMarketId, iServiceRangeStart, iServiceRangeEnd, abAcceptMSGIDs);

		m_vList.add(oInfo);
	}

	void remove(int iGroupId, int iMarketId) {
		// Only the two compared fields matter, so this probe finds the stored entry through
		// equals; List.remove drops the first match only.
		InstanceInfo oInstanceInfo = new InstanceInfo(null, iGroupId, "", 0, iMarketId, 0, 0, null);

		m_vList.remove(oInstanceInfo);
	}
}
