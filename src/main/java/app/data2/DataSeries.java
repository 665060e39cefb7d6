package app.data2;

import app.core.Clearable;
import app.filter.FieldFilter;
import app.io.ChannelReader;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.DataSetMap;
import com.valletro.struc.DataSets;
import com.valletro.struc.DatumReader;
import com.valletro.struc.IndexResolver;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.WeakResourceCache;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Data is kept as fixed-size rows in a CompositeDataSet. Field f of row r sits at r * rowSize +
 * offset(f) in store units.
 */
public abstract class DataSeries implements Clearable, DataSetMap, ChannelReader, Cloneable {

    public interface FieldSpec {

        /**
         * Return the data type for this field specification.
         * <p/>
         * 
         * @return the data-type for the field
         */
        byte getDataType();

        /**
         * Get the number of available fields.
         * 
         * @return fields count
         */
        int getFieldCount();

        /**
         * Return the field's data type identified by the given index.
         * 
         * @param index
         *            the row-based field's index.
         * @return the field type.
         */
        byte getFieldType(int index);

        /**
         * Return the field name of the field.
         * <p/>
         * 
         * @param index
         *            the field index
         * @return field name
         */
        String getFieldName(int index);

        /**
         * Return the group size for the given index
         * <p/>
         * 
         * @param index
         *            the field and group size index
         * @return the memory space assigned for the field
         */
        int getGroupSize(int index);

        int getOffset(int index);

        int getRowSize();

        int getTotalSize();

    }

    /**
     * A difference function used in change calculation.
     * <p/>
     * 
     */
    protected static class DifferenceFunction extends AbstractChangeFunction {

        @Override
        protected double doubleOp(double x, double y) {
            // x is the previous value and y the current one, so the result is current minus
            // previous.
            return y - x;
        }

        @Override
        protected float floatOp(float x, float y) {
            return y - x;
        }

        @Override
        protected int intOp(int x, int y) {
            return y - x;
        }

    }

    /**
     * Computes a value from the element at index and the one before it, both mapped through
     * mapToGetIndex. The previous value is always passed as the first argument of the op.
     */
    protected static abstract class AbstractChangeFunction implements DatumReader {

        protected abstract double doubleOp(double x, double y);

        protected abstract float floatOp(float x, float y);

        protected abstract int intOp(int x, int y);

        @Override
        public short readShort(ObservableDataSet<?> set, int index, boolean exact) {
            short previous;

            short current;

            int currentIndex = set.mapToGetIndex(index);

            int previousIndex = set.mapToGetIndex(index - 1);

            // With no previous element, for example at the first row, the change is zero.
            if (previousIndex < 0) {
                return 0;
            }

            previous = set.getDatum2SAbs(previousIndex);
            current = set.getDatum2SAbs(currentIndex);

            return (short) intOp(previous, current);
        }

        @Override
        public final float readFloat(ObservableDataSet<?> set, int index) {

            float previous;

            float current;

            int currentIndex = set.mapToGetIndex(index);

            int previousIndex = set.mapToGetIndex(index - 1);

            if (previousIndex < 0) {
                return 0.0f;
            }

            previous = set.getDatum2FAbs(previousIndex);
            current = set.getDatum2FAbs(currentIndex);

            return floatOp(previous, current);
        }

        @Override
        public final double readDouble(ObservableDataSet<?> set, int index) {
            double previous;

            double current;

            int currentIndex = set.mapToGetIndex(index);

            int previousIndex = set.mapToGetIndex(index - 1);

            if (previousIndex < 0) {
                return 0.0;
            }

            previous = set.getDatum2DAbs(previousIndex);
            current = set.getDatum2DAbs(currentIndex);

            return doubleOp(previous, current);
        }

        @Override
        public long readLong(ObservableDataSet<?> set, int index, boolean exact) {
            int currentIndex = set.mapToGetIndex(index);

            int previousIndex = set.mapToGetIndex(index - 1);

            if (previousIndex < 0) {
                return 0L;
            }

            // Both values are narrowed to int before the difference is taken.
            int previous = (int) set.getDatum2LAbs(previousIndex);
            int current = (int) set.getDatum2LAbs(currentIndex);

            return intOp(previous, current);
        }

        @Override
        public CharSequence readChars(ObservableDataSet<?> set, int index, int length, boolean exact) {
            return null;
        }

