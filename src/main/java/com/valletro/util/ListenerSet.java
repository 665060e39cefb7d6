/*
 * Keeps two ordered, duplicate-free observer lists, primary and secondary, and serves them as
 * typed arrays for subclasses to iterate without holding the lock. Adding or removing an observer
 * sets dirty. cachedArray then rebuilds the requested array through concatArrays and the
 * subclass's newArray whenever dirty is set or that cache is null. All list changes and cache
 * builds run under lock.
 */
package com.valletro.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ListenerSet<T> {

    protected boolean stopOnError;
    private List<T> observers;
    private List<T> secondaryObservers;
    private Object lock = new Object();
    private boolean dirty = false;

    private T[] allArray;
    private T[] primaryArray;
    private T[] secondaryArray;

    public ListenerSet() {
        this(false, -1);
    }

    /**
     * An initialCapacity of -1 leaves the primary list null until the first addObserver call
     * creates it.
     */
    public ListenerSet(boolean stopOnError, int initialCapacity) {
        this.stopOnError = stopOnError;
        if (initialCapacity != -1) {
            this.observers = new ArrayList<T>(initialCapacity);
        }
    }

    /**
     * Ignores null and already-present observers. It returns the list, created with capacity 2 if
     * it was null, so that callers can store it back into the field they passed.
     */
    private List<T> addToList(List<T> observers, T observer) {
        if (observer == null) {
            return observers;
        }

        synchronized (lock) {
            if (observers == null) {
                observers = new ArrayList<T>(2);
            }

            if (!observers.contains(observer)) {
                observers.add(observer);
                dirty = true;
            }
        }

        return observers;
    }

    public void addSecondaryObserver(T observer) {
        synchronized (lock) {
            secondaryObservers = addToList(secondaryObservers, observer);
        }
    }

    // target: 0 = all observers, 1 = primary observers, 2 = secondary observers
    protected T[] cachedArray(int target) {

        synchronized (lock) {

            switch (target) {

                case 0:
                    // null is returned only while both lists are unset. Existing but empty lists
                    // give a zero-length array, so callers that check only for null loop zero
                    // times.
                    if (this.observers == null && this.secondaryObservers == null) {
                        return null;
                    }

                    // The returned array is the shared cached instance, so every caller of the
                    // same target gets the same array object until it is rebuilt.
                    if (dirty || allArray == null) {
                        this.allArray = concatArrays(observers, secondaryObservers);
                    }

                    return allArray;

                case 1:
                    if (observers == null) {
                        return null;
                    }

                    if (dirty || primaryArray == null) {
                        this.primaryArray = concatArrays(observers);
                    }

                    return primaryArray;

                case 2:
                    if (secondaryObservers == null) {
                        return null;
                    }

                    if (dirty || secondaryArray == null) {
                        this.secondaryArray = concatArrays(secondaryObservers);
                    }

                    return secondaryArray;
            }
        }

        return null;
    }

    /**
     * Allocates an array of the summed sizes. The first list is copied in with toArray, and each
     * later non-empty list is appended with System.arraycopy. Example: primary [a,b] and secondary
     * [c] give length 3. toArray writes a, b and a null terminator at index 2, which c then
     * overwrites, yielding [a,b,c].
     */
    protected T[] concatArrays(List<T>... arrays) {
        int totalSize = 0;

        //Get total size
        for (List<T> list : arrays) {
            totalSize += list != null ? list.size() : 0;
        }

        Object dest = newArray(totalSize);
        int limit = arrays.length, offset = 0;

        if (limit > 0 && arrays[0] != null) {
            dest = arrays[0].toArray((T[]) dest);
            offset = arrays[0].size();
        }

        for (int i = 1; i < limit; ++i) {
            if (arrays[i] == null) {
                continue;
            }

            int size = arrays[i].size();

            if (size == 0) {
                continue;
            }

            T[] array = newArray(arrays[i].size());
            array = arrays[i].toArray((T[]) array);
            System.arraycopy((T[]) array, 0, dest, offset, array.length);
            offset += size;
        }

        return (T[]) dest;
    }

    /**
     * Dropping all three caches forces the next cachedArray call for each target to rebuild, even
     * when dirty is not set.
     */
    protected void invalidateCaches() {
        this.allArray = null;
        this.secondaryArray = null;
        this.primaryArray = null;
    }

    protected abstract T[] newArray(int size);

    public int size2() {
        int totalSize = 0;

        synchronized (lock) {

            totalSize = observers != null ? observers.size() : 0;
            totalSize += secondaryObservers != null ? secondaryObservers.size() : 0;

        }

        return totalSize;
    }

    public void clear2() {
        synchronized (lock) {
            if (observers != null) {
                observers.clear();
            }

            if (secondaryObservers != null) {
                secondaryObservers.clear();
            }

            invalidateCaches();
        }
    }

    public T[] getSecondaryArray() {
        return cachedArray(2);
    }

    public T[] getPrimaryArray() {
        return cachedArray(1);
    }

    public T getObserver2(int index) {
        return observers.get(index);
    }

    public T[] getAllArray() {
        return cachedArray(0);
    }

    public Iterator<T> iterator() {
        if (observers == null) {
            return null;
        }
        return observers.iterator();
    }

    public void addObserver(T observer) {
        synchronized (lock) {
            observers = addToList(observers, observer);
        }
    }

    /**
     * The primary list is tried first; the secondary list is checked only if nothing was removed
     * from the primary. dirty is set only when a removal happened.
     */
    public boolean deleteObserver(T observer) {
        if (observer == null || (observers == null && secondaryObservers == null)) {
            return false;
        }

        boolean result;

        synchronized (lock) {
            result = observers != null && observers.remove(observer);

            if (!result && secondaryObservers != null) {
                result = secondaryObservers.remove(observer);
            }

            dirty |= result;
        }

        return result;
    }
}
