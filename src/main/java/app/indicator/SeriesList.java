/*
 * A synchronized list of IndicatorSeries: each method locks the SeriesList, and toArray returns a
 * separate array so callers can iterate a snapshot while other threads add or clear.
 */
package app.indicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeriesList implements Serializable {
   private List<IndicatorSeries> series = new ArrayList();

   public synchronized void add(IndicatorSeries item) {
      this.series.add(item);
   }

   public synchronized IndicatorSeries[] toArray() {
      return this.series.toArray(new IndicatorSeries[0]);
   }
   public synchronized IndicatorSeries get(int index) {
      return this.series.get(index);
   }

   public synchronized int size() {
      return this.series.size();
   }

   public synchronized void clear() {
      this.series.clear();
   }
}
