/*
 * Feeds an iterator's elements to consume, with a start marker before them and an end marker after
 * them; both markers are sent through process so successors see where the batch begins and ends.
 * The stage then forwards null.
 */
package app.feed3;

import java.util.Iterator;

public abstract class BatchStage<I, O> extends ChainStage<Iterator<I>, O> {

    public static final Record startMarker = new Record();
    public static final Record endMarker = new Record();

    @Override
    protected O transform(final Iterator<I> input) throws ChainException {
        process(startMarker);

        while (input.hasNext()) {consume(input.next());}

        process(endMarker);
        return null;
    }

    protected abstract void consume(I input);
}
