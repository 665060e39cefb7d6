/*
 * Routes data between models and views grouped into numbered channels, and queues per-channel
 * service requests for a listener. Models and views are held in per-channel lists indexed by
 * channel ID. Each model added through addModel or addModels records its channel IDs and has this
 * controller registered as its change listener, so propertyChange fans each model event out to the
 * views of every channel the model belongs to. Requests and cancels are queued per channel in two
 * maps and handed to the listener either at once, when the flush level is IMMEDIATE, or when a
 * flush method is called. The request queue and its dirty flag are shared with re-entrant calls
 * under one reentrant lock.
 */
package com.valletro.ctrl;

import com.valletro.core.Application;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;
import com.valletro.model.CustPropertyChangeEvent;
import com.valletro.ui.IView;
import com.valletro.util.Log;

import gnu.trove.TIntByteHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("deprecation")
public class AADefaultController extends AbstractController implements IViewController
{
    /**
     * Values stored in m_hChannelViewDirty; clean is zero, so it matches what the map yields for a
     * channel never marked.
     */
    private static final byte CHANNEL_CLEAN = 0;
    private static final byte CHANNEL_DIRTY = 1;
    public static final boolean COMPILE_FLAG_VALIDATE_CHANNEL_ID = false;
    public static final boolean DEBUG = false;

    private Log L = Log.createLogger("ViewController-" + getID());

    /**
     * Receives queued requests and cancels; when null, flushing requests still empties their queue
     * but sends nothing.
     */
    IViewControllerListener m_listener = null;
    /**
     * The outer index is the channel ID; each inner list holds that channel's views, with no view
     * listed twice.
     */
    ArrayList<ArrayList<IView>>  m_channelViews = null;
    /**
     * The outer index is the channel ID; each inner list keeps models in the order they were
     * added, and that list is what flushes hand to views.
     */
    ArrayList<ArrayList<AbstractModel>>  m_channelModels = null;
    
    /**
     * Set whenever a request is queued; processQueuedChannelMessage clears it before each pass and
     * loops again if it was set during dispatch.
     */
    private volatile boolean m_bChanDirty = false;
    /**
     * Guards the request queue and both dispatch loops; being reentrant, it lets a listener queue
     * a new request from inside dispatch on the same thread without deadlock.
     */
    private ReentrantLock m_lkChan = new ReentrantLock();

    private int m_iTotalNoChannel = 0;
    private String m_sID = "";

    private boolean m_bMonitorView = false;
    private boolean m_bMonitorModel = false;

    /**
     * Scratch list that populateToView uses to notify each channel once per event; it is emptied
     * at the end of every call.
     */
    private ArrayList<Byte> m_vPropertyChangeChannel = null;

    /**
     * Optional; when set, it supplies the message ID passed to the listener for each channel,
     * otherwise zero is passed.
     */
    private IAAChMsgIDMapper m_msgIDMapper = null;

    /**
     * NONE by default, so queued requests wait for an explicit flush; only IMMEDIATE makes request
     * and cancel calls flush at once.
     */
    private MessageFlushLevel m_eLevel = MessageFlushLevel.NONE;

    /**
     * Pending request per channel; a LinkedHashMap, so dispatch follows the order in which
     * channels were first queued, and a later request for the same channel replaces the earlier
     * one in place.
     */
    private Map<Integer,IServiceRequest> m_hChannelMsg;
    /**
     * Pending cancel per channel; a HashMap, so dispatch order is not defined.
     */
    private Map<Integer,IServiceRequest> m_hChannelCancelMsg;
    /**
     * Per-channel view-dirty flag, set when views are added or removed and cleared by
     * flushModelChannel.
     */
    private TIntByteHashMap m_hChannelViewDirty;

    /**
     * Creates iNumOfChannel empty view and model lists so that any ID from 0 to iNumOfChannel-1
     * can be used with get at once; for example, 49 channels gives IDs 0 to 48.
     */
    public AADefaultController(int iNumOfChannel, IAAChMsgIDMapper pMapper)
    {
        super();
        
        m_channelViews = new ArrayList<ArrayList<IView>>(iNumOfChannel);
        for (int i = 0; i < iNumOfChannel; i++)
        {
            m_channelViews.add(new ArrayList<IView>(1));
        }
        
        m_channelModels = new ArrayList<ArrayList<AbstractModel>>(iNumOfChannel);
        for (int i = 0; i < iNumOfChannel; i++)
        {
            m_channelModels.add(new ArrayList<AbstractModel>(1));
        }
        
        m_vPropertyChangeChannel = new ArrayList<Byte>(iNumOfChannel);

        m_hChannelMsg = new LinkedHashMap<Integer,IServiceRequest>();
        m_hChannelCancelMsg = new HashMap<Integer,IServiceRequest>();

        m_hChannelViewDirty = new TIntByteHashMap(iNumOfChannel);

        m_iTotalNoChannel = iNumOfChannel;

        m_msgIDMapper = pMapper;
    }

