/*
 * Reads one length-prefixed chunk from a stream, records the chunk's second header int and its
 * starting offset as a left/right pair, and returns the offset just past the chunk. setRange is
 * the only writer of that pair, and readChunk goes through it.
 */
package app.model2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChunkReader
        extends DefaultDataStore implements Serializable {
    private int left;
    private int right;

    /**
     * buffer must view the bytes read into scratch: position 8 then flip exposes exactly those 8
     * bytes to the two getInt calls. Length counts the second int, so length 12 skips 8 more bytes
     * and returns offset + 16, the bytes consumed.
     */
    public int readChunk(InputStream input, int offset, byte[] scratch, ByteBuffer buffer)
            throws IOException {
        for (int n = 0, r; n < 8; n += r) {
            r = input.read(scratch, n, 8 - n);
            if (r < 0) throw new EOFException();
        }
        ((Buffer) buffer).position(8);
        ((Buffer) buffer).flip();
        int length = buffer.getInt();
        int leftValue = buffer.getInt();
        // skip the remainder of the chunk
        for (int remaining = length - 4; remaining > 0; ) {
            long skipped = input.skip(remaining);
            // skip may return 0 before end of stream, so reading one byte both advances and
            // detects the real end.
            if (skipped <= 0) {
                if (input.read() < 0) throw new EOFException();
                skipped = 1;
            }
            remaining -= skipped;
        }
        setRange(leftValue, offset);
        return offset + (length + 4);
    }

    public int getLeft() {
        return this.left;
    }

    public int getRight() {
        return this.right;
    }

    public void setRange(int left, int right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString() {
        return String.valueOf(getInt(30000));
    }
}
