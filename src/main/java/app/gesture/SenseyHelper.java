/*
 * A single shared object turns raw touch events into gesture callbacks. Each MotionEvent handed to
 * dispatchTouchEvent first updates the state of the current touch: the most fingers down, whether
 * it moved, and when it began. On lift, that state is used to report two- and three-finger taps.
 * The event then goes to the pinch detector and the gesture detector, whichever has been started.
 * Until startTouchDetection or startScaleDetection runs, and after stop or release, the matching
 * gestures are dropped. The scroll and fling callbacks set the same moved flag that the lift check
 * reads, so a touch that scrolled is not reported as a multi-finger tap.
 */
package app.gesture;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Turns the touch events handed to dispatchTouchEvent into taps, drags, flings, long presses and pinches for
 * the listeners started with startTouchDetection and startScaleDetection.
 */
public final class SenseyHelper {
    private static final SenseyHelper INSTANCE = new SenseyHelper();

    private Context context;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private GestureListener.Events touchListener;
    private ScaleDetector.ScaleListener scaleListener;
    /**
     * The most fingers down at once during the current touch; ACTION_DOWN resets it to 1.
     */
    private int maxPointers;
    /**
     * Uptime of the first finger's press; on lift it tells a short tap from one held past the
     * long-press timeout.
     */
    private long downTime;
    /**
     * Set by onScroll and onFling and cleared on ACTION_DOWN.
     */
    private boolean moved;

    private SenseyHelper() {
    }

    public static SenseyHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void startTouchDetection(Context context, GestureListener.Events listener) {
        touchListener = listener;
        // Each call replaces the earlier detector and listener, and the detector uses the context
        // passed here, not the one stored by init.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onLongPress();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moved = true;
                if (touchListener != null) {
                    // distance is the last position minus the new one, so the finger moves the other way.
                    touchListener.onScroll(direction(-distanceX, -distanceY));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                moved = true;
                if (touchListener != null) {
                    // Fling velocity already has the sign of the finger's motion: velocityX 1200
                    // and velocityY -300 gives RIGHT, since 1200 outweighs 300.
                    touchListener.onSwipe(direction(velocityX, velocityY));
                }
                return true;
            }
        });
    }

    public void startScaleDetection(Context context, ScaleDetector.ScaleListener listener) {
        scaleListener = listener;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleStart(detector);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    // A factor above 1 means the span between the fingers grew since the last
                    // event; exactly 1 counts as not scaling out.
                    scaleListener.onScale(detector, detector.getScaleFactor() > 1f);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(detector);
                }
            }
        });
    }

    /**
     * The larger axis decides, a tie goes horizontal and zero counts as positive; dx -5, dy 12
     * gives DOWN (3), as screen y grows downward.
     */
    private static int direction(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx >= 0 ? GestureListener.DIRECTION_RIGHT : GestureListener.DIRECTION_LEFT;
        }
        return dy >= 0 ? GestureListener.DIRECTION_DOWN : GestureListener.DIRECTION_UP;
    }

    /**
     * With the listener null, dispatchTouchEvent also stops reporting multi-finger taps.
     */
    public void stopTouchDetection() {
        touchListener = null;
        gestureDetector = null;
    }

    public void stopScaleDetection() {
        scaleListener = null;
        scaleDetector = null;
    }

    public void release() {
        stopTouchDetection();
        stopScaleDetection();
        context = null;
    }

    public void dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                maxPointers = 1;
                moved = false;
                downTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The count already includes the finger that just went down.
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_UP:
                // A short touch of two or three fingers that did not move is a multi-finger tap.
                if (touchListener != null && !moved && maxPointers > 1
                        && SystemClock.uptimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    // Four or more fingers match neither branch, so nothing is reported.
                    if (maxPointers == 2) {
                        touchListener.onTwoFingerSingleTap();
                    } else if (maxPointers == 3) {
                        touchListener.onThreeFingerSingleTap();
                    }
                }
                break;
            default:
                break;
        }
        // Every event reaches both detectors; neither one consumes it from the other.
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
    }
}
