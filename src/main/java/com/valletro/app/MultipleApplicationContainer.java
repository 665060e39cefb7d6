/*
 * Hosts several data managers ("servers") behind one GUI, each stored under an increasing integer
 * ID in m_hDMs together with a default view controller and a listener built for that data manager.
 * Views are registered against one server: the per-server maps in DMEntry and the flattened caches
 * across all servers are updated together on add and remove, so both must change in step. One
 * ApplicationDataManagerObserver per data manager reacts to connect and disconnect by clearing
 * view models, deactivating, releasing caches and reactivating that server's views. The
 * container-wide hints set by setReactivationHint decide whether working sets are dropped and
 * whether queued cancel messages are flushed or cleared. addServer must run before addManagedView,
 * and nothing can be used after terminate.
 */
package com.valletro.app;

import com.valletro.core.Application;
import com.valletro.ctrl.AADefaultController;
import com.valletro.ctrl.IViewController;
import com.valletro.ctrl.IViewControllerListener;
import com.valletro.ctrl.dataManager.DataController;
import com.valletro.ctrl.dataManager.DataControllerContainer;
import com.valletro.ctrl.dataManager.DataControllerSecurityNews;
import com.valletro.ctrl.dataManager.DefaultChannelAndMsgToMsgIDMapper;
import com.valletro.ctrl.dataManager.IChannelAndMsgToMsgIDMapper;
import com.valletro.dataManager.DefaultDataManagerFactory2;
import com.valletro.dataManager.IDataManager;
import com.valletro.dataManager.IDataManagerFactory;
import com.valletro.lang.ResourceConsuming;
import com.valletro.ui.ILifeCycleUI;
import com.valletro.ui.IManagedView;
import com.valletro.ui.IView;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * This class is to facilitate Multiple DataManager, with Single Host GUI
 */
public class MultipleApplicationContainer implements ResourceConsuming {
    /**
     * if working sets are kept during deactivation and reactivation <br>
     * applicable value for {@link #m_bKeepWSETDuringActivation}
     */
    private static final byte KEEP_WSET_DURING_ACTIVATION = 0x01;
    /**
     * Only when the working-set hint equals this value do deactiveAll and deactiveAll(int) call
     * removeAllWorkingSets.
     */
    private static final byte DISCARD_WSET_DURING_ACTIVATION = 0x00;

    /**
     * When the cancel hint equals this value, activateAll flushes each controller's queued cancel
     * messages; any other value clears them.
     */
    private static final byte KEEP_CANCEL_MSG_DURING_ACTIVATION = 0x01;
    private static final byte DISCARD_CANCEL_MSG_DURING_ACTIVATION = 0x00;

    /**
     * Default controllers of every server, in the order addServer created them;
     * getDefaultViewControllers hands out this live list. Copy-on-write lists let callers iterate
     * while views are added or removed.
     */
    private List<IViewController> m_aVCDefaultCache = new CopyOnWriteArrayList<>();
    /**
     * Gets one entry per registered view, so a controller shared by two views appears twice, and
     * each List.remove in the removal methods drops one occurrence.
     */
    private List<IViewController> m_aManagedViewCache = new CopyOnWriteArrayList<>();
    /**
     * Flattened list of views across all servers; managedViewIterator() iterates a snapshot of it.
     */
    private List<IView> m_aViewCache = new CopyOnWriteArrayList<>();

    /**
     * Both hints start at keep; serverConnected may switch both to discard, and they apply to
     * every server.
     */
    private byte m_bKeepWSETDuringActivation = KEEP_WSET_DURING_ACTIVATION;
    private byte m_bKeepCancelDuringActivation = KEEP_CANCEL_MSG_DURING_ACTIVATION;

    /**
     * Server ID to its entry, with capacity 10 and load factor 1.0.
     */
    private Map<Integer, DMEntry> m_hDMs = new HashMap<>(10, 1.0f);
    /**
     * -9999 means no server yet; the same value passed as a server ID to addManagedView means this
     * first server.
     */
    private int m_iFirstServerID = -9999;
    /**
     * Next ID to hand out; it is only incremented, so a removed server's ID is not given again.
     */
    private int m_iNextServerID = 0;

