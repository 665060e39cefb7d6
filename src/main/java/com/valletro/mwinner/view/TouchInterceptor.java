package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-and-drop list of TouchInterceptorNew, taking the listener forms the portfolio screens
 * implement: a DragListener told of each moved item, or a DropListener told of the drop.
 */
public class TouchInterceptor extends TouchInterceptorNew {

    public interface DragListener {
        void onItemMoved(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DragListener listener) {
        super.setDropListener(listener == null ? null : listener::onItemMoved);
    }

    public void setDropListener(DropListener listener) {
        super.setDropListener(listener == null ? null : listener::drop);
    }
}
