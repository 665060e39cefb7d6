/*
 * Turns raw orientation degrees from an Android OrientationEventListener into coarse callbacks: 0
 * for portrait, 1 for landscape and -1 for unknown or repeated readings. A reading counts only
 * when it is within 10 degrees of one of the four right angles and the system auto-rotate setting
 * is on. lastOrientation keeps the last snapped angle, so a repeated angle reports -1 instead of a
 * new orientation. Readings arrive only between enable and disable.
 */
package app.orientation;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import util.AppUtils;

public class OrientationTracker {

    private final OrientationEventListener listener;
    private final Context context;
    /**
     * -1 means no angle has snapped yet, so the first valid reading always reports a change.
     */
    private int lastOrientation = -1;

    public OrientationTracker(Context context, final OrientationListener callback) {
        this.context = context;
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if ( callback != null && isAutoRotateEnabled() ){
                    if (orientation == ORIENTATION_UNKNOWN) {
                        callback.onOrientationChanged(-1);
                        return;
                    }
                    int rotation = 0;
                    boolean rotated;
                    // The bounds are strict: 355 snaps to 0 and 85 to 90, but exactly 10 or 80
                    // snaps to nothing and produces no callback.
                    if (orientation > 350 || orientation < 10) {
                        rotation = 0;
                        rotated = true;
                    } else if (orientation > 80 && orientation < 100) {
                        rotation = 90;
                        rotated = true;
                    } else if (orientation > 170 && orientation < 190) {
                        rotation = 180;
                        rotated = true;
                    } else if (orientation > 260 && orientation < 280) {
                        rotation = 270;
                        rotated = true;
                    } else {
                        rotated = false;
                    }
                    if (!rotated) return;
                    // Snapped angles are compared, so turning from 0 to 180 counts as a change and
                    // reports portrait again, while 90 followed by 95 reports -1.
                    if ( lastOrientation == rotation ){
                        //NOTE: no change
                        callback.onOrientationChanged(-1);
                        return;
                    }
                    lastOrientation = rotation;
                    if (rotation == 0 || rotation == 180) {
                        //NOTE: portrait
                        callback.onOrientationChanged(0);
                    } else {
                        //NOTE: landscape
                        callback.onOrientationChanged(1);
                    }
                }
            }
        };
    }

    /**
     * Read on every event. A missing setting is logged and treated as off.
     */
    private boolean isAutoRotateEnabled() {
        int setting;
        try {
            setting = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            AppUtils.logWarning(getClass().getSimpleName(),"" + e.getMessage());
            setting = 0;
        }
        return 1 == setting;
    }

    public void enable(){
        listener.enable();
    }

    public void disable(){
        listener.disable();
    }
}
