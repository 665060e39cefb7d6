/*
 * Holds one price bar as a time string plus six doubles, read by fixed index from 0 (open) to 5
 * (turnover). getTickInfo returns the stored array itself, so writes through it change the tick,
 * while clone copies the array.
 */
package com.valletro.ds.idata2;

public class IDataTick implements Cloneable {
	private static final int TICK_INFO_LENGTH = 6;
	
	private String m_time;
	// open, high, low, close, volume, turnover
	private double[] m_tickInfo;
	
	public IDataTick() {
		m_time = "";
		m_tickInfo = new double[TICK_INFO_LENGTH];
	}
	
	/**
	 * Stores the array as given, without setTickInfo's length check; an array shorter than six
	 * makes the higher-index getters throw.
	 */
	public IDataTick(String time, double[] tickInfo) {
		m_time = time;
		m_tickInfo = tickInfo;
	}
	
	public String getTime() {
		return m_time;
	}
	
	public void setTime(String time) {
		m_time = time;
	}
	
	public double[] getTickInfo() {
		return m_tickInfo;
	}
	
	public void setTickInfo(double[] tickInfo) {
		// null passes this check and is stored; the getters and clone then throw
		// NullPointerException.
		if (tickInfo != null && tickInfo.length != TICK_INFO_LENGTH) {
			throw new IllegalArgumentException("Invalid 'TickInfo' in the arguments, len: " + tickInfo.length);
		}
		m_tickInfo = tickInfo;
	}
	
	public double getOpen() {
		return m_tickInfo[0];
	}
	
	public double getHigh() {
		return m_tickInfo[1];
	}
	
	public double getLow() {
		return m_tickInfo[2];
	}
	
	public double getClose() {
		return m_tickInfo[3];
	}
	
	public double getVolume() {
		return m_tickInfo[4];
	}
	
	public double getTurnover() {
		return m_tickInfo[5];
	}
	
	@Override
	public Object clone() {
		IDataTick oClone;
		try {
			oClone = (IDataTick) super.clone();
		} catch(CloneNotSupportedException e) {
			oClone = new IDataTick();
		}
		oClone.m_time = m_time;
		oClone.m_tickInfo = new double[m_tickInfo.length];
		System.arraycopy(m_tickInfo, 0, oClone.m_tickInfo, 0, m_tickInfo.length);
		return oClone;
	}
	
	@Override
	public String toString() {
		StringBuilder osb = new StringBuilder();
		// Each part is followed by ';', e.g. "0930;1.0;2.0;0.5;1.5;100.0;150.0;".
		osb.append(getTime()).append(';');
		for (double dVal : getTickInfo()) {
			osb.append(dVal).append(';');
		}
		return osb.toString();
	}
}
