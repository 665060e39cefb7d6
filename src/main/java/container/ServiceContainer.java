/*
 * Application object that holds a BaseContainer, a dispatcher filter and a map of data handlers.
 * initContainer must run before registerView, unregisterView or processPendingViews, which reach
 * the container through getContainer. registerHandlers fills the handler map, sets the dispatcher
 * and makes this object the current app, which the container's connection listener needs for
 * runOnUiThread. One map holds entries under Integer ids from registerHandler and under
 * name_market strings from setDataMaster2.
 */
package container;

import com.valletro.dataManager.ClientConnection;
import com.valletro.struc.Market;
import com.valletro.util.Strings;

import app.AcceptAllFilter;
import app.AppRegistry;
import app.DefaultApp;
import app.Filter2;

import chart.ConstantIndicatorCalculator;
import chart.LegacyDataMaster;
import chart.ModelStore;
import chart.NoOpListener;
import chart.NoOpSubscriptionListener;
import chart.NullStringResolver;

import view.ManagedView;
import view.ManagedViewContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServiceContainer extends DefaultApp implements ManagedViewContainer {

    private BaseContainer baseContainer;
    private Filter2 dispatcher;
    /**
     * Created lazily on the first put. getLegacyDataMaster and getDataMaster2 read it directly, so
     * a registration must come first.
     */
    private Map<Object, LegacyDataMaster> handlers;

    public ServiceContainer() {
        super();
    }

    public ServiceContainer(Properties properties) {
        super(properties);
    }

    /**
     * Overridable factory for the container. By default it creates a CcsContainer.
     */
    protected BaseContainer createContainer() {
        return new CcsContainer(true);
    }

    public final BaseContainer getContainer() {
        return baseContainer;
    }

    public void initContainer() {
        baseContainer = createContainer();
    }

    /**
     * The current app is registered last, after the handlers and dispatcher are in place.
     */
    public void registerHandlers() {
        registerHandler(16, new ConstantIndicatorCalculator());
        registerHandler(18, new NoOpListener());
        registerHandler(17, new NoOpSubscriptionListener());
        registerHandler(13, new NullStringResolver());
        setDispatcher(new AcceptAllFilter());
        registerGlobal();
    }

    public void registerGlobal() {
        AppRegistry.setCurrent(this);
    }

    public void processPendingViews() {
        getContainer().suspendViews();
    }

    public void setDispatcher(Filter2 dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The int key is boxed to Integer. Registering the same id again replaces the earlier handler.
     */
    public void registerHandler(int i, LegacyDataMaster dataHandler) {
        if (handlers == null) {
            handlers = new HashMap<Object, LegacyDataMaster>(10, 1.0f);
        }
        handlers.put(i, dataHandler);
    }

    @Override
    public void registerView(ManagedView managedView) {
        if (managedView == null) {
            return;
        }
        getContainer().attachView(managedView);
    }

    @Override
    public Filter2 getAccessController() {
        return dispatcher;
    }

    @Override
    public <M> ModelStore<M> getDataMaster2(CharSequence charSequence, Market market) {
        // For example, the name "abc" and a market whose toString is "M" give the key "abc_M".
        Object key = charSequence + "_" + market.toString();
        LegacyDataMaster handler = handlers.get(key);
        // An entry stored under the key that is not a ModelStore yields null, the same as a
        // missing entry.
        return (handler instanceof ModelStore) ? (ModelStore<M>) handler : null;
    }

    @Override
    public boolean isOnline2() {
        if (baseContainer == null) {
            return false;
        }
        ClientConnection connection = baseContainer.getConnection();
        // Offline when no container or no connection exists; otherwise the connection's request
        // channel decides.
        return connection != null ? connection.getRequests().isConnected() : false;
    }

    @Override
    public void unregisterView(ManagedView managedView) {
        if (managedView == null) {
            return;
        }
        getContainer().destroyView(managedView);
    }

    /**
     * Drops the handler registered under the id and returns it (null when none). The market is
     * ignored, as in getLegacyDataMaster.
     */
    public LegacyDataMaster removeHandler(int i, Market market) {
        return handlers == null ? null : handlers.remove(i);
    }

    @Override
    public LegacyDataMaster getLegacyDataMaster(int i, Market market) {
        // Boxing to Integer makes the key match registerHandler entries. For example, id 5 finds
        // Integer 5, while the string "5" would not.
        Object key = i;
        return handlers.get(key);
    }

    @Override
    public <M> ModelStore<M> setDataMaster2(CharSequence charSequence, Market market, ModelStore<M> modelStore) {
        if (handlers == null) {
            handlers = new HashMap<>(10, 1.0f);
        }
        // Stored in the same map as the integer-keyed handlers, and the argument is returned
        // unchanged.
        handlers.put(charSequence + "_" + market.toString(), modelStore);
        return modelStore;
    }

    @Override
    public CharSequence getAppName() {
        CharSequence charSequence = super.getAppName();
        // Substitutes "defapp" when the inherited name is null or empty.
        return (Strings.isNullOrEmpty(charSequence)) ? "defapp" : charSequence;
    }
}
