/*
 * Broadcasts transfer lifecycle calls (start, update with a byte range, finish) to every
 * TransferListener in the inherited ListenerSet, primary observers first and secondary ones after
 * them. Each public method takes the cached combined array from getAllArray and returns at once if
 * neither list exists yet. Otherwise it hands the array to a range helper. The helpers swallow
 * listener exceptions, and stopOnError decides whether the remaining listeners are still called.
 */
package com.valletro.util;

import app.io.TransferListener;
import java.io.IOException;

public class ComponentGroup extends ListenerSet<TransferListener> {

    public ComponentGroup(boolean stopOnError, int initialCapacity) {
        super(stopOnError, initialCapacity);
    }

    @Override
    protected TransferListener[] newArray(int size) {
        return new TransferListener[size];
    }

    /**
     * Loops from start to end. When a listener throws, the loop is left and, unless stopOnError is
     * set, the call recurses from the next index. Example with listeners a, b, c where b throws:
     * with stopOnError false, a and c are finished; with true, only a is. Each failing listener
     * adds one level of recursion.
     */
    void closeRange(TransferListener[] listeners, int start, int end, boolean stopOnError) {
        try {
            for (; start < end; ++start) {
                listeners[start].finish();
            }
        } catch (Exception e) {
            if (!stopOnError) {
                // Go on with the listeners after the failing one
                closeRange(listeners, start + 1, end, stopOnError);
            }
        }
    }

    /**
     * Follows the same skip-and-recurse pattern as closeRange, passing the same bytes, offset and
     * len to each listener.
     */
    void updateRange(
        TransferListener[] listeners,
        int start,
        int end,
        byte[] bytes,
        int offset,
        int len,
        boolean stopOnError
    ) {
        try {
            for (; start < end; ++start) {
                listeners[start].update(bytes, offset, len);
            }
        } catch (Exception e) {
            if (!stopOnError) {
                // Go on with the listeners after the failing one
                updateRange(listeners, start + 1, end, bytes, offset, len, stopOnError);
            }
        }
    }

    void startRange(TransferListener[] listeners, int start, int end, boolean stopOnError) {
        try {
            for (; start < end; ++start) {
                listeners[start].start();
            }
        } catch (Exception e) {
            if (!stopOnError) {
                // Go on with the listeners after the failing one
                startRange(listeners, start + 1, end, stopOnError);
            }
        }
    }

    public void startAll() {
        TransferListener[] listeners = super.getAllArray();

        if (listeners == null) {
            return;
        }

        startRange(listeners, 0, listeners.length, stopOnError);
    }

    public void closeAllOnError(IOException e) {
        TransferListener[] listeners = super.getAllArray();

        if (listeners == null) {
            return;
        }

        closeRange(listeners, 0, listeners.length, stopOnError);
    }

    public void updateAll(byte[] bytes, int offset, int len) {
        TransferListener[] listeners = super.getAllArray();

        if (listeners == null) {
            return;
        }

        updateRange(listeners, 0, listeners.length, bytes, offset, len, this.stopOnError);
    }

    public void closeAll() {
        TransferListener[] listeners = super.getAllArray();

        if (listeners == null) {
            return;
        }

        closeRange(listeners, 0, listeners.length, stopOnError);
    }
}
