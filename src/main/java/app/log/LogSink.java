/*
 * Receives log calls; implementations may ignore the stream, and getFilterNames may return null.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;

import java.io.PrintStream;
import java.util.List;

public interface LogSink {

	void write(String loggerName, String entity, String message, LogLevel level, PrintStream stream);

	List<String> getFilterNames();
}
