/*
 * Base for tasks that write their inputs into one target file. CLOSE closes the subclass stream
 * and hands the File to the children. DELETE removes the file and then takes the normal message
 * path.
 */
package com.valletro.dgen.task;

import java.io.File;

public abstract class WriteFileTask<I> extends AbstractTask<I, File> {

    public static TaskMessage DELETE = new TaskMessage();
    public static TaskMessage CLOSE = new TaskMessage();

    private File m_oFile;

    public WriteFileTask(File oFile) {
        this.m_oFile = oFile;
    }

    protected File getFile() {
        return m_oFile;
    }

    @Override
    protected final Object passTaskMessage(TaskMessage in) {
        Object file;
        if (in.equals(CLOSE)) {
            closeStream();
            file = getFile();
        } else {
            if (in.equals(DELETE)) {
                // The boolean result of delete is ignored.
                getFile().delete();
            }
            file = super.passTaskMessage(in);
        }

        return file;
    }

    protected abstract void closeStream();

}
