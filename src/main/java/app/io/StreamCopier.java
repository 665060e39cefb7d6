/*
 * Copies the remaining bytes of an input stream to an output stream. It uses a channel transfer
 * when both are file streams and an 8 KB buffered loop otherwise, and readAll uses the buffered
 * loop to gather a stream into a byte array. Neither stream is closed.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier
{
    public static void copy(final InputStream is, final OutputStream os, final CopyListener listener) throws IOException {
        // Fast path: transfers from the input's current position up to its size, then moves the
        // input position to the end; the listener is not called here.
        if (is instanceof FileInputStream && os instanceof FileOutputStream) {
            final FileInputStream inf = (FileInputStream)is;
            final FileOutputStream ouf = (FileOutputStream)os;
            long pos = inf.getChannel().position();
            final long size = inf.getChannel().size();
            // transferTo may move fewer bytes than asked for, so it repeats until pos reaches
            // size.
            while (pos < size) {
                pos += inf.getChannel().transferTo(pos, size - pos, ouf.getChannel());
            }
            inf.getChannel().position(pos);
            return;
        }
        final byte[] bytes = new byte[8192];
        int byteRead = is.read(bytes);
        while (byteRead != -1) {
            os.write(bytes, 0, byteRead);
            // the listener sees each chunk after it has been written
            if (listener != null) {
                listener.onChunk(2, is, os, bytes, byteRead);
            }
            byteRead = is.read(bytes);
        }
        os.flush();
    }
    
    public static byte[] readAll(final InputStream is) throws IOException {
        // available() only sizes the first buffer; the array still grows while the copy runs.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(is.available());
        copy(is, baos, null);
        final byte[] result = baos.toByteArray();
        baos.close();
        return result;
    }
    
    public interface CopyListener
    {
        void onChunk(final int p0, final InputStream is, final OutputStream os, final byte[] bytes, final int byteRead);
    }
}
