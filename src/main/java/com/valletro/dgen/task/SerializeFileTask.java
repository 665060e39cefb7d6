/*
 * Writes each serializable input to one file channel. The channel stays open across inputs and is
 * closed by the CLOSE message of the parent class.
 */
package com.valletro.dgen.task;

import com.valletro.io.INIOSerializable;
import com.valletro.io.StreamUtilities;
import com.valletro.model.ActiveDataModel;
import com.valletro.util.ExceptionUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SerializeFileTask extends WriteFileTask<INIOSerializable> {

    /**
     * Opened on the first input, which truncates any existing file, then reused for every later
     * input.
     */
    private FileChannel m_oCh;

    public SerializeFileTask(File oFile) {
        super(oFile);
    }

    @Override
    protected File workImpl(INIOSerializable input) {
        if (m_oCh == null) {
            try {
                m_oCh = (new FileOutputStream(getFile())).getChannel();
            } catch (FileNotFoundException e) {
                ExceptionUtilities.throwIAE("File not Found " + e.getMessage());
            }
        }
        // The empty model is skipped by identity, so other empty instances are still written.
        if (input != ActiveDataModel.EMPTY_MODEL) {
            try {
                input.serialize(m_oCh);
            } catch (IOException e) {
                throw new IllegalStateException("Serialization failed " + e.getMessage(), e);
            }
        }
        // Returning null makes the sub tasks take their null-input path after each write.
        return null;
    }

    @Override
    protected void closeStream() {
        StreamUtilities.closeSafe(m_oCh);
    }

}
