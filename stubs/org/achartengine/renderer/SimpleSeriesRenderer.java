// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Plain getters and setters for one series' color (blue by default), stroke (solid by default),
 * value labels and a gradient set as start and stop value-color pairs.
 */
public class SimpleSeriesRenderer implements Serializable {
    private int mColor = Color.BLUE;
    private BasicStroke mStroke = BasicStroke.SOLID;
    private boolean mDisplayChartValues;
    private boolean mGradientEnabled;
    private double mGradientStartValue;
    private int mGradientStartColor;
    private double mGradientStopValue;
    private int mGradientStopColor;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public BasicStroke getStroke() {
        return mStroke;
    }

    public void setStroke(BasicStroke stroke) {
        mStroke = stroke;
    }

    public boolean isDisplayChartValues() {
        return mDisplayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public boolean isGradientEnabled() {
        return mGradientEnabled;
    }

    public void setGradientEnabled(boolean enabled) {
        mGradientEnabled = enabled;
    }

    public double getGradientStartValue() {
        return mGradientStartValue;
    }

    public int getGradientStartColor() {
        return mGradientStartColor;
    }

    public void setGradientStart(double start, int color) {
        mGradientStartValue = start;
        mGradientStartColor = color;
    }

    public double getGradientStopValue() {
        return mGradientStopValue;
    }

    public int getGradientStopColor() {
        return mGradientStopColor;
    }

    public void setGradientStop(double stop, int color) {
        mGradientStopValue = stop;
        mGradientStopColor = color;
    }
}
