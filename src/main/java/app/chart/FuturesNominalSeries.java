/*
 * Data store placed at offset 400 that keeps a rolling window of float values under code 210400.
 * The window length and an on/off switch are read once from system properties when the class
 * loads. pushValue creates the window on first use and shifts in each new value. getObject and
 * setObject throw for code 210400 while the switch is off and pass every other code to the base
 * store.
 */
package app.chart;

import app.model2.AbstractDataStore;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class FuturesNominalSeries extends AbstractDataStore {
  private static final boolean nominalEnabled = readSeriesEnabled();
  private static final int seriesNum = readSeriesNum();
  public static final int[] seriesCodes = { 100400, 100401, 100402, 100403, 100404, 100405, 100406, 100407, 100408, 100409, 100410,
      100411, 100412, 100416, 100417, 100418, 100419, 100420 };



  FuturesNominalSeries() {
    super.setOffset(400);
  }

  /**
   * Defaults to 5 when the property is absent or not an integer: parseInt throws on null or bad
   * text, and the exception is swallowed.
   */
  private static int readSeriesNum() {
    int n = 5;
    try {
      n = Integer.parseInt(getSystemProperty("rbx.model.futures.nominal.series.num"));
    } catch (Exception e) {}
    return n;
  }
  public static final boolean isNominalEnabled() {
    return nominalEnabled;
  }
  private static boolean readSeriesEnabled() {
    final String property = getSystemProperty("rbx.model.futures.nominal.series");
    // Absent means enabled; any present value other than true, ignoring case, disables the series.
    return property == null ? true : Boolean.parseBoolean(property);
  }
  private static String getSystemProperty(final String name) {
    if (System.getSecurityManager() == null)
      return System.getProperty(name);
    return AccessController.doPrivileged(new PrivilegedAction<String>() {

      @Override
      public String run() {
        return System.getProperty(name);
      }});

  }

  private boolean checkEnabled(int sc) {
    // Only code 210400 is gated; whenever the method returns rather than throws, it returns false.
    final boolean badEnabling = !nominalEnabled && sc == 210400;
    if (badEnabling)
      throw new UnsupportedOperationException(
          "The field 'futures nominal series' is disabled, please enable it by setting 'rbx.model.futures.nominal.series=true'");
    return badEnabling;

  }

  @Override
  public int convertIndex(int stockCode) {
    // Stock codes 1000 through 1007 map to fixed base indexes, with 1000 and 1001 sharing 0; any
    // other code yields -1.
    switch (stockCode) {
      case 1000:
      case 1001:
        return 0;
      case 1002:
        return 10000;
      case 1003:
        return 30003;
      case 1004:
        return 60000;
      case 1005:
        return 100024;
      case 1006:
        return 150000;
      case 1007:
        return 210000;

    }
    return -1;
  }

  @Override
  public int getDataType() {
    return 0;
  }

  @Override
  public int getVersion() {
    return 0;
  }

  @Override
  public int[] getValues() {
    return new int[0];
  }



  public void pushValue(float value) {
    checkEnabled(210400);
    Object storedValues = getObject(210400);
    if (null == storedValues) {
      storedValues = new float[seriesNum];
      setObject(210400, storedValues);

    }
    float[] floats = (float[]) storedValues;
    // Shifts values toward higher slots and drops the last one; for example, a window [a, b, c]
    // becomes [v, a, b] after pushValue(v).
    for (int i = floats.length - 1; i >= 1; i--) {
      floats[i] = floats[i - 1];
    }
    floats[0] = value;

  }

  @Override
  public Object getObject(int stockCode) {
    if (checkEnabled(stockCode))
      return null;
    return super.getObject(stockCode);
  }

  @Override
  public void setObject(int stockCode, Object value) {
    checkEnabled(stockCode);
    super.setObject(stockCode, value);
  }

}
