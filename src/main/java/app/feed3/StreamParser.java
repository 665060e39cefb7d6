/*
 * Adapts a stream parser to the chain: the input stream goes to openIterator, and the iterator it
 * returns is forwarded to successors.
 */
package app.feed3;

import java.io.InputStream;
import java.util.Iterator;

public abstract class StreamParser<M> extends ChainStage<InputStream, Iterator<M>> {
    @Override
    final protected Iterator<M> transform(final InputStream input) {return openIterator(input);}
    
    protected abstract Iterator<M> openIterator(final InputStream content);
}
