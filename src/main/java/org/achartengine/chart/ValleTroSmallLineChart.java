/*
 * Builds a compact intraday line chart from a StockChartInfo. The close series is plotted against
 * time through the ValleTroLineChart base, while the high and low series here only supply the
 * extreme values for the high, low and previous-close reference labels. The constructor sets the
 * number format, margins and hidden decorations. The overridden buildYLabel and addXLabel hooks
 * supply three grid-line labels and three fixed time labels.
 */
package org.achartengine.chart;

import android.content.Context;
import android.content.res.Resources;

import com.valletro.dzh.R;
import com.valletro.mwinner.Util;
import com.valletro.struc.idata2.StockChartInfo;

import org.achartengine.model.XYLabel;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ValleTroSmallLineChart extends ValleTroLineChart {

	public ValleTroSmallLineChart(Context ctx, StockChartInfo data) {
		super(ctx, data.getTime(), data.getClose());
		mBufferSize = 0;
		// Max and min must be computed here, before getMax and getMin are read below.
		data.getHigh().calculateMaxAndMin();
		data.getLow().calculateMaxAndMin();
		
		double maxData = data.getHigh().getMax();

		// The decimal count follows the size of the highest high: 85.2 gets three decimals, 450
		// gets two, and 1200 gets none.
		if(maxData < 100) {
			setValueFormat("#,##0.000");
		} else if(maxData < 1000) {
			setValueFormat("#,##0.00");
		} else {
			setValueFormat("#,##0");
		}
		
		setHigh(data.getHigh().getMax());
		setLow(data.getLow().getMin());
		setPreClose(data.getFirstValue2());
				
		setMargins(new int[] { 0, 8, 5, 8 });
		// Zero sizes turn off X label text, legend height and axis titles for the compact layout.
		setLabelsXTextSize(0);
		setLabelsYTextSize(12);
		setLegendHeight(0);
		setAxisTitleTextSize(0);
		// Util.THEME 0 picks the light colour resource and any other value picks the dark one;
		// buildYLabel repeats the same split.
		if (Util.THEME == 0) {
			setYLabelsColor(ctx.getResources().getColor(R.color.graph_high_low_line));
		} else {
			setYLabelsColor(ctx.getResources().getColor(R.color.graph_high_low_line_dark));
		}
		setShowExtraXLabels(false);
		
		setXStep(5);
		setShowAxes(false);
	}

	/**
	 * Creates the pre-close, high and low labels, each with its grid shown. Only the pre-close
	 * line is set to dashed; the other two keep XYLabel's solid default. Because ctx is passed in,
	 * the text X offset of 100 goes through XYLabel's DIP conversion.
	 */
	@Override
	protected void buildYLabel(Context ctx) {
		Resources res = ctx.getResources();
		
		if (Util.THEME == 0) {
			mPreCloseLabel = new XYLabel(ctx)
					.setTextXOffset(100).setTextYOffset(0)
					.setShowGrid(true)
					.setGridColor(res.getColor(R.color.graph_pre_close_line))
					.setGridStyle(BasicStroke.DASHED);
			
			mHighLabel = new XYLabel(ctx)
			.setTextXOffset(100).setTextYOffset(0)
			.setShowGrid(true)
			.setGridColor(res.getColor(R.color.graph_high_low_line));
			
			mLowLabel = new XYLabel(ctx)
			.setTextXOffset(100).setTextYOffset(0)
			.setShowGrid(true)
			.setGridColor(res.getColor(R.color.graph_high_low_line));
		} else {
			mPreCloseLabel = new XYLabel(ctx)
			.setTextXOffset(100).setTextYOffset(0)
			.setShowGrid(true)
			.setGridColor(res.getColor(R.color.graph_pre_close_line_dark))
			.setGridStyle(BasicStroke.DASHED);
	
			mHighLabel = new XYLabel(ctx)
			.setTextXOffset(100).setTextYOffset(0)
			.setShowGrid(true)
			.setGridColor(res.getColor(R.color.graph_high_low_line_dark));
			
			mLowLabel = new XYLabel(ctx)
			.setTextXOffset(100).setTextYOffset(0)
			.setShowGrid(true)
			.setGridColor(res.getColor(R.color.graph_high_low_line_dark));
		}
		
		// mLastLabel is cleared, so this chart holds no label object for it.
		mLastLabel = null;
	}

	/**
	 * Places three fixed time labels at X values 570, 781 and 960 instead of deriving them from
	 * the data.
	 */
	@Override
	protected void addXLabel(Context ctx, XYMultipleSeriesRenderer ren) {
		ren.addXLabel(570, new XYLabel(ctx).setText("9:30"));
		ren.addXLabel(781, new XYLabel(ctx).setText("13:00"));
		ren.addXLabel(960, new XYLabel(ctx).setText("16:00"));
	}
}
