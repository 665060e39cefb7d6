/*
 * Writes a value of type T to a file under the given options and returns whether it succeeded.
 */
package app.image;

import java.io.File;

public interface Encoder<T> {
  boolean encode(T data, File file, Options options);
}
