/*
 * Callback contract for a stream: start and end notices, a symbol filter, and per-indicator
 * delivery.
 */
package chart;

import app.chart.StockData;

public interface StreamCallback
        extends LegacyDataMaster {
    void end();

    boolean accepts(String symbol);

    void onIndicator(StockData indicator);

    void start();
}
