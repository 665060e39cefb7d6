package com.valletro.dgen.task;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens a named entry of a fixed archive and passes its stream to the sub tasks. Before the
 * stream, it sends them a message carrying the entry's modification time as LAST_UPDATE. A missing
 * entry raises PipelineTaskException after that message has been sent.
 */
public class UnZipTask extends AbstractTask<String, InputStream> {

    private ZipFile  zip;
    private ZipEntry zipEntry;
    private String   m_sZip;

    public UnZipTask(String sZip) {
        this.m_sZip = sZip;
    }

    @Override
    protected Object workAndDelegateImpl(String sInput) throws PipelineTaskException {
        // This lookup reopens the archive and stores the entry, so the workImpl call below can
        // reuse it.
        ZipEntry zipEntry = getEntry(sInput);
        TaskMessage taskMessage = new TaskMessage();
        if (zipEntry != null) {
            // getTime gives epoch milliseconds as a decimal string, which Ins2ModelItr parses back
            // into its timestamp.
            taskMessage.setString(TaskMessage.LAST_UPDATE, String.valueOf(zipEntry.getTime()));
        }
        // Going through work routes the message to passTaskMessage and then to every child, ahead
        // of the data.
        work(taskMessage);
        InputStream ins = workImpl(sInput);
        if (ins == null) {
            throw new PipelineTaskException("Unable to find zip entry with name: " + sInput);
        }
        return delegateSubTask(ins);
    }

    protected ZipEntry getEntry(String sInput) {
        // clear any entry left over from an earlier lookup
        zipEntry = null;
        try {
            System.out.println(m_sZip);
            if (zip != null) {
                // Closing the previous ZipFile also closes any entry stream it handed out, so an
                // earlier stream becomes unusable once a new lookup starts.
                zip.close();
            }
            zip = new ZipFile(m_sZip);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                // Names must match exactly, including directory prefixes, and the first match
                // wins.
                if (entry.getName().equals(sInput)) {
                    zipEntry = entry;
                    return zipEntry;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected InputStream workImpl(String sInput) {
        // A fresh lookup happens only when no archive is open or the stored entry has a different
        // name.
        if (zipEntry == null || zip == null || !zipEntry.getName().equals(sInput)) {
            getEntry(sInput);
        }

        if (zip == null || zipEntry == null) {
            return null;
        }

        InputStream inputStream;
        try {
            inputStream = zip.getInputStream(zipEntry);
        } catch (IOException e) {
            e.printStackTrace();
            inputStream = null;
        }

        return inputStream;
    }

}
