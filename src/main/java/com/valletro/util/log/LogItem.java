package com.valletro.util.log;

import com.valletro.util.LoggingUtilities.Level;

/**
 * Holds one log entry. Its fields are set only in the constructor and have no setters.
 */
class LogItem {

	private String m_sEntity;
	private String m_sOp;
	private String m_sMessage;
	private Level m_oLevel;
	private long m_lTime;

	/**
	 * Constructor.
	 */
	public LogItem(String sEntity, String sOp, String sMessage, Level oLevel) {
		m_sEntity = sEntity;
		m_sOp = sOp;
		m_sMessage = sMessage;
		m_oLevel = oLevel;
		m_lTime = System.currentTimeMillis();
	}

	/**
	 * @return the entity
	 */
	public final String getEntity() {
		return m_sEntity;
	}

	/**
	 * @return the op
	 */
	public final String getOp() {
		return m_sOp;
	}

	/**
	 * @return the message
	 */
	public final String getMessage() {
		return m_sMessage;
	}

	/**
	 * @return the level
	 */
	public final Level getLevel() {
		return m_oLevel;
	}

	/**
	 * @return when the entry was logged, in epoch milliseconds
	 */
	public final long getTime() {
		return m_lTime;
	}
}
