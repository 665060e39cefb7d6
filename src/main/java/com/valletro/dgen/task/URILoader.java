package com.valletro.dgen.task;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens a stream from a URL or a local file path and passes it to the sub tasks. The CLOSE message
 * later closes the stream kept in ins.
 */
public class URILoader extends AbstractTask<String, InputStream> {

    /**
     * Matched by identity in passTaskMessage, since TaskMessage does not override equals.
     */
    public static TaskMessage CLOSE = new TaskMessage();
    /**
     * Only the most recently opened stream is kept, so CLOSE closes that one alone.
     */
    private InputStream ins;
    /**
     * -1 leaves the URLConnection default timeouts. Any other value is used in milliseconds for
     * both connect and read.
     */
    private int          m_iTimeout = -1;

    public URILoader() {
    }

    public URILoader(int iTimeout) {
        this.m_iTimeout = iTimeout;
    }

    @Override
    protected InputStream workImpl(String input) {
        URLConnection urlConn;
        InputStream opened = null;
        try {
            // The prefix test also covers "https". Anything else, such as "data/a.bin", is treated
            // as a file path.
            if (input.startsWith("http")) {
                URL oURL = new URL(input);
                urlConn = oURL.openConnection();
                if (m_iTimeout != -1) {
                    urlConn.setConnectTimeout(m_iTimeout);
                    urlConn.setReadTimeout(m_iTimeout);
                }
                ins = opened = urlConn.getInputStream();
            } else {
                ins = opened = new BufferedInputStream(new FileInputStream(input));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null after any failure, which the children then receive through their null-input path.
        return opened;
    }

    @Override
    protected Object passTaskMessage(TaskMessage in) {
        if (in.equals(CLOSE) && ins != null) {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After closing, the message still goes to the base handling and on to the children.
        return super.passTaskMessage(in);
    }

}
