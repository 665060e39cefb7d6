package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for the chart images, which are built for the view's size: every size change is reported
 * to the listener so it can load the chart for the new width and height.
 */
public class ChartWebView extends WebView {

    /**
     * The screens name the size callback in three ways; each form reaches the one they implement.
     */
    public interface ChartEventListener {
        default void onChartSizeChanged(int width, int height) {
            onChartResized(width, height);
        }

        default void onChartResized(int width, int height) {
            onSizeChanged(width, height);
        }

        default void onSizeChanged(int width, int height) {
        }
    }

    public interface ChartWebViewEventListener extends ChartEventListener {
    }

    private ChartEventListener listener;

    public ChartWebView(Context context) {
        super(context);
    }

    public ChartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartWebViewEventListener(ChartEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onChartSizeChanged(w, h);
        }
    }
}
