/*
 * Draws one intraday price line over a time axis built from a trading profile. The base
 * constructor creates a renderer with fixed defaults, one filled line renderer, and one series
 * bound to the info's time and close sets. This constructor then calls setData, which widens the
 * running min and max with the close prices and lets applyData rebuild the x-axis range, session
 * breaks and time labels. Finally it builds the high, low and previous-close labels. Later value
 * setters update label text and the running extremes, and refreshSeries rescales the y-axis and
 * re-places the markers.
 */
package chart.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import app.chart.ui.NumberFormatter;
import chart.model.ChartDataset;
import chart.model.ChartLabel;
import chart.model.ChartSeries;
import chart.renderer.LineSeriesRenderer;
import chart.renderer.StrokeStyle;
import chart.renderer.TimeChartRenderer;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;

import app.trading.TradingProfile;

import org.achartengine.GraphicalView;

public class TimelineChart extends BaseTimelineChart{
	
	protected final long startMinute = 9 * 60 + 30;
	protected final long endMinute = 16 * 60;
	
	private int precision;
	
	private double closeValue = 0;
	
	private double highValue = -Double.MAX_VALUE;
	private double lowValue = Double.MAX_VALUE;
	
	private double averageValue = 0;
	
	/**
	 * Running extremes of all prices seen: the setters and setDataWithLabels only widen them, and
	 * only reset restores the opposite-extreme starting values, which the first real value
	 * replaces.
	 */
	private double maxValue = -Double.MAX_VALUE;
	private double minValue = Double.MAX_VALUE;
	
	protected ChartLabel highSeries;
	protected ChartLabel lowSeries;
	protected ChartLabel previousCloseSeries;
	protected ChartLabel lastSeries;
	
	/**
	 * Fractions of the price range added above the maximum and taken off below the minimum in
	 * refreshSeries.
	 */
	protected double margin = 1e-12; // baseLine
	protected double marginRatio = 0.05; // minLine
	
	public TimelineChart(Context context, StockChartInfo info){
		this(context, info, -1);
	}
	
	public TimelineChart(Context context, StockChartInfo info, int precision){
		this(context, info, precision, true);
	}

	/**
	 * The renderer and series already exist here. The labels are built only after setData, and
	 * setHighValue, setLowValue and setCloseValue write into them, so none of these may run before
	 * applyPriceStyles.
	 */
	public TimelineChart(Context context, StockChartInfo info, int precision, boolean show) {
		super(context, info);

		this.precision = precision;
		// Only series 0 exists, so this covers every series of this chart.
		setSeriesVisibleAll(true);
		
		setData(context, info);
		applyPriceStyles(context, show);
		
		if(!show){
			setXLabelsVisible(false);
		}
	}

