/*
 * Plots one intraday line against an x axis in minutes of the day, from 570 to 960 with 721 to 780
 * skipped, and fits the y axis to four price markers. setHigh, setLow, setLast and setPreClose
 * each store their value, write it into their label using mValueFormat, and widen the running mMin
 * and mMax. Each then calls updateYLabel, which re-adds the four labels and pads the axis by
 * mBufferSize. Colors and images come from light or dark resources, chosen by Util.THEME.
 * resetValue returns all markers and extremes to their unset values and clears the series.
 */
package org.achartengine.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.valletro.dzh.R;
import com.valletro.mwinner.Util;
import com.valletro.struc.ObservableDataSet;

import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYLabel;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ValleTroLineChart extends ValleTroChart
{
    /**
     * Minutes since midnight, as in addShiftXArea: 9 * 60 + 30 = 570 and 16 * 60 = 960.
     */
    private final long START_TIME = 570;    //570 means 9:30
    private final long END_TIME   = 960;    //960 means 16:00
    
    protected XYLabel mPreCloseLabel;
    protected XYLabel mHighLabel;
    protected XYLabel mLowLabel;
    protected XYLabel mLastLabel;

    /**
     * Fraction of the value range added above the top and below the bottom of the y axis.
     */
    protected double mBufferSize;

    /**
     * Stays 0 until setPreClose is called, and a non-positive value never widens the extremes.
     */
    private double mPreClose = 0; // previous close
    private double mHigh = -Double.MAX_VALUE;
    private double mLow = Double.MAX_VALUE;
    private double mLast = 0; // current value

    /**
     * Pattern passed to the util formatter for every label text; a change applies only to values
     * set afterwards.
     */
    private String mValueFormat = "#,##0";
    
    /**
     * Running extremes over every marker value set so far; they only widen until resetValue, and
     * the sentinels mean nothing has been set yet.
     */
    private double mMax = -Double.MAX_VALUE;
    private double mMin = Double.MAX_VALUE;

    public ValleTroLineChart(Context context, ObservableDataSet<?> xValue, ObservableDataSet<?> yValue)
    {
        super(context, xValue, yValue);
        
        mBufferSize = 0.05;     // means 5%
        setSeriesConvert(true);
        // Runs after super, so the renderer already exists; buildYLabel creates the label objects
        // that the value setters write into.
        addXLabel(context, getGraphRenderer());
        buildYLabel(context);
    }

    public String getValueFormat()
    {
        return mValueFormat;
    }

    public void setValueFormat(String valueFormat)
    {
        mValueFormat = valueFormat;
    }

    protected void buildYLabel(Context context)
    {
        Resources rc = context.getResources();;
        int color_prev, color_high_low;
        // Util.THEME 0 selects the light resources, and any other value selects the dark ones.
        if (Util.THEME == 0)
        {
            color_prev = rc.getColor(R.color.graph_pre_close_line);
            color_high_low = rc.getColor(R.color.graph_high_low_line);
        }
        else
        {
            color_prev = rc.getColor(R.color.graph_pre_close_line_dark);
            color_high_low = rc.getColor(R.color.graph_high_low_line_dark);
        }
        
        int previousD, highD, lowD, lastD;

        if (Util.THEME == 0)
        {
            previousD = R.drawable.previous;
            highD = R.drawable.high;
            lowD = R.drawable.low;
            lastD = R.drawable.last;
        }
        else
        {
            previousD = R.drawable.previous_dark;
            highD = R.drawable.high_dark;
            lowD = R.drawable.low_dark;
            lastD = R.drawable.last_dark;
        }
        
        // Previous close draws a dashed grid line, high and low draw solid lines in a shared
        // color, and last draws no line.
        mPreCloseLabel = new XYLabel(context).setTextXOffset(8).setTextYOffset(0).setImage(rc.getDrawable(previousD))
                .setImageYOffset(-12).setShowGrid(true).setGridColor(color_prev).setGridStyle(BasicStroke.DASHED);
        mHighLabel = new XYLabel(context).setTextXOffset(8).setTextYOffset(-6).setImage(rc.getDrawable(highD))
                .setImageYOffset(-13).setShowGrid(true).setGridColor(color_high_low);
        mLowLabel = new XYLabel(context).setTextXOffset(8).setTextYOffset(5).setImage(rc.getDrawable(lowD))
                .setImageYOffset(-1).setShowGrid(true).setGridColor(color_high_low);
        mLastLabel = new XYLabel(context).setTextXOffset(8).setTextYOffset(-1).setImage(rc.getDrawable(lastD))
                .setImageYOffset(-11);
    }
    
    public void addShiftXArea(Calendar start, Calendar end)
    {
        // Converts each calendar to minutes of the day, e.g. 12:01 gives 12 * 60 + 1 = 721 and
        // 13:00 gives 780, matching the skip area set in buildGraphRenderer.
        getGraphRenderer().addSkipArea(start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE),
                end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE));
    }

    public void setHigh(double value)
    {
        setHigh(value, 0);
    }

    public void setHigh(double value, int scale)
    {
        mHigh = value;
        mHighLabel.setText(org.achartengine.util.Util.getFormatString(value, mValueFormat));
        // A high raises only the upper extreme; setLow lowers only the lower one.
        mMax = Math.max(value, mMax);
        updateYLabel(scale);
    }

    public void setLast(double value)
    {
        setLast(value, 0);       
    }

    public void setLast(double value, int scale)
    {
        mLast = value;
        mLastLabel.setText(org.achartengine.util.Util.getFormatString(value, mValueFormat));
        // The last value can fall outside both high and low, so it widens both extremes.
        mMin = Math.min(mMin, value);
        mMax = Math.max(value, mMax);
        updateYLabel(scale);
    }

    public void setLow(double value)
    {
        setLow(value, 0);
    }

    public void setLow(double value, int scale)
    {
        mLow = value;
        mLowLabel.setText(org.achartengine.util.Util.getFormatString(value, mValueFormat));
        mMin = Math.min(mMin, value);
        updateYLabel(scale);
    }

    public void setPreClose(double value)
    {
        setPreClose(value, 0);
    }    
    
    public void setPreClose(double value, int scale)
    {
        mPreClose = value;
        mPreCloseLabel.setText(org.achartengine.util.Util.getFormatString(value, mValueFormat));
        // Skipping non-positive values keeps an unset 0 from dragging the axis down to zero.
        if (value > 0)
        {
            mMin = Math.min(mMin, value);
            mMax = Math.max(value, mMax);
        }
        updateYLabel(scale);
    }

    protected void addXLabel(Context context, XYMultipleSeriesRenderer renderer)
    {
        // The start label is shifted right by 8 and the end label left by 8, each toward the
        // inside of the plot.
        renderer.addXLabel(START_TIME, new XYLabel(context).setText("09:30").setTextXOffset(8));
        int color;
        if (Util.THEME == 0)
        {
            color = context.getResources().getColor(R.color.graph_mid_day_line);
        }
        else
        {
            color = context.getResources().getColor(R.color.graph_mid_day_line_dark);
        }
        // mid-day line, placed right after the skipped lunch break
        renderer.addXLabel(781,
                new XYLabel(context).setText("12:00").setShowGrid(true).setGridColor(color).setGridStyle(BasicStroke.DASHED));
        renderer.addXLabel(END_TIME, new XYLabel(context).setText("16:00").setTextXOffset(-8));
    }
    
    protected void updateYLabel(int scale)
    {
        // Labels are rebuilt from scratch on every update, so each marker appears once at its
        // current value.
        getGraphRenderer().clearYTextLabels(scale);
        addYLabel(mLow, mLowLabel, scale);
        addYLabel(mHigh, mHighLabel, scale);
        addYLabel(mLast, mLastLabel, scale);
        addYLabel(mPreClose, mPreCloseLabel, scale);
        
        // Both extremes must have been set at least once before the axis can be fitted.
        if (mMin == Double.MAX_VALUE || mMax == -Double.MAX_VALUE)
        {
            return;
        }
        double scaler = mMax - mMin;
        // With a single distinct value the range is 0, so the value itself sets the padding: a
        // flat 100 gives an axis from 95 to 105.
        if (scaler == 0) scaler = mMax;
        
        // For example, min 98 and max 102 give a range of 4, a padding of 0.2, and an axis from
        // 97.8 to 102.2.
        setYAxisMax(mMax + mBufferSize * scaler);
        setYAxisMin(mMin - mBufferSize * scaler);
    }
    
	@Override
	protected XYSeries[] buildDataSeries(ObservableDataSet<?> xValue, ObservableDataSet<?> yValue)
	{
        XYSeries[] series = new XYSeries[] { new XYSeries("") };
        updateDataSeries(series, xValue, yValue);

        return series;
	}

	@Override
	protected GraphicalView buildGraphicalView(Context context,
			XYMultipleSeriesDataset seriesDataset,
			XYMultipleSeriesRenderer graphRenderer)
	{
		return ChartFactory.getLineChartView(context, seriesDataset, graphRenderer);
	}

	@Override
	protected XYMultipleSeriesRenderer buildGraphRenderer(Context context)
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(context);
        renderer.setChartTitle("");
        renderer.setXTitle("");
        renderer.setYTitle("");
        if (Util.THEME == 0)
        {
            renderer.setAxesColor(context.getResources().getColor(R.color.graph_axes));
            renderer.setXLabelsColor(context.getResources().getColor(R.color.graph_label_x));
            renderer.setYLabelsColor(0, context.getResources().getColor(R.color.graph_label_y));
            renderer.setGridColor(context.getResources().getColor(R.color.graph_grid));
        }
        else
        {
            renderer.setAxesColor(context.getResources().getColor(R.color.graph_axes_dark));
            renderer.setXLabelsColor(context.getResources().getColor(R.color.graph_label_x_dark));
            renderer.setYLabelsColor(0, context.getResources().getColor(R.color.graph_label_y_dark));
            renderer.setGridColor(context.getResources().getColor(R.color.graph_grid_dark));
        }
        
        renderer.setYAxisAlign(Paint.Align.RIGHT, 0);
        renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
        renderer.setLabelsTextSize(12);
        renderer.setLabelsXTextSize(context.getResources().getDimensionPixelSize(R.dimen.valletro_chart_label_x_text_size));
        renderer.setYLabels(5);
        renderer.setXLabels(3);
        renderer.setLegendHeight(0);
        renderer.setAxisTitleTextSize(8);  // x-axis, y-axis title text size
        renderer.setShowLegend(false);
        renderer.setShowXLabels(false);
        renderer.setShowYLabels(false);
        renderer.setShowExtraXLabels(true);
        renderer.setShowExtraYLabels(true);
        renderer.setShowGridX(true);
        renderer.setShowGridY(false);
        renderer.setGridWidth(1.0f);
        renderer.setAxesWidth(2.0f);     
        renderer.setZoomEnabled(false);
        renderer.setMoveEnabled(false);
        renderer.setPanEnabled(false);
        // The 50-pixel right margin sits on the same side as the right-aligned y axis.
        renderer.setMargins(new int[] { 20, 15, 15, 50 });        
        renderer.setXAxisMin(START_TIME);
        renderer.setXAxisMax(END_TIME);      
        renderer.addSkipArea(721, 780); // 721 for 12PM and 780 for 13PM
        return renderer;
	}

	@Override
	protected XYSeriesRenderer[] buildSeriesRenderer(Context context)
	{
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setPointStyle(PointStyle.POINT);
        seriesRenderer.setFillBelowLine(true);
        seriesRenderer.setGradientEnabled(true);
        
        if (Util.THEME == 0)
        {
            seriesRenderer.setColor(context.getResources().getColor(R.color.graph_line));
            seriesRenderer.setGradientStart(0, context.getResources().getColor(R.color.graph_fill_start));
            seriesRenderer.setGradientStop(0, context.getResources().getColor(R.color.graph_fill_end));
        }
        else
        {
            seriesRenderer.setColor(context.getResources().getColor(R.color.graph_line_dark));
            seriesRenderer.setGradientStart(0, context.getResources().getColor(R.color.graph_fill_start_dark));
            seriesRenderer.setGradientStop(0, context.getResources().getColor(R.color.graph_fill_end_dark));
        }
        
        seriesRenderer.setDrawLastPoint(true);
        seriesRenderer.setStroke(BasicStroke.SOLID);
        seriesRenderer.setLineWidth(1.0f);

        return new XYSeriesRenderer[] { seriesRenderer };
	}

	@Override
	protected synchronized void updateDataSeries(XYSeries[] series,
			ObservableDataSet<?> xValue, ObservableDataSet<?> yValue)
	{	    
        // Clearing before rebinding leaves the series with exactly the two given data sets.
        series[0].clear();
        series[0].setX(xValue);
        series[0].setY(yValue);
	}
	
    @Override
    public void resetValue()
    {
        // After these sentinels, updateYLabel leaves the axis bounds alone until a new marker
        // value arrives.
        mMax = -Double.MAX_VALUE;
        mMin = Double.MAX_VALUE;
        mHigh = -Double.MAX_VALUE;
        mLow = Double.MAX_VALUE;
        mPreClose = 0;
        mLast = 0;
        // super is required: resetValue(int) is overridden to call back into resetValue(), so an
        // unqualified call would recurse forever.
        super.resetValue(0);
    }
	
    @Override
    public void resetValue(int scale)
    {
        // The scale argument is ignored, and scale 0 with series 0 is always what gets reset.
        resetValue();
    }
}
