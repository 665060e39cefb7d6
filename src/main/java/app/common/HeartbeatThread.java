/*
 * Runs a watchdog thread that calls the listener's onTimeout if updateHeartbeat has not been
 * called for more than 10 seconds. startHeartbeat sets the shared running flag and starts the
 * loop, and stopHeartbeat clears the flag, which the loop checks on each pass. After a check
 * passes, the loop sleeps in 500 ms steps until a deadline 10 s later, so checks run about every
 * 10 s. A timeout clears running before calling the listener, so each run reports at most one
 * timeout.
 */
package app.common;

public class HeartbeatThread extends Thread {
    private HeartbeatListener listener;
    private long lastHeartbeat;
    private volatile boolean running = false;
    // Time before which no further heartbeat check is made
    private long deadline = 0;

    public HeartbeatThread(HeartbeatListener listener) {
        super();
        this.listener = listener;
        setName("HeartbeatThread@" + getId());

        // Starting the clock here gives a thread that is never fed 10 s from construction before
        // it times out.
        lastHeartbeat = System.currentTimeMillis();
    }

    synchronized public void updateHeartbeat() {
        lastHeartbeat = System.currentTimeMillis();
    }

    synchronized public boolean isRunning() {
        return running;
    }

    synchronized public void startHeartbeat()
    {
        if (!isRunning())
        {
            Util.logDebug("HeartbeatThread", "starting thread...");

            running = true;
            start();
        }
    }

    synchronized public void stopHeartbeat()
    {
        Util.logDebug("HeartbeatThread", "stoping thread...");

        running = false;
    }

    @Override
    public void run() {
        while (running)
        {
            // A deadline of 0 means no check has passed yet, so the first pass checks at once.
            if (deadline != 0 && System.currentTimeMillis() < deadline) {
                try {
                    // Short sleeps let stopHeartbeat take effect within about half a second,
                    // without waiting out the whole deadline.
                    sleep(500);
                } catch (InterruptedException e) {
                    Util.logError("HeartbeatThread", e);
                }
                continue;
            }

            // Example: a last heartbeat at t=0 and now at t=10001 ms gives 10001 > 10000, which is
            // a timeout, while exactly 10000 ms still passes.
            if (System.currentTimeMillis() - lastHeartbeat > 10000) {
                Util.logInfo("HeartbeatThread", "No Heartbeat received (>10s), stopping socket... " + " " + getName());
                running = false;
                if (listener != null) {
                    listener.onTimeout();
                }
            }
            else
            {
                Util.logInfo("HeartbeatThread", "passed heartbeat check... " + " " + getName());
                deadline = System.currentTimeMillis() + 10000;
            }
        }
        Util.logDebug("HeartbeatThread", getName() + " stopped");
    }

    public static interface HeartbeatListener {
        void onTimeout();
    }
}
