package chart;

import app.chart.StockData;

/**
 * Receives one callback when a stock's indicator model is ready.
 */
public interface SubscriptionListener extends LegacyDataMaster {
    void onIndicatorReady(StockData model);
}
