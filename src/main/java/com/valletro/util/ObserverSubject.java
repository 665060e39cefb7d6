package com.valletro.util;

/**
 * O is the observer type accepted by both methods. Removal reports whether anything was removed.
 */
public interface ObserverSubject<O> {

    /**
     * Adds an observer to the subscription list.
     */
    void addObserver(O observer);

    /**
     * Removes the observer (by reference) from the subscription list.
     */
    boolean deleteObserver(O observer);
}
