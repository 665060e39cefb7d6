/*
 * Declares two separate yes-or-no tests on an item of type T, one for inclusion and one for
 * exclusion.
 */
package com.valletro.mwinner.util;

public interface ItemFilter<T> {

    boolean includes(T item);

    boolean excludes(T item);

}
