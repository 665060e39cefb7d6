package com.valletro.util.log;

import com.valletro.util.LoggingUtilities.Level;

/**
 * Turns the parts of one log entry into a single line.
 */
public interface ILogFormatter {

	/**
	 * Generate formatted log. 
	 */
	public String getFormattedLog(String sEntity, String sOp, String sMessage, Level oLevel);
	
	/**
	 * Use LogItem to generate formatted log.
	 */
	public String getFormattedLog(LogItem oLogItem);
}
