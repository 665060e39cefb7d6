package view;

import com.valletro.util.ExceptionThrower;
import com.valletro.util.LogDispatcher;

import app.App;
import app.AppRegistry;
import app.channel.cache.ChannelCache;
import app.core.Clearable;
import app.params.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle runs INITIAL -> INITIALIZED -> ACTIVATED <-> DEACTIVATED -> DESTROYED. From DESTROYED,
 * activation can initialize again. clearResource ends it in FINALIZED. State, channels and cached
 * requests change only under lock.
 */
public abstract class AbstractManagedView implements ModeAwareView, Clearable {

    /**
     * The lifecycle state of the view.
     */
    private enum ViewState {

        INITIAL,
        INITIALIZED,
        ACTIVATED,
        DEACTIVATED,
        DESTROYED,
        /**
         * Terminal state set by clearResource. No lifecycle method accepts it as a starting state.
         */
        FINALIZED // the resources have been cleared
    }

    private ChannelCache controller;
    private boolean enabled = true;
    private List<Integer> channelIds;
    private ViewState state = ViewState.INITIAL;

    /**
     * Created lazily and keyed by request ID. A later request with the same ID replaces the
     * earlier one. Every activation resends what it holds.
     */
    private Map<Integer, Criteria> requestCache;

    // view presentation mode
    private ViewMode mode = ViewMode.EXCLUSIVE;
    private Object lock = new Object();
    private String name;

    private List<ManagedView> listeners = new ArrayList<>(1);

    // ------------------

    /**
     * Reports a view state that does not match the expected ones.
     *
     * @param method
     *            the lifecycle method that should have been invoked
     * @param source
     *            current view state
     * @param targets
     *            expected states for comparison
     * @see ViewState
     */
    private static final void checkState(String method, ViewState source, ViewState... targets) {

        // Callers test the state themselves, and this only reports the mismatch together with the
        // hook that was probably skipped.
        ExceptionThrower.throwIllegalState("Illegal view status encoutered: current <" + source + ">, expected <" + Arrays.toString(targets)
                + "> did you missed to invoke " + method + " at the first statement of the lifecycle method?");
    }

    /**
     * Put the request in the cache for resending a request. <br>
     *
     * @param requestId
     *            the request ID to be the key
     * @param req
     *            the request criteria
     */
    private void storeRequest(int requestId, Criteria req) {

        if (requestCache == null) {
            requestCache = new HashMap<>();
        }
        // The map is created even for a null request, but null requests are not cached.
        if (req != null) {
            requestCache.put(requestId, req);
        }
    }

    /**
     * Detaches the controller and clears the request cache.
     */
    private void releaseRequests() {

        // Without a controller, later requestData2 calls only cache the request and do not send
        // it.
        setController(null);
        if (requestCache != null) {
            requestCache.clear();
        }
    }

    private final void logMessage(String msg) {

        String tag = name;
        if (tag == null) {
            tag = getClass().getSimpleName();
        }
        tag = "ManagedView:" + tag;
        LogDispatcher.log(tag, msg);
    }

    /**
     * Replaces an existing progress tracker with its copy.
     * @param criteria
     */
    private void resetProgressCallback(Criteria criteria) {

        // Before a resend, the tracker is swapped for its copy. The criteria then still holds a
        // tracker, so MultiListenerView.attachProgressCallback does not add another one.
        Criteria.Tracker _tracker = (Criteria.Tracker) criteria.get("cb.progress");

        // if an existing tracker, then reset it
        if (_tracker != null) {
            criteria.put2("cb.progress", _tracker.copy());
        }

    }

    /**
     * Removes this view from the given channels of the controller.
     *
     * @param channelIds the channel IDs to unsubscribe from
     */
    private final void unsubscribeChannels(List<Integer> channelIds) {

        // With one or more channel IDs, the controller must be set, or this throws. activateView
        // and deactivateView catch the exception and leave the state unchanged.
        final ChannelCache _cache = getController();
        // NULL check
        int _count = channelIds != null ? channelIds.size() : 0;
        for (int z = 0; z < _count; ++z) {
            _cache.removeView(this, channelIds.get(z));
        }
    }

