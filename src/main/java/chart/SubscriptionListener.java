package chart;

import app.chart.StockData;

/**
 * Receives one callback when a stock's indicator model is ready.
 */
public interface SubscriptionListener extends BaseCallback {
    void onIndicatorReady(StockData model);
}
