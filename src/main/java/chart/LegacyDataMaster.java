package chart;

/**
 * A data service the app registers under an int id and hands out through
 * App.getLegacyDataMaster; callers cast it to the service they expect (IndicatorCalculator,
 * StreamCallback, SubscriptionListener, StringResolver, ModelStore ...).
 */
public interface LegacyDataMaster {
}
