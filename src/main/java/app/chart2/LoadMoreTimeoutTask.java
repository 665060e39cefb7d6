/*
 * Posts onChartDataReady(false) to the main thread, so the caller is told the data is ready when a
 * load-more request never completes.
 */
package app.chart2;

import app.chart.ui.Util;

class LoadMoreTimeoutTask implements Runnable {
    final ChartDataLoader loader;
    LoadMoreTimeoutTask(ChartDataLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.mainHandler.post(() -> {
            Util.logDebug(ChartDataLoader.TAG, "[requestMoreData] timeout, pass success signal to caller");
            loader.listener.onChartDataReady(false);
        });
    }
}