    /**
     * Adds this view to the given channels of the controller.
     *
     * @param channelIds the channel IDs to subscribe to
     */
    private final void subscribeChannels(List<Integer> channelIds) {

        final ChannelCache _cache = getController();
        // NULL check
        int _count = channelIds != null ? channelIds.size() : 0;
        for (int z = 0; z < _count; ++z) {
            _cache.addView(this, channelIds.get(z));
        }
    }

    private ManagedViewContainer getContainer() {

        App app = AppRegistry.getCurrent();
        // The current App must implement ManagedViewContainer, because every view registers there
        // on initialize and unregisters on destroy.
        if (!(app instanceof ManagedViewContainer)) {
            ExceptionThrower.throwRuntime("Illegal application from application#getInstance(),managed view must tie to an instance of IManagedViewContainer as application object");
            return null;
        }
        return (ManagedViewContainer) app;
    }

    @Override
    public ViewMode getMode() {

        return mode;
    }

    @Override
    public void clearResource() {

        synchronized (lock) {
            releaseRequests();
            state = ViewState.FINALIZED;
        }
    }

    /**
     * Get the current controller that manages this view.
     *
     * @return The ChannelCache session.
     * @see ChannelCache
     */
    @Override
    public final ChannelCache getController() {

        return controller;
    }

    /**
     * Set up the controller that manages this view.
     *
     * @param cache The ChannelCache manager.
     * @see ChannelCache
     */
    @Override
    public final void setController(ChannelCache cache) {

        this.controller = cache;
    }

    /**
     * Activates the view, initializing it first if needed.
     * <p><b>Note: override this method for customized feature.</b></p>
     *
     * @see #deactivateView()
     */
    public void activateView() {

        synchronized (lock) {
            // Activation from INITIAL or DESTROYED first registers the view again through
            // initialize.
            if (state == ViewState.INITIAL || state == ViewState.DESTROYED) {
                initialize();
                if (state == ViewState.INITIAL) {
                    checkState("super.initialize()", state, ViewState.INITIALIZED);
                }
            }
            // lateral check to see if there's a missed step
            if (state != ViewState.DEACTIVATED && state != ViewState.INITIALIZED) {
                checkState("super.activate()", state, ViewState.DEACTIVATED, ViewState.INITIALIZED);
            }
            try {
                // If subscribing throws, the state stays INITIALIZED or DEACTIVATED and only a log
                // entry is written.
                subscribeChannels(channelIds);
                state = ViewState.ACTIVATED;
            } catch (Exception e) {
                logMessage("Error: this.activate(): " + e.getMessage());
                e.printStackTrace();
            }
            // resend
            resendRequests();
        }
    }

    /**
     * Add the channelId to be listened on.
     *
     * @param channelId The Channel ID as arguments
     */
    public void addChannel(int channelId) {

        synchronized (lock) {
            if (channelIds == null) {
                channelIds = new ArrayList<>(5);
            }
            // prevent duplicated channel ID
            if (hasChannel(channelId)) {
                ExceptionThrower.throwIllegalArgument("The channel IDs <" + channelId + "> has been already added!");
            }
            channelIds.add(channelId);
            // subscribe right away if already activated
            if (isActivated()) {
                // When activated, the new channel is subscribed at once and needs a non-null
                // controller.
                controller.addView(this, channelId);
            }
        }
    }

    /**
     * Returns <code>true</code> only if this view is in the state of activated.
     * @return <code>true</code> for activated view; <code>false</code> otherwise.
     */
    public final boolean isActivated() {

        // Reads state without the lock.
        return ViewState.ACTIVATED == state;
    }

    /**
     * Return whether the channel ID is added to this view or not.
     *
     * @param channelId The unique identifier for the channel.
     * @return True for having the channel, False otherwise.
     */
    public boolean hasChannel(int channelId) {

        synchronized (lock) {
            return (channelIds != null) ? channelIds.contains(channelId) : false;
        }
    }

