/*
 * Subscription listener whose indicator-ready callback does nothing, for places that need a
 * listener but no reaction.
 */
package chart;

import app.chart.StockData;

public class NoOpSubscriptionListener implements SubscriptionListener {
    @Override
    public void onIndicatorReady(StockData model) {
    }
}
