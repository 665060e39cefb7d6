/*
 * OkHttp callback for the stock quote request, which OkHttp runs off the main thread. The JSON
 * body goes through StockParser and then DataConverter, and only the first converted table is
 * used. All fragment and UI work is posted to the main thread. On success the fragment's stockCode
 * and title are set, the chart state is cleared, and the chart code is queued on chartDataSource.
 * Any failure ends loading, shows the code input and shows a toast.
 */
package app.chart3;

import android.text.TextUtils;
import android.widget.Toast;

import com.valletro.mwinner.util.StockCodes;

import java.io.IOException;
import java.util.ArrayList;

import app.aadc.AadcSettings;
import app.aadc.ChartStrings;
import app.chart.combined.CombinedChart;
import app.chart.ui.Util;
import app.chart2.ChartDataLoader;
import app.schema.FieldSpecs;
import app.dto.TextTable;
import app.schema.StockGroup;

import convert.DataConverter;

import news.parse.StockParser;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for the stock quote query; on success it updates the title and queues the chart data.
 *
 */
class ChartDataCallback implements Callback {

  final ChartFragment fragment;

  ChartDataCallback(ChartFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * UI work is posted to the main thread and skipped once getActivity() is null.
   */
  @Override
  public void onFailure(Call call, IOException e) {
    Util.logError(fragment.logTag, e);
    fragment.postToMainThread(() -> {
      if (fragment.getActivity() == null) {
        return;
      }
      fragment.setLoadingState(false);
      Toast.makeText(fragment.getActivity(), ChartStrings.msgNetworkError, Toast.LENGTH_LONG).show();
    });
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    try {
      // The body is read fully into a string; an OkHttp body can only be consumed once.
      String jsonString = response.body().string();

      // Each missing-data case throws, so it reaches the same catch block and error toast as a
      // parse failure. An empty list makes get(0) throw, which is caught the same way.
      ArrayList<StockGroup> groups = StockParser.instance.parseCounters(jsonString);
      if (groups == null) {
        throw new Exception("no_data");
      }
      ArrayList<TextTable> counters = DataConverter.instance.convert(0, groups);

      if (counters == null) {
        throw new Exception("no_data");
      }
      TextTable counter = counters.get(0);
      if (TextUtils.isEmpty(counter.getUsCode())) {
        throw new Exception("no_data");
      }

      fragment.postToMainThread(() -> {

        fragment.setLoadingState(false);
        fragment.stockCode = counter.getStockCode();
        fragment.showStockCodeInput();

        // US codes register the code mapping and prefer the alternate name, falling back to the
        // plain name when it is empty.
        if (StockCodes.isUsStock(fragment.stockCode)) {
          ChartDataLoader.addUsCodeMapping(fragment.stockCode, counter.getUsCode());

          String altName = counter.getAltName(AadcSettings.currentGeneration);
          if (!TextUtils.isEmpty(altName)) {
            fragment.titleText.setText(Util.unescapeHtml(altName));
          } else {
            fragment.titleText.setText(Util.unescapeHtml(counter.getName(AadcSettings.currentGeneration)));
          }
        } else {
          fragment.titleText.setText(Util.unescapeHtml(counter.getName(AadcSettings.currentGeneration)));
        }

        // The chart state is cleared before the new code is queued, so the old symbol's data is
        // not shown for the new one.
        fragment.mainChart.clearState();
        if (fragment.chartDataSource != null) {
          fragment.chartDataSource.clearChartInfos();
          // The cache is used only for the intraday period.
          fragment.chartDataSource.setUseCache(fragment.mainChart.getPeriod().equals(CombinedChart.Period.INTRA_DAY));
          fragment.chartDataSource.queueCode(ChartDataLoader.toChartCode(fragment.stockCode));
        }
      });

    } catch (Exception e) {
      // Catches Exception, not just IOException, so the "no_data" throws above land here too.
      Util.logError(fragment.logTag, e);
      fragment.postToMainThread(() -> {
        if (fragment.getActivity() == null) {
          return;
        }
        fragment.setLoadingState(false);
        fragment.showStockCodeInput();
        Toast.makeText(fragment.getActivity(), ChartStrings.msgLoadFailed, Toast.LENGTH_LONG).show();
      });
    }

  }
}
