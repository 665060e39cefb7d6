/*
 * Formats each call with the supplied formatter and prints it as one line to the stream given with
 * the call; a null stream writes nothing. It offers no filter names.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;

import java.io.PrintStream;
import java.util.List;

public class LogPrinter implements LogSink {

	protected LogFormatter formatter;

	public LogPrinter(LogFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public void write(String loggerName, String entity, String message, LogLevel level, PrintStream stream) {
		
		if( stream != null) {
			stream.println(formatter.format(loggerName, entity, message, level));
		}
	}

	@Override
	public List<String> getFilterNames() {
		return null;
	}

}
