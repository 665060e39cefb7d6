package app.event;

import java.lang.reflect.Array;
import java.util.EventListener;

/**
 * A copy-on-write list of listeners of one type. getListeners returns an array of that type
 * that callers may iterate while listeners are added or removed.
 */
public class ListenerList {

    private final Class<? extends EventListener> listenerClass;
    private EventListener[] listeners;

    public ListenerList(Class<? extends EventListener> listenerClass) {
        this.listenerClass = listenerClass;
        this.listeners = (EventListener[]) Array.newInstance(listenerClass, 0);
    }

    public synchronized void add(EventListener listener) {
        if (!listenerClass.isInstance(listener)) {
            throw new ClassCastException("Listener " + listener + " is not of type " + listenerClass);
        }
        EventListener[] grown = (EventListener[]) Array.newInstance(listenerClass, listeners.length + 1);
        System.arraycopy(listeners, 0, grown, 0, listeners.length);
        grown[listeners.length] = listener;
        listeners = grown;
    }

    /** Removes the first occurrence; returns false when the listener was not there. */
    public synchronized boolean remove(EventListener listener) {
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i].equals(listener)) {
                EventListener[] shrunk = (EventListener[]) Array.newInstance(listenerClass, listeners.length - 1);
                System.arraycopy(listeners, 0, shrunk, 0, i);
                System.arraycopy(listeners, i + 1, shrunk, i, listeners.length - i - 1);
                listeners = shrunk;
                return true;
            }
        }
        return false;
    }

    public synchronized EventListener[] getListeners() {
        return listeners;
    }

    public synchronized boolean isEmpty() {
        return listeners.length == 0;
    }
}
