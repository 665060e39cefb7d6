/*
 * Adapts the intraday price chart for one screen. After the parent constructor has built the data
 * and default price labels, the constructor sets margins, optionally sets a night-zone color
 * chosen by AppUtils.marketType, and calls initialize. initialize rebuilds the labels through
 * applyLabelStyles and feeds the high maximum, low minimum and first value into the parent's value
 * setters, which rescale the axis and re-place the markers. It then switches between a bare
 * data-only layout and a full layout with axis labels.
 */
package chart.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import chart.model.ChartLabel;
import chart.renderer.StrokeStyle;
import chart.renderer.TimeChartRenderer;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.struc.idata2.StockChartInfo;

public class PriceTimelineChart extends TimelineChart{
	
	/**
	 * Read by applyLabelStyles to pick the label set, so initialize writes it first; these
	 * initializers run only after the parent constructor has returned.
	 */
	private boolean dataOnly = false;
	private boolean nightZoneEnabled = true;

	public PriceTimelineChart(Context context, StockChartInfo info, boolean nightZone){
		this(context, info, nightZone, -1);
	}
	
	/**
	 * precision is passed on for price text formatting; the shorter constructor uses -1.
	 */
	public PriceTimelineChart(Context context, StockChartInfo info, boolean nightZone, int precision) {
		super(context, info, precision);
		setMargins(new int[]{8,5,0,50});
		// The night-zone color goes to setLabelSpacing; marketType 0, 1 and 2 each have a color,
		// and any other value takes the last one.
		if (nightZone) {
			if (AppUtils.marketType == 0){
				setLabelSpacing(context.getResources().getColor(R.color.graph_night_zone));
			} else if (AppUtils.marketType == 1){
				setLabelSpacing(context.getResources().getColor(R.color.graph_night_zone_dark));
			} else if (AppUtils.marketType == 2){
				setLabelSpacing(context.getResources().getColor(R.color.graph_night_zone_female));
			} else {
				setLabelSpacing(context.getResources().getColor(R.color.graph_night_zone_male));
			}
		}
		initialize(context, false, info);
		this.nightZoneEnabled = nightZone;
	}
	
	/**
	 * Labels are rebuilt before any value is set because each value setter writes text into its
	 * label and re-adds it as a marker. A null stockChartInfo, or a null high or low set, throws
	 * here.
	 */
	public void initialize(Context context, boolean dataOnly, StockChartInfo stockChartInfo){
		this.dataOnly = dataOnly;
		applyLabelStyles(context);
		
		// calculateMaxAndMin must run on each set before its max or min is read for the high and
		// low markers.
		stockChartInfo.getHigh().calculateMaxAndMin();
		stockChartInfo.getLow().calculateMaxAndMin();
		setHighValue(stockChartInfo.getHigh().getMax());
		setLowValue(stockChartInfo.getLow().getMin());
		setCloseValue(stockChartInfo.getFirstValue2());
		
		if (dataOnly)
		{
			setMargins(new int[]{0,5,0,8});
			setYLabelsVisible(false);
			setLabelAngle(5);
			setXLabelsVisible(false);
			setLineWidth(0f);
		}
		else
		{
			setLineWidth(8f);
			// onAverageChanged does nothing in TimelineChart; it is a hook a subclass can override
			// to receive the last value.
			onAverageChanged(stockChartInfo.getLastValue2());
			setMargins(new int[]{8,5,0,50});
			setYLabelsVisible(true);
			setLabelAngle(1);
			setXLabelsVisible(true);
		}
	}

