/*
 * Reads velocity per axis. From API 34, the platform's getAxisVelocity answers every axis. Before
 * that, X and Y come from the platform, and other axes come from a per-tracker VelocityTrackerImpl
 * that is fed only rotary encoder movement. Movements must be added and velocity computed before
 * getVelocity reads a result.
 */
package widget.compat;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class VelocityTrackerCompat
{
	private static class AxisVelocityApi34
	{
		static float getAxisVelocity(VelocityTracker tracker, int axis)
		{
			return tracker.getAxisVelocity(axis);
		}
	}

	/**
	 * Weak keys let an entry go once its tracker is collected, and the synchronized wrapper guards
	 * concurrent access.
	 */
	private static Map<VelocityTracker, VelocityTrackerImpl> velocityTrackers = Collections.synchronizedMap(new WeakHashMap<>());

	public static void addMovement(VelocityTracker tracker, MotionEvent event)
	{
		tracker.addMovement(event);
		// rotary encoder input is tracked by the fallback before API 34
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && event.getSource() == InputDevice.SOURCE_ROTARY_ENCODER) {
			if (!velocityTrackers.containsKey(tracker)) {
				velocityTrackers.put(tracker, new VelocityTrackerImpl());
			}
			velocityTrackers.get(tracker).addMovement(event);
		}
	}

	public static void computeVelocity(VelocityTracker tracker, int units)
	{
		// Float.MAX_VALUE leaves the velocity effectively uncapped.
		computeCurrentVelocity(tracker, units, Float.MAX_VALUE);
	}

	public static void computeCurrentVelocity(VelocityTracker tracker, int units, float maxVelocity)
	{
		tracker.computeCurrentVelocity(units, maxVelocity);
		// This is null unless rotary input was recorded for this tracker.
		VelocityTrackerImpl impl = getImpl(tracker);
		if (impl != null) {
			impl.computeCurrentVelocity(units, maxVelocity);
		}
	}

	public static float getVelocity(VelocityTracker tracker, int axis)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		{
			return AxisVelocityApi34.getAxisVelocity(tracker, axis);
		}
		else {
			if (axis == MotionEvent.AXIS_X) {
				return tracker.getXVelocity();
			} else if (axis == MotionEvent.AXIS_Y) {
				return tracker.getYVelocity();
			} else {
			// Other axes come from the fallback, or 0 when this tracker has seen no rotary input.
			VelocityTrackerImpl impl = getImpl(tracker);
			return impl != null ? impl.getAxisVelocity(axis) : 0.0F;
			}
		}
	}

	private static VelocityTrackerImpl getImpl(VelocityTracker tracker)
	{
		return velocityTrackers.get(tracker);
	}
}
