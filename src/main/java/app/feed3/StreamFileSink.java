/*
 * Copies each incoming InputStream into one file opened at construction. All inputs share a single
 * output stream, so several streams end up concatenated in the file. The complete marker closes
 * it.
 */
package app.feed3;

import app.io.StreamCopier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamFileSink extends FileSink<InputStream> {
    private FileOutputStream output;

    public StreamFileSink(File file) {
        super(file);
        try {output = new FileOutputStream(getFile());}
        catch (FileNotFoundException fnf) {throw new RuntimeException(fnf);}
    }

    @Override
    protected void finish() {
        // A close failure is only printed, so the complete marker still forwards the File.
        try {output.close();}
        catch (IOException ioe) {ioe.printStackTrace();}
    }

    @Override
    protected File transform(final InputStream input) {
        try {StreamCopier.copy(input, output, null);}
        catch (FileNotFoundException fnf) {throw new RuntimeException(fnf);}
        catch (IOException ioe) {throw new RuntimeException(ioe);}
        return null;
    }
}
