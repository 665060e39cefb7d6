/*
 * Builds one text line per log call: "[millis] [logger" padded to 45 columns, then "] " and the
 * thread's toString padded to 45. Next comes "[code]" when a level is given, then a space, the
 * entity padded to 15 when non-empty, and "[message]"; formatRecord applies the same layout to a
 * stored LogRecord.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;
import com.valletro.util.Strings;

public class DefaultLogFormatter implements LogFormatter {

	@Override
	public String format(String loggerName, String entity, String message, LogLevel level) {

		final StringBuilder builder = new StringBuilder();
		int padding = 0;

		builder.append('[');
		builder.append(System.currentTimeMillis());
		builder.append(']');
		builder.append(' ');

		builder.append('[');
		builder.append(loggerName);
		// Example: logger "net" is followed by 42 spaces; names of 45 or more characters get none,
		// since the loop count is then zero or negative.
		padding = 45 - loggerName.length();
		for (int i = 0; i < padding; i++) {
			builder.append(' ');
		}

		builder.append("] ");
		String threadName = Thread.currentThread().toString();
		builder.append(threadName);
		padding = 45 - threadName.length();
		for (int i = 0; i < padding; i++) {
			builder.append(' ');
		}

		if (level != null) {
			builder.append('[');
			builder.append(level.getCode());
			builder.append(']');
		}

		builder.append(' ');

		if (!Strings.isNullOrEmptyString(entity)) {
			builder.append(entity);
			// pad out the entity names for easier reading
			padding = 15 - entity.length();

			for (int i = 0; i < padding; i++) {
				builder.append(' ');
			}
		}

		builder.append('[');
		builder.append(message);
		builder.append(']');
		return builder.toString();
	}

	@Override
	public String formatRecord(LogRecord record) {
		return format(record.getLoggerName(), record.getEntity(), record.getMessage(), record.getLevel());
	}

}