    /**
     * Deactivates the view by unsubscribing its channels.
     * <ul>
     * <li>Re-define this method for customized feature.</li>
     * </ul>
     *
     * @see #activateView()
     */
    public void deactivateView() {

        synchronized (lock) {
            if (state == ViewState.DESTROYED) {
                logMessage("Deactivating destoryed view");
                return;
            }
            // not activated yet
            if (state == ViewState.INITIALIZED) {
                return;
            }
            // DEACTIVATED is accepted, so a second deactivation simply unsubscribes again.
            if (state != ViewState.ACTIVATED && state != ViewState.DEACTIVATED) {
                checkState("super.deactivate()", state, ViewState.ACTIVATED);
            }
            try {
                unsubscribeChannels(channelIds);
                // make the view to be deactivated
                state = ViewState.DEACTIVATED;
            } catch (Exception ex) {
                logMessage("Error: this.deactivate(): " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Destroy the view: deactivate it if needed, unregister it and release its requests.
     */
    public final void destroy() {

        synchronized (lock) {
            // deactivateView can be overridden. If the override skips super, the state stays
            // ACTIVATED and the check below reports it.
            if (state == ViewState.ACTIVATED) { // ensure the view is deactivated
                deactivateView();
            }
            if (state != ViewState.DEACTIVATED) {
                checkState("super.deactivated()", state, ViewState.DEACTIVATED);
            }

            // Unregistering comes before releasing requests. If the container lookup throws, the
            // state is left unchanged.
            final ManagedViewContainer container = getContainer();
            container.unregisterView(this);
            try {
                // The cache is cleared but kept. A later reactivation therefore resends nothing
                // until new requests arrive, and a controller must be set again.
                releaseRequests();
                state = ViewState.DESTROYED;
            } catch (Exception ex) {
                logMessage("Error: this.destroy(): " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Registers the view to the container and marks it initialized.
     *
     * @see #activateView()
     * @see #destroy()
     */
    public final void initialize() {

        synchronized (lock) {
            // lateral check to see if there's a missed step
            if (state != ViewState.INITIAL && state != ViewState.DESTROYED) {
                checkState("super.initialize()", state, ViewState.INITIAL, ViewState.DESTROYED);
            }
            final ManagedViewContainer container = getContainer();
            container.registerView(this);
            this.state = ViewState.INITIALIZED;
        }
    }

    /**
     * Resend all the request stored in the cache. If the cache does not exist, then do nothing.
     */
    public void resendRequests() {

        synchronized (lock) {
            if (requestCache == null) {
                logMessage("No request needed to re-send");
            } else {
                // Resend order follows HashMap iteration, not the order the requests were made.
                Iterator<Map.Entry<Integer, Criteria>> it = requestCache.entrySet().iterator();
                Map.Entry<Integer, Criteria> e;
                while (it.hasNext()) {
                    e = it.next();
                    logMessage("RESEND: " + e.getKey() + " value: " + e.getValue());
                    resetProgressCallback(e.getValue());
                    // Each entry is put back under its own key. Replacing the value of an existing
                    // key is not a structural change, so the iterator stays valid. The lock is
                    // reentrant.
                    this.requestData2(e.getKey(), e.getValue());
                }
            }
        }
    }

    public void activate() {

        activateView();
    }

    protected final List<ManagedView> getListeners() {

        return listeners;
    }

    /**
     * Together with the input rule, send the request to the server.
     *
     * @param requestId The ID of the request, which is the message to be listened from server.
     * @param criteria  The {@link Criteria} object that composed of request rules.
     */
    public void requestData2(int requestId, Criteria criteria) {

        synchronized (lock) {
            if (criteria == null)
                ExceptionThrower.throwNullPointer("Missing 'req' in the arguments at #requestData()");
            // store the request for resending next time
            storeRequest(requestId, criteria);
            // if the controller is ready, send the request package
            final ChannelCache _controller = getController();
            if (_controller != null) {
                // setUpdate takes the criteria first and the request ID second, which is the
                // reverse of this method.
                _controller.setUpdate(criteria, requestId);
            }
        }
    }

}
