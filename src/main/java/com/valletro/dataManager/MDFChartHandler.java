/*
 * Builds chart, indicator and patch requests for a market data service and turns the responses
 * into cached chart models. processDataRequest writes a request body only after checking a
 * working-cache registry keyed by MSGID, window ID, indicator type and security code, and
 * registers an MDFChartInfo there. processDataResponse reads the header, finds that same
 * MDFChartInfo, checks the payload size and queues a task on the application looper that merges
 * ticks into the chart under the model lock. When a snapshot completes, its registry entry is
 * removed and the matching live-update entry is set to SNAPSHOT_READY; live ticks are dropped
 * until then. Patch messages take their own path, which records the latest patch date and flags
 * caches for patching.
 */
package com.valletro.dataManager;

import app.data2.DataSeries;

import app.feed.FeedListener;

import com.valletro.comp.model.ChartInfoModel;
import com.valletro.core.Application;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.framework.ServiceHandlerBase;
import com.valletro.data.monitor.IServiceClientMonitor;
import com.valletro.ds.idata2.IDataConstants;
import com.valletro.message.AAChartMessage;
import com.valletro.struc.DataSet;
import com.valletro.struc.IDataSet;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.struc.impl.DataSetChartInfo;
import com.valletro.trading.TradingProfile;
import com.valletro.util.BitUtilities;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * MDFChartHandler<br>
 * Handles the chart snapshot, live update, patch and error messages.
 */

class MDFChartHandler extends MDFDeltaHandlerBase {

    /** Indicator flag for the leading indicator */
    static final int LEADING_INDICATOR_MASK     = 0x1;

    /** Indicator flag for the advance/decline value */
    static final int ADVANCE_DECLINE_MASK       = 0x2;

    /** Indicator flag for the BBI value */
    static final int INDEX_BBI_MASK             = 0x4;

    /** Error response MSGID */
    static final short MID_ERROR                = 0x4552;

    /**
     * Message IDs returned by getHandledMsgID, matched by index to HANDLED_MSG_NAMES; both arrays
     * hold 18 entries and must keep the same order when one changes. 0x03DA and 0x03D7 each appear
     * twice, and each copy has its own name entry.
     */
    private static final short[] HANDLED_MSG_ID = new short[] {
            // chart snapshot
            (short) 0x4331,
            (short) 0x4335,
            (short) 0x4344,
            // indicator snapshot
            (short) 0x5431,
            (short) 0x5435,
            (short) 0x5444,

            // chart live update
            (short) 0x5031,
            (short) 0x5035,
            (short) 0x5044,

            // indicator live update
            (short) 0x7431,
            (short) 0x7435,
            (short) 0x7444,

            // patch
            (short) 0x03DA,
            (short) 0x03DA,
            (short) 0x03D7, // indicator patch request
            (short) 0x03D7, // indicator patch response
            (short) 0x03E7, // reserved
            (short) 0x4552, }; // error response

    /**
     * Display names for HANDLED_MSG_ID, paired by position, so the fifth name belongs to the fifth
     * ID.
     */
    private static final CharSequence[] HANDLED_MSG_NAMES = new CharSequence[] {
            //
            "1Min Chart Snapshort",
            "5Mins Chart Snapshort",
            "Daily Chart Snapshort",

            //
            "1Min Indicator Snapshort",
            "5Mins Indicator Snapshort",
            "Daily Indicator Snapshort",

            //
            "1Min Chart Live Update",
            "5Mins Chart Live Update",
            "Daily Chart Live Update",

            //
            "1Min Indicator Live Update",
            "5Mins Indicator Live Update",
            "Daily Indicator Live Update",

            //
            "Patch Resp",
            "Patch Response",
            "Indicator Patch Request",
            "Indicator Patch Response",
            "Reserved",
            "Error Response",

    };

    /**
     * logRequest prints FULL for this fetch mode; it is also the default of
     * MDFChartInfo.m_bFetchMode until fill runs.
     */
    private static final byte FETCH_MODE_FULL   = 0;

    /**
     * Every MDFChartInfo.fill overload sets m_bFetchMode to this value, so logRequest reports
     * DELTA for filled, non-historical requests.
     */
    private static final byte FETCH_MODE_DELTA  = 1;

    /**
     * MDFChartHandler Constructor
     */

    public MDFChartHandler() {
        super("ChartHandler");
    }

    /**
     * Returns the size of the cancel request message.
     * 
     * @param bMSGID
     *            the msg ID of the request
     * @param request
     *            the request being made
     * @return 0 if the request still has an active parameter, otherwise the
     *         size of the cancel request in bytes
     */
    @Override
    public int getCancelRequestSizeInBytes(short bMSGID, IServiceRequest request) {
        // A cancel body is 10 bytes: a 2-byte MSGID plus the security code and indicator type ints
        // written by processDataCancel. The size is 0 while the request still has an active
        // parameter.
        return request.getActiveParameter() != null ? 0 : 10;
    }

    /**
     * Method call to process the cancel request.
     * 
     * @param serviceObj
     *            the associated client
     * @param mdfCacheEngine
     *            the cache engine
     * @param bMSGID
     *            the msg ID of the request
     * @param bbCancel
     *            the cancel message buffer
     * @param request
     *            the request being made
     * @return 5 if there is nothing to cancel, 1 if the cancel message is
     *         written
     */
    @Override
    public byte processDataCancel(IMDFClient serviceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbCancel, IServiceRequest request) {
        // ChartWin Active WIN
        final String sActiveSecurity = request.getLocalRequestUIDSet()[0];
        // The first local UID is turned into the integer security code that keys the working cache
        // and goes on the wire.
        final int iCacheObjUID = MDFUtilities.transformToMDFSecurityCode(sActiveSecurity);
        // Reads the "req.indicator" parameter; the default 0 stands for a plain chart with no
        // indicator.
        final int iIndicatorType = request.getRequestParam2I(sActiveSecurity, 0, "req.indicator", 0);

        // The indicator key is null for plain charts and the boxed type otherwise, under window ID
        // 0. If nothing was registered under that key, no cancel is sent: the buffer stays empty
        // and code 5 is returned.
        boolean bRemoved = super.tryRemoveWorkingCacheUID(bMSGID, (byte) 0, iCacheObjUID, (iIndicatorType != 0 ? iIndicatorType : null));
        if (!bRemoved) {
            log("NONEEDCANCEL", "", //
                    bMSGID,
                    (byte) 0, iCacheObjUID);
            return 5;
        }

        // The body is the short MSGID, the int security code and the int indicator type, 2+4+4 =
        // 10 bytes, which matches getCancelRequestSizeInBytes.
        bbCancel.putShort(bMSGID);
        bbCancel.putInt(iCacheObjUID);
        bbCancel.putInt(iIndicatorType);
        log("CANCEL", "", //
                bMSGID,
                (byte) 0, iCacheObjUID, (iIndicatorType != 0 ? iIndicatorType : null));

        // The session listener receives a parsed notice only if it accepts FEED_PARSED; the field
        // names pair with the values by position.
        FeedListener M = serviceObj.getSession();
        if (M.accepts(FeedListener.FEED_PARSED)) {
            M.onNotice(bMSGID, new CharSequence[] { "MSGID", "securityCode", "indType" }, bMSGID, iCacheObjUID, iIndicatorType);
        }

        return 1;
    }

    /**
     * Returns the MSGID of the cancel request message.
     * 
     * @return the MSGID of the cancel request message
     */
    @Override
    public short getCancelRequestMSGID(short bMSGID) {
        // Every chart, indicator and patch message is cancelled under this one MSGID.
        return 0x03E5;
    }

    /**
     * Method call to return data size of header information of the response.
     * 
     * @param bMSGID
     *            the msg ID
     * @return the number in bytes of header information
     */
    @Override
    public int getHeaderSizeInBytes(short bMSGID) {
        // Patch messages have no header. A chart header of 11 bytes holds the window ID byte, the
        // security code and tick count ints, and the state short that processDataResponse reads
        // (1+4+4+2). Indicator messages add a 4-byte indicator type, making 15.
        return (bMSGID == 0x03DA || bMSGID == 0x03D7) ? 0 : (MDFChartUtilities.isIndicatorMSGID(bMSGID) ? 15 : 11);
    }

