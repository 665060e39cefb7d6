/*
 * Base class for client-side service handlers that hands server responses to worker threads and
 * tracks which requests are still in flight. queueDataResponse runs processDataResponse directly
 * on the client's dispatching pool while the pending count, including the new response, stays
 * below five; after that it puts responses on a priority queue drained by a single worker. Pending
 * requests live in a four-level working set keyed by message ID, cache UID, parameter hash and
 * window ID, whose leaves are reference-counted user objects: subclasses add entries when sending,
 * look them up when responses arrive and remove them when done. monitorTimeout adds entries to a
 * list that a scheduled TimeoutMonitor scans every 1.5 seconds, handing expired ones to
 * processDataTimeout, while completeTimeout takes an entry off that list. Progress callbacks and
 * one-byte window ID helpers complete the request/response cycle.
 */
package com.valletro.data.framework;

import com.valletro.dataManager.IMDFCacheEngine;
import com.valletro.dataManager.IMDFClientBufferPool;
import com.valletro.dataManager.MDFUtilities;
import com.valletro.lang.Function;
import com.valletro.util.Log;
import com.valletro.util.StringUtilities;
import com.google.common.base.Objects;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract class for handling data requests in client side by parsing the
 * response data from server. This class handled all working window ID and
 * working cache ID for different sub class which can be created for different
 * service specifications. Also, window ID is provided to indicate a request
 * chunk. Finally this class provides multiple utility methods to help with
 * coding like fetch security code, generation of windows ID and handled
 * user/cache object identically.
 *
 * @param <S> Class of server session
 */
public abstract class ServiceHandlerBase<S> implements IServiceHandler<S, IServiceRequest> {

    /**
     * The default active update window ID 0.
     * <p/>
     * This window ID is to <em>denote</em> the specialized active update
     * request which is defined by individual service implementation.
     *
     * @see ServiceHandlerBase#fillWindowID(ByteBuffer, byte)
     * @see ServiceHandlerBase#nextWindowID()
     */
    protected static final byte ACTIVE_UPDATE_WINDOW_ID = 0;
    /**
     * When true, registrations and lookups in the working set write ADD-DUP, ADDWSET and GETWSET
     * log lines; the decrement and removal logs are written regardless. The flag is static, so it
     * switches this logging for every handler at once.
     */
    public static boolean DEBUG_HANDLER_LOG = true;
    /**
     * Zero-length result shared by every call of getWorkingCacheObjUIDUserObjects(short, byte)
     * that finds no entries for the message; a zero-length array has no contents to alter.
     */
    private static final Object[] EMPTY = new Object[0];

    /**
     * Entries waiting for TimeoutMonitor. Changes happen under this list's own monitor, and
     * monitorTimeout and completeTimeout also hold m_oControlObjLk, so a new registration cannot
     * slip in between the monitor's emptiness check and its exit.
     */
    protected List<TimeoutEntry> m_vTimeout = new ArrayList<>();
    /**
     * Responses deferred by queueDataResponse once too many are pending. PriorityBlockingQueue
     * grows without bound; 1000 is only its initial capacity. Offers and polls are paired with
     * m_bQueueRunning under m_oQueueControlObjLock.
     */
    protected Queue<Response> m_qResponse = new PriorityBlockingQueue<>(1000);
    /**
     * Future of the most recently submitted queue drainer; only tested for null when deciding
     * whether to start another.
     */
    private Future<?> m_oQueueControlObj;
    /**
     * Future of the current TimeoutMonitor task; monitorTimeout submits a new monitor once this
     * one reports done.
     */
    private Future<?> m_oTimeoutControlObj;
    /**
     * Guards the decision to start a TimeoutMonitor together with the emptiness check the monitor
     * makes before it exits.
     */
    private Object m_oControlObjLk = new Object();
    private Object m_oQueueControlObjLock = new Object();
    /**
     * True from the moment a drainer is submitted until it polls an empty queue. Both changes
     * happen under m_oQueueControlObjLock, so each offer is either seen by the running drainer or
     * finds the flag false and starts a new one.
     */
    private volatile boolean m_bQueueRunning = false;
    /**
     * Number of responses handed to queueDataResponse that have not finished processing, whether
     * they run directly or wait in m_qResponse. It rises by one per call and falls by one per
     * finished response on either path.
     */
    private AtomicInteger m_iWkCount = new AtomicInteger(0);

    /**
     * Runs TimeoutMonitor tasks; created on first use by getDispatchingScheduledThreadPool unless
     * one is injected with setDispatchScheduledThreadPool.
     */
    protected ScheduledThreadPoolExecutor m_tpScheduledWorkers;

    /**
     * Working set layout: message ID -> cache UID -> param2int(parameter) -> window ID ->
     * ReferencedCountObject. The outer map is locked to find, create or drop a message map, and
     * is taken before a message map's lock when both are held.
     * Everything below a message map is guarded by that message map's own lock.
     */
    private final MDFStateMap m_hWorkingSet = new MDFStateMap();
    private final TIntObjectHashMap m_hCancelWorkingSet = new TIntObjectHashMap();

    /**
     * Name used for the logger and as the prefix of every log line written through log().
     */
    private final String m_sName;
    protected Log L;


    /**
     * Falls back to "Handler" when StringUtilities reports the given name empty, so the logger and
     * log prefix always have a name.
     */
    public ServiceHandlerBase(String sName) {
        m_sName = StringUtilities.isEmpty(sName) ? "Handler" : sName;
        L = Log.createLogger(m_sName);
    }

    /**
     * Creates a two-thread scheduled pool on the first call and returns the same pool after that.
     */
    public ScheduledThreadPoolExecutor getDispatchingScheduledThreadPool() {
        if (m_tpScheduledWorkers == null)
            m_tpScheduledWorkers = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(2);
        return m_tpScheduledWorkers;
    }

    /**
     * A null argument is ignored, so an existing pool is never cleared through this setter.
     */
    public void setDispatchScheduledThreadPool(ScheduledThreadPoolExecutor oExecutor) {
        if (oExecutor != null)
            m_tpScheduledWorkers = oExecutor;
    }

    /**
     * True until a pool has been created lazily or injected.
     */
    public boolean isEmptyScheduledThreadPool() {
        return m_tpScheduledWorkers == null;
    }