	/**
	 * With show, the previous close is a boxed label and the high and low labels carry icons.
	 * Without it, the previous close is centered and the high and low labels are plain lines at x
	 * offset 500. marketType picks colors and icons, and any value other than 0, 1 or 2 takes the
	 * last branch.
	 */
	protected void applyPriceStyles(Context context, boolean show){
		Resources res = context.getResources();
		int preCloseColor, highLowColor;
		if(AppUtils.marketType == 0){
	        preCloseColor = res.getColor(R.color.graph_pre_close_line);
	        highLowColor = res.getColor(R.color.graph_high_low_line);
		} else if (AppUtils.marketType == 1){
			preCloseColor = res.getColor(R.color.graph_pre_close_line_dark);
	        highLowColor = res.getColor(R.color.graph_high_low_line_dark);
		} else if (AppUtils.marketType == 2){
			preCloseColor = res.getColor(R.color.graph_pre_close_line_female);
	        highLowColor = res.getColor(R.color.graph_high_low_line_female);
		} else {
			preCloseColor = res.getColor(R.color.graph_pre_close_line_male);
	        highLowColor = res.getColor(R.color.graph_high_low_line_male);
		}
        
		int high = 0, low = 0;
		if(AppUtils.marketType == 0){
	        high = R.drawable.high;
	        low = R.drawable.low;
		} else if (AppUtils.marketType == 1){
			high = R.drawable.high_dark;
	        low = R.drawable.low_dark;
		} else if (AppUtils.marketType == 2){
			high = R.drawable.high_female;
	        low = R.drawable.low_female;
		} else {
			high = R.drawable.high_male;
	        low = R.drawable.low_male;
		}
        float strokeWidth = context.getResources().getDimension(R.dimen.valletro_chart_label_line_width);
        
		if(show){
	        previousCloseSeries = new ChartLabel(context).setXOffset(-38)
	        									    .setYOffset(0)
	        									    .setBoxColor(preCloseColor)
	        									    .setShowLine(true)
	        									    .setLineColor(preCloseColor)
	        									    .setLineStroke(StrokeStyle.GUIDE)
	        									    .setShowBox(true)
	        									    .setLineWidth(strokeWidth)
	        									    .setFixedPosition(true);
	        
	        highSeries = new ChartLabel(context).setXOffset(-38)
									      .setYOffset(6)
									      .setIcon(new BitmapDrawable(res, BitmapFactory.decodeResource(res, low)))
									      .setIconYOffset(0f)
									      .setIconXOffset(-48f)
									      .setShowLine(true)
									      .setLineColor(highLowColor)
									      .setLineWidth(strokeWidth)
									      .setFixedPosition(true);
	
	        lowSeries = new ChartLabel(context).setXOffset(-38)
									      .setYOffset(-6)
									      .setIcon(new BitmapDrawable(res, BitmapFactory.decodeResource(res, high)))
									      .setIconYOffset(-13f)
									      .setIconXOffset(-48f)
									      .setShowLine(true)
									      .setLineColor(highLowColor)
									      .setLineWidth(strokeWidth)
									      .setFixedPosition(true);
		} else {
			previousCloseSeries = new ChartLabel(context).setXOffset(-38)
					.setYOffset(2)
					.setBoxColor(preCloseColor)
					.setCentered(true)
					.setShowLine(true)
					.setLineColor(preCloseColor)
					.setLineStroke(StrokeStyle.GUIDE)
					.setShowBox(true)
					.setLineWidth(strokeWidth)
					.setFixedPosition(true);
			highSeries = new ChartLabel(context).setShowLine(true).setLineColor(highLowColor).setXOffset(500).setLineWidth(strokeWidth);
			lowSeries = new ChartLabel(context).setShowLine(true).setLineColor(highLowColor).setXOffset(500).setLineWidth(strokeWidth);
		}
	}

	/**
	 * Turns a four-character HHMM string into HH:MM, for example "0930" into "09:30". An empty
	 * string is returned unchanged, and a non-empty one shorter than four characters throws.
	 */
	private String formatTime(String time){
		if (time.equals(""))
			return time;
		else
			return time.subSequence(0, 2) + ":" + time.substring(2, 4);
		}
	
	@Override
	protected synchronized void applySeries(ChartSeries[] series,
			ObservableDataSet<?> x, ObservableDataSet<?> y) {
		series[0].clear();
		series[0].setXValues(x);
		series[0].setYValues(y);
	}
	
	/**
	 * Needs timeLabels to be set, so it follows applyData or setLabels. It puts the first label
	 * just inside the axis minimum, one label per session break, and the last label at the axis
	 * maximum.
	 */
	protected void addTimeLabels(Context context, TimeChartRenderer renderer)
	{
		renderer.clearXTextLabels();
		
		// start time
		renderer.addXTextLabel(renderer.getXAxisMin() + 1, new ChartLabel(context)
																	.setText(formatTime(timeLabels[0]))
																	.setXOffset(8)
				);
		
		int color1 = 0;
		if (AppUtils.marketType == 0){
			color1 = context.getResources().getColor(R.color.graph_mid_day_line);
		} else if (AppUtils.marketType == 1){
			color1 = context.getResources().getColor(R.color.graph_mid_day_line_dark);
		} else if (AppUtils.marketType == 2){
			color1 = context.getResources().getColor(R.color.graph_mid_day_line_female);
		} else {
			color1 = context.getResources().getColor(R.color.graph_mid_day_line_male);
		}
		
		// mid-day
		double[] b = renderer.getBreaks();
		// i is advanced before use, so label i sits one unit before break entry i-1 and shows
		// timeLabels[i]. The loop stops short of the last label, which the end label covers. With
		// labels {"0930","1130","1600"}, i=1 adds "11:30" before b[0], and a pass at i=2 would
		// break.
		for (int i = 0; i < b.length; )
		{
			i += 1;
			if(i == timeLabels.length - 1) break;
			renderer.addXTextLabel(b[i-1] - 1, new ChartLabel(context)
					.setText(formatTime(timeLabels[i]))
					.setLineColor(color1)
					.setLineStroke(StrokeStyle.GUIDE)
					
					);
		}
		
		// end time
		int i = timeLabels.length - 1;
		renderer.addXTextLabel(renderer.getXAxisMax(),
			new ChartLabel(context)
		    .setText(formatTime(timeLabels[i]))
		    .setXOffset(-8)
							);
	}
	
