// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): the View that draws a chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.achartengine.chart.XYChart;

public class GraphicalView extends View {
    private final XYChart mChart;
    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        mChart = chart;
    }

    public XYChart getChart() {
        return mChart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(mRect);
        int top = mRect.top;
        int left = mRect.left;
        int width = mRect.width();
        int height = mRect.height();
        if (width <= 0 || height <= 0) {
            width = getWidth();
            height = getHeight();
        }
        mChart.draw(canvas, left, top, width, height, mPaint);
    }

    /** Redraws the chart; may be called from any thread. */
    public void repaint() {
        mHandler.post(this::invalidate);
    }
}
