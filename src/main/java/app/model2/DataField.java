package app.model2;

import app.core.Duplicable;
import app.function.Converter;
import app.io.ChannelReader;
import app.io.StreamConsumer;

import java.io.Serializable;

/**
 * A field combining typed access by index, stream and channel input, and duplication. It also
 * carries indexes, an offset, a version and a dirty flag.
 */
public abstract interface DataField
        extends Cloneable, StreamConsumer, ChannelReader, Duplicable<DataField>, TypedAccessor {
    public static final int[] DEFAULT_INDEXES = {999999};

    abstract boolean isFlagSet(int paramInt);

    abstract int[] getIndexes();

    abstract void copyFrom(DataField paramDataField, Endpoint paramEndpoint);

    abstract DataSlot getStorage();

    abstract void setDirty(boolean paramBoolean);

    abstract int convertIndex(int paramInt);

    abstract int getDataType();

    abstract int getOffset();

    abstract int getVersion();

    abstract <R> R accept(CharSequence paramCharSequence, Converter<DataField, R> paramConverter, Object paramObject, boolean paramBoolean);

    abstract int[] getValues();

    abstract void reset();

    abstract void setOffset(int paramInt);

    abstract boolean isValid();

    /**
     * Serializable storage behind a field, with an entry count and a timestamp.
     */
    public static abstract interface DataSlot
            extends ChannelReader, Serializable {
        abstract int getCount();

        abstract void setTimestamp(long paramLong);

        abstract long getTimestamp();
    }

    /**
     * The side passed to copyFrom together with the other field.
     */
    public static enum Endpoint {
        SOURCE, DEST
    }
}