    /**
     * Method call to return data size of the request. This data excludes the
     * header and is for the real request only.
     * 
     * @param request
     *            the request being made
     * @return the number in bytes of real request information that will be sent
     *         between client and the data service server
     */
    @Override
    public int getRequestSizeInBytes(short bMSGID, IServiceRequest request) {
        // patch: winID, date, market
        // snapshot: winID, sid, date, numBlock, startTime, endTime, indType
        // active update: winID, sid, indType
        return (bMSGID == 0x03DA || bMSGID == 0x03D7) ? 6
                : (isSnapshotRequest(bMSGID) ? 25
                        : (isActiveUpdateRequest(bMSGID) ? 9 : -1));
    }

    /**
     * Returns whether this data request handler is using shared buffer.
     * 
     * @return true to indicate shared buffer, false to indicate dedicated
     *         buffer
     */
    @Override
    public boolean isUseSharedBuffer(short bMSGID) {
        // This stays false because setUseSharedBuffer ignores its argument.
        return false;
    }

    /**
     * Not supported; this handler always uses a dedicated buffer.
     * 
     * @param bSharedBuffer
     *            true to indicate shared buffer, false to indicate dedicated
     *            buffer
     */
    @Override
    public void setUseSharedBuffer(boolean bSharedBuffer) {
    }

    /**
     * Returns whether this is to support request that can combine more than one
     * object into single data service request
     * 
     * @return false, no support on this
     */
    @Override
    public boolean isSupportBatchSecurityRequest(short bMSGID) {
        // Each request carries exactly one security code, read from the first local UID.
        return false;
    }

    /**
     * Method call to write the actual request data except header for the
     * data service server.
     * 
     * @param serviceObj
     *            the associated client
     * @param mdfCacheEngine
     *            the cache engine
     * @param bMSGID
     *            the msg ID of the request
     * @param bbRequest
     *            the request data sent to the server
     * @param request
     *            the request being made
     * @return 1 if the request is accepted, 5 if the request is skipped
     */
    @Override
    public byte processDataRequest(IMDFClient serviceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbRequest, IServiceRequest request) {
        //
        if (bMSGID == 0x03DA) {
            // Both patch MSGIDs share one writer, which puts the window ID, patch date and market
            // byte: 1+4+1 = 6 bytes, as getRequestSizeInBytes expects.
            return processPatchRequest(mdfCacheEngine, bMSGID, bbRequest, request);
        } else if (bMSGID == 0x03D7) {
            return processPatchRequest(mdfCacheEngine, bMSGID, bbRequest, request);
        }

        // chart message checking
        if (!(request instanceof AAChartMessage)) {
            // Only AAChartMessage requests carry the MDFChartInfo that this path needs, so any
            // other request is skipped with code 5 and nothing is written.
            log("IGNORE", "Not an AAChartMessage");
            return 5;
        }
        //
        AAChartMessage oChartMsg = (AAChartMessage) request;

        // active updates always use window ID 0
        boolean bActiveUpdate = isActiveUpdateRequest(bMSGID);
        // Each snapshot takes a fresh window ID, and processDataResponse uses that ID in its
        // lookup key, so two snapshots of one security stay apart. Live updates all use window 0,
        // which is also the key the snapshot path uses to find the live-update entry it sets to
        // ready.
        byte bWINID = bActiveUpdate ? (byte) 0 : (byte) nextWindowID();
        Object obj = oChartMsg.getInternalState();
        // The caller must attach a prepared MDFChartInfo as internal state; without one the
        // request is skipped with code 5.
        if (obj == null || !(obj instanceof MDFChartInfo)) {
            log("IGNORE", "No internal info for the chart message");
            return 5;
        }
        MDFChartInfo oInfo = (MDFChartInfo) obj;
        // request chart info
        final int iCacheObjUID = super.transformToMDFSecurityCode(request.getLocalRequestUIDSet()[0]);
        final boolean bDataReload = request.isDataReload();
        // This looks for an entry already registered under the same MSGID, window ID, indicator
        // type and security code. It is read before this request registers itself, so it only
        // reflects earlier requests.
        ServiceHandlerBase.ReferencedCountObject oRCObj = (ServiceHandlerBase.ReferencedCountObject) super.getWorkingCacheObjUIDUserObject(bMSGID, bWINID, oInfo.m_iExtra, iCacheObjUID);
        //
        if (bDataReload && oRCObj == null && isSnapshotRequest(bMSGID)) {
            // For a reloaded snapshot with no entry at this key, any older working entry for the
            // same info object is removed under every window ID. Without this, the duplicate check
            // just below would reject the reload.
            super.removeWorkingCacheObjUID(bMSGID, bWINID, null, oInfo);
        }
        // skip a snapshot that is already being fetched under another window ID
        if (oRCObj == null && isSnapshotRequest(bMSGID) && isWorkingUserObject(bMSGID, iCacheObjUID, oInfo.m_iExtra, oInfo)) {
            // isWorkingUserObject finds this info under some other window ID, which means a
            // snapshot for it is already in flight; the new window ID is then not used and code 5
            // is returned.
            log("IGNORE", "Already working for some WINID", bMSGID, bWINID, iCacheObjUID);
            return 5;
        }
        //
        byte bResult = 1;
        if (!isErrorSignal(bResult)) {
            // The request is logged with its fetch mode and range before registration.
            logRequest(bMSGID, bWINID, iCacheObjUID, oInfo);
            // Registration comes before the body is written, so the response, timeout and cancel
            // paths can find the info under the same key.
            super.addWorkingCacheObjUIDs(bMSGID, iCacheObjUID, oInfo.m_iExtra, bWINID, oInfo);
        }
        // The body is written only when no earlier holder of this fetch exists: the entry was
        // missing or its count was below 1.
        if (oRCObj == null || oRCObj.getCount() < 1) {
            // Layout: window ID byte, security code int, then for snapshots the date, block count,
            // start and end ints, then the indicator int. That totals 25 bytes for a snapshot and
            // 9 for a live update, the sizes given by getRequestSizeInBytes.
            bbRequest.put(bWINID);
            bbRequest.putInt(iCacheObjUID);
            if (isSnapshotRequest(bMSGID)) {
                bbRequest.putInt(oInfo.m_iDate);
                bbRequest.putInt(oInfo.m_iNumBlock);
                bbRequest.putInt(oInfo.m_iStartTime);
                bbRequest.putInt(oInfo.m_iEndTime);
            }

            // indicator type
            bbRequest.putInt(oInfo.m_iExtra);

            // snapshot requests are monitored for timeout and progress
            if (isSnapshotRequest(bMSGID)) {
                // The snapshot timeout is 1*60*1000 = 60000 ms; when it fires, processDataTimeout
                // marks the chart ready with the timeout error.
                monitorTimeout(serviceObj, mdfCacheEngine, bMSGID, new int[] { iCacheObjUID }, oInfo.m_iExtra, bWINID, oInfo, 1 * 60 * 1000);
                // Progress handlers from "cb.progress" are attached to the info so that markReady
                // can notify them when the snapshot finishes or times out.
                monitorProgress(serviceObj, mdfCacheEngine, bMSGID, request, oInfo);
            }
            //
            FeedListener M = serviceObj.getSession();
            if (M.accepts(FeedListener.FEED_PARSED)) {
                // The seven names match the fields in the order they were written.
                M.onNotice(bMSGID, new CharSequence[] { "winID", "securityCode", "date", "numBlock", "startTime", "endTime", "indType" }, bWINID,
                        iCacheObjUID, oInfo.m_iDate, oInfo.m_iNumBlock, oInfo.m_iStartTime, oInfo.m_iEndTime, oInfo.m_iExtra);
            }

        } else {
            // the same data is already requested by reference count
            if (request.isDataReload()) {
                // A reloaded live update that is already subscribed goes back to
                // SNAPSHOT_NOT_READY, so pushed ticks are dropped until the next snapshot
                // completes and sets the state to ready again.
                if (bActiveUpdate) {
                    MDFChartInfo oExistingInfo = (MDFChartInfo) super.getWorkingCacheObjUIDUserObject(bMSGID, bWINID, oInfo.m_iExtra,
                            iCacheObjUID);
                    if (oExistingInfo != null) {
                        oExistingInfo.setState(MDFChartInfo.SNAPSHOT_NOT_READY);
                    }
                }
            } else {
                // already fetched snapshot, mark the data ready
                if (isSnapshotRequest(bMSGID)) {
                    // A snapshot that is already held and not reloaded needs no new fetch; its
                    // cached model is simply flagged as data ready.
                    ChartInfoModel<TimedChartInfo> oCMInfo = (ChartInfoModel<TimedChartInfo>) mdfCacheEngine.getCacheBySecurityCode(
                            oInfo.m_bCacheType, iCacheObjUID, oInfo.m_oParam);
                    oCMInfo.setDataReady(true);
                }
            }
            // Both duplicate branches end here with code 5 and write no body.
            log("IGNORE", "Already requesting REFCOUNT:" + oRCObj.getCount(), //
                    bMSGID,
                    bWINID, iCacheObjUID);
            return 5;
        }
        //
        return bResult;
    }

