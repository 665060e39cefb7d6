/*
 * Callback contract for processing the contents of an input stream.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

public interface StreamConsumer
{
    void consume(final InputStream is) throws IOException;
}
