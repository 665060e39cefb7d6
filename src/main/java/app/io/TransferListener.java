package app.io;

public interface TransferListener
{
    void start();
    
    void update(final byte[] p0, final int p1, final int p2);
    
    void finish();
}
