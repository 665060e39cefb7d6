/*
 * Holds the four fields of one log call unchanged, so DebugConsole can keep a history and format
 * records again later through formatRecord. Only the constructor sets the fields.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;

class LogRecord {

	private String loggerName;
	private String entity;
	private String message;
	private LogLevel level;

	public LogRecord(String loggerName, String entity, String message, LogLevel level) {
		this.loggerName = loggerName;
		this.entity = entity;
		this.message = message;
		this.level = level;
	}

	public final String getLoggerName() {
		return loggerName;
	}

	public final LogLevel getLevel() {
		return level;
	}

	public final String getMessage() {
		return message;
	}

	public final String getEntity() {
		return entity;
	}

}
