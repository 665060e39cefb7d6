package com.valletro.io;

import app.io.MonitoredInputStream;

import java.io.InputStream;

/**
 * An input stream that reports what is read to an IStreamObserver, on the reading thread or
 * asynchronously.
 */
public class ObservableInputStream extends MonitoredInputStream {

    public ObservableInputStream(InputStream oIns, boolean bAsync, IStreamObserver oObserver) {
        super(oIns, bAsync, oObserver);
    }
}
