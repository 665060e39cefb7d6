/*
 * Builds a combined stock chart from a StockChartInfo: candlestick-style price series, indicator
 * lines computed on demand, volume bars on a secondary scale, and close-price lines, each bound to
 * a series slot by its series name. While drawSeries binds the data, it gathers one shared price
 * range in maxValue and minValue through updateRangeFromSeries, and applyRange then turns that
 * range into y bounds, a 10% margin and grid lines. updateChart stores the data and calls
 * updateRenderer, which sets the x window for the current Period and rebuilds the x-axis labels
 * through refreshLabels. A viewport recorded by setViewport is reapplied by updateViewport, which
 * may start a RangeLoader task that rescans the visible window off the UI thread and merges the
 * result back on it. The range fields only ever widen, so resetRange must run before each new
 * collection pass.
 */
package app.chart.combined;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;

import app.aadc.AadcSettings;
import app.aadc.ColorResources;
import app.aadc.DimenIds;
import app.aadc.IconResources;
import app.chart.render.ChartRenderer;
import app.chart.render.RenderStyle;
import app.chart.render.SeriesRenderer;

import app.chart.ui.Util;
import app.indicator.IndicatorExpression;
import app.indicator.IndicatorSeries;
import app.indicator.IndicatorStyle;
import app.indicator.SeriesList;
import app.chart.render.TextLabel;
import androidx.core.content.ContextCompat;
import app.numeric.NumberFormatter;
import app.chart.settings.OverlayParams;
import app.trading.TradingProfile;