    /**
     * Filled by addServer with one observer per data manager; restart walks this list to decide
     * per manager whether caches are persisted.
     */
    private List<ApplicationDataManagerObserver> m_aDMObserver = new ArrayList<>();

    /**
     * Futures from scheduleRestart, which cancelRestartSchedules cancels.
     */
    private List<Future<?>> m_vScheduleRestart = new ArrayList<>(1);

    protected Log L = Log.createLogger ("AppContainer");

    /**
     * Add a "Server", with a host of {@link IViewController} and {@link IDataManager}, into this container.
     * @return Each "server" is associated with a serverID, which is a non-negative number. This ID can be used to
     * remove the {@link IDataManager} from host.
     */
    public int addServer (Properties oProp, byte bInitialConnectionMode) {
        // Only 0 and 1 are accepted, the same values that stop and start pass to setState.
        if (!(bInitialConnectionMode == 1 || bInitialConnectionMode == 0)) {
            ExceptionUtilities.throwIAE("Invalid 'iInitialConnectionMode' in the arguments");
        }

        // Overridable; the default builds the data manager through DefaultDataManagerFactory2 from
        // oProp.
        IDataManager dm = createDataManager (oProp);

        IViewController ctrlViewDef = createDefaultViewController ();
        IViewControllerListener ctrlViewDefListener = createDefaultViewControllerListener (dm);

        // The observer is attached before setState so it is already in place when the initial
        // state is applied.
        ApplicationDataManagerObserver aDMOb = new ApplicationDataManagerObserver (dm);
        m_aDMObserver.add (aDMOb);
        dm.addObserver(aDMOb);

        dm.setState(bInitialConnectionMode);
        // IDs are handed out in increasing order and never reused, so the first server gets
        // 0.
        int iServerID = m_iNextServerID++;
        // The DMEntry constructor also stamps dm with this ID via setSourceID, which the observer
        // later uses to find this server's controllers.
        DMEntry e = new DMEntry(iServerID, dm, ctrlViewDef, ctrlViewDefListener);
        m_aVCDefaultCache.add(e.m_oDefaultViewCtrl);
        // The default controller is bound to its default listener here; addManagedView refuses to
        // give it any other listener.
        ctrlViewDef.setControllerListener(ctrlViewDefListener);
        m_hDMs.put(iServerID, e);

        // Only the first server ever added sets this; adding servers 0, 1 and 2 leaves it at 0
        // until server 0 is removed.
        if (m_iFirstServerID == -9999) {
            m_iFirstServerID = iServerID;
        }
        return iServerID;
    }

    /**
     * Remove a "Server" from the container, by the <b>server's</b> ID
     */
    public void removeServer (int iServerID) {
        // An unknown ID finds no entry and the call does nothing.
        DMEntry e = m_hDMs.remove (iServerID);
        if (e != null) {
            // The data manager is shut down first, then the flattened caches drop this server's
            // default controller, views and managed controllers.
            e.m_Dm.shutdown();
            m_aVCDefaultCache.remove(e.m_oDefaultViewCtrl);
            for (IView view : e.m_hViews.keySet()) {
                m_aViewCache.remove(view);
            }
            for (IViewController ctrl : e.m_vManagedCtrlView) {
                m_aManagedViewCache.remove(ctrl);
            }
            // Each data manager has one observer from addServer, so the loop stops at the first
            // match.
            for (ApplicationDataManagerObserver oObserver : m_aDMObserver) {
                if (oObserver.getDataManager() == e.m_Dm) {
                    m_aDMObserver.remove(oObserver);
                    break;
                }
            }
            if (m_iFirstServerID == iServerID) {
                // The replacement is whatever key the HashMap iterator yields first, not
                // necessarily the lowest ID; with no servers left it falls back to -9999.
                m_iFirstServerID = m_hDMs.isEmpty() ? -9999 : m_hDMs.keySet().iterator().next();
            }
        }
    }

