/*
 * Animates one margin of a view from its current value to a target value by writing the layout
 * params on each frame and requesting layout. The constructor reads the starting margin for the
 * chosen edge once, and applyTransformation interpolates from that value.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MarginAnimation extends Animation {
    private View view;
    private int edge;  // 0=left, 1=top, 2=right, 3=bottom 
    private int startMargin, endMargin;
    private int marginDelta;
    private ViewGroup.MarginLayoutParams layoutParams;
    private final String className = this.getClass().getCanonicalName();
    private boolean ended;

    public MarginAnimation(View v, int edge, int endMargin) {
        this.view  = v;
        this.edge  = edge;
        layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // An edge outside 0..3 leaves startMargin at 0, so the delta equals endMargin and
        // applyTransformation then writes no margin at all.
        switch (this.edge) {
        case 0: startMargin = layoutParams.leftMargin;   break;
        case 1: startMargin = layoutParams.topMargin;    break;
        case 2: startMargin = layoutParams.rightMargin;  break;
        case 3: startMargin = layoutParams.bottomMargin; break;
        }
        this.endMargin   = endMargin;
        this.marginDelta = this.endMargin - this.startMargin;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	super.applyTransformation(interpolatedTime, t);
    	if (hasEnded())
    		return;
    	
        if (interpolatedTime < 1.f) {
            // Example: start 10, end 50, time 0.25 gives 10 + round(40 * 0.25) = 20.
            final int margin = startMargin 
            		+ Math.round(marginDelta * interpolatedTime);
            switch (edge) {
            case 0: layoutParams.leftMargin   = margin; break;
            case 1: layoutParams.topMargin    = margin; break;
            case 2: layoutParams.rightMargin  = margin; break;
            case 3: layoutParams.bottomMargin = margin; break;
            }
        } else if (ended) {
        	return;
        } else {
        	// Setting ended makes the exact end margin get written once, even if the framework
        	// calls again at time 1.
        	ended = true;
            switch (edge) {
            case 0: layoutParams.leftMargin   = endMargin; break;
            case 1: layoutParams.topMargin    = endMargin; break;
            case 2: layoutParams.rightMargin  = endMargin; break;
            case 3: layoutParams.bottomMargin = endMargin; break;
            }
        } 
        
        view.requestLayout();
    }   
}