    /**
     * Method call to register the progress handler of the request
     * 
     * @param request
     *            the request object
     * @param oUsr
     *            the request tag
     */
    @Override
    protected final void monitorProgress(IMDFClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, IServiceRequest request, Object oUsr) {
        // The base class registers first; then the request's progress handler, if any, is added to
        // the info.
        super.monitorProgress(oServiceObj, mdfCacheEngine, bMSGID, request, oUsr);
        //
        IServiceRequest.ProgressHandler oPgrHandler = (IServiceRequest.ProgressHandler) request.getGlobalRequestParam("cb.progress");
        // With no "cb.progress" handler, m_vPgrHandler stays null and markReady notifies nobody.
        if (oPgrHandler != null) {
            ((MDFChartInfo) oUsr).add(oPgrHandler);
        }
    }

    /**
     * Found out the last update time of the fetch
     * 
     * @param bMSGID
     *            the msg ID
     * @param iCacheObjUID
     *            security code
     * @param oParam
     *            the request parameter
     * @param bWINID
     *            window id
     * @return last access time of the working chart info if any, otherwise the
     *         value determined by the super class
     */
    @Override
    public long determineLastUpdate(IMDFClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, int iCacheObjUID, Object oParam, byte bWINID) {
        long lLU;
        // Uses the same key as processDataRequest. A working entry answers with its own
        // m_lLastAccess, which its constructor stamps; otherwise the base class decides.
        ServiceHandlerBase.ReferencedCountObject oRCObj = (ServiceHandlerBase.ReferencedCountObject) super.getWorkingCacheObjUIDUserObject(bMSGID, bWINID, oParam, iCacheObjUID);
        if (oRCObj == null) {
            lLU = super.determineLastUpdate(oServiceObj, mdfCacheEngine, bMSGID, iCacheObjUID, oParam, bWINID);
        } else {
            // The cast holds because this handler registers MDFChartInfo objects, which are
            // ReferencedCountObject subclasses.
            MDFChartInfo oInfo = (MDFChartInfo) oRCObj;
            lLU = oInfo.m_lLastAccess;
        }
        return lLU;
    }

    /**
     * Method call to process the data progress update of the data that is in
     * the middle of arriving.
     * 
     * @param oServiceObj
     *            the associated client
     * @param bbHeader
     *            the header information
     * @param bbResponse
     *            the buffer which contains the information received so far.
     * @param request
     *            the request being made
     * @return the signal of the super class
     */
    @Override
    public byte processDataProgressUpdate(IMDFClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbHeader, ByteBuffer bbResponse,
            IServiceRequest request, long lRead, long lTotal) {
        // Passes straight through; chart progress is reported through markReady instead.
        return super.processDataProgressUpdate(oServiceObj, mdfCacheEngine, bMSGID, bbHeader, bbResponse, request, lRead, lTotal);
    }

    /**
     * Method call to handle the timeout of a request. When the super class
     * signals 1, the chart data is marked ready with the no-response error and
     * the progress handlers are notified of the timeout.
     * 
     * @param oServiceObj
     *            the associated client
     * @param oUsr
     *            the user tag that describes the request
     * @return the signal of the super class
     */
    @Override
    public byte processDataTimeout(IMDFClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, int iCacheObjUID, Object oParam,
            byte bWINID, Object oUsr) {
        byte bSignal = super.processDataTimeout(oServiceObj, mdfCacheEngine, bMSGID, iCacheObjUID, oParam, bWINID, oUsr);
        // Only signal 1 from the base class marks the chart ready; any other signal is returned
        // unchanged and leaves the model as it is.
        if (bSignal == 1) {
            MDFChartInfo oInfo = (MDFChartInfo) oUsr;
            // set the complete reason & start signal
            ChartInfoModel<TimedChartInfo> oCMInfo = (ChartInfoModel<TimedChartInfo>) mdfCacheEngine.getCacheBySecurityCode(oInfo.m_bCacheType, iCacheObjUID,
                    oInfo.m_oParam);
            // Complete type 4 makes markReady store the timeout error, set data ready and call
            // onTimeout on each attached handler.
            markReady(oCMInfo, oInfo, ChartErrorKeys.timeoutError, 4);
        }

        return bSignal;
    }

