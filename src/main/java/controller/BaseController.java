/*
 * Abstract base for controllers built on MultiListenerView; each has a logger tagged with its
 * class name and holds its activity only weakly.
 */
package controller;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.valletro.util.TaggedLogger;

import view.MultiListenerView;

import java.lang.ref.WeakReference;

abstract class BaseController extends MultiListenerView {
    protected TaggedLogger logger = TaggedLogger.create(getClass().getCanonicalName());
    /**
     * Weak, so the controller does not keep the activity reachable; getActivity can return null
     * after it is collected.
     */
    private final WeakReference<Activity> activityRef;
    protected BaseAdapter adapter = null;

    public BaseController(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }
}
