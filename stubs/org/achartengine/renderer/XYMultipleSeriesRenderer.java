// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): the settings of an x/y chart, with the fork's extra axis labels (value to
// XYLabel, per scale) and skipped x ranges.
package org.achartengine.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import org.achartengine.model.XYLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer implements Serializable {
    private static final int SCALES = 4;

    private final transient Context mContext;
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<>();
    private String mChartTitle = "";
    private String mXTitle = "";
    /**
     * The y titles start null in this stub, so getYTitle gives null until setYTitle is called;
     * AChartEngine fills each scale's y title with an empty string.
     */
    private final String[] mYTitle = new String[SCALES];
    private int mAxesColor = Color.LTGRAY;
    private float mAxesWidth = 1;
    private float mAxisTitleTextSize = 12;
    private int mGridColor = Color.argb(75, 200, 200, 200);
    private float mGridWidth = 1;
    private float mLabelsTextSize = 10;
    private float mLabelsXTextSize = 10;
    private float mLabelsYTextSize = 10;
    private int mLegendHeight;
    private int[] mMargins = new int[] { 20, 30, 10, 20 };
    private boolean mZoomEnabled = true;
    private boolean mPanEnabled = true;
    private boolean mMoveEnabled = true;
    private boolean mShowAxes = true;
    private boolean mShowLegend = true;
    private boolean mShowXLabels = true;
    private boolean mShowYLabels = true;
    private boolean mShowExtraXLabels = true;
    private boolean mShowExtraYLabels = true;
    private boolean mShowGridX;
    private boolean mShowGridY;
    private boolean mSimplifyLargeNumber;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private int mXStep = 1;
    private int mXLabelsColor = Color.LTGRAY;
    private final int[] mYLabelsColor = new int[] { Color.LTGRAY, Color.LTGRAY, Color.LTGRAY, Color.LTGRAY };
    private final Align[] mYAxisAlign = new Align[] { Align.LEFT, Align.LEFT, Align.LEFT, Align.LEFT };
    private final Align[] mYLabelsAlign = new Align[] { Align.CENTER, Align.CENTER, Align.CENTER, Align.CENTER };
    private double mXMin = Double.MAX_VALUE;
    private double mXMax = -Double.MAX_VALUE;
    private final double[] mYMin = new double[SCALES];
    private final double[] mYMax = new double[SCALES];
    private double mBarSpacing;
    private final Map<Double, XYLabel> mXLabelMap = new TreeMap<>();
    private final List<Map<Double, XYLabel>> mYLabelMaps = new ArrayList<>();
    private final List<double[]> mSkipAreas = new ArrayList<>();

    public XYMultipleSeriesRenderer(Context context) {
        mContext = context;
        for (int i = 0; i < SCALES; i++) {
            mYLabelMaps.add(new TreeMap<>());
            mYMin[i] = Double.MAX_VALUE;
            mYMax[i] = -Double.MAX_VALUE;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.remove(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    // --- the fork's labels and skipped ranges ---

    public synchronized void addXLabel(double x, XYLabel label) {
        mXLabelMap.put(x, label);
    }

    public synchronized void clearXLabels() {
        mXLabelMap.clear();
    }

    public synchronized Map<Double, XYLabel> getXLabelMap() {
        return new TreeMap<>(mXLabelMap);
    }

    public synchronized void addYLabel(double y, XYLabel label, int scale) {
        mYLabelMaps.get(scale).put(y, label);
    }

    public synchronized Map<Double, XYLabel> getYLabelMap(int scale) {
        return new TreeMap<>(mYLabelMaps.get(scale));
    }

    public synchronized void clearYTextLabels(int scale) {
        mYLabelMaps.get(scale).clear();
    }

    /** Leaves the x range from start to end out of the axis (e.g. the lunch break). */
    public synchronized void addSkipArea(double start, double end) {
        mSkipAreas.add(new double[] { Math.min(start, end), Math.max(start, end) });
    }

    public synchronized void clearSkipAreas() {
        mSkipAreas.clear();
    }

    public synchronized List<double[]> getSkipAreas() {
        return new ArrayList<>(mSkipAreas);
    }

    public void resetYMaxMin(int scale) {
        mYMin[scale] = Double.MAX_VALUE;
        mYMax[scale] = -Double.MAX_VALUE;
    }

    // --- plain settings ---

    public String getChartTitle() { return mChartTitle; }
    public void setChartTitle(String title) { mChartTitle = title; }
    public String getXTitle() { return mXTitle; }
    public void setXTitle(String title) { mXTitle = title; }
    public String getYTitle() { return mYTitle[0]; }
    public void setYTitle(String title) { mYTitle[0] = title; }
    public int getAxesColor() { return mAxesColor; }
    public void setAxesColor(int color) { mAxesColor = color; }
    public float getAxesWidth() { return mAxesWidth; }
    public void setAxesWidth(float width) { mAxesWidth = width; }
    public float getAxisTitleTextSize() { return mAxisTitleTextSize; }
    public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }
    public int getGridColor() { return mGridColor; }
    public void setGridColor(int color) { mGridColor = color; }
    public float getGridWidth() { return mGridWidth; }
    public void setGridWidth(float width) { mGridWidth = width; }
    public float getLabelsTextSize() { return mLabelsTextSize; }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
        mLabelsXTextSize = size;
        mLabelsYTextSize = size;
    }

    public float getLabelsXTextSize() { return mLabelsXTextSize; }
    public void setLabelsXTextSize(float size) { mLabelsXTextSize = size; }
    public float getLabelsYTextSize() { return mLabelsYTextSize; }
    public void setLabelsYTextSize(float size) { mLabelsYTextSize = size; }
    public int getLegendHeight() { return mLegendHeight; }
    public void setLegendHeight(int height) { mLegendHeight = height; }
    public int[] getMargins() { return mMargins; }
    public void setMargins(int[] margins) { mMargins = margins; }
    public boolean isZoomEnabled() { return mZoomEnabled; }
    public void setZoomEnabled(boolean enabled) { mZoomEnabled = enabled; }
    public boolean isPanEnabled() { return mPanEnabled; }
    public void setPanEnabled(boolean enabled) { mPanEnabled = enabled; }
    public boolean isMoveEnabled() { return mMoveEnabled; }
    public void setMoveEnabled(boolean enabled) { mMoveEnabled = enabled; }
    public boolean isShowAxes() { return mShowAxes; }
    public void setShowAxes(boolean show) { mShowAxes = show; }
    public boolean isShowLegend() { return mShowLegend; }
    public void setShowLegend(boolean show) { mShowLegend = show; }
    public boolean isShowXLabels() { return mShowXLabels; }
    public void setShowXLabels(boolean show) { mShowXLabels = show; }
    public boolean isShowYLabels() { return mShowYLabels; }
    public void setShowYLabels(boolean show) { mShowYLabels = show; }
    public boolean isShowExtraXLabels() { return mShowExtraXLabels; }
    public void setShowExtraXLabels(boolean show) { mShowExtraXLabels = show; }
    public boolean isShowExtraYLabels() { return mShowExtraYLabels; }
    public void setShowExtraYLabels(boolean show) { mShowExtraYLabels = show; }
    public boolean isShowGridX() { return mShowGridX; }
    public void setShowGridX(boolean show) { mShowGridX = show; }
    public boolean isShowGridY() { return mShowGridY; }
    public void setShowGridY(boolean show) { mShowGridY = show; }
    public boolean isSimplifyLargeNumber() { return mSimplifyLargeNumber; }
    public void setSimplifyLargeNumber(boolean simplify) { mSimplifyLargeNumber = simplify; }
    public int getXLabels() { return mXLabels; }
    public void setXLabels(int count) { mXLabels = count; }
    public int getYLabels() { return mYLabels; }
    public void setYLabels(int count) { mYLabels = count; }
    public int getXStep() { return mXStep; }
    public void setXStep(int step) { mXStep = Math.max(1, step); }
    public int getXLabelsColor() { return mXLabelsColor; }
    public void setXLabelsColor(int color) { mXLabelsColor = color; }
    public int getYLabelsColor(int scale) { return mYLabelsColor[scale]; }
    public void setYLabelsColor(int scale, int color) { mYLabelsColor[scale] = color; }
    public Align getYAxisAlign(int scale) { return mYAxisAlign[scale]; }
    public void setYAxisAlign(Align align, int scale) { mYAxisAlign[scale] = align; }
    public Align getYLabelsAlign(int scale) { return mYLabelsAlign[scale]; }
    public void setYLabelsAlign(Align align, int scale) { mYLabelsAlign[scale] = align; }
    public double getXAxisMin() { return mXMin; }
    public void setXAxisMin(double min) { mXMin = min; }
    public double getXAxisMax() { return mXMax; }
    public void setXAxisMax(double max) { mXMax = max; }
    public boolean isMinXSet() { return mXMin != Double.MAX_VALUE; }
    public boolean isMaxXSet() { return mXMax != -Double.MAX_VALUE; }
    public double getYAxisMin(int scale) { return mYMin[scale]; }
    public void setYAxisMin(double min, int scale) { mYMin[scale] = min; }
    public double getYAxisMax(int scale) { return mYMax[scale]; }
    public void setYAxisMax(double max, int scale) { mYMax[scale] = max; }
    public boolean isMinYSet(int scale) { return mYMin[scale] != Double.MAX_VALUE; }
    public boolean isMaxYSet(int scale) { return mYMax[scale] != -Double.MAX_VALUE; }
    public double getBarSpacing() { return mBarSpacing; }
    public void setBarSpacing(double spacing) { mBarSpacing = spacing; }
}
