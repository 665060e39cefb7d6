/*
 * Keeps typed values in separate arrays chosen by an integer position, where the range the
 * position falls in picks the array, and fills them from length-prefixed binary streams. The inner
 * HeaderReader parses a header stream first: it records data type and version on the outer store
 * and installs the list of positions (and, from version 3, the flagged subset). The body read then
 * walks those positions in order and pulls one value of the matching type for each. While the
 * offset flag is on, the accessors subtract the offset from positions; setDirty switches this.
 * copyFrom, setValue and getRef dispatch by range to the same typed accessors, and clone
 * deep-copies the value arrays while dropping the cache and the header reader.
 */
package app.model2;

import app.function.Converter;
import com.valletro.util.ExceptionThrower;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Array sizes for the boolean, short, double and object segments come from convertIndex; in
 * DefaultDataStore that is the largest position of the type in the current index list.
 */
public abstract class AbstractDataStore implements DataField {

    // Values are kept in per-type segments addressed by position:
    //    0      - 9999   : text    (type 1000)
    //    10000  - 29999  : short   (type 1002)
    //    30000  - 59999  : int     (type 1003)
    //    60000  - 99999  : long    (type 1004)
    //    100000 - 149999 : float   (type 1005)
    //    150000 - 209999 : double  (type 1006)
    //    210000 - 279999 : object  (type 1007)
    // Type 1001 is the boolean segment, 1008 marks an unknown position.
    private String[] strings;
    private short[] shorts;
    private boolean[] booleans;
    private int[] ints;
    private long[] longs;
    private float[] floats;
    private double[] doubles;
    private Object[] objects;
    /**
     * Subtracted from incoming positions by the accessors while useOffset is true; read and
     * copyFrom add an offset first so the subtraction lands back on the raw index.
     */
    private int offset;

    /**
     * @param pos position
     * @return the distance of the position from the start of its segment, rounded down to a multiple of 100
     */
    public static int alignToSegment(int pos) {
        // Example: pos 30250 is in segment 1003, which starts at 30000; (30250 - 30000) / 100 *
        // 100 gives 200.
        int segment = segmentOf(pos);
        int start = segmentMin(segment);
        return (pos - start) / 100 * 100;
    }

    /**
     * Returns the last position of a segment type, 0 for the boolean type 1001 and -1 for any
     * other code.
     */
    public static int segmentMax(int segment) {
        switch (segment) {
            case 1000:
                return 9999;
            case 1001:
                return 0;
            case 1002:
                return 29999;
            case 1003:
                return 59999;
            case 1004:
                return 99999;
            case 1005:
                return 149999;
            case 1006:
                return 209999;
            case 1007:
                return 279999;
            default:
                return -1;
        }
    }

    /**
     * Text and boolean both start at 0; an unrecognised code gives -1.
     */
    public static int segmentMin(int segment) {
        switch (segment) {
            case 1000: // fall through
            case 1001: // fall through
                return 0;
            case 1002:
                return 10000;
            case 1003:
                return 30000;
            case 1004:
                return 60000;
            case 1005:
                return 100000;
            case 1006:
                return 150000;
            case 1007:
                return 210000;
            default:
                return -1;
        }
    }

    /**
     * segmentOf.
     * @param pos position
     * @return the segment type of the position
     */
    public static int segmentOf(int pos) {

        // Everything outside 0..9999 is tested against ascending upper bounds, so a negative pos
        // passes the first test and yields 1002.
        if (pos < 0 || pos > 9999) {
            if (pos <= 29999) {
                return 1002;
            }

            else if (pos <= 59999) {
                return 1003;
            }

            else if (pos <= 99999) {
                return 1004;
            }

            else if (pos <= 149999) {
                return 1005;
            }

            else if (pos <= 209999) {
                return 1006;
            }

            else if (pos < 280000) {
                return 1007;
            }

            // Positions of 280000 and above get the unknown type 1008.
            return 1008;
        }
        return 1000;
    }

    /**
     * Copies the source into a new array of the given size.
     * @param src source array
     * @param size new size
     * @return int[]
     */
    public static int[] resizeIntArray(int[] src, int size) {
        int[] des = new int[size];
        // Copies only the overlapping prefix: a smaller size truncates and a larger one leaves
        // zeros at the end, as used at the end of the version 3 header parse.
        System.arraycopy(src, 0, des, 0, Math.min(src.length, size));
        return des;
    }

