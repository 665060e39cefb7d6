package app.model2;

import app.event.ListenerList;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Objects;

/**
 * Sends value-change events to unnamed listeners and to child notifiers kept per property name.
 * Every child shares this notifier's source.
 */
public class ValueChangeNotifier
        implements Serializable {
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

    public ValueChangeNotifier(Object paramObject) {
        Objects.requireNonNull(paramObject);
        this.source = paramObject;
    }

    /**
     * Takes the calling thread's cached event out of the cache with only its source replaced.
     * The caller then fills in the rest and puts it back once firing ends.
     */
    private ValueChangeEvent obtainEvent(Object paramObject) {
        if (this.eventHolder == null) {
            this.eventHolder = new ThreadLocal();
        }
        ValueChangeEvent localValueChangeEvent = this.eventHolder.get();
        if (localValueChangeEvent == null) {
            localValueChangeEvent = new ValueChangeEvent(paramObject);
        } else {
            this.eventHolder.remove();
            localValueChangeEvent.setSource(paramObject);
        }
        return localValueChangeEvent;
    }

    public synchronized void addListener(ValueChangeListener paramValueChangeListener) {
        if (paramValueChangeListener == null) {
            return;
        }
        // A proxy is unwrapped and stored under its key, not in the unnamed list. To remove it,
        // pass an equal proxy or call removeNamedListener.
        if ((paramValueChangeListener instanceof NamedListenerProxy)) {
            NamedListenerProxy localNamedListenerProxy = (NamedListenerProxy) paramValueChangeListener;
            addNamedListener(localNamedListenerProxy.getKey(), (ValueChangeListener) localNamedListenerProxy.getListener());
        } else {
            if (this.listeners == null) {
                this.listeners = new ListenerList(ValueChangeListener.class);
            }
            this.listeners.add(paramValueChangeListener);
        }
    }

    /**
     * A null key or null listener is ignored. The child notifier for a key is created when that
     * key gets its first listener.
     */
    public synchronized void addNamedListener(String paramString, ValueChangeListener paramValueChangeListener) {
        if ((paramValueChangeListener == null) || (paramString == null)) {
            return;
        }
        if (this.children == null) {
            this.children = new Hashtable();
        }
        ValueChangeNotifier localValueChangeNotifier = this.children.get(paramString);
        if (localValueChangeNotifier == null) {
            localValueChangeNotifier = new ValueChangeNotifier(this.source);
            this.children.put(paramString, localValueChangeNotifier);
        }
        localValueChangeNotifier.addListener(paramValueChangeListener);
    }

    /**
     * Fires unless both values are non-null and equal, so null to null still fires. Unnamed
     * listeners run first, then the child for the property name. A null name reaches only the
     * unnamed listeners.
     */
    public void fireEvent(ValueChangeEvent paramValueChangeEvent) {
        Object localObject1 = paramValueChangeEvent.getOldValue();
        Object localObject2 = paramValueChangeEvent.getNewValue();
        String str = paramValueChangeEvent.getPropertyName();
        if ((localObject1 == null) || (localObject2 == null) || (!localObject1.equals(localObject2))) {
            if (this.listeners != null) {
                EventListener[] arrayOfEventListener = this.listeners.getListeners();
                for (int i = 0; i < arrayOfEventListener.length; i++) {
                    ((ValueChangeListener) arrayOfEventListener[i]).onValueChanged(paramValueChangeEvent);
                }
            }
            if (this.children != null) {
                if (str != null) {
                    ValueChangeNotifier localValueChangeNotifier = (ValueChangeNotifier) this.children.get(str);
                    if (localValueChangeNotifier != null) {
                        localValueChangeNotifier.fireEvent(paramValueChangeEvent);
                    }
                }
            }
        }
    }

    /**
     * Nothing is built or sent when the values match or nobody is registered. NaN to NaN fires
     * because NaN != NaN, while 0.0f to -0.0f is skipped as equal.
     */
    public void fireFloatChange(String paramString, float paramFloat1, float paramFloat2) {
        if ((paramFloat1 != paramFloat2) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent localValueChangeEvent = obtainEvent(this.source);
            localValueChangeEvent.updateFloat(this.source, paramString, paramFloat1, paramFloat2);
            fireEvent(localValueChangeEvent);
            // When isChanged is false the source is cleared, so the thread's cached event stops
            // referring to it.
            if (!localValueChangeEvent.isChanged()) {
                localValueChangeEvent.setSource(null);
            }
            this.eventHolder.set(localValueChangeEvent);
        }
    }

    public void fireDoubleChange(String paramString, double paramDouble1, double paramDouble2) {
        if ((paramDouble1 != paramDouble2) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent localValueChangeEvent = obtainEvent(this.source);
            localValueChangeEvent.updateObject(this.source, paramString, Double.valueOf(paramDouble1), Double.valueOf(paramDouble2));
            fireEvent(localValueChangeEvent);
            if (!localValueChangeEvent.isChanged()) {
                localValueChangeEvent.setSource(null);
            }
            this.eventHolder.set(localValueChangeEvent);
        }
    }

    public void fireIntChange(String paramString, int paramInt1, int paramInt2) {
        if ((paramInt1 != paramInt2) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent localValueChangeEvent = obtainEvent(this.source);
            localValueChangeEvent.updateInt(this.source, paramString, paramInt1, paramInt2);
            fireEvent(localValueChangeEvent);
            if (!localValueChangeEvent.isChanged()) {
                localValueChangeEvent.setSource(null);
            }
            this.eventHolder.set(localValueChangeEvent);
        }
    }

    public void fireLongChange(String paramString, long paramLong1, long paramLong2) {
        if ((paramLong1 != paramLong2) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent localValueChangeEvent = obtainEvent(this.source);
            localValueChangeEvent.updateLong(this.source, paramString, paramLong1, paramLong2);
            fireEvent(localValueChangeEvent);
            if (!localValueChangeEvent.isChanged()) {
                localValueChangeEvent.setSource(null);
            }
            this.eventHolder.set(localValueChangeEvent);
        }
    }

    /**
     * Uses the same equality rule as fireEvent. Equal non-null objects are skipped, and a null on
     * either side always fires.
     */
    public void fireObjectChange(String paramString, Object paramObject1, Object paramObject2) {
        if (((paramObject1 != null) && (paramObject2 != null) && (paramObject1.equals(paramObject2))) ||
                (this.listeners == null) && (this.children == null)) {
            return;
        }
        ValueChangeEvent localValueChangeEvent = obtainEvent(this.source);
        localValueChangeEvent.updateObject(this.source, paramString, paramObject1, paramObject2);
        fireEvent(localValueChangeEvent);
        if (!localValueChangeEvent.isChanged()) {
            localValueChangeEvent.setSource(null);
        }
        this.eventHolder.set(localValueChangeEvent);
    }

    public void fireShortChange(String paramString, short paramShort1, short paramShort2) {
        if ((paramShort1 != paramShort2) &&
                ((this.listeners != null) || (this.children != null))) {
            ValueChangeEvent localValueChangeEvent = obtainEvent(this.source);
            localValueChangeEvent.updateShort(this.source, paramString, paramShort1, paramShort2);
            fireEvent(localValueChangeEvent);
            if (!localValueChangeEvent.isChanged()) {
                localValueChangeEvent.setSource(null);
            }
            this.eventHolder.set(localValueChangeEvent);
        }
    }

    /**
     * A proxy is removed from the child stored under its key. A missing list, key or child is a
     * no-op.
     */
    public synchronized void removeListener(ValueChangeListener paramValueChangeListener) {
        if (paramValueChangeListener == null) {
            return;
        }
        if ((paramValueChangeListener instanceof NamedListenerProxy)) {
            NamedListenerProxy localNamedListenerProxy = (NamedListenerProxy) paramValueChangeListener;
            removeNamedListener(localNamedListenerProxy.getKey(), (ValueChangeListener) localNamedListenerProxy.getListener());
        } else {
            if (this.listeners == null) {
                return;
            }
            this.listeners.remove(paramValueChangeListener);
        }
    }

    /**
     * The child stays in the map after its last listener is removed.
     */
    public synchronized void removeNamedListener(String paramString, ValueChangeListener paramValueChangeListener) {
        if ((paramValueChangeListener == null) || (paramString == null)) {
            return;
        }
        if (this.children == null) {
            return;
        }
        ValueChangeNotifier localValueChangeNotifier = (ValueChangeNotifier) this.children.get(paramString);
        if (localValueChangeNotifier == null) {
            return;
        }
        localValueChangeNotifier.removeListener(paramValueChangeListener);
    }
}
