/*
 * Builds one log line holding the timestamp, entity, thread, level letter, operation and message,
 * padded so the columns line up. Entries taken from a LogItem keep their recorded time, while
 * direct calls stamp the current time in milliseconds.
 */
package com.valletro.util.log;

import com.valletro.util.LoggingUtilities;
import com.valletro.util.StringUtilities;

public class DefaultLogFormatter implements ILogFormatter {

    @Override
    public String getFormattedLog(LogItem oLog) {
        return getFormattedLog(oLog.getEntity(), oLog.getOp(), oLog.getMessage(), oLog.getLevel(), oLog.getTime());
    }

    @Override
    public String getFormattedLog(String sEntity, String sOp, String sMessage, LoggingUtilities.Level oLevel) {
        return getFormattedLog(sEntity, sOp, sMessage, oLevel, System.currentTimeMillis());
    }

    private String getFormattedLog(String sEntity, String sOp, String sMessage, LoggingUtilities.Level oLevel, long lTime) {
        StringBuilder oSb = new StringBuilder();
        oSb.append('[');
        oSb.append(lTime);
        oSb.append(']');
        oSb.append(' ');
        oSb.append('[');
        oSb.append(sEntity);
        // Pads the entity to 30 characters, so "Net" gets 27 spaces; a longer entity is not cut.
        // sEntity must be non-null because its length is read.
        int iIndent = 30 - sEntity.length();
        for (int i = 0; i < iIndent; i++) {
            oSb.append(' ');
        }
        oSb.append("] ");
        String sThread = Thread.currentThread().toString();
        oSb.append(sThread);
        iIndent = 32 - sThread.length();
        for (int i = 0; i < iIndent; i++) {
            oSb.append(' ');
        }
        // A null level leaves out the bracketed letter, which shifts the later columns three
        // characters left.
        if (oLevel != null) {
            oSb.append('[').append(oLevel.getLevelChar()).append(']');
        }
        oSb.append(' ');
        // When StringUtilities.isEmpty reports the operation empty, no operation column is written
        // and the message follows the single space.
        if (!StringUtilities.isEmpty(sOp)) {
            oSb.append(sOp);
            iIndent = 15 - sOp.length();
            for (int i = 0; i < iIndent; i++) {
                oSb.append(' ');
            }
        }

        oSb.append('[').append(sMessage).append(']');
        return oSb.toString();
    }
}