	/**
	 * Does not call refreshSeries, so the axis and markers keep their last state until the next
	 * value setter runs.
	 */
	public void reset(){
		this.maxValue = -Double.MAX_VALUE;
		this.minValue = Double.MAX_VALUE;
		this.highValue = -Double.MAX_VALUE;
		this.lowValue = Double.MAX_VALUE;
		this.closeValue = 0;
		this.averageValue = 0;
		super.selectSeries(0);
	}
	
	public void setHighValue(double val) {
		setHighValueAt(val,0);
	}
	
	/**
	 * seriesIndex only selects whose markers are redrawn. The scale maximum only grows, so a high
	 * lower than before leaves the axis where it was.
	 */
	public void setHighValueAt(double val, int seriesIndex) {
		this.highValue = val;
		highSeries.setText(NumberFormatter.formatPrice(highValue, precision));
		
		this.maxValue = Math.max(val, maxValue);
	    
		refreshSeries(seriesIndex);
	}
	
	public void onAverageChanged(double val){
	}
	
	public void setLowValue(double val) {
		setLowValueAt(val,0);
	}
	
	public void setLowValueAt(double val, int seriesIndex) {
		this.lowValue = val;
	
		lowSeries.setText(NumberFormatter.formatPrice(lowValue, precision));
		
		this.minValue = Math.min(this.minValue, val);
		
		refreshSeries(seriesIndex);
	}
	
	public void setCloseValue(double val) {
		setCloseValueAt(val,0);
	}
	
	/**
	 * The text is always updated, but only a positive close widens the scale, so 0 (the reset
	 * value) leaves it alone. For example, with min 10 and max 12, a close of 9.5 lowers the min
	 * to 9.5.
	 */
	public void setCloseValueAt(double val, int seriesIndex) {
		this.closeValue = val;
		
		previousCloseSeries.setText(NumberFormatter.formatPrice(closeValue, precision));
		
		if(val > 0){
			this.minValue = Math.min(minValue, val);
			this.maxValue = Math.max(val, maxValue);
		}
		
		refreshSeries(seriesIndex);
	}
	
	public void setData(Context context, StockChartInfo info)
	{
		setDataWithLabels(context, info, true);
	}
	
	/**
	 * With init false, labelsSet turns false for good, since nothing in this class sets it back to
	 * true. applyData has already run with the old flag, and then every time label is replaced by
	 * an empty string.
	 */
	public void setDataWithLabels(Context context, StockChartInfo info, boolean init){
		this.data = info;
		// the series draw the info's times and closes, as the constructor binds them, and the
		// scale takes in the prices they reach
		if (info != null) {
			setPrimaryValues(info.getTime());
			setSecondaryValues(info.getClose());
			if (info.getLength() > 0) {
				info.getClose().calculateMaxAndMin();
				this.maxValue = Math.max(maxValue, info.getClose().getMax());
				this.minValue = Math.min(minValue, info.getClose().getMin());
			}
		}
		applyData(context, info, getRenderer());
		if(init==false)
		{
			this.labelsSet = init;
			setLabels(context, new String[]{"","",""});
		}
	}
	
