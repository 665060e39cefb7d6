/*
 * Draws a single-series bar chart on top of ValleTroChart. The base constructor calls
 * buildGraphRenderer, buildSeriesRenderer and buildDataSeries in that order, and only then does
 * this class's constructor body turn on X conversion for series 0 and large-number simplification.
 * The renderer fixes the x range at 569.5 to 960.5 and skips 721 to 780, the same skip the line
 * chart uses. setYValue replaces the y data through the base class and then refits the y axis to
 * that data's extremes. The series itself picks up the new data only on the next
 * notifyDatasetChange, which calls updateDataSeries.
 */
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Paint;

import com.valletro.dzh.R;
import com.valletro.struc.ObservableDataSet;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ValleTroBarChart extends ValleTroChart
{
    /**
     * Guard that is true only while setYValue is scanning for extremes, so a nested setYValue call
     * during the scan skips its own rescaling; it is reset to false before setYValue returns.
     */
    private boolean bSetMax = false;

    public ValleTroBarChart(Context context, ObservableDataSet<?> xValue, ObservableDataSet<?> yValue)
    {
        super(context, xValue, yValue);
        // These calls must follow super, because series 0 and the renderer only exist once the
        // base constructor has run the build hooks.
        setSeriesConvert(true);
        setSimplifyLargeNumber(true);
    }

    @Override
    protected XYMultipleSeriesRenderer buildGraphRenderer(Context context)
    {
        XYMultipleSeriesRenderer graphRenderer = new XYMultipleSeriesRenderer(context);
        graphRenderer.setChartTitle("");
        graphRenderer.setXTitle("");
        graphRenderer.setYTitle("");
        graphRenderer.setAxesColor(context.getResources().getColor(R.color.graph_axes));
        graphRenderer.setXLabelsColor(context.getResources().getColor(R.color.graph_label_x));
        graphRenderer.setYLabelsColor(0, context.getResources().getColor(R.color.graph_label_y));
        graphRenderer.setYAxisAlign(Paint.Align.RIGHT, 0);
        graphRenderer.setYLabelsAlign(Paint.Align.LEFT, 0);
        graphRenderer.setLabelsTextSize(15);
        graphRenderer.setXLabels(0);
        graphRenderer.setYLabels(6);
        graphRenderer.setShowXLabels(false);
        graphRenderer.setShowYLabels(true);
        graphRenderer.setShowLegend(false);
        graphRenderer.setShowGridX(true);
        graphRenderer.setShowGridY(false);
        graphRenderer.setGridWidth(1);
        graphRenderer.setGridColor(context.getResources().getColor(R.color.graph_grid));
        graphRenderer.setAxesWidth(2);
        graphRenderer.setZoomEnabled(false);
        graphRenderer.setMoveEnabled(false);
        graphRenderer.setPanEnabled(false);
        graphRenderer.setMargins(new int[] { 20, 15, 0, 80 });   
        // Each bound sits half a unit outside the 570 and 960 bounds that the line chart uses for
        // its x axis.
        graphRenderer.setXAxisMin(569.5);
        graphRenderer.setXAxisMax(960.5);
        graphRenderer.setBarSpacing(0.5); 
        
        // Hides the x interval 721 to 780, matching the skip area of the line chart.
        graphRenderer.addSkipArea(721, 780);
        return graphRenderer;
    }

    @Override
    protected XYSeriesRenderer[] buildSeriesRenderer(Context context)
    {
        XYSeriesRenderer seriesRender = new XYSeriesRenderer();
        seriesRender.setColor(context.getResources().getColor(R.color.graph_bar));
        seriesRender.setDisplayChartValues(false);
        return new XYSeriesRenderer[] { seriesRender };
    }

    @Override
    protected XYSeries[] buildDataSeries(ObservableDataSet<?> xValue, ObservableDataSet<?> yValue)
    {
        XYSeries[] series = new XYSeries[] { new XYSeries("") };       
        updateDataSeries(series, xValue, yValue);      
        return series;
    }

    @Override
    protected GraphicalView buildGraphicalView(Context context, XYMultipleSeriesDataset seriesDataset,
            XYMultipleSeriesRenderer graphRenderer)
    {
        // The parameters are not used; the getters return the same dataset and renderer that the
        // base class passes in, so the result is the same.
        return ChartFactory.getBarChartView(context, getSeriesDataset(), getGraphRenderer(), BarChart.Type.DEFAULT);               
    }

    @Override
    protected void updateDataSeries(XYSeries[] dataSeries, ObservableDataSet<?> xValue, ObservableDataSet<?> yValue)
    {
        // Clearing first means the series holds only the data sets given here; called once while
        // building and again on every notifyDatasetChange.
        dataSeries[0].clear();
        dataSeries[0].setX(xValue);
        dataSeries[0].setY(yValue);
    }
    
    @Override
    public void setXValue(ObservableDataSet<?> xValue)
    {
        super.setXValue(xValue);
    }
    
    @Override
    public void setYValue(ObservableDataSet<?> yValue)
    {
        super.setYValue(yValue);
        
        // Rescales only when no scan is already in progress; the flag is cleared again at the end,
        // so each outer call rescales.
        if (!bSetMax)
        {
            bSetMax = true;
            // Starting max at the most negative double and min at the largest double lets the
            // first datum replace both.
            double max = -Double.MAX_VALUE, min = Double.MAX_VALUE, value;
            
            for (int i = yValue.getLength() - 1; i >= 0; i--)
            {
                value = yValue.getDatum2F(i);
                if (value > max) max = value;
                if (value < min) min = value;
            }
            
            // With no data the sentinels stay in place, so the axis bounds are left as they were.
            if (yValue.getLength() > 0)
            {
                // Pads by a tenth of a percent on each side: values 98, 100 and 105 give an axis
                // from 97.902 to 105.105.
                setYAxisMax(max * 1.001);
                setYAxisMin(min * 0.999);
            }
            
            bSetMax = false;
        }
    }    
}
