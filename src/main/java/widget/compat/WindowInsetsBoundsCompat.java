package widget.compat;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

public final class WindowInsetsBoundsCompat
{

	/**
	 * Argument order is lower bound, then upper bound.
	 */
	public static WindowInsetsAnimation.Bounds newBounds(Insets paramInsets1, Insets paramInsets2)
	{
		return new WindowInsetsAnimation.Bounds(paramInsets1, paramInsets2);
	}
}
