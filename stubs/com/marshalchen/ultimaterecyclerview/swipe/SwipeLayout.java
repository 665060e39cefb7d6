// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview:library), whose AAR needs support-library
// artifacts that are not served: the swipe layout it bundles, the same as daimajia's.
package com.marshalchen.ultimaterecyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeLayout extends com.daimajia.swipe.SwipeLayout {
    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