        @Override
        public final int readInt(ObservableDataSet<?> set, int index, boolean exact) {
            int currentIndex = set.mapToGetIndex(index);

            int previousIndex = set.mapToGetIndex(index - 1);

            if (previousIndex < 0) {
                return 0;
            }

            int previous = set.getDatum2IAbs(previousIndex);
            int current = set.getDatum2IAbs(currentIndex);

            return intOp(previous, current);
        }

        /**
         * Read the byte value for the given data set within the given index. Note that this method uses the previous
         * index of the requested index to calculate changes. This method provides safe access on index under positive
         * values. F.e. the negative index will not have the result.
         * <p/>
         * 
         * @param set
         *            the data set to access
         * @param index
         *            index of the data in the data set
         * @return the change value.
         */
        @Override
        public byte readByte(ObservableDataSet<?> set, int index) {
            byte previous;

            byte current;

            int currentIndex = set.mapToGetIndex(index);

            int previousIndex = set.mapToGetIndex(index - 1);

            if (previousIndex < 0) {
                return 0;
            }

            previous = set.getDatum2BAbs(previousIndex);
            current = set.getDatum2BAbs(currentIndex);

            // The difference wraps into a byte. For example, 100 - (-100) = 200 is returned as
            // -56.
            return (byte) intOp(previous, current);
        }

    }

    /**
     * Creates the child data sets of the store according to the data type.
     */
    private static final class ViewFactory implements CompositeDataSet.ChildProvider {

        private int count;

        private int type;

        public ViewFactory(int count, int type) {
            this.count = count;
            this.type = type;
        }

        @Override
        public ObservableDataSet<?> getChildAt(CompositeDataSet store, int index) {
            ObservableDataSet<?> view;
            // The series data type picks the child layout: 0, 1 and 3 each have their own layout,
            // and every other value is grouped.
            if (type == 0) {
                view = DataSets.ByteBufferFactory.createByteSet(0, count, count, index, null);
            } else if (type == 1) {
                view = DataSets.ByteBufferFactory.createByteSetSwapped(0, count, count, index, null);
            } else if (type == 3) {
                view = DataSets.ByteBufferFactory.createByteSetPadded(0, count, count, index, null);
            } else {
                view = DataSets.ByteBufferFactory.createByteSetGrouped(0, count, count, index, null);
            }
            // Each child key is unique per index under the store's key.
            view.setKey(store.getKey() + "-BB-" + index);
            return view;
        }

        @Override
        public int getSize(CompositeDataSet store) {
            return 10 * count;
        }
    }

    /**
     * Reads until the buffer is full or the channel ends, and returns the bytes read. A single
     * read may return fewer bytes than the stream still holds.
     */
    protected static int readFully(ReadableByteChannel ch, ByteBuffer buf) throws IOException {
        int count = 0, n;
        while (buf.hasRemaining() && (n = ch.read(buf)) >= 0) count += n;
        return count;
    }

    static class SeriesIo {

        /**
         * Collects the children's backing ByteBuffers, trimmed to the store's visible window, so
         * they can be written in order. Children not backed by a ByteBuffer are skipped.
         */
        static ByteBuffer[] toBuffers(final CompositeDataSet store) {
            int count = store.getChildCount();
            ByteBuffer buffers[] = new ByteBuffer[count];
            int k = 0;
            int s = 0;

            final int padding = store.getPadding();
            int spos = store.mapToGetIndex(0);
            // The division is done in int before widening. For example, padding 12 with a group
            // size of 4 gives 3.0.
            double totalLength = padding / store.getPaddingGroupSize();
            for (int i = 0; i < count; i++) {
                ObservableDataSet<?> set = store.getChild(i);
                // A child shorter than the start index holds nothing inside the window.
                if (spos > set.getLength()) {
                    continue;
                }

                Object data = set.getData();
                if (data instanceof ByteBuffer) {
                    // slice() gives each entry its own position and limit over the same content,
                    // so moving them below leaves the children's buffers untouched.
                    ByteBuffer current = ((ByteBuffer) data).slice();
                    buffers[k] = current;
                    // Only the first kept buffer is advanced to the window start, scaled by the
                    // padding unit into bytes. The Buffer casts keep position, limit and flip
                    // resolvable on Java 8 runtimes, where ByteBuffer does not override them.
                    if (k == 0) {
                        ((Buffer) current).position(current.position() + spos * set.getPaddingUnit());
                    }

                    // The last child is cut to what remains of limit minus offset after the
                    // earlier children. A negative remainder gives an empty buffer.
                    if (i == count - 1) {
                        int max = (store.getLimit() - store.getOffset()) - s;
                        if (max < 0) {
                            ((Buffer) current).limit(0);
                        } else {
                            ((Buffer) current).limit((max * set.getPaddingUnit()) + current.position());
                        }
                    } else {
                        s = (int) (s + set.getLength() / totalLength);
                    }
                    k++;
                }
            }

            // The array is shrunk so that no null entries from skipped children reach the channel
            // write.
            if (count != k) {
                ByteBuffer newByteBuffers[] = new ByteBuffer[k];
                System.arraycopy(buffers, 0, newByteBuffers, 0, k);
                buffers = newByteBuffers;
            }

            return buffers;
        }

