package com.valletro.dgen.task;

import com.valletro.io.StreamUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Writes each Properties input in store format to one file, opened when the task is built. The
 * CLOSE message ends the writing.
 */
public class WriteProperties extends WriteFileTask<Properties> {

    private FileOutputStream m_os;

    public WriteProperties(File oFile) {
        super(oFile);

        try {
            // On failure the stack trace is printed and m_os stays null.
            m_os = new FileOutputStream(oFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected File workImpl(Properties input) {
        try {
            // Each input adds its own block, headed by a comment line and a date line, so several
            // inputs stack in one file.
            input.store(m_os, "test");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return null;
    }

    @Override
    protected void closeStream() {
        StreamUtilities.closeSafe(m_os);
    }

}
