/*
 * Describes one transaction chart request as either a snapshot (operation, cache type, date and
 * time range) or a stream (message ID, cache type, initial tick). Its base class keeps a reference
 * count, and the object is set as its own user object. The ready state is read and written under
 * the object's monitor; equals ignores the streaming fields; a clone starts with a zero count.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.ServiceHandlerBase;

class MDFTxChartStateInfo extends ServiceHandlerBase.ReferencedCountObject implements Cloneable
{
	static final byte SNAPSHOT_READY = 0x10;
	static final byte SNAPSHOT_NOT_READY = 0x12;
	static final byte APPEND = 0x01;
	static final byte INSERT = 0x00;
	static final byte STREAMING = 0x02;
	int m_iDate = 0;
	int m_iStartTime = 0;
	int m_iEndTime = 0;
	int m_iInitialTick = 0;
	int m_iDataPeriod = 0;
	short m_bVMSGID = -1;
	byte m_bCacheType = 0;
	byte m_bOp = APPEND;
	/**
	 * Transient and left out of equals, so two requests that differ only in readiness compare
	 * equal.
	 */
	private transient byte m_bState = SNAPSHOT_NOT_READY;
	MDFTxChartStateInfo()
	{
		super(null);
		// The base constructor receives null, so the object registers itself as the user object
		// once it exists.
		super.setUserObject(this);
	}
	final synchronized byte getState()
	{
		return m_bState;
	}
	final synchronized void setState(byte bState)
	{
		m_bState = bState;
	}
	final byte getCacheType()
	{
		return m_bCacheType;
	}
	void fillStreaming(short bVMSGID, byte bCacheType, int iInitialTick)
	{
		m_bOp = STREAMING;
		m_bVMSGID = bVMSGID;
		m_bCacheType = bCacheType;
		m_iInitialTick = iInitialTick;
	}
	void fillSnapshot(byte bOp, byte bCacheType, int iDate, int iStartTime, int iEndTime)
	{
		m_bOp = bOp;
		m_bCacheType = bCacheType;
		m_iDate = iDate;
		m_iStartTime = iStartTime;
		m_iEndTime = iEndTime;
	}
	@Override
	public boolean equals(Object obj)
	{
		boolean z = false;
		if (obj != null && obj instanceof MDFTxChartStateInfo)
		{
			MDFTxChartStateInfo oInfo = (MDFTxChartStateInfo) obj;
			// The message ID and initial tick are not compared, so two streaming requests with the
			// same cache type and zeroed snapshot fields are equal whatever their message IDs.
			if (m_bOp == oInfo.m_bOp && m_bCacheType == oInfo.m_bCacheType && m_iDate == oInfo.m_iDate && m_iStartTime == oInfo.m_iStartTime && m_iEndTime == oInfo.m_iEndTime)
				z = true;
		}
		return z;
	}
	@Override
	public Object clone()
	{
		MDFTxChartStateInfo info = null;
		try
		{
			info = (MDFTxChartStateInfo)super.clone();
			// Points the user object at the clone and drains its reference count to zero, so the
			// copy starts unshared with the original.
			info.setUserObject(info);
			while (info.getCount() > 0) 
				info.decrement();
		}
		catch (CloneNotSupportedException cnsex)
		{
			cnsex.printStackTrace();
		}
		return info;
	}
}