    // Response processing
    @Override
    public void queueDataResponse(final S oServiceObj,
                                  final IMDFCacheEngine mdfCacheEngine,
                                  final short bMSGID,
                                  final ByteBuffer bbHeader,
                                  final ByteBuffer bbResponse,
                                  final IServiceRequest oRequest,
                                  IMDFClientBufferPool oPool) {
        // Whether the response buffer is returned to the pool is decided per message ID. The
        // direct worker captures this decision; the drainer decides for each response it polls.
        final boolean bUseSharedBuffer = isUseSharedBuffer(bMSGID);
        // The count is raised before the path is chosen, so it includes this response. Example:
        // with four responses still pending, the fifth call sees 5 and is queued instead of run
        // directly.
        int iWkCount = m_iWkCount.incrementAndGet();

        // The service object must implement IServiceClient, otherwise this cast throws
        // ClassCastException before anything is queued.
        ThreadPoolExecutor tpWorker = ((IServiceClient) oServiceObj).getDispatchingThreadPool();
        if (iWkCount < 5) {
            tpWorker.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Direct path: the response is processed on its own pool worker with the
                        // arguments captured at the time of the call.
                        processDataResponse(oServiceObj, mdfCacheEngine, bMSGID,
                                bbHeader, bbResponse, oRequest);
                    } catch (Exception ex) {
                        // Exceptions are printed and swallowed, so the finally block still lowers
                        // the count and recycles the buffer.
                        ex.printStackTrace();
                    } finally {
                        m_iWkCount.decrementAndGet();
                        // The buffer goes back to the pool only after processing ends, so
                        // processDataResponse never reads a buffer that has already been reused.
                        if (bUseSharedBuffer && oPool != null) {
                            oPool.recycle(bbResponse);
                        }
                    }
                }
            });
        } else {
            // Too many busy workers: queue the response and drain it on a single worker
            final Response resp = new Response(oServiceObj, mdfCacheEngine, bMSGID, bbHeader, bbResponse, oRequest, 0);
            final String sName = m_sName;
            // Offering and checking the running flag under the same lock the drainer uses for its
            // final poll means no queued response is left without a drainer.
            synchronized (m_oQueueControlObjLock) {
                m_qResponse.offer(resp);
                L.d("QUEUE", " Queue Response size : %d %s", m_qResponse.size(), Thread.currentThread().toString());
                // A new drainer is started when none was ever submitted or the last one has
                // already stopped; otherwise the running drainer will pick this response up.
                if (m_oQueueControlObj == null || !m_bQueueRunning) {
                    // The flag is set before submitting, so the next caller to take the lock sees
                    // a drainer as running and does not start a second one.
                    m_bQueueRunning = true;
                    m_oQueueControlObj = tpWorker.submit(new Runnable() {

                                @Override
                                public void run() {
                                    L.d("START", "R-QUEUE %s", this);
                                    while (true) {
                                        Response resp = null;
                                        // Polling under the lock pairs with the offer above: an
                                        // empty poll and the clearing of the flag happen together,
                                        // with no producer in between.
                                        synchronized (m_oQueueControlObjLock) {
                                            resp = m_qResponse.poll();
                                            L.d("POLL", "Handler %s Queue %s", sName, this);
                                            if (resp == null) {
                                                L.d("STOP", "Completed processing all response in R-QUEUE %s %s", sName, Thread.currentThread().toString());
                                                // Cleared while still holding the lock, so the next
                                                // offer sees false and submits a fresh drainer.
                                                m_bQueueRunning = false;
                                                return;
                                            }
                                        }
                                        // Processing runs outside the lock, so producers can keep
                                        // offering while a response is handled.
                                        try {
                                            L.d("PROCESS", "R-QUEUE request: MSGID: %d, prior %d", resp.m_bMSGID, resp.m_iPriorityLevel);
                                            processDataResponse(resp.m_oServiceObj, resp.m_mdfCacheEngine, resp.m_bMSGID,
                                                    resp.m_bbHeader, resp.m_bbResponse, resp.m_request);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        } finally {
                                            // One decrement per drained response, matching the
                                            // increment made when it was queued.
                                            m_iWkCount.decrementAndGet();
                                            // On this path the shared-buffer decision is made
                                            // again from each polled response's own message ID
                                            // rather than from the first caller's.
                                            if (isUseSharedBuffer(resp.m_bMSGID) && oPool != null) {
                                                oPool.recycle(resp.m_bbResponse);
                                            }
                                        }
                                    }
                                }
                            }
                    );
                }
            }
        }

    }


    /**
     * Registers one timeout entry for the first UID in aiCacheObjUIDs only; the other UIDs and
     * oUsr are not stored. An empty array throws ArrayIndexOutOfBoundsException before any lock is
     * taken.
     */
    protected final void monitorTimeout(final S oServiceObj,
                                        final IMDFCacheEngine mdfCacheEngine,
                                        short bMSGID,
                                        int[] aiCacheObjUIDs,
                                        Object oParam,
                                        byte bWINID,
                                        Object oUsr,
                                        long lTimeout) {
        final TimeoutEntry e = new TimeoutEntry(oServiceObj,
                mdfCacheEngine,
                bMSGID,
                bWINID,
                aiCacheObjUIDs[0],
                oParam,
                lTimeout);

        synchronized (m_oControlObjLk) {
            // The || short-circuits, so on the first call, while the list is still empty, the
            // future is never dereferenced. An empty list means the previous monitor has exited or
            // is about to, under this same lock.
            if (m_vTimeout.isEmpty() || m_oTimeoutControlObj.isDone()) {
                L.d("TIMEMON", "Starting monitor:" + aiCacheObjUIDs[0]);
                m_oTimeoutControlObj = getDispatchingScheduledThreadPool().submit(new TimeoutMonitor());
            }
            // The lock order, m_oControlObjLk first and then m_vTimeout, matches completeTimeout.
            synchronized (m_vTimeout) {
                m_vTimeout.add(e);
            }
        }

    }


    /**
     * Default last-activity time used by TimeoutMonitor: the current time, so with this default
     * the elapsed time is never positive. Subclasses override it to report when the request last
     * saw data.
     */
    public long determineLastUpdate(S oServiceObj,
                                    IMDFCacheEngine mdfCacheEngine,
                                    short bMSGID,
                                    int iCacheObjUID,
                                    Object oParam,
                                    byte bWINID) {
        return System.currentTimeMillis();
    }

    /**
     * Background task that scans m_vTimeout every 1.5 seconds and exits once the list is empty;
     * monitorTimeout starts a new one when needed.
     */
    private class TimeoutMonitor implements Runnable {

        @Override
        public void run() {
            while (true) {
                // The emptiness check and the return happen while holding m_oControlObjLk, so a
                // monitorTimeout call that follows sees the empty list and starts a fresh monitor.
                synchronized (m_oControlObjLk) {
                    if (m_vTimeout.isEmpty()) {
                        log("TIMEMON", "Rest: No more timeout");
                        return;
                    }
                }

                // The whole pass holds m_vTimeout, so monitorTimeout and completeTimeout wait for
                // it, and processDataTimeout runs under this lock.
                synchronized (m_vTimeout) {
                    Iterator<TimeoutEntry> itr = m_vTimeout.iterator();
                    while (itr.hasNext()) {
                        TimeoutEntry e = itr.next();

                        S oServiceObj = e.m_oServiceObj;
                        IMDFCacheEngine mdfCacheEngine = e.m_mdfCacheEngine;
                        short bMSGID = e.m_bMSGID;
                        int iCacheObjUID = e.m_iCacheObjUID;
                        Object oParam = e.m_oParam;
                        byte bWINID = e.m_bWINID;

                        long lCurrent = System.currentTimeMillis();

                        // The last update is read after lCurrent. With the default it is at least
                        // lCurrent, so with a non-negative timeout an entry leaves only when its
                        // working object disappears. Example with an override: timeout 5000, last
                        // update 10000, current 16000 gives 6000 > 5000, so the entry times out.
                        long lLastAccess = determineLastUpdate(oServiceObj, mdfCacheEngine, bMSGID,
                                iCacheObjUID, oParam, bWINID);
                        log("TIMEMON", "CHECK TIMEOUT: lAccess:" + lLastAccess + ", current: " + lCurrent + " timeout:" + e.m_lTimeout, bMSGID, bWINID, iCacheObjUID);
                        // The lookup uses exactly this message, window, parameter and UID; null
                        // means the request has already been removed from the working set, so the
                        // entry is dropped without a timeout.
                        Object oWorkingObj = getWorkingCacheObjUIDUserObject(bMSGID, bWINID, oParam, iCacheObjUID);
                        if (oWorkingObj == null) {
                            itr.remove();
                        } else if (lCurrent - lLastAccess > e.m_lTimeout) {
                            // Subclasses may override processDataTimeout; it is called with
                            // m_vTimeout locked, so it must not wait on another thread that needs
                            // that list.
                            processDataTimeout(oServiceObj, mdfCacheEngine, bMSGID,
                                    iCacheObjUID, oParam, bWINID, oWorkingObj);
                            itr.remove();
                        }
                    }
                }

                try {
                    // 1500 ms between passes, so a timeout is noticed up to about 1.5 s after it
                    // expires, plus the time of the scan.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt status and ends this monitor. Remaining entries stay
                    // in the list until a later monitorTimeout call sees the finished future and
                    // starts a new monitor.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Default timeout action: drops one reference to the window entry. It returns 1 when the entry
     * was removed and 5 when it was not.
     */
    public byte processDataTimeout(S oServiceObj,
                                   IMDFCacheEngine mdfCacheEngine,
                                   short bMSGID,
                                   int iCacheObjUID,
                                   Object oParam,
                                   byte bWINID,
                                   Object oUsr) {
        int iResult;
        // The bTry=false path decrements the count for real. Example: with a count of 2 the count
        // drops to 1, the entry stays, the result is false and this method returns 5.
        boolean bSuccess = tryRemoveWorkingCacheUID(bMSGID, bWINID, iCacheObjUID, oParam);
        // 1: the request expired and was removed, 5: the request was no longer working
        if (bSuccess) {
            log("TIMEOUT", "Expired Request", bMSGID, bWINID, iCacheObjUID, oUsr);
            iResult = 1;
        } else {
            log("NOTIMEOUT", "Already done", bMSGID, bWINID, iCacheObjUID, oUsr);
            iResult = 5;
        }
        return (byte) iResult;
    }

    /**
     * Builds a probe entry for removal. TimeoutEntry.equals compares message, window, UID and
     * parameter by reference, ignoring service object, engine and timeout, so the -1 here never
     * matters and oParam must be the same instance that was registered.
     */
    protected final void completeTimeout(final S oServiceObj,
                                         final IMDFCacheEngine mdfCacheEngine,
                                         short bMSGID,
                                         int iCacheObjUID,
                                         Object oParam,
                                         byte bWINID) {
        TimeoutEntry e = new TimeoutEntry(oServiceObj,
                mdfCacheEngine,
                bMSGID,
                bWINID,
                iCacheObjUID,
                oParam,
                -1);

        synchronized (m_oControlObjLk) {
            synchronized (m_vTimeout) {
                // ArrayList.remove drops only the first equal entry, so an entry registered twice
                // needs two calls.
                m_vTimeout.remove(e);
            }
        }
    }

    // Progress Monitoring ------------------------------------------------------------------------
    protected void monitorProgress(S mdfClient,
                                   IMDFCacheEngine mdfCacheEngine,
                                   short bMSGID,
                                   IServiceRequest request,
                                   Object requestTag) {
        // The progress handler is taken from the request's global parameter "cb.progress"; a value
        // of any other type makes this cast throw.
        IServiceRequest.ProgressHandler oPgrHandler = (IServiceRequest.ProgressHandler) request.getGlobalRequestParam("cb.progress");
        if (oPgrHandler != null) {
            oPgrHandler.onInit(requestTag);
        }
    }

    @Override
    public byte processDataProgressUpdate(S mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbHeader, ByteBuffer bbResponse, IServiceRequest request, long lRead, long lTotal) {
        // The default reports 1 and ignores the read and total byte counts; subclasses override it
        // to forward progress.
        return 1;
    }

    protected final void completeProgress(S mdfClient,
                                          IMDFCacheEngine mdfCacheEngine,
                                          short bMSGID,
                                          IServiceRequest request,
                                          Object requestTag) {
        // Same "cb.progress" lookup as monitorProgress; nothing happens when the request carries
        // no handler.
        IServiceRequest.ProgressHandler oPgrHandler = (IServiceRequest.ProgressHandler) request.getGlobalRequestParam("cb.progress");
        if (oPgrHandler != null) {
            oPgrHandler.onCompleted(requestTag);
        }
    }

    protected final void failProgress(S mdfClient,
                                      IMDFCacheEngine mdfCacheEngine,
                                      short bMSGID,
                                      IServiceRequest request,
                                      Object requestTag,
                                      Exception ex) {
        // Passes the failure to the handler with the same tag that monitorProgress used for
        // onInit.
        IServiceRequest.ProgressHandler oPgrHandler = (IServiceRequest.ProgressHandler) request.getGlobalRequestParam("cb.progress");
        if (oPgrHandler != null) {
            oPgrHandler.onFail(requestTag, ex);
        }
    }

    // MSG Working Set Register Handler

    protected final int getWorkingSetSize(short bMSGID, int iCacheObjUID, Object oParam) {
        // Counts the window entries registered for one message, UID and parameter; 0 when any
        // level is missing. The outer lock is released before the message map's lock is taken.
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            if (m_hWorkingSet == null) {
                return 0;
            }
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return 0;
            }
        }
        synchronized (hMSGID) {
            TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
            if (hSID == null) {
                return 0;
            }

            TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(param2int(oParam));
            if (hPID == null) {
                return 0;
            }
            return hPID.size();
        }
    }

    /**
     * Mark the code as working in this handler.
     * <p/>
     * If similar code has been assigned, only its reference count is incremented.
     *
     * @param bMSGID       the message ID or type
     * @param iCacheObjUID the cache unique ID partially representing handled request
     * @param oParam       the parameter to identify the cache set to which cache unique ID and window ID scoped.
     * @param bWINID       the partial requesting operation representing the window id
     * @param oUsr         the user object related to the handled request
     * @return the call cache unique IDs for further reference use. As similar code has been processed before, added piece of code will be returned.
     */
    protected final int[] addWorkingCacheObjUIDs(short bMSGID,
                                                 int iCacheObjUID,
                                                 Object oParam,
                                                 byte bWINID,
                                                 Object oUsr) {
        // Wraps the single UID in a one-element array so the array overload applies the same
        // reference counting.
        return addWorkingCacheObjUIDs(bMSGID, new int[]
                        {
                                iCacheObjUID
                        },
                oParam, bWINID, oUsr);
    }

    /**
     * Mark a set of cache unique ID as working code in this handler
     * <p/>
     * If similar code has been assigned, only its reference count is incremented.
     *
     * @param bMSGID        the message ID or type
     * @param aiCacheObjUID the cache related unique IDs for mapping purpose
     * @param oParam        the parameter to identify the cache set to which cache unique ID and window ID scoped.
     * @param bWINID        the partial requesting operation representing the window id
     * @param oUsr          the user object related to the handled request
     * @return the call cache unique IDs for further reference use. As similar code has been processed before, added pieces of code will be returned.
     */
    protected final int[] addWorkingCacheObjUIDs(short bMSGID,
                                                 int[] aiCacheObjUID,
                                                 Object oParam,
                                                 byte bWINID,
                                                 Object oUsr) {
        // Delegates with a timeout of -1.
        return addWorkingCacheObjUIDs(bMSGID, aiCacheObjUID, oParam, bWINID, oUsr, -1);
    }


    /**
     * Registers or re-references the entry at window bWINID for each UID. When the message map was
     * non-empty on entry, it returns only UIDs that had no entry yet. Example: UIDs {7, 9} where 7
     * already has window 3 gives {9}.
     */
    protected final int[] addWorkingCacheObjUIDs(short bMSGID,
                                                 int[] aiCacheObjUIDs,
                                                 Object oParam,
                                                 byte bWINID,
                                                 Object oUsr,
                                                 long lTimeout) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            // Creates the message map if it is absent, so a first registration sees it empty
            // below. The outer lock stays held until the registration is written, so the map
            // cannot be dropped from the working set in between.
            hMSGID = getAndPutIfAbsent(bMSGID);

        synchronized (hMSGID) {
            int iNewCount = 0;
            int[] aiTempCacheObjUIDs = null;
            // Emptiness is sampled once before the loop; it decides whether the result is filtered
            // or the input array is returned unchanged.
            boolean bIsEmptyMSGIDMap = hMSGID.isEmpty();
            if (!bIsEmptyMSGIDMap)
                aiTempCacheObjUIDs = new int[aiCacheObjUIDs.length];
            for (int i = 0, iLen = aiCacheObjUIDs.length; i < iLen; i++) {
                int iCacheObjUID = aiCacheObjUIDs[i];

                // Creates the UID and parameter levels as needed; param2int maps a null parameter
                // to 0.
                TIntObjectHashMap hSID = getAndPutIfAbsent(hMSGID, iCacheObjUID);
                TIntObjectHashMap hPID = getAndPutIfAbsent(hSID, param2int(oParam));

                ReferencedCountObject oRCObj = (ReferencedCountObject) hPID.get(bWINID);
                // An existing entry only gains a reference. The user object stored the first time
                // stays, so this call's oUsr is not recorded.
                if (oRCObj != null) {
                    oRCObj.increment();
                    if (DEBUG_HANDLER_LOG) {
                        log("ADD-DUP", "RefCount:" + oRCObj.getCount(), bMSGID, bWINID, aiCacheObjUIDs[i], oParam, oUsr);
                    }
                } else {
                    if (!bIsEmptyMSGIDMap) {
                        aiTempCacheObjUIDs[iNewCount++] = aiCacheObjUIDs[i];
                    }
                    // A ReferencedCountObject passed as the user object is stored as is, so one
                    // instance can be shared by several UIDs and gains one reference per UID.
                    if (oUsr instanceof ReferencedCountObject) {
                        oRCObj = (ReferencedCountObject) oUsr;
                    } else {
                        oRCObj = new ReferencedCountObject(oUsr);
                        // A null user object becomes a self reference, so lookups return the
                        // counter instead of null and TimeoutMonitor still treats the request as
                        // working.
                        if (oUsr == null)
                            oRCObj.setUserObject(oRCObj);
                    }
                    // A new counter starts at 1; a passed-in counter keeps any earlier count and
                    // gains one more.
                    oRCObj.increment();
                    if (DEBUG_HANDLER_LOG) {
                        log("ADDWSET", "RefCount:" + oRCObj.getCount(), bMSGID, bWINID, aiCacheObjUIDs[i], oParam, oUsr);
                    }
                    hPID.put(bWINID, oRCObj);
                }
            }
            // Shrinks the result to the UIDs that got a new entry.
            if (!bIsEmptyMSGIDMap) {
                aiCacheObjUIDs = new int[iNewCount];
                System.arraycopy(aiTempCacheObjUIDs, 0, aiCacheObjUIDs, 0, iNewCount);
            }
        }
        }
        // When the message map was empty on entry, this is the caller's own array, listing every
        // UID.
        return aiCacheObjUIDs;
    }

    /**
     * Adds a reference to every window entry, in the null-parameter bucket of each UID, whose user
     * object equals oUsr. Missing UID and parameter levels are created empty along the way.
     */
    public int[] addWorkingRefCount(short bMSGID,
                                    int[] aiCacheObjUIDs,
                                    Object oUsr) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = getAndPutIfAbsent(bMSGID);
        }
        synchronized (hMSGID) {
            int iNewCount = 0;
            int[] aiTempCacheObjUIDs = null;
            boolean bIsEmptyMSGIDMap = hMSGID.isEmpty();
            if (!bIsEmptyMSGIDMap)
                aiTempCacheObjUIDs = new int[aiCacheObjUIDs.length];
            for (int i = 0, iLen = aiCacheObjUIDs.length; i < iLen; i++) {
                int iCacheObjUID = aiCacheObjUIDs[i];

                TIntObjectHashMap hSID = getAndPutIfAbsent(hMSGID, iCacheObjUID);
                // Integer 0 hashes to 0, the same key param2int gives a null parameter, so this
                // bucket is the one used by registrations without a parameter.
                TIntObjectHashMap hPID = getAndPutIfAbsent(hSID, param2int(0));

                // Every window in the bucket is checked, so all matching entries gain a reference,
                // not just the first.
                int[] aiPIDKeys = hPID.keys();
                for (int j = 0, aiPIDLen = aiPIDKeys.length; j < aiPIDLen; j++) {
                    ReferencedCountObject oRCObj = (ReferencedCountObject) hPID.get(aiPIDKeys[j]);
                    // A null stored user object makes equals throw NullPointerException, which is
                    // printed and skipped for that window.
                    try {
                        if (oRCObj.m_oUsrObj.equals(oUsr)) {
                            oRCObj.increment();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Nothing in the loop adds to iNewCount, so a non-empty message map yields a
            // zero-length array, while an empty one returns the input array.
            if (!bIsEmptyMSGIDMap) {
                aiCacheObjUIDs = new int[iNewCount];
                System.arraycopy(aiTempCacheObjUIDs, 0, aiCacheObjUIDs, 0, iNewCount);
            }
        }
        return aiCacheObjUIDs;
    }


    protected final boolean isWorkingUserObject(short bMSGID,
                                                int iCacheObjUID,
                                                Object oParam,
                                                Object oUsr) {
        // Delegates with no comparator, so matching falls back to equals.
        return isWorkingUserObject(bMSGID, iCacheObjUID, oParam, oUsr, null);
    }

    /**
     * True when any window entry under the message, UID and parameter holds a matching user
     * object; the comparator receives the caller's object first.
     */
    protected final boolean isWorkingUserObject(short bMSGID,
                                                int iCacheObjUID,
                                                Object oParam,
                                                Object oUsr,
                                                Comparator oComparator) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            if (m_hWorkingSet == null) {
                return false;
            }
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return false;
            }
        }
        synchronized (hMSGID) {
            TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
            if (hSID == null) {
                return false;
            }
            TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(param2int(oParam));
            if (hPID == null) {
                return false;
            }
            // getValues copies the counters, so the loop reads a snapshot of the window entries.
            Object[] aContextObj = hPID.getValues();
            for (int i = 0, iLen = aContextObj.length; i < iLen; i++) {
                Object oCmpUsr = ((ReferencedCountObject) aContextObj[i]).m_oUsrObj;
                if (oComparator != null) {
                    if (oComparator.compare(oUsr, oCmpUsr) == 0) {
                        return true;
                    }
                } else {
                    // Without a comparator, oUsr.equals is called, so oUsr must not be null.
                    if (oUsr.equals(oCmpUsr)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * True only when the exact window key exists under the message, UID and parameter; the
     * counter's value is not checked.
     */
    protected final boolean isWorkingCacheObjUID(short bMSGID,
                                                 byte bWINID,
                                                 int iCacheObjUID,
                                                 Object oParam) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            if (m_hWorkingSet == null) {
                return false;
            }
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return false;
            }
        }
        synchronized (hMSGID) {
            TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
            if (hSID == null) {
                return false;
            }

            TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(param2int(oParam));
            if (hPID == null) {
                return false;
            }
            return hPID.containsKey(bWINID);
        }
    }


    /**
     * Remove the marked code in the subscribing window ID.
     *
     * @param bMSGID       the message ID or type
     * @param iCacheObjUID the cache unique ID for the request
     * @param bWINID       the partial requesting operation representing the window id.
     * @return true if existed marked code is found and removed in the subscribing window ID as specified
     */
    protected final boolean tryRemoveWorkingCacheUID(short bMSGID,
                                                     byte bWINID,
                                                     int iCacheObjUID) {
        // Uses the null-parameter bucket.
        return tryRemoveWorkingCacheUID(bMSGID, bWINID, iCacheObjUID, null);
    }

    protected final boolean tryRemoveWorkingCacheUID(short bMSGID,
                                                     byte bWINID,
                                                     int iCacheObjUID,
                                                     Object oParam) {
        // Passes bTry=false, so this is a real decrement: the entry disappears only when its count
        // reaches zero.
        int[] aiSet = removeWorkingCacheObjUIDs(bMSGID, bWINID, new int[]
                {
                        iCacheObjUID
                }, oParam, false);
        // True only when the UID's entry was actually removed by this call.
        return aiSet != null && aiSet.length != 0;
    }

    /**
     * Lowers the count at bWINID for each UID and reports the UIDs whose count reaches zero. With
     * bTry=true nothing changes; it reports which UIDs a real call would remove.
     */
    protected int[] removeWorkingCacheObjUIDs(short bMSGID, byte bWINID, int[] aiCacheObjUIDs, Object oParam, boolean bTry) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return new int[0];
            }
            // An empty message map has nothing to remove, so the caller gets a zero-length array.
            if (hMSGID.isEmpty()) {
                return new int[0];
            }
        }
        synchronized (hMSGID) {
            int iNewCount = 0;
            int[] aiTempCacheObjUIDs = null;
            // Checked again under the message lock because the map may have emptied after the
            // outer lock was released; with no UID levels left, the loop below skips every UID.
            boolean bIsEmptyMSGIDMap = hMSGID.isEmpty();
            if (!bIsEmptyMSGIDMap)
                aiTempCacheObjUIDs = new int[aiCacheObjUIDs.length];
            for (int i = 0, iLen = aiCacheObjUIDs.length; i < iLen; i++) {
                int iCacheObjUID = aiCacheObjUIDs[i];

                TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
                if (hSID == null)
                    continue;

                int iPID = param2int(oParam);
                TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(iPID);
                if (hPID == null) {
                    continue;
                }

                ReferencedCountObject oRCObj = (ReferencedCountObject) hPID.get(bWINID);
                if (oRCObj != null) {
                    int iRCount = 0;
                    // A real decrement changes the counter; tryDecrement only computes the value
                    // it would reach.
                    if (!bTry) {
                        iRCount = oRCObj.decrement();
                        log("DECREWSET", "RefCount:" + oRCObj.getCount(), bMSGID,
                                bWINID, iCacheObjUID, oParam, oRCObj);
                    } else {
                        iRCount = oRCObj.tryDecrement();
                    }
                    // Zero or below means no references remain, for example a count of 1
                    // decremented once.
                    if (iRCount <= 0) {
                        if (!bTry) {
                            // Removal prunes upward: an empty window map drops its parameter key,
                            // and an empty parameter map drops its UID.
                            hPID.remove(bWINID);
                            log("REMOVEWSET", "RefCount:" + oRCObj.getCount(), bMSGID,
                                    bWINID, iCacheObjUID, oParam, oRCObj);
                            if (hPID.isEmpty())
                                hSID.remove(iPID);
                            if (hSID.isEmpty())
                                hMSGID.remove(iCacheObjUID);
                        }
                        // Both modes list the UID, so a trial call gives the same result a real
                        // call would.
                        aiTempCacheObjUIDs[iNewCount++] = iCacheObjUID;
                    }
                }
            }
            if (!bIsEmptyMSGIDMap) {
                aiCacheObjUIDs = new int[iNewCount];
                System.arraycopy(aiTempCacheObjUIDs, 0, aiCacheObjUIDs, 0, iNewCount);
            }
        }
        // The outer lock is taken before the message lock, the same order as registration. The
        // identity check avoids dropping a message map that another thread created after this one
        // was removed.
        synchronized (m_hWorkingSet) {
            synchronized (hMSGID) {
                if (hMSGID.isEmpty() && m_hWorkingSet.get(bMSGID) == hMSGID) {
                    m_hWorkingSet.remove(bMSGID);
                }
            }
        }

        return aiCacheObjUIDs;
    }

    /**
     * Uses the null-parameter bucket.
     */
    public boolean tryRemoveWorkingUserObject(short bMSGID,
                                              int iCacheObjUID,
                                              Object oUser,
                                              Comparator oCmp) {
        return tryRemoveWorkingUserObject(bMSGID, iCacheObjUID, null, oUser, oCmp);
    }

    /**
     * Lowers the count of entries whose user object matches and returns true once one reaches zero
     * and is removed. The message map stays in the outer map even when it becomes empty.
     */
    public boolean tryRemoveWorkingUserObject(short bMSGID,
                                              int iCacheObjUID,
                                              Object oParam,
                                              Object oUser,
                                              Comparator oCmp) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return false;
            }
            if (hMSGID.isEmpty()) {
                return false;
            }
        }
        synchronized (hMSGID) {
            TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
            if (hSID == null) {
                return false;
            }
            TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(param2int(oParam));
            if (hPID == null) {
                return false;
            }
            // keys() copies the window keys, so removing an entry inside the loop does not disturb
            // the iteration.
            int[] aKeys = hPID.keys();
            for (int i = 0; i < aKeys.length; i++) {
                ReferencedCountObject oRCObj = (ReferencedCountObject) hPID.get(aKeys[i]);
                if (oRCObj.m_oUsrObj != null) {
                    // Here the comparator receives the stored object first, the reverse of
                    // isWorkingUserObject.
                    if ((oCmp == null && oRCObj.m_oUsrObj.equals(oUser)) ||
                            (oCmp != null && oCmp.compare(oRCObj.m_oUsrObj, oUser) == 0)) {
                        int iPID = param2int(oParam);
                        // If the count stays above zero the loop goes on, so later windows with a
                        // matching user object also lose a reference.
                        int iRCount = oRCObj.decrement();
                        if (iRCount <= 0) {
                            hPID.remove(aKeys[i]);
                            if (hPID.isEmpty())
                                hSID.remove(iPID);
                            if (hSID.isEmpty())
                                hMSGID.remove(iCacheObjUID);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }


    /**
     * Clears every UID of the message regardless of reference counts. The empty message map stays
     * registered, and the result is -1 in every case.
     */
    protected final int removeWorkingCacheUID(short bMSGID) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return -1;
            }
            if (hMSGID.isEmpty()) {
                return -1;
            }
        }
        synchronized (hMSGID) {
            hMSGID.clear();
        }
        return -1;
    }


    /**
     * Removes the first window entry whose user object equals oUsr, ignoring its reference count,
     * and returns that window ID, or -1 when none matches.
     */
    protected final int removeWorkingCacheObjUID(short bMSGID, int iCacheObjUID, Object oParam, Object oUsr) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return -1;
            }

            if (hMSGID.isEmpty()) {
                return -1;
            }
        }
        synchronized (hMSGID) {
            TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
            if (hSID == null) {
                return -1;
            }
            TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(param2int(oParam));
            if (hPID == null) {
                return -1;
            }
            int[] aiPIDKeys = hPID.keys();
            Object[] aoPIDObj = hPID.getValues();
            for (int j = 0, iPIDLen = aiPIDKeys.length; j < iPIDLen; j++) {
                ReferencedCountObject oRCObj = (ReferencedCountObject) aoPIDObj[j];
                // A stored null user object makes equals throw NullPointerException.
                if (oRCObj.m_oUsrObj.equals(oUsr)) {
                    log("REMOVEWSET", "", bMSGID, (byte) aiPIDKeys[j], iCacheObjUID);
                    hPID.remove(aiPIDKeys[j]);
                    if (hPID.isEmpty())
                        hSID.remove(param2int(oParam));
                    if (hSID.isEmpty())
                        hMSGID.remove(iCacheObjUID);
                    // The window key is returned widened from its byte value, so a window ID of -1
                    // cannot be told apart from no match.
                    return aiPIDKeys[j];
                }
            }
            return -1;
        }
    }


    /**
     * Empties the parameter levels under one UID without touching counters; the empty UID map
     * stays in the message map.
     */
    protected final void clearAllWorkingCacheUID(short bMSGID, int iCacheObjUID) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return;
            }

            if (hMSGID.isEmpty()) {
                return;
            }
        }

        synchronized (hMSGID) {
            boolean bIsEmptyMSGIDMap = hMSGID.isEmpty();
            if (!bIsEmptyMSGIDMap) {
                TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
                if (hSID != null) {
                    log("CR_WSET", "",
                            bMSGID, (byte) -1, iCacheObjUID);
                    hSID.clear();
                }
            }
        }
    }

    /**
     * Treats the security code as the cache UID and uses the null-parameter bucket; null when
     * nothing is registered.
     */
    protected final Object getWorkingSecurityCodeUserObject(short bMSGID, byte bWINID, int iSecurityCode) {
        Object[] aoWorkingObj = getWorkingCacheObjUIDUserObjects(bMSGID, bWINID, null, iSecurityCode);
        return (aoWorkingObj != null && aoWorkingObj.length > 0) ? aoWorkingObj[0] : null;
    }

    /**
     * Returns the first user object found, or null when the message map is missing or empty or the
     * window has no entry.
     */
    protected final Object getWorkingCacheObjUIDUserObject(short bMSGID, byte bWINID, Object oParam, int iCacheObjUID) {
        Object[] aoWorkingObj = getWorkingCacheObjUIDUserObjects(bMSGID, bWINID, oParam, iCacheObjUID);
        return (aoWorkingObj != null && aoWorkingObj.length > 0) ? aoWorkingObj[0] : null;
    }

    /**
     * Null when the message map is missing or empty. Otherwise it returns the user objects at
     * bWINID in argument order; UIDs without an entry are skipped, so positions do not line up
     * with the input.
     */
    protected final Object[] getWorkingCacheObjUIDUserObjects(short bMSGID, byte bWINID, Object oParam, int... aiCacheObjUIDs) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return null;
            }
            if (hMSGID.isEmpty()) {
                return null;
            }
        }
        synchronized (hMSGID) {
            int iLen = aiCacheObjUIDs.length;
            // iLen / 2 is only the initial capacity; the list grows as needed.
            List<Object> vList = new ArrayList<Object>(iLen / 2);
            for (int i = 0; i < iLen; i++) {
                int iCacheObjUID = aiCacheObjUIDs[i];
                TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
                if (hSID != null) {
                    TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(param2int(oParam));
                    if (hPID != null) {
                        ReferencedCountObject oRCObj = (ReferencedCountObject) hPID.get(bWINID);
                        if (oRCObj != null) {
                            if (DEBUG_HANDLER_LOG) {
                                log("GETWSET", "", bMSGID, bWINID, iCacheObjUID, oParam, oRCObj);
                            }
                            vList.add(oRCObj.m_oUsrObj);
                        }
                    }
                }
            }
            return vList.toArray(new Object[0]);
        }
    }

    /**
     * Collects the user objects of every window under each UID's parameter bucket; null when the
     * message map is missing or empty.
     */
    protected final Object[] getWorkingCacheObjUIDUserObjects(short bMSGID, int[] aiCacheObjUIDs, Object oParam) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return null;
            }

            if (hMSGID.isEmpty()) {
                return null;
            }
        }

        synchronized (hMSGID) {
            int iLen = aiCacheObjUIDs.length;
            List<Object> vList = new ArrayList<Object>(iLen);

            for (int i = 0; i < iLen; i++) {
                int iCacheObjUID = aiCacheObjUIDs[i];
                TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
                if (hSID != null) {
                    TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(param2int(oParam));
                    if (hPID != null) {
                        int[] aKeys = hPID.keys();
                        for (int j = 0; j < aKeys.length; j++) {
                            ReferencedCountObject oRCObj = (ReferencedCountObject) hPID.get(aKeys[j]);
                            // A null-user registration stored its counter as the user object, so
                            // the counter itself appears in the result.
                            vList.add(oRCObj.m_oUsrObj);
                        }
                    }
                }
            }
            return vList.toArray(new Object[0]);
        }
    }

    /**
     * Scans every UID and parameter of the message for entries at bWINID; returns EMPTY when the
     * message map is missing or empty.
     */
    protected final Object[] getWorkingCacheObjUIDUserObjects(short bMSGID, byte bWINID) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return EMPTY;
            }

            if (hMSGID.isEmpty()) {
                return EMPTY;
            }
        }

        synchronized (hMSGID) {
            int[] aiSIDKeys = hMSGID.keys();
            List<Object> vList = new ArrayList<Object>(aiSIDKeys.length);

            for (int i = 0; i < aiSIDKeys.length; i++) {
                TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(aiSIDKeys[i]);
                if (hSID != null) {
                    int[] aiPIDKeys = hSID.keys();
                    for (int j = 0; j < aiPIDKeys.length; j++) {
                        TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(aiPIDKeys[j]);
                        if (hPID != null) {
                            int[] aiWINIDKeys = hPID.keys();
                            for (int k = 0; k < aiWINIDKeys.length; k++) {
                                ReferencedCountObject oRCObj = (ReferencedCountObject) hPID.get(aiWINIDKeys[k]);
                                // Keys are stored as the widened byte value, so comparing against
                                // (int) bWINID also matches negative window IDs.
                                if (aiWINIDKeys[k] == (int) bWINID) {
                                    vList.add(oRCObj.m_oUsrObj);
                                }
                            }
                        }
                    }
                }
            }
            return vList.toArray(new Object[0]);
        }
    }

    /**
     * Clears the whole working set from the innermost maps outward, holding the outer lock and
     * then each message lock; reference counts are discarded, not decremented.
     */
    @Override
    public final void removeAllWorkingSets() {
        synchronized (m_hWorkingSet) {
            m_hWorkingSet.forEachEntry(new TIntObjectProcedure() {

                @Override
                public boolean execute(int bMSGID, Object hMap) {
                    TIntObjectHashMap hMSGID = (TIntObjectHashMap) hMap;
                    synchronized (hMSGID) {
                    hMSGID.forEachEntry(new TIntObjectProcedure() {

                        @Override
                        public boolean execute(int iCacheObjUID, Object hSIDMap) {
                            TIntObjectHashMap hSID = (TIntObjectHashMap) hSIDMap;
                            hSID.forEachEntry(new TIntObjectProcedure() {

                                @Override
                                public boolean execute(int iParamKey, Object hWinIDMap) {
                                    TIntObjectHashMap hWinID = (TIntObjectHashMap) hWinIDMap;
                                    // Each map is cleared only after its own forEachEntry has
                                    // finished, so no map is changed while it is being iterated.
                                    hWinID.clear();
                                    return true;
                                }
                            });
                            hSID.clear();
                            log("WSETCLEAR", "Security ID Map:" + iCacheObjUID);
                            return true;
                        }
                    });

                    hMSGID.clear();
                    log("WSETCLEAR", "MsgMap: " + bMSGID);
                    }
                    return true;
                }
            });
            log("WSETCLEAR", "WorkingSet");
            // The outer map is emptied last, after every message map has been cleared.
            m_hWorkingSet.clear();
        }
    }

    /**
     * Calls fx once per window entry while holding the outer lock and the current message lock, so
     * fx must not call back into methods that take these locks from another thread.
     */
    public final void applyWorkingSet(final Function<Entry, Boolean> fx) {
        // One Entry instance is refilled for every callback, so fx must copy any values it wants
        // to keep.
        final Entry e = new Entry();
        synchronized (m_hWorkingSet) {
            m_hWorkingSet.forEachEntry(new TIntObjectProcedure() {

                @Override
                public boolean execute(final int bMSGID, Object hMap) {
                    TIntObjectHashMap hMSGID = (TIntObjectHashMap) hMap;
                    synchronized (hMSGID) {
                    hMSGID.forEachEntry(new TIntObjectProcedure() {

                        @Override
                        public boolean execute(final int iCacheObjUID, Object hSIDMap) {
                            TIntObjectHashMap hSID = (TIntObjectHashMap) hSIDMap;
                            hSID.forEachEntry(new TIntObjectProcedure() {

                                @Override
                                public boolean execute(final int iParamKey, Object hWinIDMap) {
                                    TIntObjectHashMap hWinID = (TIntObjectHashMap) hWinIDMap;
                                    hWinID.forEachEntry(new TIntObjectProcedure() {

                                        @Override
                                        public boolean execute(final int bWINID, Object oUsrObj) {
                                            // The value stored at the window level is the
                                            // ReferencedCountObject, so getUsrObject returns the
                                            // counter rather than the user object inside it.
                                            e.fill((short) bMSGID, (byte) bWINID, iCacheObjUID, iParamKey, oUsrObj);
                                            // The Boolean result of fx is ignored and the
                                            // iteration always continues.
                                            fx.apply(e);
                                            return true;
                                        }
                                    });

                                    return true;
                                }
                            });
                            return true;
                        }
                    });
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Mutable view of one working-set leaf handed to applyWorkingSet callbacks.
     */
    public static class Entry {

        short m_bMSGID;
        byte m_bWINID;
        int m_iCacheObjUID;
        int m_iParamKey;
        Object m_oUsrObj;

        void fill(short bMSGID, byte bWINID, int iCacheObjUID, int iParamKey, Object oUsrObj) {
            m_bMSGID = bMSGID;
            m_bWINID = bWINID;
            m_iCacheObjUID = iCacheObjUID;
            m_iParamKey = iParamKey;
            m_oUsrObj = oUsrObj;
        }

        /**
         * Widened to int; getWINID sign-extends, so a negative window byte stays negative.
         */
        public int getMSGID() {
            return m_bMSGID;
        }

        public int getWINID() {
            return m_bWINID;
        }

        public int getCacheObjUID() {
            return m_iCacheObjUID;
        }

        public int getParamKey() {
            return m_iParamKey;
        }

        public Object getUsrObject() {
            return m_oUsrObj;
        }

        /**
         * Equal when all five fields match; user objects are compared with Guava's null-tolerant
         * Objects.equal.
         */
        @Override
        public boolean equals(Object oObj) {
            Entry e = (Entry) oObj;
            return m_bMSGID == e.m_bMSGID && m_bWINID == e.m_bWINID &&
                    m_iCacheObjUID == e.m_iCacheObjUID && m_iParamKey == e.m_iParamKey &&
                    Objects.equal(m_oUsrObj, e.m_oUsrObj);
        }
    }


    /**
     * Uses the null-parameter bucket.
     */
    public final boolean isWindowIDWorking(short bMSGID,
                                           int iCacheObjUID,
                                           byte bWINID) {
        return isWindowIDWorking(bMSGID, iCacheObjUID, null, bWINID);
    }

    public final boolean isWindowIDWorking(short bMSGID,
                                           int iCacheObjUID,
                                           Object oParam,
                                           byte bWINID) {
        TIntObjectHashMap hMSGID = null;
        synchronized (m_hWorkingSet) {
            hMSGID = m_hWorkingSet.get(bMSGID);
            if (hMSGID == null) {
                return false;
            }

            if (hMSGID.isEmpty()) {
                return false;
            }
        }

        synchronized (hMSGID) {
            TIntObjectHashMap hSID = (TIntObjectHashMap) hMSGID.get(iCacheObjUID);
            if (hSID == null) {
                return false;
            }

            TIntObjectHashMap hPID = (TIntObjectHashMap) hSID.get(param2int(oParam));
            if (hPID == null) {
                return false;
            }
            // A stored counter is never null, so this is the same key-presence test as
            // isWorkingCacheObjUID.
            return (hPID.get(bWINID) != null);
        }
    }

    /**
     * Writes the window ID as one byte at the buffer's current position and advances it by one.
     */
    protected void fillWindowID(ByteBuffer bbRequest,
                                byte bWINID) {
        assert bbRequest != null;
        bbRequest.put(bWINID);
    }

    /**
     * To be used if service need to prepare a unique or customized data for each
     * and every request sending to server.
     *
     * @param bbRequest
     * @param bWINID
     * @param request
     */
    protected void fillWindowID(ByteBuffer bbRequest,
                                byte bWINID,
                                IServiceRequest request) {
        assert bbRequest != null;
        bbRequest.put(bWINID);
    }

    /**
     * Reads one byte at the buffer's current position and advances it, the counterpart of
     * fillWindowID.
     */
    protected final byte extractingWindowID(ByteBuffer bbResponse) {
        assert bbResponse != null;
        return bbResponse.get();
    }

    protected final int transformToMDFSecurityCode(String sFormattedStockId) {
        return MDFUtilities.transformToMDFSecurityCode(sFormattedStockId);
    }

    /**
     * Window IDs come from MDFUtilities.nextWindowID.
     */
    protected final byte nextWindowID() {
        return MDFUtilities.nextWindowID();
    }

    /**
     * Lists the handled message IDs as decimal strings in the order getHandledMsgID returns them;
     * a null list gives an empty array.
     */
    @Override
    public CharSequence[] getHandledMsgIDNames() {
        short[] abHandledMsgID = getHandledMsgID();
        if (abHandledMsgID == null)
            return new CharSequence[]{};
        int iLen = abHandledMsgID.length;
        CharSequence[] acsHandledMsgIDName = new CharSequence[iLen];
        for (int i = 0; i < iLen; i++) {
            acsHandledMsgIDName[i] = String.valueOf(abHandledMsgID[i]);
        }
        return acsHandledMsgIDName;
    }

    // Timeout Entry ------------------------------------------------------------------------------
    class TimeoutEntry {

        /**
         * Each entry records one request to watch: the service object and engine passed back to
         * processDataTimeout, the working-set key, and the timeout in milliseconds that
         * TimeoutMonitor compares with the elapsed time.
         */
        final S m_oServiceObj;
        final IMDFCacheEngine m_mdfCacheEngine;
        final short m_bMSGID;
        final byte m_bWINID;
        final int m_iCacheObjUID;
        final Object m_oParam;
        final long m_lTimeout;

        /**
         * Without a service object or engine, such an entry only suits equality probes.
         */
        TimeoutEntry(short bMSGID,
                     byte bWINID,
                     int iCacheObjUID,
                     Object oParam,
                     long lTimeout) {
            this(null, null, bMSGID, bWINID, iCacheObjUID, oParam, lTimeout);
        }

        TimeoutEntry(S oServiceObj,
                     IMDFCacheEngine mdfCacheEngine,
                     short bMSGID,
                     byte bWINID,
                     int iCacheObjUID,
                     Object oParam,
                     long lTimeout) {
            m_oServiceObj = oServiceObj;
            m_mdfCacheEngine = mdfCacheEngine;
            m_bMSGID = bMSGID;
            m_bWINID = bWINID;
            m_iCacheObjUID = iCacheObjUID;
            m_oParam = oParam;
            m_lTimeout = lTimeout;
        }

        /**
         * Matches on message, window, UID and parameter reference; the timeout and service object
         * do not take part.
         */
        @Override
        public boolean equals(Object oObj) {
            TimeoutEntry e = (TimeoutEntry) oObj;
            return (m_bMSGID == e.m_bMSGID) &&
                    (m_bWINID == e.m_bWINID) &&
                    (m_iCacheObjUID == e.m_iCacheObjUID) &&
                    (m_oParam == e.m_oParam);
        }
    }

    // Response Entry ------------------------------------------------------------------------------
    class Response implements Comparable<Response> {

        /**
         * One deferred call of processDataResponse, queued with everything needed to replay it
         * later on the drainer thread.
         */
        final S m_oServiceObj;
        final IMDFCacheEngine m_mdfCacheEngine;
        final short m_bMSGID;
        final ByteBuffer m_bbHeader;
        final ByteBuffer m_bbResponse;
        final IServiceRequest m_request;
        final int m_iPriorityLevel;

        Response(S oServiceObj,
                 IMDFCacheEngine mdfCacheEngine,
                 short bMSGID,
                 ByteBuffer bbHeader,
                 ByteBuffer bbResponse,
                 IServiceRequest request, int iPriorityLevel) {
            m_oServiceObj = oServiceObj;
            m_mdfCacheEngine = mdfCacheEngine;
            m_bMSGID = bMSGID;
            m_bbHeader = bbHeader;
            m_bbResponse = bbResponse;
            m_request = request;
            m_iPriorityLevel = iPriorityLevel;
        }

        /**
         * Lower priority levels sort first. It never returns 0, so equal levels come out in no
         * defined order; the queue path in this class creates responses at level 0.
         */
        @Override
        public int compareTo(Response resp) {
            return (m_iPriorityLevel < resp.m_iPriorityLevel ? -1 : 1);
        }
    }

    // MDFStateMap ------------------------------------------------------------------------------
    private class MDFStateMap extends TIntObjectHashMap<TIntObjectHashMap<TIntObjectHashMap<ReferencedCountObject>>> {
    }

    /**
     * Counter attached to each working-set leaf, together with the user object it stands for.
     */
    public static class ReferencedCountObject {

        /**
         * Plain int with no synchronization of its own; this class changes it only while holding
         * the owning message map's lock.
         */
        private int m_iRefCount = 0;
        private Object m_oUsrObj = null;

        public ReferencedCountObject(Object oUsr) {
            m_oUsrObj = oUsr;
        }

        public final int getCount() {
            return m_iRefCount;
        }

        public final void setUserObject(Object oUsr) {
            m_oUsrObj = oUsr;
        }

        /**
         * Returns the new count, so the first increment yields 1.
         */
        public final int increment() {
            return ++m_iRefCount;
        }

        /**
         * Returns the new count; it can go below zero if decremented more times than incremented.
         */
        public final int decrement() {
            return --m_iRefCount;
        }

        /**
         * Reports what decrement would return without changing the count, for trial removals.
         */
        final int tryDecrement() {
            return m_iRefCount - 1;
        }

        /**
         * Leaves out the user object when it is null or the counter itself, which avoids calling
         * this toString again through the self reference.
         */
        @Override
        public String toString() {
            return "RCObj: [" + "Ref:" + m_iRefCount +
                    ((m_oUsrObj == null || m_oUsrObj == this) ?
                            "" : m_oUsrObj.toString()) + "]";
        }
    }

    /**
     * Caller must hold m_hWorkingSet's lock, since this may insert a new message map.
     */
    private final TIntObjectHashMap getAndPutIfAbsent(short bMSGID) {
        return getAndPutIfAbsent(m_hWorkingSet, bMSGID);
    }

    /**
     * Returns the child map for the key, inserting an empty one if absent; the caller must hold
     * the lock that guards hMap.
     */
    private final TIntObjectHashMap getAndPutIfAbsent(TIntObjectHashMap hMap, int iHashID) {
        TIntObjectHashMap hTarget = (TIntObjectHashMap) hMap.get(iHashID);
        if (hTarget == null) {
            hTarget = new TIntObjectHashMap();
            hMap.put(iHashID, hTarget);
        }
        return hTarget;
    }

    /**
     * null maps to 0 and any other parameter to its hashCode, so distinct parameters with equal
     * hash codes share one bucket.
     */
    private final int param2int(Object oParam) {
        return (oParam == null ? 0 : oParam.hashCode());
    }

    // util ------------------------------------------------------------------------------
    protected final void log(String sMessage) {
        log(null, sMessage);
    }

    /**
     * Every log line goes through MDFUtilities.log with this handler's name.
     */
    protected final void log(String sOp, String sMessage) {
        MDFUtilities.log(m_sName, sOp, sMessage);
    }

    protected final void log(String sMessage, short bMSGID, byte bWINID, int iCacheObjUID) {
        log(null, sMessage, bMSGID, bWINID, iCacheObjUID);
    }

    protected final void log(String sOp,
                             String sMessage,
                             short bMSGID,
                             byte bWINID,
                             int iCacheObjUID) {
        log(sOp, sMessage, bMSGID, bWINID, iCacheObjUID, null);
    }

    protected final void log(String sOp,
                             String sMessage,
                             short bMSGID,
                             byte bWINID,
                             int iCacheObjUID,
                             Object oUsr) {
        log(sOp, sMessage, bMSGID, bWINID, iCacheObjUID, null, oUsr);
    }

    /**
     * Formats the working-set key into one line, printing "null" for a missing parameter or user
     * object.
     */
    protected final void log(String sOp,
                             String sMessage,
                             short bMSGID,
                             byte bWINID,
                             int iCacheObjUID,
                             Object oParam,
                             Object oUsr) {
        log(sOp, sMessage + " MSGID: " + bMSGID +
                " WINID: " + bWINID +
                " CacheObjUID: " + iCacheObjUID +
                " Param:" + (oParam == null ? "null" : oParam.toString()) +
                " Cache/UsrObject:" + (oUsr == null ? "null" : oUsr.toString()));
    }

    /**
     * Always throws IllegalStateException; subclasses call it when no cache engine is present.
     */
    protected final void throwCacheEngineAbsentException() {
        throw new IllegalStateException("No cache engine available to access model for perform update!!");
    }
}
