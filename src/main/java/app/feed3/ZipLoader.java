/*
 * Opens a named entry of a zip archive and forwards its content stream. Before the stream, it
 * sends a Record holding the entry's modification time under task.lastUpdate, so readers can stamp
 * their messages. Each lookup reopens the archive and closes the previous one, which also closes
 * any stream opened from it, so each stream must be consumed before the next name arrives.
 */
package app.feed3;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipLoader extends ChainStage<String, InputStream> {
    private ZipFile zipFile;
    private ZipEntry entry;
    private String path;

    public ZipLoader(final String sourcePath) {path = sourcePath;}

    protected ZipEntry findEntry(final String name) {
        try {
            // Clearing the entry first and nulling zipFile before the close means a failed search
            // or open leaves behind neither a stale entry nor a closed archive.
            entry = null;
            if (zipFile != null) {
                final ZipFile previous = zipFile;
                zipFile = null;
                previous.close();
            }
            zipFile = new ZipFile(path);
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                final ZipEntry ze = entries.nextElement();
                if (ze.getName().equals(name)) {
                    entry = ze;
                    return ze;
                }
            }
        }
        catch (FileNotFoundException fnf) {fnf.printStackTrace();}
        catch (IOException ioe) {ioe.printStackTrace();}
        catch (Exception e) {e.printStackTrace();}

        return null;
    }

    @Override
    protected Object processInput(final String name) throws ChainException {
        final ZipEntry entry = findEntry(name);
        final Record record = new Record();

        // ZipEntry.getTime gives -1 when no time is stored; if no entry is found, the record is
        // still sent, just without the key.
        if (entry != null) {record.put("task.lastUpdate", String.valueOf(entry.getTime()));}

        process(record);
        final InputStream content = transform(name);

        if (content == null) {throw new ChainException("Unable to find zip entry with name: " + name);}
        return continueChain(content);
    }

    @Override
    protected InputStream transform(final String name) {
        // After processInput's lookup the archive is open, so this runs the search again and
        // reopens the archive.
        if ((this.entry == null) || (zipFile != null)) {findEntry(name);}

        // Missing archive or entry: report it as not found instead of failing on a null entry.
        if ((zipFile == null) || (this.entry == null)) {return null;}

        InputStream content = null;
        try {content = zipFile.getInputStream(this.entry);}
        catch (IOException ioe) {ioe.printStackTrace();}

        return content;
    }
}
