/*
 * Receives transfer start, each end-exclusive chunk range, and completion.
 */
package app.io;

public interface TransferListener
{
    void start();
    
    void update(final byte[] bytes, final int offset, final int end);
    
    void finish();
}
