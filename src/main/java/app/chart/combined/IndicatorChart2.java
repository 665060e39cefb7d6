/*
 * Renders a sub-indicator panel: it turns each indicator expression into a data series, tracks the
 * y range of those series, and sets y labels, zoom and x-axis bounds on the chart renderer.
 * createSeries builds empty series and passes them to drawSeries. drawSeries resolves each
 * expression through toIndicatorType and getRelatedDataSet, attaches the dataset and widens the
 * shared maxValue/minValue, then calls updateYLabel. calculateRangeAsync recomputes that range for
 * an index window on an AsyncTask and relabels when it finishes. onDataUpdated swaps the data and
 * lays out the x axis according to the period given to setTimeSpan.
 */
package app.chart.combined;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.valletro.achartengine.GraphicalView;
import com.valletro.achartengine.ChartViewFactory;
import com.valletro.achartengine.ChartColors;
import com.valletro.achartengine.ChartTheme;
import com.valletro.calculator.BIAS2;
import com.valletro.calculator.CHAIKIN;
import com.valletro.calculator.CMF;
import com.valletro.calculator.Functions;
import com.valletro.calculator.KDJ_J2;
import com.valletro.calculator.PSY;
import com.valletro.calculator.ROC2;
import com.valletro.calculator.TRIX;
import com.valletro.calculator.ULT;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;

