/*
 * Hides itself with GONE whenever an animation running on it ends.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ZoomIndicatorImageView extends ImageView {

	public ZoomIndicatorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		this.setVisibility(View.GONE);
	}

}
