/*
 * Callback contract for reading data from a readable NIO byte channel.
 */
package app.io;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;

public interface ChannelReader
{
    public void read(ReadableByteChannel in) throws IOException;
}