import app.aadc.AadcSettings;
import app.aadc.ColorResources;
import app.aadc.DimenIds;
import app.aadc.IconResources;
import app.chart.combined.CombinedChart.Period;
import app.chart.settings.OverlayParams;
import app.chart.ui.NumberFormatter;
import app.chart.ui.Util;
import app.indicator.IndicatorExpression;
import app.indicator.IndicatorSeries;
import app.indicator.IndicatorStyle;
import app.indicator.SeriesList;
import app.chart.render.ChartRenderer;
import app.chart.render.RenderStyle;
import app.chart.render.SeriesRenderer;
import org.achartengine.chart.PointStyle;
import app.trading.TradingProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class IndicatorChart2 extends IndicatorChart
{

	public static final float[] RSI_PERIODS = new float[] { 14 };

	public static final float[] MACD_PERIODS = new float[] { 26, 12, 9 };

	public static final float[] STC_PERIODS = new float[] { 9, 3, 3 };

	public static final float[] FALLBACK_PERIODS = new float[] { 10 };

	/**
	 * Log tag shared by every Util log call in this class.
	 */
	private static final String TAG2 = "c";

	/**
	 * Running y maximum across all series. -Double.MAX_VALUE means nothing has been accumulated
	 * yet, and updateYLabel checks for exactly that sentinel.
	 */
	private double maxValue;

	/**
	 * Running y minimum, paired with maxValue. Double.MAX_VALUE means empty. It is reset by
	 * resetMinMax, computeDefault and calculateRangeAsync.
	 */
	private double minValue;

	/**
	 * Chooses the x-axis layout in configureXAxis. A new value from setTimeSpan only takes effect
	 * on the next onDataUpdated.
	 */
	private Period timeSpan;

	/**
	 * Insertion-ordered map with initial capacity 5; refresh empties it after the superclass
	 * refresh.
	 */
	private LinkedHashMap<IndicatorSeries, SeriesRenderer> seriesCache;

	public IndicatorChart2(Context context, StockChartInfo data, SubIndicatorType indicatorType, float[] kindParams,
			OverlayParams overlays)
	{
		super(context, data, indicatorType, kindParams, overlays);

		this.maxValue = -Double.MAX_VALUE;
		this.minValue = Double.MAX_VALUE;
		this.timeSpan = Period._1MIN;
		this.seriesCache = new LinkedHashMap<IndicatorSeries, SeriesRenderer>(5);
	}

	/**
	 * Restores the empty-range sentinels so the next accumulation starts fresh instead of widening
	 * a stale range.
	 */
	private void resetMinMax()
	{
		maxValue = -Double.MAX_VALUE;
		minValue = Double.MAX_VALUE;
	}


	/**
	 * Turns the x scale of the given y scale into an index window. A scale max still at
	 * -Double.MAX_VALUE means unset, so the whole dataset is used; likewise a min at
	 * Double.MAX_VALUE gives start 0. The casts truncate, so a scale of 40.7..100.3 gives start 40
	 * and end 100.
	 */
	private void accumulateRange(ObservableDataSet<?> dataSet, ObservableDataSet<?> relatedDataSet, int yRangeIndex)
	{
		if (dataSet == null)
		{
			return;
		}

		int end = getChartConfig().getScaleXMax(yRangeIndex) == -Double.MAX_VALUE ? dataSet.getLength() : (int) getChartConfig().getScaleXMax(yRangeIndex);
		int start = getChartConfig().getScaleXMin(yRangeIndex) == Double.MAX_VALUE ? 0 : (int) getChartConfig().getScaleXMin(yRangeIndex);

		// Note the argument order: end comes before start.
		accumulateMinMax(end, start, dataSet, relatedDataSet, yRangeIndex);
	}

	/**
	 * Merges one dataset's range into maxValue/minValue for scale 0. With a related dataset, the
	 * max comes from dataSet and the min from relatedDataSet, as for an upper series paired with a
	 * lower one. Any other scale bypasses the shared fields.
	 */
	private void accumulateMinMax(int end, int start, ObservableDataSet<?> dataSet, ObservableDataSet<?> relatedDataSet, int yRangeIndex)
	{
		if (dataSet == null)
		{
			return;
		}
		else
		{
			if (yRangeIndex != 0)
			{
				// For a secondary scale the range is fixed from 0 to twice the full-data max, e.g.
				// max 500 gives 0..1000 on scale 1.
				dataSet.calculateMaxAndMin();
				getChartConfig().setScaleYMax(dataSet.getMax() * 2, 1);
				getChartConfig().setScaleYMin(0, 1);
				return;
			}

			if (relatedDataSet == null)
			{
				double[] tmp = calculateMaxMin(dataSet, start, end);

				if (tmp == null)
				{
					// Fall back
					dataSet.calculateMaxAndMin();

					maxValue = Math.max(maxValue, dataSet.getMax());
					minValue = Math.min(minValue, dataSet.getMin());
				}
				else
				{
					maxValue = Math.max(maxValue, tmp[0]);
					minValue = Math.min(minValue, tmp[1]);
				}
			}
			else
			{
				double[] tmp, tmp2;

				tmp = calculateMaxMin(dataSet, start, end);
				tmp2 = calculateMaxMin(relatedDataSet, start, end);

				if (tmp == null || tmp2 == null)
				{
					// Fall back
					dataSet.calculateMaxAndMin();
					relatedDataSet.calculateMaxAndMin();

					maxValue = Math.max(maxValue, dataSet.getMax());
					minValue = Math.min(minValue, relatedDataSet.getMin());
				}
				else
				{
					maxValue = Math.max(maxValue, tmp[0]);
					minValue = Math.min(minValue, tmp2[1]);
				}
			}
		}
	}
	
	/**
	 * Sets x bounds on r in one of three ways: session minute labels for intraday, a scaled window
	 * for five days, or a trailing window of bars for every other period. It returns without
	 * changes if any argument is null.
	 */
	private void configureXAxis(final Period timeSpan, Context context, StockChartInfo data, ChartRenderer r)
	{

		if (data == null || context == null || timeSpan == null || r == null)
		{
			return;
		}
		else
		{

			switch (timeSpan)
			{
				case INTRA_DAY:
					addTimeLabels(context, data, r);
					break;
				case _5DAYS:
				{
					addTimeLabels(context, data, r);

					// x is the number of bars between the visible count and the last index; both
					// bounds are multiples of it.
					int x = getLastIndex() - getVisibleCount();
					double xMax, xMin;

					// i is how many x-sized blocks the data covers. Example: x=100 and length 250
					// give i=3, so xMax=300 and xMin=200. If x is 0, the division is infinite or
					// NaN and both bounds become 0.
					int i = (int) Math.ceil((data.getLength() * 1.0 / x));

					xMax = x * i;
					xMin = x * (5 - i);

					r.setXAxisMax(xMax);
					r.setXAxisMin(xMin);

					// Scale 1 is given the same bounds as the axis.
					r.setScaleXMax(xMax, 1);
					r.setScaleXMin(xMin, 1);
				}
					break;
				default:
				{
					double tmpLast, leftMost, rightMost;

					// The right edge sits half a bar past the last index but never below 29.5, so
					// short data still spans 30 slots. For example, length 10 gives 29.5 and
					// length 200 gives 199.5.
					tmpLast = Math.max(data.getLength() - 0.5, 29 + 0.5);

					// Holds the window width here; the next step turns it into the left edge.
					leftMost = ChartTheme.getDefaultRange(timeSpan);

					// The left edge is the right edge minus ChartTheme.getDefaultRange(timeSpan), never below −0.5.
					leftMost = Math.max(tmpLast - leftMost, -0.5);

					rightMost = tmpLast;

					// Update the x axis
					r.setXAxisMax(rightMost);
					r.setXAxisMin(leftMost);

					// Update the x label
					r.setScaleXMax(rightMost, 1);
					r.setScaleXMin(leftMost, 1);
				}
					break;
			}
		}

	}

	/**
	 * Adds horizontal value labels on y scale 0. Text and line colours come from the current language
	 * setting.
	 */
	private void addYLabels(double max, double min)
	{
		// Label text and line colours are picked per language index.
		int language = AadcSettings.pendingLanguage;
		int textColor = ChartTheme.getPrimaryColor(language);
		int lineColor = ChartTheme.getSecondaryColor(language);
		int v;
		double[] positions =  null;
		boolean volumeFormat = false;

		switch (kind)
		{
			// RSI and ULT get fixed reference lines at 70, 50 and 30. The outer two use scale 4
			// and the middle one scale 1. The early return skips the step-based labels.
			case ULT:
			case RSI:

				// Force labels to be visible on Y-axis
				addValue(70, new IndicatorStyle().setLayer(textColor).setGravity(lineColor).setVisible(true)
						.setAlignment(RenderStyle.SOLID).setScale(4)
						.setPosition(getBarSpacing(), getBarOffset()).setText(formatYLabel(70, false)), 0);
				addValue(50, new IndicatorStyle().setLayer(textColor).setGravity(lineColor).setVisible(true)
						.setAlignment(RenderStyle.SOLID).setScale(1)
						.setPosition(getBarSpacing(), getBarOffset()).setText(formatYLabel(50, false)), 0);
				addValue(30, new IndicatorStyle().setLayer(textColor).setGravity(lineColor).setVisible(true)
						.setAlignment(RenderStyle.SOLID).setScale(4)
						.setPosition(getBarSpacing(), getBarOffset()).setText(formatYLabel(30, false)), 0);
				return;

			// Bounded oscillators use fixed label positions instead of a computed step.
			case FAST_STC:
			case SLOW_STC:
				positions = new double[] { 90, 70, 50, 30, 10 };
				v = 0;
				break;

			case WILLIAM_PCT_R:
				positions = new double[] { 0, -25, -50, -75, -100 };
				v = 0;
				break;

			// volumeFormat makes formatYLabel multiply by 1000 before abbreviating.
			case TURNOVER:
			case TURNOVER_PLUS:
			case VOLUME:
			case VOLUME_PLUS:
				v = 4;
				volumeFormat = true;
				break;

			case PVT:
			case OBV:
			case MTM:
			case ROC:
				v = 3;
				break;

			case MACD:
				v = 5;
				break;

			default:
		    {
				v = 4;
		    }
				break;
		}

		if (positions != null)
		{
			for (double it : positions)
			{
				addValue(it, new IndicatorStyle().setLayer(textColor).setGravity(lineColor).setVisible(true)
						.setAlignment(RenderStyle.SOLID).setScale(0.5f)
						.setPosition(getBarSpacing(), getBarOffset()).setText(formatYLabel(it, volumeFormat)), 0);
			}
		}
		else
		{
			double interval;

			// The step comes from niceStep, using v and the range of the values.
			interval = niceStep(v, max, min);
			
			// validMin rounds min down to a step multiple. validMax rounds max up and then drops
			// half a step, so the loop never labels the rounded-up top. Example: min 3, max 47,
			// step 10 gives validMin 0 and validMax 45, and the labels are 10, 20, 30 and 40.
			double validMin = Math.floor(min / interval) * interval;
			double validMax = Math.ceil(max / interval) * interval - interval / 2;
			
			// A zero or NaN step makes the divisions NaN. Setting both bounds to 0 then stops the
			// loop at once, so no labels are added.
			if (Double.isNaN(validMin) || Double.isNaN(validMax))
			{
				validMin = 0;
				validMax = 0;
			}
			
			Util.logDebug(TAG2, "[addBeautifulYLabels] " + kind.name() + " : step=" + interval + ",vaild Min=" + validMin + " ,valid Max=" + validMax);
			
			double current = validMin;
			int line = 0;
			// current is advanced before the check, and the test is strict on both ends, so
			// validMin itself is never labelled.
			while (current < validMax)
			{
				line++;
				current = validMin + interval * line;

				if(current > validMin && current < validMax)
				{
					Util.logDebug(TAG2, "[addBeautifulYLabels] " + kind.name() + " : current="+current);
					addValue(current, new IndicatorStyle().setLayer(textColor).setGravity(lineColor).setVisible(true)
							.setAlignment(RenderStyle.SOLID).setScale(0.5f)
							.setPosition(getBarSpacing(), getBarOffset()).setText(formatYLabel(current, volumeFormat)), 0);
				}
			}
		}
	}

	/**
	 * Returns {max, min} of the points at indices start..end inclusive, or null only when dataset
	 * is null. If no point qualifies, it returns {-Double.MAX_VALUE, Double.MAX_VALUE}, which
	 * leaves a range unchanged when merged by max/min.
	 */
	private double[] calculateMaxMin(ObservableDataSet<?> dataset, int start, int end)
	{
		if (dataset != null)
		{
			// end+1 makes end inclusive. Both bounds are clamped to the dataset, so start -5 and
			// end 120 on 100 points scan indices 0..99.
			end = Math.max(0, Math.min(dataset.getLength(), end + 1));
			start = Math.max(0, Math.min(dataset.getLength(), start));
			
			
			double max = -Double.MAX_VALUE;
			double min = Double.MAX_VALUE;

			double tmp;
			
			for (int i = start; i < end; i++)
			{
				try
				{
					// An index whose read throws is skipped rather than ending the scan.
					tmp = dataset.getDatum(i);
				}
				catch (Exception ex)
				{
					continue;
				}

				// Skip empty data points
				if (Double.compare(tmp, -2.147483648E9) != 0)
				{

					max = Math.max(tmp, max);
					min = Math.min(min, tmp);
				}
			}
			
			Util.logDebug(TAG2, "[calculateMaxMin] start: " + start + " ,end: "+ end );
			Util.logDebug(TAG2, "[calculateMaxMin] max: " + max + " ,min: " + min);

			return new double[] { max, min };
		}
		// Fallback
		return null;
	}

	/**
	 * Lays out an intraday x axis in minutes from the first session's start. Gaps between sessions
	 * are subtracted, so trading minutes sit back to back. It clears existing text labels first
	 * and needs a non-null chart key for session times.
	 */
	private void addTimeLabels(Context context, StockChartInfo data, ChartRenderer r)
	{
		if (data == null || r == null || data.getChartKey() == null)
		{
			return;
		}
		else
		{

			r.clearXTextLabels();
			TradingProfile profile = data.getChartKey();

			int[] startTime = null, endTime, nextTime;
			String marketDate;
			int offset;
			int lastTimeStamp, startStamp;
			boolean lunchTimeDone;
			int sessions;

			offset = 0;
			startStamp = 0;
			lunchTimeDone = false;

			sessions = profile.getSessionCount();

			try
			{
				// Read from the field data, not from the parameter. A value that is not 8
				// characters long gets one leading zero; a failure falls back to all-zero text.
				marketDate = "" + this.data.getLastValue();

				if (marketDate.length() != 8)
				{
					marketDate = "0" + marketDate;
				}
			}
			catch (Exception e)
			{
				Util.logError(TAG2, e);
				marketDate = "00000000";
			}

			// Example with sessions 09:30–12:00 and 13:00–16:00: startStamp is 570. Session 0
			// gives lastTimeStamp 150, calls setTimestamp(150) and adds a 60-minute gap. The last
			// session then sets the axis max to 960-60-570=330.
			for (int i = 0; i < sessions; i++)
			{
				if (i == 0)
				{
					// First session
					// Set left bound of x axis
					startTime = profile.getStartHourMinute(i);
					r.setXAxisMin(0 - 0.5);

					startStamp = startTime[0] * 60 + startTime[1];
				}
				if (i == sessions - 1)
				{
					endTime = profile.getEndHourMinute(i);

					// A session ending past midnight, such as 23:30–01:30, gets its end hour
					// raised to 25 so the minute arithmetic stays increasing.
					if (endTime[0] < startTime[0])
					{
						// Fix midnight issue: 23:30~1:30
						endTime[0] += 24;
					}

					// Right bound of x axis
					r.setXAxisMax(endTime[0] * 60 + endTime[1] - offset - startStamp);
				}

				if (i != sessions - 1)
				{
					endTime = profile.getEndHourMinute(i);
					nextTime = profile.getStartHourMinute(i + 1);

					if (nextTime[0] < startTime[0])
					{
						nextTime[0] += 24;
					}

					if (endTime[0] < startTime[0])
					{
						endTime[0] += 24;
					}

					lastTimeStamp = endTime[0] * 60 + endTime[1] - startStamp - offset;

					// Only the first break whose next session starts after hour 6 (mod 24) is
					// passed to setTimestamp.
					if (!lunchTimeDone && nextTime[0] % 24 > 6)
					{
						setTimestamp(lastTimeStamp);
						lunchTimeDone = true;

					}

					// Characters 4–5 of marketDate are compared with the next session's start
					// hour. Characters 6–7 are compared with its minute or minute+1. On a match,
					// the first series gets this break's position through setType.
					if (NumberFormatter.formatNumber(nextTime[0] % 24, 2, true, 0).equals(marketDate.substring(4, 6)))
					{
						if (NumberFormatter.formatNumber(nextTime[1], 2, true, 0).equals(marketDate.substring(6))
								|| NumberFormatter.formatNumber(nextTime[1] + 1, 2, true, 0).equals(marketDate.substring(6)))
						{
							getSeries()[0].setType(lastTimeStamp);
						}

					}

					// Add the gap between this session and the next one
					offset += Math.abs(nextTime[0] * 60 + nextTime[1] - (endTime[0] * 60 + endTime[1]));

				}
			}
		}
	}

	/**
	 * Formats a y label with K, M or B and a precision chosen by size. Example: a volume label of
	 * 2500 becomes 2,500,000 and then "2.5M". 0.05 gives "0.050", and 0 gives "0".
	 */
	private String formatYLabel(double value, boolean volume)
	{
		String unit = "";
		int fd = 1;

		if (volume)
		{
			// Volume values are scaled by 1000 before choosing a unit.
			value *= 1000;
		}

		double absValue = Math.abs(value);

		if (absValue / 1000000000 >= 1)
		{
			value /= 1000000000;
			unit = "B";
			fd = 1;
		}
		else if (absValue / 1000000 >= 1)
		{
			value /= 1000000;
			unit = "M";
			fd = 1;
		}
		else if (absValue / 1000 >= 1)
		{
			value /= 1000;
			unit = "K";
			fd = 1;
		}
		else if (absValue > 0 && absValue < 0.1)
		{
			fd = 3;
		}
		else if (absValue > 0 && absValue < 1)
		{
			fd = 2;
		}
		else if (absValue == 0)
		{
			fd = 0;
		}

		// Integer-valued oscillators always get zero decimals, whatever the magnitude branch
		// chose.
		if (kind.equals(SubIndicatorType.RSI) || kind.equals(SubIndicatorType.ULT))
		{
			fd = 0;
		}

		switch (kind)
		{
			case DMI:
			case KDJ:
			case RSI:
			case PSY:
				fd = 0;
				break;
			default:
				break;
		}

		// "0"+fd gives a precision like ".01" or ".03", which the formatter reads as 1 or 3
		// digits. The unit letter follows as literal text.
		return String.format("%." + ("0" + fd) + "f" + unit, value);
	}

	/**
	 * Returns colour resource ids that createRenderers resolves through Resources.getColor. Line
	 * kinds index lineColors by series position. Plain volume and turnover get one colour. The
	 * "plus" kinds get the array that createRenderers reads at 0, 1 and 2.
	 */
	private int[] getSeriesColors()
	{
		switch (kind)
		{
			case ULT:
			case RSI:
			case FAST_STC:
			case SLOW_STC:
			case WILLIAM_PCT_R:
			case PVT:
			case OBV:
			case MTM:
			case ROC:
			case DMI:
			case KDJ:
			case PSY:
			case BIAS:
			case TRIX:
			case CHAIKIN:
			case CMF:
				return ChartColors.lineColors;

			case TURNOVER:
			case VOLUME:
				return new int[] { ChartColors.volumeColors[AadcSettings.pendingLanguage] };

			case TURNOVER_PLUS:
				return ChartColors.getVolumePlusColors(AadcSettings.pendingLanguage);

			case VOLUME_PLUS:
				return ChartColors.getVolumePlusColors(AadcSettings.pendingLanguage);

			case MACD:
				return ChartColors.macdColors;

			default:
				return null;
		}
	}

	/**
	 * Same range rule as accumulateMinMax, but it returns {max, min} instead of touching the
	 * shared fields. Any scale other than 0 returns null, so those series do not count toward the
	 * async range.
	 */
	private double[] calculateRange(int end, int start, ObservableDataSet<?> dataSet, ObservableDataSet<?> relatedDataSet, int yRangeIndex)
	{
		if (dataSet == null)
		{
			return null;
		}

		if (yRangeIndex != 0)
		{
			return null;
		}

		double[] tmp = null, tmp2 = null;
		double[] result = null;

		if (relatedDataSet == null)
		{
			tmp = calculateMaxMin(dataSet, start, end);
			result = new double[2];

			if (tmp == null)
			{
				// Fall back
				dataSet.calculateMaxAndMin();
				result[0] = dataSet.getMax();
				result[1] = dataSet.getMin();
			}
			else
			{
				result[0] = tmp[0];
				result[1] = tmp[1];
			}
		}
		else
		{
			// Has related dataset

			tmp = calculateMaxMin(dataSet, start, end);
			tmp2 = calculateMaxMin(relatedDataSet, start, end);

			result = new double[2];

			if (tmp == null || tmp2 == null)
			{
				// Fall back
				dataSet.calculateMaxAndMin();
				relatedDataSet.calculateMaxAndMin();

				result[0] = dataSet.getMax();
				result[1] = relatedDataSet.getMin();
			}
			else
			{
				result[0] = tmp[0];
				result[1] = tmp2[1];
			}
		}

		return result;
	}

	/**
	 * Maps an expression's indicator name to the panel type whose case in getRelatedDataSet
	 * computes it. Several names share one type: EMADiff, EMA and MINUS map to MACD; DMI+, DMI-
	 * and ADX to DMI; %K, %D and %J to KDJ. An unknown name gives null, and that series then gets
	 * no dataset.
	 */
	private SubIndicatorType toIndicatorType(final String indicatorName)
	{
		if (indicatorName.equals("CLOSE"))
		{
			return SubIndicatorType.CLOSE;
		}
		else if (indicatorName.equals("OPEN"))
		{
			return SubIndicatorType.OPEN;
		}
		else if (indicatorName.equals("HIGH"))
		{
			return SubIndicatorType.HIGH;
		}
		else if (indicatorName.equals("LOW"))
		{
			return SubIndicatorType.LOW;
		}
		else if (indicatorName.equals("VOL"))
		{
			return SubIndicatorType.VOLUME;
		}
		else if (indicatorName.equals("TURN"))
		{
			return SubIndicatorType.TURNOVER;
		}
		else if (indicatorName.equals("RSI"))
		{
			return SubIndicatorType.RSI;
		}
		else if (indicatorName.equals("MACD"))
		{
			return SubIndicatorType.MACD;
		}
		else if (indicatorName.equals("MTM"))
		{
			return SubIndicatorType.MTM;
		}
		else if (indicatorName.equals("ROC"))
		{
			return SubIndicatorType.ROC;
		}
		else if (indicatorName.equals("FASTK"))
		{
			return SubIndicatorType.FAST_STC;
		}
		else if (indicatorName.equals("SLOWK"))
		{
			return SubIndicatorType.SLOW_STC;
		}
		else if (indicatorName.equals("W%R"))
		{
			return SubIndicatorType.WILLIAM_PCT_R;
		}
		else if (indicatorName.equals("OBV"))
		{
			return SubIndicatorType.OBV;
		}
		else if (indicatorName.equals("PVT"))
		{
			return SubIndicatorType.PVT;
		}
		else if (indicatorName.equals("DMI"))
		{
			return SubIndicatorType.DMI;
		}
		else if (indicatorName.equals("EMADiff"))
		{
			return SubIndicatorType.MACD;
		}
		else if (indicatorName.equals("EMA"))
		{
			return SubIndicatorType.MACD;
		}
		else if (indicatorName.equals("MINUS"))
		{
			return SubIndicatorType.MACD;
		}
		else if (indicatorName.equals("DMI+"))
		{
			return SubIndicatorType.DMI;
		}
		else if (indicatorName.equals("DMI-"))
		{
			return SubIndicatorType.DMI;
		}
		else if (indicatorName.equals("ADX"))
		{
			return SubIndicatorType.DMI;
		}
		else if (indicatorName.equals("SMA"))
		{
			// SMA keeps the current indicator type
			return kind;
		}
		else if (indicatorName.equals("FastKD"))
		{
			return SubIndicatorType.FAST_STC;
		}
		else if (indicatorName.equals("%K") || indicatorName.equals("%D") || indicatorName.equals("%J"))
		{
			return SubIndicatorType.KDJ;
		}
		else if (indicatorName.equals("BIAS"))
		{
			return SubIndicatorType.BIAS;
		}
		else if (indicatorName.equals("PSY"))
		{
			return SubIndicatorType.PSY;
		}
		else if( indicatorName.equals("TRIX") )
		{
			return SubIndicatorType.TRIX;
		}
		else if( indicatorName.equals("CHAIKIN") )
		{
			return SubIndicatorType.CHAIKIN;
		}
		else if( indicatorName.equals("CMF") )
		{
			return SubIndicatorType.CMF;
		}
		else if( indicatorName.equals("ULT") )
		{
			return SubIndicatorType.ULT;
		}

		return null;
	}

	/**
	 * Only stores the period; the axis is re-laid out on the next onDataUpdated.
	 */
	public void setTimeSpan(Period timeSpan)
	{
		this.timeSpan = timeSpan;
	}

	@Override
	public synchronized void refresh()
	{
		super.refresh();
		seriesCache.clear();
	}

	/**
	 * Replaces the data and recomputes x bounds for the stored period; series and y range are not
	 * rebuilt here.
	 */
	public synchronized void onDataUpdated(Context context, StockChartInfo data)
	{
		this.data = data;

		// Update time span
		configureXAxis(timeSpan, context, data, getChartConfig());
	}

	/**
	 * Switches the indicator kind. Null parameters become an empty array. It rebuilds the legend
	 * names from kind and parameters, then updates the formulas through the superclass. Nothing is
	 * redrawn here.
	 */
	public void setIndicator(SubIndicatorType indicatorKind, float[] kindParams)
	{
		this.kind = indicatorKind;
		this.kindParams = kindParams != null ? kindParams : new float[0];

		this.seriesNames.clear();
		this.seriesNames.addAll(buildKindLegends(indicatorKind, this.kindParams));
		
		updateKindFormulas();
	}

	@Override
	public void computeDefault()
	{
		// The range is cleared before the superclass recompute, so the previous indicator's values
		// cannot widen the new range.
		maxValue = -Double.MAX_VALUE;
		minValue = Double.MAX_VALUE;
		super.computeDefault();
	}

	/**
	 * Clears the labels of the given scale. Unless a value has been accumulated, it stops there.
	 * Otherwise it sets zoom and offset from the range and adds labels.
	 */
	protected void updateYLabel(int yRangeIndex)
	{
		// Reset before updating components
		getChartConfig().clearYTextLabels(yRangeIndex);

		if (minValue != Double.MAX_VALUE && maxValue != -Double.MAX_VALUE)
		{
			Util.logVerbose(TAG2, "[updateYLabel] max : " + maxValue + " ;mMin : " + minValue);

			double diff = maxValue - minValue;

			// A flat series has diff 0, so the max is used as the span instead, e.g. all values 5
			// give diff 5.
			diff = diff != 0 ? diff : maxValue;

			// apply margin
			switch (kind)
			{
				case ULT:
				case RSI:
				case FAST_STC:
				case SLOW_STC:

					// Bounded oscillators overwrite the shared range with fixed bounds, so later
					// merges start from these values.
					maxValue = 110.5;
					minValue = -.5;

					setZoom(maxValue);
					setOffset(minValue);

					addYLabels(maxValue, minValue);
					break;

				case WILLIAM_PCT_R:

					maxValue = 10.5;

					minValue = -110.5;
					setZoom(maxValue);
					setOffset(minValue);
					addYLabels(maxValue, minValue);
					break;
					
				case TURNOVER:
				case TURNOVER_PLUS:
				case VOLUME:
				case VOLUME_PLUS:
					
					// Volume panels start at 0, and their zoom is 20% above the max. Example: max
					// 1000 gives zoom 1200.
					minValue = 0;
					
					diff = maxValue * 1.2;
					
					setZoom(diff);
					setOffset(minValue);
					addYLabels(maxValue, minValue);
					break;
					
				default:
				{
					Util.logDebug(TAG2, "[diff] " + kind.name() + " : max=" + maxValue + " ,min=" +  minValue + ", diff=" + diff);
					
					double L_min, L_max;
					double ADJUSTMENT = 0.2;

					// Pads the range by 20% of diff on each side. Example: max 10 and min 4 give
					// diff 6, zoom 11.2 and offset 2.8. The labels still use the unpadded range.
					L_max = maxValue + diff * ADJUSTMENT;
					// An overflow to infinity is replaced by Double.MAX_VALUE before it reaches
					// setZoom.
					L_max = Double.isInfinite(L_max) ? Double.MAX_VALUE : L_max;
					
					L_min = minValue - diff * ADJUSTMENT;
					L_min = Double.isInfinite(L_min) ? Double.MIN_VALUE : L_min;

					setZoom(L_max);
					setOffset(L_min);
					
					Util.logDebug(TAG2, "[diff] " + kind.name() + " : L-max=" + L_max + " ,L-min=" + L_min);

					addYLabels(maxValue, minValue);
				}
					break;
			}

		}
	}

	/**
	 * Creates seriesNo untitled series with minute mode off and fills them through drawSeries. A
	 * series whose dataset cannot be resolved stays empty.
	 */
	@Override
	protected IndicatorSeries[] createSeries(ObservableDataSet<?> datasetX, ObservableDataSet<?> datasetY,
			StockChartInfo dataxxx, int seriesNo)
	{
		IndicatorSeries[] tmp = new IndicatorSeries[seriesNo];

		for (int i = 0; i < tmp.length; i++)
		{
			tmp[i] = new IndicatorSeries("");
			tmp[i].setMinuteMode(false);
		}
		
		drawSeries(tmp, datasetX, datasetY, dataxxx);

		Util.logInfo(TAG2, "built series:" + seriesNo);

		return tmp;
	}

	@Override
	protected ChartRenderer createChartConfig(Context context)
	{
		// Scale indices 0 and 1 are both used on this renderer in this class.
		ChartRenderer r = new ChartRenderer(2, context);
		r.setChartTitle("");
		r.setXTitle("");
		r.setYTitle("");
		r.setAxesColor(context.getResources().getColor(ColorResources.chartAxes));
		// High light X label color
		r.setXLabelsColor(context.getResources().getColor(ColorResources.chartLabels));
		// Y label color
		r.setYLabelsColor(0,context.getResources().getColor(ColorResources.chartLabels));

		r.setGridColor(ChartTheme.getSecondaryColor(AadcSettings.pendingLanguage));
		r.setAxesColor(ChartTheme.getSecondaryColor(AadcSettings.pendingLanguage));
		r.setYLabelsAlign(Paint.Align.RIGHT,0);
		r.setYAxisAlign(Paint.Align.LEFT,0);
		r.setLabelsTextSize(context.getResources().getDimensionPixelSize(DimenIds.chartLabelTextSize));

		r.setXLabels(3);
		r.setYLabels(10);

		r.setLegendHeight(0);

		r.setLegendTextSize(10);

		r.setPointSize(10);

		r.setShowLegend(false);

		r.setShowLabels(false);

		r.setShowTickMarks(false);

		r.setXLabelsVisible(true);
		r.setYLabelsVisible(true);

		r.setShowGridX(false);
		r.setShowGridY(false);

		r.setShowAxes(true);

		r.setGridLineWidth(0.5f);

		r.setZoomEnabled(true, false);

		r.setAntialiasing(true);
		r.setPanEnabled(true, false);

		r.setZoomButtonsVisible(false);
		r.setZoomRate(1.3f);
		// Starting x range of 0..330; configureXAxis and addTimeLabels replace it once data
		// arrives.
		r.setMargins(new int[] { 0, 0, -10, 50 });

		r.setXAxisMin(0);
		r.setXAxisMax(330);

		r.setInScroll(false);
		r.setSelectableBuffer(50);

		r.setXRoundedLabels(false);
		r.setShowCustomTextGrid(false);
		
		r.setBackgroundDrawable(ContextCompat.getDrawable(context, IconResources.chartBackground));
		r.setBackgroundColor(context.getResources().getColor(ChartTheme.backgroundColorIds[AadcSettings.pendingLanguage]));
		r.setApplyBackgroundColor(false);
		
		r.setBarSpacing(0.2);

		return r;
	}

	@Override
	protected GraphicalView createView(Context context, SeriesList series, ChartRenderer renderer)
	{
		return ChartViewFactory.createCombinedView(context, series, renderer, getSeriesNames());
	}

	/**
	 * Builds one renderer per series, chosen by the series name "Line", "Bar" or "BarLine".
	 * Colours are read by series index, so the colour array must be at least as long as size for
	 * non-volume kinds. A series whose expression matches the panel kind is drawn transparent.
	 */
	@Override
	protected SeriesRenderer[] createRenderers(Context context, int size)
	{
		Util.logDebug(TAG2, "[buildSeriesRenderer] seriesNo: " + size + "  indicator size: " + getLines().size());
		Util.logDebug(TAG2, "[buildSeriesRenderer] " + getLines());

		SeriesRenderer[] renderers = new SeriesRenderer[size];

		int[] colors = getSeriesColors();
		String[] seriesNames = getSeriesNames();
		ArrayList<IndicatorExpression> indicators = getLines();

		for (int i = 0; i < size; i++)
		{
			if (seriesNames[i].equals("Line"))
			{

				SeriesRenderer seriesRenderer = new SeriesRenderer();
				seriesRenderer.setPointStyle(PointStyle.POINT);
				seriesRenderer.setFillBelowLine(false);
				seriesRenderer.setFillPoints(true);

				// Every line on a volume-plus or turnover-plus panel takes the first colour; bars
				// there take the second and third.
				if (kind.equals(SubIndicatorType.VOLUME_PLUS) || kind.equals(SubIndicatorType.TURNOVER_PLUS))
				{
					seriesRenderer
							.setColor(matchesKind(kind, indicators.get(i)) ? Color.TRANSPARENT : context.getResources()
									.getColor(colors[0]));
				}
				else
				{
					seriesRenderer
							.setColor(matchesKind(kind, indicators.get(i)) ? Color.TRANSPARENT : context.getResources()
									.getColor(colors[i]));
				}

				seriesRenderer.setDisplayLine(true);
				seriesRenderer.setStroke(RenderStyle.SOLID);
				seriesRenderer.setLineWidth(context.getResources().getDimension(DimenIds.chartLineWidth));

				// MINUS lines are filled toward 0 on both sides in the line's own colour.
				if (indicators.get(i).indicator.startsWith("MINUS") && !matchesKind(kind, indicators.get(i)))
				{
					seriesRenderer.setFillBelowLine(true);
					seriesRenderer.setFillAbove(0, context.getResources().getColor(colors[i]));
					seriesRenderer.setFillBelow(0, context.getResources().getColor(colors[i]));
				}

				renderers[i] = seriesRenderer;
			}
			else if (seriesNames[i].equals("Bar"))
			{
				renderers[i] = new SeriesRenderer();
				if (kind.equals(SubIndicatorType.VOLUME_PLUS) || kind.equals(SubIndicatorType.TURNOVER_PLUS))
				{
					// Volume-plus bars get separate colours for positive and negative values.
					renderers[i].setPositiveColor(context.getResources().getColor(colors[1]));
					renderers[i].setNegativeColor(context.getResources().getColor(colors[2]));
				}
				else
				{
					renderers[i].setColor(context.getResources().getColor(colors[i]));
				}

			}
			else if (seriesNames[i].equals("BarLine"))
			{
				SeriesRenderer r = new SeriesRenderer();
				r.setColor(matchesKind(kind, indicators.get(i)) ? Color.TRANSPARENT : context.getResources().getColor(
						colors[i]));
				r.setDisplayLine(false);
				r.setStroke(RenderStyle.SOLID);
				r.setLineWidth(context.getResources().getDimension(DimenIds.chartLineWidth));
				r.setBarWidth(context.getResources().getDimension(DimenIds.chartLineWidth));

				// ROC and MINUS bars have the gradient turned off, and MTM bars are half the
				// line-width bar.
				if (indicators.get(i).indicator.startsWith("ROC") || indicators.get(i).indicator.startsWith("MINUS"))
				{
					r.setGradientEnabled(false);
				}
				else if (indicators.get(i).indicator.startsWith("MTM"))
				{
					r.setBarWidth(r.getBarWidth() / 2);
				}

				renderers[i] = r;
			}
			else
			{
				// Any other series name gets a default renderer.
				renderers[i] = new SeriesRenderer();
			}
		}

		Util.logInfo(TAG2, "built renderers:" + size);

		return renderers;
	}

	/**
	 * Fills each series from the expression at the same index, so getLines must hold at least as
	 * many entries as seriesList. It accumulates every dataset into the shared range and relabels
	 * scale 0 at the end. Null data returns before the range is reset.
	 */
	@Override
	protected void drawSeries(IndicatorSeries[] seriesList, ObservableDataSet<?> dataSetX, ObservableDataSet<?> dataSetY,
			StockChartInfo data)
	{
		
		if (data == null)
		{
			return;
		}

		resetMinMax();

		if (kind != null)
		{
			// Volume mode is on only for the four volume and turnover kinds.
			if ((((kind.equals(SubIndicatorType.VOLUME))
					|| (kind.equals(SubIndicatorType.VOLUME_PLUS)) || (kind.equals(SubIndicatorType.TURNOVER)) || (kind
					.equals(SubIndicatorType.TURNOVER_PLUS)))))
			{
				getChartConfig().setVolumeMode(true);
			}
			else
			{
				getChartConfig().setVolumeMode(false);

			}
		}

		ArrayList<IndicatorExpression> expressions = getLines();
		ObservableDataSet<?> tmpExpressionDataSet;

		for (int k = 0; k < seriesList.length; k++)
		{
			Util.logDebug(TAG2, "[updateDataSeries] Expression=" + expressions.get(k).expression);

			tmpExpressionDataSet = null;

			try
			{
				// A failure while computing an expression is logged, and that series keeps its
				// previous state.
				tmpExpressionDataSet = getRelatedDataSet(toIndicatorType(expressions.get(k).indicator), data, expressions.get(k));
			}
			catch (Exception ex)
			{
				Util.logError(TAG2, ex);
			}

			if (tmpExpressionDataSet != null)
			{

				Util.logDebug(TAG2, "[updateDataSeries] size=" + tmpExpressionDataSet.getLength());

				seriesList[k].reset();
				seriesList[k].setTag(expressions.get(k));
				seriesList[k].setPrimary(dataSetX);
				seriesList[k].setValue(tmpExpressionDataSet);

				// The raw volume or turnover series on a "plus" panel is marked complete and given
				// open and close as extras.
				if (((kind.equals(SubIndicatorType.VOLUME_PLUS)) && (expressions.get(k).indicator.equals("VOL")))
						|| (kind.equals(SubIndicatorType.TURNOVER_PLUS) && (expressions.get(k).indicator.equals("TURN"))))
				{
					seriesList[k].setComplete(true);
					seriesList[k].setExtras(new ObservableDataSet<?>[] { data.getOpen(), data.getClose() });
				}

				// Each dataset widens the range over the current x-scale window of scale 0.
				accumulateRange(tmpExpressionDataSet, null, 0);
			}
		}

		updateYLabel(0);
	}

	/**
	 * Replaces the renderer's visible x labels with the given styles, keyed by x position.
	 */
	public void updateXLabels(SparseArray<IndicatorStyle> visibleXLabels)
	{
		Util.logDebug(TAG2, "[dynamicUpdateVisibleXLabels] size=" + visibleXLabels.size());
		getChartConfig().clearVisibleXLabels();

		for (int i = 0; i < visibleXLabels.size(); i++)
		{
			int tmpPos = visibleXLabels.keyAt(i);
			getChartConfig().addVisibleXLabel(tmpPos, visibleXLabels.get(tmpPos));
		}
	}

	/**
	 * Recomputes the y range for indices start..end off the caller's thread. The range is cleared
	 * immediately, so any relabel before the task ends sees an empty range. Note that end comes
	 * before start.
	 */
	public void calculateRangeAsync(int end, int start)
	{
		resetMinMax();

		new DataRangeTask().execute(Integer.valueOf(end), Integer.valueOf(start));
	}

	/**
	 * Scans every series in the background and returns the combined {max, min}. onPostExecute then
	 * merges that into the shared fields, relabels scale 0 and redraws.
	 */
	private class DataRangeTask extends AsyncTask<Object, Void, Double[]>
	{

		@Override
		protected Double[] doInBackground(Object... params)
		{
			int end = (Integer) params[0];
			int start = (Integer) params[1];
			
			int series = getSeriesCollection().size();

			double[] result;
			
			double currentMax = -Double.MAX_VALUE;
			double currentMin = Double.MAX_VALUE;

			try
			{
				for (int i = 0; i < series; i++)
				{
					IndicatorSeries s = getSeriesCollection().get(i);

					// Banded series take their max from the middle series and their min from the
					// lower one. s.getPeriod() is passed as the scale index, so only series with
					// period 0 contribute.
					if (s.hasBands())
					{
						result = calculateRange(end, start, s.getMiddle(), s.getLower(), s.getPeriod());
					}
					else
					{
						result = calculateRange(end, start, s.getValue(), null, s.getPeriod());
					}

					if (result != null)
					{
						currentMax = Math.max(currentMax, result[0]);
						currentMin = Math.min(currentMin, result[1]);
					}
				}
			}
			catch (NullPointerException ex)
			{
				// Keep the range found so far
			}

			return new Double[] { currentMax, currentMin };
		}

		@Override
		protected void onPostExecute(Double[] result)
		{
			// With no series, the result is still the empty sentinels, so the merge changes
			// nothing and updateYLabel only clears labels.
			if (result != null)
			{
				maxValue = Math.max(maxValue, result[0]);
				minValue = Math.min(minValue, result[1]);
			}

			updateYLabel(0);

			invalidateView();
		}
	}

	/**
	 * Returns the dataset for one expression, keyed by its expression text in data.getViews().
	 * Computed results are stored there, so a repeated or nested sub-expression is computed once
	 * per data object. Raw columns are returned directly and not stored. Branches that find no
	 * matching name or argument fall through to null.
	 */
	public ObservableDataSet<?> getRelatedDataSet(SubIndicatorType targetIndicator, StockChartInfo data,
			IndicatorExpression indicator) throws Exception
	{
		if (data == null || targetIndicator == null)
		{
			return null;
		}
		else
		{
			Util.logVerbose(TAG2, "[getRelatedDataSet] type: " + targetIndicator + "  Exp: " + indicator.expression);

			ObservableDataSet<?> tmpResult = data.getViews().get(indicator.expression);

			if (tmpResult != null)
			{
				Util.logDebug(TAG2, "[getRelatedDataSet] =========== Found, bypassing ========");
				return tmpResult;
			}

			switch (targetIndicator)
			{
				case FAST_STC:
				case SLOW_STC:
				{
					if(indicator.indicator.equals("FastKD"))
					{
						int p1;
						ObservableDataSet<?> o;
						
						// Missing arguments use the default shown, e.g. 9 periods for the fast
						// stochastic.
						p1 = ((Number) indicator.getArgOrDefault(0, 9)).intValue();
						o = Functions.FASTK(p1, data.getOpen(), data.getHigh(), data.getLow(), data.getClose(), null, true);
						
						data.getViews().put(indicator.expression, o);
						
						return o;
					}
					else if(indicator.indicator.equals("SMA"))
					{
						int p1;
						ObservableDataSet<?> d;
						IndicatorExpression eX;
						
						
						p1 = ((Number) indicator.getArgOrDefault(0, 0)).intValue();
						eX = indicator.getArgOrDefault(1, null);
						
						if(eX != null)
						{
							// The nested expression is resolved under its own type, not the panel
							// type.
							d = getRelatedDataSet(toIndicatorType(eX.indicator), data, eX);
					
							d = Functions.SMA(p1, d, null, true);
							data.getViews().put(indicator.expression, d);
						
							return d;
						}
						
					}
					
					
				}
					break;

				case WILLIAM_PCT_R:
				{
					int m;
					ObservableDataSet<?> dataSet;
					m = ((Number) indicator.getArgOrDefault(0, 14)).intValue();
					dataSet = Functions.WILLIAMR(m, data.getHigh(), data.getLow(), data.getClose(),
							null, true);
					data.getViews().put(indicator.expression, dataSet);
					return dataSet;
				}

				case ROC:
				{
					Object[] args;
					ROC2 indicatorCalculator;
					ObservableDataSet<?> dataSet;
					
					// The period is passed as a Number, defaulting to 14, with close as the input.
					args = new Object[] { (Number) indicator.getArgOrDefault(0, 14) };
					indicatorCalculator = new ROC2();
					dataSet = (ObservableDataSet<?>) indicatorCalculator.execute(args, data.getClose());
				
					data.getViews().put(indicator.expression, dataSet);
					
					return dataSet;
				}
				case MTM:
				{
					int p;
					ObservableDataSet<?> dataSet;
					
					p = ((Number) indicator.getArgOrDefault(0, 14)).intValue();
					dataSet = Functions.MTM(p, data.getClose(), true);
					
					data.getViews().put(indicator.expression, dataSet);
					
					return dataSet;
				}
				case TURNOVER:
				{
					return data.getTurnover();
				}
				case VOLUME:
				{
					return data.getVol();
				}


				case VOLUME_PLUS:
				{
					if (indicator.indicator.equals("VOL"))
					{
						return data.getVol();
					}
					else if (indicator.indicator.equals("SMA"))
					{
						int p1;
						ObservableDataSet<?> dataSet;

						p1 = ((Number) indicator.getArgOrDefault(0, 0)).intValue();
						dataSet = Functions.SMA(p1, data.getVol(), null, true);
						data.getViews().put(indicator.expression, dataSet);
						return dataSet;
					}
				}
					break;

				case TURNOVER_PLUS:
				{
					if (indicator.indicator.equals("TURN"))
					{
						return data.getTurnover();
					}
					else if (indicator.indicator.equals("SMA"))
					{
						int p1;
						ObservableDataSet<?> dataSet;

						p1 = ((Number) indicator.getArgOrDefault(0, 0)).intValue();
						dataSet = Functions.SMA(p1, data.getTurnover(), null, true);
						data.getViews().put(indicator.expression, dataSet);
						return dataSet;
					}
				}
					break;

				case RSI:
				{

					int p;
					ObservableDataSet<?> dataSet;

					p = ((Number) indicator.getArgOrDefault(0, 14)).intValue();
					dataSet = Functions.RSI(p, data.getClose(), null, true);
					data.getViews().put(indicator.expression, dataSet);
					return dataSet;
				}
				case CLOSE:
					return data.getClose();

				case HIGH:
					return data.getHigh();

				case LOW:
					return data.getLow();

				case OPEN:
					return data.getOpen();

				case OBV:
				{

					int p;
					ObservableDataSet<?> dataSet;

					p = ((Number) indicator.getArgOrDefault(0, 12)).intValue();
					dataSet = Functions.OBV(p, data.getClose(), data.getVol(), null, true);
					data.getViews().put(indicator.expression, dataSet);
					return dataSet;
				}
				case PVT:
				{

					ObservableDataSet<?> dataSet;

					dataSet = Functions.PVT(data.getClose(), data.getVol(), null, true);
					data.getViews().put(indicator.expression, dataSet);
					return dataSet;
				}
				case DMI:
				{
					if (indicator.indicator.equals("DMI+"))
					{

						int p;
						ObservableDataSet<?> dataSet;

						p = ((Number) indicator.getArgOrDefault(0, 14)).intValue();
						dataSet = Functions.DIPos(p, data.getHigh(), data.getLow(), data.getClose(), null, true);
						data.getViews().put(indicator.expression, dataSet);
						return dataSet;
					}
					else if (indicator.indicator.equals("DMI-"))
					{

						int p;
						ObservableDataSet<?> dataSet;

						p = ((Number) indicator.getArgOrDefault(0, 14)).intValue();
						dataSet = Functions.DINeg(p, data.getHigh(), data.getLow(), data.getClose(), null, true);
						data.getViews().put(indicator.expression, dataSet);
						return dataSet;
					}
					else if (indicator.indicator.equals("ADX"))
					{
						int p;
						ObservableDataSet<?> d1, d2;
						IndicatorExpression eX1, eX2;

						p = ((Number) indicator.getArgOrDefault(0, 14)).intValue();
						eX1 = (IndicatorExpression) indicator.getArgOrDefault(1, null);
						eX2 = (IndicatorExpression) indicator.getArgOrDefault(2, null);

						if (eX1 != null && eX2 != null)
						{
							// ADX is built from the two nested DMI expressions, each resolved and
							// stored in turn.
							d1 = getRelatedDataSet(targetIndicator, data, eX1);
							d2 = getRelatedDataSet(targetIndicator, data, eX2);

							ObservableDataSet<?> dataSet = Functions.ADX(p, d1, d2, null, true);

							data.getViews().put(indicator.expression, dataSet);

							return dataSet;
						}
					}

				}
					break;
				case MACD:
				{

					if (indicator.indicator.equals("EMADiff"))
					{
						int[] p;
						ObservableDataSet<?> dataSet;

						p = new int[2];
						// Defaults 26 and 12 are the two EMA periods; the signal EMA below
						// defaults to 9.
						p[0] = ((Number) indicator.getArgOrDefault(0, 26)).intValue();
						p[1] = ((Number) indicator.getArgOrDefault(1, 12)).intValue();

						dataSet = Functions.EMADiff(p[0], p[1], data.getClose(), null, true);
						data.getViews().put(indicator.expression, dataSet);
						return dataSet;
					}
					else if (indicator.indicator.equals("EMA"))
					{
						int p;
						ObservableDataSet<?> dataSet;
						IndicatorExpression eX;

						p = ((Number) indicator.getArgOrDefault(0, 9)).intValue();
						eX = (IndicatorExpression) indicator.getArgOrDefault(1, null);

						if (eX != null)
						{

							dataSet = getRelatedDataSet(targetIndicator, data, eX);
							dataSet = Functions.EMA(p, dataSet, null, true);

							data.getViews().put(indicator.expression, dataSet);

							return dataSet;
						}
					}
					else if (indicator.indicator.equals("MINUS"))
					{

						ObservableDataSet<?> d1, d2;
						IndicatorExpression eX1, eX2;

						eX1 = (IndicatorExpression) indicator.getArgOrDefault(0, null);
						eX2 = (IndicatorExpression) indicator.getArgOrDefault(1, null);

						if (eX1 != null && eX2 != null)
						{
							ObservableDataSet<?> dataSet;

							d1 = getRelatedDataSet(targetIndicator, data, eX1);
							d2 = getRelatedDataSet(targetIndicator, data, eX2);

							// MINUS combines the two nested datasets, e.g. an EMA difference and
							// its signal line.
							dataSet = Functions.MINUS(d1, d2, true);
							data.getViews().put(indicator.expression, dataSet);
							return dataSet;
						}
					}
				}
					break;
				case KDJ:
				{

					if (indicator.indicator.equals("FastKD"))
					{
						int p;
						ObservableDataSet<?> o;
						
						p = ((Number) indicator.getArgOrDefault(0, 9)).intValue();
						o = Functions.FASTK(p, data.getOpen(), data.getHigh(), data.getLow(), data.getClose(), null, true);
						
						data.getViews().put(indicator.expression, o);
						
						return o;
					}
					else if (indicator.indicator.equals("%K") || indicator.indicator.equals("%D"))
					{
						int p;
						ObservableDataSet<?> o;
						IndicatorExpression eX;

						p = ((Number) indicator.getArgOrDefault(0, 3)).intValue();
						eX = indicator.getArgOrDefault(1, null);

						if (eX != null)
						{
							o = getRelatedDataSet(targetIndicator, data, eX);

							o = Functions.EMA(p, o, null, true);
							data.getViews().put(indicator.expression, o);
							return o;
						}

					}
					else if (indicator.indicator.equals("%J"))
					{
						ObservableDataSet<?> dataSet, d1, d2;
						Number p;
						IndicatorExpression eX1, eX2;

						// %J passes its first argument as a Number, defaulting to 1, along with
						// the two nested datasets.
						p = indicator.getArgOrDefault(0, 1);
						eX1 = indicator.getArgOrDefault(1, null);
						eX2 = indicator.getArgOrDefault(2, null);

						if (eX1 != null && eX2 != null)
						{

							d1 = getRelatedDataSet(targetIndicator, data, eX1);
							d2 = getRelatedDataSet(targetIndicator, data, eX2);

							dataSet = (ObservableDataSet<?>) new KDJ_J2().executeAsync(new Object[] { p }, d1, d2);

							data.getViews().put(indicator.expression, dataSet);
							return dataSet;
						}
					}

				}
				break;
					
				case PSY:
				{
					Object[] args;
					PSY indicatorCalculator;
					ObservableDataSet<?> dataSet;
					
					args = new Object[] { (Number) indicator.getArgOrDefault(0, 12) };
					indicatorCalculator = new PSY();
					dataSet = (ObservableDataSet<?>) indicatorCalculator.executeAsync(args, data.getClose());
				
					data.getViews().put(indicator.expression, dataSet);
					
					return dataSet;
				}
					
				case BIAS:
				{
					
					if(indicator.indicator.equals("BIAS"))
					{
						Number p = indicator.getArgOrDefault(0, 1);
						
						ObservableDataSet<?> d1;
						ObservableDataSet<?> dataSet;
						BIAS2 indicatorCalculator2;
						IndicatorExpression eX1, eX2;
						
						eX1 = indicator.getArgOrDefault(1, null);
						eX2 = indicator.getArgOrDefault(2, null);
						
						// Both nested arguments must be present. The third argument's dataset is
						// then passed along with close.
						if(eX1 != null && eX2 != null)
						{
							d1 = getRelatedDataSet(targetIndicator, data, eX2);
							indicatorCalculator2 = new BIAS2();
							dataSet = (ObservableDataSet<?>) indicatorCalculator2.executeAsync(new Object[] { p }, data.getClose(), d1);
							data.getViews().put(indicator.expression, dataSet);
						
							return dataSet;
						}
						
					}
					else if(indicator.indicator.equals("SMA"))
					{
						int p1;
						ObservableDataSet<?> d;
						IndicatorExpression eX;
						
						p1 = ((Number) indicator.getArgOrDefault(0, 6)).intValue();
						eX = indicator.getArgOrDefault(1, null);
						
						if(eX != null)
						{
							// Like the stochastic SMA, the nested expression here is resolved
							// under its own type.
							d = getRelatedDataSet(toIndicatorType(eX.indicator), data, eX);
					
							d = Functions.SMA(p1, d, null, true);
							data.getViews().put(indicator.expression, d);
						
							return d;
						}
					}
				}
				break;
				
				case TRIX:
				{
					if( indicator.indicator.equals("TRIX"))
					{
						Object[] args = new Object[] { (Number) indicator.getArgOrDefault(0, 15) };
						
						TRIX indicatorCalculator = new TRIX();
						ObservableDataSet<?> dataSet = (ObservableDataSet<?>) indicatorCalculator.executeAsync(args, data.getClose());
						
						data.getViews().put(indicator.expression, dataSet);
						return dataSet;
					}
					else if( indicator.indicator.equals("EMA") )
					{
						int p1;
						ObservableDataSet<?> d;
						IndicatorExpression eX;
						
						p1 = ((Number) indicator.getArgOrDefault(0, 9)).intValue();
						eX = indicator.getArgOrDefault(1, null);
						
						if(eX != null)
						{
							d = getRelatedDataSet(targetIndicator, data, eX);
					
							d = Functions.EMA(p1, d, null, true);
							data.getViews().put(indicator.expression, d);
						
							return d;
						}
					}
				}
				break;
				
				case CHAIKIN:
				{
				
					Object[] args = new Object[] { (Number) indicator.getArgOrDefault(0, 3) , (Number) indicator.getArgOrDefault(1, 10)};
					
					CHAIKIN indicatorCalculator6 = new CHAIKIN();
					ObservableDataSet<?> dataSet = (ObservableDataSet<?>) indicatorCalculator6.executeAsync(args, data.getHigh(), data.getLow(), data.getClose(), data.getVol());
					
					data.getViews().put(indicator.expression, dataSet);
					return dataSet;
				}
				
				case CMF:
				{
				
					Object[] args = new Object[] { (Number) indicator.getArgOrDefault(0, 3)};
					
					CMF indicatorCalculator5 = new CMF();
					ObservableDataSet<?> dataSet = (ObservableDataSet<?>) indicatorCalculator5.executeAsync(args, data.getHigh(), data.getLow(), data.getClose(), data.getVol());
					
					data.getViews().put(indicator.expression, dataSet);
					return dataSet;
				}
				
				case ULT:
				{
					// The arguments go in reverse index order: index 2 (default 28), then 1 (14),
					// then 0 (7).
					Object[] args = new Object[] { (Number) indicator.getArgOrDefault(2, 28),  
									   (Number) indicator.getArgOrDefault(1, 14),
									   (Number) indicator.getArgOrDefault(0, 7)};
					ULT indicatorCalculator3 = new ULT();
					ObservableDataSet<?> dataSet = (ObservableDataSet<?>) indicatorCalculator3.executeAsync(args, data.getHigh(), data.getLow(), data.getClose());
					
					data.getViews().put(indicator.expression, dataSet);
					return dataSet;
				}
				

				default:
					return null;

			}
		}

		return null;
	}
	
	public SubIndicatorType getIndicatorType()
	{
		return kind;
	}
	
	/**
	 * Position values passed to every IndicatorStyle built in addYLabels.
	 */
	protected float getBarSpacing()
	{
		return 15;
	}

	protected float getBarOffset()
	{
		return 0;
	}


	/**
	 * Forwards a touch event to the chart view.
	 */
	public void onTouchEvent2(MotionEvent e)
	{
		getChartView().onTouchEvent(e);
	}

}
