package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper the title bar rotates its index quotes in and the ad page its banners in.
 */
public class ValleTroViewFlipper extends ViewFlipper {

    public ValleTroViewFlipper(Context context) {
        super(context);
    }

    public ValleTroViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
