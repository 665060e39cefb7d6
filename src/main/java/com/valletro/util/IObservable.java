package com.valletro.util;

/**
 * The name the data-set and service-client types use for ObserverSubject.
 */
public interface IObservable<O> extends ObserverSubject<O> {
}