    /**
     * Start all servers
     */
    public void start () {
        // Passes state 1 to every server, in the map's iteration order.
        Collection<DMEntry> dmSet = m_hDMs.values ();
        for (DMEntry e : dmSet) {
            e.m_Dm.setState((byte) 1);
        }
    }

    /**
     * Start a connection to the specified server
     */
    public void start (int iServerID) {
        // iServerID must be registered; otherwise get returns null and the next line throws
        // NullPointerException.
        DMEntry e = m_hDMs.get (iServerID);
        e.m_Dm.setState((byte) 1);
    }

    /**
     * Stop a server by its ID
     */
    public void stop (int iServerID) {
        // Same precondition as start(int): an unknown ID throws NullPointerException.
        DMEntry e = m_hDMs.get (iServerID);
        e.m_Dm.setState((byte) 0);
    }

    /**
     * Register a managed view to this framework.
     */
    public void addManagedView (IView view, IViewController ctrlView, IViewControllerListener oListener) {
        // -9999 routes the view to the first server.
        addManagedView(view, ctrlView, oListener, -9999);
    }

    /**
     * Register a managed view to this framework, with support to support more data than 1 dataManager at a time.
     */
    public void addManagedView (IView view, IViewController ctrlView, IViewControllerListener oListener, int iServerID) {
        if (view == null) {
            ExceptionUtilities.throwNPE("Missing 'view' in the arguments");
        }

        // At least one server must be registered, because the view is attached to a server's
        // entry.
        if (getDataManagerCount() == 0) {
            ExceptionUtilities.throwIAE("No data managed registered");
        }

        // Set to "What" server to register.
        int i = iServerID == -9999? m_iFirstServerID : iServerID;

        // An explicit ID must be registered; an unknown one yields null and containsKey throws
        // NullPointerException.
        DMEntry e = m_hDMs.get (i);
        // Duplicates are detected only within the target server's map.
        if (e.m_hViews.containsKey (view)) { // only if already added
            ExceptionUtilities.throwIAE("view already added.");
        }

        // A null controller means the server's default controller.
        if (ctrlView == null || ctrlView == e.m_oDefaultViewCtrl) {
            ctrlView = e.m_oDefaultViewCtrl;
        }

        // The view is bound before the listener check below, so a call rejected there still leaves
        // the view pointing at ctrlView.
        view.setViewController(ctrlView);
        // A null listener means the server's default listener.
        if (oListener == null || oListener == e.m_oDefaultViewCtrlListener) {
            oListener = e.m_oDefaultViewCtrlListener;
        }

        // The default controller may only carry its default listener; for example, a null ctrlView
        // with a custom listener throws, while a custom controller with a null listener gets the
        // default listener.
        if (ctrlView == e.m_oDefaultViewCtrl && oListener != e.m_oDefaultViewCtrlListener) {
            // illegal overriding of the default listener
            ExceptionUtilities.throwIAE("Illegal overrding default 'viewController' listener to: " + oListener);
        } else {
            ctrlView.setControllerListener(oListener);
        }

        // Recorded both per server and in the flattened caches, so removal can undo either side.
        e.m_hViews.put (view, new ManagedEntry(ctrlView, oListener));
        e.m_vManagedCtrlView.add (ctrlView);

        m_aViewCache.add (view);
        m_aManagedViewCache.add (ctrlView);
    }

    public void removeManagedView (IView view) {
        // Scans every server, so no server ID is needed; the view is removed from each server that
        // holds it.
        Collection<DMEntry> values = m_hDMs.values ();
        for (DMEntry entry : values) {
            if (entry.m_hViews.containsKey (view)) { // only if already added
                ManagedEntry e = entry.m_hViews.remove (view);

                // The view leaves the flattened cache even when its entry is null.
                m_aViewCache.remove (view);
                if (e != null) {  // Problem, e == null?? could happen
                    // Cancel messages still queued are flushed before the controller is detached.
                    e.m_ctrlView.flushQueuedCancelMessage();

                    entry.m_vManagedCtrlView.remove (e.m_ctrlView);
                    m_aManagedViewCache.remove (e.m_ctrlView);

                    // Nulls the entry's references once it is out of all lists.
                    e.clearResource();
                }
            }
        }
    }