        static void deserialize(DataSeries series, ReadableByteChannel ch) throws IOException {
            long started = System.currentTimeMillis();
            ByteBuffer headerbuffer = ByteBuffer.allocate(8);
            // The 8-byte header is two big-endian ints, the header code and then the row count,
            // which is the layout serialize writes. Reads until it is in; end of stream before
            // that is rejected.
            int h = readFully(ch, headerbuffer);
            if (h < 8) {
                throw new IOException("Unable to de-serialize header, read count < 0");

            }

            ((Buffer) headerbuffer).flip();
            int headerCode = headerbuffer.getInt();
            int rowCount = headerbuffer.getInt();
            if (rowCount < 0) {
                throw new IOException("Unable to de-serialize header, invalid row count: " + rowCount);
            }

            // Only the low 16 bits of the header code are passed on. initStore throws if this
            // series was already initialized, so a series can be read from a channel only once.
            series.initStore(rowCount, (short) headerCode);

            int rowSize = series.getFieldSpec().getRowSize();
            byte dataType = series.getDataType();

            // Bytes per row unit follow the series data type: 0 takes 1 byte, 4 takes 2, 3 and 6
            // take 8, and every other type takes 4. For example, 100 rows with a row size of 12
            // and data type 3 need 100 * 12 * 8 = 9600 bytes. The product is computed in long so a
            // large row count cannot wrap to a small or negative int before it is checked.
            long requiredCapacity = (long) rowCount
                    * ((dataType == 0) ? (long) rowSize : (dataType == 4) ? rowSize * 2L
                            : (dataType == 3 || dataType == 6) ? rowSize * 8L
                                    : rowSize * 4L);
            // ByteBuffer.allocateDirect takes an int, so sizes above Integer.MAX_VALUE are
            // rejected here instead of being truncated by the cast below.
            if (requiredCapacity < 0 || requiredCapacity > Integer.MAX_VALUE) {
                throw new IOException("Unable to de-serialize data-segment, invalid size: " + requiredCapacity);
            }
            int capacity = (int) requiredCapacity;

            ByteBuffer datasetBuffer = ByteBuffer.allocateDirect(capacity);
            int s = readFully(ch, datasetBuffer);
            ((Buffer) datasetBuffer).flip();

            // The whole data segment must arrive before end of stream; any other byte count aborts
            // the read.
            if (s != capacity) {
                throw new IOException("Unable to de-serialize data-segment, checksum not equal: <expected>:" + capacity
                        + " <actual>:" + s);
            }

            long now = System.currentTimeMillis();
            System.err.println("Deserialization:" + 1.0 * (now - started) / 1000);
            if (dataType == 0) {
                series.getStore().removeChild(
                        DataSets.ByteBufferFactory.wrapByteBuffer(datasetBuffer, 0, 0, rowSize, rowSize,
                                -992365412, Float.MIN_VALUE, Float.MAX_VALUE, null));
            } else {
                series.getStore().removeChild(
                        DataSets.ByteBufferFactory.wrapByteBufferFloats(datasetBuffer, 0, 0, rowSize, rowSize,
                                -992365412, Float.MIN_VALUE, Float.MAX_VALUE, null));
            }

            series.getStore().setLimit(-992365412);

        }

