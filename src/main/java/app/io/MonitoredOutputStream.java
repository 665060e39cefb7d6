/*
 * Wraps an output stream so that a ComponentGroup tells the given TransferListener when the first
 * array write starts and which range each successful array write covered; a failed write triggers
 * an error close before it is rethrown.
 */
package app.io;

import com.valletro.util.ComponentGroup;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MonitoredOutputStream extends FilterOutputStream
{
    private final ComponentGroup monitor;
    private boolean firstWrite;
    
    public MonitoredOutputStream(final OutputStream out, final boolean isAsync, final TransferListener listener) {
        super(out);
        this.firstWrite = true;
        this.monitor = new ComponentGroup(isAsync, -1);
        this.monitor.addObserver(listener);
    }
    
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        if (this.firstWrite) {
            this.monitor.startAll();
            this.firstWrite = false;
        }
        try {
            super.write(b, off, len);
            // Reported only after the underlying write returns, as the end-exclusive range from
            // off to off + len.
            this.monitor.updateAll(b, off, off + len);
        }
        catch (IOException e) {
            this.monitor.closeAllOnError(e);
            throw e;
        }
    }
}
