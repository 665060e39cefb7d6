/*
 * Gathers a product's fields from up to five data modules (price, volume, statistics, futures
 * series, extra mapping) behind one integer-keyed accessor. Each get or set finds the module
 * through findModule and converts the index to module-local form when the module reports itself
 * not valid. It then reads or writes there. Setters fire a change notification keyed by the
 * decimal index, and some writes also announce related fields, snapshotted before the write so
 * listeners get the true old values. Modules turned off in the constructor stay null, and their
 * indices resolve to defaults.
 */
package app.chart;

import app.AppRegistry;
import app.core.Locales;
import app.model2.AbstractDataStore;
import app.model2.DataField;
import app.model2.DefaultDataStore;
import app.model2.TypedAccessor;
import app.model3.MarkerRecord;
import com.valletro.calculator.DataCalculator;
import telbefen.SerialPayload;

import java.util.Locale;

public class StockData extends SecurityFlags implements TypedAccessor {
  private float           scale;
  private Quote           quote;
  private int             sampleSize;
  private IndicatorSet    priceData;
  private QuoteSnapshot   volumeData;
  private DataField       statsData;
  private CodeMapping     extraData;
  private FuturesNominalSeries       futuresSeries;

  private boolean         enabled2     = false;
  /**
   * Maps each module's offset to the module, so findModule can resolve an aligned index with one
   * lookup before scanning the modules.
   */
  private gnu.trove.TIntObjectHashMap<DataField> handlers     = new gnu.trove.TIntObjectHashMap<DataField>();

  /**
   * Fixed order: price, volume, statistics, futures, extra; setModule swaps slot 2, and findModule
   * skips null slots.
   */
  private final DataField[] modules;
  private SymbolSetting         listener;


  /**
   * Notification keys are the decimal form of the index; for example, 60008 becomes "60008".
   * Literal keys elsewhere, such as "100010", follow the same form.
   */
  public static String keyOf(int index) {
    return index + "";
  }

  // Looks up the module registered for the index's segment, else the first module claiming the index.
  private DataField findModule(int index) {
    // The handler table wins over the module scan, so a module registered at a segment offset
    // shadows any other module that also flags the index.
    int aligned = AbstractDataStore.alignToSegment(index);
    if (handlers.containsKey(aligned)) {
      return handlers.get(aligned);
    }
    for (DataField m : modules) {
      if (m != null && m.isFlagSet(index)) {
        return m;
      }
    }
    return null;
  }

  public StockData() {
    this(true, true, true, true,true);
  }
  /**
   * Each enabled module is registered under its own offset; statistics is a plain DefaultDataStore
   * fixed at offset 500 and marked not dirty.
   */
  public StockData(boolean prices, boolean volumes, boolean stats, boolean futures, boolean extra) {
    if (prices) {
      priceData = new IndicatorSet();
      handlers.put(priceData.getOffset(), priceData);
    }
    if (volumes) {
      volumeData = new QuoteSnapshot();
      handlers.put(volumeData.getOffset(), volumeData);
    }
    if (stats) {
      statsData = new DefaultDataStore();
      statsData.setDirty(false);
      statsData.setOffset(500);
      handlers.put(500, statsData);
    }
    if( futures) {
      futuresSeries = new FuturesNominalSeries();
      handlers.put(futuresSeries.getOffset(), futuresSeries);
    }
    if( extra) {
      extraData = new CodeMapping();
      handlers.put(extraData.getOffset(), extraData);
    }
    modules = new DataField[] { priceData, volumeData, statsData, futuresSeries, extraData };
  }
  @Override
  public String getLabel(int tagCode) {
    switch (tagCode) {
      case 0:
        return getLocalizedName().toString();
      case 302:
        // Tag 302 bypasses findModule and goes straight to the extra module.
        return extraData.getLabel(tagCode);
      default:
        final DataField m = findModule(tagCode);
        if (m != null) {
          // A module that is not valid takes local indexes; for example, a module at offset 500 is
          // asked for 20 when tag 520 is requested.
          return m.getLabel(!m.isValid() ? tagCode - m.getOffset() : tagCode);
        }
    }
    return null;
  }

