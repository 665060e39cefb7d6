/*
 * Creates a WindowInsetsAnimation.Bounds from lower and upper inset limits, passing both through
 * unchanged.
 */
package widget.compat;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

public final class WindowInsetsBoundsCompat
{

	public static WindowInsetsAnimation.Bounds newBounds(Insets lowerBound, Insets upperBound)
	{
		return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
	}
}