        /**
         * The header holds the header code and the length in rows, not in store units, so it
         * matches what deserialize expects.
         */
        static void serialize(DataSeries series, WritableByteChannel ch) throws IOException {
            ByteBuffer headerbuffer = ByteBuffer.allocate(8);
            headerbuffer.putInt(series.headerCode);
            headerbuffer.putInt(series.getLength());
            ((Buffer) headerbuffer).flip();
            ch.write(headerbuffer);

            ByteBuffer byteBuffers[] = toBuffers(series.getStore());

            if (ch instanceof GatheringByteChannel) {
                GatheringByteChannel gch = (GatheringByteChannel) ch;
                gch.write(headerbuffer);
                gch.write(byteBuffers);
            } else {
                int bufferCount = byteBuffers.length;
                for (int i = 0; i < bufferCount; i++) {
                    ch.write(byteBuffers[i]);
                }
            }
        }
    }

    protected CompositeDataSet store;

    /**
     * One shared instance is used for all series, which works because it holds no state.
     */
    protected static final DifferenceFunction defaultDifference = new DifferenceFunction();

    int headerCode;

    private transient boolean initialized;
    private final FieldSpec fieldSpec;
    private transient DataSetMap namedViews = null;
    private transient DataSetMap auxResource = null;
    private transient boolean dirty = false;
    private transient byte dataType;

    {
        dataType = 2;

    }

    public DataSeries(FieldSpec spec, byte dataType) {
        if (spec == null) {
            throw new NullPointerException("Missing 'field specification'.");

        }
        this.fieldSpec = spec;
        this.dataType = dataType;
    }

