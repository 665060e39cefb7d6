/*
 * Runnable that applies loaded chart data for the fragment's current stockCode to the main chart
 * and three sub charts. isUpdate separates a first load from a refresh. An empty first load is
 * retried with a delay. A refresh whose pointer is away from the right edge only toggles the
 * scroll-to-latest button. Otherwise the charts are redrawn and the visible range and pointer are
 * set, either from defaults or by restoring the saved lastMin, lastMax, lastPos and lastTotal. All
 * state is read from and written to ChartFragment fields.
 */
package app.chart3;

import android.view.View;
import android.widget.Toast;

import com.valletro.achartengine.ChartTheme;
import com.valletro.struc.idata2.StockChartInfo;

import app.aadc.ChartStrings;
import app.chart.ui.ChartSettings;
import app.chart.ui.Util;
import app.chart2.ChartDataLoader;

class ChartDataReadyTask implements Runnable {

  final ChartFragment fragment;
  final boolean isUpdate;

  ChartDataReadyTask(ChartFragment fragment, boolean isUpdate) {
    this.fragment = fragment;
    this.isUpdate = isUpdate;
  }

  @Override
  public void run() {

    // Without a data source nothing runs, including the loading-state reset at the end.
    if (fragment.chartDataSource != null) {
      final StockChartInfo chartInfo = fragment.chartDataSource.getStockChartInfo(ChartDataLoader.toChartCode(fragment.stockCode));
      if (chartInfo == null || chartInfo.getLength() == 0) {
        Util.logDebug(fragment.logTag,
            "[onChartDataReady]" + fragment.stockCode + " has no item.... isUpdate: " + isUpdate);
        if (!isUpdate) {
          // retry the query a few times before giving up
          if(fragment.scrollState < 3) {
            fragment.mainHandler.postDelayed(() -> {
              fragment.queryStockChart(fragment.stockCode);
              fragment.scrollState++;
            }, 500);
            return;
          }
          fragment.setLoadingState(false);
          fragment.scrollToLatestButton.setVisibility(View.GONE);
          // Posted, so getActivity() and isAdded() are checked again when the toast actually runs.
          fragment.mainHandler.post(() -> {
            if (fragment.getActivity() != null) {
              if (fragment.isAdded()) {
                Toast.makeText(fragment.getActivity(), ChartStrings.msgNoData, Toast.LENGTH_LONG).show();
              }
            }
          });
          // An empty but non-null result still redraws every chart, so stale series from the
          // previous symbol are replaced.
          if (chartInfo != null) {
            fragment.mainChart.computeDefault();
            fragment.mainChart.unfreezeRange();
            fragment.mainChart.updateChart(fragment.getActivity(), chartInfo);
            fragment.mainChart.refresh();

            fragment.subChart1.computeDefault();
            fragment.subChart1.onDataUpdated(fragment.getActivity(), chartInfo);
            fragment.subChart1.refresh();
            fragment.subChart2.computeDefault();
            fragment.subChart2.onDataUpdated(fragment.getActivity(), chartInfo);
            fragment.subChart2.refresh();

            fragment.subChart3.computeDefault();
            fragment.subChart3.onDataUpdated(fragment.getActivity(), chartInfo);
            fragment.subChart3.refresh();

            fragment.updatePointLinePosition(-1);
            fragment.updateChartValues(-1);
          }
        }
        return;
      }
      fragment.scrollState = 0;

      int lastMax = fragment.mainChart.getLastIndex();
      int newCount = chartInfo.getLength();

      int diff = newCount - lastMax;
      // Example: lastMax 99, newCount 100 gives diff 1; with pointer index 98, 100 − 98 = 2 < 3,
      // so atRightEdge is true. With pointer 90 it is false.
      boolean atRightEdge = (diff == 1 || diff == 0) && (newCount - fragment.getPointerIndex() < 3);

      Util.logVerbose(fragment.logTag, "[onChartDataReady] max: " + lastMax + ", new: " + newCount + " , atRightEdge:" + atRightEdge
          + "isUpdate: " + isUpdate);

      // Off-edge refreshes leave the view untouched. Example: lastMax 99 and a length of 102 give
      // |−3| > 1, so the button shows. This path returns before setLoadingState(false).
      if (isUpdate && !atRightEdge) {
        // notify for new data
        int diffIndex = lastMax - chartInfo.getLength();
        fragment.scrollToLatestButton.setVisibility(Math.abs(diffIndex) > 1.0 ? View.VISIBLE : View.GONE);
        return;
      }

      if (!isUpdate) {
        fragment.refreshLayout.setRefreshing(false);
        ChartSettings.saveLastSymbol(fragment.getActivity(), fragment.stockCode);

        // Only the 5-day and intraday periods force the "FilledLine" type and save it; other
        // periods keep the user's chart type.
        switch (fragment.mainChart.getPeriod()) {
          case _5DAYS:
          case INTRA_DAY:
            ChartSettings.getSettings().mainChart.chartType = "FilledLine";
            fragment.refreshChartTypeList();
            ChartSettings.saveCurrent(fragment.getActivity());
            break;
        }
        fragment.showStockCodeInput();
      }

      // A redraw happens when there is no data, when the data differs, or when a refresh is at the
      // right edge. The main chart is updated first because each sub chart copies its X label map
      // for aligned axes.
      if (fragment.mainChart.getData() == null || !(fragment.mainChart.getData().equals(chartInfo)) || (isUpdate && atRightEdge)) {
        fragment.mainChart.computeDefault();
        fragment.mainChart.unfreezeRange();
        fragment.mainChart.updateChart(fragment.getActivity(), chartInfo);
        fragment.mainChart.setPrimaryDataSeries(chartInfo.getTime());
        fragment.mainChart.setSecondaryDataSeries(chartInfo.getClose());
        fragment.mainChart.refresh();

        fragment.subChart1.computeDefault();
        fragment.subChart1.onDataUpdated(fragment.getActivity(), chartInfo);
        fragment.subChart1.setPrimaryDataSeries(chartInfo.getTime());
        fragment.subChart1.updateXLabels(fragment.mainChart.getXLabelMap());
        fragment.subChart1.refresh();

        fragment.subChart2.computeDefault();
        fragment.subChart2.onDataUpdated(fragment.getActivity(), chartInfo);
        fragment.subChart2.setPrimaryDataSeries(chartInfo.getTime());
        fragment.subChart2.updateXLabels(fragment.mainChart.getXLabelMap());
        fragment.subChart2.refresh();

        fragment.subChart3.computeDefault();
        fragment.subChart3.onDataUpdated(fragment.getActivity(), chartInfo);
        fragment.subChart3.setPrimaryDataSeries(chartInfo.getTime());
        fragment.subChart3.updateXLabels(fragment.mainChart.getXLabelMap());
        fragment.subChart3.refresh();

        fragment.scrollToLatestButton.setVisibility(View.GONE);
      }

      if (!isUpdate || (isUpdate && atRightEdge)) {
        // Inside this block a refresh is always at the right edge, so a saved position is restored
        // only on a first load with lastPos ≥ 0.
        boolean restorable = fragment.lastPos >= 0 && (!atRightEdge || !isUpdate);
        if (!restorable) {
          if (fragment.pointerButton.isSelected()) {
            int toPointIdx;

            if (atRightEdge && isUpdate) {
              toPointIdx = fragment.mainChart.getLastIndex();
            } else {
              // Integer division. Example: last index 200 and visible count 60 put the pointer at
              // 130.
              toPointIdx = (fragment.mainChart.getLastIndex() + fragment.mainChart.getVisibleCount()) / 2;
            }

            Util.logVerbose(fragment.logTag, "[onChartDataReady] data pos: " + toPointIdx);
            fragment.updatePointLinePosition(toPointIdx);
            fragment.updateChartValues(toPointIdx);
          } else {
            fragment.updateChartValues(fragment.mainChart.getLastIndex());
          }
          // setting range
          if (fragment.mainChart.getLastIndex() != fragment.subChart1.getLastIndex()) {
            fragment.setChartRange(fragment.subChart1, 0, fragment.mainChart.getLastIndex(), fragment.mainChart.getVisibleCount(), true);
          }
          if (fragment.mainChart.getLastIndex() != fragment.subChart2.getLastIndex()) {
            fragment.setChartRange(fragment.subChart2, 0, fragment.mainChart.getLastIndex(), fragment.mainChart.getVisibleCount(), true);
          }
          if (fragment.mainChart.getLastIndex() != fragment.subChart3.getLastIndex()) {
            fragment.setChartRange(fragment.subChart3, 0, fragment.mainChart.getLastIndex(), fragment.mainChart.getVisibleCount(), true);
          }
          fragment.rangeStartText.setText(fragment.mainChart.getFormattedXAxisMin());
          fragment.rangeEndText.setText(fragment.mainChart.getFormattedXAxisMax());
        } else {
          Util.logDebug(fragment.logTag,
              "[onChartDataReady] found old position data, restoring... min: " + fragment.lastMin + " max: " + fragment.lastMax);
          // The saved position fields are read under the ChartFragment class lock.
          synchronized (ChartFragment.class) {
            double newMax;
            double newMin;
            newMax = fragment.lastMax;
            newMin = fragment.lastMin;
            int newPos = fragment.lastPos;

            // shift the saved range when more than 60 points were added since it was stored
            if (fragment.lastTotal > 0 && fragment.lastTotal != chartInfo.getLength() && chartInfo.getLength() - fragment.lastTotal > 60) {
              int offset = chartInfo.getLength() - fragment.lastTotal;
              newMax = fragment.lastMax + offset;
              newMin = fragment.lastMin + offset;
              newPos = fragment.lastPos + offset;

              if (newPos >= chartInfo.getLength()) {
                newPos = chartInfo.getLength() - 1;
              }

              Util.logDebug(fragment.logTag, "[onChartDataReady] found chart data changed, new total: " + chartInfo.getLength() + " old total: "
                  + fragment.lastTotal);
              Util.logDebug(fragment.logTag, "[onChartDataReady] found chart data changed, offset: " + offset);
              Util.logDebug(fragment.logTag, "[onChartDataReady] found chart data changed, adj. min: " + newMin + " adj. max: " + newMax
                  + " adj. pos=" + newPos);
            } else {
              // fall back to the default axis range
              Util.logDebug(fragment.logTag, "[onChartDataReady] restore failed / error, load default axis");
              // The right edge sits half a point past the last index, but never below 29.5.
              // Example: a length of 100 gives 99.5, and a default range of 40 gives newMin 59.5.
              // A length of 10 gives 29.5. newMin never drops below −0.5.
              newMax = Math.max(chartInfo.getLength() - 0.5, 29.5);
              newMin = Math.max(newMax - ChartTheme.getDefaultRange(fragment.mainChart.getPeriod()), -0.5);

              // A pointer outside the new range moves to the middle of the new range.
              if (newMin > newPos || newMax < newPos) {
                // The cast truncates. Example: 59.5 and 99.5 give 79.
                newPos = (int) ((newMin + newMax) / 2);
              }
            }

            Util.logDebug(fragment.logTag, "[onChartDataReady] max: " + newMax + " ,min: " + newMin);

            fragment.setChartRange(fragment.mainChart, 0, newMax, newMin, true);
            fragment.setChartRange(fragment.subChart1, 0, newMax, newMin, true);
            fragment.setChartRange(fragment.subChart2, 0, newMax, newMin, true);
            fragment.setChartRange(fragment.subChart3, 0, newMax, newMin, true);

            if (fragment.pointerButton.isSelected()) {
              fragment.updatePointLinePosition(newPos);
              fragment.updateChartValues(newPos);
            } else {
              fragment.updateChartValues(fragment.mainChart.getLastIndex());
            }

            fragment.rangeStartText.setText(fragment.mainChart.getFormattedXAxisMin());
            fragment.rangeEndText.setText(fragment.mainChart.getFormattedXAxisMax());

            // The button shows when the restored right edge is more than one point away from the
            // data end.
            double diffIndex = newMax - chartInfo.getLength();
            fragment.scrollToLatestButton.setVisibility(Math.abs(diffIndex) > 1.0 ? View.VISIBLE : View.GONE);
          }
        }
      }
      // Reached on every data-present path except the off-edge refresh return.
      fragment.setLoadingState(false);

    }
  }
}