    /**
     * Unlike removeManagedView, queued cancel messages are not flushed here.
     */
    public void removeAllManagedViews () {
        Collection<DMEntry> values = m_hDMs.values ();
        for (DMEntry entry : values) {
            Collection<ManagedEntry> vEntries = entry.m_hViews.values ();
            // Each entry removes one occurrence of its controller from both lists, matching how
            // addManagedView added them.
            for (ManagedEntry e : vEntries) {
                if (e != null) {
                    entry.m_vManagedCtrlView.remove (e.m_ctrlView);
                    m_aManagedViewCache.remove (e.m_ctrlView);

                    // Release the references held by the entry
                    e.clearResource();
                }
            }
            // The per-server maps are cleared after the loop, since the loop iterates their
            // values.
            entry.m_hViews.clear();
        }
        // Only the flattened view cache is emptied wholesale; the controller caches were trimmed
        // entry by entry above.
        m_aViewCache.clear();
    }

    public Iterator<IView> managedViewIterator () {
        // The copy-on-write iterator walks a snapshot and does not support remove.
        return m_aViewCache.iterator();
    }

    public Iterator<IView> managedViewIterator (int iServerID) {
        DMEntry entry = m_hDMs.get (iServerID);
        // Returns null for an unknown ID; otherwise a live iterator over that server's HashMap
        // keys.
        return entry != null? entry.m_hViews.keySet().iterator () : null;
    }

    /**
     * Unless you know what you are doing, please refrain from modifying the content of the returned list.
     */
    public List<IViewController> getManagedViewControllers () {
        // The live list, so changes made by callers affect the container.
        return m_aManagedViewCache;
    }

    /**
     * Unless you know what you are doing, please refrain from modifying the content of the returned list.
     */
    public List<IViewController> getManagedViewControllers (int iServerID) {
        DMEntry entry = m_hDMs.get (iServerID);
        // An unknown ID gets a fresh empty list; a known one gets the live per-server list.
        return entry != null? entry.m_vManagedCtrlView : new ArrayList<> ();
    }

    public IViewController getDefaultViewController () {
        // With no server, the first-server ID is -9999, no such key exists, and the result is
        // null.
        return getDefaultViewController(m_iFirstServerID);
    }

    /**
     * Unless you know what you are doing, please refrain from modifying the content of the returned list.
     */
    public List<IViewController> getDefaultViewControllers () {
        return m_aVCDefaultCache;
    }

    public IViewController getDefaultViewController (int iServerID) {
        DMEntry entry = m_hDMs.get(iServerID);
        return entry != null? entry.m_oDefaultViewCtrl : null;
    }

    public IViewController createDefaultViewController () {
        // Builds a new controller on each call; addServer calls it once per server.
        return new AADefaultController(49, null);
    }

    public void flushAllQueuedMessage (IView view) {
        IViewController	m_ctrlView = view.getViewController();

        // Only views registered in this container with a controller are flushed; others are
        // ignored.
        if (m_aViewCache.contains(view) && m_ctrlView != null) {

            m_ctrlView.flushQueuedAllMessage();
        }

    }

    public void flushAllQueuedMessage () {
        // A controller shared by several views is flushed once per view.
        for (IViewController viewCtrl : m_aManagedViewCache) {
            viewCtrl.flushQueuedAllMessage();
        }
    }


    public IViewControllerListener getDefaultViewControllerListener () {
        return getDefaultViewControllerListener (m_iFirstServerID);
    }

    public IViewControllerListener getDefaultViewControllerListener(int iServerID) {
        // Unlike getDefaultViewController(int), an unknown ID throws NullPointerException here.
        return m_hDMs.get(iServerID).m_oDefaultViewCtrlListener;
    }

