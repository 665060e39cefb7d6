package com.valletro.util.log;

import com.valletro.util.LoggingUtilities.Level;

import java.io.PrintStream;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Sends entries to a log4j logger named after the entity. View filtering is not supported.
 */
public class Log4JController implements ILogController {

	@Override
	public void addLog(String sEntity, String sOp, String sMessage, Level oLevel, PrintStream ps) {

		Logger logger = Logger.getLogger(sEntity);

		if (sOp != null) {
			// With op "save" and message "done", this logs " save done". A null op leaves the
			// message unchanged.
			sMessage = " " + sOp + " " + sMessage;
		}

		if (oLevel == Level.INFO) {
			logger.info(sMessage);
		}

		if (oLevel == Level.ERROR) {
			logger.error(sMessage);
		}

		if (oLevel == Level.DEBUG) {
			logger.debug(sMessage);
		}

		// VERBOSE is logged through fatal, and a level outside these four logs nothing.
		if (oLevel == Level.VERBOSE) {
			logger.fatal(sMessage);
		}
	}

	@Override
	public void setEntityFilter(Set<String> vsEntities) {
		// Not to be implemented
	}

	@Override
	public void setLevelFilter(String sLevel) {
		// Not to be implemented
	}

	@Override
	public void pushAllFilteredLogToView() {
		// Not to be implemented
	}

	@Override
	public List<String> getAllLevel() {
		// Not to be implemented
		return null;
	}

	@Override
	public void cleanLog() {
		// Not to be implemented
	}

	@Override
	public void setKeywordFilter(String sKeyWord) {
		// Not to be implemented
	}
}
