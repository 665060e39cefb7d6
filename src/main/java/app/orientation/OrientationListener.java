package app.orientation;

/**
 * Told by OrientationTracker when the device settles in a new orientation: 0 portrait,
 * 1 landscape, -1 unknown.
 */
public interface OrientationListener {
    void onOrientationChanged(int orientation);
}
