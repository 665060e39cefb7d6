/*
 * Writes each incoming Properties object to one file opened at construction; each store adds a
 * block headed by the comment "test". The complete marker closes the stream.
 */
package app.feed3;

import app.io.Codec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesFileSink extends FileSink<Properties> {
    private FileOutputStream output;

    public PropertiesFileSink(final File file) {
        super(file);
        // FileOutputStream truncates an existing file, and if the file cannot be opened the
        // constructor fails with a RuntimeException.
        try {output = new FileOutputStream(file);}
        catch (FileNotFoundException fnf) {throw new RuntimeException(fnf);}
    }

    @Override
    protected void finish() {Codec.closeSilently(output);}

    @Override
    protected File transform(final Properties input) {
        try {input.store(output, "test");}
        catch (IOException ioe) {throw new RuntimeException(ioe);}
        return null;
    }
}
