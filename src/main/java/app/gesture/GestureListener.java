package app.gesture;

/**
 * Touch gestures told by SenseyHelper. Directions: 1 up, 2 right, 3 down, 4 left.
 */
public final class GestureListener {
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_DOWN = 3;
    public static final int DIRECTION_LEFT = 4;

    private GestureListener() {
    }

    public interface Events {
        void onSingleTap();

        void onDoubleTap();

        void onTwoFingerSingleTap();

        void onThreeFingerSingleTap();

        void onLongPress();

        /** A drag, in the direction the finger moves. */
        void onScroll(int direction);

        /** A fling, in the direction the finger moves. */
        void onSwipe(int direction);
    }
}
