package com.valletro.dgen.task;

import java.io.InputStream;
import java.util.Iterator;

/**
 * A pipeline task that reads an Ins2 file from the input stream it is given and passes the
 * iterator over its records on to its sub tasks.
 *
 * @param <M> the record model type
 */
public abstract class Ins2Itr<M> extends AbstractTask<InputStream, Iterator<M>> {

    @Override
    protected Iterator<M> workImpl(InputStream in) {
        return workAsIterator(in);
    }

    public abstract Iterator<M> workAsIterator(InputStream input);
}
