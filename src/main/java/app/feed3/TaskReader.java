/*
 * Reader whose messages are ChunkReader objects, so MessageReader takes its chunked path starting
 * at position 4.
 */
package app.feed3;

import app.model2.ChunkReader;
import app.model2.DefaultDataStore;

public class TaskReader extends MessageReader<DefaultDataStore> {
    @Override
    public DefaultDataStore createMessage() {return new ChunkReader();}
}