	protected void applyLabelStyles(Context context){
		
		// In data-only mode the labels are lines at x offset 100 without icons, and lastSeries is
		// cleared. marketType 0 uses the light colors and every other value the dark ones.
		if(dataOnly){
			Resources res = context.getResources();
			if(AppUtils.marketType == 0){
				previousCloseSeries = new ChartLabel(context).setXOffset(100)
		        				   .setYOffset(0)
		        				   .setShowLine(true)
		        				   .setLineColor(res.getColor(R.color.graph_pre_close_line))
		        				   .setLineStroke(StrokeStyle.GUIDE);
		        highSeries = new ChartLabel(context).setXOffset(100)
		        				   .setYOffset(0)
		        				   .setShowLine(true)
		        				   .setLineColor(res.getColor(R.color.graph_high_low_line));
		        lowSeries = new ChartLabel(context).setXOffset(100)
		        				   .setYOffset(0)
		        				   .setShowLine(true)
		        				   .setLineColor(res.getColor(R.color.graph_high_low_line));
			} else {
				previousCloseSeries = new ChartLabel(context).setXOffset(100)
	    				   .setYOffset(0)
	    				   .setShowLine(true)
	    				   .setLineColor(res.getColor(R.color.graph_pre_close_line_dark))
	    				   .setLineStroke(StrokeStyle.GUIDE);
	    		highSeries = new ChartLabel(context).setXOffset(100)
					   .setYOffset(0)
					   .setShowLine(true)
					   .setLineColor(res.getColor(R.color.graph_high_low_line_dark));
	    		lowSeries = new ChartLabel(context).setXOffset(100)
					   .setYOffset(0)
					   .setShowLine(true)
					   .setLineColor(res.getColor(R.color.graph_high_low_line_dark));
			}
			lastSeries = null;
		}
		else{
			Resources res = context.getResources();
			int preCloseColor, highLowColor;
			if(AppUtils.marketType == 0){
		        preCloseColor = res.getColor(R.color.graph_pre_close_line);
		        highLowColor = res.getColor(R.color.graph_high_low_line);
			} else {
				preCloseColor = res.getColor(R.color.graph_pre_close_line_dark);
		        highLowColor = res.getColor(R.color.graph_high_low_line_dark);
			}
	        
	        int previousClose = 0;
	        int high = 0;
	        int low = 0;
	        int last = 0;
	        
	    	// Each market type has its own icons for previous close, high, low and last; any value
	    	// other than 0, 1 or 2 uses the last set.
	    	if (AppUtils.marketType == 0){
		    	previousClose = R.drawable.previous;
		    	high = R.drawable.high;
		    	low = R.drawable.low;
		    	last = R.drawable.last;
			} else if (AppUtils.marketType == 1){
				previousClose = R.drawable.previous_dark;
		    	high = R.drawable.high_dark;
		    	low = R.drawable.low_dark;
		    	last = R.drawable.last_dark;
			} else if (AppUtils.marketType == 2){
				previousClose = R.drawable.previous_female;
		    	high = R.drawable.high_female;
		    	low = R.drawable.low_female;
		    	last = R.drawable.last_female;
			} else {
				previousClose = R.drawable.previous_male;
		    	high = R.drawable.high_male;
		    	low = R.drawable.low_male;
		    	last = R.drawable.last_male;
			}
		    	
	        previousCloseSeries = new ChartLabel(context).setXOffset(8)
	        				   .setYOffset(0)
	        				   .setIcon(new BitmapDrawable(res, BitmapFactory.decodeResource(res, previousClose)))
	        				   .setIconYOffset(-7f)
	        				   .setShowLine(true)
	        				   .setLineColor(preCloseColor)
	        				   .setLineStroke(StrokeStyle.GUIDE)
	        				   .setTextVisible(false);
	        highSeries = new ChartLabel(context).setXOffset(8)
	        				   .setYOffset(-5)
	        				   .setIcon(new BitmapDrawable(res, BitmapFactory.decodeResource(res, high)))
	        				   .setIconYOffset(-13f)
	        				   .setShowLine(true)
	        				   .setLineColor(highLowColor);
	        lowSeries = new ChartLabel(context).setXOffset(8)
	        				   .setYOffset(8)
	        				   .setIcon(new BitmapDrawable(res, BitmapFactory.decodeResource(res, low)))
	        				   .setIconYOffset(0f)
	        				   .setShowLine(true)
	        				   .setLineColor(highLowColor);
	        lastSeries = new ChartLabel(context).setXOffset(8)
     				   .setYOffset(0)
     				   .setIcon(new BitmapDrawable(res, BitmapFactory.decodeResource(res, last)))
     				   .setIconYOffset(-7f);
		}
	}

	@Override
	protected TimeChartRenderer createRenderer(Context context) {
		TimeChartRenderer r = super.createRenderer(context);
		r.setLabelsTextSize(10f);
		return r;
	}
}
