/*
 * Forwards every call to a java.util.logging Logger at INFO, whatever the record's level, using
 * the default formatter's line; the stream argument is ignored and it adds no filter names.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JavaLogSink implements LogSink {

	private Logger logger;
	private LogFormatter formatter = new DefaultLogFormatter();

	public JavaLogSink() {
		this(Logger.getLogger("Default Logger"));

		try {
			// Rereads the logging configuration after the logger is obtained; failures only print
			// a stack trace.
			LogManager.getLogManager().readConfiguration();
		} catch (SecurityException | IOException e) {
			e.printStackTrace();
		}
	}

	public JavaLogSink(Logger logger) {
		this.logger = logger;
	}

	@Override
	public void write(String loggerName, String entity, String message, LogLevel level,
			PrintStream stream) {
		logger.info(formatter.format(loggerName, entity, message, level));
	}

	@Override
	public List<String> getFilterNames() {
		return null;
	}
}
