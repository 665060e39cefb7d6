/*
 * Holds one AChartEngine renderer and dataset and lets subclasses decide what goes into them
 * through five abstract hooks. The constructor runs the three build hooks, requires series and
 * series renderers in equal numbers, and registers them pairwise. genGraphicalView asks the
 * subclass for a view and keeps it. notifyDatasetChange pushes the held x and y data sets into the
 * series through updateDataSeries and repaints that view if one exists. setXValue and setYValue
 * only swap the held references. The other public methods forward styling and axis settings to the
 * renderer, with scale defaulting to 0.
 */
package org.achartengine.chart;

import android.content.Context;

import com.valletro.struc.ObservableDataSet;

import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYLabel;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class ValleTroChart
{
    /**
     * Simple name of the runtime subclass, so each chart type gets its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    private XYMultipleSeriesRenderer mGraphRenderer;
    private XYMultipleSeriesDataset mSeriesDataset;
    private XYSeriesRenderer[] mSeriesRenderer;
    private XYSeries[] mDataSeries;
    /**
     * Number of series and renderers, fixed at construction; scale arguments that index
     * mDataSeries must stay below it.
     */
    private int mSeriesCount;

    /**
     * Stays null until genGraphicalView is called, and notifyDatasetChange skips the repaint until
     * then.
     */
    private GraphicalView mGraph;
    
    /**
     * The data sets last handed in; updateDataSeries reads them only when notifyDatasetChange
     * runs.
     */
    private ObservableDataSet<?> mXValue;
    private ObservableDataSet<?> mYValue;

    protected ValleTroChart(Context context, ObservableDataSet<?> xValue, ObservableDataSet<?> yValue)
    {
        // The length comparison runs only when both data sets are non-null.
        if (xValue != null && yValue != null && yValue.getLength() != xValue.getLength()) try
        {
            throw new IllegalArgumentException("size of data is different");
        }
        catch (IllegalArgumentException e)
        {
            // a size mismatch is tolerated
        }

        mXValue = xValue;
        mYValue = yValue;

        // These hooks run inside the base constructor, before the subclass's field initializers,
        // so an implementation may rely only on its arguments and the context.
        mGraphRenderer = buildGraphRenderer(context);

        mSeriesDataset = new XYMultipleSeriesDataset();

        mSeriesRenderer = buildSeriesRenderer(context);

        // Receives the constructor arguments as given, which may be null.
        mDataSeries = buildDataSeries(xValue, yValue);

        // AChartEngine pairs each series with the renderer at the same index, so the two arrays
        // must be the same length.
        if (mDataSeries.length != mSeriesRenderer.length)
        {
            throw new IllegalArgumentException("series count not match");
        }

        mSeriesCount = mDataSeries.length;

        for (int i = 0; i < mSeriesCount; i++)
        {
            mGraphRenderer.addSeriesRenderer(mSeriesRenderer[i]);
        }

        for (int i = 0; i < mSeriesCount; i++)
        {
            mSeriesDataset.addSeries(mDataSeries[i]);
        }
    }

    /**
     * add a point into x axis label
     * 
     * @param x
     * @param label
     */
    public void addXLabel(Calendar x, XYLabel label)
    {
        // Places the label at the calendar's epoch-millisecond value, so it only lines up with
        // series whose x values use that unit.
        mGraphRenderer.addXLabel(x.getTimeInMillis(), label);
    }

    /**
     * add a point into y axis label
     * 
     * @param y
     * @param label
     */
    public void addYLabel(double y, XYLabel label)
    {
        addYLabel(y, label, 0);
    }

    public void addYLabel(double y, XYLabel label, int scale)
    {
        // A null label is ignored instead of being passed to the renderer.
        if (label != null)
        {
            mGraphRenderer.addYLabel(y, label, scale);
        }
    }

    /**
     * Clear all y axis label
     */
    public void clearYLabels()
    {
        clearYLabels(0);
    }

    public void clearYLabels(int scale)
    {
        mGraphRenderer.clearYTextLabels(scale);
    }

    public final GraphicalView genGraphicalView(Context context)
    {
        // Each call builds a new view and replaces the stored one, so later repaints go only to
        // the most recent view.
        mGraph = buildGraphicalView(context, mSeriesDataset, mGraphRenderer);
        return mGraph;
    }

    public XYSeries[] getDataSeries()
    {
        return mDataSeries;
    }

    public GraphicalView getGraph()
    {
        return mGraph;
    }

    public XYMultipleSeriesRenderer getGraphRenderer()
    {
        return mGraphRenderer;
    }

    public XYMultipleSeriesDataset getSeriesDataset()
    {
        return mSeriesDataset;
    }

    public XYSeriesRenderer[] getSeriesRenderer()
    {
        return mSeriesRenderer;
    }

    /**
     * Synchronized with setXValue and setYValue, so a reference swap cannot interleave with
     * pushing the data into the series.
     */
    public synchronized void notifyDatasetChange()
    {
        updateDataSeries(mDataSeries, mXValue, mYValue);
        if (mGraph != null) mGraph.repaint();
    }

    /**
     * set axes color
     * 
     * @param color
     */
    public void setAxesColor(int color)
    {
        mGraphRenderer.setAxesColor(color);
    }

    /**
     * set axes width
     * 
     * @param pixel
     */
    public void setAxesWidth(int pixel)
    {
        mGraphRenderer.setAxesWidth(pixel);
    }

    /**
     * set grid color
     * 
     * @param color
     */
    public void setGridColor(int color)
    {
        mGraphRenderer.setGridColor(color);
    }

    /**
     * set grid width
     * 
     * @param pixel
     */
    public void setGridWidth(int pixel)
    {
        mGraphRenderer.setGridWidth(pixel);
    }

    /**
     * set y axis grid count
     * 
     * @param yGridCount
     */
    public void setGridYCount(int yGridCount)
    {
        mGraphRenderer.setYLabels(yGridCount);
    }

    /**
     * set x axis text size
     * 
     * @param textSize
     */
    public void setLabelsXTextSize(int textSize)
    {
        mGraphRenderer.setLabelsXTextSize(textSize);
    }

    /**
     * set Y axis text size
     * 
     * @param textSize
     */
    public void setLabelsYTextSize(int textSize)
    {
        mGraphRenderer.setLabelsYTextSize(textSize);
    }
    
    
    public void setAxisTitleTextSize(float sizePx)
    {
    	mGraphRenderer.setAxisTitleTextSize(sizePx);
    }

    /**
     * set labels text size
     * 
     * @param textSize
     */
    @Deprecated
    public void setLabelsTextSize(int textSize)
    {
        mGraphRenderer.setLabelsTextSize(textSize);
    }

    /**
     * Set margin
     * 
     * @param margins four margin values
     */
    public void setMargins(int[] margins)
    {
        // The renderer takes the margins in AChartEngine's order: top, left, bottom, right.
        if (margins.length != 4) throw new IllegalArgumentException("margins must have length : 4");
        mGraphRenderer.setMargins(margins);
    }

    /**
     * Get margin
     * 
     * @return the four margin values
     */
    public int[] getMargins()
    {
        return (mGraphRenderer.getMargins());
    }

    /**
     * Set the amount of space reserved for the legend at the bottom of the
     * chart.
     * 
     * @param height the amount of space reserved for the legend
     */
    public void setLegendHeight(int height)
    {
        mGraphRenderer.setLegendHeight(height);
    }

    /**
     * Set x axis maximum
     * 
     * @param xMax
     */
    public void setXAxisMax(double xMax)
    {
        mGraphRenderer.setXAxisMax(xMax);
    }

    /**
     * Set x axis minimum
     * 
     * @param xMin
     */
    public void setXAxisMin(double xMin)
    {
        mGraphRenderer.setXAxisMin(xMin);
    }

    /**
     * Set x label color
     * 
     * @param color
     */
    public void setXLabelsColor(int color)
    {
        mGraphRenderer.setXLabelsColor(color);
    }

    /**
     * @param xValue
     */
    public synchronized void setXValue(ObservableDataSet<?> xValue)
    {
        mXValue = xValue;
    }

    /**
     * Set y axis maximum
     * 
     * @param yMax
     */
    public void setYAxisMax(double yMax)
    {
        setYAxisMax(yMax, 0);
    }

    public void setYAxisMax(double yMax, int scale)
    {
        mGraphRenderer.setYAxisMax(yMax, scale);
    }

    /**
     * Set y axis minimum
     * 
     * @param yMin
     */
    public void setYAxisMin(double yMin)
    {
        setYAxisMin(yMin, 0);
    }

    public void setYAxisMin(double yMin, int scale)
    {
        mGraphRenderer.setYAxisMin(yMin, scale);
    }

    /**
     * Set y label color
     * 
     * @param color
     */
    public void setYLabelsColor(int color)
    {
        setYLabelsColor(0, color);
    }

    public void setYLabelsColor(int scale, int color)
    {
        mGraphRenderer.setYLabelsColor(scale, color);
    }

    /**
     * @param yValue
     */
    public synchronized void setYValue(ObservableDataSet<?> yValue)
    {
        mYValue = yValue;
    }

    public void setSeriesConvert(boolean b)
    {
        setSeriesConvert(b, 0);
    }

    public void setShowAxes(boolean show)
    {
        mGraphRenderer.setShowAxes(show);
    }

    public void setSeriesConvert(boolean b, int scale)
    {
        // Here scale indexes the series array, so it must be between 0 and the series count minus
        // 1, or the array access throws.
        mDataSeries[scale].setConvertX(b);
    }

    public void setSimplifyLargeNumber(boolean simplifyLargeNumber)
    {
        mGraphRenderer.setSimplifyLargeNumber(simplifyLargeNumber);
    }

    /**
     * @param xStep
     */
    public void setXStep(int xStep)
    {
        mGraphRenderer.setXStep(xStep);
    }
    
    public void setDelayTime(int time)
    {
        setDelayTime(time, 0); 
    }
    
    public void setDelayTime(int time, int scale)
    {
        // Like setSeriesConvert, scale selects a series here, not a renderer scale.
        mDataSeries[scale].setDelayTime(time); 
    }
    
    public void setShowExtraXLabels(boolean show)
    {
        mGraphRenderer.setShowExtraXLabels(show);
    }
    
    public void resetValue()
    {
        resetValue(0);
    }
    
    /**
     * scale serves both as the renderer's y-scale index and as the series index, which line up
     * only when series i is drawn on scale i.
     */
    public void resetValue(int scale)
    {
        getGraphRenderer().resetYMaxMin(scale);
        mDataSeries[scale].clear();
    }

    /**
     * Must return as many series as buildSeriesRenderer returns renderers, or the constructor
     * throws.
     */
    protected abstract XYSeries[] buildDataSeries(ObservableDataSet<?> xValue, ObservableDataSet<?> yValue);

    /**
     * Called from genGraphicalView with this chart's dataset and renderer.
     */
    protected abstract GraphicalView buildGraphicalView(Context context, XYMultipleSeriesDataset seriesDataSet,
            XYMultipleSeriesRenderer multipleSeriesRenderer);

    protected abstract XYMultipleSeriesRenderer buildGraphRenderer(Context context);

    protected abstract XYSeriesRenderer[] buildSeriesRenderer(Context context);

    /**
     * Called during building and from notifyDatasetChange with the currently held data sets.
     */
    protected abstract void updateDataSeries(XYSeries[] dataSeries, ObservableDataSet<?> xValue, ObservableDataSet<?> yValue);   
}
