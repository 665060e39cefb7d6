/*
 * Ties managed views and their controllers to a single data manager. Views are registered with a
 * controller and a listener, and are activated and deactivated together. The legacy constructors
 * and addServer build a default controller, a data manager through the subclass hooks, and a
 * DataController-based default listener, then register an observer and set the initial state. The
 * observer reacts to connect and disconnect events on the application looper: it clears controller
 * models, reloads caches, reactivates every view and wakes threads blocked in waitForReady. Two
 * reactivation hints decide whether working sets and queued cancel messages survive a
 * reactivation.
 */
package com.valletro.app;

import com.valletro.core.Application;
import com.valletro.ctrl.AADefaultController;
import com.valletro.ctrl.IViewController;
import com.valletro.ctrl.IViewControllerListener;
import com.valletro.ctrl.dataManager.DataController;
import com.valletro.ctrl.dataManager.IChannelAndMsgToMsgIDMapper;
import com.valletro.dataManager.IDataManager;
import com.valletro.dataManager.IDataManagerFactory;
import com.valletro.lang.ResourceConsuming;
import com.valletro.ui.ILifeCycleUI;
import com.valletro.ui.IManagedView;
import com.valletro.ui.IManagedView.ControllerType;
import com.valletro.ui.IView;
import com.valletro.ui.ManagedView;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.Log;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public abstract class ApplicationContainer implements ResourceConsuming {

    /**
     * These are the values of the two reactivation hints. deactiveAll reads the WSET pair and
     * activateAll reads the cancel-message pair.
     */
    private static final byte DISCARD_WSET_DURING_ACTIVATION = (byte)0;
    private static final byte KEEP_WSET_DURING_ACTIVATION = (byte)1;
    private static final byte DISCARD_CANCEL_MSG_DURING_ACTIVATION = (byte)0;
    private static final byte KEEP_CANCEL_MSG_DURING_ACTIVATION = (byte)1;
    /**
     * Maps each managed view to the controller and listener it was registered with. The concurrent
     * map allows views to be added or removed while the looper tasks iterate the keys; its
     * arguments are initial capacity 5, load factor 1.0 and concurrency level 16.
     */
    private final Map<IView, ManagedEntry> m_hViews = new ConcurrentHashMap<IView, ManagedEntry>(5,1.0f,16);
    /**
     * Holds one element per registration, so a shared controller appears once for every view that
     * uses it. The copy-on-write list lets the flush loops iterate while registrations change.
     */
    private final List<IViewController> m_vManagedCtrlView = new CopyOnWriteArrayList<IViewController>();
    /**
     * Both hints start as keep. serverConnected switches them to discard on the first connect and
     * after any disconnect, and nothing in this class switches them back.
     */
    private byte m_bKeepWSETDuringActivation = KEEP_WSET_DURING_ACTIVATION;
    private byte m_bKeepCancelDuringActivation = KEEP_CANCEL_MSG_DURING_ACTIVATION;
    protected IDataManager m_dm;
    protected IChannelAndMsgToMsgIDMapper m_oChannel2MsgIDMapper;
    /**
     * A single observer instance is registered on each data manager created here. Its connection
     * flag decides what waitForReady returns.
     */
    private final ApplicationDataManagerObserver m_dmObserver;
    /**
     * Stores the futures of the daily restart tasks so that cancelRestartSchedules can cancel
     * them.
     */
    private List<Future<?>> m_vScheduleRestart;

    private IViewController m_oDefaultViewCtrl;
    private IViewControllerListener m_oDefaultViewCtrlListener;
    protected Log L;

    /**
     * waitForReady waits on this monitor and the observer calls notifyAll on it once connected.
     */
    private Object m_oWaitForConnectedLock;

    /**
     * These overrides are read by the subclass createDataManager. The setters accept them only
     * while no data manager exists.
     */
    private IDataManagerFactory m_dmFactory;
    private Properties m_dmProperties;

    /**
     * Create Application Container
     * @param bInitialConnectionMode default connection mode
     */
    @Deprecated
    public ApplicationContainer(byte bInitialConnectionMode) {
        this(null, bInitialConnectionMode);
    }

    /**
     * Create a Applciation Container
     * @param oProp
     * @param bInitialConnectionMode
     */
    @Deprecated
    public ApplicationContainer(Properties oProp, byte bInitialConnectionMode){
        // Members are created before init and the factory hooks run, because the observer and
        // logger are used right after those hooks.
        m_dmObserver = new ApplicationDataManagerObserver();
        m_vScheduleRestart = new ArrayList<Future<?>>(1);
        L = Log.createLogger("AppContainer");
        m_oWaitForConnectedLock = new Object();

        // init runs while m_dm is still null, so a subclass can still call the override setters
        // here before the data manager is built.
        init(oProp);
        m_oDefaultViewCtrl = createDefaultViewController();
        // The no-argument listener hook also assigns m_dm, which is why getDataManager below
        // returns the manager just created.
        m_oDefaultViewCtrlListener = createDefaultViewControllerListener();

        IDataManager dm = getDataManager();
        dm.addObserver(m_dmObserver);

        // Only modes 0 and 1 are accepted; these are the same values that hibernate and start pass
        // to setState.
        if (bInitialConnectionMode != 1
                && bInitialConnectionMode != 0) {
            ExceptionUtilities.throwIAE("Invalid 'iInitialConnectionMode' in the arguments");
        }
        dm.setState(bInitialConnectionMode);

        m_oDefaultViewCtrl.setControllerListener(m_oDefaultViewCtrlListener);
    }

    /**
     * Constructor with dummy property for overloading
     * @param bNewConstructor
     */
    public ApplicationContainer(boolean bNewConstructor) {
        // Builds the members only. addServer must follow; until then getDataManager and
        // getDefaultViewController return null.
        m_dmObserver = new ApplicationDataManagerObserver();
        m_vScheduleRestart = new ArrayList<Future<?>>(1);
        L = Log.createLogger("AppContainer");
        m_oWaitForConnectedLock = new Object();
    }

    /**
     * Default constructor for LEGACY SUPPPORT
     * @deprecated
     */
    @Deprecated
    public ApplicationContainer() {
        // Starts in mode 1, the state that start also sets.
        this((byte)1);
    }

    /**
     * Initialization hook called before the default controllers are created
     */
    protected void init(Properties oProp) {
    }

    /**
     * Add a server configuration
     * @param oProp  configuration of the server
     * @param bInitialConnectionMode
     * @return always 0
     */
    public int addServer(Properties oProp, byte bInitialConnectionMode) {

        if (bInitialConnectionMode != 1
                && bInitialConnectionMode != 0) {
            ExceptionUtilities.throwIAE("Invalid 'iInitialConnectionMode' in the arguments");
        }
        // Each call replaces the default controller and the data manager, while views registered
        // earlier keep the controller stored in their entry.
        m_oDefaultViewCtrl = createDefaultViewController();
        m_dm = createDataManager(oProp);
        // This overload reuses the manager built just above instead of creating its own, so each
        // call yields one data manager.
        m_oDefaultViewCtrlListener = createDefaultViewControllerListener(m_dm);

        m_dm.addObserver(m_dmObserver);

        m_dm.setState(bInitialConnectionMode);

        m_oDefaultViewCtrl.setControllerListener(m_oDefaultViewCtrlListener);

        return 0;
    }

    /**
     * set the custom Properties
     * @param oProp
     */
    public void setOverridenDataManagerProperties(Properties oProp) {
        // The override is only read while the data manager is being created, so once one exists
        // the setter throws instead of storing a value that would never be used.
        if (getDataManager() != null) {
            ExceptionUtilities.throwIGS(
                "The application container has been initialized, no effect upon reset DM factory");
        } else {
            m_dmProperties = oProp;
        }
    }

    /**
     * get the custom Properties
     */
    public Properties getOverridenDataManagerProperties() {
        return m_dmProperties;
    }

    /**
     * set the custom Facotory
     * @param oFactory
     */
    public void setOverridenDataManagerFactory(IDataManagerFactory oFactory) {
        if (getDataManager() != null) {
            ExceptionUtilities.throwIGS(
                "The application container has been initialized, no effect upon reset DM factory");
        } else {
            m_dmFactory = oFactory;
        }
    }

    /**
     * get the custom Facotory
     */
    public IDataManagerFactory getOverridenDataManagerFactory() {
        return m_dmFactory;
    }

    /**
     * Remove a server configuration
     * @param iServerID
     */
    public void removeServer(int iServerID) {
        // The id is not consulted. The single data manager reference is cleared, after which start
        // and hibernate do nothing.
        m_dm = null;
    }

    /**
     * Start application container
     */
    public void start() {
        if (m_dm != null) {
            m_dm.setState((byte)1);
        }
    }

    /**
     * Deactivate application container
     */
    public void hibernate() {
        if (m_dm != null) {
            m_dm.setState((byte)0);
        }
    }

    public void wakeup() {
        // Sets state 1 only when the manager is not already in it. Unlike start, this method
        // requires m_dm to be non-null.
        final byte bState = m_dm.getState();
        if ( bState != 1 ) {
            m_dm.setState((byte)1);
        }
    }

    /**
     * Add a view which is managed the application container
     * Controller of the managed view will be controlled by
     * the application container
     * @param view view which is associated to controller
     */
    public void addManagedView(IView view) {
        // SHARED views reuse the default controller and EXCLUSIVE views get a fresh one. GROUP
        // views and views that are not managed leave it null, so the four-argument overload falls
        // back to the default controller.
        IViewController ctrlView = null;
        if (view instanceof IManagedView) {
            IManagedView viewManaged = (IManagedView) view;
            ControllerType eType = viewManaged.getControllerType();
            if (eType == ControllerType.SHARED) {
                ctrlView = getDefaultViewController();
            } else if (eType == ControllerType.EXCLUSIVE) {
                ctrlView = createDefaultViewController();
            } else if (eType == ControllerType.GROUP) {
            }
        }
        addManagedView(view, ctrlView, null);
    }

    /**
     * Add a view which is managed the application container
     * Controller of the managed view will be controlled by
     * the application container
     * @param view view which is associated to controller
     * @param ctrlView
     * @param oListener if null it will use the default listener
     *        of the application container
     */
    public void addManagedView(IView view,
            IViewController ctrlView,
            IViewControllerListener oListener) {
        addManagedView(view, ctrlView, oListener, -1);
    }

    /**
     * Add a view which is managed the application container
     * Controller of the managed view will be controlled by
     * the application container
     * @param view view which is associated to controller
     * @param ctrlView
     * @param oListener if null it will use the default listener
     *        of the application container
     * @param iServerID server identifier
     */
    public void addManagedView(IView view,
            IViewController ctrlView,
            IViewControllerListener oListener,
            int iServerID) {
        // A null view is rejected through throwNPE before anything is registered.
        if (view == null) {
            ExceptionUtilities.throwNPE("Missing 'view' in the arguments");
        }
         if (ctrlView == null) {
             ctrlView = m_oDefaultViewCtrl;
        }
        view.setViewController(ctrlView);

        if (oListener == null) {
            oListener = m_oDefaultViewCtrlListener;
        }

        // The default controller is shared, so it may only carry the default listener. For
        // example, passing a null controller together with a custom listener makes ctrlView the
        // default while oListener is not the default, which leads to throwIAE. A non-default
        // controller simply has its listener replaced.
        if (ctrlView == m_oDefaultViewCtrl
                && oListener != m_oDefaultViewCtrlListener) {
            ExceptionUtilities.throwIAE(
                "Illegal overrding default 'viewController' " +
                "listener to: " + oListener);
        } else {
            ctrlView.setControllerListener(oListener);
        }

        // Registering the same view again replaces its map entry but appends its controller to the
        // list a second time.
        m_hViews.put(view, new ManagedEntry(ctrlView, oListener));
        m_vManagedCtrlView.add(ctrlView);
    }

    /**
     * Remove a view managed by the application container
     * @param view
     */
    public void removeManagedView(IView view){
        // The atomic map removal means a second concurrent removal of the same view finds no entry
        // and does nothing.
        ManagedEntry e = m_hViews.remove(view);
        if (e != null) {
            if (view instanceof IManagedView) {
                IManagedView viewManaged = (IManagedView) view;
                ControllerType eType = viewManaged.getControllerType();
                if (eType == ControllerType.SHARED) {
                } else if (eType == ControllerType.EXCLUSIVE) {
                } else if (eType == ControllerType.GROUP) {
                }
            }
            // Queued cancel messages are delivered before clearResource below detaches the
            // listener.
            e.m_ctrlView.flushQueuedCancelMessage();
            L.d("DESTROY", "Managed view: " + view);
            // Removes one occurrence, matching the single element added per registration.
            boolean bRemoved = m_vManagedCtrlView.remove(e.m_ctrlView);
            if(bRemoved) L.d("DESTROY", "Managed view controller: " + e.m_ctrlView);
            // Detaches the listener only from non-default controllers, so the shared default
            // controller keeps serving the other views.
            e.clearResource();
        }
    }

    /**
     * Remove all managed views
     */
    public void removeAllManagedViews(){
        // Unlike removeManagedView, this does not flush queued cancel messages. Each entry removes
        // one controller occurrence, and the map is emptied only after every entry has been
        // detached.
        Collection<ManagedEntry> vEntries = m_hViews.values();
        for (ManagedEntry e : vEntries) {
            if (e != null) {
                m_vManagedCtrlView.remove(e.m_ctrlView);
                e.clearResource();
            }
        }
        m_hViews.clear();
    }

    /**
     * Return an iterator of all managed view
     * @return Iterator of IView
     */
    public Iterator<IView> managedViewIterator() {
        // The iterator runs over the live key set, is weakly consistent and is not a snapshot.
        return m_hViews.keySet().iterator();
    }

    /**
     * The server id is ignored and the result is the same as the no-argument form.
     */
    public Iterator<IView> managedViewIterator(int iServerID) {
        return m_hViews.keySet().iterator();
    }

    public List<IViewController> getManagedViewControllers() {
        // Returns the live list rather than a copy.
        return m_vManagedCtrlView;
    }

    public List<IViewController> getManagedViewControllers(int iServerID) {
        return m_vManagedCtrlView;
    }

    public IViewController getDefaultViewController() {
        return m_oDefaultViewCtrl;
    }

    public IViewController getDefaultViewController(int iServerID) {
        return m_oDefaultViewCtrl;
    }

    /**
     * Each call builds a new controller, which is how EXCLUSIVE views get their own.
     */
    public IViewController createDefaultViewController() {
        return new AADefaultController(
                49,
                null
                );
    }

    /**
     * Does nothing for a view that is not registered.
     */
    public void flushAllQueuedMessage(IView view) {
        ManagedEntry e = m_hViews.get(view);
        if (e != null && e.m_ctrlView != null) {
            e.m_ctrlView.flushQueuedAllMessage();
        }
    }

    public void flushAllQueuedMessage(){
        // A shared controller appears once per registration, so it is flushed once for each view
        // that uses it.
        final List<IViewController> vViewCtrl = getManagedViewControllers();
        for (IViewController viewCtrl : vViewCtrl) {
            viewCtrl.flushQueuedAllMessage();
        }
    }

    public IViewControllerListener getDefaultViewControllerListener(int iServerID) {
        return m_oDefaultViewCtrlListener;
    }

    public IViewControllerListener getDefaultViewControllerListener() {
        return m_oDefaultViewCtrlListener;
    }

    /**
     * These hooks can be reached from the legacy constructors. In that case a subclass's own field
     * initializers have not run yet when they execute.
     */
    public abstract IChannelAndMsgToMsgIDMapper createChannelAndMsgToMsgIDMapping();

    public abstract IDataManager createDataManager();

    public abstract IDataManager createDataManager(Properties oProp);

    public IViewControllerListener createDefaultViewControllerListener(){
        // As a side effect this sets m_dm and the mapper field, which the constructor then reads
        // through getDataManager.
        m_dm = createDataManager();
        m_oChannel2MsgIDMapper = createChannelAndMsgToMsgIDMapping();

        return new DataController(m_dm, m_oChannel2MsgIDMapper);
    }

    public IViewControllerListener createDefaultViewControllerListener(IDataManager dm) {

        // The local variable shadows the field, so this overload leaves the mapper field
        // unchanged.
        final IChannelAndMsgToMsgIDMapper m_oChannel2MsgIDMapper = createChannelAndMsgToMsgIDMapping();
        return new DataController(dm, m_oChannel2MsgIDMapper);
    }

    public IDataManager getDataManager() {
        return m_dm;
    }

    public IDataManager getDataManager(int iIdx) {
        return m_dm;
    }

    /**
     * Always 1, because the container holds a single data manager.
     */
    public int getDataManagerCount() {
        return 1;
    }

    protected void setDataManager(IDataManager dm) {
        // Throws if a manager already exists. The legacy constructor and addServer assign m_dm
        // directly without this check.
        if (m_dm != null) {
            ExceptionUtilities.throwIGS("'dataManager' can only set once");
        }
        m_dm = dm;
    }

    /**
     * Activate all views, controller and data managed by this application container
     */
    public void activateAll() {
        // Views are activated first, then each controller flushes its queued messages. Cancel
        // messages are flushed under the keep hint and cleared under the discard hint; for
        // example, after serverConnected sets discard, clearQueuedCancelMessage runs for every
        // controller.
        Iterator<IView> itrView = managedViewIterator();
        while (itrView.hasNext()) {
            IView view = itrView.next();
            activateView(view);
        }
        final List<IViewController> vViewCtrl = getManagedViewControllers();
        for (IViewController viewCtrl : vViewCtrl) {
            viewCtrl.flushQueuedMessage();
            if (m_bKeepCancelDuringActivation == KEEP_CANCEL_MSG_DURING_ACTIVATION) {
                viewCtrl.flushQueuedCancelMessage();
            } else {
                viewCtrl.clearQueuedCancelMessage();
            }
        }
    }

    /**
     * ILifeCycleUI takes precedence when a view is also a ManagedView. Views of any other type are
     * left untouched.
     */
    protected void activateView(IView view) {
        if (view instanceof ILifeCycleUI) {
            ((ILifeCycleUI)view).activate();
        } else if (view instanceof ManagedView) {
            ((ManagedView) view).start();
        }
    }

    /**
     * Deactivate all views, controller and data managed by this application container
     */
    public void deactiveAll() {
        // Working sets are removed only under the discard hint, and this happens before any view
        // is deactivated. This step dereferences m_dm, so a data manager must exist whenever the
        // hint is discard.
        if (m_bKeepWSETDuringActivation == DISCARD_WSET_DURING_ACTIVATION) {
            m_dm.removeAllWorkingSets();
        }
        Iterator<IView> itrView = managedViewIterator();
        while (itrView.hasNext()) {
            IView view = itrView.next();
            deactivateView(view);
        }
    }

    protected void deactivateView(IView view){
        if(view instanceof ILifeCycleUI) {
            ((ILifeCycleUI)view).deactivate();
        } else if (view instanceof ManagedView){
            ((ManagedView) view).deactivate();
        }
    }

    /**
     * Block until the application container is ready
     * @param lTimeout time in millisecond to wait before return
     * @return true if the application container is ready
     *          otherwise return false
     */
    public boolean waitForReady(long lTimeout){
        // checkArgument throws IllegalArgumentException for zero or negative timeouts; a timeout
        // of zero would make Object.wait block with no limit.
        Preconditions.checkArgument(lTimeout>0, "AppContainer#waitForReady timeout must greater than zero!");
        boolean bRet = true;

        // The flag is checked while holding the monitor, and the observer must take the same
        // monitor to notify. A connect that completes between the check and the wait therefore
        // still wakes this thread.
        synchronized (m_oWaitForConnectedLock) {
            if ( !m_dmObserver.isConnected() ) {
                try {
                    // This is a single wait, so a spurious wakeup can return before the timeout.
                    // The flag is then re-read to report the actual state.
                    m_oWaitForConnectedLock.wait(lTimeout);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    // Restores the interrupt status so that callers can still see it.
                    Thread.currentThread().interrupt();
                }

                bRet = m_dmObserver.isConnected();
            }
        }

        return bRet;
    }

    /**
     * Restart the application container
     */
    public void restart() {
        deactiveAll();
        // Caches are persisted before release only if a disconnect has happened at some point;
        // otherwise they are just released.
        if (m_dmObserver.isDisconnectedBefore()) {
            m_dm.persistCaches();
            m_dm.releaseCaches();
        } else {
            m_dm.releaseCaches();
        }
        activateAll();
    }

    /**
     * Terminate the applicationc container
     */
    public void terminate() {
        // Views are deactivated while m_dm still exists, because deactiveAll may need it.
        // clearResource then drops the manager and mapper references.
        deactiveAll();
        m_hViews.clear();
        m_vManagedCtrlView.clear();
        m_dm.shutdown();

        clearResource();
    }

    /**
     * Schedule a daily restart for the application container
     * @param iHour
     * @param iMinutes
     * @param iSecond
     */
    public void scheduleRestart(int iHour, int iMinutes, int iSecond) {
        // scheduleDaily takes second, minute, hour, which is the reverse of this method's
        // parameter order.
        final Future<?> oScheduleTask = Application.getInstance().getTaskScheduler().scheduleDaily(
                iSecond, iMinutes, iHour, new Runnable() {
                public void run() {
                    restart();
                }
            }, true);
        // A null future is logged instead of being stored.
        if (oScheduleTask != null) {
            m_vScheduleRestart.add(oScheduleTask);
        } else {
            L.e("Unable to create restart schedule task");
        }
    }

    public void cancelRestartSchedules() {
        // cancel(false) does not interrupt a restart that is already running. The list is not
        // cleared afterwards, so the futures stay referenced.
        for (Future<?> oTask: m_vScheduleRestart) {
            if (oTask != null) {
                oTask.cancel(false);
            }
        }
    }

    public void clearResource() {
        m_dm = null;
        m_oChannel2MsgIDMapper = null;
    }

    /* package */ void setReactivationHint(byte bKeepWSET, byte bKeepCancelMessage) {
        m_bKeepWSETDuringActivation = bKeepWSET;
        m_bKeepCancelDuringActivation = bKeepCancelMessage;
    }

    /**
     * Tracks the connection history used by restart and waitForReady. The history flags are
     * written only inside looper tasks, while m_bConnected is volatile because waitForReady reads
     * it from other threads.
     */
    protected class ApplicationDataManagerObserver implements IDataManager.Observer
    {
        /**
         * Set by the first disconnect and never reset. After that, every connect persists caches
         * and applies the discard hints.
         */
        private boolean m_bIsDisconnectedBefore = false;
        private boolean m_bFirstTimeConnect = true;

        private volatile boolean m_bConnected = false;

        boolean isDisconnectedBefore() {
            return m_bIsDisconnectedBefore;
        }

        boolean isFirstTimeConnect() {
            return m_bFirstTimeConnect;
        }

        boolean isConnected(){
            return m_bConnected;
        }

        public void serverConnected(final IDataManager dm) {

            // The work runs on the application looper rather than on the notifying thread, and dm
            // is the manager that connected.
            Application.getInstance().executeTaskOnLooper(new Runnable() {
                @Override
                public void run() {
                    // Example: on the very first connect m_bFirstTimeConnect is true, so both
                    // hints become discard. deactiveAll then removes the working sets and
                    // activateAll clears the queued cancel messages.
                    if (m_bFirstTimeConnect || m_bIsDisconnectedBefore) {
                        setReactivationHint(DISCARD_WSET_DURING_ACTIVATION, DISCARD_CANCEL_MSG_DURING_ACTIVATION);
                    }
                    // The models of every managed controller are removed before views are
                    // deactivated. The source id is passed, but the lookup ignores it.
                    final List<IViewController> vViewCtrl = getManagedViewControllers(dm.getSourceID());
                    for (IViewController viewCtrl : vViewCtrl) {
                        viewCtrl.removeAllModels();
                    }
                    deactiveAll();
                    if (m_bIsDisconnectedBefore) {
                        dm.persistCaches();
                        dm.releaseCaches();
                    } else {
                        dm.releaseCaches();
                    }
                    activateAll();
                    m_bFirstTimeConnect = false;

                    // The flag is set before notifyAll, so a woken waitForReady re-reads it as
                    // true.
                    m_bConnected = true;

                    synchronized (m_oWaitForConnectedLock) {
                        m_oWaitForConnectedLock.notifyAll();
                    }
                }
            });
        }

        public void serverDisconnected(IDataManager dm) {

            // Only clears models and records the disconnect. Views stay active until the next
            // connect reactivates them.
            Application.getInstance().executeTaskOnLooper(new Runnable() {
                @Override
                public void run() {
                    final List<IViewController> vViewCtrl = getManagedViewControllers();
                    for (IViewController viewCtrl : vViewCtrl) {
                        viewCtrl.removeAllModels();
                    }

                    m_bIsDisconnectedBefore = true;
                    m_bConnected = false;
                }
            });
        }

        public void maximumConnectionRetriesReached(IDataManager dm) {

        }
    }

    /**
     * Pairs a view's controller with its listener. clearResource nulls both fields, so a cleared
     * entry holds no references.
     */
    private class ManagedEntry implements ResourceConsuming {

        IViewController m_ctrlView;
        IViewControllerListener m_oListener;

        ManagedEntry(IViewController ctrlView, IViewControllerListener oListener) {
            m_ctrlView = ctrlView;
            m_oListener = oListener;
        }

        public void clearResource() {
            // The default controller's listener is shared by other views and is therefore kept,
            // while other controllers are detached.
            if (m_ctrlView != m_oDefaultViewCtrl) {
                m_ctrlView.setControllerListener(null);
            }
            m_ctrlView = null;
            m_oListener = null;
        }
    }
}
