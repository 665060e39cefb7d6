/*
 * Holds an indicator's datasets: a primary column read as ints, a value column, optional upper,
 * middle and lower bands, and extra datasets. Whenever value is set, primary is set while value
 * exists, or reset runs, resetRange rescans the first size() entries, keeping the range of primary
 * positions in min and max and the range of values in minTime and maxTime. In minute mode HHMM
 * primary entries are read as minutes, and findIndex maps such minutes back to an entry. Per-index
 * reads are synchronized, as are the setters for primary, value and the bands.
 */
package app.indicator;

import com.valletro.struc.ObservableDataSet;
import app.chart.ui.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IndicatorSeries implements Serializable {
   private boolean complete;
   private int cachedLength;
   private ObservableDataSet<?> extras[];
   private ObservableDataSet<?> lower;
   private double max;
   private double maxTime;
   private double min;
   private double minTime;
   private ObservableDataSet<?> middle;
   private String name;
   private int period;
   private ObservableDataSet<?> primary;
   private boolean ready;
   private Object tag;
   private int type;
   private ObservableDataSet<?> upper;
   private ObservableDataSet<?> value;
   private boolean minuteMode;
   private int dayKey;

   public IndicatorSeries(String name) {
      this(name, 0);
   }

   public IndicatorSeries(String name, int period) {
      this.primary = null;
      this.value = null;
      this.upper = null;
      this.middle = null;
      this.lower = null;
      this.min = Double.MAX_VALUE;
      // -1.7976931348623157E308 equals -Double.MAX_VALUE, so any real value raises max on the
      // first expandRange.
      this.max = -1.7976931348623157E308D;
      this.minTime = Double.MAX_VALUE;
      this.maxTime = -1.7976931348623157E308D;
      this.complete = false;
      this.extras = null;
      this.ready = false;
      this.type = 0;
      this.minuteMode = false;
      this.cachedLength = 0;
      this.dayKey = Integer.MAX_VALUE;
      this.name = name;
      this.period = period;
      // primary is still null here, so size() is 0 and the range stays at its starting extremes.
      this.resetRange();
      // dayKey is the current date formatted as month plus two-digit day, parsed as an int.
      this.dayKey = Integer.parseInt((new SimpleDateFormat("Mdd")).format(new Date(System.currentTimeMillis())));
   }

   private void resetRange() {
      this.min = Double.MAX_VALUE;
      this.max = -1.7976931348623157E308D;
      this.minTime = Double.MAX_VALUE;
      this.maxTime = -1.7976931348623157E308D;
      int count = this.size();

      for(int i = 0; i < count; ++i) {
         this.expandRange(this.getPrimaryAt(i), this.getValueAt(i));
      }

   }

   // Converts an HHMM time to minutes; times from 17:00 on count as the evening before (negative).
   private double toMinutes(int time) {
      // time % 10000 keeps only the last four digits, dropping any higher prefix; for example 930
      // gives 9 hours and 30 minutes, 570 in total, while 1800 gives 1080, which is at least 1020
      // and so becomes -360.
      double clock = time % 10000;
      clock = clock / 100.0D;
      int minutes = time % 100;
      double total = (int)clock * 60 + minutes;
      clock = total;
      if (total >= 1020.0D) {
         clock = total - 1440.0D;
      }

      return clock;
   }

   /**
    * Note the pairing: primaryValue widens min and max, while the value column widens minTime and
    * maxTime.
    */
   private void expandRange(double primaryValue, double datum) {
      this.min = Math.min(this.min, primaryValue);
      this.max = Math.max(this.max, primaryValue);
      this.minTime = Math.min(this.minTime, datum);
      this.maxTime = Math.max(this.maxTime, datum);
   }

   public int getType() {
      return this.type;
   }

   public Object getTag() {
      return this.tag;
   }

   public String getName() {
      return this.name;
   }

   public synchronized double getPrimaryAt(int index) {
      int time = this.primary.getDatum2I(index);
      if (this.minuteMode) {
         return this.toMinutes(time);
      }
      return (double)time;
   }

   public synchronized double getValueAt(int index) {
      double datum = this.value.getDatum(index);
      // Integer.MIN_VALUE marks a missing value
      if (Double.compare(datum, -2.147483648E9D) == 0) {
         return Double.NaN;
      }
      return datum;
   }

   public ObservableDataSet<?> getValue() {
      return this.value;
   }

   public synchronized double getUpperAt(int index) {
      return this.upper.getDatum(index);
   }

   public ObservableDataSet<?> getUpper() {
      return this.upper;
   }

   public synchronized double getMiddleAt(int index) {
      return this.middle.getDatum(index);
   }

   public ObservableDataSet<?> getMiddle() {
      return this.middle;
   }

   public synchronized double getLowerAt(int index) {
      return this.lower.getDatum(index);
   }

   public ObservableDataSet<?> getLower() {
      return this.lower;
   }

   public boolean hasBands() {
      ObservableDataSet upperSet = this.upper;
      boolean result;
      if (upperSet != null && this.middle != null && this.lower != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public boolean hasExtras() {
      ObservableDataSet[] extraSets = this.extras;
      boolean result;
      if (extraSets != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public boolean isComplete() {
      return this.complete;
   }

   public boolean isReady() {
      return this.ready;
   }

   public void setMinuteMode(boolean minuteMode) {
      this.minuteMode = minuteMode;
   }

   public void setReady(boolean ready) {
      this.ready = ready;
   }

   public void setExtras(ObservableDataSet<?>[] extras) {
      this.extras = extras;
   }

   public void setPeriod(int period) {
      this.period = period;
   }

   public void setType(int type) {
      this.type = type;
   }

   public synchronized void reset() {
      this.primary = null;
      this.value = null;
      this.upper = null;
      this.middle = null;
      this.lower = null;
      this.resetRange();
   }

   public void setTag(Object tag) {
      this.tag = tag;
   }

   public void setComplete(boolean complete) {
      this.complete = complete;
   }

   public synchronized void setPrimary(ObservableDataSet<?> primary) {
      this.primary = primary;
      // Without a value column size() would fail on value.getDatum(0), log the error and return 0,
      // so the rescan waits until setValue runs.
      if (this.value != null) {
         this.resetRange();
      }
   }

   // Turns minutes back into an HHMM time on the first entry's date and looks it up.
   public int findIndex(double minutes) {
      int total = (int) minutes;
      if (total < 0) {
         total += 1440;
      }
      // Keeps entry 0's digits above the last four and adds the HHMM time; for -360, total becomes
      // 1080, so 1080 / 60 * 100 + 1080 % 60 = 1800. Fractional minutes are dropped by the int
      // cast.
      int time = this.primary.getDatum2I(0) / 10000 * 10000 + total % 60 + total / 60 * 100;
      return this.primary.binarySearch(time);
   }

   public synchronized void setValue(ObservableDataSet<?> value) {
      this.value = value;
      this.resetRange();
   }

   public synchronized void setUpper(ObservableDataSet<?> upper) {
      this.upper = upper;
   }

   /**
    * Returns 0 when primary is null or when reading entry 0 of primary or value throws, such as
    * when value is null, logging the exception; otherwise the shorter of the two lengths.
    */
   public synchronized int size() {
      if (this.primary == null) {
         return 0;
      } else {
         try {
            this.primary.getDatum2I(0);
            this.value.getDatum(0);
         } catch (Exception e) {
            Util.logError(this.getClass().getSimpleName(), e);
            return 0;
         }

         return Math.min(this.primary.getLength(), this.value.getLength());
      }
   }

   public synchronized void setMiddle(ObservableDataSet<?> middle) {
      this.middle = middle;
   }

   public synchronized void setLower(ObservableDataSet<?> lower) {
      this.lower = lower;
   }

   /**
    * Reads the dataset's own maximum, without the minute conversion getPrimaryAt applies;
    * getMinPrimary does the same for the minimum.
    */
   public double getMaxPrimary() {
      return this.primary.getMax();
   }

   public double getMaxTime() {
      return this.maxTime;
   }

   public double getMinPrimary() {
      return this.primary.getMin();
   }

   public double getMinTime() {
      return this.minTime;
   }

   public double getExtraAt(int extra, int index) {
      double datum;
      try {
         // Any failure, including null extras or an out-of-range extra index, yields 0.0 instead
         // of an exception.
         datum = this.extras[extra].getDatum(index);
      } catch (Exception e) {
         datum = 0.0D;
      }

      return datum;
   }

   public int getPeriod() {
      return this.period;
   }
}
