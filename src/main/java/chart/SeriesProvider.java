/*
 * Contract that fetches, per item key, a time-series record and a series record.
 */
package chart;

import app.model3.MarkerRecord;
import app.model3.PlaceholderRecord;

public interface SeriesProvider extends LegacyDataMaster {
    MarkerRecord getTimeSeries(CharSequence item);

    PlaceholderRecord getSeries(CharSequence item);
}