    public DataSeries(FieldSpec spec) {
        if (spec == null) {
            throw new NullPointerException("Missing 'field specification'.");

        }
        this.fieldSpec = spec;
        this.dataType = spec.getDataType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void read(ReadableByteChannel in) throws IOException {
        SeriesIo.deserialize(this, in);
    }

    /**
     * Obtain a {@code DataSetMap} of all mapped views.
     * <p/>
     * 
     * @return the data list of mapped views
     */
    public final DataSetMap getViews() {
        return namedViews;
    }

    /**
     * Returns the bytes for given row's index and field
     * <p/>
     * 
     * @param cellIndex
     *            field's index
     * @param row
     *            row's index
     * @return the byte value
     */
    public final byte getByte(int cellIndex, int row) {
        // For example, with a row size of 12, row 3 and a field offset of 4, this reads position
        // 40.
        return store.getDatum2B(row * fieldSpec.getRowSize() + fieldSpec.getOffset(cellIndex));
    }

    /**
     * Returns the string for given row's index and field
     * <p/>
     * 
     * @param cellIndex
     *            field's index
     * @param row
     *            row's index
     * @return the string value
     */
    public final CharSequence getString(int cellIndex, int row, int groupSize) {
        return getString(cellIndex, row, groupSize, false);
    }

    /**
     * Returns the char sequence for given row's index and field
     * <p/>
     * 
     * @param cellIndex
     *            field's index
     * @param row
     *            row's index
     * @return the char sequence
     */
    public final CharSequence getString(int cellIndex, int row, int groupSize, boolean forward) {
        return store.getDatum2C(row * fieldSpec.getRowSize() + getOffset(cellIndex), groupSize, forward);
    }

    /**
     * Returns the double for given row's index and field
     * <p/>
     * 
     * @param cellIndex
     *            field's index
     * @param row
     *            row's index
     * @return the double value
     */
    public final double getDouble(int cellIndex, int row) {
        return store.getDatum2D(row * fieldSpec.getRowSize() + getOffset(cellIndex));
    }

    /**
     * Returns the float for given row's index and field
     * <p/>
     * 
     * @param cellIndex
     *            field's index
     * @param row
     *            row's index
     * @return the float value
     */
    public final float getFloat(int cellIndex, int row) {
        return store.getDatum2F(row * fieldSpec.getRowSize() + getOffset(cellIndex));
    }

    /**
     * Returns the integer for given row's index and field
     * <p/>
     * 
     * @param i
     *            field's index
     * @param row
     *            row's index
     * @return the integer value
     */
    public final int getInt(int i, int row) {
        return getInt(i, row, false);
    }

    public final int getInt(int cellIndex, int row, boolean forward) {
        return store.getDatum2I(row * fieldSpec.getRowSize() + fieldSpec.getOffset(cellIndex), forward);
    }

    /**
     * Returns the short for given row's index and field
     * <p/>
     * 
     * @param cellIndex
     *            field's index
     * @param row
     *            row's index
     * @return the short value
     */
    public final short getShort(int cellIndex, int row) {
        return store.getDatum2S(row * fieldSpec.getRowSize() + fieldSpec.getOffset(cellIndex));
    }

    /**
     * Gets the data type of the underlying data.
     * <p/>
     * 
     * @return the data type
     */
    public final byte getDataType() {
        return dataType;
    }

    /**
     * Returns the offset of the given field's index
     * <p/>
     * 
     * @param index
     *            given field's index
     * @return the offset of given field's index
     */
    public final int getOffset(int index) {
        return this.fieldSpec.getOffset(index);
    }

    /**
     * Returns the number of fields of the field specification
     * <p/>
     * 
     * @return the fields count
     */
    public final int getFieldCount() {
        return this.fieldSpec.getFieldCount();
    }

    /**
     * Synchronizes the append of the given data set into the data series.
     * <p/>
     * 
     * @param group
     *            the set to append to the data series
     * @see #combine(boolean, DataSeries...) for synchronizing with additional data series
     */
    public final synchronized void append(ObservableDataSet<?> group) {
        appendData(group, null);
    }

    /**
     * Return the data length, = store.length / rowsize
     * <p/>
     * 
     * @return The length of this data series
     * @see CompositeDataSet#getLength()
     */
    public final int getLength() {
        // For example, a store length of 48 with a row size of 12 gives 4 rows.
        return store.getLength() / this.fieldSpec.getRowSize();
    }

    /**
     * Obtains the specification details of the field layout description.
     * <p/>
     * 
     * @return the field specification details
     */
    public final FieldSpec getFieldSpec() {
        return this.fieldSpec;
    }

    /**
     * Synchronizes the append of the given data set to this series with the given field mapping.
     * <p/>
     * 
     * @param group
     *            the data set to synchronize with this data series using the given field mapping
     * @param fieldmap
     *            field mappings between the set and this data set, the indices are the field index of source data and
     *            the value is the field index in the target data. (F,e, index 1:2 where index 1 is the field index in
     *            source data and the value (2) is the field index in the target data series)
     * @see #combine(boolean, DataSeries...) for synchronizing with additional data series
     */
    public final synchronized void appendData(ObservableDataSet<?> group, int... fieldmap) {
        int c = fieldSpec.getFieldCount();

        int ro = 0;
        int prevPos = store.getLimit();
        // The length is taken before anything is added. Unmapped fields therefore copy from the
        // previous last row, and on an empty series they get zero or an empty string.
        int length = getLength();
        // With no field map, target field i takes datum i of the group.
        boolean overriderequired = fieldmap == null || fieldmap.length == 0;

        // With a field map, the entries are target field indices in ascending order, and the k-th
        // entry receives datum k of the group. For example, {0, 2} copies datum 0 into field 0 and
        // datum 1 into field 2, while field 1 is unmapped. An entry smaller than its predecessor
        // is never matched.
        for (int i = 0; i < c; i++) {
            // -1: the field is not mapped and repeats the value of the last row
            int idx;

            if (overriderequired) {
                idx = i;
            } else if (ro < fieldmap.length && i == fieldmap[ro]) {
                idx = ro++;
            } else {
                idx = -1;
            }

            byte type = fieldSpec.getFieldType(i);
            switch (type) {
            case 0:
                byte b1 = (idx == -1) ? ((length > 0) ? getByte(i, length - 1) : (byte) 0) : group.getDatum2B(idx);
                store.addDatum2B(b1, false);
                break;

            case 1:
                int t1 = (idx == -1) ? ((length > 0) ? getInt(i, length - 1) : 0) : group.getDatum2I(idx);
                store.addDatum2I(t1, false);
                break;

            case 4:
                short s1 = (idx == -1) ? ((length > 0) ? getShort(i, length - 1) : (short) 0) : group
                        .getDatum2S(idx);
                store.addDatum2S(s1, false);
                break;

            case 3:
                double d = (idx == -1) ? ((length > 0) ? getDouble(i, length - 1) : 0.0) : group.getDatum2D(idx);
                store.addDatum2D(d, false);
                break;

            case 2:
                float f = (idx == -1) ? ((length > 0) ? getFloat(i, length - 1) : 0.0f) : group
                        .getDatum2F(idx);
                store.addDatum2F(f, false);
                break;

            case 9:
                int groupSize = fieldSpec.getGroupSize(i);
                CharSequence cs = (idx == -1) ? (length > 0 ? getString(i, length - 1, groupSize) : "")
                        : group.getDatum2C(idx, groupSize);
                store.addDatum2C(cs, groupSize, groupSize, false);
                break;

            // A field type outside these cases appends nothing, so the appended row would be
            // shorter than the row size.
            default:
                break;
            }
        }

        int newPos = store.getLimit();

        // Listeners receive the added range in store units, from the old limit to the new one.
        store.fireDataAdded(store, prevPos, newPos, store.getCapacity());
        dirty = true;
    }

    /**
     * Returns the store holding the data of this series.
     * <p/>
     * 
     * @return the DataSet contains the actual data of this series.
     */
    public final CompositeDataSet getStore() {
        return this.store;
    }

    @Override
    public void clearResource() {
        if (store != null) {
            store.clearResource();
        }
    }

    /**
     * Since this class implements Cloneable, super.clone cannot throw here, so the catch is
     * unreachable.
     */
    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }

    /**
     * Replace the current data with the data set provided.
     * <p/>
     * 
     * @param removalTarget
     *            the data set which to be replaced
     */
    public synchronized void replaceData(ObservableDataSet<?> removalTarget) {
        store.removeChild(removalTarget);
        dirty = true;
    }

    public final Object getKey() {
        return store.getKey();
    }

    /**
     * Merges the data with addition data sets as child to the data series.
     * <p/>
     * 
     * @param group
     *            additional data set to combine.
     */
    synchronized void mergeData(ObservableDataSet<?> group) {
        store.addChild(group, false);
        dirty = true;
    }

    /**
     * Initializes the store of this series.
     * 
     * @param initialLength
     *            the requested initial length
     */
    public void init(int initialLength) {
        initStore(initialLength, (short) 0);
    }

    /**
     * Initializes the store of this series. Re-initialization is not supported.
     * 
     * @param initialLength
     *            the requested initial length
     * @param headerCode
     *            the header code of the data
     */
    public synchronized void initStore(int initialLength, short headerCode) {
        // Copies from deriveView are marked initialized so they cannot get a new store, while
        // newEmpty clears the flag so its own initStore call succeeds.
        if (initialized) {
            throw new IllegalStateException("The info has been initialized already, does not support re-initialize");
        }
        this.headerCode = headerCode;

        int paddingSize = this.fieldSpec.getRowSize();

        store = DataSets.CompositeFactory.createWithRange(new ObservableDataSet<?>[0], 0, 0, paddingSize, paddingSize, 0,
                Double.MAX_VALUE, Double.MIN_VALUE, new ViewFactory(paddingSize, this.dataType));

        int currentPaddingSpace = 0;

        // i walks the row in store units while currentPaddingSpace walks the fields, so each
        // field's type is set at its starting position. For example, group sizes 4, 4 and 8 set
        // types at 0, 4 and 8 of a 16-unit row. Group sizes must be positive and sum to the row
        // size, or the loop reads past the last field or never ends.
        for (int i = 0; i < paddingSize;) {
            store.setPaddingGroupDataType(i, fieldSpec.getFieldType(currentPaddingSpace));
            i += fieldSpec.getGroupSize(currentPaddingSpace);
            currentPaddingSpace++;
        }

        // Only rows wider than one unit switch the store's event firing mode; single-unit rows
        // keep the store default.
        if (paddingSize > 1) {
            store.setEventFiringMode((byte) -2);
        }
        
        this.initialized = true;

    }

    /**
     * Bind the data with this store only
     * <p/>
     * 
     * @param group
     *            the data group to bind with this data series.
     */
    public synchronized void assignData(ObservableDataSet<?> group) {
        store.setChild(0, group);
        dirty = true;
    }

    /**
     * Returns a ObservableDataSet that the user assigned to this DataSeries with a key.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public final ObservableDataSet<?> get(Object key) {
        // Returns null until a view has been put.
        if (namedViews != null) {
            return this.namedViews.get(key);
        }

        return null;
    }

    /**
     * Return the actual capacity of this series.
     * <p/>
     * 
     * @return The capacity of this data series
     */
    public final int getCapacity() {
        return store.getCapacity() / this.fieldSpec.getRowSize();
    }

