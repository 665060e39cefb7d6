/*
 * Builds a stock chart pane that draws either price overlay lines (SMA, EMA, WMA, Bollinger, SAR,
 * average line) or one sub-indicator such as MACD, KDJ or RSI, and which constructor runs decides
 * the mode. Each mode turns its numeric parameters into formula strings, parses them into the
 * shared items list, and builds a legend list whose size sets how many series and renderers the
 * subclass factory methods create. Series and renderers are paired by index into the series
 * collection and the chart config. createChartView must run before any method that reaches the
 * view through getChartView. Axis, zoom and offset calls pass straight to the chart config, while
 * matchesType and matchesKind test whether a parsed formula belongs to a line the settings hide.
 */
package app.chart.combined;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import app.chart.listener.AxisChangeListener;
import app.chart.listener.InteractionListener;
import app.chart.settings.LineSetting;
import app.chart.settings.OverlayParams;
import app.chart.settings.ParamValue;
import app.chart.ui.Util;
import app.indicator.IndicatorExpression;
import app.indicator.IndicatorSeries;
import app.indicator.IndicatorStyle;
import app.indicator.SeriesList;
import com.valletro.achartengine.GraphicalView;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;
import app.chart.render.ChartRenderer;
import app.chart.render.SeriesRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Subclasses supply the series, renderers, chart config and view through the abstract factories;
 * this base class keeps their counts equal and wires them together.
 */
public abstract class IndicatorChart {
  protected static final String TAG = "a";
  protected StockChartInfo data;
  /**
   * Legend entries; the size of this list, not the parameter count, is what sets how many series
   * and renderers get created.
   */
  protected ArrayList<String> seriesNames = new ArrayList<>();
  /**
   * Overlay periods or multipliers; null when no overlay is applied or in sub-indicator mode.
   */
  protected float[] params;
  /**
   * Sub-indicator parameters; the sub-indicator constructor swaps null for an empty array, so
   * buildKindFormulas can read its length.
   */
  protected float[] kindParams;
  protected OverlayType type;
  protected SubIndicatorType kind;
  private OverlayParams settings;
  /**
   * Time values in overlay mode, taken from the data's time set; null in sub-indicator mode.
   */
  private ObservableDataSet<?> primaryData;
  /**
   * Close values in overlay mode; refresh hands this set and primaryData together to drawSeries.
   */
  private ObservableDataSet<?> secondaryData;
  private ChartRenderer chartConfig;
  private SeriesList seriesCollection;
  private SeriesRenderer[] renderers;
  private IndicatorSeries[] series;
  private GraphicalView chartView;
  private int seriesCount;
  /**
   * Parsed formulas for the current overlay or sub-indicator; updateFormulas and
   * updateKindFormulas both clear and refill this one list.
   */
  private ArrayList<IndicatorExpression> items = new ArrayList<>(5);
  // Maps a line setting key to the function name its expression starts with.
  private HashMap<String, String> functionNames = new HashMap<>();

  /**
   * Overlay-mode constructor: reads time and close sets from data, builds legends and formulas,
   * then creates matching series and renderers.
   */
  protected IndicatorChart(Context context, StockChartInfo data, int seriesNo, String[] seriesNames, OverlayType type, float[] params, OverlayParams settings) {
    ObservableDataSet<?> observableDataSet = null;
    ObservableDataSet<?> closes = null;
    if (data != null) {
      observableDataSet = data.getTime();
      closes = data.getClose();
    }
    if (observableDataSet != null && closes != null) {
      // A length mismatch between time and close is only logged, and construction goes on with
      // both sets.
      if (closes.getLength() != observableDataSet.getLength()) {
        try {
          throw new IllegalArgumentException("size of data is different");
        } catch (IllegalArgumentException e) {
          Util.logError(TAG, e);
        }
      }
    }
    this.setSettings(settings);
    functionNames.put("sma_1", "SMA");
    functionNames.put("sma_2", "SMA");
    functionNames.put("sma_3", "SMA");
    functionNames.put("sma_4", "SMA");
    functionNames.put("sma_5", "SMA");
    functionNames.put("ema_1", "EMA");
    functionNames.put("ema_2", "EMA");
    functionNames.put("ema_3", "EMA");
    functionNames.put("ema_4", "EMA");
    functionNames.put("ema_5", "EMA");
    functionNames.put("wma_1", "WMA");
    functionNames.put("wma_2", "WMA");
    functionNames.put("wma_3", "WMA");
    functionNames.put("wma_4", "WMA");
    functionNames.put("wma_5", "WMA");
    functionNames.put("bb_sma", "SMA");
    functionNames.put("bb_up", "BOLL");
    functionNames.put("bb_down", "BOLL");

    // Legends are built from the arguments before the fields are set; for example, names
    // {"Candle"} with SMA params {5, 10} give three entries.
    this.seriesNames.addAll(this.buildTypeLegends(seriesNames, type, params));

    this.type = type;
    this.params = params;
    this.kind = null;
    this.kindParams = null;
    // Must run after type and params are stored, because buildFormulas reads the fields rather
    // than the arguments.
    this.updateFormulas();

    this.primaryData = observableDataSet;
    this.secondaryData = closes;
    this.data = data;
    int n = this.seriesNames.size();
    this.chartConfig = this.createChartConfig(context);
    this.seriesCollection = new SeriesList();
    this.renderers = this.createRenderers(context, n);
    this.series = this.createSeries(observableDataSet, closes, data, n);
    // Both arrays come from separate subclass factories, so this guards the index pairing used in
    // the loop below.
    if (this.series.length != this.renderers.length) {
      throw new IllegalArgumentException("series count not match");
    }
    this.seriesCount = this.series.length;

    for (int i = 0; i < this.seriesCount; ++i) {
      this.chartConfig.addSeriesRenderer(this.renderers[i]);
      this.seriesCollection.add(this.series[i]);
    }

  }

