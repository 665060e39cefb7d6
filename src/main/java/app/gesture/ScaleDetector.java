package app.gesture;

import android.view.ScaleGestureDetector;

/**
 * Pinch gestures told by SenseyHelper.
 */
public final class ScaleDetector {

    private ScaleDetector() {
    }

    public interface ScaleListener {
        void onScaleStart(ScaleGestureDetector detector);

        /** scaleOut: the fingers move apart. */
        void onScale(ScaleGestureDetector detector, boolean scaleOut);

        void onScaleEnd(ScaleGestureDetector detector);
    }
}
