package app.feed3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the resource a String names, a URL (http, https, file, ...) or a local file path, and hands
 * its stream on. The stream stays open, held by this stage, until the end marker (under any of its
 * names) closes it; a new fetch closes the previous one first.
 */
public class CachedFetcher extends ChainStage<String, InputStream> {
    public static final Record endMarker = new Record();
    public static final Record EMPTY_RESULT = endMarker;
    public static final Record RELEASE = endMarker;

    private final int timeoutMillis;
    private InputStream current;
    private URLConnection connection;

    public CachedFetcher(final int timeoutMillis) {this.timeoutMillis = timeoutMillis;}

    @Override
    protected Object applyRecord(final Record record) {
        if (record == endMarker) {release();}
        return super.applyRecord(record);
    }

    @Override
    protected InputStream transform(final String location) throws ChainException {
        release();
        try {
            if (location.indexOf("://") > 0) {
                final URLConnection conn = new URL(location).openConnection();
                conn.setConnectTimeout(timeoutMillis);
                conn.setReadTimeout(timeoutMillis);
                conn.setUseCaches(false);
                connection = conn;
                if (conn instanceof HttpURLConnection) {
                    final int status = ((HttpURLConnection) conn).getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        release();
                        throw new ChainException("HTTP " + status + " for " + location);
                    }
                }
                current = conn.getInputStream();
            } else {
                current = new FileInputStream(new File(location));
            }
            return current;
        } catch (IOException e) {
            release();
            throw new ChainException("Unable to fetch " + location + ": " + e);
        }
    }

    private void release() {
        if (current != null) {
            try {current.close();}
            catch (IOException ignored) {}
            current = null;
        }
        if (connection instanceof HttpURLConnection) {((HttpURLConnection) connection).disconnect();}
        connection = null;
    }
}
