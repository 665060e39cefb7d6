/*
 * Builds a message listing the news source IDs to patch: the constructor asks the access
 * controller for the authenticated general news sources and then the sources keyed CORP_EVT, and
 * callers read them back by count and index.
 */
package com.valletro.dataManager;

import com.valletro.core.Application;
import com.valletro.core.IAccessControl;
import com.valletro.message.AAMessage;

class MDFPatchNewsControlMessage extends AAMessage
{

	private static final long serialVersionUID = -6334675003965478294L;
	short[] m_aSrc = null;

	public MDFPatchNewsControlMessage()
	{
		try
		{
			IAccessControl oAC = Application.getInstance().getAccessController();
			short[] m_aSrcSec = oAC.getAuthenticatedGeneralNewsSourceID();
			short[] m_aSrcCorpEvt = oAC.getNewsSrcIDByNewsSrcKey(new String[] { "CORP_EVT" });
			// General sources fill the front of the array and CORP_EVT sources follow them, so
			// with 3 and 2 IDs the indexes run 0-2 and then 3-4.
			m_aSrc = new short[m_aSrcSec.length + m_aSrcCorpEvt.length];
			int j = 0;
			for (int i = 0; i < m_aSrcSec.length; i++)
				m_aSrc[j++] = m_aSrcSec[i];
			for (int i = 0; i < m_aSrcCorpEvt.length; i++)
				m_aSrc[j++] = m_aSrcCorpEvt[i];
		}
		catch (Exception e)
		{
			// Any failure in the lookups or the copy leaves the message with zero sources rather
			// than failing construction.
			m_aSrc = new short[0];
		}
	}
	
	public byte getNumberOfSource()
	{
		// The byte cast wraps counts above 127, so 130 sources reads as -126.
		return (byte) m_aSrc.length;
	}
	
	public short getSourceID(int iIdx)
	{
		return m_aSrc[iIdx];
	}
}
