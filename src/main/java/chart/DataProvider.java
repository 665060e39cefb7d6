/*
 * Contract that fetches, per item key, a chart record and an order-book payload.
 */
package chart;

import app.model3.PlaceholderRecord;
import telbefen.SerialPayload;

public interface DataProvider extends LegacyDataMaster {
    PlaceholderRecord getChart(CharSequence item);

    SerialPayload getOrderBook(CharSequence item);
}