    /**
     * Clears all view.
     */
    public void clearViews() {
        if (namedViews != null) {
            namedViews.clearResource();
        }
        store.clearAllView();

        if (auxResource != null) {
            auxResource.clearResource();
        }
    }

    /**
     * Returns whether the underlying store contains modifications
     * <p/>
     * 
     * @return {@code true} if modifications were done on the underlying store, {@code false} if not.
     */
    public final boolean isDirty() {
        return this.dirty;
    }

    /**
     * Maps a named view with a name key.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public final void put(Object key, ObservableDataSet<?> value) {
        // The view map is created on first put.
        if (namedViews == null) {
            this.namedViews = new WeakResourceCache();
        }
        this.namedViews.put(key, value);
    }

    /**
     * Reset the length of this series to '0', same as calling {@code setLength(0)}
     */
    public void clear() {
        // On a series with zero capacity, setLength ignores 0 and this does nothing.
        this.setLength(0);
    }

    /**
     * Checks whether this data series contains any data.
     * <p/>
     * 
     * @return {@code true} if the length of the data set is '0', {@code false} if the length is >0.
     */
    public final boolean isEmpty() {
        return getLength() == 0;
    }

    protected final void releaseResource(ObservableDataSet<?> resource) {
        if (resource != null) {
            resource.clearResource();
        }
    }

    /**
     * Creates a copy of this series backed by a filtered view of the store.
     * 
     * @param filer
     *            the filter for the view
     * @return the derived series
     */
    public DataSeries deriveView(FieldFilter filer) {
        DataSeries copy = (DataSeries) this.clone();
        // The clone is shallow, so apart from the store and named views replaced here, the copy
        // shares fieldSpec and auxResource with this series.
        copy.initialized = true;
        copy.store = (CompositeDataSet) this.store.deriveView(filer);
        copy.namedViews = new WeakResourceCache();
        return copy;
    }

    public <T extends DataSeries> T combine(boolean keepLinker, @SuppressWarnings("unchecked") T... series) {
        // The copy holds this series' store first, then each given series' store, in argument
        // order.
        DataSeries copy = this.newEmpty();
        copy.getStore().setAllDataType((byte) 1);
        copy.getStore().setEventFiringMode((byte) -2);

        copy.replaceData(this.store);

        for (T serie : series) {
            copy.mergeData(serie.store);
        }

        // The result has the runtime class of this series, so T must match it or the caller gets a
        // ClassCastException.
        return (T) copy;
    }

    /**
     * Persist a data series to the given channel.
     * <p/>
     * 
     * @param channel
     *            the target channel
     * @throws IOException
     *             if any error in serialization
     */
    public void writeTo(WritableByteChannel channel) throws IOException {
        SeriesIo.serialize(this, channel);
    }

    public DataSeries newEmpty() {

        DataSeries copy = (DataSeries) this.clone();
        // initStore gives the copy a fresh empty store, so it no longer shares this series' store,
        // and it keeps the same header code.
        copy.initialized = false;
        copy.namedViews = new WeakResourceCache();
        copy.initStore(0, (short) this.headerCode);
        return copy;

    }

    /**
     * Update the content of the item in the data series.
     * <p/>
     * 
     * @param row
     *            the row index to update
     * @param val
     *            the data set contains new values.
     */
    public final synchronized void setRow(int row, ObservableDataSet<?> val) {
        setRow(row, val, (int[]) null);
    }

