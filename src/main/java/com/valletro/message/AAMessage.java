/*
 * Request message built on ServiceRequest's stocks array. Each code change keeps the inherited
 * request IDs in step. It also holds a hot key with a type byte, criteria storage, an active-code
 * index, and a process-wide session counter. Binary encoding goes through NIO channels: each code
 * is packed into an int by adding a market offset to its numeric part, and deserialize turns the
 * ints back into padded "number.MARKET" strings. A version header and a length check come before
 * the body is read.
 */
package com.valletro.message;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.framework.ServiceRequest;
import com.valletro.io.INIOSerializable;
import com.valletro.util.ArrayUtilities;
import com.valletro.util.StringUtilities;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AAMessage extends ServiceRequest implements Cloneable, INIOSerializable, Serializable, IServiceRequest {

    /**
     * Type bytes stored in m_bHotKeyType; a value of 0 means the default hot-key mode, which is
     * the same value as HOTKEY_DEFAULT.
     */
    public static final byte CODE_DEFUALT = 0x00;
    public static final byte CODE_AS_PROFILEKEY = 0x01;
    public static final byte CODE_AS_SYMBOL = 0x02;
    static final String HK_MARKET = "HK";
    static final String SH_MARKET = "SH";
    static final String SZ_MARKET = "SZ";
    static final String US_MARKET = "US";
    static final String SP_MARKET = "SP";
    static final int UNDEFINED_STOCK = -1;
    static final int HK_FUTURE_MASK = 200000;
    /**
     * Market offsets added to the numeric stock ID: SZ 100000000, SH 200000000, US 600000000, SP
     * 800000000. HK codes carry no offset.
     */
    static final int SH_MASK = 200000000;
    static final int SZ_MASK = 100000000;
    static final int US_MASK = 600000000;
    static final int SP_MASK = 800000000;
    private static final long serialVersionUID = -6979890022036573996L;
    private static final byte HOTKEY_DEFAULT = 0x00;
    /**
     * Static and atomic, so every instance draws from one shared sequence.
     */
    private static AtomicInteger g_iSessionCounter = new AtomicInteger(0);
    public int hotKey = UNDEFINED_STOCK;
    public Object[] parameters;
    private byte m_bHotKeyType = HOTKEY_DEFAULT;
    private boolean m_bReloadData;
    private transient int m_iModelOptions;
    /**
     * Transient and never serialized, so it starts at 0 on any new or deserialized instance.
     */
    private transient int m_iActiveIdx;
    private Object[] m_aoCriteria;
    private boolean m_bRequestFirstTimeResponse = false;

    public static AAMessage createMessageInstance(String sCode) {
        AAMessage oMsg = new AAMessage();
        oMsg.setCode(sCode);
        return oMsg;
    }

    public static AAMessage createProfileKeyMessageInstance(String sProfileKey) {
        AAMessage oMsg = new AAMessage();
        oMsg.setProfileKey(sProfileKey);
        return oMsg;
    }

    public boolean isEmpty() {
        return stocks == null || (stocks.length == 0);
    }

    @Override
    public String getCode() {
        // Returns "" rather than null when there are no codes or the first slot is null.
        return stocks == null || stocks.length == 0 || stocks[0] == null ? "" : stocks[0];
    }

    @Override
    public void setCode(String sCode) {
        setCode(sCode, false);
    }

    /**
     * Replaces only slot 0, or creates a one-element array. Request IDs then follow one of three
     * branches: an old code with an ID is renamed to the new code with remap forced to true,
     * otherwise the first existing ID is renamed using bRemap, otherwise a fresh ID is inserted.
     * For example, replacing "00005.HK" by "00700.HK" renames the request ID held by "00005.HK".
     */
    public void setCode(String sCode, boolean bRemap) {
        String sOldCode = null;
        if (stocks != null && stocks.length >= 1) {
            sOldCode = stocks[0];
            stocks[0] = sCode;
        } else {
            stocks = new String[]{sCode};
        }

        // Update the request IDs by taking old code to locate the consuming broker, and then remove the associated IDs to re-accumulating the request IDs
        if (sOldCode != null && super.hasRequestID(sOldCode, 0)) {
            super.updateRequestID(sOldCode, 0, sCode, true);
        } else if (super.getLocalRequestIDs().size() > 0) {
            super.updateRequestID(super.getFirstRequestID(), 0, sCode, bRemap);
        } else {
            super.insertRequestID(sCode);
        }
        
        
    }

    public void setCode(CharSequence sCode) {
        // Empty input leaves both the code and its request ID untouched.
        if (!StringUtilities.isEmpty(sCode)) {
            setCode(sCode.toString());
        }
    }

    public void setCodeAsType(CharSequence sCode, int iType) {
        if (!StringUtilities.isEmpty(sCode)) {
            setCode(sCode.toString());
            // The type byte changes only when a non-empty code was accepted.
            m_bHotKeyType = (byte) iType;
        }
    }

    public int getCodeType() {
        return m_bHotKeyType;
    }

    public void clearCode(int iIdx) {
        // Clear the parameters bound to the code before removing it
        super.clearParameters(stocks[iIdx]);
        if (stocks != null || iIdx < stocks.length) {
            stocks[iIdx] = null;
        }
    }

    public String[] getCodes() {
        return stocks;
    }

    public void setCode(String... asStock) {
        // Unlike setCode(String), this wipes all local parameters and request IDs before storing
        // the given array itself as stocks and registering one request ID for each entry.
        clearAllLocalParameters();
        clearRequestIDs();
        stocks = asStock;
        List<CharSequence> vList = new ArrayList<CharSequence>();
        for (CharSequence sValue : asStock) {
            vList.add(sValue);
        }
        super.insertRequestIDs(vList);
    }

    public void setCodeAsType(String[] asStock, int iType) {
        // Sets codes and type without touching request IDs or parameters.
        stocks = asStock;
        m_bHotKeyType = (byte) iType;
    }

    public void ensureCriteriaCapacity(int iSize) {
        // Allocates exactly iSize slots on first use; otherwise ArrayUtilities decides the resize.
        if (m_aoCriteria == null) {
            m_aoCriteria = new Object[iSize];
        } else {
            m_aoCriteria = ArrayUtilities.getInstance().ensureCapacity(m_aoCriteria, iSize);
        }
    }

    @Override
    public final String[] getLocalRequestUIDSet() {
        return stocks;
    }

    @Override
    public void setLocalRequestUIDSet(String[] aUID) {
        stocks = aUID;
        // Calls toString on every entry, so each element must be non-null; IDs are added without
        // clearing existing ones.
        for (int i = 0, iLen = stocks.length; i < iLen; i++) {
            super.insertRequestID(stocks[i].toString());
        }
    }

    public void clearCriteria() {
        m_aoCriteria = null;
    }

    public static int getNextSessionID() {
        // to return incremental session ID for each subscription
        int iID = g_iSessionCounter.incrementAndGet();
        
        // set session id up to max possible 9-digit number 999999999
        if (iID > 999999999) {
            g_iSessionCounter.set(0);
            iID = 0;
        }
        return iID;
    }

    public void clearCriteriaAndSession() {
        clearCriteria();
        clearSessionID();
    }

    public int getHotKey() {
        // A non-default type hides the hot key and yields -1.
        return m_bHotKeyType == HOTKEY_DEFAULT ? hotKey : UNDEFINED_STOCK;
    }

    public String getProfileKey() {
        // Returns slot 0 only while the type is CODE_AS_PROFILEKEY; it needs stocks to be non-null
        // in that case.
        return m_bHotKeyType == CODE_AS_PROFILEKEY ? stocks[0] : null;
    }

    public void setProfileKey(String sKey) {
        setCodeAsType(sKey, CODE_AS_PROFILEKEY);
    }

    public void ensureCodeCapacity(int iCap) {
        // Resizes to exactly iCap whenever the length differs, so it also shrinks. The first
        // min(iCap, old length) entries are kept and new slots are null; for example, growing from
        // 3 to 5 keeps 3 codes and adds 2 nulls.
        if ((stocks == null) || (stocks.length != iCap)) {
            String[] asStocks = new String[iCap];
            if (stocks != null) {
                System.arraycopy(stocks, 0, asStocks, 0, Math.min(iCap, stocks.length));
            }
            stocks = asStocks;
        }
    }

    public String getActiveStock() {
        // No bounds or null check here; setActiveStockIndex keeps the index inside the array as it
        // was when the index was set.
        return stocks[m_iActiveIdx];
    }

    public int getActiveStockIndex() {
        return m_iActiveIdx;
    }

    public void setActiveStockIndex(final int iIdx) {
        final int iLen = stocks == null ? 0 : stocks.length;
        // Out-of-range indices, including any index when stocks is null, leave the active index
        // unchanged.
        if ((iIdx >= 0) && (iIdx < iLen)) {
            m_iActiveIdx = iIdx;
        }        
    }

    @Override
    public Object getActiveParameter() {
        Object o;
        // A null slot falls back to getParameterByCode with an empty code; an index past the
        // parameters array gives null.
        if ((parameters != null) && (m_iActiveIdx < parameters.length)) {
            o = parameters[m_iActiveIdx];
            if (o == null) {
                o = getParameterByCode("", m_iActiveIdx);
            }
        } else {
            o = null;
        }

        return o;
    }

    @Override
    public void setRequestFirstTimeResponse(final boolean bSet) {
        m_bRequestFirstTimeResponse = bSet;
    }

    @Override
    public boolean isRequestFirstTimeResponse() {
        return m_bRequestFirstTimeResponse;
    }

    @Override
    public String toString() {
        StringBuilder oSb = new StringBuilder().append(getClass().getSimpleName()).append("[ stocks: ");
        final int iLen = stocks == null ? 0 : stocks.length;
        oSb.append(" num: ").append(iLen + " ");
        for (int i = 0; i < iLen; i++) {
            oSb.append(i).append(':').append(stocks[i]);
            // Underlyings are indexed by the same position as stocks, so that array needs at least
            // as many slots whenever it is non-null.
            if (underlyings != null && (underlyings[i] != null)) {
                oSb.append('-').append(underlyings[i]);
            }
            if (i != iLen - 1) {
                oSb.append(',');
            }
        }
        oSb.append(" hotkey: ").append(hotKey).append(" reload:").append(m_bReloadData).append(" ").append(toStringSpi()).append(" hash:").append(hashCode()).append(']');
        return oSb.toString();
    }

    protected String toStringSpi() {
        return "";
    }

    @Override
    public void serialize(final WritableByteChannel oWbChannel) throws IOException {
        final int iLen = stocks.length;
        // Layout: 8-byte version, 4-byte count, 4 bytes per code, 4-byte hot key, reload byte,
        // type byte. Two codes give 8+4+8+4+1+1 = 26 bytes, and stocks must be non-null.
        ByteBuffer bb = ByteBuffer.allocate(8 + 4 + iLen * 4 + 4 + 1 + 1);
        bb.putLong(serialVersionUID);
        bb.putInt(iLen);
        for (int i = 0; i < iLen; i++) {
            bb.putInt(transformSecurityCode(stocks[i]));
        }
        bb.putInt(hotKey);
        bb.put((byte) (m_bReloadData ? 1 : 0));
        bb.put(m_bHotKeyType);
        ((Buffer) bb).flip();
        oWbChannel.write(bb);
    }

    @Override
    public void deserialize(final ReadableByteChannel oRbChannel) throws IOException {
        // Reads only the 12-byte header first, so the version and count can be checked before the
        // body size is known.
        ByteBuffer bb = ByteBuffer.allocate(8 + 4);
        readFully(oRbChannel, bb);
        ((Buffer) bb).flip();
        final long lVersionUID = bb.getLong();
        if (lVersionUID != serialVersionUID) {
            throw new IOException("Incompatible serialized UID detected: <expected>" + serialVersionUID + "<actual>:" + lVersionUID);
        }
        final int iLen = bb.getInt();
        // Rejects negative counts and counts above 10000 before allocating the body buffer.
        if (iLen < 0 || iLen > 10000) {
            throw new IOException("Invalid stock length or stock length is too big:" + iLen);
        }
        // Resizes stocks to exactly iLen so every slot is overwritten below.
        ensureCodeCapacity(iLen);
        // For 2 codes this is 2*4 + 4 + 2 = 14 bytes: the code ints, the hot key, and the reload
        // and type bytes.
        ByteBuffer bbContent = ByteBuffer.allocate(iLen * 4 + 4 + 2); // 4=hotkey;
        readFully(oRbChannel, bbContent);
        ((Buffer) bbContent).flip();

        for (int i = 0; i < iLen; i++) {
            final int iSCode = bbContent.getInt();
            // -1 entries are restored as null.
            if (iSCode != UNDEFINED_STOCK) {
                stocks[i] = transformSecurityCode(iSCode).toString();
            } else {
                stocks[i] = null;
            }
        }
        hotKey = bbContent.getInt();
        // Only a byte of exactly 1 restores true, matching what serialize writes.
        m_bReloadData = bbContent.get() == 1;
        m_bHotKeyType = bbContent.get();
    }

    protected static void readFully(final ReadableByteChannel oRbChannel, final ByteBuffer bb) throws IOException {
        // Loops because a channel read may fill only part of the buffer; a negative read count
        // means the stream ended early.
        while (bb.hasRemaining()) {
            if (oRbChannel.read(bb) < 0) {
                throw new EOFException("Unexpected end of stream");
            }
        }
    }

    public static final int transformSecurityCode(CharSequence sFormattedStockId) {
        String sMrktId = null;
        String sStkId = null;
        int iSCode = UNDEFINED_STOCK;
        if (sFormattedStockId != null && !StringUtilities.isEmpty(sFormattedStockId.toString())) {

            final int iLen = sFormattedStockId.length();

            // Strings of three characters or fewer stay at -1.
            if (iLen > 3) {
                // When the dot is third from the end, the last two characters are the market;
                // otherwise the string is split at its first dot, for example "600000.SH" gives
                // 600000 plus SH_MASK = 200600000.
                if (sFormattedStockId.charAt(iLen - 3) != '.') {
                    for (int i = 0; i < iLen; i++) {
                        if (sFormattedStockId.charAt(i) == '.') {
                            sMrktId = sFormattedStockId.subSequence(i + 1, iLen).toString();
                            sStkId = sFormattedStockId.subSequence(0, i).toString();
                            break;
                        }
                    }
                } else {
                    sMrktId = sFormattedStockId.subSequence(iLen - 2, iLen).toString();
                    sStkId = sFormattedStockId.subSequence(0, iLen - 3).toString();
                }
                iSCode = StringUtilities.parseInteger(sStkId, UNDEFINED_STOCK);

                // A market not listed below, such as HK, leaves the plain number, so "00005.HK"
                // yields 5.
                if (iSCode == UNDEFINED_STOCK || sMrktId == null) {
                    // No market offset applies.
                } else if (sMrktId.equalsIgnoreCase(SZ_MARKET)) {
                    iSCode += SZ_MASK;
                } else if (sMrktId.equalsIgnoreCase(SH_MARKET)) {
                    iSCode += SH_MASK;
                } else if (sMrktId.equalsIgnoreCase(US_MARKET)) {
                    iSCode += US_MASK;
                } else if (sMrktId.equalsIgnoreCase(SP_MARKET)) {
                    iSCode += SP_MASK;
                }
            }
        }

        return iSCode;

    }

    public static final CharSequence transformSecurityCode(final int iSecurityCode) {
        String sMrktId;
        int iStkId;
        int iLen;

        // Checks the largest offset first with strict comparisons, so 200600000 falls in the SH
        // branch and becomes "600000.SH", while values not above SZ_MASK are read as HK.
        if (iSecurityCode > SP_MASK) {
            iStkId = iSecurityCode - SP_MASK;
            sMrktId = SP_MARKET;
            iLen = 6;
        } else if (iSecurityCode > US_MASK) {
            iStkId = iSecurityCode - US_MASK;
            sMrktId = US_MARKET;
            iLen = 6;
        } else if (iSecurityCode > SH_MASK) {
            iStkId = iSecurityCode - SH_MASK;
            sMrktId = SH_MARKET;
            iLen = 6;
        } else if (iSecurityCode > SZ_MASK) {
            iStkId = iSecurityCode - SZ_MASK;
            sMrktId = SZ_MARKET;
            iLen = 6;
        } else {
            iStkId = iSecurityCode;
            sMrktId = HK_MARKET;
            iLen = 5;
        }

        StringBuilder oSb = new StringBuilder(8);
        String sStkId = String.valueOf(iStkId);
        // HK IDs are zero-padded to 5 digits and the others to 6, so 5 becomes "00005.HK"; longer
        // IDs get no padding.
        final int iPadLen = (iLen - sStkId.length());
        for (int i = 0; i < iPadLen; i++) {
            oSb.append('0');
        }
        oSb.append(sStkId).append('.').append(sMrktId);
        return oSb.toString();
    }
}
