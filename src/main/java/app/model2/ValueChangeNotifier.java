/*
 * Sends property-change events from one fixed source to plain listeners and to per-property child
 * notifiers. A plain add puts the listener in the list; a named add, or a NamedListenerProxy, puts
 * it in a child created on demand for that name. Each typed fire method skips equal values or an
 * empty notifier, takes the thread's reusable event, fills it and passes it to fireEvent, then
 * caches the event again. Add and remove are synchronized; firing is not.
 */
package app.model2;

import app.event.ListenerList;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Objects;

public class ValueChangeNotifier
        implements Serializable {
    /**
     * Null until the first plain add; being transient, it is also null after deserialization, so
     * plain listeners are not restored.
     */
    private transient ListenerList listeners;
    // per-property notifiers, keyed by property name
    private Hashtable<String, ValueChangeNotifier> children;
    /**
     * Each thread keeps one event and reuses it, so after a thread's first fire, a fire on it
     * that is not nested inside another fire creates no new event.
     */
    private transient ThreadLocal<ValueChangeEvent> eventHolder = new ThreadLocal();
    private int initialDepth = 2;
    private Object source;

    /**
     * Every event built here carries this source, so a null one is rejected at once.
     */
    public ValueChangeNotifier(Object source) {
        Objects.requireNonNull(source);
        this.source = source;
    }

    /**
     * Takes the calling thread's cached event out of the cache with only its source replaced.
     * The caller then fills in the rest and puts it back once firing ends.
     */
    private ValueChangeEvent obtainEvent(Object source) {
        // A transient field's initializer does not run on deserialization, so the cache is
        // recreated here on first use.
        if (this.eventHolder == null) {
            this.eventHolder = new ThreadLocal();
        }
        ValueChangeEvent event = this.eventHolder.get();
        if (event == null) {
            event = new ValueChangeEvent(source);
        } else {
            // While the event is out of the cache, a listener that fires again on the same thread
            // gets a fresh event and does not overwrite the one still being dispatched.
            this.eventHolder.remove();
            event.setSource(source);
        }
        return event;
    }

    public synchronized void addListener(ValueChangeListener listener) {
        if (listener == null) {
            return;
        }
        // A proxy is never stored itself: its inner listener goes into the child for the proxy's
        // key, and removeListener unwraps it the same way.
        if ((listener instanceof NamedListenerProxy)) {
            NamedListenerProxy proxy = (NamedListenerProxy) listener;
            addNamedListener(proxy.getKey(), (ValueChangeListener) proxy.getListener());
        } else {
            if (this.listeners == null) {
                this.listeners = new ListenerList(ValueChangeListener.class);
            }
            this.listeners.add(listener);
        }
    }

    public synchronized void addNamedListener(String propertyName, ValueChangeListener listener) {
        if ((listener == null) || (propertyName == null)) {
            return;
        }
        if (this.children == null) {
            this.children = new Hashtable();
        }
        ValueChangeNotifier child = this.children.get(propertyName);
        // One child per property name, created on first use and reused by later adds.
        if (child == null) {
            child = new ValueChangeNotifier(this.source);
            this.children.put(propertyName, child);
        }
        child.addListener(listener);
    }

    /**
     * Skips the event only when both values are non-null and equal; two nulls, or one null, still
     * dispatch. Plain listeners run first, then the child for the event's property name. A null
     * name reaches only plain listeners.
     */
    public void fireEvent(ValueChangeEvent event) {
        Object oldValue = event.getOldValue();
        Object newValue = event.getNewValue();
        String propertyName = event.getPropertyName();
        if ((oldValue == null) || (newValue == null) || (!oldValue.equals(newValue))) {
            if (this.listeners != null) {
                EventListener[] registered = this.listeners.getListeners();
                for (int i = 0; i < registered.length; i++) {
                    ((ValueChangeListener) registered[i]).onValueChanged(event);
                }
            }
            if (this.children != null) {
                if (propertyName != null) {
                    ValueChangeNotifier child = this.children.get(propertyName);
                    if (child != null) {
                        child.fireEvent(event);
                    }
                }
            }
        }
    }

    /**
     * The guard compares raw floats, so a change from 0.0f to -0.0f fires nothing.
     */
    public void fireFloatChange(String propertyName, float oldValue, float newValue) {
        if ((oldValue != newValue) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent event = obtainEvent(this.source);
            event.updateFloat(this.source, propertyName, oldValue, newValue);
            fireEvent(event);
            // If a listener throws, this step and the cache store are skipped, so the next fire
            // builds a new event. When isChanged reports false, the source is cleared before the
            // event is cached.
            if (!event.isChanged()) {
                event.setSource(null);
            }
            this.eventHolder.set(event);
        }
    }

    /**
     * The values are boxed, so fireEvent compares them with Double.equals. NaN to NaN passes this
     * guard because NaN != NaN, yet reaches no listener because the boxed values are equal.
     */
    public void fireDoubleChange(String propertyName, double oldValue, double newValue) {
        if ((oldValue != newValue) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent event = obtainEvent(this.source);
            event.updateObject(this.source, propertyName, Double.valueOf(oldValue), Double.valueOf(newValue));
            fireEvent(event);
            if (!event.isChanged()) {
                event.setSource(null);
            }
            this.eventHolder.set(event);
        }
    }

    /**
     * Example: with only a listener named "width", ("size", 3, 4) builds and caches an event, but
     * no plain listener and no "size" child exist, so no one is notified. (3, 3) returns before
     * any event is built.
     */
    public void fireIntChange(String propertyName, int oldValue, int newValue) {
        if ((oldValue != newValue) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent event = obtainEvent(this.source);
            event.updateInt(this.source, propertyName, oldValue, newValue);
            fireEvent(event);
            if (!event.isChanged()) {
                event.setSource(null);
            }
            this.eventHolder.set(event);
        }
    }

    public void fireLongChange(String propertyName, long oldValue, long newValue) {
        if ((oldValue != newValue) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent event = obtainEvent(this.source);
            event.updateLong(this.source, propertyName, oldValue, newValue);
            fireEvent(event);
            if (!event.isChanged()) {
                event.setSource(null);
            }
            this.eventHolder.set(event);
        }
    }

    /**
     * Unlike the primitive methods, null values pass this guard, so a change from null to null
     * still reaches listeners.
     */
    public void fireObjectChange(String propertyName, Object oldValue, Object newValue) {
        if (((oldValue != null) && (newValue != null) && (oldValue.equals(newValue))) ||
                (this.listeners == null) && (this.children == null)) {
            return;
        }
        ValueChangeEvent event = obtainEvent(this.source);
        event.updateObject(this.source, propertyName, oldValue, newValue);
        fireEvent(event);
        if (!event.isChanged()) {
            event.setSource(null);
        }
        this.eventHolder.set(event);
    }

    public void fireShortChange(String propertyName, short oldValue, short newValue) {
        if ((oldValue != newValue) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent event = obtainEvent(this.source);
            event.updateShort(this.source, propertyName, oldValue, newValue);
            fireEvent(event);
            if (!event.isChanged()) {
                event.setSource(null);
            }
            this.eventHolder.set(event);
        }
    }

    public synchronized void removeListener(ValueChangeListener listener) {
        if (listener == null) {
            return;
        }
        if ((listener instanceof NamedListenerProxy)) {
            NamedListenerProxy proxy = (NamedListenerProxy) listener;
            removeNamedListener(proxy.getKey(), (ValueChangeListener) proxy.getListener());
        } else {
            if (this.listeners == null) {
                return;
            }
            this.listeners.remove(listener);
        }
    }

    /**
     * An emptied child stays in the map, so the fire methods still treat this notifier as having
     * listeners and keep building events.
     */
    public synchronized void removeNamedListener(String propertyName, ValueChangeListener listener) {
        if ((listener == null) || (propertyName == null)) {
            return;
        }
        if (this.children == null) {
            return;
        }
        ValueChangeNotifier child = this.children.get(propertyName);
        if (child == null) {
            return;
        }
        child.removeListener(listener);
    }
}
