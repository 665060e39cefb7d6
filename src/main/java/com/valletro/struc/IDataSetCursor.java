package com.valletro.struc;

/**
 * The dataset cursor interface to support the logical sub-dataset of  
 * another set.
 */
public interface IDataSetCursor<E> extends IDataSet<E>
{
    /**
     * Re-initialises this cursor over a new range. The byte argument takes a mode flag.
     */
    void reset(int offset, int limit, int shallow, byte mode );
}
