/*
 * Static logging entry point: each log overload fills in defaults (a null operation, the DEBUG
 * level and the shared output stream, initially System.out) and forwards to one shared
 * ILogController, which callers may swap at any time through setLogControllerInstance.
 */
package com.valletro.util;

import com.valletro.util.log.DefaultController;
import com.valletro.util.log.DefaultLogFormatter;
import com.valletro.util.log.ILogController;

import java.io.PrintStream;

public class LoggingUtilities {

	public static final String LOG_JLOG = "jlog";

	public static final String LOG_CONSOLE = "console";

	public static final String LOG_GUI = "gui";

	public static final String LOG_LOG4J = "log4j";

	/**
	 * Each level carries a one-character code, read back through getLevelChar.
	 */
	public static enum Level {
		INFO('I'),
		ERROR('E'),
		DEBUG('D'),
		VERBOSE('V');

		private char m_cLevel;

		Level(char cLevel) {
			m_cLevel = cLevel;
		}

		public char getLevelChar() {
			return m_cLevel;
		}
	}

	private static PrintStream g_oOutput = System.out;
	/**
	 * Used until setLogControllerInstance replaces it.
	 */
	private static ILogController oLogController = new DefaultController(new DefaultLogFormatter());

	public static void setLogControllerInstance(ILogController oLogCtrl) {
		oLogController = oLogCtrl;
	}

	public static void log(String sEntity, String sMessage) {
		log(sEntity, null, sMessage);
	}

	public static void log(String sEntity, String sOp, String sMessage) {
		log(sEntity, sOp, sMessage, Level.DEBUG);
	}

	public static void log(String sEntity, String sOp, String sMessage, Level oLevel) {
		log(sEntity, sOp, sMessage, oLevel, g_oOutput);
	}

	public static void log(String sEntity, String sOp, String sMessage, Level oLevel, PrintStream ps) {
		// A null stream falls back to the shared default stream, so the controller is never handed
		// null from here.
		oLogController.addLog(sEntity, sOp, sMessage, oLevel, ps != null ? ps : g_oOutput);
	}
}
