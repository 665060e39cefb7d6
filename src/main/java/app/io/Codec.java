/*
 * Static helpers that forward to one Codec instance created at class load. Base64 encoding is not
 * supported, and closing reports a failure by returning it instead of throwing.
 */
package app.io;

import com.valletro.util.ExceptionThrower;

import java.io.Closeable;

public class Codec
{
    private static Codec instance;
    
    static {
        Codec.instance = new Codec();
    }
    
    protected Codec() {
    }
    
    public static byte[] toBase64(final byte[] src) {
        return instance.encodeBase64(src);
    }
    
    public static Throwable closeSilently(final Closeable closeable) {
        return instance.tryClose(closeable);
    }
    
    /**
     * Calls ExceptionThrower.throwUnsupported; the empty array is returned only if that call
     * returns normally.
     */
    protected byte[] encodeBase64(final byte[] src) {
        ExceptionThrower.throwUnsupported("Does not support base64 encoding");
        return new byte[0];
    }
    
    /**
     * Returns null on success and the caught Throwable otherwise, errors included; a null
     * closeable yields the resulting NullPointerException instead of throwing it.
     */
    protected Throwable tryClose(final Closeable closeable) {
        try {
            closeable.close();
            return null;
        }
        catch (Throwable t) {
            return t;
        }
    }
}
