/*
 * Reader that parses into a plain DefaultDataStore, so MessageReader takes its non-chunked path
 * starting at position 0.
 */
package app.feed3;

import app.model2.AbstractDataStore;
import app.model2.DefaultDataStore;

public class DefaultReader extends MessageReader<AbstractDataStore> {
    @Override
    public AbstractDataStore createMessage() {return new DefaultDataStore();}
}
