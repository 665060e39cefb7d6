/*
 * Holds the settings of one combined chart on top of achartengine's XYMultipleSeriesRenderer: some
 * setters forward to the base renderer, others only keep a field, and many are aliases of one
 * another. Scale 0's x range lives in the base renderer's x axis, with a mirror in minXAt/maxXAt,
 * while every other scale keeps its x range only in those arrays. Text labels, value lines and
 * visible x labels are guarded by this object's lock, and marked x positions by the markedX set's
 * own lock. Their getters return copies, so callers can walk them while other threads change the
 * originals. Scale indexes must stay below getScaleCount().
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.chart.listener.InteractionListener;
import app.indicator.IndicatorStyle;

/**
 * The settings of a combined chart (price overlay or sub-indicator): the x range per scale (scale 0 is the
 * chart's own, scale 1 the overlaid volume), y ranges, axis and value labels, colours and the renderers of
 * its series.
 */
public class ChartRenderer extends XYMultipleSeriesRenderer {
    /**
     * At least 1; it sizes minXAt, maxXAt and the values list, so every per-scale index must be in
     * [0, scaleCount).
     */
    private final int scaleCount;
    /**
     * Per-scale x minimum; entry 0 is written by setMinX but never read back, since reads for
     * scale 0 go to the base renderer.
     */
    private final double[] minXAt;
    private final double[] maxXAt;
    /**
     * One map of value lines per scale, keyed by the value in thousandths rounded to an int, so
     * 70.0 is stored under 70000.
     */
    private final List<SparseArray<IndicatorStyle>> values = new ArrayList<>();
    private final SparseArray<IndicatorStyle> visibleXLabels = new SparseArray<>();
    /**
     * Guarded by synchronizing on the set itself rather than on this, so marking an x does not
     * wait for label or value updates.
     */
    private final Set<Integer> markedX = new HashSet<>();
    /**
     * Sorted by x, so getXValues and getTextLabels list labels from left to right; guarded by
     * this.
     */
    private final TreeMap<Double, TextLabel> textLabels = new TreeMap<>();
    private String firstEdgeLabel;
    private String lastEdgeLabel;
    private InteractionListener interactionListener;
    private Drawable backgroundDrawable;
    private Drawable icon;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean applyBackgroundColor = true;
    private int textColor = Color.BLACK;
    private int lineColor = Color.GRAY;
    private int borderColor = Color.GRAY;
    private int marginColor = Color.TRANSPARENT;
    private int textSize;
    private int legendTextSize;
    private int pointSize;
    private int paddingPx;
    private int gridLayer;
    private int selectableBuffer;
    private float barWidth;
    private float strokeWidth = 1;
    private float strokeScale = 1;
    private float stepPercent;
    private float labelSpacing;
    private float zoomRate = 1;
    private double spacing;
    private long timestamp;
    private boolean autoScale = true;
    private boolean antiAlias = true;
    private boolean animated;
    private boolean logScale;
    private boolean volumeMode;
    private boolean inScroll;
    private boolean labelsHidden;
    private boolean showBorder;
    private boolean showSeries = true;
    private boolean showTitle;
    private boolean showValues;
    private boolean showTickMarks;
    private boolean showCustomTextGrid;
    private boolean xRoundedLabels;
    private boolean labelModeOn;
    private int labelMode;
    private String subtitle;
    private String footer;

    public ChartRenderer(int scaleCount, Context context) {
        super(context);
        // A count of 0 or below still yields one scale, so index 0 is always valid.
        this.scaleCount = Math.max(1, scaleCount);
        minXAt = new double[this.scaleCount];
        maxXAt = new double[this.scaleCount];
        for (int i = 0; i < this.scaleCount; i++) {
            // Sentinels for an unset range: any real min is below Double.MAX_VALUE and any real
            // max is above -Double.MAX_VALUE.
            minXAt[i] = Double.MAX_VALUE;
            maxXAt[i] = -Double.MAX_VALUE;
            // One value-line map is added per scale so that values.get(scale) succeeds for every
            // valid scale.
            values.add(new SparseArray<>());
        }
    }

    public int getScaleCount() {
        return scaleCount;
    }

    // --- x range, per scale ---

