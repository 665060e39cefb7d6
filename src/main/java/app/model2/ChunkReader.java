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
     * Reads the two ints in the first 8 bytes, skips the rest of the chunk and returns the next
     * position. For example, with offset 100 and length 20 it skips 16 bytes and returns 124.
     */
    public int readChunk(InputStream paramInputStream, int paramInt, byte[] paramArrayOfByte, ByteBuffer paramByteBuffer)
            throws IOException {
        for (int n = 0, r; n < 8; n += r) {
            r = paramInputStream.read(paramArrayOfByte, n, 8 - n);
            if (r < 0) throw new EOFException();
        }
        ((Buffer) paramByteBuffer).position(8);
        ((Buffer) paramByteBuffer).flip();
        // After position(8) and flip, the limit is 8 and the position is 0. These reads therefore
        // take bytes 0–3 and then 4–7, in the buffer's byte order.
        int i = paramByteBuffer.getInt();
        int j = paramByteBuffer.getInt();
        // skip the remainder of the chunk
        for (int k = i - 4; k > 0; ) {
            long s = paramInputStream.skip(k);
            if (s <= 0) {
                if (paramInputStream.read() < 0) throw new EOFException();
                s = 1;
            }
            k -= s;
        }
        // The second int becomes left, and the caller's offset becomes right.
        setRange(j, paramInt);
        return paramInt + (i + 4);
    }

    public int getLeft() {
        return this.left;
    }

    public int getRight() {
        return this.right;
    }

    public void setRange(int paramInt1, int paramInt2) {
        this.left = paramInt1;
        this.right = paramInt2;
    }

    @Override
    public String toString() {
        return String.valueOf(getInt(30000));
    }
}
