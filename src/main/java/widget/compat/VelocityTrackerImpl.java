package widget.compat;

import android.view.MotionEvent;

/**
 * Velocity of rotary-encoder scrolling (MotionEvent.AXIS_SCROLL), which the platform
 * VelocityTracker does not track before API 34. Scroll deltas of the last 100 ms are summed over
 * the time they span.
 */
final class VelocityTrackerImpl {
    private static final int HISTORY_SIZE = 20;
    private static final long HORIZON_MS = 100;

    private final float[] deltas = new float[HISTORY_SIZE];
    private final long[] times = new long[HISTORY_SIZE];
    private int count;
    private int next;
    private float velocity;

    void addMovement(MotionEvent event) {
        long time = event.getEventTime();
        // A pause longer than the horizon starts a new gesture.
        if (count > 0 && time - times[(next + HISTORY_SIZE - 1) % HISTORY_SIZE] > HORIZON_MS) {
            count = 0;
        }
        deltas[next] = event.getAxisValue(MotionEvent.AXIS_SCROLL);
        times[next] = time;
        next = (next + 1) % HISTORY_SIZE;
        if (count < HISTORY_SIZE) count++;
    }

    /** units: 1 gives units per millisecond, 1000 per second; the result is clamped to +/- maxVelocity. */
    void computeCurrentVelocity(int units, float maxVelocity) {
        velocity = 0;
        if (count < 2) return;
        int newest = (next + HISTORY_SIZE - 1) % HISTORY_SIZE;
        long newestTime = times[newest];
        // Walk back over the samples within the horizon; the oldest one only marks where the
        // span starts, the deltas of the newer ones are the movement over it.
        float sum = 0;
        long oldestTime = newestTime;
        float oldestDelta = 0;
        for (int i = 0; i < count; i++) {
            int index = (newest - i + HISTORY_SIZE) % HISTORY_SIZE;
            if (newestTime - times[index] > HORIZON_MS) break;
            sum += deltas[index];
            oldestTime = times[index];
            oldestDelta = deltas[index];
        }
        sum -= oldestDelta;
        long span = newestTime - oldestTime;
        if (span <= 0) return;
        float v = sum / span * units;
        velocity = Math.max(-maxVelocity, Math.min(maxVelocity, v));
    }

    float getAxisVelocity(int axis) {
        return axis == MotionEvent.AXIS_SCROLL ? velocity : 0;
    }
}