    public void setMinX(double min) {
        // The base renderer draws with this x minimum; the array copy only keeps entry 0 in step.
        setXAxisMin(min);
        minXAt[0] = min;
    }

    public void setMaxX(double max) {
        setXAxisMax(max);
        maxXAt[0] = max;
    }

    public double getMinX() {
        return getXAxisMin();
    }

    public double getMaxX() {
        return getXAxisMax();
    }

    /**
     * Scale 0 is routed through setMinX so the base renderer and the array agree; a scale at or
     * above scaleCount throws ArrayIndexOutOfBoundsException.
     */
    public void setMinXAt(double min, int scale) {
        if (scale == 0) {
            setMinX(min);
        } else {
            minXAt[scale] = min;
        }
    }

    public void setMaxXAt(double max, int scale) {
        if (scale == 0) {
            setMaxX(max);
        } else {
            maxXAt[scale] = max;
        }
    }

    /** Double.MAX_VALUE while unset. */
    public double getMinXAt(int scale) {
        // Scale 0 reads the base renderer, so its value is whatever the base holds, not the array
        // sentinel.
        return scale == 0 ? getXAxisMin() : minXAt[scale];
    }

    /** -Double.MAX_VALUE while unset. */
    public double getMaxXAt(int scale) {
        return scale == 0 ? getXAxisMax() : maxXAt[scale];
    }

    /**
     * The setScaleX and getScaleX methods, and setAxisSpacing and setAxisValue below, are plain
     * aliases of the At methods and behave the same for every scale.
     */
    public void setScaleXMin(double min, int scale) {
        setMinXAt(min, scale);
    }

    public void setScaleXMax(double max, int scale) {
        setMaxXAt(max, scale);
    }

    public double getScaleXMin(int scale) {
        return getMinXAt(scale);
    }

    public double getScaleXMax(int scale) {
        return getMaxXAt(scale);
    }

    /** The left edge of the visible x range. */
    public void setAxisSpacing(double min) {
        setMinX(min);
    }

    public void setAxisSpacing(double min, int scale) {
        setMinXAt(min, scale);
    }

    /** The right edge of the visible x range. */
    public void setAxisValue(double max) {
        setMaxX(max);
    }

    public void setAxisValue(double max, int scale) {
        setMaxXAt(max, scale);
    }

    // --- y range ---

    public void setMinY(double min) {
        setYAxisMin(min, 0);
    }

    public void setMaxY(double max) {
        setYAxisMax(max, 0);
    }

    /** The top of the y range of the scale. */
    public void setZoom(double max, int scale) {
        setYAxisMax(max, scale);
    }

    /** The bottom of the y range of the scale. */
    public void setOffset(double min, int scale) {
        setYAxisMin(min, scale);
    }

    public void setScaleYMax(double max, int scale) {
        setYAxisMax(max, scale);
    }

    public void setScaleYMin(double min, int scale) {
        setYAxisMin(min, scale);
    }

    public void setSecondaryMax(double max, int scale) {
        setYAxisMax(max, scale);
    }

    public void setSecondaryMin(double min, int scale) {
        setYAxisMin(min, scale);
    }

    /** The y range of scale 0; NaN leaves that end to the data. */
    public void setValueRange(float high, float low) {
        // Clears the scale 0 range first, so an end passed as NaN does not keep a value from an
        // earlier call; for example, setValueRange(80, NaN) sets the top to 80 and leaves the
        // bottom to the data.
        resetYMaxMin(0);
        if (!Float.isNaN(high)) {
            setYAxisMax(high, 0);
        }
        if (!Float.isNaN(low)) {
            setYAxisMin(low, 0);
        }
    }

    public void resetSeries(int scale) {
        resetYMaxMin(scale);
    }

    /** Drops the y grid labels and range of the scale, so they are laid out again. */
    public void resetGrid(int scale) {
        // Calls this class's clearYTextLabels override, so the scale's value lines from addValue
        // are dropped too.
        clearYTextLabels(scale);
        resetYMaxMin(scale);
    }

    // --- labels and marks ---

    /** A label at x (a data index; markers sit just beside one). */
    public synchronized void addLabel(double x, TextLabel label) {
        // The key is the boxed x, so a second label at the same x replaces the first.
        textLabels.put(x, label);
    }

