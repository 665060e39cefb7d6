package com.valletro.dgen.task;

import java.util.Iterator;

/**
 * A pipeline task that takes the iterator an upstream task produced and hands each model to
 * {@link #workOutput(Object)}; its own output is null.
 *
 * @param <M> the model type iterated
 * @param <O> the output type (Void for the workers)
 */
public abstract class Itr<M, O> extends AbstractTask<Iterator<M>, O> {

    @Override
    protected O workImpl(Iterator<M> in) {
        if (in != null) {
            while (in.hasNext()) {
                workOutput(in.next());
            }
        }
        return null;
    }

    protected abstract void workOutput(M oModel);
}