    /**
     * Method call to process the response data. The ticks are processed on the
     * application looper.
     * 
     * @param oServiceObj
     *            the associated client
     * @param bbHeader
     *            the header information for response
     * @param bbResponse
     *            the response data
     * @param oRequest
     *            the request data being made
     * @return 1 if the ticks are dispatched, 2 on error, 3 if the response is
     *         ignored
     */
    @Override
    public byte processDataResponse(IMDFClient oServiceObj, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbHeader, ByteBuffer bbResponse,
            IServiceRequest oRequest) {
        // Patch responses have a header size of 0, so they are decoded from the body alone before
        // the header check below.
        if (bMSGID == 0x03DA) {
            return processPatchResponse(mdfCacheEngine, bMSGID, bbResponse);
        } else if (bMSGID == 0x03D7) {
            return processPatchResponse(mdfCacheEngine, bMSGID, bbResponse);
        }

        // The reserved message is answered with error code 2 without being read.
        if (bMSGID == 0x03E7) {
            return 2;
        }

        // Chart and indicator responses need their header to find the working entry; without one
        // the result is error code 2.
        if (bbHeader == null) {
            super.log("NOHEADER", "No header found - msgID: " + bMSGID);
            return 2;
        }
        // The header is read as window ID, security code, tick count, an indicator type only for
        // indicator messages, and then the state short. This order must match
        // getHeaderSizeInBytes.
        byte bWINID = extractingWindowID(bbHeader);
        int iCacheObjUID = bbHeader.getInt();
        int iNumOfTick = bbHeader.getInt();
        int iIndicatorType = MDFChartUtilities.isIndicatorMSGID(bMSGID) ? bbHeader.getInt() : 0;

        if (iIndicatorType != 0) {
            System.out.println("todo");
        }

        // fillStorageState later decodes the bits of this state word into chart flags and kind.
        short bState = bbHeader.getShort();
        boolean bErrorResp = isErrorMSGID(bMSGID);

        // error responses are looked up under the daily chart snapshot MSGID
        MDFChartInfo oInfo = (MDFChartInfo) super.getWorkingCacheObjUIDUserObject(!bErrorResp ? bMSGID : (short) 0x4344, bWINID, iIndicatorType, iCacheObjUID);
        // A missing entry, for example after processDataCancel or an earlier completing snapshot
        // removed it, makes the response ignorable with code 3.
        if (oInfo == null) {
            super.log("NONEXIST", "Working Context Object does not exist", //
                    bMSGID,
                    bWINID, iCacheObjUID, iIndicatorType, oInfo); //
            return 3;
        } else {
            super.log("WORKING", "User Info", //
                    bMSGID,
                    bWINID, iCacheObjUID, iIndicatorType, oInfo);
        }
        // The cached model is found by the cache type and parameter stored in the info, the same
        // lookup used by the request and timeout paths.
        ChartInfoModel<TimedChartInfo> oCMInfo = (ChartInfoModel<TimedChartInfo>) mdfCacheEngine.getCacheBySecurityCode(oInfo.m_bCacheType, iCacheObjUID,
                oInfo.m_oParam);
        TimedChartInfo oCInfo = oCMInfo.getChartInfo();
        //
        if (bErrorResp) {
            // An error response is looked up under the daily snapshot MSGID; it sets responseError
            // and data ready so readers stop waiting, and returns 2. The working entry is not
            // removed here.
            super.log("ERROR_RESP", "Error response received", (short) 0x4344, bWINID, iCacheObjUID);
            //
            oCMInfo.setLastErrorCode(ChartErrorKeys.responseError);
            oCMInfo.setDataReady(true);
            return 2;
        }

        // The field spec gives the datums per tick (row size) and the bytes per record. Data type
        // 2 means 4-byte datums; anything else means 8-byte datums.
        DataSeries.FieldSpec oFieldSpec = oCInfo.getFieldSpec();
        int iRecordLenPerTick = oFieldSpec.getRowSize();
        int iRecordLenInB = oFieldSpec.getTotalSize();
        int iDatumUnitInPU = oFieldSpec.getDataType() == 2 ? 4 : 8;
        //
        int iExpectedSizeInB = iNumOfTick * iRecordLenInB;
        // error in data
        boolean bErrorData = iExpectedSizeInB != bbResponse.remaining();
        // The payload must match the tick count exactly. For example, 3 ticks of 32-byte records
        // need 96 remaining bytes; 95 or 97 sets invalidDataError, marks the data ready and
        // returns 2.
        if (bErrorData) {
            super.log("ERROR_DATA", "Error data received expected size: " + "<" + iExpectedSizeInB + "> " + "actual <" + bbResponse.remaining()
                    + ">", (short) 0x4344, bWINID, iCacheObjUID);
            //
            oCMInfo.setLastErrorCode(ChartErrorKeys.invalidDataError);
            oCMInfo.setDataReady(true);
            return 2;
        }

        // The model lock is held from the duplicate check until the task is queued; the task takes
        // the same lock before it touches the chart.
        synchronized (oCMInfo.getLock()) {
            boolean b1MinDBDCacheType = is1MinDBDCacheType((short) oInfo.m_bCacheType);
            // For cache types 0x33 and 0x03, a chart that is already ready treats any further
            // block as a duplicate and ignores it with code 3.
            if (b1MinDBDCacheType && oCInfo.isReady()) {
                log("IGNORE", "DUPLICATE BLOCK", bMSGID, bWINID, iCacheObjUID);
                return 3;
            }

            // the data is always wrapped as float
            final IDataSet<ByteBuffer> dsContent = DataSet.Buffer.wrapAsFloat(
                    //
                    bbResponse, 0, 0, //
                    iRecordLenInB / iDatumUnitInPU, iRecordLenInB / iDatumUnitInPU, -992365412,
                    Float.MIN_VALUE, Float.MAX_VALUE, null);

            // The wrapped view above splits each record into iRecordLenInB / iDatumUnitInPU
            // datums; for example, a 32-byte record of 4-byte units gives 8.
            dsContent.setKey("ChartContent");
            dsContent.setPaddingGroupDataType(0, (byte) 1);

            // The boxed indicator type is the registry key used by the zero-tick path and by the
            // task.
            final Integer oParam = oInfo.m_iExtra;

            // no ticks
            if (iNumOfTick <= 0) {
                // A snapshot with no ticks still counts as finished: its entry is removed, the
                // live update is set to ready, state and date range are copied, and the model is
                // marked ready. A live update with no ticks changes nothing.
                if (isSnapshotRequest(bMSGID)) {
                    // the request is complete
                    tryRemoveWorkingCacheUID(bMSGID, bWINID, iCacheObjUID, Integer.valueOf(oInfo.m_iExtra));

                    //
                    final short bActiveUpdateMSGID = convertSnapshotMSGIDToActiveUpdateMSGID(bMSGID);
                    // Only four snapshot IDs map to a live-update ID; the two 5-minute snapshots
                    // give -1, so no live-update entry is set to ready for them.
                    if (bActiveUpdateMSGID != -1) {
                        // setting the snapshot is ready for active update MSGID
                        MDFChartInfo oActiveUpdateInfo = (MDFChartInfo) getWorkingCacheObjUIDUserObject(bActiveUpdateMSGID, (byte) 0, oParam,
                                iCacheObjUID);
                        if (oActiveUpdateInfo != null) {
                            log("SP_READY", "", bMSGID, bWINID, iCacheObjUID);
                            oActiveUpdateInfo.setState(MDFChartInfo.SNAPSHOT_READY);
                        }
                    }
                    // transfer storage state
                    fillStorageState(oCInfo, oInfo, bState);
                    // With no ticks the data set is empty, so the range falls back to the guessed
                    // start and end dates held in the info.
                    fillSnapshotGuessedDateRangeToInfo(oCInfo, oInfo, dsContent, iRecordLenPerTick);

                    //
                    oCMInfo.setDataReady(true);
                }

                // Code 3 is returned for any tick count of zero or less, including a snapshot that
                // completed above.
                log("IGNORE", "ZEROTICK", //
                        bMSGID,
                        bWINID, iCacheObjUID);
                //
                logResponse(bMSGID, bWINID, iCacheObjUID, 0, bState, oCInfo.toString(), iIndicatorType, oInfo.m_iDirection);
                //
                return 3;
            }

            //
            if (oInfo.m_bMode != MDFChartInfo.STREAMING) {
                // transfer storage state
                fillStorageState(oCInfo, oInfo, bState);
                // Non-streaming responses apply their storage state and date range at once under
                // the lock; the task applies the storage state a second time.
                fillSnapshotGuessedDateRangeToInfo(oCInfo, oInfo, dsContent, iRecordLenPerTick);
            }

            // info and handler give the task names for the outer chart info and this handler;
            // inside run, a separate local called oInfo refers to the live-update entry.
            final MDFChartInfo info = oInfo;
            final MDFChartHandler handler = this;

            // process the ticks on the looper
            Application.getInstance().executeTaskOnLooper(new Runnable() {

                // Merges the ticks under the model lock and notifies the session listener. The
                // finally block then logs the operation and, for snapshots, marks the model ready
                // with bType.
                public void run() {
                    // sOp names the merge operation for the final log. bType is 2 for completion
                    // and 8 after an exception. The tick result is -1 to drop, 0 to append and 1
                    // to replace the last row.
                    String sOp = "";
                    byte bType = 2;
                    int iNumberOfActuallyProcessedTick = 0;
                    try {
                        synchronized (oCMInfo.getLock()) {
                            fillStorageState(oCInfo, info, bState);
                            // whether the snapshot is successfully processed
                            if (isSnapshotRequest(bMSGID)) {
                                // The snapshot entry is removed when the task runs, so a later
                                // response under the same key finds nothing and is ignored.
                                handler.tryRemoveWorkingCacheUID(bMSGID, bWINID, iCacheObjUID, oParam);

                                // mark the related active update as snapshot ready
                                final short bActiveUpdateMSGID = convertSnapshotMSGIDToActiveUpdateMSGID(bMSGID);
                                if (bActiveUpdateMSGID != -1) {
                                    MDFChartInfo oInfo = (MDFChartInfo) handler.getWorkingCacheObjUIDUserObject(bActiveUpdateMSGID, (byte) 0, oParam,
                                            iCacheObjUID);
                                    if (oInfo != null) {
                                        oInfo.setState(MDFChartInfo.SNAPSHOT_READY);
                                    }
                                }
                            }

                            // 1 minute data that is not historical: check for ticks before market start
                            if ((is1MinMSGID(bMSGID) || is1MinIndicatorMSGID(bMSGID)) && info.m_bMode != MDFChartInfo.HISTORICAL) {
                                final int iFTS;
                                final int iTTS;
                                final int iTTime;
                                final int iTSTime;

                                // The chart key serves as the trading profile; if it is absent,
                                // the profile is looked up by security code.
                                TradingProfile oTProfile = (TradingProfile) oCInfo.getChartKey();
                                if (oTProfile == null) {
                                    oTProfile = MDFUtilities.getProfileBySecurityCode(iCacheObjUID);
                                }
                                // trim to hour/minutes to compare with the market start time
                                iTTS = dsContent.getDatum2I(0);
                                // The first datum of the first record is the tick timestamp; it is
                                // trimmed before being compared with the profile's raw start time.
                                iTTime = MDFUtilities.trimDateMMDDhhmmTohhmm(iTTS);
                                iTSTime = oTProfile.getRawStartTime(0);

                                boolean bBeforeMarket;
                                // With preopening, a tick exactly at the start time counts as
                                // in-market. Without preopening, it counts as before-market, so
                                // for a start time of 930, a tick at 930 counts as before-market
                                // only when there is no preopening.
                                if (oTProfile.hasPreopening()) {
                                    bBeforeMarket = iTTime < iTSTime ? true : false;
                                } else {
                                    bBeforeMarket = iTTime <= iTSTime ? true : false;
                                }

                                // tick before the market start time
                                if (bBeforeMarket) {
                                    // A before-market tick either starts an empty chart or
                                    // overwrites row 0. The return skips the streaming merge and
                                    // the listener notice, but the finally block still runs and
                                    // marks snapshots ready.
                                    log("SP1_TICK", "Before Market Tick TS " + iTTime + " Market Tick" + iTSTime, //
                                            bMSGID,
                                            bWINID, iCacheObjUID);
                                    //
                                    if (oCInfo.getLength() == 0) {
                                        oCInfo.append(dsContent);
                                        sOp = "BAPPEND";
                                    } else {
                                        // replace the first item
                                        oCInfo.clearViews();
                                        oCInfo.setRow(0, dsContent);
                                        sOp = "BUPDATE";
                                    }
                                    // nothing more to process for this tick
                                    return;

                                } else
                                if (oCInfo.getLength() != 0) {
                                    iFTS = oCInfo.getFirstValue();
                                    MDFUtilities.trimDateMMDDhhmmTohhmm(iFTS);
                                    if (bBeforeMarket) {
                                        log("RV_TICK", "First Tick TS " + iFTS + " Push Tick TTS" + iTTS, //
                                                bMSGID,
                                                bWINID, iCacheObjUID);
                                        // clear the stored ticks
                                        oCInfo.clearViews();
                                        oCInfo.getStore().setLimit(0);
                                        oCInfo.setKind((short) 0);
                                    }
                                }
                            }

                            //
                            if (info.m_bMode == MDFChartInfo.STREAMING && iNumOfTick == 1) {
                                // live update: -1 drop, 0 append, 1 replace the last tick
                                if (info.m_bState != MDFChartInfo.SNAPSHOT_READY) {
                                    // Ticks stay dropped until a snapshot sets this info to
                                    // SNAPSHOT_READY, which keeps live ticks from landing on a
                                    // chart whose snapshot has not arrived yet.
                                    iNumberOfActuallyProcessedTick = -1;
                                    log("DROP_TICK", "Snapshot Not Ready", bMSGID, bWINID, iCacheObjUID);
                                } else
                                // compare the pushed tick with the last one
                                if (!oCInfo.isEmpty() && oCInfo.getLength() != 0) {
                                    // The pushed tick's timestamp is compared with the last stored
                                    // one. With 1001 stored, a pushed 1001 replaces the last row,
                                    // 1002 is appended and 1000 is dropped.
                                    int iTTs = dsContent.getDatum2I(0);
                                    int iLTs = oCInfo.getLastValue();

                                    log("CMP_TICK", "Last Tick TS " + iLTs + " Push Tick TTS" + iTTs, //
                                            bMSGID,
                                            bWINID, iCacheObjUID);
                                    if (iTTs == iLTs) {
                                        iNumberOfActuallyProcessedTick = 1;
                                    } else
                                    if (iTTs > iLTs) {
                                        iNumberOfActuallyProcessedTick = 0;
                                    } else {
                                        log("CMP_TICK", "Last Tick TS " + iLTs + " Push Tick TTS" + iTTs, //
                                                bMSGID,
                                                bWINID, iCacheObjUID);
                                        //
                                        iNumberOfActuallyProcessedTick = -1;
                                    }
                                } else {
                                    log("EMPTY", bMSGID, bWINID, iCacheObjUID);
                                    // An empty chart takes the tick as a plain append.
                                    iNumberOfActuallyProcessedTick = 0;
                                }

                                //
                                if (iNumberOfActuallyProcessedTick == 0) {
                                    sOp = "SAPPEND";
                                    oCInfo.append(dsContent);
                                } else if (iNumberOfActuallyProcessedTick == 1) {
                                    sOp = "SUPDATE";
                                    // replace the existing entry
                                    oCInfo.setRow(oCInfo.getLength() - 1, dsContent);
                                } else {
                                    sOp = "S_TSDROP";
                                }

                                //
                                oCMInfo.setDataReady(true);

                            } else {

                                // handling snapshot
                                handler.fillSnapshotGuessedDateRangeToInfo(oCInfo, info, dsContent, iRecordLenPerTick);
                                // In APPEND mode the block is merged at the tail; otherwise it is
                                // inserted before the stored data.
                                if (info.m_bOp == MDFChartInfo.APPEND) {
                                    byte bOp = 0;
                                    if (!oCInfo.isEmpty() && oCInfo.getLength() != 0) {
                                        int iTTs = dsContent.getDatum2I(0);
                                        int iLTs = oCInfo.getLastValue();
                                        //
                                        if (iLTs == iTTs) {
                                            // replace the last tick with the first pushed one and append the rest
                                            dsContent.setLimit(iRecordLenPerTick);
                                            // If the block starts at the stored last timestamp,
                                            // for example both 1005, its first record replaces the
                                            // last row. The view then moves past that record and
                                            // the rest is appended.
                                            oCInfo.setRow(oCInfo.getLength() - 1, dsContent);
                                            //
                                            dsContent.setOffset(iRecordLenPerTick);
                                            // The limit is reset to the last datum so the records
                                            // after the overlapping one become visible again.
                                            dsContent.setLimit(IDataSet.LAST_DATUM);
                                            int iATs = 0;
                                            if (dsContent.getLength() > 0) {
                                                // iATs is read only for the log message.
                                                iATs = dsContent.getDatum2I(0);
                                            }
                                            bOp = 0;
                                            //
                                            log("ADJUST_TICK", "Last Tick TS " + iLTs + " Push Tick TTS " + iTTs + " Adjusst Tick TTS " + iATs, //
                                                    bMSGID,
                                                    bWINID, iCacheObjUID);
                                        } else
                                        if (iLTs > iTTs) {
                                            // A block starting before the stored last tick is
                                            // dropped as a whole; a newer block keeps bOp 0 and is
                                            // appended.
                                            log("DROP_TICK", "Last Tick TS " + iLTs + " Push Tick TTS" + iTTs, //
                                                    bMSGID,
                                                    bWINID, iCacheObjUID);
                                            bOp = 1;
                                        }
                                    } else {
                                        bOp = 0;
                                    }

                                    if (bOp == 0) {
                                        // After the overlap was removed, a one-record block leaves
                                        // nothing to add and is logged as SP_APDONE.
                                        if (dsContent.getLength() > 0) {
                                            dsContent.getDatum2I(0);
                                            sOp = "SP_APPEND";
                                            oCInfo.addSet(dsContent);
                                        } else {
                                            sOp = "SP_APDONE";
                                        }
                                    } else {
                                        sOp = "SP_DROP";
                                    }
                                } else if (!oCInfo.isEmpty() && oCInfo.getLength() != 0) {
                                    // insert only if the last pushed tick is older than the first stored one
                                    int iTTs = dsContent.getDatum2I((iNumOfTick - 1) * iRecordLenPerTick);
                                    // The pushed block's last tick sits at datum (iNumOfTick-1)
                                    // times the row size; for example, 4 ticks of 6 datums put it
                                    // at datum 18.
                                    int iFTs = oCInfo.getFirstValue();
                                    // The block is inserted only if it ends strictly before the
                                    // first stored tick; any overlap drops the whole block.
                                    if (iFTs > iTTs) {
                                        oCInfo.assignData(dsContent);
                                        sOp = "SP_INSERT";
                                    } else {
                                        sOp = "SP_DROP";
                                    }
                                } else {
                                    // An empty chart takes the whole block as its data.
                                    oCInfo.assignData(dsContent);
                                    sOp = "SP_INSERT";
                                }
                            }

                            if (oCInfo.getLength() == 1) {
                                System.out.println("break");
                            }

                            //
                            FeedListener M = oServiceObj.getSession();
                            if (M.accepts(FeedListener.FEED_PARSED)) {
                                // A snapshot sent to a listener that accepts FEED_SNAPSHOT gets
                                // the whole data set. Otherwise only the first record is unpacked
                                // into named fields, with the security code first.
                                if (isSnapshotRequest(bMSGID) && M.accepts(FeedListener.FEED_SNAPSHOT)) {
                                    M.onMessage(bMSGID, new CharSequence[] { "data" }, dsContent);
                                } else {
                                    int iField = oCMInfo.getChartInfo().getFieldSpec().getFieldCount();
                                    //
                                    CharSequence[] asCS = new CharSequence[iField + 1];
                                    Object[] aoObj = new Object[iField + 1];
                                    int iAccumFieldIdx = 0;
                                    //
                                    aoObj[0] = iCacheObjUID;
                                    asCS[0] = "sid";
                                    // the first field of a record is the transaction time
                                    for (int i = 1; i < aoObj.length; i++) {
                                        asCS[i] = oCMInfo.getChartInfo().getFieldSpec().getFieldName(i - 1);
                                        if (i == 1) {
                                            aoObj[i] = dsContent.getDatum2I(iAccumFieldIdx);
                                        } else {
                                            if (oCMInfo.getChartInfo().getFieldSpec().getFieldType(i - 1) == 3) {
                                                aoObj[i] = dsContent.getDatum2D(iAccumFieldIdx);
                                            } else {
                                                aoObj[i] = dsContent.getDatum2F(iAccumFieldIdx);
                                            }
                                        }
                                        iAccumFieldIdx += oCMInfo.getChartInfo().getFieldSpec().getGroupSize(i - 1);
                                    }
                                    M.onMessage(bMSGID, asCS, aoObj);
                                }
                            }

                            // indicator
                            if (iIndicatorType != 0) {
                                oCMInfo.getChartInfo().printTo(System.err);
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // bType 8 makes markReady call onException, so snapshot waiters are still
                        // released after a failed merge.
                        bType = 8;
                    } finally {
                        // This also runs after the before-market early return, where sOp is
                        // BAPPEND or BUPDATE.
                        log("C-" + sOp, "CacheType: " + info.m_bCacheType + ", hashcode: " + oCMInfo.hashCode());
                        // set it ready
                        if (isSnapshotRequest(bMSGID)) {
                            // Live updates set data ready inside the streaming branch; only
                            // snapshots finish through markReady, with an empty error code.
                            markReady(oCMInfo, info, "", bType);
                        }
                    }
                }
            }); // end of task

            // Code 1 means only that the task was queued; the merge outcome is reported through
            // sOp and the progress handlers.
            return 1;
        } // end of synchronized (oCMInfo.getLock())
    }

    /**
     * Sets the error code and data ready first, then notifies each handler by type: 2 completed, 8
     * exception, 16 fail, 4 timeout. Any other type notifies nobody, and a null handler list is
     * skipped.
     */
    private void markReady(ChartInfoModel<TimedChartInfo> oCMInfo, MDFChartInfo info, CharSequence csErrorCode, int iCompleteType) {
        oCMInfo.setLastErrorCode(csErrorCode);
        oCMInfo.setDataReady(true);

        if (info.m_vPgrHandler != null) {
            for (IServiceRequest.ProgressHandler oPgrHandler : info.m_vPgrHandler) {
                switch (iCompleteType) {
                    case 2:
                        oPgrHandler.onCompleted(info);
                        break;
                    case 8:
                        oPgrHandler.onException(info, null);
                        break;
                    case 16:
                        oPgrHandler.onFail(info, null);
                        break;
                    case 4:
                        oPgrHandler.onTimeout(info, null);
                        break;
                }
            }
        }
    }

    private byte processPatchRequest(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbRequest, IServiceRequest r) {
        // Only MDFPatchChartControlMessage requests are written; anything else is skipped with
        // code 5.
        if (!(r instanceof MDFPatchChartControlMessage)) {
            return 5;
        }
        // Each patch request takes a fresh window ID; the response only logs it.
        byte bWinID = (byte) nextWindowID();
        bbRequest.put(bWinID);
        MDFPatchChartControlMessage oPatchMsg = (MDFPatchChartControlMessage) r;
        bbRequest.putInt(oPatchMsg.getLatestPatchDate());
        int iMarketId = oPatchMsg.getMarketId();
        // The MDF market ID is mapped to the wire code; an unknown ID becomes the byte -1.
        byte bMarketId = convertMDFMarketIDToMarketID(iMarketId);
        bbRequest.put(bMarketId);
        //
        return 1;
    }

    /**
     * Reads the window ID, patch date and market byte, then the security count and codes. An
     * unknown market or a zero date gives 3, and any exception while reading, such as running past
     * the buffer, gives 0.
     */
    private byte processPatchResponse(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
        try {
            byte bWinID = bbResponse.get();
            int iPatchDate = bbResponse.getInt();
            byte bMarketID = bbResponse.get();
            int iMDFMarketID = -1;
            // This reverses convertMDFMarketIDToMarketID: wire 0 becomes MDF 2, 1 becomes 0, 2
            // becomes 1, and 6 and 8 stay the same.
            if (bMarketID == 0) {
                iMDFMarketID = 2;
            } else if (bMarketID == 1) {
                iMDFMarketID = 0;
            } else if (bMarketID == 2) {
                iMDFMarketID = 1;
            } else if (bMarketID == 6) {
                iMDFMarketID = 6;
            } else if (bMarketID == 8) {
                iMDFMarketID = 8;
            }
            if (iMDFMarketID == -1) {
                return 3;
            }
            log("PATCH DATE", iPatchDate + " Market ID:" + iMDFMarketID + " Win ID:" + bWinID);
            byte[] bCacheTypeArray;
            // A zero patch date means there is nothing to patch, so the cache is left untouched.
            if (iPatchDate == 0) {
                return 3;
            }
            // add one day to the patch date
            Calendar oPatchDate = MDFUtilities.convertDateYYYYMMDDToCal(iPatchDate);
            // Calendar moves the date on by one day, carrying over month and year ends, before it
            // is stored.
            oPatchDate.add(Calendar.DATE, +1);
            iPatchDate = MDFUtilities.convertDateToYYYYMMDD(oPatchDate);
            
            //
            String sKeyPrefix;
            // Chart patches use codesFirst with the "Market_" key; indicator patches use
            // codesSecond with "Indicator_".
            if (bMSGID == 0x03DA) {
                bCacheTypeArray = ChartErrorKeys.codesFirst;
                sKeyPrefix = "Market_";
            } else if (bMSGID == 0x03D7) {
                bCacheTypeArray = ChartErrorKeys.codesSecond;
                sKeyPrefix = "Indicator_";
            } else {
                return 3;
            }

            //
            mdfCacheEngine.setLatestPatchDate(sKeyPrefix, iMDFMarketID, iPatchDate);
            //
            int iSecurityCount = bbResponse.getInt();
            final int iCacheTypeLen = bCacheTypeArray.length;
            // Each security is flagged in every cache type of the array; for example, 3 securities
            // and 2 cache types make 6 addPatchingCache calls. Indicator patches read an extra int
            // type per security.
            for (int i = 0; i < iSecurityCount; ++i) {
                int iSecurityCode = bbResponse.getInt();
                int iIndicatorType = bMSGID == 0x03DA ? 0 : bbResponse.getInt();
                log("ADD_PATCH", "", //
                        bMSGID,
                        (byte) 0, iSecurityCode, (iIndicatorType != 0 ? iIndicatorType : null), null);
                for (int j = 0; j < iCacheTypeLen; ++j) {
                    mdfCacheEngine.addPatchingCache(bCacheTypeArray[j], iSecurityCode, (iIndicatorType != 0 ? iIndicatorType : null));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        //
        return 1;
    }

    /**
     * Maps MDF 0 to 1, 2 to 0 and 1 to 2, keeps 6 and 8, and returns -1 for anything else.
     */
    final byte convertMDFMarketIDToMarketID(int iMDFMarketId) {
        return (byte) (iMDFMarketId == 0 ? 1 : iMDFMarketId == 2 ? 0
                : iMDFMarketId == 1 ? 2 : iMDFMarketId == 6 ? 6
                        : iMDFMarketId == 8 ? 8 : -1);
    }

    // ---------------------------------------------------------------------------------------------------
    // STATIC METHOD
    static final boolean isSnapshotRequest(short bMSGID) {
        // 1min, 5min, daily, 1min indicator, 5min indicator, daily indicator
        return (bMSGID == 0x4331 || bMSGID == 0x4335 || bMSGID == 0x4344 || bMSGID == 0x5431 || bMSGID == 0x5435 || bMSGID == 0x5444);
    }

    /**
     * These six live-update IDs get a 9-byte request and always use window ID 0.
     */
    static final boolean isActiveUpdateRequest(short bMSGID) {
        // 1min, 5min, daily, 1min indicator, 5min indicator, daily indicator
        return (bMSGID == 0x5031 || bMSGID == 0x5035 || bMSGID == 0x5044 || bMSGID == 0x7431 || bMSGID == 0x7435 || bMSGID == 0x7444);
    }

    static final boolean is1MinSnapshotMSGID(short bMSGID) {
        // 1min chart and indicator snapshot
        return bMSGID == 0x4331 || bMSGID == 0x5431;
    }

    /**
     * Covers only the chart IDs; the indicator counterparts are in is1MinIndicatorMSGID, and the
     * response task checks both before its market-start test.
     */
    static final boolean is1MinMSGID(short bMSGID) {
        // 1min live update or snapshot
        return bMSGID == 0x5031 || bMSGID == 0x4331;
    }

    static final boolean is1MinIndicatorMSGID(short bMSGID) {
        return bMSGID == 0x7431 || bMSGID == 0x5431;
    }

    /**
     * Cache types for which processDataResponse ignores a block once the chart is ready.
     */
    static final boolean is1MinDBDCacheType(short bCacheType) {
        return bCacheType == 0x33 || bCacheType == 0x03;
    }

    static final boolean isLiveCacheType(short bCacheType) {
        return bCacheType == 0x36 || bCacheType == 0x32;
    }

    static final boolean isErrorMSGID(short bMSGID) {
        // Error responses are looked up under the daily snapshot MSGID rather than their own.
        return bMSGID == MID_ERROR;
    }

    /**
     * Periods 1–3 map to the 1-minute snapshot, 10–14 to 5-minute and 50–56 to daily; anything
     * else gives MID_ERROR. For example, period 12 gives 0x4335.
     */
    static final short convertDataPeriodToMSGID(int iIDataPeriod) {
        return (iIDataPeriod >= 1 && iIDataPeriod <= 3 ? (short) 0x4331 : (iIDataPeriod >= 10 && iIDataPeriod <= 14 ? (short) 0x4335 : (iIDataPeriod >= 50
                && iIDataPeriod <= 56 ? (short) 0x4344 : MID_ERROR)));
    }

    /**
     * Only four snapshot IDs have a live-update counterpart; every other ID gives -1, and callers
     * skip the ready flag in that case.
     */
    static final short convertSnapshotMSGIDToActiveUpdateMSGID(short bMSGID) {
        return (bMSGID == 0x4331 ? (short) 0x5031 : (bMSGID == 0x4344 ? (short) 0x5044 : (bMSGID == 0x5431 ? (short) 0x7431 : (bMSGID == 0x5444 ? (short) 0x7444
                : (short) -1))));
    }

    /**
     * The 1-minute snapshot gives 50 for mode 0 and 51 otherwise, 5-minute gives 53, and daily
     * gives 54 or 55. MID_ERROR gives -1 and any other ID gives -2.
     */
    static final byte convertMSGIDToCacheType(short bMSGID, byte bRequestMode) {
        return (bMSGID == 0x4331 ? (bRequestMode == 0 ? (byte) 50 : (byte) 51) : (bMSGID == 0x4335 ? (byte) 53
                : (bMSGID == 0x4344 ? (bRequestMode == 0 ? (byte) 54 : (byte) 55) : (bMSGID == MID_ERROR ? (byte) -1 : (byte) -2))));
    }

    /**
     * Widens the chart's start and end times to cover both the guessed dates and the received
     * ticks. The group times are set to the guessed dates only.
     */
    final void fillSnapshotGuessedDateRangeToInfo(TimedChartInfo oTCInfo, MDFChartInfo oInfo, IDataSet<?> dsContent, int iNumDatumPerTick) {
        int iFTsInSegment = Integer.MAX_VALUE;
        int iLTsInSegment = Integer.MIN_VALUE;
        int iGuessedFTs = oInfo.m_iGuessedSDate;
        int iGuessedLTs = oInfo.m_iGuessedEDate;
        int iFTS = 0;
        int iLTS = 0;
        int iLen = dsContent.getLength();
        // Data shorter than one tick leaves the sentinels MAX_VALUE and MIN_VALUE, so min and max
        // fall back to the guessed dates. Intraday periods do the same, since only interday
        // periods are trimmed into segments.
        if (iLen != 0 && iLen >= iNumDatumPerTick) {
            // first and last tick timestamps of the received data
            iFTS = dsContent.getDatum2I(0);
            // The last tick starts one row before the end; for example, 3 ticks of 6 datums give
            // length 18 and a last tick at 12.
            iLTS = dsContent.getDatum2I(Math.max(0, iLen - iNumDatumPerTick));
            if (IDataConstants.isInterday(oTCInfo.getPeriod())) {
                iFTsInSegment = MDFUtilities.trimDateYYYYMMDDToYYYMM(iFTS);
                iLTsInSegment = MDFUtilities.trimDateYYYYMMDDToYYYMM(iLTS);
            }
        }
        System.err.printf("FTS %d LTS %d, TFTS %d, TLTS %d GSTS %d GLTS %d\n", Integer.valueOf(iFTS),
                Integer.valueOf(iLTS), Integer.valueOf(iFTsInSegment), Integer.valueOf(iLTsInSegment),
                Integer.valueOf(iGuessedFTs), Integer.valueOf(iGuessedLTs));
        // If the trimmed first tick is below the guessed start, the start moves back to it; if the
        // trimmed last tick is above the guessed end, the end moves forward.
        oTCInfo.updateStartTime(Math.min(iGuessedFTs, iFTsInSegment));
        oTCInfo.updateEndTime(Math.max(iGuessedLTs, iLTsInSegment));
        oTCInfo.updateGroupStartTime(iGuessedFTs);
        oTCInfo.updateGroupEndTime(iGuessedLTs);
    }

    final void fillStorageState(TimedChartInfo oTCInfo, MDFChartInfo oInfo, short bStorageState) {
        // Bit 8 only produces a log entry saying the server has no data.
        if (BitUtilities.isBitSet(bStorageState, 8)) {
            log("NOTAVAIL", "Data not available in server - sid: " + oInfo.m_sStock);
        }
        if (BitUtilities.isBitSet(bStorageState, 4)) {
            // Bit 4 adds flag 4 for a backward fetch and flag 2 otherwise. The whole state word is
            // then stored as the chart kind.
            oTCInfo.addFlag(oInfo.isBackwardFetch() ? (byte) 4 : (byte) 2);
        }
        oTCInfo.setKind(bStorageState);
    }

    final void logRequest(short bMSGID, short bWINID, int iSecurityCode, MDFChartInfo oInfo) {
        // Flattens the info into the detailed logRequest, treating HISTORICAL mode as the
        // historical flag.
        logRequest(bMSGID, bWINID, iSecurityCode, oInfo.m_iDate, oInfo.m_iGuessedSDate, oInfo.m_iNumBlock,
                oInfo.m_iStartTime, oInfo.m_iEndTime, oInfo.m_bCacheType, oInfo.m_bMode == MDFChartInfo.HISTORICAL, oInfo.m_bFetchMode,
                oInfo.m_iExtra);
    }

    final void logRequest(short bMSGID, short bWINID, int iSecurityCode, int iDate, int iGuessedDate, int iNumBlock,
            int iStartTime, int iEndTime, byte bCacheType, boolean bHistorical, byte bFetchMode, int bExFlag) {
        StringBuilder oSb = new StringBuilder();
        // FULL is printed when the fetch mode is FULL or the request is historical; otherwise
        // DELTA.
        oSb.append("MSGID: ").append(bMSGID).append(' ').append("WINID: ").append(bWINID).append(' ')
                .append((bFetchMode == FETCH_MODE_FULL | bHistorical) ? "FULL" : "DELTA").append(' ')
                .append(bHistorical ? "HISTORICAL" : "LIVE").append(' ').append("cacheType:").append(bCacheType)
                .append(' ').append("sid:").append(iSecurityCode).append(" date: ").append(iDate).append(" Gdate: ")
                .append(iGuessedDate).append(" numBlock: ").append(iNumBlock).append(" startTime: ").append(iStartTime)
                .append(" endTime: ").append(iEndTime).append(" exFlag: ").append(bExFlag);
        super.log("FETCH", oSb.toString());
    }

    final void logResponse(short bMSGID, byte bWINID, int iSecurityCode, int iNumTick, short bState, String sExMessage,
            int iIndicatorType, int iDirection) {
        StringBuilder oSb = new StringBuilder();
        // The state word is formatted together with the fetch direction by convertStateToInfo.
        oSb.append("MSGID: ").append(bMSGID).append("WINID: ").append(bWINID).append(' ').append("sid: ")
                .append(iSecurityCode).append(' ').append("numTick: ").append(iNumTick).append(" flag: ")
                .append(convertStateToInfo(iDirection, bState)).append(" indFlag: ").append(iIndicatorType);
        if (sExMessage != null) {
            oSb.append(" exMsg: ").append(sExMessage);
        }
        super.log("RECV", oSb.toString());
    }

    @Override
    public short[] getHandledMsgID() {
        return HANDLED_MSG_ID;
    }

    @Override
    public CharSequence[] getHandledMsgIDNames() {
        return HANDLED_MSG_NAMES;
    }

    // ---------------------------------------------------------------------------------------------------
    // INTERNAL CLASS
    static class MDFChartInfo extends ServiceHandlerBase.ReferencedCountObject {

        static final int RESERVED   = 0x0;

        /**
         * Values of m_bState: live-update entries start NOT_READY and are set to READY when the
         * matching snapshot completes.
         */
        static byte SNAPSHOT_READY  = 0x10;

        static byte SNAPSHOT_NOT_READY = 0x12;

        /**
         * Values of m_bOp: INSERT places a snapshot block before the stored data, and APPEND
         * merges it at the tail.
         */
        static final byte INSERT    = 0x0;

        static final byte APPEND    = 0x1;

        /**
         * Values of m_bMode. HISTORICAL skips the before-market check. STREAMING with exactly one
         * tick takes the live-tick path.
         */
        static final byte HISTORICAL = 0x1;

        static final byte STREAMING = 0x2;

        static final byte LIVE      = 0x0;

        /**
         * Values of m_iDirection, chosen by fill from the block count.
         */
        static final byte FORWARD   = 0x14;

        static final byte BACKWARD  = 0x15;

        //
        String                                    m_sStock                  = "";

        short                                     m_bMSGID                  = 0;

        byte                                      m_bFetchMode              = 0;

        byte                                      m_bMode                   = 0;

        /**
         * Sent as the block count in snapshot requests; it also decides the fetch direction.
         */
        int                                       m_iNumBlock               = 1;

        int                                       m_iDate                   = 0;

        int                                       m_iGuessedSDate           = 0;

        int                                       m_iGuessedEDate           = 0;

        int                                       m_iStartTime              = 0;

        int                                       m_iEndTime                = 0;

        /**
         * Together with m_oParam, selects the cached model through getCacheBySecurityCode;
         * is1MinDBDCacheType tests this value.
         */
        byte                                      m_bCacheType              = 0;

        byte                                      m_bOp                     = 0x1;

        /**
         * The indicator type: it is part of the working-cache key and sent as the last request
         * int, with 0 for plain charts.
         */
        int                                       m_iExtra                  = 0;

        int                                       m_iDirection              = FORWARD;

        /**
         * Read by the streaming path to decide whether pushed ticks are dropped.
         */
        transient byte                            m_bState                  = SNAPSHOT_NOT_READY;

        Object                                    m_oParam                  = null;

        /**
         * Stays null until add is first called; markReady skips notification while it is null.
         */
        List<IServiceRequest.ProgressHandler>     m_vPgrHandler;
        
        /**
         * Stamped by the constructor; determineLastUpdate returns it for a working entry.
         */
        long m_lLastAccess;

        public MDFChartInfo() {
            super(null);
            // The info is its own user object, so registry lookups that return the user object
            // give back this info.
            setUserObject(this);
            m_lLastAccess = System.currentTimeMillis();
        }

        final synchronized byte getState() {
            return m_bState;
        }

        final synchronized void setState(byte bState) {
            this.m_bState = bState;
        }

        /**
         * Creates the list on first use with capacity 2, then appends; the same handler added
         * twice is notified twice.
         */
        void add(IServiceRequest.ProgressHandler oPgrHandler) {
            if (this.m_vPgrHandler == null) {
                this.m_vPgrHandler = new ArrayList<IServiceRequest.ProgressHandler>(2);
            }
            this.m_vPgrHandler.add(oPgrHandler);
        }

        void fillStock(String sStock) {
            this.m_sStock = sStock;
        }

        void fillMSGID(short bMSGID) {
            this.m_bMSGID = bMSGID;
        }

        void fill(byte bOp, byte bCacheType, byte bMode, int iDate, int iNumBlock, int iStartTime, int iEndTime, Object oParam) {
            // The guessed start date defaults to 0.
            fill(bOp, bCacheType, bMode, iDate, 0, iNumBlock, iStartTime, iEndTime, oParam);
        }

        void fill(byte bOp, byte bCacheType, byte bMode, int iDate, int iGSDate, int iNumBlock, int iStartTime, int iEndTime, Object oParam) {
            // The single guessed date serves as both start and end.
            fill(bOp, bCacheType, bMode, iDate, iGSDate, iGSDate, iNumBlock, iStartTime, iEndTime, oParam);
        }

        /**
         * 
         * @param bOp
         * @param bCacheType
         * @param bMode
         * @param iDate
         * @param iGSDate
         *            guessedSDate
         * @param iGEDate
         *            guessedEDate
         * @param iNumBlock
         * @param iStartTime
         * @param iEndTime
         * @param oParam
         */
        void fill(byte bOp, byte bCacheType, byte bMode, int iDate, int iGSDate, int iGEDate, int iNumBlock, int iStartTime, int iEndTime, Object oParam) {
            // Every overload ends here. It sets the fetch mode to DELTA and derives the direction
            // from the block count.
            this.m_bOp = bOp;
            this.m_bCacheType = bCacheType;
            this.m_bFetchMode = FETCH_MODE_DELTA;
            this.m_bMode = bMode;
            this.m_iDate = iDate;
            this.m_iGuessedSDate = iGSDate;
            this.m_iGuessedEDate = iGEDate;
            this.m_iNumBlock = iNumBlock;
            this.m_iStartTime = iStartTime;
            this.m_iEndTime = iEndTime;
            this.m_oParam = oParam;
            // A block count below -1 means a backward fetch; for example, -2 is backward, while -1
            // and 1 are forward.
            this.m_iDirection = (m_iNumBlock < -1) ? BACKWARD : FORWARD;
        }

        boolean isForwardFetch() {
            return (this.m_iDirection == FORWARD);
        }

        boolean isBackwardFetch() {
            return (this.m_iDirection == BACKWARD);
        }

        void fillEx(int iExtraFlag) {
            // Sets the indicator type used as the registry key and request field, so it must be
            // called before the request is processed.
            this.m_iExtra = iExtraFlag;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares operation, cache type, fetch mode, mode, date, block count, start and end.
            // Stock, MSGID, guessed dates, indicator type and state are not compared.
            if (obj == null || !(obj instanceof MDFChartInfo)) {
                return false;
            }
            MDFChartInfo oInfo = (MDFChartInfo) obj;
            return this.m_bOp == oInfo.m_bOp
                    &&
                    this.m_bCacheType == oInfo.m_bCacheType
                    && //
                    this.m_bFetchMode == oInfo.m_bFetchMode
                    && //
                    this.m_bMode == oInfo.m_bMode
                    &&
                    this.m_iDate == oInfo.m_iDate
                    &&
                    this.m_iNumBlock == oInfo.m_iNumBlock //
                    && this.m_iStartTime == oInfo.m_iStartTime //
                    && this.m_iEndTime == oInfo.m_iEndTime;
        }

        @Override
        public int hashCode() {
            // Uses only fields that equals compares, so equal infos hash alike. The products are
            // computed in int and can wrap; a zero block count or start+end of 0 zeroes the second
            // product.
            long lhashCode = (this.m_bOp + 1) * (this.m_bCacheType + 1) * (this.m_bFetchMode + 1) ^ //
                    (this.m_bMode + 1) * (this.m_iDate + 1) * (this.m_iNumBlock) * (this.m_iStartTime + this.m_iEndTime);
            return (int) (lhashCode);
        }

    }

}
