/*
 * Chart model that keeps a StockChartInfo and, when present, its indicator chart info, and
 * observes the stores of both to turn data-set callbacks into named notifications. setChartInfo
 * must run first: it swaps the observed stores, records the indicator capacity in baseOffset and
 * sets windowSize. Callbacks from the indicator store are compared against baseOffset to tell a
 * full refresh from a partial one. Low and high bounds flow down to child ChartInfo models, while
 * names flow up to parent ChartInfo models.
 */
package app.chart;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.IndicatorChartInfo;
import com.valletro.struc.idata2.StockChartInfo;

/**
 * Chart model wrapping a {@link StockChartInfo} and its optional indicator chart information.
 */
public class ChartInfo extends ChartModel<StockChartInfo> {
  /**
   * Capacity of the indicator info when it was attached; a change that spans exactly this many
   * points (count - index) counts as a full refresh.
   */
  private int baseOffset;

  public ChartInfo(StockChartInfo stockChartInfo) {
    super(stockChartInfo);
  }

  /**
   * Kept from the last StockChartInfo that carried extension data; a later value without extension
   * data leaves it in place.
   */
  private IndicatorChartInfo indicatorInfo;
  /**
   * Sets the lowest value of this data set and propagates it to the children of this model.
   *
   * @param lowestValue model data used for charting.
   */
  public void propagateAp(double lowestValue) {
    double old = info.getLowestValue();
    info.setLowestValue(lowestValue);
    super.notifyDouble("_C_AP", old, lowestValue);
    // Recurses into every child that is a ChartInfo, so a whole subtree ends with the same lowest
    // value; other child types are skipped.
    if (children != null) {
      for (int i = 0, len = children.size(); i < len; i++) {
        Object child = children.get(i);
        if (child instanceof ChartInfo) {
          ((ChartInfo) child).propagateAp(lowestValue);
        }
      }
    }
  }

  /**
   * Sets the highest value of this data set and propagates it to the children of this model.
   *
   * @param highestValue model data used for charting.
   */
  public void propagateBp(double highestValue) {
    double old = info.getHighestValue();
    info.setHighestValue(highestValue);
    super.notifyDouble("_C_BP", old, highestValue);
    // Same downward walk as propagateAp, applied to the highest value.
    if (children != null) {
      for (int i = 0, len = children.size(); i < len; i++) {
        Object child = children.get(i);
        if (child instanceof ChartInfo) {
          ((ChartInfo) child).propagateBp(highestValue);
        }
      }
    }


  }

  public void setChartInfo(StockChartInfo value) {
    // Detaches only when the store actually changes, so setting the same info again does not
    // remove this observer before it is re-added below.
    if (info != null && info != value) {
      info.getStore().deleteObserver(this);
    }
    this.info = value;
    // value must not be null, since its store and extension data are read at once.
    value.getStore().addFinalObserver(this);
    IndicatorChartInfo in = value.getExtData();
    if (null != in) {
      if (null != indicatorInfo && indicatorInfo != in) {
        System.out.println("Adding indicator chart info");
        indicatorInfo.getStore().deleteObserver(this);
      }
      indicatorInfo = in;
      in.getStore().addFinalObserver(this);
      baseOffset = indicatorInfo.getCapacity();
    }

    windowSize = info.getCapacity();
    super.notifyObject("_CI_IT", null, info);
  }

  public void propagateText(String name, String shortName, String code) {
    if (info != null) {
      info.setNames(shortName, name, code);

    }
    // Unlike the bound setters, names travel upward through parent ChartInfo models rather than
    // down to children.
    if (parents != null) {
      for (int i = 0, len = parents.size(); i < len; i++) {
        Object parent = parents.get(i);
        if (parent instanceof ChartInfo) {
          ((ChartInfo) parent).propagateText(name, shortName, code);
        }
      }
    }
  }

  @Override
  public void dataAdded(ObservableDataSet< ? > dataSet, int index, int count, int windowOffset) {
    super.dataAdded(dataSet, index, count, windowOffset);
    if (null != indicatorInfo && dataSet == indicatorInfo.getStore()) {
      // Example: with baseOffset 100, index 0 and count 100 give 100 and fire _CI_AT; index 90 and
      // count 100 give 10 and fire _CI_ATS.
      super.notifyObject(count - index != baseOffset ? "_CI_ATS" : "_CI_AT", null,
          info);
      return;
    }
  }

  @Override
  public void dataInserted(ObservableDataSet< ? > dataSet, int index, int count, int windowOffset) {
    super.dataInserted(dataSet, index, count, windowOffset);
    if (null != indicatorInfo && dataSet == indicatorInfo.getStore()) {
      super.notifyObject("_CI_ITS", null, indicatorInfo);
    }
  }

  @Override
  public void dataUpdated(ObservableDataSet< ? > dataSet, int index, int count, int windowOffset) {
    super.dataUpdated(dataSet, index, count, windowOffset);
    if (null != indicatorInfo && dataSet == indicatorInfo.getStore()) {
      // A partial update carries the stock info as payload, while a full one carries the indicator
      // info.
      super.notifyObject(count - index != baseOffset ? "_CI_UTS" : "_CI_UT", null,
          count - index != baseOffset ? info : indicatorInfo);
      return;
    }
  }

  @Override
  public void datumAdded(ObservableDataSet< ? > dataSet, int index, double value, int capacity) {
    super.datumAdded(dataSet, index, value, capacity);
    // A single added datum on the indicator store is always reported as _CI_AT, with no partial
    // check.
    if (null != indicatorInfo && dataSet == indicatorInfo.getStore()) {
      super.notifyObject("_CI_AT", null, info);
      return;
    }
  }

  @Override
  public void datumUpdated(ObservableDataSet< ? > dataSet, int index, double value) {
    super.datumUpdated(dataSet, index, value);
    if (null != indicatorInfo && dataSet == indicatorInfo.getStore()) {
      super.notifyObject("_CI_UT", null, info);
      return;
    }
  }

  @Override
  public void limitChanged(ObservableDataSet< ? > dataSet, int limit) {
    super.limitChanged(dataSet, limit);
  }

  @Override
  public void offsetChanged(ObservableDataSet< ? > dataSet, int offset) {
    super.offsetChanged(dataSet, offset);
  }
}
