/*
 * Chart request message that adds a period, a data mode, a request mode and free-form parameters
 * to AAMessage. requestParam routes keyed settings into the bid-ask flag or the period, and
 * setDataPeriod mirrors the period into the global request parameters. On the wire, serialize
 * writes the superclass payload and then six more bytes, and deserialize must read them back in
 * the same order. Other fields, such as the channel ID, the parameters, the date and the internal
 * state, are not written by serialize.
 */
package com.valletro.message;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.util.StringUtilities;
import com.valletro.util.TypeUtilities;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Date;
import java.util.List;

public class AAChartMessage extends AAMessage {

    public static final String REQUEST_PERIOD = "req.chart.period";
    public static final String REQUEST_INDICATOR = "req.indicator";
    public static final String REQUEST_BID_ASK = "req.chart.bidAsk";
    private static final long serialVersionUID = -539571880032013926L;
    public static byte DATA_MODE_LONGER = 0x02;
    public static byte DATA_MODE_LIVE = 0x04;
    public static byte REQUEST_MODE_DEFAULT = 0x03;
    public static byte REQUEST_MODE_HISTORICAL = 0x05;
    public static byte REQUEST_MODE_CODE_OVERRIDE = 0x00;
    public static byte REQUEST_MODE_CODE_ONE_SHOT = 0x01;
    public static int PERIOD_UNDEFINED = -1;
    /**
     * Stays at -1 until the constructor sets it or setDataPeriod receives a non-negative value.
     */
    public int m_iPeriod = PERIOD_UNDEFINED;
    public byte m_bRequestMode = REQUEST_MODE_CODE_ONE_SHOT;
    public int m_iChannelID;
    private byte m_bDataMode = DATA_MODE_LIVE;
    private boolean m_bRequiredSync = false;
    private int m_iViewableDimension = 108;
    private Object m_oParam;
    private Date m_oDate;
    private List<Object> m_vParamList;
    private transient Object m_oInternalState;
    private boolean m_bRequestBidAsk = false;

    public AAChartMessage() {
        super();
        // The cast picks setCode(String) among the String, CharSequence and varargs overloads, so
        // a single null code slot is created and a request ID is set up for it.
        setCode((String) null);
    }

    public AAChartMessage(String sCode, int iPeriod, int iChannelID) {
        super();
        setCode(sCode);
        m_iPeriod = iPeriod;
        m_iChannelID = iChannelID;
    }

    /**
     * Empty keys and unknown keys are ignored. The bid-ask value is cast to Boolean, so a
     * non-Boolean value throws ClassCastException. The period goes through TypeUtilities.getInt
     * with -1 as the fallback and is applied only when the result is not -1. Returns this for
     * chaining.
     */
    public IServiceRequest requestParam(final String sKey, final Object oVal) {
        if (!StringUtilities.isEmpty(sKey)) {
            if (sKey.equals(REQUEST_BID_ASK)) {
                m_bRequestBidAsk = ((Boolean) oVal).booleanValue();
            } else if (sKey.equals(REQUEST_PERIOD)) {
                final int iID2Period = TypeUtilities.getInt(oVal, 0, -1);
                if (iID2Period != -1) {
                    setDataPeriod(iID2Period);
                }
            }
        }
        return this;
    }

    public boolean requestParam2B(final String sKey) {
        // Only the bid-ask key has a stored answer; any other key returns false.
        return !StringUtilities.isEmpty(sKey) && sKey.equals(REQUEST_BID_ASK) ? m_bRequestBidAsk : false;
    }

    public int getDataPeriod() {
        return m_iPeriod;
    }

    public void setDataPeriod(final int iPeriod) {
        // Negative periods are dropped, so once a period is set it cannot be put back to
        // PERIOD_UNDEFINED this way.
        if (iPeriod >= 0) {
            m_iPeriod = iPeriod;
            setGlobalRequestParam(REQUEST_PERIOD, iPeriod);
        }
    }

    @Override
    public boolean isDataFetchMore() {
        return m_bDataMode == DATA_MODE_LONGER;
    }

    @Override
    public void setDataFetchMore(final boolean bDataFetchMore) {
        // Passing false forces DATA_MODE_LIVE even if setDataMode had stored some other byte.
        m_bDataMode = bDataFetchMore ? DATA_MODE_LONGER : DATA_MODE_LIVE;
    }

    public byte getDataMode() {
        return m_bDataMode;
    }

    public void setDataMode(final byte bDataMode) {
        m_bDataMode = bDataMode;
    }

    public boolean isDataSync() {
        return m_bRequiredSync;
    }

    public void setDataSync(final boolean bRequiredSync) {
        this.m_bRequiredSync = bRequiredSync;
    }

    public Object getParam() {
        return m_oParam;
    }

    public void setParam(Object obj) {
        m_oParam = obj;
    }

    public void setParamList(List<Object> vParam) {
        m_vParamList = vParam;
    }

    public Object getInternalState() {
        return m_oInternalState;
    }

    public void setInternalState(Object obj) {
        m_oInternalState = obj;
    }

    public Object getParameterByCode(final String sCode, final int iIdx) {
        // Precedence is m_oParam, then m_oDate, then the list element at iIdx. The code argument
        // is not consulted, and an iIdx outside the list throws from List.get.
        return m_oParam != null ? m_oParam : m_oDate != null ? m_oDate : m_vParamList != null ? m_vParamList.get(iIdx) : null;
    }

    @Override
    public Object getParameterByCode(final CharSequence csKey, final int iIdx) {
        return m_oParam != null ? m_oParam : m_oDate != null ? m_oDate : m_vParamList != null ? m_vParamList.get(iIdx) : null;
    }

    public Date getDate() {
        return m_oDate;
    }

    public void setDate(Date oDate) {
        m_oDate = oDate;
    }

    public byte getMode() {
        return m_bRequestMode;
    }

    public void setMode(final byte bMode) {
        m_bRequestMode = bMode;
    }

    public int getRequestViewAreaHint() {
        return m_iViewableDimension;
    }

    public void setRequestViewAreaHint(final int iDimension) {
        m_iViewableDimension = iDimension;
    }

    @Override
    protected String toStringSpi() {
        StringBuilder oSb = new StringBuilder();
        // Appended by AAMessage.toString after its common fields.
        oSb.append("Period: ").append(m_iPeriod).append(" DM: ").append(m_bDataMode).append(" RM: ").append(m_bRequestMode).
                append(" IndType: ").append(getRequestParam(getFirstRequestID(), 0, REQUEST_INDICATOR));
        return oSb.toString();
    }

    @Override
    public void serialize(final WritableByteChannel oWbChannel) throws IOException {
        super.serialize(oWbChannel);
        // 4 bytes for the period int, then one byte each for the data mode and the request mode,
        // written after the superclass payload.
        ByteBuffer bb = ByteBuffer.allocate(4 + 1 + 1);
        bb.putInt(m_iPeriod);
        bb.put(m_bDataMode);
        bb.put(m_bRequestMode);
        ((Buffer) bb).flip();
        oWbChannel.write(bb);
    }

    @Override
    public void deserialize(final ReadableByteChannel oRbChannel) throws IOException {
        super.deserialize(oRbChannel);
        ByteBuffer bb = ByteBuffer.allocate(4 + 1 + 1);
        // Blocks until all six bytes are read, or throws EOFException if the stream ends first.
        readFully(oRbChannel, bb);
        ((Buffer) bb).flip();
        // Reads back in serialize order: period, data mode, request mode.
        m_iPeriod = bb.getInt();
        m_bDataMode = bb.get();
        m_bRequestMode = bb.get();
    }
}