    /**
     * Create the default implementation of {@link IViewControllerListener}, which wraps a set of instances of {@link IViewControllerListener}
     * into a {@link DataControllerContainer}, which will handle most common use of {@link IViewControllerListener}.
     */
    public IViewControllerListener createDefaultViewControllerListener () {
        // Needs at least one server, since getDataManager throws when the first-server ID is
        // -9999.
        return createDefaultViewControllerListener (getDataManager(m_iFirstServerID));
    }

    /**
     * Create the default implementation of {@link IViewControllerListener}, which wraps a set of instances of {@link IViewControllerListener}
     * into a {@link DataControllerContainer}, which will handle most common use of {@link IViewControllerListener}.
     */
    public IViewControllerListener createDefaultViewControllerListener (IDataManager dm) {
        // Each listener gets its own mapper from the overridable factory method.
        IChannelAndMsgToMsgIDMapper m_oChannel2MsgIDMapper = createChannelAndMsgToMsgIDMapping();
        return new DefaultDataControllerContainer(dm, m_oChannel2MsgIDMapper);
    }

    /**
     * Return the first {@link IDataManager} of this container.
     */
    public IDataManager getDataManager () {
        return getDataManager(m_iFirstServerID);
    }

    public IDataManager getDataManager (int index) {
        // The argument is a server ID, not a position; an unknown ID throws NullPointerException.
        return m_hDMs.get(index).m_Dm;
    }

    public int getDataManagerCount () {
        return m_hDMs.size();
    }

    protected void setDataManager (IDataManager dm) {
    }

    /**
     * Creates the mapping from channel and message to message ID. The default implementation returns
     * {@link DefaultChannelAndMsgToMsgIDMapper}.
     */
    public IChannelAndMsgToMsgIDMapper createChannelAndMsgToMsgIDMapping () {
        return new DefaultChannelAndMsgToMsgIDMapper();
    }

    /**
     * Create a data manager from the given properties
     */
    public IDataManager createDataManager (Properties oProps) {
        // A new factory is built for every data manager.
        IDataManagerFactory oDefaultDataManagerFactory = new DefaultDataManagerFactory2();
        return oDefaultDataManagerFactory.createDataManager(oProps);
    }

    public void activateAll () {
        // Views are activated first, then their controllers flush queued messages.
        Iterator<IView> itrView = managedViewIterator();
        while (itrView != null && itrView.hasNext()) {
            IView view = itrView.next();
            activateView(view);
        }
        List<IViewController> vViewCtrl = getManagedViewControllers();
        for (IViewController viewCtrl : vViewCtrl) {
            // Regular queued messages are always flushed; only cancel messages depend on the hint.
            viewCtrl.flushQueuedMessage();

            if (m_bKeepCancelDuringActivation == KEEP_CANCEL_MSG_DURING_ACTIVATION) {
                viewCtrl.flushQueuedCancelMessage();
            } else {
                viewCtrl.clearQueuedCancelMessage();
            }
        }
    }

    public void activateAll (int iServerID) {
        // Same sequence as activateAll(), limited to one server; an unknown ID gives a null
        // iterator and an empty list, so nothing happens.
        Iterator<IView> itrView = managedViewIterator(iServerID);
        while (itrView != null && itrView.hasNext()) {
            IView view = itrView.next();
            activateView(view);
        }
        List<IViewController> vViewCtrl = getManagedViewControllers(iServerID);
        for (IViewController viewCtrl : vViewCtrl) {
            viewCtrl.flushQueuedMessage();

            if (m_bKeepCancelDuringActivation == KEEP_CANCEL_MSG_DURING_ACTIVATION) {
                viewCtrl.flushQueuedCancelMessage();
            } else {
                viewCtrl.clearQueuedCancelMessage();
            }
        }
    }

    protected void activateView (IView view) {
        // ILifeCycleUI is tested first, so a view implementing both interfaces gets only that
        // activate call.
        if (view instanceof ILifeCycleUI) {
            ((ILifeCycleUI) view).activate();
        } else if (view instanceof IManagedView) {
            ((IManagedView) view).activate();
        }
    }