  /**
   * Returns null when params are null or empty, when SAR or Bollinger lack exactly two values, and
   * for NA, so updateFormulas then adds no items.
   */
  private String[] buildFormulas(OverlayType type) {
    if (this.params != null && this.params.length != 0) {
      int count = this.params.length;
      switch (type) {
        case SAR:
          if (count != 2) {
            return null;
          }

          // Float concatenation prints a decimal point, so params {0.02, 0.2} yield
          // "SAR(0.02,0.2,(HIGH()),(LOW()))".
          return (new String[]{
                  "SAR(" + this.params[0] + "," + this.params[1] + ",(HIGH()),(LOW()))"});
        case BOLLINGER:
          if (count != 2) {
            return null;
          }

          // Order is upper band, middle SMA, lower band; with params {20, 2} the bands read
          // "BOLL(20.0,2.0,(CLOSE()))" and "BOLL(20.0,-2.0,(CLOSE()))", and matchesType tells them
          // apart by that sign.
          return (new String[]{
                  "BOLL(" + this.params[0] + "," + this.params[1] * 1.0F + ",(CLOSE()))",
                  "SMA(" + this.params[0] + ",(CLOSE()))",
                  "BOLL(" + this.params[0] + "," + this.params[1] * -1.0F + ",(CLOSE()))"});
        case AVG:
          // Only the first parameter is used; the length check above guarantees it exists.
          return (new String[]{
                  "AVL2(" + this.params[0] + ",(TURNOVER()),(PCLOSE()),(TIMESTAMP()),(VOL()))"});
        case SMA:
          // One formula per parameter, so params {5, 10} give "SMA(5.0,(CLOSE()))" and
          // "SMA(10.0,(CLOSE()))".
          String[] ret2 = new String[this.params.length];

          for (int i = 0; i < this.params.length; ++i) {
            ret2[i] = "SMA(" + this.params[i] + ",(CLOSE()))";
          }

          return ret2;
        case EMA:
          String[] ret3 = new String[this.params.length];

          for (int i = 0; i < this.params.length; ++i) {
            ret3[i] = "EMA(" + this.params[i] + ",(CLOSE()))";
          }

          return ret3;
        case WMA:
          String[] ret4 = new String[this.params.length];

          for (int i = 0; i < this.params.length; ++i) {
            ret4[i] = "WMA(" + this.params[i] + ",(CLOSE()))";
          }

          return ret4;
        default:
          return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Count checks guard only some kinds; MACD, KDJ, BIAS, ULT and the other unchecked cases read
   * parameters by fixed index, so the caller must supply enough of them.
   */
  private String[] buildKindFormulas(SubIndicatorType kind) {
    if (kind == null) {
      return null;
    } else {
      // kindParams is non-null here because only the sub-indicator constructor sets a non-null
      // kind, and it swaps a null array for an empty one.
      int count = this.kindParams.length;
      switch (kind) {
        case CLOSE:
          return (new String[]{"CLOSE()"});
        case HIGH:
          return (new String[]{"HIGH()"});
        case LOW:
          return (new String[]{"LOW()"});
        case OPEN:
          return (new String[]{"OPEN()"});
        case PVT:
          return (new String[]{"PVT((CLOSE()),(VOL()))"});
        case OBV:
          return (new String[]{"OBV(10.0,(CLOSE()), (VOL()))"});
        case VOLUME:
          return (new String[]{"VOL()"});
        case RSI:
          return count < 1 ? null : (new String[]{"RSI(" + this.kindParams[0] + ",(CLOSE()))"});
        case ROC:
          return count < 1 ? null : (new String[]{"ROC(" + this.kindParams[0] + ",(CLOSE()))"});
        case MACD:
          // Larger and smaller periods are sorted, so {12, 26, 9} and {26, 12, 9} both give
          // "EMADiff(26.0,12.0,(CLOSE()))".
          String ret2 = "EMADiff(" + Math.max(this.kindParams[0], this.kindParams[1]) + "," + Math.min(this.kindParams[0], this.kindParams[1]) + ",(CLOSE()))";
          String ret3 = "EMA(" + this.kindParams[2] + ",(" + ret2 + "))";
          String ret1 = "MINUS((" + ret2 + "),(" + ret3 + "))";
          // Order is divergence, MACD line, signal, which lines up with the legends "BarLine",
          // "Line", "Line".
          return (new String[]{ret1, ret2, ret3});
        case FAST_STC:
          // With fewer parameters than a line needs, that slot stays null while the array keeps
          // both positions.
          String ret11 = count >= 1 ? "FastKD(" + this.kindParams[0] + ",(OPEN()),(HIGH()),(LOW()),(CLOSE()))" : null;
          String ret12 = count >= 2 ? "SMA(" + this.kindParams[1] + ",(" + ret11 + "))" : null;
          return (new String[]{ret11, ret12});
        case SLOW_STC:
          String ret21 = count >= 1 ? "FastKD(" + this.kindParams[0] + ",(OPEN()),(HIGH()),(LOW()),(CLOSE()))" : null;
          String ret22 = count >= 2 ? "SMA(" + this.kindParams[1] + ",(" + ret21 + "))" : null;
          String ret23 = count >= 2 ? "SMA(" + this.kindParams[1] + ",(" + ret22 + "))" : null;
          // Only the smoothed lines are returned; the raw FastKD sits nested inside ret22, and
          // matchesKind tells the two apart by their nested argument.
          return (new String[]{ret22, ret23});
        case DMI:
          if (count < 1) {
            return null;
          }
          String ret31 = "DMI+(" + this.kindParams[0] + ",(HIGH()),(LOW()),(CLOSE()))";
          String ret32 = "DMI-(" + this.kindParams[0] + ",(HIGH()),(LOW()),(CLOSE()))";
          // ADX nests the full DMI+ and DMI- formulas as its inputs.
          String ret33 = "ADX(" + this.kindParams[0] + ",(" + ret31 + "),(" + ret32 + "))";
          return (new String[]{ret31, ret32, ret33});
        case PSY:
          return (new String[]{"PSY(" + this.kindParams[0] + ",(CLOSE()))"});
        case TURNOVER:
          return (new String[]{"TURN()"});
        case VOLUME_PLUS:
          return count < 1 ? null : (new String[]{"VOL()", "SMA(" + this.kindParams[0] + ", (VOL()))"});
        case TURNOVER_PLUS:
          return count < 1 ? null : (new String[]{"TURN()", "SMA(" + this.kindParams[0] + ", (TURN()))"});
        case MTM:
          return count < 1 ? null : (new String[]{"MTM(" + this.kindParams[0] + ",(CLOSE()))"});
        case WILLIAM_PCT_R:
          return count < 1 ? null : (new String[]{"W%R(" + this.kindParams[0] + ",(OPEN()),(HIGH()),(LOW()),(CLOSE()))"});
        case KDJ:
          String ret41 = "FastKD(" + this.kindParams[0] + ",(OPEN()),(HIGH()),(LOW()),(CLOSE()))";
          String ret42 = "%K(" + this.kindParams[1] + ",(" + ret41 + "))";
          String ret43 = "%D(" + this.kindParams[2] + ",(" + ret42 + "))";
          String ret44 = "%J(1,(" + ret42 + "),(" + ret43 + "))";
          // FastKD is only an input to %K and is not returned as a line of its own.
          return (new String[]{ret42, ret43, ret44});
        case BIAS:
          // The text after the semicolon carries the SMA period, for example ";BIAS:6.0", which
          // matchesKind splits on the colon to match a line by period.
          String ret51 = "BIAS(1.0,(CLOSE()),(SMA(" + this.kindParams[0] + ",(CLOSE()))));" + "BIAS:" + this.kindParams[0];
          String ret52 = "BIAS(1.0,(CLOSE()),(SMA(" + this.kindParams[1] + ",(CLOSE()))));" + "BIAS:" + this.kindParams[1];
          String ret53 = "BIAS(1.0,(CLOSE()),(SMA(" + this.kindParams[2] + ",(CLOSE()))));BIAS:" + this.kindParams[2];
          return (new String[]{ret51, ret52, ret53});
        case TRIX:
          String ret61 = "TRIX(" + this.kindParams[0] + ",(CLOSE()))";
          String ret62 = "EMA(" + this.kindParams[1] + ",(" + ret61 + "))";
          return (new String[]{ret61, ret62});
        case CHAIKIN:
          String ret71 = "CHAIKIN(" + this.kindParams[0] + "," + this.kindParams[1] + ",(HIGH()),(LOW()),(CLOSE()),(VOL()))";
          return (new String[]{ret71});
        case CMF:
          String ret81 = "CMF(" + this.kindParams[0] + ",(HIGH()),(LOW()),(CLOSE()),(VOL()))";
          return (new String[]{ret81});
        case ULT:
          String ret91 = "ULT(" + this.kindParams[0] + "," + this.kindParams[1] + "," + this.kindParams[2] + ",(HIGH()),(LOW()),(CLOSE()))";
          return (new String[]{ret91});
        default:
          return null;
      }
    }
  }

  /**
   * Rounds the chart's minimum X and clamps it at zero; -3.4 gives 0 and 12.6 gives 13.
   */
  public int getVisibleCount() {
    return (int) Math.max(0L, Math.round(this.getChartConfig().getMinX()));
  }

  // Rounds the raw step to 1, 2, 2.5, 5 or 10 times a power of ten.
  protected double niceStep(int target, double low, double high) {
    double step = (high - low) / target;
    double exp = Math.floor(Math.log(step) / Math.log(10.0D));
    double pre = Math.pow(10.0D, exp);
    double f = step / pre;
    double nf;
    if (f < 1.5D) {
      nf = 1.0D;
    } else if (f < 2.25D) {
      nf = 2.0D;
    } else if (f < 3.0D) {
      nf = 2.5D;
    } else if (f < 7.5D) {
      nf = 5.0D;
    } else {
      nf = 10.0D;
    }

    return nf * pre;
  }

  /**
   * Both bounds become NaN, the same marker updateAxisRange uses for an unset low bound;
   * repainting needs the view to exist.
   */
  public void resetAxis(boolean postInvalidate) {
    this.getChartConfig().setValueRange(Float.NaN, Float.NaN);
    if (postInvalidate) {
      this.getChartView().repaint();
    }

  }

  /**
   * Synchronized with the data set setters, so drawSeries never sees a time set from one update
   * next to a close set from another.
   */
  public synchronized void refresh() {
    this.drawSeries(this.series, this.primaryData, this.secondaryData, this.data);
    if (this.chartView != null) {
      this.chartView.repaint();
    }

  }

  /**
   * Recreates series and renderers for the current legend count and swaps them into the collection
   * and config; createChartView must have run first.
   */
  public void rebuild(Context context) {
    int n = this.seriesNames.size();
    this.renderers = this.createRenderers(context, n);
    this.series = this.createSeries(this.primaryData, this.secondaryData, this.data, n);
    // The fields are already replaced, but the collection and config are untouched until after
    // this check, so on a mismatch they still hold the previous series.
    if (this.series.length != this.renderers.length) {
      throw new IllegalArgumentException("series count not match");
    } else {
      this.seriesCollection.clear();
      this.seriesCount = this.series.length;

      int i;
      for (i = 0; i < this.seriesCount; ++i) {
        this.seriesCollection.add(this.series[i]);
      }

      this.chartConfig.removeAllSeriesRenderers();

      for (i = 0; i < this.seriesCount; ++i) {
        this.chartConfig.addSeriesRenderer(this.renderers[i]);
      }

      // The view is handed the rebuilt collection and config, because its old references would
      // still point at the discarded series.
      this.getChartView().setSeries(this.seriesCollection, this.chartConfig, this.getSeriesNames());
    }
  }

  /**
   * The given count is used only when no overlay is set; in overlay mode the legend size wins, so
   * n = 7 with three legends still builds three series.
   */
  public void rebuildWithCount(Context context, int n) {
    if (this.params != null && this.type != null) {
      n = seriesNames.size();
    }

    Log.d("test@aa", "finalSeriesNo=" + n + " ;series=" + seriesNames.toString());
    this.renderers = this.createRenderers(context, n);
    this.series = this.createSeries(this.primaryData, this.secondaryData, this.data, n);
    if (this.series.length != this.renderers.length) {
      throw new IllegalArgumentException("series count not match");
    } else {
      this.seriesCollection.clear();
      this.seriesCount = this.series.length;

      int i;
      for (i = 0; i < this.seriesCount; ++i) {
        this.seriesCollection.add(this.series[i]);
      }

      this.chartConfig.removeAllSeriesRenderers();

      for (i = 0; i < this.seriesCount; ++i) {
        this.chartConfig.addSeriesRenderer(this.renderers[i]);
      }

      this.getChartView().setSeries(this.seriesCollection, this.chartConfig, this.getSeriesNames());
    }
  }

  public synchronized void invalidateView() {
    if (this.chartView != null) {
      this.chartView.repaint();
    }

  }

  public void computeDefault() {
    this.computeSeries(0);
  }

  /**
   * Resets renderer i in the config and series i; an invalid index or reset failure is logged
   * instead of thrown.
   */
  public void computeSeries(int i) {
    try {
      this.chartConfig.resetSeries(i);
      this.series[i].reset();
    } catch (Exception e) {
      Util.logError(TAG, e);
    }

  }

  public void setAxisChangeListener2(AxisChangeListener listener) {
    this.getChartView().setAxisChangeListener(listener);
  }

  public void setTimestamp(long timestamp) {
    chartConfig.setTimestamp(timestamp);
  }

  /**
   * Turning auto scale off also clears the value range and repaints, so the view must exist.
   */
  public void setAutoScale(boolean autoScale) {
    this.getChartConfig().setAutoScale(autoScale);
    if (!autoScale) {
      this.resetAxis(true);
    }

  }

  public void setInteractionListener(InteractionListener listener) {
    this.chartConfig.setInteractionListener(listener);
  }

  /**
   * Returns false and keeps the current state when the parameters don't fit the type; null type or
   * params switch to NA. Legends are not rebuilt here, so seriesNames keeps the size from
   * construction.
   */
  public boolean applyIndicator(OverlayType type, float[] params) {
    if (type != null && params != null) {
      switch (type) {
        case SAR:
        case BOLLINGER:
          if (params.length != 2) {
            return false;
          }
          this.type = type;
          this.params = params;
          this.updateFormulas();
          return true;
        // NA ignores the passed params and clears the stored ones, which leaves items empty.
        case NA:
          this.type = type;
          this.params = null;
          this.updateFormulas();
          return true;

        case SMA:
        case EMA:
        case WMA:
          if (params.length <= 0) {
            return false;
          }
          this.type = type;
          this.params = params;
          this.updateFormulas();
          return true;
        // No length check here; buildFormulas returns null for empty params, so items end up
        // empty.
        case AVG: {
          this.type = type;
          this.params = params;
          this.updateFormulas();
          return true;
        }
        default:
          return false;
      }
    } else {
      this.type = OverlayType.NA;
      this.params = null;
      this.updateFormulas();
      return true;
    }
  }

  public void updateFormulas() {
    // Cleared first, so a type that yields no formulas also drops the previous ones.
    this.items.clear();
    if (this.type != null && !this.type.equals(OverlayType.NA)) {
      String[] formulas = this.buildFormulas(this.type);
      if (formulas != null) {
        for (int i = 0; i < formulas.length; ++i) {
          IndicatorExpression item = new IndicatorExpression();
          item.parse(formulas[i]);
          this.items.add(item);
        }
      }

    }
  }

  public void setSettings(OverlayParams settings) {
    this.settings = settings;
  }

  public void setVisible(boolean b) {
    this.setVisible(b, 0);
  }

  /**
   * Forwards the flag to the series at idx; the index isn't range-checked.
   */
  public void setVisible(boolean b, int idx) {
    this.series[idx].setMinuteMode(b);
  }

  public void setTouchEnabled(boolean b) {
    this.chartConfig.setTouchEnabled(b);
  }

  /**
   * Fills the same items list as updateFormulas, so which one last ran decides what getItems
   * returns.
   */
  public void updateKindFormulas() {
    this.items.clear();
    if (this.kind != null) {
      String[] formulas = this.buildKindFormulas(this.kind);
      if (formulas != null) {
        for (int i = 0; i < formulas.length; ++i) {
          IndicatorExpression item = new IndicatorExpression();
          item.parse(formulas[i]);
          this.items.add(item);
        }
      }
    }

  }

  public void setAxisValue(double value) {
    this.chartConfig.setAxisValue(value);
  }

  public void setAxisValue(double value, int idx) {
    this.chartConfig.setAxisValue(value, idx);
  }

  public void setAxisSpacing(double value) {
    this.chartConfig.setAxisSpacing(value);
  }

  public void setAxisSpacing(double value, int idx) {
    this.chartConfig.setAxisSpacing(value, idx);
  }

  public synchronized void setPrimaryDataSeries(ObservableDataSet<?> observableDataSet) {
    this.primaryData = observableDataSet;
  }

  public void setZoom(double d) {
    this.setZoom(d, 0);
  }

  /**
   * A null style is ignored before it reaches the chart config.
   */
  public void addValue(double value, IndicatorStyle style, int idx) {
    if (style == null) {
      return;
    }
    this.chartConfig.addValue(value, style, idx);
  }

  public void setZoom(double d, int idx) {
    this.chartConfig.setZoom(d, idx);
  }

  public void setOffset(double o) {
    this.setOffset(o, 0);
  }

  public void setOffset(double d, int idx) {
    this.chartConfig.setOffset(d, idx);
  }

  public synchronized void setSecondaryDataSeries(ObservableDataSet<?> opn) {
    this.secondaryData = opn;
  }

  /**
   * True when expr belongs to a line the settings hide (show false), matched by the function name
   * from functionNames; false with no settings and for SAR, AVG and NA.
   */
  boolean matchesType(OverlayType type, IndicatorExpression expr) {
    Float defaultValue = 0.0F;
    if (this.settings == null) {
      return false;
    }
    switch (type) {
      case BOLLINGER:
        for (LineSetting setting : this.settings.lines) {
          // startsWith lets the map value "BOLL" match full formulas such as
          // "BOLL(20.0,2.0,(CLOSE()))".
          if (!setting.show && expr.expression.startsWith(this.functionNames.get(setting.lineNameKey))) {
            if (setting.lineNameKey.equals("bb_sma")) {
              return true;
            }

            // The band's sign picks the side: a positive multiplier is the upper band, matching
            // the order buildFormulas writes.
            if (setting.lineNameKey.equals("bb_up") && expr.getArgOrDefault(1, defaultValue).floatValue() > 0.0F) {
              return true;
            }

            if (setting.lineNameKey.equals("bb_down") && expr.getArgOrDefault(1, defaultValue).floatValue() < 0.0F) {
              return true;
            }
          }
        }
        break;
      case SMA:
      case EMA:
      case WMA:
        // Lines and params are read at the same index, so settings.params must be at least as long
        // as settings.lines.
        for (int i = 0; i < this.settings.lines.size(); i = i + 1) {
          LineSetting setting = this.settings.lines.get(i);
          ParamValue param = this.settings.params.get(i);
          // The period is also compared, so a hidden SMA 10 line matches "SMA(10.0,...)" but not
          // "SMA(5.0,...)".
          if (!setting.show && expr.expression.startsWith(this.functionNames.get(setting.lineNameKey)) && Double.compare(param.value, expr.getArgOrDefault(0, defaultValue).floatValue()) == 0) {
            return true;
          }
        }
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Does nothing without data; exceptions raised partway are logged, leaving the settings applied
   * so far in place. Reaches the view for display metrics, so createChartView must have run.
   */
  public synchronized void updateAxisRange(float high, float low, int n, float stepPercent, boolean useFixedLabelRange, boolean postInvalidate, String firstLabel, String lastLabel, int gridColor) {
    if (data == null) {
      return;
    }
    try {
      // The upper bound is capped at the chart's maximum X cut to an int; high 250.7 with maxX
      // 199.9 becomes 199.
      high = Math.min(high, (int) this.getChartConfig().getMaxX());
      // Without a fixed label range the low bound is NaN and only the first edge label is set.
      this.getChartConfig().setValueRange(high, useFixedLabelRange ? low : Float.NaN);
      if (useFixedLabelRange) {
        this.getChartConfig().setStepPercent(stepPercent);
        this.getChartConfig().setEdgeLabels(firstLabel, lastLabel);
      } else {
        this.getChartConfig().setEdgeLabels(firstLabel, null);
      }

      this.getChartConfig().setGridColor(gridColor);
      this.getChartConfig().setLabelCount(n);
      // A stroke width of 1.5 scaled by the view's display metrics, so lines keep their width
      // across screen densities.
      this.getChartConfig().setStrokeWidth(TypedValue.applyDimension(1, 1.5F, this.getChartView().getContext().getResources().getDisplayMetrics()));
      if (postInvalidate) {
        this.getChartView().repaint();
      }
    } catch (Exception e) {
      Util.logError(TAG, e);
    }
  }

  /**
   * Like matchesType but for sub-indicators; SLOW_STC and BIAS need special rules because their
   * lines share one function name.
   */
  boolean matchesKind(SubIndicatorType kind, IndicatorExpression expr) {
    if (this.settings == null) {
      return false;
    }
    switch (kind) {
      // Both slow lines are SMA formulas, so the argument at index 1 tells them apart: the D line
      // wraps an SMA, the K line wraps FastKD.
      case SLOW_STC:
        for (LineSetting setting : this.settings.lines) {
          if (!setting.show) {
            if ("stc_line_d".equals(setting.lineNameKey)) {
              IndicatorExpression expr1 = expr.getArgOrDefault(1, null);
              if (expr1 != null && expr1.indicator.equals("SMA")) {
                return true;
              }
              continue;
            }
            if ("stc_line_k".equals(setting.lineNameKey)) {
              IndicatorExpression expr1 = expr.getArgOrDefault(1, null);
              if (expr1 != null && expr1.indicator.equals("FastKD")) {
                return true;
              }
            }
          }
        }
        break;
      case BIAS:
        for (int i = 0; i < this.settings.lines.size(); i = i + 1) {
          LineSetting setting = this.settings.lines.get(i);
          ParamValue param = this.settings.params.get(i);
          // Only formulas carrying a suffix are checked, so BIAS lines built by buildKindFormulas
          // qualify and others are skipped.
          if (!setting.show && expr.suffix != null) {
            // The suffix has the form "BIAS:<period>".
            String[] suffixs = expr.suffix.split(":");
            // With period 6 the suffix "BIAS:6.0" splits to "6.0", which parses to 6.0 and matches
            // param value 6.
            if (Double.compare(param.value, Double.parseDouble(suffixs[1])) == 0) {
              return true;
            }
          }
        }
        break;
      default:
        for (LineSetting setting : this.settings.lines) {
          // Exact name match: a hidden "dmi_adx" line matches any expression whose indicator is
          // "ADX".
          if (!setting.show && expr.indicator.equals(this.functionNames.get(setting.lineNameKey))) {
            return true;
          }
        }
        break;
    }
    return false;
  }

  public synchronized void updateValue(float high, int seriesNo, float stepPercent, boolean useFixedLabelRange, boolean postInvalidate) {
    // Uses no edge labels and a fixed grid color.
    this.updateValueWithData(high, seriesNo, stepPercent, useFixedLabelRange, postInvalidate, null, null, -16777216);
  }

  public synchronized void updateValueWithData(float max, int N, float stepPercent, boolean useFixedLabelRange, boolean postInvalidate, String firstLabel, String lastLabel, int gridColor) {
    // The low bound is the close at index (int) max, so max 120.8 reads close 120; without data,
    // updateAxisRange returns at once anyway.
    float min = this.data != null ? this.data.getClose().getDatum2F((int) max) : Float.NaN;
    this.updateAxisRange(max, min, N, stepPercent, useFixedLabelRange, postInvalidate, firstLabel, lastLabel, gridColor);
  }

  public synchronized void updateValueSimple(float high, int N, boolean postInvalidate) {
    // Step percent 0 with no fixed label range, so the low bound passed on is ignored.
    this.updateValue(high, N, 0.0F, false, postInvalidate);
  }

  /**
   * Must run before rebuild, resetAxis(true), updateAxisRange, getIndexAt and getValueAt, which
   * use the view without a null check.
   */
  public final GraphicalView createChartView(Context context) {
    this.chartView = this.createView(context, this.seriesCollection, this.chartConfig);
    return this.chartView;
  }

  public String[] getSeriesNames() {
    return this.seriesNames.toArray(new String[0]);
  }

  protected abstract void drawSeries(IndicatorSeries[] series, ObservableDataSet<?> primary, ObservableDataSet<?> secondary, StockChartInfo info);

  public IndicatorSeries[] getSeries() {
    return this.series;
  }

  public int getDataCount() {
    return this.data == null ? 0 : this.data.getLength();
  }

  /**
   * Sub-indicator constructor: sets type to NA and params to null so overlay formulas stay off,
   * and creates the series without time or close sets.
   */
  protected IndicatorChart(Context context, StockChartInfo data, SubIndicatorType kind, float[] kindParameters, OverlayParams settings) {
    this.setSettings(settings);
    functionNames.put("macd", "EMADiff");
    functionNames.put("macd_ema", "EMA");
    functionNames.put("macd_divergence", "MINUS");
    functionNames.put("ftc_line_k", "FastKD");
    functionNames.put("ftc_line_d", "SMA");
    functionNames.put("stc_line_k", "SMA");
    functionNames.put("stc_line_d", "SMA");
    functionNames.put("dmi_positive", "DMI+");
    functionNames.put("dmi_negative", "DMI-");
    functionNames.put("dmi_adx", "ADX");
    functionNames.put("kdj_line_k", "%K");
    functionNames.put("kdj_line_d", "%D");
    functionNames.put("kdj_line_j", "%J");
    functionNames.put("bias_1", "BIAS");
    functionNames.put("bias_2", "BIAS");
    functionNames.put("bias_3", "BIAS");
    functionNames.put("trix_line", "TRIX");
    functionNames.put("trix_ema", "EMA");
    this.type = OverlayType.NA;
    this.params = null;
    this.kind = kind;
    if (kindParameters == null) {
      kindParameters = new float[0];
    }

    this.kindParams = kindParameters;
    this.data = data;
    // Caller series names are not used here; the legend list comes only from the kind, so OPEN,
    // HIGH, LOW and CLOSE build zero series.
    this.seriesNames.addAll(this.buildKindLegends(kind, this.kindParams));
    // Runs after kindParams is stored, because buildKindFormulas reads the field.
    this.updateKindFormulas();
    int n = this.seriesNames.size();
    this.chartConfig = this.createChartConfig(context);
    this.seriesCollection = new SeriesList();
    this.renderers = this.createRenderers(context, n);
    this.series = this.createSeries(null, null, data, n);
    if (this.series.length != this.renderers.length) {
      throw new IllegalArgumentException("series count not match");
    } else {
      this.seriesCount = this.series.length;

      for (int i = 0; i < this.seriesCount; ++i) {
        this.chartConfig.addSeriesRenderer(this.renderers[i]);
        this.seriesCollection.add(this.series[i]);
      }

    }
  }

  /**
   * Each entry names a drawing style such as "Line" or "Bar"; the list size decides how many
   * series the subclass creates. Returns an empty list when param is null.
   */
  protected ArrayList<String> buildKindLegends(SubIndicatorType type, float[] param) {
    ArrayList<String> ret = new ArrayList<>();
    if (param != null) {
      int i;
      switch (type) {
        case SLOW_STC:
        case FAST_STC:
          for (i = 0; i < 2; ++i) {
            ret.add("Line");
          }
          break;
        case RSI:
          ret.add("Line");
          break;
        case ROC:
          ret.add("BarLine");
          break;
        case VOLUME:
        case TURNOVER:
          ret.add("Bar");
          break;
        case MACD:
          ret.add("BarLine");

          for (i = 0; i < 2; ++i) {
            ret.add("Line");
          }
          break;
        case MTM:
          ret.add("BarLine");
          break;
        case OBV:
          ret.add("Line");
          break;
        case PVT:
          ret.add("Line");
          break;
        case VOLUME_PLUS:
        case TURNOVER_PLUS:
          ret.add("Bar");
          ret.add("Line");
          break;
        case WILLIAM_PCT_R:
          ret.add("Line");
          break;
        case DMI:
          for (i = 0; i < 3; ++i) {
            ret.add("Line");
          }
          break;
        case KDJ:
          for (i = 0; i < 3; ++i) {
            ret.add("Line");
          }
          break;
        case BIAS:
          for (i = 0; i < 3; ++i) {
            ret.add("Line");
          }
          break;
        case CHAIKIN:
          ret.add("Line");
          break;
        case CMF:
          ret.add("Line");
          break;
        case PSY:
          ret.add("Line");
          break;
        case TRIX:
          ret.add("Line");
          ret.add("Line");
          break;
        case ULT:
          ret.add("Line");
      }
    }

    return ret;
  }

  /**
   * Starts from the caller names and adds one entry per overlay line: three for Bollinger, one for
   * SAR or AVG, one per parameter for SMA, EMA and WMA, none for NA.
   */
  protected ArrayList<String> buildTypeLegends(String[] seriesNames, OverlayType type, float[] params) {
    ArrayList<String> ret = new ArrayList<>(Arrays.asList(seriesNames));
    if (params != null && type != null) {
      int i;
      switch (type) {
        case AVG:
          ret.add("Line");
          break;
        case BOLLINGER:
          for (i = 0; i < 3; ++i) {
            ret.add("Line");
          }
          break;
        case SAR:
          ret.add("Scatter");
          break;
        case NA:
          break;
        default:
          for (i = 0; i < params.length; ++i) {
            ret.add("Line");
          }
      }
    }

    return ret;
  }

  protected abstract IndicatorSeries[] createSeries(ObservableDataSet<?> primary, ObservableDataSet<?> secondary, StockChartInfo info, int count);

  protected abstract SeriesRenderer[] createRenderers(Context context, int count);

  protected abstract ChartRenderer createChartConfig(Context context);

  protected abstract GraphicalView createView(Context context, SeriesList seriesList, ChartRenderer renderer);

  public GraphicalView getChartView() {
    return this.chartView;
  }

  public ChartRenderer getChartConfig() {
    return this.chartConfig;
  }

  public int getIndexAt(float x) {
    return this.chartView.getIndexAt(x);
  }

  public float getValueAt(float y) {
    return this.chartView.getValueAt(y);
  }

  /**
   * Returns the live list, so later formula updates show up in what the caller holds; getLines
   * returns the same list.
   */
  public ArrayList<IndicatorExpression> getItems() {
    return this.items;
  }

  public SeriesList getSeriesCollection() {
    return this.seriesCollection;
  }

  public StockChartInfo getData() {
    return this.data;
  }

  public ArrayList<IndicatorExpression> getLines() {
    return this.items;
  }

  public enum SubIndicatorType {
    OPEN, HIGH, LOW, CLOSE, VOLUME, RSI, MACD, MTM, ROC, FAST_STC, SLOW_STC, WILLIAM_PCT_R, OBV, PVT, DMI, VOLUME_PLUS, TURNOVER, TURNOVER_PLUS, KDJ, BIAS, PSY, TRIX, CHAIKIN, CMF, ULT
  }

  public enum OverlayType {
    SMA, WMA, EMA, SAR, BOLLINGER, NA, AVG
  }

  /**
   * The chart's maximum X, rounded and capped at the last data index; 100 points with maxX 120.3
   * give 99, and empty data gives -1 when maxX is not negative.
   */
  public int getLastIndex() {
    return this.data == null ? 0 : (int) Math.min(this.data.getLength() - 1, Math.round(this.getChartConfig().getMaxX()));
  }
}
