package com.valletro.io;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * An object that writes itself to, and reads itself back from, an NIO channel.
 */
public interface INIOSerializable {

    void serialize(WritableByteChannel oWbChannel) throws IOException;

    void deserialize(ReadableByteChannel oRbChannel) throws IOException;
}
