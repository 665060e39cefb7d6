/*
 * Declares a field contract that joins positional typed access with stream and channel reading and
 * duplication. It adds a dirty flag, an offset, a version and validity, plus a storage slot that
 * carries a count and a timestamp.
 */
package app.model2;

import app.core.Duplicable;
import app.function.Converter;
import app.io.ChannelReader;
import app.io.StreamConsumer;

import java.io.Serializable;

public abstract interface DataField
        extends Cloneable, StreamConsumer, ChannelReader, Duplicable<DataField>, TypedAccessor {
    public static final int[] DEFAULT_INDEXES = {999999};

    abstract boolean isFlagSet(int pos);

    abstract int[] getIndexes();

    abstract void copyFrom(DataField source, Endpoint toWhich);

    abstract DataSlot getStorage();

    abstract void setDirty(boolean dirty);

    abstract int convertIndex(int type);

    abstract int getDataType();

    abstract int getOffset();

    abstract int getVersion();

    abstract <R> R accept(CharSequence id, Converter<DataField, R> converter, Object key, boolean cache);

    abstract int[] getValues();

    abstract void reset();

    abstract void setOffset(int offset);

    abstract boolean isValid();

    public static abstract interface DataSlot
            extends ChannelReader, Serializable {
        abstract int getCount();

        abstract void setTimestamp(long timestamp);

        abstract long getTimestamp();
    }

    /**
     * Two-valued selector that copyFrom takes alongside the source field.
     */
    public static enum Endpoint {
        SOURCE, DEST
    }
}