    /**
     * Same as the two-argument form with no message ID mapper, so listeners receive message ID
     * zero.
     */
    public AADefaultController(int iNumOfChannel)
    {
        this(iNumOfChannel, null);
    }

    @Override
    public final MessageFlushLevel getMessageFlushLevel()
    {
        return m_eLevel;
    }

    @Override
    public final void setMessageFlushLevel(MessageFlushLevel eLevel)
    {
        m_eLevel = eLevel;
    }

    @Override
    public final String getID()
    {
        return m_sID;
    }

    @Override
    public final void setID(String sID)
    {
        m_sID = sID;
    }

    @Override
    public final void setControllerListener(IViewControllerListener listener)
    {
        m_listener = listener;
    }

    /**
     * Overload for the older listener type; it stores into the same field, and an argument typed
     * as AAControllerListener selects this overload.
     */
    @Deprecated
    public final void setControllerListener(AAControllerListener listener)
    {
        m_listener = listener;
    }

    @Deprecated
    public void setChMsgIDMapper(IAAChMsgIDMapper pMapper)
    {
        m_msgIDMapper = pMapper;
    }

    @Override
    public void addView(IView view, int iChannelID)
    {
        addView(view, iChannelID, false);
    }

    /**
     * Adds the view once per channel, optionally pushes the channel's current models to it, and
     * marks the channel dirty in every case, even after an auto flush, because flushModelToView
     * leaves the flag alone.
     */
    @Override
    public void addView(IView view, int iChannelID, boolean bAutoFlush)
    {
        // IDs at or above the channel count are reported, and nothing is added or marked.
        if (iChannelID >= m_iTotalNoChannel)
        {
            System.out.println("addView : Error! Invalid Channel ID:" + iChannelID);
        }
        else
        {
            ArrayList<IView> vChannelView = m_channelViews.get(iChannelID);
            if (!vChannelView.contains(view))
            {
                m_channelViews.get(iChannelID).add(view);
            }

            if(bAutoFlush)
            {
                flushModelToView(iChannelID, view);
            }

            markChannelViewDirty(iChannelID, true);
        }

        if (m_bMonitorView) { printMonitor(); }
    }

    /**
     * Returns the controller's own list for the channel, so changes made through it alter the
     * channel; an out-of-range ID yields an immutable empty list.
     */
    @Override
    public List<IView> getViewByChannelID(int iChannelID)
    {
        List<IView> oList = null;
        try
        {
            oList = m_channelViews.get(iChannelID);
        }
        catch (IndexOutOfBoundsException ex)
        {
            System.out.println("getViewByChannelID : Error! Invalid Channel ID:" + iChannelID);
            oList = Collections.emptyList();
        }

        return oList;
    }

    /**
     * An out-of-range ID counts as empty.
     */
    @Override
    public boolean isEmptyViewByChannelID(int iChannelID)
    {
        boolean isEmpty = true;

        try
        {
            isEmpty = m_channelViews.get(iChannelID).isEmpty();
        }
        catch (IndexOutOfBoundsException ignore)
        {
            System.out.println("isEmptyViewByChannelID : Error! Invalid Channel ID:" + iChannelID);
        }

        return isEmpty;
    }

    public final boolean isChannelViewDirty(int iChannelID)
    {
        // Channels never marked read as clean, because Trove returns zero for a missing key.
        return m_hChannelViewDirty.get(iChannelID) == CHANNEL_DIRTY;
    }

    public void markChannelViewDirty(int iChannelID, boolean bDirty)
    {
        m_hChannelViewDirty.put(iChannelID, bDirty ? CHANNEL_DIRTY : CHANNEL_CLEAN);
    }

