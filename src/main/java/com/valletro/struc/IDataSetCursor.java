package com.valletro.struc;

/**
 * The dataset cursor interface to support the logical sub-dataset of  
 * another set.
 */
public interface IDataSetCursor<E> extends IDataSet<E>, CursorDataSet<E>
{
    /**
     * Re-initialises this cursor over a new range. The byte argument takes a mode flag.
     */
    void reset(int offset, int limit, int shallow, byte mode );

    // The CursorDataSet name of reset.
    @Override
    default void setRange(int offset, int limit, int padding, byte mode) {
        reset(offset, limit, padding, mode);
    }
}
