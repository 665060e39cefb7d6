/*
 * Writes each log entry as one line to the given PrintStream, formatted by the supplied
 * ILogFormatter. The filter and view methods here do nothing, and getAllLevel returns null.
 */
package com.valletro.util.log;

import com.valletro.util.LoggingUtilities;

import java.io.PrintStream;
import java.util.List;
import java.util.Set;

public class DefaultController implements ILogController {
    
    protected ILogFormatter m_oFormatter;
    
    public DefaultController(ILogFormatter oLogFormatter) {
        m_oFormatter = oLogFormatter;
    }
    
    @Override
    public void addLog(String sEntity, String sOp, String sMessage, LoggingUtilities.Level oLevel, PrintStream ps) {
        // A null stream skips the entry without formatting it.
        if (ps != null) {
            ps.println(m_oFormatter.getFormattedLog(sEntity, sOp, sMessage, oLevel));
        }
    }

    @Override
    public void setEntityFilter(Set<String> vsEntities) {}

    @Override
    public void setLevelFilter(String sLevel) {}

    @Override
    public void pushAllFilteredLogToView() {}

    @Override
    public List<String> getAllLevel() {
        return null;
    }

    @Override
    public void cleanLog() {}

    @Override
    public void setKeywordFilter(String sKeyWord) {}
}
