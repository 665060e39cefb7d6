/*
 * Binds managed views to ChannelCache controllers and drives them around one ClientConnection.
 * connect() obtains the connection from the subclass and observes it with the inner listener. That
 * listener posts its work to the UI thread: on connect it refreshes controllers, and on disconnect
 * it resets the modes, deactivates active views, resets the connection, restarts those views and
 * marks the container ready, which wakes waitForReady. attachView chooses a controller from the
 * view's mode, bindView records the view, controller and listener in a ViewBinding, and
 * destroyView undoes that. Subclasses supply the connection and the default listener.
 */
package container;

import com.valletro.dataManager.ClientConnection;
import com.valletro.util.ExceptionThrower;
import com.valletro.util.TaggedLogger;

import app.AppRegistry;
import app.channel.cache.ChannelCache;
import app.channel.cache.ChannelListener;
import app.channel.cache.ChannelViewController;
import app.core.Clearable;

import com.google.common.base.Preconditions;

import datacontrol.CodeResolver;

import view.AbstractManagedView;
import view.LegacyLifecycle;
import view.ManagedView;
import view.ModeAwareView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public abstract class BaseContainer implements Clearable {

    /**
     * Connection callbacks can arrive on any thread. Each one posts its work through
     * AppRegistry.getCurrent().runOnUiThread, so a current app must be registered first.
     */
    protected class ContainerConnectionListener implements ClientConnection.ConnectionListener {

        /**
         * volatile because it is written on the UI thread and read by threads blocked in
         * waitForReady. It becomes true only at the end of disconnect handling, and a connect sets
         * it back to false.
         */
        private volatile boolean ready = false;
        /**
         * True until the first disconnect handling completes. Together with wasConnected it
         * decides whether the modes are reset.
         */
        private boolean firstConnect = true;
        private boolean wasConnected = false;

        boolean isReady() {
            return ready;
        }

        boolean hasStarted() {
            return wasConnected;
        }

        @Override
        public void onConnected(final ClientConnection connection) {

            final BaseContainer manager = BaseContainer.this;

            // Refreshes every controller. It also sets wasConnected, which later lets disconnect
            // handling and suspendViews close the connection.
            AppRegistry.getCurrent().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    for (ChannelCache controller : manager.getViewControllers()) {
                        controller.refreshAll();
                    }

                    wasConnected = true;
                    ready = false;
                }
            });
        }

        @Override
        public void onDisconnected(final ClientConnection connection) {

            System.out.println("Service connected");

            final BaseContainer manager = BaseContainer.this;

            AppRegistry.getCurrent().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Resetting both modes to 0 makes the following collectDeactivated call
                    // connection.connect() and makes startViews clear pending updates instead of
                    // flushing them. That is why setModes runs before both.
                    if (firstConnect || wasConnected) {
                        manager.setModes((byte) 0, (byte) 0);
                    }

                    // getViewControllersFor ignores the id, so every registered controller is
                    // refreshed and its pending data cleared.
                    for (ChannelCache controller : manager.getViewControllersFor(connection.getId())) {
                        controller.refreshAll();
                        controller.clearPending();
                    }

                    List<ManagedView> activated = manager.collectDeactivated();

                    // Closes only when a connect was seen before and the connection's state is
                    // non-zero.
                    if (wasConnected && connection.getState() != 0) {
                        connection.close();
                    }

                    connection.reset();
                    connection.setTimeout(20000L);
                    manager.startViews(activated);

                    firstConnect = false;
                    ready = true;
                    // ready is set before notifyAll under the same lock, so a woken waitForReady
                    // reads true.
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });
        }

        @Override
        public void onStateChanged(ClientConnection connection) {
        }
    }

    /**
     * Clearing detaches the listener, except on the shared default controller, whose default
     * listener must stay, and on a controller that other views still use.
     */
    private class ViewBinding implements Clearable {

        /**
         * Clearing runs after destroyView has removed one entry of this controller from
         * viewControllers. If the controller was added again by another bind, contains() still
         * finds it and its listener stays attached.
         */
        ChannelCache controller;
        ChannelListener listener;

        ViewBinding(ChannelCache controller, ChannelListener listener) {
            this.controller = controller;
            this.listener = listener;
        }

        @Override
        public void clearResource() {

            if (controller != defaultController && !viewControllers.contains(controller)) {
                controller.setListener(null);
            }
            controller = null;
            listener = null;
        }
    }

    /**
     * Null until connect() runs and again after clearResource. Methods that guard against null
     * skip work in that case.
     */
    protected ClientConnection connection;

    // 0 makes collectDeactivated() reconnect first
    private byte initialMode = 1;

    // 1 flushes pending updates in startViews(), anything else clears them
    private byte resumeMode = 1;

    private final ContainerConnectionListener connectionListener;

    /**
     * Copy-on-write, so iterating on the UI thread is unaffected by concurrent binds. bindView
     * adds on every call, so one controller, such as the shared default, can appear several times.
     */
    private final List<ChannelCache> viewControllers;
    /**
     * Each view maps to its latest binding. Binding the same view again replaces the earlier
     * entry.
     */
    private final Map<ManagedView, ViewBinding> viewManagers;

    private List<Future<?>> pendingFutures;

    protected CodeResolver sessionFactory;

    protected TaggedLogger log;

    private ChannelCache defaultController;
    private ChannelListener defaultListener;
    /**
     * Monitor used by waitForReady and by the disconnect handler's notifyAll.
     */
    private Object lock;

    public BaseContainer(boolean onlineGroup) {

        this.viewManagers = new ConcurrentHashMap<ManagedView, ViewBinding>(5, 1.0f, 16);

        this.viewControllers = new CopyOnWriteArrayList<ChannelCache>();
        this.connectionListener = new ContainerConnectionListener();
        this.pendingFutures = new ArrayList<Future<?>>(1);
        this.log = TaggedLogger.create("AppContainer");
        this.lock = new Object();

        // createDefaultListener is called from this constructor, before any subclass constructor
        // body runs. Overrides must not depend on subclass state set in a constructor.
        defaultController = createViewController();
        defaultListener = createDefaultListener();
        defaultController.setListener(defaultListener);
    }

    void setModes(byte connectionMode, byte changeMode) {
        this.initialMode = connectionMode;
        this.resumeMode = changeMode;
    }

    /**
     * Does nothing before connect(). Otherwise it sets the connection state to 1.
     */
    public void startConnection() {
        if (connection != null) {
            connection.setState((byte) 1);
        }
    }

    /**
     * A non-positive timeout fails Guava's argument check. If the container is not ready, this
     * waits up to the timeout in milliseconds and returns the flag as it stands then, so a
     * timeout, spurious wakeup or interrupt can yield false. The interrupt flag is restored.
     */
    public boolean waitForReady(long timeout) {
        Preconditions.checkArgument(timeout > 0L, "AppContainer#waitForReady timeout must greater than zero!");
        synchronized (lock) {
            if (!connectionListener.isReady()) {
                try {
                    lock.wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                return connectionListener.isReady();
            }
        }
        return true;
    }

    /**
     * Switches to state 1 only when the connection exists and is in another state.
     */
    public void ensureConnected() {
        if (connection == null) {
            return;
        }
        byte state = connection.getState();
        if (state != 1) {
            connection.setState((byte) 1);
        }
    }

    @Override
    public void clearResource() {
        connection = null;
        sessionFactory = null;
    }

    public abstract ClientConnection createConnection(Properties properties);

    /**
     * Views are started before controllers are flushed. A controller listed several times is
     * flushed, and then flushed or cleared, once per entry.
     */
    public void startViews(List<ManagedView> views) {

        for (ManagedView view : views) {
            startView(view);
        }

        for (ChannelCache controller : getViewControllers()) {
            controller.flushAllUpdates();

            if (resumeMode == 1) {
                controller.flushPending();
            } else {
                controller.clearPending();
            }
        }
    }

    /**
     * LegacyLifecycle takes precedence over AbstractManagedView. A view of neither type is left
     * untouched.
     */
    protected void startView(ManagedView view) {

        if (view instanceof LegacyLifecycle) {
            ((LegacyLifecycle) view).start();
            return;
        }

        if (view instanceof AbstractManagedView) {
            ((AbstractManagedView) view).activate();
        }
    }

    /**
     * SHARED uses the default controller, EXCLUSIVE and views that are not ModeAwareView get a new
     * one, and GROUP reuses the view's own controller. Any other mode leaves null, which bindView
     * replaces with the default.
     */
    public void attachView(ManagedView view) {

        ModeAwareView.ViewMode mode = null;
        ChannelCache controller = null;
        if (view instanceof ModeAwareView) {

            mode = ((ModeAwareView) view).getMode();

            if (mode == ModeAwareView.ViewMode.SHARED) {
                controller = getDefaultController();

            } else if (mode == ModeAwareView.ViewMode.EXCLUSIVE) {

                controller = createViewController();

            } else if (mode == ModeAwareView.ViewMode.GROUP) {

                controller = view.getController();
            }
        } else {

            controller = createViewController();
        }
        attachViewTo(view, controller, null);
    }

    public void attachViewTo(ManagedView view, ChannelCache controller, ChannelListener listener) {
        bindView(view, controller, listener, -1);
    }

    /**
     * Null controller and listener fall back to the defaults. For example, attachViewTo(view,
     * null, customListener) resolves to the default controller with a non-default listener, and
     * that combination is rejected.
     */
    public void bindView(ManagedView view, ChannelCache controller, ChannelListener listener, int iParameter) {

        if (view == null) {
            ExceptionThrower.throwNullPointer("Missing 'view' in the arguments");
        }

        if (controller == null) {
            controller = defaultController;
        }
        view.setController(controller);

        if (listener == null) {
            listener = defaultListener;

        }
        if ((controller == defaultController) && (listener != defaultListener)) {
            ExceptionThrower.throwIllegalArgument("Illegal overrding default 'viewController' listener to: " + listener);
        } else {
            controller.setListener(listener);
        }
        // The controller is added to the list even when this view was bound before, so a rebind
        // adds another entry.
        viewManagers.put(view, new ViewBinding(controller, listener));
        viewControllers.add(controller);
    }

    /**
     * Creates the data connection and switches it to the given initial mode (1 or 0).
     *
     * @return {@code 0}
     */
    public int connect(Properties param, byte initialMode) {

        // Only modes 0 and 1 are accepted.
        byte mode = initialMode;
        if (mode != 1 && mode != 0) {
            ExceptionThrower.throwIllegalArgument("Invalid 'iInitialConnectionMode' in the arguments");
        }
        connection = createConnection(param);

        // The observer is registered before setState, so state changes caused by that call already
        // reach the listener.
        connection.addObserver(connectionListener);

        connection.setState(mode);
        // The default listener receives the new connection once its state has been set.
        defaultListener.onData(connection);
        return 0;
    }

    public ChannelCache createViewController() {
        return new ChannelViewController(50);
    }

    protected abstract ChannelListener createDefaultListener();

    /**
     * Returns true only when the view was active and has now been deactivated. collectDeactivated
     * uses the result to choose which views to restart.
     */
    protected boolean deactivateView(ManagedView view) {

        if (view instanceof LegacyLifecycle) {

            LegacyLifecycle lifecycle = (LegacyLifecycle) view;

            if (lifecycle.isActive()) {

                lifecycle.deactivate();
                return true;
            }
            return false;
        }

        if (view instanceof AbstractManagedView) {

            AbstractManagedView abstractManagedView = (AbstractManagedView) view;

            if (abstractManagedView.isActivated()) {
                abstractManagedView.deactivateView();
                return true;
            }
        }
        return false;
    }

    /**
     * With initialMode 0, connect() is called before deactivating, which needs a non-null
     * connection. The returned list holds exactly the views that were active, for example two of
     * three bound views if one was already inactive.
     */
    public List<ManagedView> collectDeactivated() {

        List<ManagedView> deactivated = new ArrayList<ManagedView>();

        if (initialMode == 0) {
            connection.connect();
        }

        for (Iterator<ManagedView> it = viewIterator(); it.hasNext(); ) {

            ManagedView view = it.next();

            if (deactivateView(view)) {
                deactivated.add(view);
            }
        }

        return deactivated;
    }

    public ClientConnection getConnection() {
        return connection;
    }

    public ChannelCache getDefaultController() {
        return defaultController;
    }

    public List<ChannelCache> getViewControllers() {
        return viewControllers;
    }

    /**
     * The argument is ignored; the full controller list is returned.
     */
    public List<ChannelCache> getViewControllersFor(int iExcluded) {
        return viewControllers;
    }

    /**
     * Sets state 0 when a connection exists; otherwise does nothing.
     */
    public void setBackgroundMode() {
        if (connection != null) {
            connection.setState((byte) 0);
        }
    }

    /**
     * The iterator reads the concurrent map's keys and does not fail if bindings change during
     * iteration.
     */
    public Iterator<ManagedView> viewIterator() {
        return viewManagers.keySet().iterator();
    }

    /**
     * An unbound view returns at once. Otherwise the bound controller's pending data is flushed,
     * one list entry for it is removed, and the binding clears itself.
     */
    public void destroyView(ManagedView view) {

        ViewBinding managedView = viewManagers.remove(view);

        if (managedView == null) {
            return;
        }

        if (view instanceof ModeAwareView) {
            ModeAwareView.ViewMode mode = ((ModeAwareView) view).getMode();

            if (mode != ModeAwareView.ViewMode.SHARED) {

                if (mode == ModeAwareView.ViewMode.GROUP) {
                }
            }
        }

        managedView.controller.flushPending();
        log.debugTagged("DESTROY", "Managed view: " + view);

        if (viewControllers.remove(managedView.controller)) {
            log.debugTagged("DESTROY", "Managed view controller: " + managedView.controller);
        }
        managedView.clearResource();
    }

    /**
     * Needs a connection, because reset() is called without a null check. The connection is closed
     * only after a connect was observed, and only views that were active are restarted.
     */
    public void suspendViews() {

        List<ManagedView> activated = collectDeactivated();

        if (connectionListener.hasStarted()) {
            connection.close();
        }
        connection.reset();
        startViews(activated);
    }
}
