package com.valletro.data.monitor;

import com.valletro.dataManager.MDFUtilities;

import java.nio.ByteBuffer;

/**
 * <p>
 * Monitor that logs parsed responses.
 * </p>
 * 
 * 
 */
public class LogClientMonitor implements IServiceClientMonitor {

    /* (non-Javadoc)
     * @see com.valletro.data.monitor.IServiceClientMonitor#isEnabled(java.lang.CharSequence)
     */
    @Override
    public boolean isEnabled(CharSequence csMonitorLevel) {
        // Every level is reported as enabled, but only monitorParsedResponse logs anything.
        // Callers that gate on isEnabled therefore still build arguments for the hooks that do
        // nothing.
        return true;
    }

    /* (non-Javadoc)
     * @see com.valletro.data.monitor.IServiceClientMonitor#monitorRawResponse(short,
     * java.nio.ByteBuffer, java.nio.ByteBuffer, java.nio.ByteBuffer)
     */
    @Override
    public void monitorRawResponse(short bMSGID, ByteBuffer bbMeta, ByteBuffer bbHeader, ByteBuffer bbResponse) {
        /* NOP */
    }

    /* (non-Javadoc)
     * @see com.valletro.data.monitor.IServiceClientMonitor#monitorParsedResponse(short,
     * java.lang.CharSequence[], java.lang.Object[])
     */
    @Override
    public void monitorParsedResponse(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs) {
        // The entry goes under the "PARSED_FEED" category with the MSGID as a decimal string.
        MDFUtilities.log("PARSED_FEED", String.valueOf(bMSGID), buildLogMessage(acsColumnName, aoObjs));
    }

    /* (non-Javadoc)
     * @see com.valletro.data.monitor.IServiceClientMonitor#monitorRawRequest(short,
     * java.nio.ByteBuffer)
     */
    @Override
    public void monitorRawRequest(short bMSGID, ByteBuffer bbRequest) {
        /* NOP */
    }

    /* (non-Javadoc)
     * @see com.valletro.data.monitor.IServiceClientMonitor#monitorRequest(short,
     * java.lang.CharSequence[], java.lang.Object[])
     */
    @Override
    public void monitorRequest(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs) {
        /* NOP */
    }

    /* (non-Javadoc)
     * @see com.valletro.data.monitor.IServiceClientMonitor#monitorRawCancelRequest(short,
     * java.nio.ByteBuffer)
     */
    @Override
    public void monitorRawCancelRequest(short bMSGID, ByteBuffer bbRequest) {
        /* NOP */
    }

    /* (non-Javadoc)
     * @see com.valletro.data.monitor.IServiceClientMonitor#monitorCancelRequest(short,
     * java.lang.CharSequence[], java.lang.Object[])
     */
    @Override
    public void monitorCancelRequest(short bMSGID, CharSequence[] acsColumnName, Object... aoObjs) {
        /* NOP */
    }

    /**
     * Builds the log message.
     * 
     * @param acsColumnName
     *            the column name array
     * @param aoObjs
     *            the object array
     * @return the string
     */
    private String buildLogMessage(CharSequence[] acsColumnName, Object... aoObjs) {
        final StringBuilder oSb = new StringBuilder();
        // Pairs are formed up to the shorter array, and the extra items are ignored. For example,
        // columns {a,b,c} with values {1,2} give "{a:1 b:2}", and empty arrays give "{}". Either
        // array being null throws.
        final int iLen = Math.min(acsColumnName.length, aoObjs.length);
        oSb.append("{");
        for (int i = 0; i < iLen; i++) {
            oSb.append(acsColumnName[i]).append(":").append(aoObjs[i]);
            // A space goes only between pairs, never after the last one.
            if (i != iLen - 1) {
                oSb.append(" ");
            }
        }
        oSb.append("}");
        return oSb.toString();
    }

}