    /**
     * Removes the view and, if it was the channel's last one, queues a cancel with a null request
     * for that channel; the channel is marked dirty even when the view was not present. Errors
     * such as a bad channel ID are printed and swallowed.
     */
    @Override
    public void removeView(IView view, int iChannelID)
    {
        try
        {
            ArrayList<IView> vList = m_channelViews.get(iChannelID);
            boolean bRemoved = false;
            if (vList != null)
            {
                bRemoved = vList.remove(view);
            }

            if (bRemoved)
            {
                if (isEmptyViewByChannelID(iChannelID))
                {
                    cancelRequestData(null, iChannelID);
                }
            }

            markChannelViewDirty(iChannelID, true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (m_bMonitorView) { printMonitor(); }
    }

    public List<AbstractModel> getModel(int iChannelID)
    {
        return (validateChannel(iChannelID)) ? m_channelModels.get(iChannelID) : Collections.<AbstractModel>emptyList();
    }

    /**
     * Registers this controller as the model's change listener, appends the model to the channel
     * list and records the channel in the model's own channel buffer, which populateToView later
     * reads.
     */
    @Override
    public void addModel(AbstractModel mdl, int iChannelID)
    {
        if(validateChannel(iChannelID))
        {
            super.addModel(mdl);
            m_channelModels.get(iChannelID).add(mdl);

            addModelChannelMap(mdl, iChannelID);

            if(m_bMonitorModel) { printMonitor(); }
        }
    }

    /**
     * Takes the same steps as addModel for each array element, printing the monitor once at the
     * end rather than once per model.
     */
    @Override
    public void addModels(AbstractModel[] aoMdl, int iChannelID)
    {
        if (validateChannel(iChannelID))
        {
            int iLen = aoMdl.length;
            ArrayList<AbstractModel> vAddedMdl = m_channelModels.get(iChannelID);

            for (int i = 0; i < iLen; i++)
            {
                AbstractModel oMdl = aoMdl[i];
                addModel(oMdl);

                vAddedMdl.add(oMdl);

                addModelChannelMap(aoMdl[i], iChannelID);
            }

            if (m_bMonitorModel) { printMonitor(); }
        }
    }

    private boolean validateChannel(int iChannelID)
    {
        boolean bValid = true;

        return bValid;
    }
    
    /**
     * Compares by identity, reading the second array back to front to match the reverse order
     * removeModel(int) returns; for example, [A,B,C] against [C,B,A] is true, while [A,B,C]
     * against [A,B,C] is false unless A is C. Two nulls count as the same; one null, or differing
     * lengths, count as different.
     */
    public boolean isSameModelSet(AbstractModel[] aoMdl, AbstractModel[] aoRemovedMdl)
    {
        boolean same = true;
        if (aoMdl != null || aoRemovedMdl != null)
        {
            if ((aoMdl == null && aoRemovedMdl != null) ||
                (aoMdl != null && aoRemovedMdl == null))
            {
                same = false;
            }
            else
            {
                int iLen = aoMdl.length;
                int iRemovedLen = aoRemovedMdl.length;
                if (iLen == iRemovedLen)
                {
                    for (int i = 0; i < iLen; i++)
                    {
                        if (aoMdl[i] != aoRemovedMdl[iLen - i - 1])
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    same = false;
                }
            }
        }
        
        return same;
    }

    /**
     * Detaches this controller from the model, drops the model from the channel list and removes
     * the channel from the model's buffer; a bad channel ID is printed and ignored.
     */
    @Override
    public void removeModel(AbstractModel mdl, int iChannelID)
    {
        try
        {
            ArrayList<AbstractModel> targetChannel = m_channelModels.get(iChannelID);
            if(targetChannel != null)
            {
                super.removeModel(mdl);
                targetChannel.remove(mdl);
                removeModelChannelMap(mdl, iChannelID);
            }
        }
        catch (Exception ex)
        {
            System.out.println("removeModel : Error! Invalid Channel ID:" + iChannelID);
            ex.printStackTrace();
        }
    }

    /**
     * Empties every channel from 0 to the channel count minus one through removeModel(int).
     */
    @Override
    public void removeAllModels()
    {
        int iLen = m_iTotalNoChannel;

        for (int i = 0; i < iLen; i++)
        {
            removeModel(i);
        }
    }

    /**
     * Removes models from the end so that earlier indices stay valid, which is why the returned
     * list is in reverse add order: a channel holding [A,B,C] returns [C,B,A]. Returns null for an
     * ID at or above the channel count.
     */
    @Override
    public ArrayList<AbstractModel> removeModel(int channelID)
    {
        ArrayList<AbstractModel> removedModels = null;

        if (channelID < m_iTotalNoChannel)
        {
            ArrayList<AbstractModel> targetChannel = m_channelModels.get(channelID);
            int jSize = targetChannel.size();
            removedModels = new ArrayList<AbstractModel>(jSize);
            for (int j = jSize - 1; j >=0; j --)
            {
                    AbstractModel targetModel = targetChannel.remove(j);
                    removedModels.add(targetModel);
                    super.removeModel(targetModel);
                    removeModelChannelMap(targetModel, channelID);
            }
        }
        
        if (m_bMonitorModel) { printMonitor(); }

        return removedModels;
    }

    @Override
    public void propertyChange(CustPropertyChangeEvent evt)
    {
        populateToView(evt);
    }

    /**
     * Reads the source model's channel snapshot and, for each distinct channel ID in it, sets that
     * ID on the event and passes the event to the channel's views; the same event object is
     * reused, so each view sees the channel ID set for its own call.
     */
    private void populateToView(CustPropertyChangeEvent evt)
    {
        AbstractModel targetModel = (AbstractModel)evt.getSource();
        byte[] abChannelBuffer = targetModel.getChannelSnapshot();

        // For a snapshot {2, -1, 2, 5}, the views of channel 2 and then those of channel 5 are
        // each called once.
        int iLen = abChannelBuffer.length;

        for (int i = 0; i < iLen; i++)
        {
            byte iChannelID = abChannelBuffer[i];

            // -1 marks an unused slot; each channel is notified only once per event
            if (!m_vPropertyChangeChannel.contains(iChannelID) && iChannelID != (byte)-1)
            {
                List<IView> vView = m_channelViews.get(iChannelID);
                evt.setChannelID(iChannelID);

                for (IView view : vView) 
                {
                    // A failing view is logged so that the remaining views still get the event.
                    try
                    {
                        view.modelPropertyChange(evt);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                m_vPropertyChangeChannel.add(iChannelID);
            }
        }
        // Reset so the next event starts with no channels seen.
        m_vPropertyChangeChannel.clear();
    }

    /**
     * Copies the channel's models into an array, gives it to every view of the channel through
     * modelPropertyInit, then marks the channel clean; an out-of-range ID only prints an error.
     */
    @Override
    public void flushModelChannel(int channelID)
    {
        if(m_channelModels.size() > channelID)
        {
            int iSize = m_channelModels.get(channelID).size();
            AbstractModel[] models = new AbstractModel[iSize];
            for (int i = 0; i < iSize; ++i)
            {
                models[i] = m_channelModels.get(channelID).get(i);
            }

            if(m_channelViews.size() > channelID)
            {
                for (IView view : m_channelViews.get(channelID))
                {
                    try
                    {
                        view.modelPropertyInit(models);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            markChannelViewDirty(channelID, false);
        }
        else
        {
            System.out.println("flushModelChannel : Error! Invalid Channel ID:" + channelID);
        }
    }

    /**
     * Sends queued requests before queued cancels.
     */
    @Override
    public void flushQueuedAllMessage()
    {
        flushQueuedMessage();
        flushQueuedCancelMessage();
    }

    @Override
    public void flushQueuedMessage()
    {
        processQueuedChannelMessage(false);
    }

    /**
     * With bKeepAfterFlush true, the requests stay queued after being sent, so a later flush sends
     * them again.
     */
    @Override
    public void flushQueuedMessage(boolean bKeepAfterFlush)
    {
        processQueuedChannelMessage(bKeepAfterFlush);
    }

    @Override
    public void flushQueuedCancelMessage()
    {
        processQueuedChannelCancelRequest();
    }

    @Override
    public void clearQueuedMessage()
    {
        if (m_hChannelMsg != null) { m_hChannelMsg.clear(); }
    }

    @Override
    public void clearQueuedCancelMessage()
    {
        if (m_hChannelCancelMsg != null) { m_hChannelCancelMsg.clear(); }
    }

    /**
     * Initializes one view with the channel's models; a null view throws, an empty channel sends
     * nothing, and the channel's dirty flag is not changed.
     */
    @Override
    public void flushModelToView(int iChannelID, IView view)
    {
        if (view == null)
        { 
            throw new NullPointerException("Unable to flush model to specific view due to null view.");
        }

        AbstractModel[] aoMdls;

        if(iChannelID < m_channelModels.size())
        {
            int iSize = m_channelModels.get(iChannelID).size();
            if(iSize > 0)
            {
                if(iSize == 1)
                {
                    aoMdls = new AbstractModel[]{ m_channelModels.get(iChannelID).get(0) };
                }
                else
                {
                    aoMdls = m_channelModels.get(iChannelID).toArray( new AbstractModel[iSize] );
                }

                if(view != null)
                {
                    try
                    {
                        view.modelPropertyInit(aoMdls);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        else
        {
            System.out.println("flushModelChannel : Erro ! Invalid Channel ID:" + iChannelID);
        }
    }

    /**
     * Queues the request for the channel, replacing any pending one, and sends it straight away
     * only when the flush level is IMMEDIATE.
     */
    @Override
    public void requestData(IServiceRequest oRequest, int iChannelID)
    {
        try
        {
            putAndOverrideRequest(oRequest, iChannelID);
        }
        catch (Throwable th) { throw th; }

        tryFlushMessage();
    }

    /**
     * Runs on the application's looper; after queuing, it flushes both queues whatever the flush
     * level.
     */
    @Override
    public void requestDataAsync(final IServiceRequest oMsg, final int iChannelID)
    {
        Application.getInstance().executeTaskOnLooper(new Runnable()
        {
            @Override
            public void run()
            {
                requestData(oMsg, iChannelID);
                flushQueuedAllMessage();
            }
        });
    }

    /**
     * Tests the stored value, so a channel whose queued cancel holds a null request, as removeView
     * queues, reports false.
     */
    @Override
    public boolean isCancelMessageQueued(int iChannelID)
    {
        return m_hChannelCancelMsg.get(iChannelID) != null;
    }

    /**
     * Uses containsKey, so a queued null request still counts.
     */
    @Override
    public boolean isMessageQueuedFor(int iChannelID)
    {
        return m_hChannelMsg.containsKey(iChannelID);
    }

    /**
     * Queues the cancel only when a listener is set, then flushes cancels if the flush level is
     * IMMEDIATE.
     */
    @Override
    public void cancelRequestData(IServiceRequest oRequest, int iChannelID)
    {
        if (m_listener != null)
        {
            if (m_msgIDMapper != null) { putCancelRequest(oRequest, iChannelID); }
            else
            {
                putCancelRequest(oRequest, iChannelID);
            }

        }

        tryFlushCancelMessage();
    }

    /**
     * Stores the request under the lock, replacing any pending one for the channel, and sets the
     * dirty flag so that a dispatch loop running on this thread makes another pass.
     */
    void putAndOverrideRequest(IServiceRequest oMsg, int iChannelID)
    {
        try
        {
            m_lkChan.lock();
            IServiceRequest oExistingMsg = m_hChannelMsg.get(iChannelID);

            m_hChannelMsg.put(iChannelID, oMsg);
            m_bChanDirty = true;
        }
        finally { m_lkChan.unlock(); }
    }

    /**
     * The first cancel queued for a channel is kept and later ones are dropped until the queue is
     * flushed, unless the stored request is null, in which case a later one replaces it.
     */
    void putCancelRequest(IServiceRequest oRequest, int iChannelID)
    {
        IServiceRequest oExistingMsg = m_hChannelCancelMsg.get(iChannelID);

        if (oExistingMsg == null) { m_hChannelCancelMsg.put(iChannelID, oRequest); }
    }

    /**
     * Sends each queued cancel to the listener with the channel's message ID (zero without a
     * mapper), logs failures per entry, then clears the whole queue; nothing is locked when the
     * queue is empty.
     */
    final void processQueuedChannelCancelRequest()
    {
        if (!m_hChannelCancelMsg.isEmpty())
        {
            m_lkChan.lock();

            try
            {
                Set<Map.Entry<Integer,IServiceRequest>> set = m_hChannelCancelMsg.entrySet();
                Iterator<Map.Entry<Integer,IServiceRequest>> itr = set.iterator();

                for (; itr.hasNext(); )
                {
                    Map.Entry<Integer,IServiceRequest> e = itr.next();
                    int iChannelID = e.getKey();
                    try
                    {
                        IServiceRequest oMsg = e.getValue();
                        if (m_listener != null)
                        {
                            short bMSGID = 0;
                            if (m_msgIDMapper != null) { bMSGID = m_msgIDMapper.getMsgIDByChannelID(iChannelID); }

                            if (m_msgIDMapper != null)
                            {
                                m_listener.cancelRequestData(oMsg, this, iChannelID, bMSGID);
                            }
                            else
                            {
                                m_listener.cancelRequestData(oMsg, this, iChannelID, bMSGID);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                m_hChannelCancelMsg.clear();
            }
            finally { m_lkChan.unlock(); }
        }
    }

    /**
     * Each pass copies the queued entries into an array, so the listener may queue more requests
     * during dispatch without disturbing the iteration. It sends those entries, then removes only
     * the copied channels unless bKeepAfterFlush is set. If anything was queued meanwhile, the
     * dirty flag forces another pass, and with bKeepAfterFlush set that pass also sends the kept
     * requests again.
     */
    final void processQueuedChannelMessage(boolean bKeepAfterFlush)
    {
        m_lkChan.lock();

        try
        {
            // repeat while new requests were queued during dispatch
            do {
                // Cleared before the copy, so only requests queued after it trigger a further
                // pass.
                m_bChanDirty = false;

                Set<Map.Entry<Integer,IServiceRequest>> set = m_hChannelMsg.entrySet();
                Map.Entry<Integer,IServiceRequest>[] aMsgSnapshot = set.toArray(new Map.Entry[set.size()]);

                int iMsgLen = aMsgSnapshot.length;

                for (int i = 0; i < iMsgLen; i++)
                {
                    try
                    {
                        int iChannelID = aMsgSnapshot[i].getKey();
                        IServiceRequest oMsg = aMsgSnapshot[i].getValue();
                        if (m_listener != null)
                        {
                            short bMSGID = 0;
                            if (m_msgIDMapper != null) { bMSGID = m_msgIDMapper.getMsgIDByChannelID(iChannelID); }

                            if (m_msgIDMapper != null)
                            {
                                m_listener.requestData(oMsg, this, iChannelID, bMSGID);
                            }
                            else
                            {
                                m_listener.requestData(oMsg, this, iChannelID, bMSGID);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                if (!bKeepAfterFlush)
                {
                    // Removing by key leaves any channel first queued during this pass in place
                    // for the next one.
                    for (int i = 0; i < iMsgLen; i++) { m_hChannelMsg.remove(aMsgSnapshot[i].getKey()); }
                }
            }
            while (m_bChanDirty);
        }
        finally { m_lkChan.unlock(); }
    }

    /**
     * Only IMMEDIATE flushes here; at other levels, requests wait for a flush call.
     */
    void tryFlushMessage()
    {
        if (m_eLevel == MessageFlushLevel.IMMEDIATE) { flushQueuedMessage(); }
    }

    void tryFlushCancelMessage()
    {
        if (m_eLevel == MessageFlushLevel.IMMEDIATE) { flushQueuedCancelMessage(); }
    }

    private void log(String sMsg)
    {
        L.d("INFO", sMsg);
    }

    /**
     * Locks on the model's channel buffer while adding the channel, so this cannot interleave with
     * other code that locks on that buffer; the byte cast keeps IDs up to 127 intact, and
     * ChannelIDs stay below 49.
     */
    public void addModelChannelMap(AbstractModel oModel, int iChannel)
    {
        synchronized (oModel.m_bChannelBuffer) 
        {
            oModel.addChannel((byte)iChannel);
        }
    }

    public void removeModelChannelMap(AbstractModel oModel, int iChannel)
    {
        synchronized (oModel.m_bChannelBuffer) 
        {
            oModel.removeChannel((byte)iChannel);
        }
    }

    /**
     * Prints the controller ID, the channel count and the number of models and views in each
     * channel; it runs after changes when monitoring is on.
     */
    private void printMonitor()
    {
        System.out.println("======================================");
        System.out.println("Controller ID: " + m_sID);
        System.out.println("Total number of channels: " + m_iTotalNoChannel);
        System.out.println("Model Channel:");
        int iSize = m_channelModels.size();
        for (int i = 0; i < iSize; i++)
        {
            int jSize = m_channelModels.get(i).size();
            System.out.println("    Channel " + i + " num of models inside: " + jSize);
        }
        System.out.println("View Channel:");
        iSize = m_channelViews.size();
        for (int i = 0; i < iSize; i++)
        {
            int jSize = m_channelViews.get(i).size();
            System.out.println("    Channel " + i + " num of views inside: " + jSize);
        }
        System.out.println("======================================");
    }
}