	/**
	 * Returns without touching the axis when the info, renderer or trading profile is missing.
	 * Otherwise it clears all breaks, including the default noon break, rebuilds the x-axis min,
	 * max and breaks from the sessions, and redraws the time labels.
	 */
	protected void applyData(Context context, StockChartInfo info, TimeChartRenderer renderer){
		
		if(info == null || renderer == null || info.getChartKey() == null){
			return;
		}
		
		boolean init = labelsSet;
		
		renderer.clearBreaks();
		
		TradingProfile tradingProfile = info.getChartKey();
		
		int sessionCount = tradingProfile.getSessionCount();
		
		boolean timeSpanSet = false; 
		
		// timeLabels gets one entry for the first session's start and one for each session's end;
		// with labelsSet false the existing array is kept.
		if(init){
			timeLabels = new String[sessionCount + 1];
		}
		int minute = 0;
		
		for(int i = 0; i < sessionCount; i++){
			
			// The last session's end sets the axis maximum without the hour shift used below; for
			// example, 16:00 gives 960.
			if(i == sessionCount-1 ){//last trading session 
				int[] endHourMinute = tradingProfile.getEndHourMinute(i);
				minute = endHourMinute[0] * 60 + endHourMinute[1];
				renderer.setXAxisMax(minute);
				if(init){
					timeLabels[i + 1] = NumberFormatter.formatNumber(endHourMinute[0], 2, true, 0) + NumberFormatter.formatNumber(endHourMinute[1], 2, true, 0);
				}
			}
			
			if(i == 0){
				int[] startHourMinute = tradingProfile.getStartHourMinute(i);
				if(init){
					timeLabels[i] = NumberFormatter.formatNumber(startHourMinute[0], 2, true,
							0) + NumberFormatter.formatNumber(startHourMinute[1], 2, true, 0);
				}
				// Labels are written before this shift so they keep the clock time. Hours above 16
				// move back 24, so 21:00 becomes -3 and the axis starts at -180.
				if (startHourMinute[0] > 16)
					startHourMinute[0] -= 24;
				if (startHourMinute[0] > 16)
					startHourMinute[0] -= 24;

				// setTimeSpan gets the first session start whose shifted hour is positive, for
				// example 570 for 09:30. A start shifted to -3 is passed over in favour of the
				// next session's start.
				if (timeSpanSet == false && startHourMinute[0] > 0) {
					setTimeSpan(startHourMinute[0] * 60
							+ startHourMinute[1]);
					timeSpanSet = true;
				}
					
				minute = startHourMinute[0] * 60 + startHourMinute[1];
				renderer.setXAxisMin(minute);
				
			}
			
			if(i != sessionCount-1){
				int[] endHourMinute = tradingProfile.getEndHourMinute(i);
				int[] startHourMinute2 = tradingProfile.getStartHourMinute(i + 1);
				
				if(init){
					timeLabels[i+1] = NumberFormatter.formatNumber(endHourMinute[0], 2, true, 0) + NumberFormatter.formatNumber(endHourMinute[1], 2, true, 0);
				}
				
				if (endHourMinute[0] > 16)
					endHourMinute[0] -= 24;
				if (startHourMinute2[0] > 16)
					startHourMinute2[0] -= 24;
				if (timeSpanSet == false && startHourMinute2[0] > 0) {
					setTimeSpan(startHourMinute2[0] * 60
							+ startHourMinute2[1]);
					timeSpanSet = true;
				}

				// The break runs from one minute after a session's end to the next start; for
				// example, 11:30 and 13:00 give addBreak(691, 780).
				minute = endHourMinute[0] * 60 + endHourMinute[1] + 1;
				
				int minute2 = startHourMinute2[0] * 60 + startHourMinute2[1];
				renderer.addBreak(minute,minute2);
			}
		}
		
		addTimeLabels(context, renderer);
	}

	/**
	 * A null input keeps the current labels; either way they are drawn again.
	 */
	public void setLabels(Context context, String[] input){
		if(input != null){
			timeLabels = input;
		}
		
		addTimeLabels(context, getRenderer());
	}

	protected String[] timeLabels = null;
	private boolean labelsSet = true;

	public void setPrecision(int precision) {
		this.precision = precision;
	}
	
	/**
	 * clearMarkers runs first, then the three markers below are added anew. The y-axis is rescaled
	 * only once both extremes hold real values. Min 10 and max 12 give diff 2, an axis max of 12 +
	 * 2e-12 and a min of 9.9; equal extremes of 10 use diff 10, giving a min of 9.5.
	 */
	protected void refreshSeries(int index)
	{
		TimeChartRenderer renderer = getRenderer();
		
		renderer.clearMarkers(index);
		
		// auto scale
		if(minValue != Double.MAX_VALUE && maxValue != -Double.MAX_VALUE){
			double diff = maxValue - minValue;
			diff = diff == 0 ? maxValue : diff;
			// The scale calls act on series 0 whatever the index; only the markers go on the given
			// series.
			setBaseline(maxValue + margin * diff);
			setPriceLine(minValue - diff*marginRatio);
		}
		
		// add label
		addMarker(lowValue, lowSeries,index);
		addMarker(highValue, highSeries,index);
		addMarker(closeValue, previousCloseSeries,index);
	}
	

	@Override
	protected ChartSeries[] createSeries(ObservableDataSet<?> x,
			ObservableDataSet<?> y) {
		// A single series with an empty title, matching the single renderer from
		// createSeriesRenderers as the base constructor requires.
		ChartSeries[] series = new ChartSeries[] { new ChartSeries("")};
		applySeries(series, x, y);
		return series;
	}
	
