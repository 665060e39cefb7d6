/*
 * Forwards each log entry to a java.util.logging Logger after a DefaultLogFormatter turns entity,
 * operation, message and level into one string. The PrintStream argument is ignored. Filtering,
 * clearing and pushing have empty bodies here, and getAllLevel returns null.
 */
package com.valletro.util.log;

import com.valletro.util.LoggingUtilities.Level;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JavaLogController implements ILogController {

	private ILogFormatter m_oFormatter;
	private Logger m_oLog;

	public JavaLogController(Logger oLog) {
		m_oFormatter = new DefaultLogFormatter();
		m_oLog = oLog;
	}
	
	/**
	 * Uses the logger named "Default Logger" and rereads the LogManager configuration; any read
	 * failure is only printed, and construction still completes.
	 */
	public JavaLogController() {
		this(Logger.getLogger("Default Logger"));
		try {
			LogManager.getLogManager().readConfiguration();
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	public void addLog(String sEntity, String sOp, String sMessage, Level oLevel, PrintStream ps) {
		// Every entry is logged at INFO whatever oLevel is; oLevel is passed only to the
		// formatter.
		m_oLog.info(m_oFormatter.getFormattedLog(sEntity, sOp, sMessage, oLevel));
	}

	@Override
	public void setEntityFilter(Set<String> vsEntities) {
		// Not to be implemented
	}

	@Override
	public void setLevelFilter(String sLevel) {
		// Not to be implemented
	}

	@Override
	public void pushAllFilteredLogToView() {
		// Not to be implemented
	}

	@Override
	public List<String> getAllLevel() {
		// Not to be implemented
		return null;
	}

	@Override
	public void cleanLog() {
		// Not to be implemented
	}

	@Override
	public void setKeywordFilter(String sKeyWord) {
		// Not to be implemented
	}
}