    private static ByteBuffer growBuffer(ByteBuffer buf, int size) {
        // Doubles the capacity, capped at the declared body size; e.g. size 20000 grows 8192, then
        // 16384, then 20000. The long arithmetic keeps the doubling from overflowing int.
        int capacity = (int) Math.min((long) size, buf.capacity() * 2L);
        ByteBuffer grown = ByteBuffer.allocate(capacity);
        ((Buffer) buf).flip();
        // The flip just before turns buf from filling to draining, so put copies exactly the bytes
        // received so far and leaves grown positioned after them for further channel reads.
        grown.put(buf);
        return grown;
    }

    /**
     * Positions flagged 1 in a version 3+ header; returned by getValues.
     */
    private int[] validIndexes;

    /**
     * Created lazily by getStorage and cleared in clone, since it is an inner instance bound to
     * this store.
     */
    private HeaderReader header;

    /**
     * Results of accept, keyed by id; cleared by reset and clone.
     */
    private Map<CharSequence, Object> resultCache;
    /**
     * Switched by setDirty and reported by isValid; when false, positions are used exactly as
     * passed.
     */
    private boolean useOffset = true;
    /**
     * Positions that read walks in order; the header reader replaces this list.
     */
    private int[] indexes = DataField.DEFAULT_INDEXES;

    @Override
    public final void read(ReadableByteChannel rbc) throws IOException {
        // The body starts with a 4-byte big-endian length (ByteBuffer's default order).
        ByteBuffer len = ByteBuffer.allocate(4);
        ((Buffer) len).clear();
        int headerRead = rbc.read(len);
        // A read returning fewer than four bytes, including -1 at end of stream, is rejected as a
        // bad header.
        if (headerRead < 4) {
            throw new IOException("invalid header");
        }
        ((Buffer) len).flip();
        int size = len.getInt();

        // Starts at no more than 8 KiB and grows toward size only as data arrives, so a large
        // declared size is not allocated all at once.
        ByteBuffer body = ByteBuffer.allocate(Math.min(size, 8192));
        while (body.position() < size) {
            if (!body.hasRemaining()) {
                body = growBuffer(body, size);
            }
            // A return of -1 before size bytes have arrived means the stream ended early.
            if (rbc.read(body) < 0) {
                throw new IOException("unexpected end of stream");
            }
        }
        ((Buffer) body).flip(); //prepare for getter.

        // Values carry no tags, so the index list must match the order in which the body was
        // written; the type of each position decides how many bytes are consumed.
        for (int pos : getIndexes()) {
            if (useOffset) {
                // The offset is added here because typeOf and every setter subtract it again,
                // which brings them back to the raw index.
                pos += offset;
            }
            int type = typeOf(pos);
            switch (type) {
                case 1000:
                    // A text entry is a 4-byte length followed by that many UTF-8 bytes. Lengths
                    // above 102400 abort the read, and a length of 0 leaves the slot unset, so it
                    // reads back as null.
                    int number = body.getInt();
                    if (number > 102400) {
                        throw new IOException("suspect to invalid segment!");
                    }
                    if (number != 0) {
                        byte[] arr = new byte[number];
                        body.get(arr);
                        setText(pos, new String(arr, "UTF-8"));
                    }
                    break;
                case 1001: {
                    byte b = body.get();
                    // Only the byte value 1 counts as true.
                    boolean bool = b == 1 ? true : false;
                    setBoolean(pos, bool);
                    break;
                }
                case 1002:
                    setShort(pos, body.getShort());
                    break;
                case 1003:
                    setInt(pos, body.getInt());
                    break;
                case 1004:

                    setLong(pos, body.getLong());
                    break;
                case 1005:
                    setFloat(pos, body.getFloat());
                    break;
                case 1006:
                    setDouble(pos, body.getDouble());
                    break;
                case 1007:
                    // Object entries use the tagged format parsed by readValue.
                    setObject(pos, readValue(body));
                    break;

                // Positions past the object segment abort the read; values set for earlier
                // positions stay in place.
                case 1008:
                    // throw exp
                    throw new UnsupportedOperationException("Does not support deserialize unknown type");
                default:
                    break;
            }
        }
    }

