/*
 * Keeps every logged record in memory and shows matching ones, colored by level, in a Swing panel
 * that can open in its own window. Each write stores the record under "ALL" and under its level,
 * then formats it and appends it to the view if it passes the entity, level and keyword filters.
 * When echoing is on, it also prints the record through the inherited stream writer.
 */
package app.log;

import com.valletro.util.LogDispatcher.LogLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;

public class DebugConsole extends LogPrinter {

	private static String ALL_KEY = "ALL";

	private LogView view;
	private boolean echoToStream;
	/**
	 * Holds one Vector per key, "ALL" plus each LogLevel, all created in the constructor so write
	 * can fetch them without checks.
	 */
	private Map<Object, List<LogRecord>> recordsByKey;
	/**
	 * Null means no entity filter; names are matched against the record's logger name, not its
	 * entity.
	 */
	private Set<String> entities = null;
	private LogLevel levelFilter = null;
	/**
	 * Null shows every message; otherwise the formatted line must contain this text, matched
	 * case-sensitively.
	 */
	private String keyword = null;
	private Map<LogLevel, Color> levelColors;

	public DebugConsole(LogFormatter formatter, boolean echoToStream, boolean showConsole) {
		super(formatter);
		this.echoToStream = echoToStream;

		// LogPanel calls getFilterNames while it is being built, before the maps below exist; that
		// works because getFilterNames reads only LogLevel values.
		view = new LogPanel(this);
		levelColors = new HashMap<LogLevel, Color>();
		recordsByKey = new ConcurrentHashMap<Object, List<LogRecord>>();

		recordsByKey.put(ALL_KEY, new Vector<LogRecord>());

		for (LogLevel level : LogLevel.values()) {
			recordsByKey.put(level, new Vector<LogRecord>());
			levelColors.put(level, colorFor(level));
		}

		if (showConsole) {
			showConsole();
		}
	}

	private void displayIfMatches(LogRecord record) {

		final String msg = formatter.formatRecord(record);
		final Color color = colorFor(record.getLevel());

		boolean shouldDisplay = false;

		// Example: with levelFilter ERROR and entities {"net"}, an ERROR record from logger "net"
		// is displayed, but an INFO record from "net" and an ERROR record from "db" are hidden.
		if (entities == null && levelFilter == null) {
			shouldDisplay = true;
		} else {
			if (entities == null) {
				if (record.getLevel() == levelFilter) {
					shouldDisplay = true;
				}
			} else {
				if (levelFilter == null) {
					if (entities.contains(record.getLoggerName())) {
						shouldDisplay = true;
					}
				} else {
					if (record.getLevel() == levelFilter && entities.contains(record.getLoggerName())) {
						shouldDisplay = true;
					}
				}
			}
		}

		if (shouldDisplay) {
			// we may need to filter out by keyword!
			synchronized (this) {
				if (keyword == null || msg.contains(keyword)) {
					view.append(color, msg);
				}
			}
		}
	}

	@Override
	public void write(String loggerName, String entity, String message, LogLevel level, PrintStream stream) {
		LogRecord record = new LogRecord(loggerName, entity, message, level);
		// Both adds share one lock, so concurrent writes land in the same relative order in both
		// lists.
		synchronized (this) {
			recordsByKey.get(ALL_KEY).add(record);
			recordsByKey.get(level).add(record);
		}
		displayIfMatches(record);
		if (echoToStream) {
			super.write(loggerName, entity, message, level, stream);
		}
	}

	@Override
	public List<String> getFilterNames() {
		List<String> result = new ArrayList<String>();
		int count = 0;
		LogLevel[] values = LogLevel.values();
		count = values.length;

		result.add(ALL_KEY);
		for (int i = 0; i < count; ++i) {
			result.add(values[i].name());
		}

		return result;
	}

	Color colorFor(LogLevel level) {
		switch (level) {
		case DEBUG:
			return Color.BLUE;
		case ERROR:
			return Color.RED;
		case INFO:
			return Color.MAGENTA;
		case VERBOSE:
			return Color.BLACK;
		// Levels not listed above fall back to red.
		default:
			return Color.RED;
		}
	}

	protected void showConsole() {
		final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final GraphicsDevice[] gs = ge.getScreenDevices();
		GraphicsConfiguration defaultConf = ge.getDefaultScreenDevice().getDefaultConfiguration();

		// prefer the first screen other than the default one
		for (int i = 0; i < gs.length; i++) {
			if (gs[i] == ge.getDefaultScreenDevice())
				continue;

			defaultConf = gs[i].getDefaultConfiguration();
			break;
		}
		final JFrame frame = new JFrame("Example debug console", defaultConf) {

		};
		frame.setSize(defaultConf.getBounds().width, defaultConf.getBounds().height / 2);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		frame.setLayout(new BorderLayout());
		frame.add(view.getContainer());
		frame.setVisible(true);
	}

}
