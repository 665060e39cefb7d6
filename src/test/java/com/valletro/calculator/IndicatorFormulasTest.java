package com.valletro.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valletro.bind.DefaultBindingContext;
import com.valletro.struc.DataSetMap;
import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Technical indicators through the {@code Functions} facade, the way the chart code calls them,
 * against values worked out by hand for a short price series.
 */
public class IndicatorFormulasTest {

    static final double EPS = 1e-9;

    static final double[] CLOSE = {10, 11, 12, 11, 13, 15, 14, 16};

    static ObservableDataSet<?> series(double... values) {
        return DataSets.DoubleArrayFactory.wrapDoubles(values.clone());
    }

    /** The values of a result, without the undefined positions that lead a displaced view. */
    static double[] values(ObservableDataSet<?> ds) {
        int n = ds.getLength();
        double[] ad = new double[n];
        int c = 0;
        for (int i = 0; i < n; i++) {
            double d = ds.getDatum(i);
            if (c == 0 && d == Functions.UNDEFINED) {
                continue;
            }
            ad[c++] = d;
        }
        return Arrays.copyOf(ad, c);
    }

    @Test
    public void movingAveragesGiveTextbookValues() {
        // SMA(3): (10+11+12)/3, (11+12+11)/3, ...
        double[] sma = {11, 34 / 3.0, 12, 13, 14, 15};
        assertArrayEquals(sma, values(Functions.SMA(3, series(CLOSE), null, true)), EPS);
        // EMA(3): alpha 0.5, seeded with the first SMA 11:
        // 11, 11+0.5*(11-11), 11+0.5*(13-11), 12+0.5*(15-12), 13.5+0.5*(14-13.5), 13.75+0.5*(16-13.75)
        double[] ema = {11, 11, 12, 13.5, 13.75, 14.875};
        assertArrayEquals(ema, values(Functions.EMA(3, series(CLOSE), null, true)), EPS);
    }

    @Test
    public void mmaStartsFromTheFirstAverage() {
        // MMA(3): seeded with the first SMA 11, then m + (x - m) / 3 for 11, 13, 15, 14, 16
        double[] mma = {11, 11, 35 / 3.0, 115 / 9.0, 356 / 27.0, 1144 / 81.0};
        assertArrayEquals(mma, values(Functions.MMA(3, series(CLOSE), null, true)), 1e-6);
    }

    @Test
    public void rsiIsWildersRsi() {
        // Changes: +1 +1 -1 +2 +2 -1 +2. First averages over three changes: up 2/3, down 1/3.
        // Then Wilder smoothing, up' = up + (gain - up)/3, down' = down + (loss - down)/3.
        double up = 2 / 3.0, down = 1 / 3.0;
        double[] changes = {2, 2, -1, 2};
        double[] rsi = new double[5];
        rsi[0] = 100 * up / (up + down);
        for (int i = 0; i < changes.length; i++) {
            up += (Math.max(changes[i], 0) - up) / 3;
            down += (Math.max(-changes[i], 0) - down) / 3;
            rsi[i + 1] = 100 * up / (up + down);
        }
        assertEquals(66.6667, rsi[0], 1e-4);
        assertEquals(81.7708, rsi[4], 1e-4);
        assertArrayEquals(rsi, values(Functions.RSI(3, series(CLOSE), null, true)), 1e-6);
    }

    @Test
    public void macdIsShortEmaMinusLongEma() {
        // EMADiff(long 3, short 2): both EMAs seeded with their SMA, compared from index 2 on.
        double[] long3 = {11, 11, 12, 13.5, 13.75, 14.875};
        double s = 10.5; // SMA(2) at index 1
        double[] diff = new double[6];
        for (int i = 2; i < CLOSE.length; i++) {
            s += 2 / 3.0 * (CLOSE[i] - s);
            diff[i - 2] = s - long3[i - 2];
        }
        assertEquals(0.5, diff[0], EPS);
        assertArrayEquals(diff, values(Functions.EMADiff(3, 2, series(CLOSE), null, true)), 1e-6);
    }

    @Test
    public void bollingerBandsAreMeanPlusMinusTwoPopulationDeviations() {
        // Window {10,11,12}: mean 11, deviation sqrt(2/3); {11,12,11}: mean 34/3, deviation sqrt(2/9).
        double[] upper = values(Functions.STDDEVS(3, 2, series(CLOSE), null, true));
        double[] lower = values(Functions.STDDEVS(3, -2, series(CLOSE), null, true));
        assertEquals(6, upper.length);
        assertEquals(11 + 2 * Math.sqrt(2 / 3.0), upper[0], 1e-6);
        assertEquals(11 - 2 * Math.sqrt(2 / 3.0), lower[0], 1e-6);
        assertEquals(34 / 3.0 + 2 * Math.sqrt(2 / 9.0), upper[1], 1e-6);
        // a flat window of a fraction has no deviation, however the rounding falls
        assertEquals(0.1, values(Functions.STDDEVS(3, 2, series(0.1, 0.1, 0.1), null, true))[0], 1e-9);
    }

    /** Textbook EMA: seeded with the SMA of the first n values, then alpha 2/(n+1). */
    static double[] ema(double[] x, int n) {
        double[] r = new double[x.length - n + 1];
        double e = 0;
        for (int i = 0; i < n; i++) {
            e += x[i] / n;
        }
        r[0] = e;
        for (int i = n; i < x.length; i++) {
            e += 2.0 / (n + 1) * (x[i] - e);
            r[i - n + 1] = e;
        }
        return r;
    }

