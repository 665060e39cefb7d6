/*
 * Sends each call to the log4j logger named by loggerName, mapping INFO, ERROR and DEBUG to the
 * matching log4j methods and VERBOSE to trace; the stream is ignored and no filter names are
 * offered.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;

import java.io.PrintStream;
import java.util.List;

import org.apache.log4j.Logger;

public class Log4jSink implements LogSink{

	@Override
	public void write(String loggerName, String entity, String message, LogLevel level, PrintStream branchUnused) {
		Logger logger = Logger.getLogger(loggerName);
		
		String newMsg = message;
		// With entity "db" and message "ok", the logged text is " db ok".
		if(entity != null) {
			newMsg = " " + entity + " " + message;
		}
		
		if(level == LogLevel.INFO) {
			logger.info(newMsg);
		}
		
		if(level == LogLevel.ERROR) { 
			logger.error(newMsg);
		}
		
		if(level == LogLevel.DEBUG) {
			logger.debug(newMsg);
		}
		
		// VERBOSE goes to log4j's trace level. Any level not listed here, including null, logs
		// nothing.
		if(level == LogLevel.VERBOSE) {
			logger.trace(newMsg);
		}
	}

	@Override
	public List<String> getFilterNames() {
		return null;
	}
}
