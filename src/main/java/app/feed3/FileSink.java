/*
 * Sink stage that writes to a fixed file. The complete marker calls finish and forwards the File
 * downstream; the delete marker removes the file and is then handled as an ordinary record.
 */
package app.feed3;

import java.io.File;

public abstract class FileSink<I> extends ChainStage<I, File> {
    public static Record deleteMarker = new Record();
    public static Record completeMarker = new Record();
    private File file;

    public FileSink(final File fout) {file = fout;}

    @Override
    protected final Object applyRecord(final Record record) {
        // Records are compared by identity, since Record keeps Object's equals.
        if (record.equals(completeMarker)) {
            finish();
            return getFile();
        }

        if (record.equals(deleteMarker)) {getFile().delete();}

        return super.applyRecord(record);
    }

    protected File getFile() {return file;}

    protected abstract void finish();
}
