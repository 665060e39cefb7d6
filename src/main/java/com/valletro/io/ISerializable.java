package com.valletro.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object that writes itself to, and reads itself back from, a byte stream.
 */
public interface ISerializable {

    void serialize(OutputStream oOs) throws IOException;

    void deserialize(InputStream oIns) throws IOException;
}
