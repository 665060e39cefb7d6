/*
 * Runs one socket session to a streaming host on port 443, through a SOCKS proxy when the system
 * properties name one. Callers queue outgoing requests with enqueue. On each pass, the run loop
 * writes the oldest queued request, then reads one newline-terminated line if input is ready and
 * hands it to the listener's sendStreamingRequest. startStreaming and stopStreaming flip the
 * volatile running flag that the loop polls, and can notify the listener through onCleared or
 * release. When the loop ends, the streams and socket are closed and socket is set to null.
 */
package app.common;

import com.valletro.android.dm.task.StreamingDownloadTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamingThread extends Thread {

    /**
     * Each entry is one request made of parts that are written in order. Copy-on-write lets
     * enqueue add entries while the run loop reads and removes index 0.
     */
    private CopyOnWriteArrayList<String[]> pendingWrites = new CopyOnWriteArrayList<String[]>();
    private StreamingDownloadTask listener;
    private volatile boolean running = false;
    private boolean useBackupHost = false;
    private Socket socket;
    /**
     * Reused for every incoming line, and emptied before each read.
     */
    private StringBuffer readBuffer = new StringBuffer();
    private Proxy proxy;

    public StreamingThread(StreamingDownloadTask listener) {
        super();
        this.listener = listener;

        this.proxy = createProxy();

        setName("StreamingThread@" + getId());
    }

    /**
     * Returns a SOCKS proxy when socksProxyHost is non-empty and socksProxyPort parses as an int.
     * A missing or non-numeric port throws NumberFormatException, which is caught, and the null
     * result means a direct connection.
     */
    private Proxy createProxy() {
        try {
            String proxyHost = System.getProperty("socksProxyHost");
            int port = Integer.parseInt(System.getProperty("socksProxyPort"));

            Util.logInfo(getClass().getCanonicalName(),
                    "Host: " + proxyHost + " port: " + port);

            if (proxyHost.length() > 0) {
                return new java.net.Proxy(Proxy.Type.SOCKS,
                        new InetSocketAddress(proxyHost, port));
            }
        } catch (NumberFormatException e) {

        }
        return null;
    }

    /**
     * Close failures are logged rather than thrown, so the finally block in run still goes on to
     * close the socket.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Util.logError("StreamingThread", e);
        }
    }

    /**
     * Creates the socket only if there is none and connects only if it is not yet connected, so
     * repeated calls reuse the same socket.
     */
    public void connect() throws IOException {
        Util.logDebug("StreamingThread", "init");
        if (socket == null) {
            if (this.proxy != null) {
                socket = new Socket(proxy);
            } else {
                socket = new Socket();
            }
        }

        // Set 10 sec read timeout
        socket.setSoTimeout(10000);

        if (!socket.isConnected()) {
            // useBackupHost is read only here, so changing it affects only the next socket that
            // gets connected.
            socket.connect(new InetSocketAddress(useBackupHost ? "stream-b.example" : "stream-a.example", 443));
        }
    }

    synchronized public boolean isRunning() {
        return running;
    }

    /**
     * The varargs parts form one request, and the run loop writes them together on its next pass.
     */
    synchronized public void enqueue(String... str) {
        pendingWrites.add(str);
    }

    synchronized public void setUseBackupHost(boolean useBackupHost) {
        if (useBackupHost != this.useBackupHost) {
            this.useBackupHost = useBackupHost;
        }
    }

    synchronized public void startStreaming()
    {
        startStreaming(true);
    }

    /**
     * Start streaming and notify download task or not. A thread that has already run (stopped, or
     * ended by a socket error) is not started again; the heartbeat's timeout releases it and the
     * task makes a new one.
     *
     * @param needsToNotify
     */
    synchronized public void startStreaming(boolean needsToNotify) {
        // Thread.start throws IllegalThreadStateException on a thread that has already started, so
        // the NEW-state check turns this call into a no-op for such a thread.
        if (!isRunning() && getState() == State.NEW) {
            Util.logDebug("StreamingThread", "starting thread...");

            running = true;
            start();

            if (needsToNotify) {
                // onCleared fires only when this call actually started the thread.
                listener.onCleared();
            }
        }
    }

    synchronized public void stopStreaming()
    {
        stopStreaming(true);
    }

    synchronized public void stopStreaming(boolean needsToNotify) {
        Util.logDebug("StreamingThread", "stoping thread...");

        // The loop sees the cleared flag only on its next pass, so a read already in progress can
        // still block until the 10 s socket timeout.
        running = false;

        if (needsToNotify) {
            listener.release();
        }
    }

    @Override
    public void run() {
        Util.logDebug("StreamingThread", getName() + " starts working");
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            // A socket already connected by an earlier connect call is reused; otherwise the
            // worker thread connects here.
            if (socket == null || !socket.isConnected()) {
                connect();
            }

            // ISO-8859-1 maps each byte to exactly one char, so bytes pass through unchanged in
            // both directions.
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"));

            while (running) {
                try {

                    // Check if there is any request to be sent
                    if (!pendingWrites.isEmpty()) {
                        // Only the head request is sent on each pass, and it is removed only after
                        // all its parts are written, so a failed write leaves it at the head.
                        String[] str = pendingWrites.get(0);
                        for (String s : str) {
                            // Write request to outputstream
                            writer.write(s);
                            writer.flush();
                            Util.logDebug("StreamingThread", "socket out=" + s);
                        }

                        // Remove request
                        pendingWrites.remove(0);
                    }

                    String input = null;

                    // ready() keeps the loop from blocking when nothing has arrived, so queued
                    // writes still go out; with nothing ready, input stays null and the loop
                    // passes again at once.
                    if (reader.ready()) {
                        // Reset buffer
                        readBuffer.delete(0, readBuffer.length());

                        // Get input char
                        int inChar = reader.read();

                        // Keep reading input until end of stream or end of line
                        while (inChar > -1 && inChar != '\n') {
                            // Stops at '\n' or at end of stream (-1). For example, the chars a, b,
                            // '\r', '\n' leave "ab\r" in the buffer, which trim turns into "ab".
                            readBuffer.append((char) inChar);
                            inChar = reader.read();
                        }

                        try {
                            input = readBuffer.toString().trim();
                        } catch (Exception e) {

                        }
                    }
                    // An empty line still yields "" and is passed on; only a pass that read
                    // nothing is skipped.
                    if (input == null) {
                        continue;
                    }

                    // Save log
                    Util.logVerbose("StreamingThread", "socket in="
                            + input);

                    listener.sendStreamingRequest(input);
                } catch (SocketException e) {
                    // Only a SocketException ends the loop here. Other IOExceptions, such as
                    // SocketTimeoutException from the read timeout, go to the outer catch and end
                    // run.
                    Util.logError("StreamingThread", e);
                    running = false;
                }

            }
        } catch (IOException e) {
            Util.logError("StreamingThread", e);
        } finally {
            Util.logDebug("StreamingThread", "running finally block...");
            // The writer is closed before the reader, and the socket is closed last.
            closeQuietly(writer);
            closeQuietly(reader);
            try {
                socket.close();
            } catch (IOException e) {
                Util.logError("StreamingThread", e);
            } finally {
                // With socket set to null, a later connect call builds a new Socket instead of
                // reusing the closed one.
                socket = null;
            }
            Util.logDebug("StreamingThread", "finally block end");
        }
        Util.logDebug("StreamingThread", getName() + " stopped");
    }

}
