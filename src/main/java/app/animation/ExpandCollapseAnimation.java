package app.animation;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in or out by animating its bottom margin between minus its height and zero
 */
public class ExpandCollapseAnimation extends Animation {
	private View view;
	private int fullHeight;

	private LinearLayout.LayoutParams layoutParams;

	// 0: slide the view in, any other value: slide it out and hide it
	private int direction;

	/**
	 * Instantiate the ExpandCollapseAnimation with a valid view instance
	 * 
	 * @param view
	 *            The view to animate; its layout height is used as the distance
	 * @param duration
	 *            The total number of milliseconds that the animation should take from start to finish.
	 * @param direction
	 *            The integer indicator signaling the direction in which the animation should play
	 */
	public ExpandCollapseAnimation(View view, long duration, int direction) {
		setDuration(duration);
		this.view = view;

		// store the view height
		this.fullHeight = this.view.getLayoutParams().height;

		// The params must be LinearLayout.LayoutParams, so the view has to sit in a LinearLayout.
		this.layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		this.direction = direction;

		// starting margin
		if (direction == 0){
			this.layoutParams.bottomMargin = - this.fullHeight;
		} else {
			this.layoutParams.bottomMargin = 0; 
		}

		// make the view visible
		this.view.setVisibility(View.VISIBLE);

		
	}

	// update the bottom margin of the view
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);


		if (interpolatedTime < 1.0f) {

			if (this.direction == 0 ){
				// Example: with a height of 200 and a time of 0.25, the margin is -150 when
				// sliding in and -50 when sliding out.
				layoutParams.bottomMargin =  (-this.fullHeight +  (int) ((this.fullHeight *  interpolatedTime)) );
				
			} else {
				layoutParams.bottomMargin =  (-(int) ((this.fullHeight *  interpolatedTime)));
				
			}
			Log.d("ExpandCollapseAnimation", "anim height " + layoutParams.bottomMargin  );
			view.requestLayout();
			
		} else {

			if (this.direction == 0 ){
				layoutParams.bottomMargin =  0;
				Log.d("ExpandCollapseAnimation", "anim height " + layoutParams.bottomMargin  );
				view.requestLayout();
			} else {
				// Sliding out resets the margin to 0 but hides the view, so it takes no space.
				layoutParams.bottomMargin =  0;
				this.view.setVisibility(View.GONE);
				view.requestLayout();

				
			}

		}


	}
}
