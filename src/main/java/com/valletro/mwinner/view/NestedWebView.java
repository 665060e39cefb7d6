/*
 * Keeps a drag inside this WebView from being taken over by scrolling parents. Each touch event is
 * fed to a GestureDetector. When the detector reports a scroll, the view asks its parents not to
 * intercept, and on ACTION_UP or ACTION_CANCEL it lifts that request. The event always still
 * reaches the WebView's own handler.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedWebView extends WebView implements GestureDetector.OnGestureListener {

    /**
     * Field initializers run after the superclass constructor, so getContext() is already valid
     * here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), this);

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // This runs again on each scroll step, and the request stays in force until the UP or
        // CANCEL branch clears it.
        requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
