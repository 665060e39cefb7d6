package com.valletro.struc;

/**
 * A data set whose covered range can be moved in place with setRange.
 */
public interface CursorDataSet<E> extends ObservableDataSet<E>{
    
    /**Updates the range covered by this cursor.
     * @param offset Start index for curosor
     * @param limit End index for curosor
     * @param padding Cursor step */
    public void setRange(int offset, int limit, int padding, byte maxCapacity);
}
