// Stand-in for the AChartEngine fork the in-tree org.achartengine.chart.ValleTro*Chart classes extend (served from
// achartengine.org, not Maven Central): a series of x/y values. The fork fills it straight from the app's data sets
// (com.valletro.struc.IDataSet: getLength, getDatum, each value as its type gives it), which it reaches by name, so that the stand-ins build apart
// from the app's sources; with convert-x on, epoch-millisecond x values become minutes of the local day.
package org.achartengine.model;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XYSeries implements Serializable {
    private final String mTitle;
    private final List<double[]> mValues = new ArrayList<>();
    private transient Object mXSet;
    private transient Object mYSet;
    private boolean mConvertX;
    private int mDelayTime;
    private final int mScaleNumber;

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        mTitle = title;
        mScaleNumber = scaleNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getScaleNumber() {
        return mScaleNumber;
    }

    public synchronized void add(double x, double y) {
        mValues.add(new double[] { x, y });
    }

    public synchronized void clear() {
        mValues.clear();
        mXSet = null;
        mYSet = null;
    }

    /** The x values: a com.valletro.struc.IDataSet, read when the series is drawn. */
    public synchronized void setX(Object dataSet) {
        mXSet = dataSet;
    }

    /** The y values: a com.valletro.struc.IDataSet, read when the series is drawn. */
    public synchronized void setY(Object dataSet) {
        mYSet = dataSet;
    }

    public void setConvertX(boolean convert) {
        mConvertX = convert;
    }

    public boolean isConvertX() {
        return mConvertX;
    }

    /** Minutes the feed lags behind; points stamped later than now less the delay are not drawn. */
    public void setDelayTime(int minutes) {
        mDelayTime = minutes;
    }

    public int getDelayTime() {
        return mDelayTime;
    }

    public synchronized int getItemCount() {
        return points().size();
    }

    public synchronized double getX(int index) {
        return points().get(index)[0];
    }

    public synchronized double getY(int index) {
        return points().get(index)[1];
    }

    /** The points to draw: the added ones, then those of the data sets. */
    public synchronized List<double[]> points() {
        List<double[]> all = new ArrayList<>(mValues);
        if (mXSet != null && mYSet != null && !cleared(mXSet) && !cleared(mYSet)) {
            int n = Math.min(length(mXSet), length(mYSet));
            long latest = Long.MAX_VALUE;
            if (mDelayTime > 0) {
                Calendar now = Calendar.getInstance();
                latest = now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE) - mDelayTime;
            }
            for (int i = 0; i < n; i++) {
                double x = datum(mXSet, i);
                double y = datum(mYSet, i);
                if (Double.isNaN(x) || Double.isNaN(y)) {
                    continue;
                }
                if (mConvertX) {
                    x = minuteOfDay(x);
                    if (x > latest) {
                        continue;
                    }
                }
                all.add(new double[] { x, y });
            }
        }
        return all;
    }

    private static double minuteOfDay(double x) {
        if (x < 24 * 60) {
            return x;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) x);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) / 60.0;
    }

    /** A set its owner has released (isCleared) holds no values to draw until a new set is bound. */
    private static boolean cleared(Object set) {
        try {
            return (Boolean) set.getClass().getMethod("isCleared").invoke(set);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a data set: " + set.getClass().getName(), e);
        }
    }

    private static int length(Object set) {
        try {
            Method m = set.getClass().getMethod("getLength");
            return ((Number) m.invoke(set)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a data set: " + set.getClass().getName(), e);
        }
    }

    private static double datum(Object set, int index) {
        try {
            Method m = set.getClass().getMethod("getDatum", int.class);
            return ((Number) m.invoke(set, index)).doubleValue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a data set: " + set.getClass().getName(), e);
        }
    }
}