    /**
     * Update the content of the item in the data series.
     * <p/>
     * 
     * @param row
     *            the row index to update
     * @param val
     *            the data set contains new values.
     */
    public final synchronized void setRow(int row, ObservableDataSet<?> val, int... fieldMapper) {
        // Rows at or past the current length are ignored without error.
        if (row >= getLength()) {
            return;
        }
        int c = this.fieldSpec.getFieldCount();
        int rowSize = this.fieldSpec.getRowSize();
        int t;
        boolean override;
        if (fieldMapper == null || fieldMapper.length == 0) {
            override = true;
        } else {
            override = false;
            c = fieldMapper.length;
        }

        int valPos = 0;
        // No more fields are written than the value set holds.
        c = Math.min(c, val.getLength());
        for (int i = 0; i < c; i++) {
            if (override) {
                t = i;
            } else {
                t = fieldMapper[i];
            }

            byte type = this.fieldSpec.getFieldType(t);
            int offset = getOffset(t);
            switch (type) {
            case 0:
                store.setDatum2B(row * rowSize + offset, val.getDatum2B(valPos));
                break;

            case 1:
                store.setDatum2I(row * rowSize + offset, val.getDatum2I(valPos));
                break;

            case 4:
                store.setDatum2S(row * rowSize + offset, val.getDatum2S(valPos));
                break;

            case 3:
                store.setDatum2D(row * rowSize + offset, val.getDatum2D(valPos));
                break;

            case 2:
                store.setDatum2F(row * rowSize + offset, val.getDatum2F(valPos));
                break;

            case 9:
                int t1 = this.fieldSpec.getGroupSize(t);
                store.setDatum2C(row * rowSize + offset, val.getDatum2C(valPos, t1), t1, t1);

                break;

            default:
                break;
            }
            // valPos advances by the group size of each processed field, so multi-unit fields take
            // up that many positions in the value set.
            valPos += fieldSpec.getGroupSize(t);
        }

        int prevPos = row * rowSize;
        int newPos = prevPos + rowSize;
        // Listeners receive exactly the updated row's range in store units.
        store.fireDataUpdated(store, prevPos, newPos, store.getCapacity());
        dirty = true;
    }

    /**
     * Removes the data set which is mapped with a given key.
     * <p/>
     * 
     * @param key
     *            the given key
     * @return the unmapped data set, {@code null} if none are found.
     */
    @Override
    public final ObservableDataSet<?> remove(Object key) {
        if (this.namedViews != null) {
            return this.namedViews.remove(key);
        }

        return null;
    }

    protected final ObservableDataSet<?> createView(int index, int len, byte type, double minf, double maxf, String name,
            IndexResolver resolver, DatumReader reader) {
        // adjust the buffer to allow size of series' padding and current offset
        int offset = fieldSpec.getOffset(index);
        int padding = fieldSpec.getRowSize();
        int currentOffset = store.getLimit();

        // The view never starts past the current end of the data.
        int effectiveOffset = Math.min(store.getOffset(), currentOffset);

        // The view starts at the field's offset within the row and steps by the row size, so it
        // reads one field across all rows.
        ObservableDataSet<?> resource = store.deriveView(offset + effectiveOffset, 0, padding, len, currentOffset, type,

        minf, maxf, resolver, reader);

        resource.setKey(name);

        // Each view handed out carries one reference taken here; releaseResource clears it.
        resource.incrementRefCount();
        return resource;
    }

    /**
     * Reset the flag to identify this dataset is dirty
     * <p/>
     * 
     * @param isDirty
     *            the new value, {@code true} if this dataset is dirty. {@code false} if not
     */
    public final void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }

    /**
     * Sets the current offset for this DataSeries. A DataSeries starts to hold data from location 0 and ends on
     * location equals to {@code capacity-1} of the given DataSeries. An offset at or beyond the capacity is ignored.
     * <p/>
     * 
     * @param offset
     *            the new starting position for the DataSeries.
     */
    public void setOffset(int offset) {
        if (offset >= getCapacity()) {

            return;
        }

        int padding = getFieldSpec().getRowSize();
        // Offsets are given in rows and stored in units of rows times row size. An unchanged
        // offset keeps the views; a changed one clears them before the store moves.
        if (offset != store.getOffset() / padding) {
            clearViews();
            store.setOffset(offset * padding, true);
        }

    }

    protected final ObservableDataSet<?> createNamedView(int index, int len, byte type, String name) {
        return createView(index, len, type, Double.MIN_VALUE, Double.MAX_VALUE, name, null, null);
    }

    /**
     * Modifies the length of the underlying DataSet. The number of entry cannot exceed the capacity of the original
     * Series.
     * <p/>
     * <p/>
     * Additionally all current mapped views will be cleared for this call.
     * 
     * @param newLength
     *            the new length
     */
    public void setLength(int newLength) {
        // Only lengths strictly below the capacity in rows are applied, so a length equal to the
        // capacity is ignored as well. Views are cleared before the limit moves.
        if (newLength >= getCapacity()) {
            return;
        }

        clearViews();
        int pos = newLength * fieldSpec.getRowSize();
        store.setLimit(pos, true);
    }

    public final synchronized void setStore(CompositeDataSet newStore) {
        this.store = newStore;
        // The views are cleared after the swap, so clearAllView acts on the new store.
        this.clearViews();
    }

}