import com.valletro.achartengine.ChartTheme;
import org.achartengine.chart.PointStyle;
import com.valletro.achartengine.ChartViewFactory;
import com.valletro.achartengine.GraphicalView;
import com.valletro.calculator.AVL3;
import com.valletro.calculator.Functions;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CombinedChart extends IndicatorChart {

	public static final float[] DEFAULT_MA_PERIODS = { 10, 20, 50, 100, 150 };
	public static final float[] DEFAULT_BOLL_PARAMS = { 20, 2 };
	/**
	 * Fallback step and maximum for SAR when the expression gives no arguments;
	 * computeRelatedDataSet multiplies each by 100 before calling Functions.SAR, so these reach it
	 * as 2 and 20.
	 */
	public static final float[] DEFAULT_SAR_FACTORS = { .02f, .2f };
	public static final float[] DEFAULT_VOLUME_SCALE = { 10000f };

	/**
	 * Parses a two-digit month string such as "03"; getMonthLabel pairs it with one of
	 * MONTH_NAME_FORMATS to reformat the month as a name.
	 */
	private static final SimpleDateFormat MONTH_NUMBER_FORMAT = new SimpleDateFormat("MM", Locale.US);
	/**
	 * Indexed by localeIndex: 0 is US, 1 simplified Chinese, 2 traditional Chinese. Any other
	 * index throws inside getMonthLabel, which logs the error and returns an empty string.
	 */
	private static final SimpleDateFormat[] MONTH_NAME_FORMATS = { new SimpleDateFormat("MMM", Locale.US),
			new SimpleDateFormat("MMM", Locale.SIMPLIFIED_CHINESE), new SimpleDateFormat("MMM", Locale.TRADITIONAL_CHINESE) };

	/**
	 * Drives almost every per-period choice in this class: label formats, label steps, the grid
	 * interval, the x window and the date format. It starts as one-minute bars.
	 */
	private CombinedChart.Period period = CombinedChart.Period._1MIN;
	/**
	 * The range starts at opposite extremes, so the first Math.max or Math.min takes any real
	 * value. applyRange reads these sentinel values as "no range collected" and skips scaling.
	 */
	private double maxValue = -Double.MAX_VALUE;
	private double minValue = Double.MAX_VALUE;
	/**
	 * Viewport snapshot written by setViewport and read by updateViewport. The fields stay null
	 * until setViewport runs, clearState nulls them again, and they are only read while
	 * viewportSet is true.
	 */
	private Double startIndex;
	private Double startOffset;
	private Integer totalCount;
	private Integer visibleCount;
	private boolean viewportSet = false;
	/**
	 * While true, setViewport ignores its calls; freezeRange sets it, and unfreezeRange or
	 * clearState clears it.
	 */
	private boolean frozen = false;

	/**
	 * Chooses the month-name format in getMonthLabel; it is set once by the constructor.
	 */
	private int localeIndex = 0;
	/**
	 * One blank, visible placeholder label for each x index that received a renderer label in
	 * addXLabels or addLabelsWithFormats. refreshLabels clears it before each rebuild, and
	 * getXLabelMap exposes it.
	 */
	private SparseArray<IndicatorStyle> xLabelMap = new SparseArray<IndicatorStyle>();
	private LinkedHashMap<IndicatorSeries, SeriesRenderer> rendererMap = new LinkedHashMap<IndicatorSeries, SeriesRenderer>(5);
	/**
	 * Memo for getIndicatorPeriod; refresh() sets it back to null so the next call recomputes it
	 * from type and params.
	 */
	private Integer cachedPeriodValue = null;
	/** x index of each session boundary mapped to its HHmm label */
	private Map<Integer, String> timeLabels = new HashMap<Integer, String>();

	/**
	 * The length of the series array gives the number of series slots. Touch input is switched off
	 * here; dispatchTouch forwards events to the view directly.
	 */
	public CombinedChart(Context context, int localeIndex, StockChartInfo chartInfo, String[] series, OverlayType type, float[] params,
			OverlayParams overlayParams) {
		super(context, chartInfo, series.length, series, type, params, overlayParams);
		this.localeIndex = localeIndex;
		this.setVisible(true);
		this.setTouchEnabled(false);
	}

	/**
	 * Works like updateRange but returns {max, min} instead of folding the values into the shared
	 * fields, so RangeLoader can combine results on its background thread. A nonzero period means
	 * the volume scale: the code writes scale 1's bounds directly and returns null. With a
	 * secondary set, the max comes from primary and the min from secondary, which suits pairs such
	 * as high/low or middle/lower.
	 */
	private double[] computeRange(int endIndex, int startIndex, ObservableDataSet<?> primary, ObservableDataSet<?> secondary, int period) {
		if (primary == null) {
			return null;
		}
		if (period != 0) {
			double[] result = this.getMinMax(primary, startIndex, endIndex);
			if (result == null) {
				primary.calculateMaxAndMin();
				// Scale 1 gets a top of 2.14 times the peak and a bottom of 0, so bars grow from
				// zero and the tallest bar reaches about 47% of the scale's span.
				getChartConfig().setSecondaryMax(primary.getMax() * 2.14d, 1);
				getChartConfig().setSecondaryMin(0, 1);
			} else {
				getChartConfig().setSecondaryMax(result[0] * 2.14d, 1);
				getChartConfig().setSecondaryMin(0, 1);
			}
			return null;
		}
		double[] tempRange = new double[2];
		if (secondary == null) {
			double[] result = this.getMinMax(primary, startIndex, endIndex);
			if (result == null) {
				primary.calculateMaxAndMin();
				tempRange[0] = primary.getMax();
				tempRange[1] = primary.getMin();
				return tempRange;
			}
			tempRange[0] = result[0];
			tempRange[1] = result[1];
			return tempRange;
		}
		double[] result1 = this.getMinMax(primary, startIndex, endIndex);
		double[] result2 = this.getMinMax(secondary, startIndex, endIndex);
		if (result1 == null || result2 == null) {
			primary.calculateMaxAndMin();
			secondary.calculateMaxAndMin();
			tempRange[0] = primary.getMax();
			tempRange[1] = secondary.getMin();
			return tempRange;
		}
		tempRange[0] = result1[0];
		tempRange[1] = result2[1];
		return tempRange;
	}

	/**
	 * Turns the grid interval into a label step in minutes for ten-minute bars.
	 * addLabelsWithFormats then labels each bar whose minute is a multiple of the step. For
	 * example 12 gives 30 and 45 gives 60; a step of 1 matches every bar.
	 */
	private int tenMinuteStep(final float gridInterval) {
		if (gridInterval <= 1) {
			return 1;
		} else if (gridInterval <= 30) {
			return 30;
		}

		return 60;
	}

	/**
	 * Fifteen-minute bars: 10 gives 15, 20 gives 30, and anything above 30 gives 60.
	 */
	private int fifteenMinuteStep(final float gridInterval) {
		if (gridInterval <= 1) {
			return 1;
		} else if (gridInterval <= 15) {
			return 15;
		} else if (gridInterval <= 30) {
			return 30;
		}

		return 60;
	}

	/**
	 * One-minute bars use the finest ladder: 1, 5, 10, 15, 30, 60. For example an interval of 7
	 * gives a step of 10.
	 */
	private int oneMinuteStep(final float gridInterval) {
		if (gridInterval <= 1) {
			return 1;
		} else if (gridInterval <= 5) {
			return 5;
		} else if (gridInterval <= 10) {
			return 10;
		} else if (gridInterval <= 15) {
			return 15;
		} else if (gridInterval <= 30) {
			return 30;
		}

		return 60;
	}

	/**
	 * Two-minute bars: intervals up to 2 give step 1, which labels every bar; 8 gives 10 and 40
	 * gives 60.
	 */
	private int twoMinuteStep(final float gridInterval) {
		if (gridInterval <= 2) {
			return 1;
		} else if (gridInterval <= 10) {
			return 10;
		} else if (gridInterval <= 15) {
			return 15;
		} else if (gridInterval <= 30) {
			return 30;
		}

		return 60;
	}

	/**
	 * Thirty-minute bars: 1 or below gives 1, up to 30 gives 30, and otherwise 60.
	 */
	private int thirtyMinuteStep(final float gridInterval) {
		if (gridInterval <= 1) {
			return 1;
		} else if (gridInterval <= 30) {
			return 30;
		}

		return 60;
	}

	/**
	 * Three-minute bars: intervals up to 3 give step 1, 14 gives 15 and 25 gives 30.
	 */
	private int threeMinuteStep(final float gridInterval) {
		if (gridInterval <= 3) {
			return 1;
		} else if (gridInterval <= 15) {
			return 15;
		} else if (gridInterval <= 30) {
			return 30;
		}

		return 60;
	}

	/**
	 * Five-minute bars share the one-minute ladder. With the 300-minute interval from the
	 * calcGridInterval example, the step is 60.
	 */
	private int fiveMinuteStep(final float gridInterval) {
		if (gridInterval <= 1) {
			return 1;
		} else if (gridInterval <= 5) {
			return 5;
		} else if (gridInterval <= 10) {
			return 10;
		} else if (gridInterval <= 15) {
			return 15;
		} else if (gridInterval <= 30) {
			return 30;
		}

		return 60;
	}

	/**
	 * Hourly bars never return 1. addLabelsWithFormats skips its multiple-based pass for _1HR
	 * anyway.
	 */
	private int hourStep(final float gridInterval) {
		if (gridInterval <= 30) {
			return 30;
		}

		return 60;
	}

	/**
	 * Divides the bar count by a fixed divisor for each period. For example 660 one-minute bars
	 * give 2.0. INTRA_DAY and _5DAYS fall through to 0.
	 */
	private double getVisibleUnitCount() {
		final int chartSize = data.getLength();

		switch (period) {
		case _1DAY:
			return (double) chartSize / 72d;
		case _1WEEK:
			return (double) chartSize / 52d;
		case _1MONTH:
			return (double) chartSize / 12d;
		case _1MIN:
			return (double) chartSize / 330d;
		case _2MIN:
			return (double) chartSize / 165d;
		case _3MIN:
			return (double) chartSize / 110d;
		case _5MIN:
			return (double) chartSize / 66d;
		case _10MIN:
			return (double) chartSize / 33d;
		case _15MIN:
			return (double) chartSize / 22d;
		case _30MIN:
			return (double) chartSize / 11d;
		case _1HR:
			return (double) chartSize / 132d;
		}

		return 0d;
	}

	/**
	 * Decides whether the extra time markers are too crowded to show. The cast rounds only the
	 * unit count before the multiply. Example: 660 one-minute bars with lastIndex 430 and
	 * visibleCount 100 give (int)(2 + 0.5) = 2 and a fraction of 330/660 = 0.5, so 2 × 0.5 = 1.0 <
	 * 4 and the labels are hidden.
	 */
	private boolean isSpacingTooSmall() {
		final int now = this.getLastIndex();
		final int viewPortSize = this.getVisibleCount();
		final int chartSize = data.getLength();
		final double dataOnScreenPercentage = (double) (now - viewPortSize) / (double) chartSize;
		return (int) ((getVisibleUnitCount()) + 0.5d) * dataOnScreenPercentage < 4d;
	}

	/**
	 * Maps a two-digit month to its quarter: "05" gives (5 − 1) / 3 = 1, so "Q2". "13" gives q = 4
	 * and an empty string. Text that is not a number is logged and also yields an empty string.
	 */
	private String getQuarterLabel(final String value) {
		try {
			final int month = Integer.parseInt(value);
			final int q = (month - 1) / 3;
			switch (q) {
			case 0:
				return "Q1";
			case 1:
				return "Q2";
			case 2:
				return "Q3";
			case 3:
				return "Q4";
			}
		} catch (Exception e) {
			Util.logError("ValleTroCombinedChart", e);
		}
		return "";
	}

	/**
	 * Parses "03" as month 3 and formats it with the locale picked by localeIndex, so index 0
	 * gives "Mar". Parse errors are logged and give an empty string.
	 */
	private String getMonthLabel(final String value) {
		try {
			return MONTH_NAME_FORMATS[localeIndex].format(MONTH_NUMBER_FORMAT.parse(value));
		} catch (Exception e) {
			Util.logError("ValleTroCombinedChart", e);
		}

		return "";
	}

	/**
	 * The match is exact and case-sensitive. "AVG" and "AVL2" both map to AVG, and any other name,
	 * including "CLOSE", maps to NA, for which computeRelatedDataSet computes nothing.
	 */
	private OverlayType toIndicatorType(final String value) {
		OverlayType tempType;
		if (value.equals("SMA")) {
			tempType = OverlayType.SMA;
		} else if (value.equals("WMA")) {
			tempType = OverlayType.WMA;
		} else if (value.equals("EMA")) {
			tempType = OverlayType.EMA;
		} else if (value.equals("SAR")) {
			tempType = OverlayType.SAR;
		} else if (value.equals("BOLL")) {
			tempType = OverlayType.BOLLINGER;
		} else if (value.equals("AVG") || value.equals("AVL2")) {
			tempType = OverlayType.AVG;
		} else {
			tempType = OverlayType.NA;
		}
		return tempType;
	}

	/**
	 * Must run before each fresh collection, because updateRange and onPostExecute only ever widen
	 * the range.
	 */
	private void resetRange() {
		this.maxValue = -Double.MAX_VALUE;
		this.minValue = Double.MAX_VALUE;
	}

	/**
	 * Uses scale-specific x bounds from the renderer as the scan window. A max still at
	 * -Double.MAX_VALUE means the bound is unset and becomes the series length; a min still at
	 * Double.MAX_VALUE becomes 0. getMinMax clamps the inclusive end, so using the length as the
	 * end is in range.
	 */
	private void updateRangeFromSeries(final ObservableDataSet<?> primary, final ObservableDataSet<?> secondary, final int period) {
		if (primary == null) {
			return;
		}
		this.updateRange(getChartConfig().getMaxXAt(period) == -Double.MAX_VALUE ? primary.getLength()
				: (int) getChartConfig().getMaxXAt(period), getChartConfig().getMinXAt(period) == Double.MAX_VALUE ? 0 : (int) getChartConfig()
				.getMinXAt(period), primary, secondary, period);
	}

	/**
	 * Folds the window's extremes into maxValue and minValue, which can only widen. With a
	 * secondary set, the max is taken from primary and the min from secondary, for example high
	 * and low. A nonzero period sets the volume scale's bounds and leaves the shared fields
	 * untouched.
	 */
	private void updateRange(final int endIndex, final int startIndex, final ObservableDataSet<?> primary, final ObservableDataSet<?> secondary,
			final int period) {
		if (primary == null) {
			return;
		}
		if (period != 0) {
			double[] result;
			result = this.getMinMax(primary, startIndex, endIndex);
			if (result == null) {
				primary.calculateMaxAndMin();
				getChartConfig().setSecondaryMax(primary.getMax() * 2.14d, 1);
				getChartConfig().setSecondaryMin(0, 1);
			} else {
				getChartConfig().setSecondaryMax(result[0] * 2.14d, 1);
				getChartConfig().setSecondaryMin(0, 1);
			}
			return;
		}
		double[] result;
		if (secondary == null) {
			result = this.getMinMax(primary, startIndex, endIndex);
			if (result == null) {
				primary.calculateMaxAndMin();
				maxValue = Math.max(maxValue, primary.getMax());
				minValue = Math.min(minValue, primary.getMin());
			} else {
				maxValue = Math.max(result[0], maxValue);
				minValue = Math.min(result[1], minValue);
			}
			return;
		}
		final double[] result1 = this.getMinMax(primary, startIndex, endIndex);
		final double[] result2 = this.getMinMax(secondary, startIndex, endIndex);
		if (result1 == null || result2 == null) {
			primary.calculateMaxAndMin();
			secondary.calculateMaxAndMin();
			maxValue = Math.max(maxValue, primary.getMax());
			minValue = Math.min(minValue, secondary.getMin());
		} else {
			maxValue = Math.max(maxValue, result1[0]);
			minValue = Math.min(minValue, result2[1]);
		}
	}

	/**
	 * set up grid lines on range if yaxis value is fixed
	 * @param count numbers of grid
	 */
	/**
	 * Marks the x position where a new trading session starts after a break.
	 */
	private void addSessionMarker(int x) {
		getChartConfig().markX(x);
	}

	/**
	 * Example: min 12.3, max 18.7 and an interval of 2 from niceStep give start 12 and end 20, so
	 * lines are added at 14, 16 and 18; the bounds themselves never get a line. NaN bounds
	 * collapse to 0..0, and the loop then adds nothing. The labels go on scale 0 through addValue.
	 */
	private void addGridLines(int count, double max, double min) {
		double interval = niceStep(count, max, min);

		double start = (Math.floor(min / interval)) * interval;
		double end = (Math.ceil(max / interval)) * interval;

		if (Double.isNaN(end) || Double.isNaN(start)) {
			start = 0;
			end = 0;
		}
		double current = start;
		int i = 0;
		while (current < end) {
			i++;
			current = start + (i * interval);
			if (current > start && current < end) {
				//add grid line at this value
				this.addValue(
						current,
						new TextLabel().setTextColor(ChartTheme.getPrimaryColor(AadcSettings.pendingLanguage))
								.setLineColor(ChartTheme.getSecondaryColor(AadcSettings.pendingLanguage)).setVisible(true)
								.setLineStyle(RenderStyle.CENTER).setLineWidth(.5f).setOffsets(getMarkerOffset(), getMarkerPadding())
								.setText(app.chart.ui.NumberFormatter.formatNumber(current, 1, true, -1)), 0);
			}
		}
	}

	/**
	 * Returns at once if any argument is null. Without a recorded viewport, the x window is set
	 * for each period; with one, updateViewport(false) moves the axes but keeps the current y
	 * range. In every branch the labels are then rebuilt, and for INTRA_DAY that means they are
	 * built twice, since addTimeLabelsFromData already calls refreshLabels.
	 */
	private void updateRenderer(final CombinedChart.Period period2, final Context context, final StockChartInfo chartInfo, final ChartRenderer config) {
		if (chartInfo == null || context == null || period2 == null || config == null) {
			return;
		}

		if (!this.viewportSet) {
			switch (period2) {
			case INTRA_DAY:
				addTimeLabelsFromData(context, chartInfo, config);
				break;
			case _5DAYS:
				addTimeLabelsFromData(context, chartInfo, config);
				// Example: a 330-bar window with 700 bars gives weekCount 3, maxX 990 and minX 330
				// × -2 = -660.
				final int viewPortSize = this.getLastIndex() - this.getVisibleCount();
				final int weekCount = (int) Math.ceil((chartInfo.getLength() * 1d) / (double) viewPortSize);
				final double max = viewPortSize * weekCount;
				config.setMaxX(max);
				final double min = viewPortSize * (weekCount - 5);
				config.setMinX(min);
				config.setMaxXAt(max, 1);
				config.setMinXAt(min, 1);
				break;
			default:
				// The right edge sits half a bar past the last bar and is never below 29.5. The
				// left edge is that minus the theme's default range, floored at -0.5. If
				// getDefaultRange gives 60, 100 bars span 39.5 to 99.5, while 10 bars span -0.5 to
				// 29.5.
				final double max2 = Math.max(chartInfo.getLength() - 0.5d, 29.5d);
				final double min2 = Math.max(max2 - ChartTheme.getDefaultRange(period2), -0.5d);
				config.setMaxX(max2);
				config.setMinX(min2);
				config.setMaxXAt(max2, 1);
				config.setMinXAt(min2, 1);
			}
		} else {
			this.updateViewport(false);
		}
		this.refreshLabels(context, config);
	}

	/**
	 * Walks the visible bars and, wherever a bar's date key differs from the previous bar's, marks
	 * that x, adds a thick divider and adds two hidden floating markers. The marker at i − 0.001
	 * holds the old key and the one at i + 0.001 the new key, so each label gets its own x key
	 * apart from the divider's. Any error on one bar is logged, and the loop moves on to the next
	 * bar.
	 */
	private void addExtraTimeLabels(final Context context, final ChartRenderer config) {
		config.setLabelsHidden(isSpacingTooSmall());
		if (data != null) {

			final int endIndex = Math.min(this.getLastIndex(), data.getLength());
			for (int i = this.getVisibleCount(); i < endIndex; i++) {
				try {
					final ObservableDataSet<?> timeStack = data.getTime();

					// Time values pad to eight digits with at most one leading zero, which covers
					// a seven-digit MMddHHmm value whose month starts with 0.
					String start = timeStack.getDatum2I(i - 1) + "";
					if (start.length() < 8) {
						start = "0" + start;
					}
					String current = timeStack.getDatum2I(i) + "";
					if (current.length() < 8) {
						current = "0" + current;
					}

					String prevDate = null;
					String currDate = null;
					switch (period) {
					case INTRA_DAY:
					case _5DAYS:
					case _1MIN:
					case _2MIN:
					case _3MIN:
					case _5MIN:
					case _15MIN:
					case _10MIN:
					case _30MIN:
						// Minute and intraday periods compare the first four digits as MM/dd, so a
						// marker appears at each day change. _1HR compares month names, _1DAY
						// compares quarters taken from the month digits of yyyyMMdd, and week and
						// month bars compare the four-digit year.
						prevDate = start.substring(0, 2) + "/" + start.substring(2, 4);
						currDate = current.substring(0, 2) + "/" + current.substring(2, 4);
						break;
					case _1HR:
						prevDate = getMonthLabel(start.substring(0, 2));
						currDate = getMonthLabel(current.substring(0, 2));
						break;
					case _1DAY:
						prevDate = getQuarterLabel(start.substring(4, 6));
						currDate = getQuarterLabel(current.substring(4, 6));
						break;
					case _1WEEK:
					case _1MONTH:
						prevDate = start.substring(0, 4);
						currDate = current.substring(0, 4);
						break;
					default:
						;
					}

					if (prevDate.equals(currDate)) {
						continue;
					}

					final int unselectedLabelColor = ChartTheme.getSecondaryColor(AadcSettings.pendingLanguage);
					final int textColor = ChartTheme.getPrimaryColor(1);
					Util.logVerbose("ValleTroCombinedChart", "[addExtraTimeLabel] index: " + i + "    prev=" + prevDate + "   current=" + currDate);
					config.markX(i);
					config.addLabel(
							i,
							new TextLabel().setVisible(true).setLineColor(unselectedLabelColor).setLineStyle(RenderStyle.RIGHT).setLineWidth(4f));

					config.addLabel(
							i - 0.001,
							new TextLabel(context).setText(prevDate).setAnchorStart(true)
									.setBackground(context.getResources().getDrawable(IconResources.MARKER_ICON)).setVisible(false)
									.setTextColor(textColor).setMinWidth(20).setMinHeight(20)
									.setShowBackground(true).setFloating(true).setPointLeft(true));
					config.addLabel(
							i + 0.001,
							new TextLabel(context).setText(currDate).setAnchorStart(false)
									.setBackground(context.getResources().getDrawable(IconResources.MARKER_ICON)).setVisible(false)
									.setLineStyle(RenderStyle.RIGHT).setTextColor(textColor).setMinWidth(20).setMinHeight(20)
									.setShowBackground(true).setFloating(true).setPointLeft(false));
				} catch (Exception e) {
					Util.logError("ValleTroCombinedChart", e);
				}
			}
		}
	}

	/**
	 * Adds the renderer's x-axis labels for the current period. The grid interval is computed once
	 * here and turned into a minute step for intraday bar sizes, while day, week and month bars
	 * use fixed multiples. Each period's label code is wrapped so that a ParseException is logged
	 * and only that period's labels are lost.
	 */
	private void addXLabels(final ChartRenderer config) {

		final float gridInterval = this.calcGridInterval();

		switch (period) {
		case INTRA_DAY:
			// Session labels from timeLabels: "0930" is shown as "09:30". The label is shifted by
			// getXLabelOffset() × −4, which is 32.
			for (Integer index : timeLabels.keySet()) {
				config.addLabel(
						index.intValue(),
						new TextLabel().setText(timeLabels.get(index).substring(0, 2) + ":" + timeLabels.get(index).substring(2)).setVisible(true)
								.setHorizontalOffset(getXLabelOffset() * -4f));
				xLabelMap.put(index, new TextLabel().setText("").setVisible(true).setHorizontalOffset(getXLabelOffset()));
			}
			break;
		case _5DAYS: {
			// Lays out a five-slot window of 330 bars per slot: 700 bars give dayCount 3, so x
			// runs from −660 to 990. Each negative index gets a blank label. From index 0 on, a
			// date label appears on bar 0 and then only where the MMdd part changes.
			int dayCount = (int) Math.ceil(getData().getLength() / 330d);
			int index = (5 - dayCount) * -330;
			config.setMinX(index);
			config.setMaxX(dayCount * 330);
			for (; index < getData().getLength(); index++) {
				TextLabel label;
				if (index >= 0) {
					if (index > 0) {
						int currentTime = getData().getTimeAdjusted().getDatum2I(index);
						int previousTime = getData().getTimeAdjusted().getDatum2I(index - 1);
						// one label per day (MMdd part of MMddHHmm)
						if (currentTime / 10000 == previousTime / 10000) {
							continue;
						}
					}
					label = new TextLabel(getChartView().getContext()).setText(formatXValue(getData().getTimeAdjusted().getDatum2I(index)))
							.setVisible(true).setLineWidth(2f);
				} else {
					label = new TextLabel(getChartView().getContext()).setText("").setVisible(true).setLineWidth(2f);
				}
				config.addLabel(index, label);
				xLabelMap.put(index, new TextLabel().setText("").setVisible(true).setLineWidth(2f));
			}
			break;
		}
		case _1MIN: {
			int step = oneMinuteStep(gridInterval);
			try {
				addLabelsWithFormats(config, gridInterval, step, "MMddHHmm", "HH:mm", "MM/dd", "mm", "MMdd");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		}
		case _2MIN: {
			int step = twoMinuteStep(gridInterval);
			try {
				addLabelsWithFormats(config, gridInterval, step, "MMddHHmm", "HH:mm", "MM/dd", "mm", "MMdd");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		}
		case _3MIN: {
			int step = threeMinuteStep(gridInterval);
			try {
				addLabelsWithFormats(config, gridInterval, step, "MMddHHmm", "HH:mm", "MM/dd", "mm", "MMdd");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		}
		case _5MIN: {
			int step = fiveMinuteStep(gridInterval);
			try {
				addLabelsWithFormats(config, gridInterval, step, "MMddHHmm", "HH:mm", "MM/dd", "mm", "MMdd");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		}
		case _15MIN: {
			int step = fifteenMinuteStep(gridInterval);
			try {
				addLabelsWithFormats(config, gridInterval, step, "MMddHHmm", "HH:mm", "MM/dd", "mm", "MMdd");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		}
		case _10MIN: {
			int step = tenMinuteStep(gridInterval);
			try {
				addLabelsWithFormats(config, gridInterval, step, "MMddHHmm", "HH:mm", "MM/dd", "mm", "MMdd");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		}
		case _30MIN: {
			int step = thirtyMinuteStep(gridInterval);
			try {
				addLabelsWithFormats(config, gridInterval, step, "MMddHHmm", "HH:mm", "MM/dd", "mm", "MMdd");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		}
		case _1HR: {
			int step = hourStep(gridInterval);
			try {
				addLabelsWithFormats(config, gridInterval, step, "MMddHHmm", "HH:mm", "MM/dd", "mm", "MMdd");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		}
		// Daily bars: a marker at each month change, plus labels on days of the month that are
		// multiples of 15, which means days 15 and 30.
		case _1DAY:
			try {
				addLabelsWithFormats(config, gridInterval, 15, "yyyyMMdd", "MM/dd", "MM/dd", "dd", "MM");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		// Weekly bars: a marker at each year change, plus labels in months that are multiples of
		// 3. The "MM" rule in addLabelsWithFormats then skips ahead so that one month is not
		// labeled on several weekly bars.
		case _1WEEK:
			try {
				addLabelsWithFormats(config, gridInterval, 3, "yyyyMMdd", "yyyy/MM", "yyyy/MM", "MM", "yyyy");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		// Monthly bars: a multiple of −1 turns off the extra pass, so only the year-change markers
		// and the starting label appear.
		case _1MONTH:
			try {
				addLabelsWithFormats(config, gridInterval, -1, "yyyyMMdd", "yyyy/MM", "yyyy/MM", "yyyy", "yyyy");
			} catch (Exception e) {
				Util.logError("ValleTroCombinedChart", e);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs three passes. First, a marker where the check field changes from one bar to the next.
	 * Second, a hidden label about 10% into the window. Third, when multiple > 0 and the period is
	 * not _1HR, a label on each bar whose insertion field divides by multiple. Collisions are
	 * checked against labels already added, so earlier passes win. Parse errors go to the caller.
	 */
	private void addLabelsWithFormats(ChartRenderer config, final float gridInterval, final int multiple, final String inputDateFormat,
			final String labelDateFormat, final String markerDateFormat, final String insertionFormat, final String checkFormat) throws Exception {

		final int now = this.getLastIndex();
		final int total = data.getLength();
		final int endIndex = Math.min(now, total);

		final ObservableDataSet<?> timeStack = data.getTime();
		// The collision width is one fifth of the x window: a window from 0 to 300 gives 60, so a
		// new label needs no non-empty label within ±30 bars.
		double gap = (config.getMaxX() - config.getMinX()) / 5d;

		DateFormat inputSdf = new SimpleDateFormat(inputDateFormat, Locale.US);
		DateFormat labelSdf = new SimpleDateFormat(labelDateFormat, Locale.US);
		DateFormat markerSdf = new SimpleDateFormat(markerDateFormat, Locale.US);
		DateFormat checkSdf = new SimpleDateFormat(checkFormat, Locale.US);
		DateFormat intSdf = new SimpleDateFormat(insertionFormat, Locale.US);

		for (int i = this.getVisibleCount(); i < endIndex; i++) {

			Date currentx = inputSdf.parse(String.format(Locale.US, "%08d", timeStack.getDatum2I(i)));
			String currentCheck = checkSdf.format(currentx);

			if (i > 0) {
				Date prevx = inputSdf.parse(String.format(Locale.US, "%08d", timeStack.getDatum2I(i - 1)));
				String prevCheck = checkSdf.format(prevx);

				if (currentCheck != null && !currentCheck.equals(prevCheck) && !hasLabelCollision(config, gap, i)) {
					Util.logVerbose("ValleTroCombinedChart", "[addXLabels] index: " + i + "   value: " + inputSdf.format(currentx));

					config.addLabel(i, new TextLabel().setText(markerSdf.format(currentx)).setVisible(true).setHorizontalOffset(getXLabelOffset()));
					xLabelMap.put(i, new TextLabel().setText("").setVisible(true).setHorizontalOffset(getXLabelOffset()));
				}
			}
		}

		// Add first data's x-axis label
		double startRef = Math.max(0, Math.min(config.getMinX() + (config.getMaxX() - config.getMinX()) * 0.1, endIndex));
		if (!hasLabelCollision(config, gap, (int) startRef)) {
			Date start = inputSdf.parse(String.format(Locale.US, "%08d", timeStack.getDatum2I((int) startRef)));
			config.addLabel(startRef, new TextLabel().setText(markerSdf.format(start)).setVisible(false).setHorizontalOffset(getXLabelOffset()));
		}

		// Add the other x-axis label
		if (multiple > 0 && !period.equals(CombinedChart.Period._1HR)) {
			for (int i = this.getVisibleCount(); i < endIndex; i++) {
				Date x = inputSdf.parse(String.format(Locale.US, "%08d", timeStack.getDatum2I(i)));
				int tick = Util.parseIntSafe(intSdf.format(x));

				if (tick % multiple == 0) {
					boolean collision = hasLabelCollision(config, gap, i);
					Util.logVerbose("ValleTroCombinedChart", "[addXLabels] addition index: " + i + "   value: " + inputSdf.format(x) + "   collision: "
							+ collision);
					// A colliding bar still gets a label, but an empty and hidden one, and
					// hasLabelCollision ignores empty labels, so these entries never block later
					// labels.
					config.addLabel(i, new TextLabel().setText(collision ? "" : labelSdf.format(x)).setVisible(!collision)
							.setHorizontalOffset(getXLabelOffset()));
					xLabelMap.put(i, new TextLabel().setText("").setVisible(!collision).setHorizontalOffset(getXLabelOffset()));
					// For month-based ticks on weekly bars, this skips four more bars, five with
					// the loop's own increment, so one matching month yields one label.
					if ("MM".equals(insertionFormat)) {
						i += 4;
					}
				}
			}
		}
	}

	/**
	 * Estimates how much time 60 dp of plot width covers, in minutes for intraday periods and in
	 * days for the others. The usable width is the view width minus padding[1] plus padding[3].
	 * Example: a 300-bar window on 900 px, with 60 dp equal to 180 px, at five-minute bars gives 5
	 * × (300/900 × 180) = 300. INTRA_DAY and _5DAYS return 0.
	 */
	private float calcGridInterval() {
		int chartWidth = getChartView().getWidth() - getChartConfig().getPadding()[1] - (-getChartConfig().getPadding()[3]);
		float exclimationMarkWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getChartView().getContext().getResources()
				.getDisplayMetrics());
		float dataWindowSize = Math.round(getChartConfig().getMaxX() - getChartConfig().getMinX());

		float gridInterval;
		int step = 1;
		switch (period) {
		case _1DAY:
		case _1MIN:
			step = 1;
			break;
		case _1WEEK:
			step = 7;
			break;
		case _1MONTH:
			step = 31;
			break;
		case _2MIN:
			step = 2;
			break;
		case _3MIN:
			step = 3;
			break;
		case _5MIN:
			step = 5;
			break;
		case _10MIN:
			step = 10;
			break;
		case _15MIN:
			step = 15;
			break;
		case _30MIN:
			step = 30;
			break;
		case _1HR:
			step = 60;
			break;
		case INTRA_DAY:
		case _5DAYS:
			return 0;
		}

		gridInterval = step * ((dataWindowSize / chartWidth) * exclimationMarkWidth);
		Util.logDebug("ValleTroCombinedChart", "[calGridInterval] gridInterval: " + gridInterval);
		return gridInterval;
	}

	/**
	 * max and min of the series between startIndex and endIndex (inclusive), skipping Integer.MIN_VALUE placeholders
	 */
	private double[] getMinMax(final ObservableDataSet<?> series, final int startIndex, final int endIndex) {
		if (series != null) {
			// endIndex is inclusive, so the loop stops at endIndex + 1. Both ends are clamped to
			// [0, length], so a length of 100 with an end of 100 still stops at 100.
			final int stop = Math.max(0, Math.min(series.getLength(), endIndex + 1));
			final int start = Math.max(0, Math.min(series.getLength(), startIndex));
			double maxValue = Double.MIN_VALUE;
			double minValue = Double.MAX_VALUE;
			for (int i = start; i < stop; i++) {
				Double tempDatum;
				try {
					tempDatum = series.getDatum(i);
				} catch (Exception e) {
					continue;
				}
				// A datum whose int conversion equals Integer.MIN_VALUE counts as a placeholder
				// and is skipped. Java clamps any double at or below that value to it, so those
				// values are skipped too.
				if (tempDatum.intValue() != Integer.MIN_VALUE) {
					maxValue = Math.max(tempDatum, maxValue);
					minValue = Math.min(minValue, tempDatum);
				}
			}

			// An empty window or an all-placeholder window returns the starting pair,
			// Double.MIN_VALUE and Double.MAX_VALUE, never null. Null comes back only for a null
			// series.
			return new double[] { maxValue, minValue };
		}
		return null;
	}

	/**
	 * Finds a collision when a labeled x lies strictly inside index ± labelWidth/2 and its label
	 * text is not empty. With width 60 and index 100, labels at 71 through 129 count, and labels
	 * at 70 or 130 do not.
	 */
	private boolean hasLabelCollision(ChartRenderer config, double labelWidth, int index) {
		Double xPos = (double) index;
		Double left = xPos - (labelWidth / 2d);
		Double right = xPos + (labelWidth / 2d);

		for (double value : getValuesInRange(config.getXValues(), left, right)) {
			if (TextUtils.isEmpty(config.getLabelAt(value).getText())) {
				continue;
			}
			Util.logDebug("ValleTroCombinedChart", "[checkCollision] collision found: " + index);
			return true;
		}

		return false;
	}

	/**
	 * Both bounds are exclusive, which is what lets labels sit exactly half a gap apart.
	 */
	private List<Double> getValuesInRange(final Double[] allValues, double min, double max) {
		List<Double> resultList = new ArrayList<Double>();
		for (double value : allValues) {
			if (min < value && value < max) {
				resultList.add(value);
			}
		}
		return resultList;
	}

	/**
	 * load time labels and set type lines for time index according to market index chart data
	 */
	private void addTimeLabelsFromData(final Context context, final StockChartInfo chartInfo, final ChartRenderer config) {
		// The session layout needs a trading profile, so without one the renderer is left
		// untouched.
		if (chartInfo == null || config == null || chartInfo.getChartKey() == null) {
			return;
		}

		// remove original info from renderer if exist
		config.reset();

		TradingProfile profile = chartInfo.getChartKey();

		final int sessionCount = profile.getSessionCount();
		String time2;
		try {
			// time2 is the last data value padded with one leading zero; the loop below reads its
			// HH digits at 4–6 and its mm digits at 6–8. If reading it fails, all digits are zero.
			time2 = data.getLastValue() + "";
			if (time2.length() != 8) {
				time2 = "0" + time2;
			}
		} catch (Exception e) {
			Util.logError("ValleTroCombinedChart", e);
			time2 = "00000000";
		}

		this.timeLabels.clear();
		int[] firstHourMinute = null;
		int starting = 0, stopping = 0, marked = 0;

		// x positions are minutes since the first session's start, with the breaks between
		// sessions removed. Sessions 09:30–12:00 and 13:00–16:00 give "0930" at 0, the next start
		// "1300" at 720 − 570 = 150, a 60-minute break, and "1600" at 960 − 60 − 570 = 330, which
		// also becomes maxX.
		for (int i = 0; i < sessionCount; i++) {
			if (i == 0) {
				// first session.
				firstHourMinute = profile.getStartHourMinute(i);
				config.setMinX(0.0d);

				starting = firstHourMinute[0] * 60 + firstHourMinute[1];

				timeLabels.put(0, NumberFormatter.formatDefault(firstHourMinute[0], 2, true, 0) + NumberFormatter.formatDefault(firstHourMinute[1], 2, true, 0));
			} else if (i == sessionCount - 1) {
				// last session.
				int[] lastHourMinute = profile.getEndHourMinute(i);
				// An hour earlier than the first session's start hour belongs to the next day, so
				// 02:00 after a 21:00 start counts as 26:00. The labels print the hour modulo 24.
				if (lastHourMinute[0] < firstHourMinute[0]) {
					lastHourMinute[0] += 24;
				}
				int endTime = lastHourMinute[0] * 60 + lastHourMinute[1];
				endTime -= stopping;
				endTime -= starting;
				timeLabels.put(endTime, NumberFormatter.formatDefault(lastHourMinute[0] % 24, 2, true, 0) + NumberFormatter.formatDefault(lastHourMinute[1], 2, true, 0));
				config.setMaxX(endTime);
			}

			if (i != sessionCount - 1) {
				int[] endHourMinute = profile.getEndHourMinute(i);
				int[] nextStartHourMinute = profile.getStartHourMinute(i + 1);

				// sessions running past midnight
				if (nextStartHourMinute[0] < firstHourMinute[0]) {
					nextStartHourMinute[0] += 24;
				}

				if (endHourMinute[0] < firstHourMinute[0]) {
					endHourMinute[0] += 24;
				}

				int endTime = endHourMinute[0] * 60 + endHourMinute[1];
				endTime -= starting;
				endTime -= stopping;
				timeLabels.put(endTime, NumberFormatter.formatDefault(nextStartHourMinute[0] % 24, 2, true, 0)
						+ NumberFormatter.formatDefault(nextStartHourMinute[1], 2, true, 0));
				// Only the first break whose next session starts at hour 7 or later gets a session
				// marker.
				if (marked == 0 && nextStartHourMinute[0] % 24 > 6) {
					this.addSessionMarker(endTime);
					marked = 1;
				}

				// When the last data point falls on the next session's start minute, or the minute
				// after it, the break's x position is passed to the first series' setType.
				if (NumberFormatter.formatDefault(nextStartHourMinute[0] % 24, 2, true, 0).equals(time2.substring(4, 6))) {
					if (NumberFormatter.formatDefault(nextStartHourMinute[1], 2, true, 0).equals(time2.substring(6))
							|| NumberFormatter.formatDefault(nextStartHourMinute[1] + 1, 2, true, 0).equals(time2.substring(6))) {
						this.getSeries()[0].setType(endTime);
					}
				}

				// accumulate the break between this session and the next one
				int endMinutes = endHourMinute[0] * 60 + endHourMinute[1];
				// Breaks add up, so every later session's x positions shift left by all the
				// earlier break minutes.
				stopping += Math.abs(nextStartHourMinute[0] * 60 + nextStartHourMinute[1] - endMinutes);
			}
		}

		// refresh x-axis label
		this.refreshLabels(context, config);
	}

	/**
	 * The right edge's x is truncated to an index and capped at the last time index. Any failure,
	 * including missing data, gives an empty string.
	 */
	public String getFormattedXAxisMax() {
		try {
			int maxIndex = (int) getChartConfig().getMaxX();
			maxIndex = Math.min(data.getTime().getLength() - 1, maxIndex);
			Util.logVerbose("ValleTroCombinedChart", "[getFormattedXAxisMax] index=" + maxIndex + " [total: " + data.getLength() + "]");
			return formatXValue(data.getTimeAdjusted().getDatum2I(maxIndex));
		} catch (Exception e) {
		}

		return "";
	}

	public String getFormattedXAxisMin() {
		try {
			// Adding .45 before truncating moves x = 0.6 to index 1 and x = 39.5 to index 39.
			// Negative results are clamped to 0.
			int minIndex = (int) (getChartConfig().getMinX() + .45);
			minIndex = Math.max(0, minIndex);
			Util.logVerbose("ValleTroCombinedChart", "[getFormattedXAxisMin] index=" + minIndex + " [total: " + data.getLength() + "]");
			return formatXValue(data.getTimeAdjusted().getDatum2I(minIndex));
		} catch (Exception e) {
		}

		return "";
	}

	@Override
	public synchronized void refresh() {
		super.refresh();
		this.cachedPeriodValue = null;
		this.rendererMap.clear();
	}

	public OverlayType getIndicatorType() {
		return type;
	}

	/**
	 * Starts from Float.MIN_VALUE, the smallest positive float, so {10, 20, 50} gives 50, while
	 * empty or all-negative params give that tiny value, which becomes 0 in getIndicatorPeriod.
	 */
	public float getMaxOfValues() {
		float max = Float.MIN_VALUE;
		for (float value : params) {
			max = Math.max(max, value);
		}
		return max;
	}

	/**
	 * Moving averages and Bollinger use their largest parameter, so MA periods {10, 20, 50} give
	 * 50. SAR gives 1. Every other type, a null type, INTRA_DAY and _5DAYS give 0. The value is
	 * cached until refresh().
	 */
	public int getIndicatorPeriod() {
		if (cachedPeriodValue == null) {
			if (this.type == null || period.equals(Period.INTRA_DAY) || period.equals(Period._5DAYS)) {
				cachedPeriodValue = 0;
			} else {
				switch (this.type) {
				case BOLLINGER:
				case SMA:
				case EMA:
				case WMA:
					cachedPeriodValue = (int) this.getMaxOfValues();
					break;
				case SAR:
					cachedPeriodValue = 1;
					break;
				default:
					cachedPeriodValue = 0;
				}
			}
		}

		return cachedPeriodValue;
	}

	/**
	 * The "CLOSE" indicator returns the close series directly. Any other expression is first
	 * looked up in chartInfo's views by expression text, and a new result is stored there, so the
	 * same expression is computed once for each data set. An NA type matches no case, returns null
	 * and is not cached.
	 */
	public ObservableDataSet<?> computeRelatedDataSet(OverlayType type, final IndicatorExpression item, final StockChartInfo chartInfo)
			throws Exception {
		Util.logDebug("ValleTroCombinedChart", "[getRelatedDataSet] dataType:" + type + " exp:" + item.expression);

		if (item.indicator.equals("CLOSE")) {
			return chartInfo.getClose();
		}

		ObservableDataSet closeMatch = chartInfo.getViews().get(item.expression);

		if (closeMatch != null) {
			Util.logDebug("ValleTroCombinedChart", "[getRelatedDataSet] =========== Found, bypassing ========");
			return closeMatch;
		}

		ObservableDataSet result = null;

		switch (type) {
		case BOLLINGER:
			// Missing Bollinger arguments default to a period of 20 and a multiplier of 2. Both
			// are passed to Functions.STDDEVS as ints.
			Number bolPeriod = item.getArgOrDefault(0, 20f);
			Number bolMultiply = item.getArgOrDefault(1, 2f);
			result = Functions.STDDEVS(bolPeriod.intValue(), bolMultiply.intValue(), chartInfo.getClose(), null, true);
			chartInfo.getViews().put(item.expression, result);
			break;
		case SAR:
			Number sarIncrease = item.getArgOrDefault(0, DEFAULT_SAR_FACTORS[0]);
			Number sarMax = item.getArgOrDefault(1, DEFAULT_SAR_FACTORS[1]);
			result = Functions.SAR(sarIncrease.floatValue() * 100, sarMax.floatValue() * 100, chartInfo.getHigh(),
					chartInfo.getLow(), true);
			chartInfo.getViews().put(item.expression, result);
			break;

		case EMA:
			// A missing period argument for EMA, SMA or WMA becomes 0.
			Number emaPeriod = item.getArgOrDefault(0, 0f);
			result = Functions.EMA(emaPeriod.intValue(), chartInfo.getClose(), null, true);
			chartInfo.getViews().put(item.expression, result);
			break;

		case SMA:
			Number smaPeriod = item.getArgOrDefault(0, 0f);
			result = Functions.SMA(smaPeriod.intValue(), chartInfo.getClose(), null, true);
			chartInfo.getViews().put(item.expression, result);
			break;

		case WMA:
			Number wmaPeriod = item.getArgOrDefault(0, 0f);
			result = Functions.WMA(wmaPeriod.intValue(), chartInfo.getClose(), null, true);
			chartInfo.getViews().put(item.expression, result);
			break;

		case AVG:
			// A missing divider becomes 10000. The result is built from turnover, previous close,
			// time and volume.
			Number avgDivider = item.getArgOrDefault(0, 10000f);
			AVL3 avl = new AVL3();
			result = (ObservableDataSet) avl.execute(new Object[] { avgDivider }, chartInfo.getTurnover(), chartInfo.getPrevClose(),
					chartInfo.getTime(), chartInfo.getVol());
			chartInfo.getViews().put(item.expression, result);
			break;
		}
		return result;
	}

	@Override
	public void computeDefault() {
		// Resets the range before the superclass runs, so any range collected during its default
		// computation starts from the sentinels.
		this.maxValue = -Double.MAX_VALUE;
		this.minValue = Double.MAX_VALUE;
		super.computeDefault();
	}

	public SparseArray<IndicatorStyle> getXLabelMap() {
		return this.xLabelMap;
	}

	/**
	 * Protected hooks for label placement: the x labels shift by −8, and the grid-line labels use
	 * a marker offset of 15 with no padding.
	 */
	protected float getXLabelOffset() {
		return -8;
	}

	protected float getMarkerOffset() {
		return 15;
	}

	protected float getMarkerPadding() {
		return 0;
	}

	/**
	 * Touch is turned off in the constructor, so events reach the chart view only through this
	 * method.
	 */
	public void dispatchTouch(final MotionEvent motionEvent) {
		getChartView().onTouchEvent(motionEvent);
	}

	/**
	 * Keeps the current viewport fixed by making setViewport ignore its calls.
	 */
	public synchronized void freezeRange() {
		this.frozen = true;
	}

	/**
	 * Rechecks label crowding after a zoom without rebuilding any labels.
	 */
	public void refreshZoom() {
		if (getChartConfig() != null) {
			getChartConfig().setLabelsHidden(isSpacingTooSmall());
		}
	}

	@Override
	protected IndicatorSeries[] createSeries(ObservableDataSet<?> primary, ObservableDataSet<?> secondary, StockChartInfo chartInfo, final int size) {
		IndicatorSeries[] container = new IndicatorSeries[size];
		for (int i = 0; i < size; i++) {
			container[i] = new IndicatorSeries("");
			container[i].setMinuteMode(false);
		}
		Util.logInfo("ValleTroCombinedChart", "built XYSeries =" + size);
		drawSeries(container, primary, secondary, chartInfo);
		return container;
	}

	/**
	 * Formats without the day part; any parse error is logged and gives an empty string.
	 */
	public String formatXValue(int dateInt) {
		try {
			return formatDate(dateInt, false);
		} catch (Exception e) {
			Util.logError("ValleTroCombinedChart", e);
			return "";
		}
	}

	@Override
	protected ChartRenderer createChartConfig(Context context) {
		// Theme colors here and in createRenderers are indexed by AadcSettings.pendingLanguage.
		final ChartRenderer chartConfig = new ChartRenderer(2, context);
		chartConfig.setTitle("");
		chartConfig.setSubtitle("");
		chartConfig.setFooter("");
		chartConfig.setTextColor(ChartTheme.getSecondaryColor(AadcSettings.pendingLanguage));
		chartConfig.setTextSize(context.getResources().getDimensionPixelSize(DimenIds.chartLabelTextSize));
		chartConfig.setMarginColor(0, ChartTheme.getPrimaryColor(AadcSettings.pendingLanguage));
		chartConfig.setLineColor(ChartTheme.getSecondaryColor(AadcSettings.pendingLanguage));
		chartConfig.setLeftLabelAlign(Paint.Align.RIGHT, 0);
		chartConfig.setRightLabelAlign(Paint.Align.LEFT, 0);
		chartConfig.setPaddingPx(context.getResources().getDimensionPixelSize(DimenIds.PADDING));
		chartConfig.setLabelCount(8);
		chartConfig.setTickCount(10);
		chartConfig.setLabelSpacing(10f);
		chartConfig.setGridLayer(0);
		chartConfig.setBarWidth(10.0F);
		chartConfig.setShowGrid(false);
		chartConfig.setShowAxis(false);
		chartConfig.setShowBorder(false);
		chartConfig.setAutoScale(true);
		chartConfig.setZoomable(true);
		chartConfig.setShowLegend(false);
		chartConfig.setShowTitle(false);
		chartConfig.setPanEnabled(true);
		chartConfig.setBarSpacing(.5f);
		chartConfig.setAxisVisible(true, false);
		chartConfig.setShowValues(true);
		chartConfig.setLabelsVisible(true, false);
		chartConfig.setAntiAlias(false);
		chartConfig.setStrokeScale(1.3f);
		chartConfig.setMargins(new int[] { 0, 0, 0, 50 });
		chartConfig.setAnimated(false);
		final int[] colorIds = ChartTheme.getFrameColorIds(AadcSettings.pendingLanguage);
		chartConfig.setAxisColor(context.getResources().getColor(colorIds[0]));
		chartConfig.setBorderColor(context.getResources().getColor(colorIds[1]));
		chartConfig.setMaxLabels(50);
		chartConfig.setShowYAxis(false);

		chartConfig.setLogScale(false);
		chartConfig.setIcon(ContextCompat.getDrawable(context, IconResources.ACTION_ICON));
		chartConfig.setBackgroundColor(context.getResources().getColor(ChartTheme.backgroundColorIds[AadcSettings.pendingLanguage]));
		chartConfig.setShowSeries(false);
		chartConfig.setLabelMode(false, 8);
		chartConfig.setSpacing(0.2);
		return chartConfig;
	}

	public String formatDate(final int dateInt, boolean withDay) throws ParseException {
		// Values longer than eight characters keep only their last eight. Intraday periods read
		// and write the same four digit pairs, so an MMddHHmm value passes through unchanged into
		// the MM/dd HH:mm form; _5DAYS keeps only MM/dd. withDay adds the day only for week and
		// month bars. Unknown periods return the padded digits as they are.
		String value = String.format("%08d", dateInt);
		
		if (value.length() > 8) {
			value = value.substring(value.length() - 8);
		}

		switch (period) {
		case _1MIN:
		case _2MIN:
		case _3MIN:
		case _5MIN:
		case _15MIN:
		case _10MIN:
		case _30MIN:
		case _1HR:
		case INTRA_DAY:
			SimpleDateFormat sdfLocale1 = new SimpleDateFormat("MMddmmss", Locale.US);
			SimpleDateFormat sdfLocale2 = new SimpleDateFormat("MM/dd mm:ss", Locale.US);
			return sdfLocale2.format(sdfLocale1.parse(value));
		case _5DAYS:
			sdfLocale1 = new SimpleDateFormat("MMddmmss", Locale.US);
			sdfLocale2 = new SimpleDateFormat("MM/dd", Locale.US);
			return sdfLocale2.format(sdfLocale1.parse(value));
		case _1DAY:
			sdfLocale1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
			sdfLocale2 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			return sdfLocale2.format(sdfLocale1.parse(value));
		case _1WEEK:
		case _1MONTH:
			sdfLocale1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
			sdfLocale2 = new SimpleDateFormat("yyyy/MM" + (withDay ? "/dd" : ""), Locale.US);
			return sdfLocale2.format(sdfLocale1.parse(value));
		default:
			return value;
		}
	}

	@Override
	protected GraphicalView createView(Context context, SeriesList series, ChartRenderer chartConfig) {
		return ChartViewFactory.createCombinedView(context, series, chartConfig, getSeriesNames());
	}

	@Override
	protected SeriesRenderer[] createRenderers(Context context, final int seriesNo) {
		Util.logDebug("ValleTroCombinedChart", "[buildSeriesRenderer] seriesNo: " + seriesNo + "  indicator size: " + getItems().size());
		Util.logDebug("ValleTroCombinedChart", "[buildSeriesRenderer] " + getItems());
		SeriesRenderer[] container = new SeriesRenderer[seriesNo];

		String[] shortNames = getSeriesNames();
		float stroke;
		int colorIndex = AadcSettings.pendingLanguage;

		SeriesRenderer renderer;
		for (int i = 0; i < seriesNo; i++) {
			if (shortNames[i].equals("Candlestick") || shortNames[i].equals("OHLC") || shortNames[i].equals("HLC")) {
				container[i] = new SeriesRenderer();
				container[i].setColor(context.getResources().getColor(ColorResources.CANDLE_COLOR));
				container[i].setPointsVisible(false);
				container[i].setStrokeWidth(context.getResources().getDimension(DimenIds.LINE_WIDTH));
			} else if (shortNames[i].equals("Line")) {
				ArrayList<IndicatorExpression> items = this.getItems();
				int[] colors = ChartTheme.lineColorIds;
				if (this.type.equals(OverlayType.BOLLINGER)) {
					colors = ChartTheme.bollingerColorIds;
				}
				final boolean hasClosingLine = items.get(0).expression.equals("CLOSE()");
				// one renderer per indicator item, each taking the next slot
				for (int j = 0; j < items.size(); i++, j++) {
					renderer = new SeriesRenderer();
					renderer.setShape(PointStyle.POINT);
					renderer.setFilled(shortNames[i].equals("FilledLine"));
					renderer.setVisible(true);
					if(hasClosingLine) {
						if(j == 0) {
							renderer.setColor(context.getResources().getColor(ChartTheme.closeLineColorIds[colorIndex]));
						} else {
							int color = 0;
							if(!matchesType(type, items.get(j))) {
								color = context.getResources().getColor(colors[j - 1]);
							}
							renderer.setColor(color);
						}
					} else {
						if(!matchesType(type, items.get(j))) {
							renderer.setColor(context.getResources().getColor(colors[j]));
						} else {
							renderer.setColor(0);  // transparent
						}
					}
					if (renderer.isGradient()) {
						renderer.setGradientStart(0, context.getResources().getColor(ChartTheme.getGradientStartColorId(colorIndex)));
						renderer.setGradientEnd(0, context.getResources().getColor(ChartTheme.getGradientEndColorId(colorIndex)));
					}
					renderer.setDisplayed(true);
					renderer.setStyle(RenderStyle.CENTER);
					stroke = context.getResources().getDimension(DimenIds.LINE_WIDTH);
					renderer.setStrokeWidth(stroke);
					container[i] = renderer;
				}
			} else if (shortNames[i].equals("Bar")) {
				container[i] = new SeriesRenderer();
				container[i].setColor(ChartTheme.barColors[AadcSettings.pendingLanguage]);
				container[i].setStrokeWidth(context.getResources().getDimension(DimenIds.LINE_WIDTH));
			} else if (shortNames[i].equals("Scatter")) {
				container[i] = new SeriesRenderer();
				container[i].setScatter(true);
				container[i].setStrokeWidth(context.getResources().getDimension(DimenIds.LINE_WIDTH));
				container[i].setColor(context.getResources().getColor(ChartTheme.scatterColorIds[colorIndex]));
				container[i].setShape(PointStyle.CIRCLE);
				container[i].setStyle(RenderStyle.CENTER);
			} else if (shortNames[i].equals("LastLine") || shortNames[i].equals("FilledLine")) {
				renderer = new SeriesRenderer();
				renderer.setShape(PointStyle.POINT);
				renderer.setFilled(shortNames[i].equals("FilledLine"));
				renderer.setColor(context.getResources().getColor(ChartTheme.closeLineColorIds[colorIndex]));
				renderer.setVisible(true);
				if (renderer.isGradient()) {
					renderer.setGradientStart(0, context.getResources().getColor(ChartTheme.getGradientStartColorId(colorIndex)));
					renderer.setGradientEnd(0, context.getResources().getColor(ChartTheme.getGradientEndColorId(colorIndex)));
				}
				renderer.setDisplayed(true);
				renderer.setStyle(RenderStyle.CENTER);
				stroke = context.getResources().getDimension(DimenIds.LINE_WIDTH);
				renderer.setStrokeWidth(stroke);
				container[i] = renderer;
			} else if (shortNames[i].equals("MainBar")) {
				container[i] = new SeriesRenderer();
				container[i].setColor(ChartTheme.mainBarColors[colorIndex]);
				container[i].setStrokeWidth(context.getResources().getDimension(DimenIds.LINE_WIDTH));
			} else {
				container[i] = new SeriesRenderer();
			}
		}
		Util.logInfo("ValleTroCombinedChart", "built XYSeriesRenderer =" + seriesNo);
		return container;
	}

	/**
	 * Shifts the window to follow bars added since setViewport. Example: totalCount 500,
	 * startOffset 10 and visibleCount 100, with 5 new bars, give 15 as the axis spacing and 115 as
	 * the axis value on both scales. With updateRange set, the range is reset and rescanned from
	 * start 5 to end 105.
	 */
	public synchronized void updateViewport(final boolean updateRange) {
		if (this.viewportSet) {
			int viewPortSize = data.getLength() - this.totalCount;
			double max = viewPortSize + this.startOffset;
			this.setAxisSpacing(max);
			this.setAxisValue(this.visibleCount + max);
			this.setAxisSpacing(max, 1);
			this.setAxisValue(max + this.visibleCount, 1);
			if (updateRange) {
				this.resetRange();
				new RangeLoader().execute(this.visibleCount + viewPortSize, viewPortSize);
			}
		}
	}

	/**
	 * Records the viewport for updateViewport. startIndex is capped at the data length and
	 * startOffset floored at 0. For example, (120.4, 20) gives visibleCount 100. Calls while
	 * frozen or before any data are ignored.
	 */
	public synchronized void setViewport(final double startIndex, final double startOffset) {
		if (this.frozen || data == null) {
			return;
		}
		this.startIndex = Math.min(data.getLength(), startIndex);
		this.startOffset = Math.max(0, startOffset);
		this.totalCount = data.getLength();
		this.visibleCount = (int) Math.round(startIndex - startOffset);
		this.viewportSet = true;
	}

	@Override
	protected void drawSeries(IndicatorSeries[] container, ObservableDataSet<?> primary, ObservableDataSet<?> secondary, StockChartInfo chartInfo) {
		String[] shortNames = getSeriesNames();
		this.resetRange();
		for (int i = 0; i < container.length; i++) {
			container[i].reset();
			container[i].setMinuteMode(false);
			container[i].setPrimary(primary);
			if (chartInfo != null
					&& (shortNames[i].equals("Candlestick") || shortNames[i].equals("OHLC") || shortNames[i].equals("HLC"))) {
				container[i].setValue(secondary);
				container[i].setUpper(chartInfo.getOpen());
				container[i].setMiddle(chartInfo.getHigh());
				container[i].setLower(chartInfo.getLow());
				this.updateRangeFromSeries(chartInfo.getHigh(), chartInfo.getLow(), 0);
				try {
					// The ready flag is true when the previous close is above the first value of
					// the secondary set. If reading either value fails, the flag is left unchanged
					// and the error is logged.
					container[i].setReady(chartInfo.getPrevClose().getDatum(0) > secondary.getDatum(0));
				} catch (Exception e) {
					Util.logError("ValleTroCombinedChart", e);
				}
				container[i].setPeriod(0);
			} else if (chartInfo != null && (shortNames[i].equals("Line") || shortNames[i].equals("Scatter"))) {
				ObservableDataSet<?> relativeSet = null;

				ArrayList<IndicatorExpression> items = this.getItems();
				IndicatorExpression item;
				for(int j = 0; j < items.size(); i++, j++) {
					item = items.get(j);
					try {
						relativeSet = computeRelatedDataSet(this.toIndicatorType(item.indicator), item, chartInfo);
					} catch (Exception e) {
						Util.logError("ValleTroCombinedChart", e);
						relativeSet = null;
					}
					container[i].setPrimary(primary);
					container[i].setValue(relativeSet);
					container[i].setPeriod(0);
					// A CLOSE expression uses its own data for the range when there is more than
					// one data point; otherwise it uses the chart's high and low.
					if (item.expression.startsWith("CLOSE")) {
						if (getDataCount() > 1) {
							updateRangeFromSeries(relativeSet, null, 0);
						} else {
							updateRangeFromSeries(data.getHigh(), data.getLow(), 0);
						}
					} else {
						updateRangeFromSeries(relativeSet, null, 0);
					}
					container[i].setTag(item);
				}
			} else if (chartInfo != null && shortNames[i].equals("Bar")) {
				container[i].setValue(chartInfo.getVol());
				container[i].setPeriod(1);
				this.updateRangeFromSeries(chartInfo.getVol(), null, 1);
			} else if (chartInfo != null && (shortNames[i].equals("LastLine") || shortNames[i].equals("FilledLine") || shortNames[i].equals("MainBar"))) {
				container[i].setPrimary(primary);
				container[i].setValue(chartInfo.getClose());
				container[i].setPeriod(0);
				updateRangeFromSeries(data.getHigh(), data.getLow(), 0);
			}
		}
		applyRange(0);
	}

	/**
	 * Only stores the value; labels and formats change the next time updateChart or refreshLabels
	 * runs.
	 */
	public void setPeriod(final CombinedChart.Period newPeriod) {
		period = newPeriod;
	}

	public void setIndicators(String[] indicators) {
		setIndicatorsWithType(indicators, type, params);
	}

	/**
	 * Replaces the legend names before applying the indicator, so the series names match the new
	 * type and params.
	 */
	public void setIndicatorsWithType(String[] indicators, OverlayType type, float[] params) {
		seriesNames.clear();
		seriesNames.addAll(buildTypeLegends(indicators, type, params));
		this.applyIndicator(type, params);
	}

	/**
	 * Replaces the chart data, then recomputes the x window and labels for the current period.
	 */
	public synchronized void updateChart(final Context context, final StockChartInfo chartInfo) {
		data = chartInfo;
		updateRenderer(period, context, chartInfo, getChartConfig());
	}

	public synchronized void unfreezeRange() {
		this.frozen = false;
	}

	/**
	 * applies the collected value range with a 10% margin and adds the grid lines
	 */
	protected void applyRange(int yPeriod) {
		getChartConfig().resetGrid(yPeriod);
		if (this.minValue == Double.MAX_VALUE || this.maxValue == -Double.MAX_VALUE) {
			return;
		}
		if (yPeriod == 0) {
			getChartConfig().setMaxY(this.maxValue);
			getChartConfig().setMinY(minValue);
		}

		double offset = this.maxValue - this.minValue;
		offset = offset == 0 ? this.maxValue : offset;
		offset *= 0.1;
		this.setZoom(this.maxValue + offset);
		this.setOffset(this.minValue - offset);
		addGridLines(6, this.maxValue, this.minValue);
	}

	/**
	 * Clears both the renderer labels and xLabelMap before rebuilding. The day and period change
	 * markers are skipped for INTRA_DAY and _5DAYS, which use session labels instead.
	 */
	public void refreshLabels(Context context, ChartRenderer config) {
		if (context == null || config == null || data == null) {
			return;
		}
		config.clearLabels();
		xLabelMap.clear();
		this.addXLabels(config);
		switch (period) {
		case INTRA_DAY:
		case _5DAYS:
			break;
		default:
			this.addExtraTimeLabels(context, config);
		}
	}

	/**
	 * Removes the viewport and unfreezes, so updateRenderer goes back to the default x window for
	 * each period.
	 */
	public synchronized void clearState() {
		this.startIndex = null;
		this.startOffset = null;
		this.visibleCount = null;
		this.totalCount = null;
		this.viewportSet = false;
		this.frozen = false;
	}

	public void refresh2() {
		this.refreshLabels(getChartView().getContext(), getChartConfig());
	}

	/**
	 * The first argument is the scan's end index and the second its start index, matching
	 * RangeLoader's order.
	 */
	public void loadRange(final int position, final int offset) {
		this.resetRange();
		new RangeLoader().execute(position, offset);
	}

	public CombinedChart.Period getPeriod() {
		return period;
	}

	/**
	 * Scans the window for every series off the UI thread. Series with bands use middle and lower;
	 * a CLOSE-tagged series with one point or fewer uses the chart's high and low; series with a
	 * nonzero period update the volume scale and add nothing to the range. A NullPointerException
	 * stops the scan and keeps what has been gathered so far.
	 */
	private class RangeLoader extends AsyncTask<Object, Void, Double[]> {

		@Override
		protected Double[] doInBackground(final Object... params) {
			final int previousOffset = (Integer) params[0];
			final int previousPosition = (Integer) params[1];
			double maxValue = -Double.MAX_VALUE;
			double minValue = Double.MAX_VALUE;
			IndicatorExpression item; 
			ObservableDataSet<?> middle,  offsets;
			IndicatorSeries series;
			double[] result;
			final int seriesNo = CombinedChart.this.getSeriesCollection().size();
			for (int i = 0; i < seriesNo; i++) {
				try {
					series = CombinedChart.this.getSeriesCollection().get(i);
					if (series.hasBands()) {
						// series with bands
						result = computeRange(previousOffset, previousPosition, series.getMiddle(), series.getLower(), series.getPeriod());
					} else {
						item = (IndicatorExpression)series.getTag();
						if (item != null && item.expression.startsWith("CLOSE")) { 
							if(series.size() > 1) {
								result = computeRange(previousOffset, previousPosition, series.getValue(), null, series.getPeriod());
							} else {
								middle = data.getHigh();
								offsets = data.getLow();
								result = computeRange(previousOffset, previousPosition, middle, offsets, series.getPeriod());
							}
						} else {
							result = computeRange(previousOffset, previousPosition, series.getValue(), null, series.getPeriod());
						}
					}
					if (result != null) {
						maxValue = Math.max(maxValue, result[0]);
						minValue = Math.min(minValue, result[1]);
					}
				} catch (NullPointerException e) {
					break;
				}
			}
			return new Double[] { maxValue, minValue };
		}

		@Override
		protected void onPostExecute(final Double[] result) {
			if (result != null) {
				maxValue = Math.max(maxValue, result[0]);
				minValue = Math.min(minValue, result[1]);
				applyRange(0);
				invalidateView();
			}
		}
	}

	/**
	 * INTRA_DAY and _5DAYS are laid out from trading sessions and have no grid interval. Every
	 * other value is a bar size with its own label step and date format.
	 */
	public enum Period {
		INTRA_DAY, _5DAYS, _1MIN, _2MIN, _3MIN, _5MIN, _10MIN, _15MIN, _30MIN, _1HR, _1DAY, _1WEEK, _1MONTH
	}

}