	@Override
	protected TimeChartRenderer createRenderer(Context context) {
		// These defaults hold until applyData runs: x from 570 to 960 with a break from 721 to
		// 780, five y and three x labels, no legend, pan or zoom, and colors chosen by marketType.
		TimeChartRenderer r = new TimeChartRenderer(context);
		r.setXTitle("");
		r.setChartTitle("");
		r.setYTitle("");
		
		if (AppUtils.marketType == 0){
			r.setAxesColor(context.getResources().getColor(R.color.graph_axes));
			r.setXLabelsColor(context.getResources().getColor(R.color.graph_label_x));
			r.setYLabelsColor(0, context.getResources().getColor(R.color.graph_label_y));	
			r.setGridColor(context.getResources().getColor(R.color.graph_grid));	
		} else if (AppUtils.marketType == 1){
			r.setAxesColor(context.getResources().getColor(R.color.graph_axes_dark));
			r.setXLabelsColor(context.getResources().getColor(R.color.graph_label_x_dark));
			r.setYLabelsColor(0, context.getResources().getColor(R.color.graph_label_y_dark));	
			r.setGridColor(context.getResources().getColor(R.color.graph_grid_dark));	
		} else if (AppUtils.marketType == 2){
			r.setAxesColor(context.getResources().getColor(R.color.graph_axes_female));
			r.setXLabelsColor(context.getResources().getColor(R.color.graph_label_x_female));
			r.setYLabelsColor(0, context.getResources().getColor(R.color.graph_label_y_female));	
			r.setGridColor(context.getResources().getColor(R.color.graph_grid_female));	
		} else {
			r.setAxesColor(context.getResources().getColor(R.color.graph_axes_male));
			r.setXLabelsColor(context.getResources().getColor(R.color.graph_label_x_male));
			r.setYLabelsColor(0, context.getResources().getColor(R.color.graph_label_y_male));	
			r.setGridColor(context.getResources().getColor(R.color.graph_grid_male));	
		}
		
		r.setYLabelsAlign(Paint.Align.RIGHT, 0);
		r.setYAxisAlign(Paint.Align.LEFT, 0);
        
		r.setAxisTitleTextSize(12f);
        r.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.valletro_chart_label_x_text_size));
        
        r.setYLabels(5);
        r.setXLabels(3);
        r.setTickLength(0);
        r.setLineWidth(8f);
        
        r.setShowLegend(false);
        r.setShowLabels(false);
        r.setShowAxes(false);
        r.setShowYLabels(true);
        r.setShowGrid(true);
        r.setAutoScale(true);
        
        r.setShowBorder(false);
        r.setGridLineWidth(1);
        r.setAxisLineWidth(2);
        
        r.setPanEnabled(false);
        r.setZoomXEnabled(false);
        r.setZoomYEnabled(false);
        
        r.setMargins(new int[] {5, 10, 5, 10});
        r.setXAxisMin(570);
        r.setXAxisMax(960);
        r.addBreak(721,780); // noon break
		return r;
	}
	
	@Override
	protected GraphicalView createGraphicalView(Context context, ChartDataset dataset, TimeChartRenderer renderer) {
		return org.achartengine.ChartFactory.getLineChartView(context, dataset, renderer);
	}
	
	@Override
	protected LineSeriesRenderer[] createSeriesRenderers(Context context) {
		// Fills below the line with a gradient whose start and stop colors, like the line color,
		// depend on marketType.
		LineSeriesRenderer sr = new LineSeriesRenderer(context);
		sr.setPointStyle(org.achartengine.chart.PointStyle.POINT);
		sr.setFillBelowLine(true);
		sr.setDisplayChartValues(true);
		
		if (AppUtils.marketType == 0){
			sr.setColor(context.getResources().getColor(R.color.graph_line));
			sr.setGradientStart(0, context.getResources().getColor(R.color.graph_fill_start));
			sr.setGradientStop(0, context.getResources().getColor(R.color.graph_fill_end));
		} else if (AppUtils.marketType == 1){
			sr.setColor(context.getResources().getColor(R.color.graph_line_dark));
			sr.setGradientStart(0, context.getResources().getColor(R.color.graph_fill_start_dark));
			sr.setGradientStop(0, context.getResources().getColor(R.color.graph_fill_end_dark));
		} else if (AppUtils.marketType == 2){
			sr.setColor(context.getResources().getColor(R.color.graph_line_female));
			sr.setGradientStart(0, context.getResources().getColor(R.color.graph_fill_start_female));
			sr.setGradientStop(0, context.getResources().getColor(R.color.graph_fill_end_female));
		} else {
			sr.setColor(context.getResources().getColor(R.color.graph_line_male));
			sr.setGradientStart(0, context.getResources().getColor(R.color.graph_fill_start_male));
			sr.setGradientStop(0, context.getResources().getColor(R.color.graph_fill_end_male));
		}
		
		sr.setGradientEnabled(true);
		sr.setLineWidth(2.5f);
		sr.setStroke(StrokeStyle.SERIES);
		sr.setPointStrokeWidth(1);
		
		return new LineSeriesRenderer[]{ sr};
	}
}
