/*
 * Watches the time of the last keep-alive. Once more than 10 seconds pass without one, it stops
 * itself and calls onHeartbeatTimeout once. ConnectionThread calls beat() on each keep-alive and
 * starts and stops the watching.
 */
package app.streaming;

import app.util2.StockUtil;

class HeartbeatThread extends Thread
{
    private static final String LOG_TAG;
    private ConnectionThread.ConnectionCallback callback;
    private volatile boolean running;
    /**
     * Zero until the first beat, and no timeout is raised while it is zero.
     */
    private long lastBeat;
    
    static {
        LOG_TAG = "b";
    }
    
    HeartbeatThread(final ConnectionThread.ConnectionCallback callback) {
        this.running = false;
        this.lastBeat = 0L;
        this.callback = callback;
        this.setName(HeartbeatThread.LOG_TAG + "@" + this.getId());
    }
    
    private synchronized boolean isRunning() {
        return this.running;
    }
    
    synchronized void beat() {
        this.lastBeat = System.currentTimeMillis();
    }
    
    void startWatching() {
        if (!this.isRunning()) {
            this.running = true;
            this.start();
        }
    }
    
    /**
     * Takes effect after the current sleep, up to 10 seconds later.
     */
    void stopWatching() {
        this.running = false;
    }
    
    @Override
    public void run() {
        while (this.running) {
            try {
                // stops and reports a timeout once no keep-alive has arrived for 10 seconds
                if (this.lastBeat != 0L && System.currentTimeMillis() - this.lastBeat > 10000L) {
                    this.running = false;
                    if (this.callback == null) {
                        continue;
                    }
                    this.callback.onHeartbeatTimeout();
                }
                else {
                    // Checks run about every 10 seconds, so a timeout is noticed between 10 and
                    // roughly 20 seconds after the last beat; e.g. a beat at 0 ms and a check at
                    // 10500 ms give 10500 > 10000.
                    Thread.sleep(10000L);
                }
            }
            catch (InterruptedException e) {
                StockUtil.logError(HeartbeatThread.LOG_TAG, e);
            }
        }
    }
}