  public void setMarketSeq(short marketSeq) {
    // Only fires a notification under key "-1000" with old value 0; nothing is stored.
    notifyShort(keyOf(-1000), (short) 0, marketSeq);
  }

  public void resetState() {
    // Fires key "-1" from 0 to 1 as a signal; no field is changed.
    notifyInt("-1", 0, 1);

  }

  public SerialPayload getAuxiliary() {
    return null;
  }

  /**
   * Uses price label 4, and falls back to an empty string when the price module is absent or has
   * no such label.
   */
  public CharSequence getStockName() {
    if (null != priceData) {
      String label = priceData.getLabel(4);
      if (null != label) {
        return label;
      }
    }
    return "";
  }

  public Quote getQuote() {
    return quote;
  }

  public CharSequence getLocalizedName() {
    final app.App ar = AppRegistry.getCurrent();
    final Locale locale = ar.getLocale();
    String result = null;
    // Hong Kong uses label 2, Simplified Chinese 3 and US English 1. Any other locale, or a
    // missing label, falls back to label 1 and then to an empty string. Requires the price module.
    if (locale == Locales.HONG_KONG) {
      result = priceData.getLabel(2);
    } else if (locale == Locales.SIMPLIFIED_CHINA) {
      result = priceData.getLabel(3);
    } else if (locale == Locales.US_ENGLISH) {
      result = priceData.getLabel(1);

    }
    if (null == result)
      result = priceData.getLabel(1);
    return (result == null ? "" : result);
  }

  public float getScale() {
    return scale;
  }

  public boolean getEnabled() {
    return enabled2;
  }

  @Override
  public Object getObject(int index) {
    final DataField m = findModule(index);
    if (m != null) {
      return m.getObject(!m.isValid() ? index - m.getOffset() : index);
    }
    return null;
  }

  public MarkerRecord getExtra() {
    return null;
  }

  @Override
  public void setShort(int index, short value) {
    setShortAt(index, value, true);
  }

  @Override
  public void setInt(int index, int value) {
    setIntAt(index, value, true);
  }

  public void setListener(SymbolSetting listener) {
    this.listener = listener;
  }

  public void setSampleSize(int sampleSize) {
    this.sampleSize = sampleSize;
  }

  @Override
  public double getDouble(int index) {
    // Like the other typed getters, returns 0 (false or null for the others) when no module claims
    // the index, so a missing value and a stored zero look alike.
    final DataField m = findModule(index);
    if (m != null) {
      return m.getDouble(!m.isValid() ? index - m.getOffset() : index);
    }
    return 0;
  }

  @Override
  public float getFloat(int index) {
    final DataField m = findModule(index);
    if (m != null) {
      return m.getFloat(!m.isValid() ? index - m.getOffset() : index);
    }
    return 0;
  }

  @Override
  public long getLong(int index) {
    final DataField m = findModule(index);
    if (m != null) {
      return m.getLong(!m.isValid() ? index - m.getOffset() : index);
    }
    return 0;
  }

  @Override
  public int getInt(int index) {
    final DataField m = findModule(index);
    if (m != null) {
      return m.getInt(!m.isValid() ? index - m.getOffset() : index);
    }
    return 0;
  }

  @Override
  public boolean getBoolean(int index) {
    final DataField m = findModule(index);
    if (m != null) {
      return m.getBoolean(!m.isValid() ? index - m.getOffset() : index);
    }
    return false;
  }

