package widget.compat;

import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Wraps a platform VelocityTracker. Before API 34 the platform tracker reports only X and Y
 * velocity, so rotary-encoder movement is also fed to a separate VelocityTrackerImpl kept for each
 * platform tracker.
 */
public final class VelocityTrackerCompat
{
	private static class AxisVelocityApi34
	{
		static float getAxisVelocity(VelocityTracker paramVelocityTracker, int paramInt)
		{
			return paramVelocityTracker.getAxisVelocity(paramInt);
		}
	}

	/**
	 * Weak keys let an entry drop out once its platform tracker is no longer referenced elsewhere.
	 * The synchronized wrapper guards each single get, put or containsKey call.
	 */
	private static Map<VelocityTracker, VelocityTrackerImpl> velocityTrackers = Collections.synchronizedMap(new WeakHashMap<>());

	public static void addMovement(VelocityTracker paramVelocityTracker, MotionEvent paramMotionEvent)
	{
		// The platform tracker always receives the event, whatever the API level or source.
		paramVelocityTracker.addMovement(paramMotionEvent);
		// rotary encoder input (InputDevice.SOURCE_ROTARY_ENCODER) is tracked by the fallback before API 34
		if (Build.VERSION.SDK_INT < 34 && paramMotionEvent.getSource() == 4194304) {
			// The side tracker is created on the first rotary event, so trackers that never see
			// rotary input never get one.
			if (!velocityTrackers.containsKey(paramVelocityTracker)) {
				velocityTrackers.put(paramVelocityTracker, new VelocityTrackerImpl());
			}
			velocityTrackers.get(paramVelocityTracker).addMovement(paramMotionEvent);
		}
	}

	public static void computeVelocity(VelocityTracker paramVelocityTracker, int paramInt)
	{
		// Float.MAX_VALUE as the limit means the computed velocity is effectively never clamped.
		computeCurrentVelocity(paramVelocityTracker, paramInt, Float.MAX_VALUE);
	}

	public static void computeCurrentVelocity(VelocityTracker paramVelocityTracker, int paramInt, float paramFloat)
	{
		// Both trackers get the same units and limit, so the values from either one are on the
		// same scale.
		paramVelocityTracker.computeCurrentVelocity(paramInt, paramFloat);
		VelocityTrackerImpl localVelocityTrackerImpl = getImpl(paramVelocityTracker);
		if (localVelocityTrackerImpl != null) {
			localVelocityTrackerImpl.computeCurrentVelocity(paramInt, paramFloat);
		}
	}

	/**
	 * Axis 0 is X and axis 1 is Y, as in MotionEvent. Before API 34 any other axis reads 0 unless
	 * rotary movement was added through addMovement.
	 */
	public static float getVelocity(VelocityTracker paramVelocityTracker, int paramInt)
	{
		if (Build.VERSION.SDK_INT >= 34)
		{
			return AxisVelocityApi34.getAxisVelocity(paramVelocityTracker, paramInt);
		}
		else {
			if (paramInt == 0) {
				return paramVelocityTracker.getXVelocity();
			} else if (paramInt == 1) {
				return paramVelocityTracker.getYVelocity();
			} else {
			VelocityTrackerImpl localVelocityTrackerImpl = getImpl(paramVelocityTracker);
			return localVelocityTrackerImpl != null ? localVelocityTrackerImpl.getAxisVelocity(paramInt) : 0.0F;
			}
		}
	}

	/**
	 * Returns null when no rotary event has been added for this tracker.
	 */
	private static VelocityTrackerImpl getImpl(VelocityTracker paramVelocityTracker)
	{
		return velocityTrackers.get(paramVelocityTracker);
	}
}
