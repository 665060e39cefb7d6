package com.valletro.dgen.task;

import com.valletro.io.IOHandler;
import com.valletro.io.StreamUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Adds each input file as one entry of a single archive at a fixed path and passes that archive's
 * File to the sub tasks. The ZIP_END message closes the archive, which writes its directory and
 * completes the file.
 */
public class ZipFileTask extends AbstractTask<File, File> {

    public static TaskMessage ZIP_END = new TaskMessage();
    /**
     * Created on the first input, which truncates the target. It stays open until ZIP_END.
     */
    private ZipOutputStream   zipOs;
    private File              m_oZipFile;

    public ZipFileTask(String sPath) {
        this.m_oZipFile = new File(sPath);
    }

    @Override
    protected File workImpl(File input) {
        File file = input;

        try (FileInputStream in = new FileInputStream(file)) {

            if (zipOs == null) {
                zipOs = new ZipOutputStream(new FileOutputStream(m_oZipFile));
            }
            // Compression is maximal for each entry, which costs speed.
            zipOs.setLevel(Deflater.BEST_COMPRESSION);
            // Entries are named by the file's base name. Two inputs with the same name in
            // different folders cause a duplicate-entry ZipException, which is printed and
            // skipped.
            zipOs.putNextEntry(new ZipEntry(file.getName()));
            IOHandler.pipe(in, zipOs, null);
            zipOs.closeEntry();
            zipOs.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The archive path is returned even if the copy failed.
        return m_oZipFile;
    }

    @Override
    protected Object passTaskMessage(TaskMessage in) {
        Object m_oZipFile;
        // Matched by identity. After closing, the archive File, not the message, goes to the
        // children.
        if (in.equals(ZIP_END)) {
            close();
            m_oZipFile = this.m_oZipFile;
        } else {
            m_oZipFile = super.passTaskMessage(in);
        }
        return m_oZipFile;
    }

    private void close() {
        StreamUtilities.closeSafe(zipOs);
    }
}