  @Override
  public short getShort(int index) {
    final DataField m = findModule(index);
    if (m != null) {
      return m.getShort(!m.isValid() ? index - m.getOffset() : index);
    }
    return 0;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  @Override
  public Object getRef(int index) {
    // Tags 0, 300 and 302 are answered as text through getLabel; 300 then reaches a module through
    // the default branch there.
    switch (index) {
      case 0:
      case 300:
      case 302:
        return getLabel(index);
      default:
        final DataField m = findModule(index);
        if (m != null) {
          return m.getRef(!m.isValid() ? index - m.getOffset() : index);
        }
    }
    return null;
  }

  public void setEnabled(boolean enabled) {
    enabled2 = enabled;
  }

  public void setCountIfPositive(int count) {
    // Zero and negative counts are ignored; positive ones go through setInt and so notify under
    // "30005".
    if (count > 0) {
      setInt(30005, count);
    }
  }

  /**
   * Reads the stored prior closes straight from the statistics module and writes each change three
   * indexes above its source, from 100001 to 100004 up to 100031 to 100034. These writes bypass
   * setFloatAt, so no notifications fire; the statistics module must be present.
   */
  public void updateStatistics(float last) {
    float prev10dClose = statsData.getFloat(100001);
    float prev20dClose = statsData.getFloat(100006);
    float prev30dClose = statsData.getFloat(100011);
    float prev1mClose = statsData.getFloat(100016);
    float prev3mClose = statsData.getFloat(100021);
    float prev6mClose = statsData.getFloat(100026);
    float prev1yClose = statsData.getFloat(100031);
    statsData.setFloat(100004, DataCalculator.calculateStaticialChange(last, prev10dClose));
    statsData.setFloat(100009, DataCalculator.calculateStaticialChange(last, prev20dClose));
    statsData.setFloat(100014, DataCalculator.calculateStaticialChange(last, prev30dClose));
    statsData.setFloat(100019, DataCalculator.calculateStaticialChange(last, prev1mClose));
    statsData.setFloat(100024, DataCalculator.calculateStaticialChange(last, prev3mClose));
    statsData.setFloat(100029, DataCalculator.calculateStaticialChange(last, prev6mClose));
    statsData.setFloat(100034, DataCalculator.calculateStaticialChange(last, prev1yClose));
  }


  @Override
  public void setObject(int index, Object value) {
    setObjectAt(index, value, true);
  }

  @Override
  public void setFloat(int index, float value) {
    setFloatAt(index, value, true);
  }

  @Override
  public void setDouble(int index, double value) {
    setDoubleAt(index, value, true);
  }

  @Override
  public void setLong(int index, long value) {
    setLongAt(index, value, true);
  }

  @Override
  public void setText(int index, String value) {
    setStringAt(index, value, true);
  }

  public void setIntAt(int index, int value, boolean notify) {
    final DataField m = findModule(index);
    if (m != null) {
      int i = !m.isValid() ? index - m.getOffset() : index;
      final int old = m.getInt(i);
      m.setInt(i, value);
      if (notify) {
        notifyInt(keyOf(index), old, value);
      }
    }
  }

  public void setFloatAt(int index, float value, boolean notify) {
    final DataField m = findModule(index);
    if (m != null) {
      // Snapshots the related fields before writing, because afterwards getFloat may already
      // reflect the write and the notifications could not report the old values.
      final float oldPrevCloseCal = getFloat(100010);
      final float oldOpenCal = getFloat(100011);
      final float oldPoint = getFloat(100020);
      int i = !m.isValid() ? index - m.getOffset() : index;
      final float old = m.getFloat(i);
      m.setFloat(i, value);
      if (notify) {
        notifyFloat(keyOf(index), old, value);
        // Only writes to 100005 or 100009 re-announce 100010 and 100011, plus 100020 when 100019
        // is non-zero. A failure there is printed and does not undo the write.
        if (index == 100005 || index == 100009) {
          try {
            notifyFloat("100010", oldPrevCloseCal, getFloat(100010));
            notifyFloat("100011", oldOpenCal, getFloat(100011));
            if (getFloat(100019) != 0f) {
              notifyFloat("100020", oldPoint, getFloat(100020));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  public void setLongAt(int index, long value, boolean notify) {
    final DataField m = findModule(index);
    if (m != null) {
      final int i = !m.isValid() ? index - m.getOffset() : index;
      final float oldPercentageChange = getFloat(100001);
      final long old = m.getLong(i);
      m.setLong(i, value);
      if (notify) {
        notifyLong(keyOf(index), old, value);
        // A change to 60005 or 60006 re-announces 100001. If the value really changed and the
        // nominal series is on, it also pushes the current 100009 into the futures window.
        if (index == 60005 || index == 60006) {
          notifyFloat("100001", oldPercentageChange, getFloat(100001));

          if( old != value && futuresSeries != null && FuturesNominalSeries.isNominalEnabled()) {
            futuresSeries.getObject(210400);
            futuresSeries.pushValue(getFloat(100009));
            final Object series = futuresSeries.getObject(210400);
            // The window array is shifted in place, so the notification uses null as the old value
            // and the same array as the new value.
            notifyObject(keyOf(210400),null, series);
          }
        }
      }
    }
  }

  public void setObjectAt(int index, Object value, boolean notify) {
    final DataField m = findModule(index);
    if (m != null) {
      // Snapshots come from the price module directly, so it must exist even when the written
      // index belongs to another module.
      final float bestAskOld = priceData.getFloat(100012);
      final float bestBidOld = priceData.getFloat(100013);
      final long askOld = priceData.getLong(60008);
      final long bidOld = priceData.getLong(60009);
      final int i = !m.isValid() ? index - m.getOffset() : index;
      final Object old = m.getObject(i);
      m.setObject(i, value);
      if (notify) {
        notifyObject(keyOf(index), old, value);
        // Writes to 210001 through 210004 each re-announce one related field: 100012, 100013,
        // 60008 and 60009 in that order.
        switch (index) {
          case 210001: {
            notifyFloat(keyOf(100012), bestAskOld, getFloat(100012));
            break;
          }
          case 210002: {
            notifyFloat(keyOf(100013), bestBidOld, getFloat(100013));
            break;
          }
          case 210003: {
            notifyLong(keyOf(60008), askOld, getLong(60008));
            break;
          }
          case 210004: {
            notifyLong(keyOf(60009), bidOld, getLong(60009));
            break;
          }
        }

      }
    }
  }

  public void setShortAt(int index, short value, boolean notify) {
    final DataField m = findModule(index);
    if (m != null) {
      int i = !m.isValid() ? index - m.getOffset() : index;
      final short old = m.getShort(i);
      m.setShort(i, value);
      if (notify) {
        notifyShort(keyOf(index), old, value);
      }
    }
  }

  public void setStringAt(int index, String value, boolean notify) {
    final DataField m = findModule(index);
    if (m != null) {
      int i = !m.isValid() ? index - m.getOffset() : index;
      final String old = m.getLabel(i);
      m.setText(i, value);
      if (notify) {
        notifyObject(keyOf(index), old, value);
      }
    }
  }

  public void setDoubleAt(int index, double value, boolean notify) {
    final DataField m = findModule(index);
    if (m != null) {
      int i = !m.isValid() ? index - m.getOffset() : index;
      final double old = m.getDouble(i);
      m.setDouble(i, value);
      if (notify) {
        notifyDouble(keyOf(index), old, value);
      }
    }
  }

  public void attachQuote(Quote quote) {
    this.quote = quote;
    // Both the price and the volume modules must exist; the quote is passed to each.
    priceData.setQuote(quote);
    volumeData.setQuote(quote);
  }

  public void setModule(DataField model) {
    // Replaces the statistics slot. The 500 handler is removed only if it still points to the old
    // module, then set to the new one, so a null model leaves lookups to the module scan.
    final DataField oldModule = modules[2];
    modules[2] = model;
    if (oldModule != null && handlers.get(500) == oldModule) {
      handlers.remove(500);
    }
    if (model != null) {
      handlers.put(500, model);
    }
  }

  @Override
  public String toString() {
    // Uses label 4 and the inherited extra value, printing UNDEFINED when that value is null.
    return getClass().getSimpleName() + '[' + getLabel(4) + " dq: "
        + (null != getExtraValue() ? getExtraValue().toString() : " UNDEFINED ") + " hc: " + hashCode() + ']';
  }


}
