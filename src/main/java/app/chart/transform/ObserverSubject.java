package app.chart.transform;

import app.trading.TradingProfile;

/**
 * A period indexer whose buckets follow the trading sessions of the chart's profile; the transformer hands
 * it the profile before use.
 */
public interface ObserverSubject {

    void setProfile(TradingProfile profile);
}
