package com.valletro.util;

/**
 * A pool that hands out backing arrays or buffers of a requested size.
 */
public interface IArrayPool<T> extends GenericProvider<T> {

    /**
     * @param iSize the size wanted
     * @param bExact whether the result must have exactly that size, or may be larger
     */
    T acquire(int iSize, boolean bExact);
}