    /** The label at x, or an empty one. */
    public synchronized TextLabel getLabelAt(double x) {
        TextLabel label = textLabels.get(x);
        // The empty label is new on each miss and is not stored, so callers need no null check.
        return label != null ? label : new TextLabel();
    }

    /** The x positions that hold labels, in order. */
    public synchronized Double[] getXValues() {
        // A snapshot in ascending x; labels added later do not appear in it.
        return textLabels.keySet().toArray(new Double[0]);
    }

    public synchronized Map<Double, TextLabel> getTextLabels() {
        return new TreeMap<>(textLabels);
    }

    public synchronized void clearLabels() {
        textLabels.clear();
    }

    public void clearXTextLabels() {
        // Same as clearLabels: it clears only this class's label map, not anything held by the
        // base renderer.
        clearLabels();
    }

    public void markX(int x) {
        // Locks only markedX; reset takes this lock inside the object's own lock.
        synchronized (markedX) {
            markedX.add(x);
        }
    }

    public boolean isMarkedX(int x) {
        synchronized (markedX) {
            return markedX.contains(x);
        }
    }

    /** A value line with its label on the scale, e.g. the 70/50/30 levels of RSI. */
    public synchronized void addValue(double value, IndicatorStyle style, int scale) {
        // Rounds to thousandths, so values closer than 0.0005 share a key and the later style
        // wins; for example, 30.0004 and 30.0 both map to 30000. The value must stay within about
        // ±2.1 million for the rounded long to fit the int key.
        values.get(scale).put((int) Math.round(value * 1000), style);
    }

    /** Drops the y labels of the scale with its value lines. */
    @Override
    public synchronized void clearYTextLabels(int scale) {
        // The base labels are cleared first, then the value lines; a scale outside [0, scaleCount)
        // makes values.get throw IndexOutOfBoundsException after the base call.
        super.clearYTextLabels(scale);
        values.get(scale).clear();
    }

    /** The value lines of the scale: value (thousandths) to style. */
    public synchronized SparseArray<IndicatorStyle> getValues(int scale) {
        // A clone, so the caller can iterate without holding the lock; dividing a key by 1000
        // gives the value back.
        return values.get(scale).clone();
    }

    public synchronized void addVisibleXLabel(int x, IndicatorStyle style) {
        visibleXLabels.put(x, style);
    }

    public synchronized void clearVisibleXLabels() {
        visibleXLabels.clear();
    }

    public synchronized SparseArray<IndicatorStyle> getVisibleXLabels() {
        return visibleXLabels.clone();
    }

    public void setEdgeLabels(String first, String last) {
        firstEdgeLabel = first;
        lastEdgeLabel = last;
    }

    public String getFirstEdgeLabel() {
        return firstEdgeLabel;
    }

    public String getLastEdgeLabel() {
        return lastEdgeLabel;
    }

    /** Clears labels, marks and value lines, keeping colours and ranges. */
    public synchronized void reset() {
        // Series renderers are kept as well; only the four label and mark collections are emptied.
        textLabels.clear();
        synchronized (markedX) {
            markedX.clear();
        }
        for (SparseArray<IndicatorStyle> v : values) {
            v.clear();
        }
        visibleXLabels.clear();
    }

    public void removeAllSeriesRenderers() {
        // Always removes index 0, because each removal shifts the later renderers down; stepping
        // an index forward would skip every other one.
        while (getSeriesRendererCount() > 0) {
            removeSeriesRenderer(getSeriesRendererAt(0));
        }
    }

    // --- axes, grid and text ---

    public int[] getPadding() {
        // Returns the base renderer's margins; paddingPx is kept apart and does not change them.
        return getMargins();
    }

    public void setPaddingPx(int padding) {
        paddingPx = padding;
    }

    public void setAxisColor(int color) {
        setAxesColor(color);
    }

    public void setShowAxis(boolean show) {
        setShowAxes(show);
    }

    public void setShowYAxis(boolean show) {
        setShowYLabels(show);
    }

    public void setAxisVisible(boolean x, boolean y) {
        // The base renderer has one switch for both axes, so either flag being true shows both.
        setShowAxes(x || y);
    }

