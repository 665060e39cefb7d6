/*
 * Stream callback that does nothing on start, end or an indicator, and accepts every symbol by
 * returning true.
 */
package chart;

import app.chart.StockData;

public class NoOpListener implements StreamCallback {
    @Override
    public void end() {
    }

    @Override
    @Deprecated
    public boolean accepts(String symbol) {
        return true;
    }

    @Override
    public void onIndicator(StockData indicator) {
    }

    @Override
    public void start() {
    }
}
