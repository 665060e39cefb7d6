/*
 * Turns an input stream into an iterator of messages. openIterator reads a 4-byte message count
 * and the storage header, then RecordIterator fills one reused message object on each hasNext
 * call. The storage timestamp comes from a task.lastUpdate record, which must reach this stage
 * before the stream does.
 */
package app.feed3;

import app.model2.ChunkReader;
import app.model2.DataField;
import app.model2.DefaultDataStore;

import com.valletro.util.ExceptionThrower;
import com.valletro.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Collections;
import java.util.Iterator;

public abstract class MessageReader<M extends DataField> extends StreamParser<M> {
    /**
     * Stays -1 until a record supplies a time, and is kept for later streams.
     */
    private long lastUpdate = -1;

    @Override
    protected Object applyRecord(final Record rec) {
        final CharSequence updateTime = rec.getString("task.lastUpdate");
        if (!Strings.isNullOrEmpty(updateTime)) {lastUpdate = Strings.toLong(updateTime.toString());}
        return rec;
    }

    @Override
    public Iterator<M> openIterator(final InputStream content) {
        final M current = createMessage();

        try {
            final ReadableByteChannel stream = Channels.newChannel(content);
            final ByteBuffer buff = ByteBuffer.allocate(4);
            // ByteBuffer reads big-endian by default, so the bytes 00 00 00 03 give a count of 3.
            stream.read(buff);
            ((Buffer) buff).flip();
            final int count = buff.getInt();

            final DataField.DataSlot slot = current.getStorage();
            slot.setTimestamp(lastUpdate);
            // ChunkReader is a DefaultDataStore subclass, so it must be tested first or chunked
            // messages would take the plain path.
            if (current instanceof ChunkReader) {
                slot.read(stream);
                return new RecordIterator(content, current, count, 4);
            }

            if (current instanceof DefaultDataStore) {
                slot.read(stream);
                return new RecordIterator(content, current, count, 0);
            }

        }
        catch (IOException ioe) {ioe.printStackTrace();}
        catch (Exception e) {e.printStackTrace();}

        // Any other message type, or any exception while reading the header, yields an empty
        // iterator.
        return Collections.emptyIterator();
    }

    public abstract M createMessage();

    class RecordIterator implements Iterator<M> {
        private final InputStream input;
        /**
         * Every next call returns this same object, refilled in place, so callers must copy any
         * data they keep.
         */
        private M current = null;
        private final int limit;
        private int readCount;
        byte[] scratch;
        ByteBuffer scratchBuffer = ByteBuffer.wrap(scratch = new byte[8]);
        int readPos;
        private boolean isRecord;

        RecordIterator(final InputStream content, M pre, final int lim, final int start) {
            input = content;
            current = pre;
            current.getStorage();
            limit = lim;
            readPos = start;

            isRecord = (current instanceof ChunkReader);
        }

        @Override
        public M next() {return current;}

        @Override
        public boolean hasNext() {
            // hasNext does the reading: each call loads one more message, so calling it twice
            // without next skips one; with a count of 3, the fourth call returns false.
            if (readCount >= limit) {return false;}
            try {
                current.reset();
                if (isRecord) {
                    // readChunk returns the updated read position and uses the shared 8-byte
                    // scratch array and the buffer that wraps it.
                    readPos = ((ChunkReader) current).readChunk(input, readPos, scratch, scratchBuffer);
                }
                else {
                    current.consume(input);
                }

                readCount++;
                return true;
            }
            catch (IOException ioe) {
                // Dropping the message before rethrowing means later next calls return null.
                current = null;
                throw new RuntimeException(ioe);
            }
        }

        @Override
        public void remove() {ExceptionThrower.throwUnsupported("Unsupported Operation");}
    }
}