    public void deactiveAll() {
        // With the discard hint, working sets of every server are removed before any view is
        // deactivated.
        if (m_bKeepWSETDuringActivation == DISCARD_WSET_DURING_ACTIVATION) {
            Collection<DMEntry> values = m_hDMs.values ();
            for (DMEntry e : values) {
                e.m_Dm.removeAllWorkingSets ();
            }
        }
        Iterator<IView> itrView = managedViewIterator();
        while (itrView.hasNext()) {
            IView view = itrView.next();
            deactivateView(view);
        }
        // A collection and finalization are requested after every view is deactivated.
        System.gc();
        System.runFinalization();
    }

    public void deactiveAll(int iServerID) {
        // Per-server form; the ID must be registered, since get would return null.
        if (m_bKeepWSETDuringActivation == DISCARD_WSET_DURING_ACTIVATION) {
            DMEntry e = m_hDMs.get (iServerID);
            e.m_Dm.removeAllWorkingSets ();
        }
        Iterator<IView> itrView = managedViewIterator(iServerID);
        while (itrView.hasNext()) {
            IView view = itrView.next();
            deactivateView(view);
        }
        System.gc();
        System.runFinalization();
    }

    protected void deactivateView (IView view) {
        if (view instanceof ILifeCycleUI) {
            ((ILifeCycleUI) view).deactivate();
        } else if (view instanceof IManagedView) {
            ((IManagedView) view).deactivate();
        }
    }

    /**
     * Deactivates every view, resets each data manager's caches, then reactivates with the current
     * hints.
     */
    public void restart () {
        deactiveAll();

        for (ApplicationDataManagerObserver oObserver : m_aDMObserver) {
            IDataManager	dm = oObserver.getDataManager();
            // True once serverDisconnected has run for this manager, and nothing in this class
            // clears it, so such managers always persist their caches before releasing them.
            if (oObserver.isDisconnectedBefore ()) {
                // disconnected before
                dm.persistCaches();
                dm.releaseCaches ();
            } else {
                // 1st time connected ...
                dm.releaseCaches ();
            }
        }

        activateAll ();
    }

    public void terminate () {
        // Views are deactivated before their entries are cleared and data managers shut down.
        deactiveAll ();

        Collection<DMEntry> values = m_hDMs.values ();
        for (DMEntry e : values) {
            e.m_hViews.clear();
            e.m_vManagedCtrlView.clear();
            e.m_Dm.shutdown();
        }
        // clearResource shuts each data manager down once more, clears the map and sets it to
        // null, so the container cannot be used after terminate.
        this.clearResource();
    }

    /**
     * Schedule application to perform restart at a specified time
     * @param iHour			Hour of the day
     * @param iMinutes		Minutes
     * @param iSecond		Seconds
     */
    public void scheduleRestart (int iHour, int iMinutes, int iSecond) {
        // scheduleDaily takes seconds, minutes, hours, the reverse of this method's parameters;
        // scheduleRestart(3, 30, 0) passes (0, 30, 3).
        Future<?> oScheduleTask = Application.getInstance().getTaskScheduler().scheduleDaily(iSecond, iMinutes, iHour, new Runnable() {

            @Override
            public void run() {
                restart ();
            }

        }, true);

        // A null future means no task was created; it is logged and not stored.
        if (oScheduleTask != null) m_vScheduleRestart.add(oScheduleTask);
        else L.e("Unable to create restart schedule task");
    }

    public void cancelRestartSchedules () {
        for (Future<?> oTask : m_vScheduleRestart) {
            // cancel(false) lets a restart already running finish; the futures stay in the list.
            if (oTask != null)
                oTask.cancel(false);
        }
    }

    @Override
    public void clearResource () {
        Collection<DMEntry> values = m_hDMs.values ();
        for (DMEntry e : values) {
            // Shuts down every data manager before the map is dropped.
            e.m_Dm.shutdown();
        }
        m_hDMs.clear ();
        m_hDMs = null;
    }

