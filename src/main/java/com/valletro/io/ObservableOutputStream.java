package com.valletro.io;

import app.io.MonitoredOutputStream;

import java.io.OutputStream;

/**
 * An output stream that reports what is written to an IStreamObserver, on the writing thread or
 * asynchronously.
 */
public class ObservableOutputStream extends MonitoredOutputStream {

    public ObservableOutputStream(OutputStream oOs, boolean bAsync, IStreamObserver oObserver) {
        super(oOs, bAsync, oObserver);
    }
}