    @Override
    public String getLabel(int pos) {
        if (useOffset) {
            pos -= offset;
        }
        // Returns null when the raw position is outside the text segment, no text has been stored,
        // or it lies beyond the stored array.
        if (pos >= 0 && pos <= 9999) {
            String[] s = strings;
            if (s != null) {
                if (pos < s.length) {
                    return s[pos];
                }
            }
        }

        return null;
    }

    /**
     * getInstance.
     * @return DataField
     */
    @Override
    public final DataField duplicate() {
        // Goes through clone, so the copy gets its own value arrays but shares any object held in
        // the object segment.
        return (DataField)clone();
    }

    @Override
    public boolean isFlagSet(int pos) {
        // typeOf subtracts the offset itself, so the type is taken before pos is adjusted below.
        int type = typeOf(pos);

        if (useOffset) {
            pos -= offset;
        }

        if (type != 1008) {
            int min = minIndexOf(type);
            int max = convertIndex(type);

            // True when the raw position lies between the segment start and convertIndex(type).
            // Example: if the index list holds int positions 30000 and 30005, then 30003 is true
            // and 30006 is false.
            if (pos >= min && pos <= max) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final int[] getIndexes() {
        // Returns the live array, so callers see later replacements only by calling again.
        return this.indexes;
    }

    public final int typeOf(int pos) {
        if (useOffset) {
            pos -= offset;
        }
        // Same ranges as segmentOf, applied after removing the offset; a negative raw position
        // falls through to 1002.
        if (pos >= 0 && pos <= 9999) {
            return 1000;
        }

        else if (pos <= 29999) {
            return 1002;
        }

        else if (pos <= 59999) {
            return 1003;
        }

        else if (pos <= 99999) {
            return 1004;
        }

        else if (pos <= 149999) {
            return 1005;
        }

        else if (pos <= 209999) {
            return 1006;
        }

        else if (pos < 280000) {
            return 1007;
        }

        return 1008;
    }

    public final int maxIndexOf(int type) {
        // Delegates to the static table; 1001 gives 0 and unknown codes give -1.
        return AbstractDataStore.segmentMax(type);

    }

    /**
     * minIndexOf.
     * @param type type
     * @return int
     */
    public final int minIndexOf(int type) {
        return AbstractDataStore.segmentMin(type);
    }

    @Override
    public final void copyFrom(DataField source, Endpoint toWhich) {

        // Copying a store onto itself does nothing.
        if (this == source) {
            // ignore.
            return;
        }

        // The classes must match exactly; a subclass of this store's class is rejected.
        if (!this.getClass().equals(source.getClass())) {
            ExceptionThrower.throwIllegalArgument("Illegal 'type:" + source.getClass().getSimpleName() + " to merge!");
        }

        int[] indexes = source.getIndexes();

        int offset = source.getOffset();
        for (int pos : indexes) {
            // Adding the source offset means the source getters, which subtract it while their
            // offset flag is on, read the raw index. This store's typeOf and setters then subtract
            // its own offset.
            pos += offset;
            int type = typeOf(pos);
            switch (type) {
                case 1000:
                    this.setText(pos, source.getLabel(pos));
                    break;
                case 1001:
                    this.setBoolean(pos, source.getBoolean(pos));
                    break;
                case 1002:
                    this.setShort(pos, source.getShort(pos));
                    break;
                case 1003:
                    this.setInt(pos, source.getInt(pos));
                    break;
                case 1004:
                    this.setLong(pos, source.getLong(pos));
                    break;
                case 1005:
                    this.setFloat(pos, source.getFloat(pos));
                    break;
                case 1006:
                    this.setDouble(pos, source.getDouble(pos));
                    break;
                case 1007:
                    this.setObject(pos, source.getObject(pos));
                    break;
                // An unknown type aborts the copy, leaving positions copied before it in place.
                case 1008:
                    // throw exp
                    throw new UnsupportedOperationException("Does not support deserialize unknown type");
                default:
                    break;
            }
        }
    }

    public void setBoolean(int pos, boolean b) {
        if (useOffset) {
            pos -= offset;
        }
        int min = minIndexOf(1001);
        int max = maxIndexOf(1001);
        // Only positions from segmentMin(1001) to segmentMax(1001), that is 0 to 0, are stored;
        // others are silently dropped.
        if (pos >= min && pos <= max) {
            if (this.booleans == null) {
                // Sized from the boolean limit that convertIndex reports, plus one.
                this.booleans = new boolean[convertIndex(1001) - min + 1];
            }
            this.booleans[pos - min] = b;
        }
    }

    @Override
    public final DataSlot getStorage() {
        // One reader is created per store and reused. Reading the header through it installs the
        // index list, which must happen before read so the body is walked with the right
        // positions.
        if (this.header == null) {
            this.header = new HeaderReader();

        }

        return this.header;
    }

    /**
     * No-op here; the header reader calls it, and subclasses override it to keep the value.
     */
    protected void setDataType(int dt) {

    }

    @Override
    public void setDirty(boolean dirty) {
        // Turning the flag off makes every accessor use positions as given and makes isValid
        // return false.
        this.useOffset = dirty;
    }

    /**
     * setValidIndexes.
     * @param indexes validIndexes
     */
    public void setValidIndexes(int[] indexes) {
        // Stores the reference as given; getValues returns the same array.
        this.validIndexes = indexes;
    }

    public void setIndexes(int[] indexes) {
        // DefaultDataStore overrides this to recompute its segment limits.
        this.indexes = indexes;
    }

    public final void setValue(int pos, Object v) {
        // The range test uses the raw position, but each setter receives the original pos because
        // it subtracts the offset itself. A text position needs a String and the numeric segments
        // need a Number, otherwise the cast throws; positions outside 0..279999 are ignored.
        int p = useOffset ? pos - offset : pos;
        if (p >= 0 && p <= 9999) {
            this.setText(pos, (String)v);
        } else if (p <= 29999) {
            this.setShort(pos, ((Number)v).shortValue());
        } else if (p <= 59999) {
            this.setInt(pos, ((Number)v).intValue());
        } else if (p <= 99999) {
            this.setLong(pos, ((Number)v).longValue());
        } else if (p <= 149999) {
            this.setFloat(pos, ((Number)v).floatValue());
        } else if (p <= 209999) {
            this.setDouble(pos, ((Number)v).doubleValue());
        } else if (p < 280000) {
            this.setObject(pos, v);
        }
    }

    /**
     * setVersion.
     * @param vs version
     */
    protected void setVersion(int vs) {
    }

    @Override
    public void setText(int pos, String s) {
        if (useOffset) {
            pos -= offset;
        }
        if (pos >= 0 && pos <= 9999) {
            // p is the array length needed to hold index pos.
            int p = pos + 1;
            if (this.strings == null) {
                this.strings = new String[p];
            } else if (strings.length < p) {
                // Grows only when the position is past the end, to pos + 2 slots; e.g. length 3
                // and pos 5 give length 7.
                String[] dest = new String[pos + 2];
                System.arraycopy(strings, 0, dest, 0, strings.length);
                this.strings = dest;
            }
            this.strings[pos] = s;
        }
    }

    @Override
    public final void consume(InputStream is) throws IOException {
        // Reads only a body; the header must already have been read for the index list to be in
        // place.
        this.read(Channels.newChannel(is));
    }

    @Override
    public void setInt(int pos, int i) {

        if (useOffset) {
            pos -= offset;
        }
        // Positions outside the int segment are ignored.
        if (pos < 30000 || pos > 59999) {
            return;
        }
        int idx = pos - 30000;
        // len is idx + 1, the smallest array length that holds idx.
        int len = pos - 29999;
        if (this.ints == null) {
            ints = new int[len];
        } else if (len > ints.length) {
            // Guava's ensureCapacity copies into a new array of length len + 1 when the current
            // one is shorter; e.g. length 4 and pos 30009 give len 10 and a new length of 11.
            ints = com.google.common.primitives.Ints.ensureCapacity(ints, len, 1);
        }
        this.ints[idx] = i;
    }

    @Override
    public Object clone() {

        try {
            // super.clone copies fields shallowly, so offset, the flag and the index arrays are
            // shared with the original.
            AbstractDataStore clone = (AbstractDataStore)super.clone();
            // Each value array is copied so that writes to the clone do not reach the original;
            // elements of the object array are still shared references.
            if (strings != null) {
                String[] tmp = this.strings;
                clone.strings = new String[tmp.length];
                System.arraycopy(tmp, 0, clone.strings, 0, tmp.length);
            }
            if (shorts != null) {
                short[] tmp = this.shorts;
                clone.shorts = new short[tmp.length];
                System.arraycopy(tmp, 0, clone.shorts, 0, tmp.length);
            }
            if (booleans != null) {
                clone.booleans = this.booleans.clone();
            }
            if (ints != null) {
                int[] tmp = this.ints;
                clone.ints = new int[tmp.length];
                System.arraycopy(tmp, 0, clone.ints, 0, tmp.length);
            }
            if (longs != null) {
                long[] tmp = this.longs;
                clone.longs = new long[tmp.length];
                System.arraycopy(tmp, 0, clone.longs, 0, tmp.length);
            }
            if (floats != null) {
                float[] tmp = this.floats;
                clone.floats = new float[tmp.length];
                System.arraycopy(tmp, 0, clone.floats, 0, tmp.length);
            }
            if (doubles != null) {
                double[] tmp = this.doubles;
                clone.doubles = new double[tmp.length];
                System.arraycopy(tmp, 0, clone.doubles, 0, tmp.length);
            }

            if (objects != null) {
                Object[] tmp = this.objects;
                clone.objects = new Object[tmp.length];
                System.arraycopy(tmp, 0, clone.objects, 0, tmp.length);
            }

            // The clone starts with no cached results and creates its own header reader on demand,
            // since the original reader writes into the original store.
            clone.resultCache = null;
            clone.header = null;

            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error();
        }
    }

    @Override
    public void setShort(int pos, short s) {
        if (useOffset) {
            pos -= offset;
        }
        if (pos >= 10000 && pos <= 29999) {
            if (this.shorts == null) {
                // Allocated once, with room for positions up to convertIndex(1002); e.g. a limit
                // of 10004 gives 5 slots covering 10000..10004. It is not grown afterwards.
                int len = convertIndex(1002) - 9999;
                this.shorts = new short[len];
            }
            this.shorts[pos - 10000] = s;
        }
    }

    @Override
    public Object getObject(int pos) {
        if (useOffset) {
            pos -= offset;
        }
        // Returns null when the position is outside the object segment or no object has been
        // stored.
        if (pos >= 210000 && pos <= 279999) {
            Object[] os = objects;

            if (os != null) {
                pos -= 210000;
                return os[pos];
            }
        }

        return null;
    }

    @Override
    public double getDouble(int pos) {

        if (useOffset) {
            pos -= offset;
        }
        // Returns 0 when the position is outside the double segment or no double has been stored.
        if (pos >= 150000 && pos <= 209999) {
            double[] ds = doubles;

            if (ds != null) {
                pos -= 150000;
                return ds[pos];
            }
        }

        return 0d;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void setDouble(int pos, double d) {
        if (useOffset) {
            pos -= offset;
        }
        if (pos >= 150000 && pos <= 209999) {
            if (this.doubles == null) {
                // Allocated once from the double limit; e.g. a limit of 150002 gives 3 slots
                // covering 150000..150002.
                int len = convertIndex(1006) - 149999;
                this.doubles = new double[len];
            }
            this.doubles[pos - 150000] = d;
        }
    }

    @Override
    public float getFloat(int pos) {
        if (useOffset) {
            pos -= offset;
        }
        if (pos >= 100000 && pos <= 149999) {
            pos -= 100000;

            float[] fs = floats;
            // Returns 0 when no float array exists or the index lies past its end.
            if (fs != null && pos < fs.length) {
                return fs[pos];
            }
        }
        return 0f;
    }

    @Override
    public final <R> R accept(CharSequence id, Converter<DataField, R> converter, Object key, boolean cache) {
        Object result = null;
        // With cache on, a stored result for id is returned without calling the converter, even if
        // values changed since, until reset or clone clears the map.
        if (cache) {
            if (resultCache == null) {
                resultCache = new HashMap<CharSequence, Object>();
            }
            result = resultCache.get(id);
        }

        // A null result counts as a miss, so converters that return null run again on every call.
        if (result == null) {
            result = converter.convert(this);
            if (cache) {
                resultCache.put(id, result);
            }
            return (R)result;
        } else {
            return (R)result;
        }
    }

    @Override
    public final Object getRef(int pos) {
        // The range test uses the raw position while the getters get the original pos; primitive
        // results are boxed, and positions outside 0..279999 give null.
        int p = useOffset ? pos - offset : pos;
        if (p >= 0 && p <= 9999) {
            return this.getLabel(pos);
        } else if (p <= 29999) {
            return this.getShort(pos);
        } else if (p <= 59999) {
            return this.getInt(pos);
        } else if (p <= 99999) {
            return this.getLong(pos);
        } else if (p <= 149999) {
            return this.getFloat(pos);
        } else if (p <= 209999) {
            return this.getDouble(pos);
        } else if (p < 280000) {
            return this.getObject(pos);
        }

        return null;
    }

    @Override
    public int[] getValues() {
        // Holds the flagged subset from a version 3+ header, or whatever setValidIndexes last
        // stored.
        return this.validIndexes;
    }

    @Override
    public void setFloat(int pos, float f) {
        if (useOffset) {
            pos -= offset;
        }
        // Positions outside the float segment are ignored.
        if (pos < 100000 || pos > 149999) {
            return;
        }
        int idx = pos - 100000;
        int len = pos - 99999;

        if (this.floats == null) {
            floats = new float[len];
        } else if (len > floats.length) {
            // Grows to len + 1 when needed, the same way as the int segment.
            floats = com.google.common.primitives.Floats.ensureCapacity(floats, len, 1);

        }
        this.floats[idx] = f;
    }

    @Override
    public long getLong(int pos) {
        if (useOffset) {
            pos -= offset;
        }

        if (pos >= 60000 && pos <= 99999) {
            pos -= 60000;
            long[] ls = longs;

            // Returns 0 when no long array exists or the index lies past its end.
            if (ls != null && pos < ls.length) {
                return ls[pos];
            }
        }

        return 0;
    }

    @Override
    public boolean getBoolean(int pos) {
        if (useOffset) {
            pos -= offset;
        }
        int min = minIndexOf(1001);
        int max = maxIndexOf(1001);
        // Returns false when the position is outside the boolean range or nothing has been stored.
        if (pos >= min && pos <= max && this.booleans != null) {
            return booleans[pos - min];
        }
        return false;
    }

    @Override
    public int getInt(int pos) {
        if (useOffset) {
            pos -= offset;
        }
        if (pos >= 30000 && pos <= 59999) {
            pos -= 30000;

            int[] is = ints;

            // Returns 0 when no int array exists or the index lies past its end.
            if (is != null && pos < is.length) {
                return is[pos];
            }
        }

        return 0;
    }

    public final Object readValue(ByteBuffer body) throws IOException {

        // The tag 'A' introduces an array with an element-type byte and a 4-byte count, and 'N'
        // stands for null; any other tag throws.
        byte nestedByte = body.get();
        if (nestedByte == 'A') {
            byte realType = body.get();
            int size = body.getInt();
            if (realType == 'S') {
                // Each string needs at least a 4-byte length, so the count cannot exceed remaining
                // / 4; e.g. 40 bytes left allow at most 10. This keeps a corrupt count from
                // allocating a huge array.
                if (size < 0 || size > body.remaining() / 4) {
                    throw new IOException("suspect to invalid segment!");
                }
                String[] values = new String[size];
                for (int i = 0; i < size; i++) {
                    int strLen = body.getInt();

                    // Each string is capped at 102400 bytes, the same limit as text entries.
                    if (strLen > 102400) {
                        throw new IOException("suspect to invalid segment!");
                    }

                    byte[] content = new byte[strLen];
                    body.get(content);
                    String str = new String(content, "UTF-8");
                    values[i] = str;
                }
                return values;
            } else if (realType == 'I') {
                // Each int is 4 bytes, so the count is bounded the same way.
                if (size < 0 || size > body.remaining() / 4) {
                    throw new IOException("suspect to invalid segment!");
                }
                int[] values = new int[size];
                for (int i = 0; i < size; i++) {
                    int value = body.getInt();
                    values[i] = value;
                }
                return values;
            }
            // Other element types return null after the count has been consumed, without reading
            // any elements.
            return null;
        } else if (nestedByte == 'N') {
            return null;
        }

        throw new UnsupportedOperationException("Does not support deserialize unknown type");
    }

    @Override
    public void reset() {
        // Clears values and the cache but keeps the index lists, offset, flag and header reader,
        // so another body can be read with the same layout.
        this.strings = null;
        this.shorts = null;
        this.booleans = null;
        this.ints = null;
        this.longs = null;
        this.floats = null;
        this.doubles = null;
        this.objects = null;
        this.resultCache = null;

    }

    @Override
    public void setLong(int pos, long l) {
        if (useOffset) {
            pos -= offset;
        }
        // Positions outside the long segment are ignored.
        if (pos < 60000 || pos > 99999) {
            return;
        }
        int idx = pos - 60000;
        int len = pos - 59999;

        if (this.longs == null) {
            longs = new long[len];
        } else if (len > longs.length) {
            // Grows to len + 1 when needed, the same way as the int segment.
            longs = com.google.common.primitives.Longs.ensureCapacity(longs, len, 1);
        }
        longs[idx] = l;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public short getShort(int pos) {
        if (useOffset) {
            pos -= offset;
        }
        // Returns 0 when the position is outside the short segment or nothing has been stored.
        if (pos >= 10000 && pos <= 29999) {

            short[] shorts = this.shorts;

            if (shorts != null) {
                return shorts[pos - 10000];
            }
        }
        return 0;
    }

    @Override
    public void setObject(int pos, Object o) {
        if (useOffset) {
            pos -= offset;
        }
        if (pos >= 210000 && pos <= 279999) {
            if (this.objects == null) {
                // Covers both the object limit and the position being written; e.g. pos 210003
                // with a limit of 210000 gives 4 slots.
                int len = Math.max(pos, convertIndex(1007)) - 209999;
                this.objects = new Object[len];
            }
            this.objects[pos - 210000] = o;
        }
    }

    @Override
    public boolean isValid() {

        // Mirrors the offset flag that setDirty sets.
        if (!useOffset) {
            return false;
        }

        return true;

    }

    /**
     * Header layout: a 4-byte length, then data type, version and entry count as ints, 16 skipped
     * bytes, and 12-byte entries each holding a position, an unused int and a flag.
     */
    public class HeaderReader implements DataSlot {

        /**
         * Counts the length prefix plus the body bytes received; reported by getCount.
         */
        public int bytesRead;

        private long timestamp;

        @Override
        public final void read(ReadableByteChannel rbc) throws IOException {
            ByteBuffer len = ByteBuffer.allocate(4);
            bytesRead = rbc.read(len);
            ((Buffer) len).flip();
            int size = len.getInt();
            ByteBuffer body = ByteBuffer.allocate(Math.min(size, 8192));
            int readCount = 0;
            // Stops after 1000 channel reads even if fewer than size bytes have arrived; parsing
            // then runs on what was received.
            while (body.position() < size && readCount < 1000) {
                if (!body.hasRemaining()) {
                    body = growBuffer(body, size);
                }
                int n = rbc.read(body);
                if (n < 0) {
                    throw new IOException("unexpected end of stream");
                }
                bytesRead += n;
                readCount++;
            }
            ((Buffer) body).flip();

            int type = body.getInt();
            // Type and version are handed to the outer store through its overridable setters.
            AbstractDataStore.this.setDataType(type);
            AbstractDataStore.this.getDataType();

            int version = body.getInt();
            AbstractDataStore.this.setVersion(version);
            AbstractDataStore.this.getVersion();
            int entryCount = body.getInt();

            int pos = body.position();

            // skip the remaining 16 header bytes
            ((Buffer) body).position(pos + 16);

            // Each entry takes 12 bytes, so the count cannot exceed remaining / 12; e.g. 120 bytes
            // allow at most 10 entries.
            if (entryCount < 0 || entryCount > body.remaining() / 12) {
                throw new IOException("invalid header");
            }

            // Before version 3, only positions are kept: flags are skipped and the valid indexes
            // are left unchanged.
            if (version < 3) {
                int[] indexes = new int[entryCount];
                for (int i = 0; i < entryCount; i++) {
                    indexes[i] = body.getInt();
                    body.getInt();
                    body.getInt();
                }

                AbstractDataStore.this.setIndexes(indexes);
            } else {

                int[] indexes = new int[entryCount];
                int[] validIndexes = new int[entryCount];
                int j = 0;
                for (int i = 0; i < entryCount; i++) {
                    indexes[i] = body.getInt();
                    body.getInt();
                    // Entries whose flag is 1 are collected in header order, and the array is
                    // trimmed to their number j.
                    int flag = body.getInt();
                    if (flag == 1) {
                        validIndexes[j] = indexes[i];
                        j++;
                    }
                }
                validIndexes = resizeIntArray(validIndexes, j);
                // Setting the indexes lets DefaultDataStore recompute its segment limits before
                // any body is read.
                AbstractDataStore.this.setIndexes(indexes);
                AbstractDataStore.this.setValidIndexes(validIndexes);

            }
        }

        @Override
        public int getCount() {
            return this.bytesRead;
        }

        @Override
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

    }

}
