package com.valletro.io;

import app.io.StreamCopier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into another until the end of the input (StreamCopier.copy); the listener, if
 * any, sees each chunk.
 */
public class IOHandler {

    public static void pipe(InputStream oIns, OutputStream oOs, StreamCopier.CopyListener oListener) throws IOException {
        StreamCopier.copy(oIns, oOs, oListener);
    }
}
