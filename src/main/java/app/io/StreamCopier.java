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
        if (is instanceof FileInputStream && os instanceof FileOutputStream) {
            final FileInputStream inf = (FileInputStream)is;
            final FileOutputStream ouf = (FileOutputStream)os;
            inf.getChannel().transferTo(0L, inf.getChannel().size(), ouf.getChannel());
            return;
        }
        final byte[] bytes = new byte[8192];
        int byteRead = is.read(bytes);
        while (byteRead != -1) {
            os.write(bytes, 0, byteRead);
            byteRead = is.read(bytes);
            // the listener sees the result of the next read, which may be -1 at the end
            if (listener != null) {
                listener.onChunk(2, is, os, bytes, byteRead);
            }
        }
        os.flush();
    }
    
    public static byte[] readAll(final InputStream is) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(is.available());
        copy(is, baos, null);
        final byte[] result = baos.toByteArray();
        baos.close();
        return result;
    }
    
    public interface CopyListener
    {
        void onChunk(final int p0, final InputStream p1, final OutputStream p2, final byte[] p3, final int p4);
    }
}
