/*
 * Fans each write out to every added sink in insertion order, passing the same arguments including
 * the stream, and merges their filter names into one list. addSink drops null sinks, and null
 * filter lists are skipped.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CompositeLogSink implements LogSink {

	private List<LogSink> sinks = new ArrayList<LogSink>();

	@Override
	public void write(String loggerName, String entity, String message, LogLevel level,
			PrintStream stream) {
			
			for(LogSink sink : sinks) {
				sink.write(loggerName, entity, message, level, stream);
			}
	}
	@Override
	public List<String> getFilterNames() {
		List<String> filterNames = new ArrayList<>();
		for(LogSink sink : sinks) {
			// sinks without filters return null
			List<String> names = sink.getFilterNames();
			if (names != null) {
				filterNames.addAll(names);
			}
		}
		
		return filterNames;
	}
	
	public void addSink(LogSink sink) {
		if( sink != null ) {
			this.sinks.add(sink);
		}
	}

}
