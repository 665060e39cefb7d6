/*
 * Wraps an input stream so that a ComponentGroup notifies the given TransferListener. It signals
 * start before the first array read, passes each chunk that is read, closes at end of stream, and
 * does an error close when a read fails.
 */
package app.io;

import com.valletro.util.ComponentGroup;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MonitoredInputStream extends FilterInputStream
{
    private final ComponentGroup monitor;
    private boolean firstRead;
    
    public MonitoredInputStream(final InputStream in, final boolean isAsync, final TransferListener listener) {
        super(in);
        this.firstRead = true;
        this.monitor = new ComponentGroup(isAsync, -1);
        this.monitor.addObserver(listener);
    }
    
    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (this.firstRead) {
            this.monitor.startAll();
            this.firstRead = false;
        }
        try {
            final int byteRead = super.read(b, off, len);
            if (byteRead == -1) {
                this.monitor.closeAll();
            }
            else {
                // The range is end-exclusive, so reading 10 bytes at off 4 reports 4 to 14.
                this.monitor.updateAll(b, off, off + byteRead);
            }
            return byteRead;
        }
        catch (IOException e) {
            // Observers learn of the failure before the exception reaches the caller.
            this.monitor.closeAllOnError(e);
            throw e;
        }
    }
}
