/*
 * Copies the bytes of each incoming stream into one output file, opened when the task is built.
 * The CLOSE message ends the writing.
 */
package com.valletro.dgen.task;

import com.valletro.io.IOHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WriteInputStream extends WriteFileTask<InputStream> {

    private FileOutputStream m_os;

    public WriteInputStream(File oFile) {
        super(oFile);

        try {
            // Creating the task creates or truncates the file at once, and a failure aborts
            // construction.
            m_os = new FileOutputStream(getFile());
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void closeStream() {
        try {
            m_os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected File workImpl(InputStream input) {
        try {
            // Every input is appended after the previous one, so several streams concatenate into
            // the same file.
            IOHandler.pipe(input, m_os, null);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The children receive null after each copy.
        return null;
    }

}
