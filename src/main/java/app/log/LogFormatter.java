/*
 * Turns the fields of a log call, or a stored record, into one display line.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;

public interface LogFormatter {

	String format(String loggerName, String entity, String message, LogLevel level);

	String formatRecord(LogRecord record);
}
