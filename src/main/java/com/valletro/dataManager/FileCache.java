/*
 * Cache layer that keeps each entry in its own file under one directory. store writes a value
 * through the subclass's writeEntry when commit and shouldPersist allow it. fetch reads a file
 * through readEntry only for keys the layer does not yet contain, and otherwise falls back to
 * load, which asks createEntry for an entry. remove and update delete the file. Paths come from a
 * FilePathBuilder when one is set, or otherwise from the key name and the extension.
 */
package com.valletro.dataManager;

import com.valletro.util.Strings;
import app.params.Criteria;
import app.io.Codec;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

abstract class FileCache<T, S extends Criteria> extends AbstractCacheResolver<T, S> {

    static FilePathBuilder defaultPathBuilder = new DefaultFilePathBuilder();
    protected static FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File pathName) {
            return pathName.isDirectory();
        }
    };

    private final String extension;

    protected File directory;
    protected String directoryPath;
    private FilePathBuilder pathBuilder;

    public FileCache(String name, File directory, String extension, FilePathBuilder filePathBuilder) {
        // A null or empty name falls back to "DIR_LKUP".
        super((Strings.isNullOrEmptyString(name)) ? "DIR_LKUP" : name);
        // Missing directories are created first, so the check below fails only when the path names
        // a file or could not be created.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("The " + directory.getAbsolutePath() + " is not a directory.!");
        }
        this.directory = directory;

        this.directoryPath = directory.getAbsolutePath();
        this.extension = extension;
        // A null builder is ignored here. pathBuilder then stays null, so buildPath and
        // resolveName use their built-in defaults.
        setPathBuilder(filePathBuilder);
    }

    public FilePathBuilder getPathBuilder() {
        return this.pathBuilder;
    }

    public File getDirectory() {
        return this.directory;
    }

    public void setPathBuilder(FilePathBuilder pathBuilder) {
        if (pathBuilder != null) {
            this.pathBuilder = pathBuilder;
        }
    }

    @Override
    public void clear() {
        super.removeAllEntries();
    }

    protected abstract T createEntry(int msgId, Object key, String string);

    private String resolveName(int msgId, Object key) {
        // The suffix is empty when no builder is set. It is handed to createEntry and to
        // readEntry.
        if (this.pathBuilder == null) {
            return "";
        }
        return this.pathBuilder.fileSuffix(msgId, key);
    }

    @Override
    public final T load(int msgId, Object key) {
        return createEntry(msgId, key, resolveName(msgId, key));
    }

    @Override
    public void store(int msgId, T value) {
        FileChannel out = null;
        // When commit(msgId, null) returns true, store ends without writing anything.
        if (commit(msgId, null)) {
            return;
        }
        if (shouldPersist(msgId, value)) {
            // The value itself is passed as the key, so with DefaultFilePathBuilder the file name
            // carries value.toString() as its key suffix.
            String path = buildPath(msgId, value);
            if (Strings.isNullOrEmptyString(path)) {
                super.logWithParam("NOPERSIST", msgId, value);
                return;
            }

            File file = new File(path);
            // A new file or a writable existing one is written; an existing file that cannot be
            // written is skipped without logging.
            if (!file.exists() || file.canWrite()) {
                File parentFile = file.getParentFile();
                if (parentFile != this.directory) {
                    parentFile.mkdirs();
                }
                try {
                    // Opening a FileOutputStream truncates any existing file. Any failure while
                    // writing is printed and swallowed, and the channel is closed in the finally
                    // block.
                    out = new FileOutputStream(file).getChannel();
                    writeEntry(msgId, out, value);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Codec.closeSilently(out);
                }
            }
        } else {
            super.logWithParam("NOPERSIST", msgId, value);
        }
    }

    protected abstract boolean shouldPersist(int msgId, T t);

    /**
     * Removing an entry only deletes its file, because update deletes whatever file the path
     * resolves to regardless of expectCreate.
     */
    @Override
    public void remove(int msgId, Object key) {
        update(msgId, key, false);
    }

    @Override
    public void update(int msgId, Object key, boolean expectCreate) {
        String path = buildPath(msgId, key);
        File file = new File(path);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a key the layer does not contain, the file is read if it exists and is readable. For a
     * contained key, the file is deleted and the key is touched. A null result falls back to load
     * in every branch; for example, a first request with no file on disk returns createEntry's
     * value.
     */
    @Override
    public T fetch(int msgId, Object key) {
        String path = buildPath(msgId, key);
        String suffix = resolveName(msgId, key);
        boolean createNew = false;
        T now = null;
        if (!Strings.isNullOrEmptyString(path)) {
            createNew = !contains(msgId, key);
            if (createNew) {
                File file = new File(path);

                if (file.exists() && file.canRead()) {
                    FileChannel in = null;
                    try {
                        in = new RandomAccessFile(file, "r").getChannel();
                        now = readEntry(msgId, key, in, suffix);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Codec.closeSilently(in);
                    }
                }
            } else {
                remove(msgId, key);
                touch(msgId, key);
            }
        }
        // This runs when the file was absent or unreadable, failed to read, or yielded null. The
        // delete clears any such leftover file.
        if (createNew && now == null) {
            update(msgId, key, false);
        }
        if (now == null)
            now = load(msgId, key);
        return now;
    }

    /**
     * Without a builder the key is ignored, and the path is the directory, a separator,
     * getKeyName(msgId), a dot and the extension.
     */
    protected String buildPath(int msgId, Object key) {
        if (pathBuilder == null) {
            return new StringBuilder(30)
                    .append(this.directoryPath)
                    .append(File.separator)
                    .append(super.getKeyName(msgId))
                    .append('.')
                    .append(this.extension)
                    .toString();
        } else {
            return this.pathBuilder.buildFilePath(this.directoryPath, this.extension, msgId, key);
        }
    }

    public abstract void writeEntry(int msgId, WritableByteChannel byteChannel, T t) throws IOException;

    public abstract T readEntry(int msgId, Object key, ReadableByteChannel byteChannel, String suffix) throws IOException;

    /**
     * Supplies the per-key suffix passed to createEntry and readEntry, and the full path used for
     * each read, write and delete.
     */
    interface FilePathBuilder {
        String fileSuffix(int msgId, Object key);

        String buildFilePath(String directory, String extension, int id, Object key);
    }

    static class DefaultFilePathBuilder implements FilePathBuilder {

        @Override
        public String fileSuffix(int msgId, Object key) {
            return "";
        }

        /**
         * Builds the path as directory, separator, formatCode(id), an optional ".keySuffix", then
         * "." and the extension. For example, key "A" with extension "dat" gives the code followed
         * by ".A.dat", and a null key drops the middle part.
         */
        @Override
        public final String buildFilePath(String directory, String extension, int id, Object key) {
            StringBuilder builder;
            String keySuffix;
            builder = new StringBuilder(30);
            builder.append(directory);
            builder.append(File.separator);
            builder.append(MarketCodes.formatCode(id));
            keySuffix = keySuffix(id, key);
            if (!Strings.isNullOrEmptyString(keySuffix)) {
                builder.append('.');
                builder.append(keySuffix);
            }
            builder.append('.');
            builder.append(extension);
            return builder.toString();
        }

        /**
         * A null key gives an empty suffix, so buildFilePath adds no extra dot.
         */
        protected String keySuffix(int msgId, Object key) {
            return (key != null) ? key.toString() : "";
        }
    }
}
