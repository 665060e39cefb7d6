/*
 * Holds a buffer size read once from a system property, and a close that discards any failure.
 */
package app.io;

import com.valletro.util.ParseUtils;

import java.io.Closeable;

public class IoUtils
{
    public static final int bufferSize = ParseUtils.getCharAt(System.getProperty("aa.io.buffersize"), 16384);
    
    public static void close(final Closeable closeable) {
        Codec.closeSilently(closeable);
    }
}