    @Test
    public void kdjIsFastKSmoothedTwiceWithJ() {
        double[] open = {10, 10, 11, 12, 11, 13, 15, 14};
        double[] high = {11, 12, 13, 12, 14, 16, 15, 17};
        double[] low = {9, 10, 11, 10, 12, 14, 13, 15};
        // RSV(3) = (C - LLV(L,3)) / (HHV(H,3) - LLV(L,3)) * 100; the first is (12-9)/(13-9)*100.
        double[] rsv = new double[6];
        for (int i = 2; i < CLOSE.length; i++) {
            double hh = Math.max(high[i], Math.max(high[i - 1], high[i - 2]));
            double ll = Math.min(low[i], Math.min(low[i - 1], low[i - 2]));
            rsv[i - 2] = (CLOSE[i] - ll) / (hh - ll) * 100;
        }
        assertEquals(75, rsv[0], EPS);
        ObservableDataSet<?> fastK = Functions.FASTK(3, series(open), series(high), series(low), series(CLOSE), null, true);
        assertArrayEquals(rsv, values(fastK), 1e-6);
        // K = EMA(RSV, 3), D = EMA(K, 3), J = 3K - 2D, the chart's KDJ.
        double[] k = ema(rsv, 3);
        double[] d = ema(k, 3);
        ObservableDataSet<?> dsK = Functions.EMA(3, fastK, null, true);
        ObservableDataSet<?> dsD = Functions.EMA(3, dsK, null, true);
        assertArrayEquals(k, values(dsK), 1e-6);
        assertArrayEquals(d, values(dsD), 1e-6);
        // J over the bars where D exists, as the chart's %J line makes it
        double[] j = new double[d.length];
        for (int i = 0; i < d.length; i++) {
            j[i] = 3 * k[i + 2] - 2 * d[i];
        }
        assertArrayEquals(j, values((ObservableDataSet<?>) new KDJ_J2().executeAsync(new Object[] {1}, dsK, dsD)), 1e-6);
    }

    /** The result cache a binding context holds under the functions' binding name. */
    static final class Cache implements DataSetMap {
        final Map<Object, ObservableDataSet<?>> map = new HashMap<>();

        @Override
        public ObservableDataSet<?> get(Object key) {
            return map.get(key);
        }

        @Override
        public void put(Object key, ObservableDataSet<?> set) {
            map.put(key, set);
        }

        @Override
        public ObservableDataSet<?> remove(Object key) {
            return map.remove(key);
        }

        @Override
        public void clearResource() {
            map.clear();
        }
    }

    @Test
    public void boundFormulaGivesTheSameSeriesAndIsCached() {
        // Registering checks every function's definition and symbol.
        Functions.initFunctionBinding();
        final Cache cache = new Cache();
        DefaultBindingContext context = new DefaultBindingContext() {
            @Override
            public <M> M lookup(String name) {
                return "SINFO".equals(name) ? (M) cache : super.lookup(name);
            }
        };
        SetFunctionExpr ema = new SetFunctionExpr(EMA2.SINGLETON);
        context.register("SINFO", ema.getBindingSymbol(), ema);
        assertEquals("EMA", ema.getBindingSymbol());
        ema.setParameter(0, 3);
        ema.setParameter(1, series(CLOSE));
        ObservableDataSet<?> result = ema.get(context);
        assertArrayEquals(new double[] {11, 11, 12, 13.5, 13.75, 14.875}, values(result), EPS);
        assertEquals(1, cache.map.size());
        assertEquals(result, ema.get(context));
    }

    @Test
    public void asyncFormDeliversTheSameSeries() {
        assertArrayEquals(values(Functions.EMA(3, series(CLOSE), null, true)),
                values(Functions.EMA(3, series(CLOSE), null, false)), EPS);
        assertArrayEquals(values(Functions.RSI(3, series(CLOSE), null, true)),
                values(Functions.RSI(3, series(CLOSE), null, false)), EPS);
    }

    @Test
    public void chaikinMoneyFlowDividesByTheVolumeOfTheSamePeriod() {
        // CMF(3) = SUM(MFV, 3) / SUM(volume, 3), MFV = ((C - L) - (H - C)) / (H - L) * volume:
        // MFV 0, 100, 0, 300, 100 give 100/400, 400/600, 400/600
        double[] high = {11, 12, 13, 12, 14}, low = {9, 10, 11, 10, 12}, close = {10, 11.5, 12, 12, 13.5};
        double[] volume = {100, 200, 100, 300, 200};
        assertArrayEquals(new double[] {0.25, 2 / 3.0, 2 / 3.0}, values((ObservableDataSet<?>) new CMF().executeAsync(
                new Object[] {3}, series(high), series(low), series(close), series(volume))), EPS);
    }

    @Test
    public void williamsRReadsHighLowAndCloseOverThePeriod() {
        // %R(3) = (HHV(high, 3) - close) / (HHV(high, 3) - LLV(low, 3)) * -100:
        // (13-12)/(13-9), (13-11)/(13-10), (14-13)/(14-10), each times -100
        double[] high = {11, 12, 13, 12, 14}, low = {9, 10, 11, 10, 12}, close = {10, 11, 12, 11, 13};
        assertArrayEquals(new double[] {-25, -200 / 3.0, -25},
                values(Functions.WILLIAMR(3, series(high), series(low), series(close), null, true)), EPS);
    }
}
