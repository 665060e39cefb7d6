/*
 * Holds a chart's renderer, dataset and series and wires them together. The constructor reads the
 * time and close value sets from the info and asks the subclass hooks for a renderer, series
 * renderers and series. It requires the two arrays to match in length and registers each pair. The
 * view is built later by createView, and refresh pushes the current value sets into the series
 * through applySeries and repaints that view. The remaining setters pass styling and axis bounds
 * on to the renderer or to one series.
 */
package chart.timeline;

import android.content.Context;

import chart.model.ChartDataset;
import chart.model.ChartLabel;
import chart.model.ChartSeries;
import chart.renderer.LineSeriesRenderer;
import chart.renderer.TimeChartRenderer;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;

import org.achartengine.GraphicalView;

public abstract class BaseTimelineChart{

	protected final String className;
	
	protected StockChartInfo data;
	
	private GraphicalView graphicalView;
	private TimeChartRenderer renderer;
	private ChartDataset dataset;
	
	private ObservableDataSet<?> primaryValues;
	private ObservableDataSet<?> secondaryValues;
	
	private int seriesCount;
	
	private ChartSeries[] series;
	private LineSeriesRenderer[] seriesRenderers;
	
	/**
	 * The create hooks run here, before any field initializer of a subclass has run, so they must
	 * not rely on subclass fields. With a null info both value sets are null and are still handed
	 * to createSeries.
	 */
	protected BaseTimelineChart(Context context, StockChartInfo info){
		this.className = getClass().getCanonicalName();
		
		ObservableDataSet<?> primaryValues = null;
		ObservableDataSet<?> secondaryValues = null;
		
		if(info != null){
			primaryValues = info.getTime();
			secondaryValues = info.getClose();
		}
		
		if(primaryValues != null && secondaryValues != null){
			if(secondaryValues.getLength() != primaryValues.getLength()){
				try {
					throw new IllegalArgumentException("size of data is different");
				} catch (IllegalArgumentException e) {}
			}
		}
		
		this.primaryValues = primaryValues;
		this.secondaryValues = secondaryValues;
		
		this.renderer = createRenderer(context);
		this.dataset = new ChartDataset();
		
		this.seriesRenderers = createSeriesRenderers(context);
		this.series = createSeries(primaryValues, secondaryValues);
		
		// Each series needs a renderer at the same index; two series with one renderer, for
		// example, throw here.
		if(series.length != seriesRenderers.length){
			throw new IllegalArgumentException("series count not match");
		}
		
		this.seriesCount = series.length;
		
		for (int i = 0; i < seriesCount; i++){
			renderer.addSeriesRenderer(seriesRenderers[i]);
		}
		for (int i = 0; i < seriesCount; i++){
			dataset.addSeries(series[i]);
		}
	}
	
	protected abstract ChartSeries[] createSeries(ObservableDataSet<?> x, ObservableDataSet<?> y);
	
	protected abstract TimeChartRenderer createRenderer(Context context);
	
	protected abstract GraphicalView createGraphicalView(Context context, ChartDataset dataset, TimeChartRenderer renderer);
	
	protected abstract LineSeriesRenderer[] createSeriesRenderers(Context context);
	
	protected abstract void applySeries(ChartSeries[] series, ObservableDataSet<?> x, ObservableDataSet<?> y);
	
	public void setPriceLine(double priceLine){
		setPriceLineAt(priceLine, 0);
	}
	
	/**
	 * Sets the renderer's y-axis minimum for the given series; setPriceLine uses series 0.
	 */
	public void setPriceLineAt(double priceLine, int seriesIndex){
		this.renderer.setYAxisMin(priceLine, seriesIndex);
	}
	
	public void setLabelStep(int step){
		setLabelStepAt(0,step);
	}
	
	public void setLabelStepAt(int index, int step){
		this.renderer.setYLabelsColor(index, step);
	}
	
	/**
	 * Only stores the set; the series pick it up on the next refresh, which is synchronized with
	 * this setter.
	 */
	public synchronized void setSecondaryValues(ObservableDataSet<?> secondary){
		this.secondaryValues = secondary;
	}
	
	public void addMarker(double xValue, ChartLabel label, int seriesIndex){
		if(label != null && !Double.isNaN(xValue)){
			this.renderer.addMarker(xValue, label, seriesIndex);
		}
	}
	
	/**
	 * Must be called before refresh can repaint anything; until then refresh only updates the
	 * series.
	 */
	public final GraphicalView createView(Context context){
		graphicalView = createGraphicalView(context, dataset, renderer);
		return graphicalView;
	}
	
	public TimeChartRenderer getRenderer(){
		return renderer;
	}
	
	public synchronized void refresh(){
		applySeries(series, primaryValues, secondaryValues);
		
		if(graphicalView != null){
			graphicalView.repaint();
		}
	}
	
	/**
	 * Resets the renderer's series at the index and clears that series' data; an index outside the
	 * series array throws.
	 */
	public void selectSeries(int index){
		this.renderer.resetSeries(index);
		this.series[index].clear();
	}
	
	public void setLineWidth(float width){
		renderer.setLineWidth(width);
	}
	
	public void setTimeSpan(long minutes){
		renderer.setTimeSpan(minutes);
	}
	
	public void setSeriesItem(int radius){
		setSeriesItemAt(radius, 0);
	}
	
	public void setSeriesItemAt(int radius, int seriesIndex){
		series[seriesIndex].setRadius(radius);
	}
	
	public void setAxisTextSize(int textSize){
		renderer.setLabelsTextSize(textSize);
	}
	
	public void setAxisLabelSize(int textSize){
		
		renderer.setAxisLabelSize(textSize);
	}
	
	public void setTickLength(int margin){
		renderer.setTickLength(margin);
	}
	
	public void setMargins(int[] margins){
		if(margins.length != 4){
			throw new IllegalArgumentException("margins must have length : 4");
		}
		renderer.setMargins(margins);
	}
	
	public void setLabelSpacing(int margin){
		renderer.setNightZoneColor(margin);
	}

	/**
	 * Acts on series 0 alone; any other series keeps its visibility.
	 */
	public void setSeriesVisibleAll(boolean visible){
		setSeriesVisible(visible, 0);
	}
	
	public void setSeriesVisible(boolean visible, int seriesIndex){
		series[seriesIndex].setVisible(visible);
	}
	
	public void setXLabelsVisible(boolean visible){
		renderer.setShowXLabels(visible);
	}
	
	public void setYLabelsVisible(boolean visible){
		renderer.setShowYLabels(visible);
	}
	
	public void setLabelAngle(int degrees){
		renderer.setLabelAngle(degrees);
	}
	
	public synchronized void setPrimaryValues(ObservableDataSet<?> primary){
		this.primaryValues = primary;
	}
	
	public void setBaseline(double baseline){
		setBaselineAt(baseline, 0);
	}
	
	/**
	 * Sets the renderer's y-axis maximum for the given series; setBaseline uses series 0.
	 */
	public void setBaselineAt(double baseline, int seriesIndex){
		renderer.setYAxisMax(baseline, seriesIndex);
	}

}
