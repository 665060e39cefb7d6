/*
 * Callable that runs UBDGV1Adaptor.runPreload on the held adaptor and returns null, so the preload
 * can be submitted to a thread pool.
 */
package com.valletro.dataManager;

import java.util.concurrent.Callable;

class PreloadTask implements Callable<Object> {
    final UBDGV1Adaptor adaptor;

    PreloadTask(UBDGV1Adaptor adaptor) {
        this.adaptor = adaptor;
    }

    @Override
    public Object call() {
        UBDGV1Adaptor.runPreload(this.adaptor);
        return null;
    }
}
