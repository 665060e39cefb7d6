package com.valletro.io;

import app.io.TransferListener;

/**
 * Watches the bytes moving through an observed stream: start, each chunk, finish.
 */
public interface IStreamObserver extends TransferListener {
}