    /**
     * The hints are container-wide, so a call made for one server's connection affects later
     * activations of all servers.
     */
    void setReactivationHint (byte bKeepWSET, byte bKeepCancelMessage) {
        m_bKeepWSETDuringActivation = bKeepWSET;
        m_bKeepCancelDuringActivation = bKeepCancelMessage;
    }

    //==============================================================================================
    // Inner Classes
    //==============================================================================================

    private class DMEntry implements ResourceConsuming {
        /**
         * Views registered on this server, each with the controller and listener it was bound to.
         */
        final Map<IView, ManagedEntry> m_hViews = new HashMap<> (5, 1.0f);
        /**
         * May hold the same controller more than once, one entry per view that uses it.
         */
        final List<IViewController> m_vManagedCtrlView = new ArrayList<> (5);

        final int m_iServerID;
        final IDataManager m_Dm;

        IViewController m_oDefaultViewCtrl;
        IViewControllerListener m_oDefaultViewCtrlListener;

        private DMEntry (int iServerID, IDataManager dm, IViewController ctrlView, IViewControllerListener oListener) {
            m_iServerID = iServerID;

            m_Dm = dm;
            // The data manager is tagged with its server ID so observer callbacks can map it back
            // to this entry.
            m_Dm.setSourceID(iServerID);

            m_oDefaultViewCtrl = ctrlView;
            m_oDefaultViewCtrlListener = oListener;
        }

        IDataManager getDataManager () {
            return m_Dm;
        }

        IViewController getDefaultViewController () {
            return m_oDefaultViewCtrl;
        }

        IViewControllerListener getDefaultViewControllerListener () {
            return m_oDefaultViewCtrlListener;
        }

        int getServerID () {
            return m_iServerID;
        }

        @Override
        public void clearResource() {
            // Only the default controller and listener references are dropped; the data manager
            // and view maps stay.
            m_oDefaultViewCtrl = null;
            m_oDefaultViewCtrlListener = null;
        }
    }

    /**
     * Controller and listener a view was registered with, kept so removal can flush and detach
     * that controller.
     */
    private class ManagedEntry implements ResourceConsuming {
        IViewController m_ctrlView;
        IViewControllerListener	m_oListener;

        ManagedEntry (IViewController ctrlView, IViewControllerListener oListener) {
            m_ctrlView = ctrlView;
            m_oListener = oListener;
        }

        @Override
        public void clearResource () {
            m_ctrlView	= null;
            m_oListener = null;
        }
    }

    /**
     * One per data manager; tracks whether it has connected yet and whether it has ever
     * disconnected, and rebuilds that server's views on each connect.
     */
    protected class ApplicationDataManagerObserver implements IDataManager.Observer {

        /**
         * Set by serverDisconnected and read by serverConnected and restart.
         */
        private boolean			m_bIsDisconnectedBefore = false;
        /**
         * Cleared at the end of the first serverConnected.
         */
        private boolean			m_bFirstTimeConnect = true;

        private IDataManager	m_dm;

        public ApplicationDataManagerObserver (IDataManager dm) {
            m_dm = dm;
        }

        public IDataManager getDataManager () {
            return m_dm;
        }

        boolean isDisconnectedBefore () {
            return m_bIsDisconnectedBefore;
        }

        @Override
        public void serverConnected (IDataManager dm) {
            // On a first connect or a reconnect the hints switch to discard; they change only when
            // neither flag is set, that is, a second connect with no disconnect in between.
            if (m_bFirstTimeConnect || m_bIsDisconnectedBefore) {
                // is it 1st time connected ? or, previously disconnected
                // no need to keep WSET and CancelMessage during activation
                setReactivationHint (DISCARD_WSET_DURING_ACTIVATION, DISCARD_CANCEL_MSG_DURING_ACTIVATION);
            }

            // Remove all current model of the view
            List<IViewController> vViewCtrl = MultipleApplicationContainer.this.getManagedViewControllers(dm.getSourceID());
            // Models are removed before deactivation, so views are not left showing data from
            // before the connect.
            for (IViewController viewCtrl : vViewCtrl) {
                viewCtrl.removeAllModels();
            }

            // deactivate all
            MultipleApplicationContainer.this.deactiveAll(dm.getSourceID());

            // Example: on a first connect, the hints become discard, deactivation drops working
            // sets, caches are released without persisting, and activation clears cancel messages;
            // after a disconnect, caches are persisted first.
            if (m_bIsDisconnectedBefore) {
                dm.persistCaches();
                dm.releaseCaches();
            } else {
                dm.releaseCaches();
            }

            // activate all
            MultipleApplicationContainer.this.activateAll(dm.getSourceID());
            m_bFirstTimeConnect = false;
        }