    public void setShowGrid(boolean show) {
        setShowGridX(show);
        setShowGridY(show);
    }

    public void setGridLineWidth(float width) {
        setGridWidth(width);
    }

    public void setGridLayer(int layer) {
        gridLayer = layer;
    }

    public void setShowLabels(boolean show) {
        setShowXLabels(show);
        setShowYLabels(show);
    }

    public void setLabelsVisible(boolean x, boolean y) {
        setShowXLabels(x);
        setShowYLabels(y);
    }

    public void setXLabelsVisible(boolean visible) {
        setShowXLabels(visible);
    }

    public void setYLabelsVisible(boolean visible) {
        setShowYLabels(visible);
    }

    public void setLabelsHidden(boolean hidden) {
        // Hiding turns x labels off and showing turns them on; y labels are left as they are.
        labelsHidden = hidden;
        setShowXLabels(!hidden);
    }

    /**
     * setLabelCount and setMaxLabels both set the x label count; setTickCount sets the y label
     * count.
     */
    public void setLabelCount(int count) {
        setXLabels(count);
    }

    public void setMaxLabels(int count) {
        setXLabels(count);
    }

    public void setTickCount(int count) {
        setYLabels(count);
    }

    public void setLabelMode(boolean on, int mode) {
        labelModeOn = on;
        labelMode = mode;
    }

    public void setLabelSpacing(float spacing) {
        labelSpacing = spacing;
    }

    /**
     * Sets the text alignment of the scale's y labels, while setRightLabelAlign sets which side
     * its y axis is drawn on.
     */
    public void setLeftLabelAlign(Paint.Align align, int scale) {
        setYLabelsAlign(align, scale);
    }

    public void setRightLabelAlign(Paint.Align align, int scale) {
        setYAxisAlign(align, scale);
    }

    public void setXRoundedLabels(boolean rounded) {
        xRoundedLabels = rounded;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public void setShowTickMarks(boolean show) {
        showTickMarks = show;
    }

    public void setTextSize(int size) {
        textSize = size;
        setLabelsTextSize(size);
    }

    public void setLegendTextSize(int size) {
        legendTextSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
        setXLabelsColor(color);
        // Colours the y labels of scales 0 to scaleCount - 1, along with the x labels set just
        // above.
        for (int i = 0; i < scaleCount; i++) {
            setYLabelsColor(i, color);
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setMarginColor(int index, int color) {
        marginColor = color;
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
    }

    public void setTitle(String title) {
        setChartTitle(title);
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    // --- series drawing ---

    public void setShowSeries(boolean show) {
        showSeries = show;
    }

    public boolean isShowSeries() {
        return showSeries;
    }

    public void setShowValues(boolean show) {
        showValues = show;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
        // The value is kept here and also passed to the base renderer as its bar spacing.
        setBarSpacing(spacing);
    }

    public void setPointSize(int size) {
        pointSize = size;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeScale(float scale) {
        strokeScale = scale;
    }

    public void setStepPercent(float percent) {
        stepPercent = percent;
    }

    public void setVolumeMode(boolean volumeMode) {
        this.volumeMode = volumeMode;
    }

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    /**
     * Alias of setAntiAlias; both write the same field.
     */
    public void setAntialiasing(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // --- interaction ---

    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        // The base renderer takes one flag, so zoom is on if either axis asks for it;
        // setPanEnabled does the same for panning.
        setZoomEnabled(x || y);
    }

    public void setPanEnabled(boolean x, boolean y) {
        setPanEnabled(x || y);
    }

    public void setTouchEnabled(boolean enabled) {
        // Touch only toggles panning; zoom keeps its own setting.
        setPanEnabled(enabled);
    }

    public void setZoomable(boolean zoomable) {
        setZoomEnabled(zoomable);
    }

    public void setZoomButtonsVisible(boolean visible) {
        // Showing the buttons turns zoom on, while hiding them leaves zoom as it was, because the
        // current isZoomEnabled value is ORed in.
        setZoomEnabled(visible || isZoomEnabled());
    }

    public void setZoomRate(float rate) {
        zoomRate = rate;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }
}
