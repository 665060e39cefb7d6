/*
 * Base for MDF service handlers. It builds cancel messages in two steps and handles request
 * timeouts. getCancelRequestSizeInBytes turns the request's ids into security codes, removes them
 * from the working set, stores the result under the message id, and returns the buffer size.
 * processDataCancel then writes the stored codes, so it depends on the size call having run first
 * for the same id. The deprecated helpers forward to the ServiceHandlerBase working-set methods
 * with a null parameter.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.framework.ServiceHandlerBase;

import gnu.trove.TIntObjectHashMap;

import java.nio.ByteBuffer;
import java.util.Comparator;

abstract class MDFHandlerBase extends ServiceHandlerBase<IMDFClient> implements com.valletro.data.framework.IServiceHandler<IMDFClient, IServiceRequest>
{
    /**
     * Maps a message id to the codes of its latest cancel; each size call overwrites the entry.
     * processDataCancel reads the entry but does not remove it, so a repeat cancel without a new
     * size call writes the same codes again.
     */
    private final TIntObjectHashMap m_hCancelWorkingSet;

    public MDFHandlerBase(String sName )
    {
        super(sName);
        m_hCancelWorkingSet = new TIntObjectHashMap();
    }

    @Override
    public int getCancelRequestSizeInBytes( short bMSGID, IServiceRequest oRequest )
    {
        String[] stocks = oRequest.getLocalRequestUIDSet();
        int[] aiSecurityCode = MDFUtilities.transformToMDFSecurityCodes(stocks);

        // The array returned for window 0 replaces the converted one, and that returned array is
        // what gets stored and later sent.
        aiSecurityCode = removeWorkingSecurityCode(bMSGID, (byte) 0, aiSecurityCode);

        // The stored array sets the size returned below: three codes give 3 * 8 + 7 = 31 bytes,
        // and none gives 0.
        m_hCancelWorkingSet.put(bMSGID, aiSecurityCode);

        // 7 header bytes (msg id, window id, count) plus 8 bytes per security code
        return aiSecurityCode.length != 0 ? (aiSecurityCode.length * 8 + 7) : 0;
    }

    @Override
    public byte processDataCancel(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbCancel, IServiceRequest oMsg )
    {
        byte bResult;
        // A message id with no prior size call returns 5 and writes nothing; otherwise the result
        // is 1.
        int[] aiSecurityCode = (int[]) m_hCancelWorkingSet.get(bMSGID);
        if ( aiSecurityCode == null )
        {
            bResult = 5;
        }
        else
        {
            int iLen = aiSecurityCode.length;

            // Layout: a 2-byte id, a 1-byte window and a 4-byte count make the 7-byte header, then
            // each code takes 4 bytes plus a 4-byte zero, matching the size computed earlier.
            bbCancel.putShort(bMSGID);
            bbCancel.put((byte) 0); // window ID
            bbCancel.putInt(iLen); // number of security codes

            for ( int i = 0; i < iLen; i++ )
            {
                bbCancel.putInt(aiSecurityCode[i]);
                bbCancel.putInt(0); // last received delta seq is 0
            }
            bResult = 1;
        }
        return bResult;
    }

    @Override
    public byte processDataTimeout(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, int iCacheObjUID, Object oParam, byte bWINID, Object oUsr )
    {
        byte bResult;
        // Returns 1 when the id was still being worked on and is now removed, and 5 when it was
        // already gone.
        boolean bSuccess = tryRemoveWorkingCacheUID(bMSGID, bWINID, iCacheObjUID, oParam);
        if ( bSuccess )
        {
            log("TIMEOUT", "Expired Request", bMSGID, bWINID, iCacheObjUID, oUsr);
            bResult = 1;
        }
        else
        {
            log("NOTIMEOUT", "Already done", bMSGID, bWINID, iCacheObjUID, oUsr);
            bResult = 5;
        }
        return bResult;
    }

    /**
     * Single-code form: wraps the code in an array and forwards it.
     */
    @Deprecated
    protected final int[] addWorkingSecurityCode( short bMSGID, int iSecurityCode, byte bWINID, Object oUsr )
    {
        return addWorkingSecurityCode(bMSGID, new int[] { iSecurityCode }, bWINID, oUsr);
    }

    /**
     * Forwards with a null parameter to the cache object id method.
     */
    @Deprecated
    protected final int[] addWorkingSecurityCode( short bMSGID, int[] aiSecurityCode, byte bWINID, Object oUsr )
    {
        return addWorkingCacheObjUIDs(bMSGID, aiSecurityCode, null, bWINID, oUsr);
    }

    @Deprecated
    protected final boolean isWorkingSecurityUserObject( short bMSGID, int iCacheObjUID, Object oUsr, Comparator oComparator )
    {
        return isWorkingUserObject(bMSGID, iCacheObjUID, null, oUsr, oComparator);
    }

    @Deprecated
    protected final boolean isWorkingSecurityCode( short bMSGID, byte bWINID, int iSecurityCode )
    {
        return isWorkingCacheObjUID(bMSGID, bWINID, iSecurityCode, null);
    }

    /**
     * This method is not final, so a subclass override changes which codes the cancel path stores
     * and sends.
     */
    @Deprecated
    protected int[] removeWorkingSecurityCode( short bMSGID, byte bWINID, int[] aiSecurityCode )
    {
        return removeWorkingCacheObjUIDs(bMSGID, bWINID, aiSecurityCode, null, false);
    }

    /**
     * Forwards with a null parameter.
     */
    @Deprecated
    protected final int removeWorkingCacheUID( short bMSGID, int iCacheObjUID, Object oUsr )
    {
        return removeWorkingCacheObjUID(bMSGID, iCacheObjUID, null, oUsr);
    }

    @Deprecated
    protected final Object[] getWorkingSecurityCodeUserObject( short bMSGID, byte bWINID, int... aiSecurityCode )
    {
        return getWorkingCacheObjUIDUserObjects(bMSGID, bWINID, null, aiSecurityCode);
    }

    /**
     * Forwards the codes without a window id and with a null parameter.
     */
    @Deprecated
    protected final Object[] getWorkingSecurityCodeUserObjects( short bMSGID, int[] aiSecurityCode )
    {
        return getWorkingCacheObjUIDUserObjects(bMSGID, aiSecurityCode, null);
    }

    protected final boolean isErrorSignal( byte bSignal )
    {
        // Delegates to MDFUtilities.
        return MDFUtilities.isErrorSignal(bSignal);
    }

}
