package com.valletro.io;

import app.io.Codec;

import java.io.Closeable;
import java.util.Base64;

/**
 * Stream helpers under the names the data and static-data code uses: closeSafe closes without
 * throwing (Codec.closeSilently) and hands back what the close threw, or null.
 */
public class StreamUtilities extends Codec {

    protected StreamUtilities() {
    }

    public static Throwable closeSafe(Closeable oCloseable) {
        return closeSilently(oCloseable);
    }

    /**
     * @return the bytes in standard Base64, as used for HTTP basic credentials
     */
    public static byte[] base64encode(byte[] abSrc) {
        return Base64.getEncoder().encode(abSrc);
    }
}
