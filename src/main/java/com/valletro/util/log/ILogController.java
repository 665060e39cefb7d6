/*
 * Contract for a log source: entries arrive through addLog, entity, level and keyword filters are
 * set, and pushAllFilteredLogToView sends matching entries to the view.
 */
package com.valletro.util.log;

import com.valletro.util.LoggingUtilities;

import java.io.PrintStream;
import java.util.List;
import java.util.Set;

public interface ILogController {

	void addLog(String sEntity, String sOp, String sMessage, LoggingUtilities.Level oLevel, PrintStream ps);
	
	void setEntityFilter(Set<String> vsEntities);
	
	void setLevelFilter(String sLevel);
	
	void setKeywordFilter(String sKeyWord);
	
	void pushAllFilteredLogToView();
	
	List<String> getAllLevel();
	
	void cleanLog();
}