        @Override
        public void serverDisconnected (IDataManager dm) {
            // Remove all current model of the view
            List<IViewController> vViewCtrl = MultipleApplicationContainer.this.getManagedViewControllers(dm.getSourceID());
            // Models are cleared, but views stay active until the next serverConnected.
            for (IViewController viewCtrl : vViewCtrl) {
                viewCtrl.removeAllModels();
            }
            m_bIsDisconnectedBefore = true;
        }

        @Override
        public void maximumConnectionRetriesReached(IDataManager dm) {

        }

    }

    /**
     * The default implementation of {@link IViewControllerListener}. This class will construct most of the
     * default listener and the default {@link DataController} to turn required listener into that data controller
     */
    private static class DefaultDataControllerContainer extends DataControllerContainer {
        /**
         * Builds one DataController and one DataControllerSecurityNews over the same data manager
         * and mapper, and registers each under a fixed set of integer keys.
         */
        private DefaultDataControllerContainer(IDataManager dm, IChannelAndMsgToMsgIDMapper oChannelAndMsgToMsgIDMapper) {
            DataController ctrlDataBasic = new DataController (dm, oChannelAndMsgToMsgIDMapper);
            super.addViewControllerListener (0, ctrlDataBasic);
            super.addViewControllerListener (16, ctrlDataBasic);
            super.addViewControllerListener (17, ctrlDataBasic);
            super.addViewControllerListener (24, ctrlDataBasic);
            super.addViewControllerListener (31, ctrlDataBasic);
            super.addViewControllerListener (32, ctrlDataBasic);
            super.addViewControllerListener (1, ctrlDataBasic);
            super.addViewControllerListener (3, ctrlDataBasic);
            super.addViewControllerListener (12, ctrlDataBasic);
            super.addViewControllerListener (10, ctrlDataBasic);
            super.addViewControllerListener (11, ctrlDataBasic);
            super.addViewControllerListener (22, ctrlDataBasic);
            super.addViewControllerListener (9, ctrlDataBasic);
            super.addViewControllerListener (13, ctrlDataBasic);
            super.addViewControllerListener (14, ctrlDataBasic);
            super.addViewControllerListener (15, ctrlDataBasic);
            super.addViewControllerListener (20, ctrlDataBasic);
            super.addViewControllerListener (26, ctrlDataBasic);
            super.addViewControllerListener (27, ctrlDataBasic);
            super.addViewControllerListener (28, ctrlDataBasic);
            super.addViewControllerListener (5, ctrlDataBasic);
            super.addViewControllerListener (6, ctrlDataBasic);
            super.addViewControllerListener (7, ctrlDataBasic);
            super.addViewControllerListener (8, ctrlDataBasic);
            super.addViewControllerListener (18, ctrlDataBasic);

            DataController ctrlDataNew = new DataControllerSecurityNews (dm, oChannelAndMsgToMsgIDMapper);
            // These five keys go to the news controller; every other key registered here goes to
            // ctrlDataBasic.
            super.addViewControllerListener (4, ctrlDataNew);
            super.addViewControllerListener (21, ctrlDataNew);
            super.addViewControllerListener (39, ctrlDataNew);
            super.addViewControllerListener (19, ctrlDataNew);
            super.addViewControllerListener (25, ctrlDataNew);

            // Key 45 also goes to the basic controller, registered after the news keys.
            super.addViewControllerListener (45, ctrlDataBasic);
        }
    }
}
