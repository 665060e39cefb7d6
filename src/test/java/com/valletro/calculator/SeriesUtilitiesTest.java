package com.valletro.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import aggregate.DatumEvaluator;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.DataSets;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

import org.junit.Test;

/**
 * Searches, sorting, unique values, indexing, time synchronization and window statistics over
 * series, through the {@code Functions} facade as the data and chart code call it.
 */
public class SeriesUtilitiesTest {

    static ObservableDataSet<?> series(double... values) {
        return DataSets.DoubleArrayFactory.wrapDoubles(values.clone());
    }

    static double[] values(ObservableDataSet<?> ds) {
        double[] ad = new double[ds.getLength()];
        for (int i = 0; i < ad.length; i++) {
            ad[i] = ds.getDatum(i);
        }
        return ad;
    }

    @Test
    public void searchesFindIndexes() {
        ObservableDataSet<?> times = series(100, 200, 300, 400);
        assertEquals(2, Functions.BSEARCH(times, 300));
        assertEquals(-1, Functions.BSEARCH(times, 250));
        // floor and ceiling of a missing time
        assertEquals(1, Functions.FLOORSEARCH(times, 250));
        assertEquals(2, Functions.CEILINGSEARCH(times, 250));
        // linear search over an unsorted series, within 0.0001
        assertEquals(1, Functions.LSEARCH(series(5, 3.25, 9), 3.25, 4));
        assertEquals(-1, Functions.LSEARCH(series(5, 3.25, 9), 4, 4));
    }

    @Test
    public void searchesSpanTheChildrenOfAComposite() {
        CompositeDataSet times = DataSets.CompositeFactory.create(null);
        times.addChild(series(100, 200), true);
        times.addChild(series(300, 400), true);
        times.setLimit(IDataSet.LAST_DATUM);
        ObservableDataSet<?> all = (ObservableDataSet<?>) times;
        assertEquals(2, Functions.BSEARCH(all, 300));
        assertEquals(2, Functions.FLOORSEARCH(all, 350));
        assertEquals(2, Functions.CEILINGSEARCH(all, 250));
    }

    @Test
    public void turnoverIsPriceTimesVolumeThroughEveryAccessor() {
        // as the transaction chart builds its turnover series
        ObservableDataSet<?> turnover = Functions.MULTIPLYV(new ObservableDataSet<?>[] {series(2, 3), series(4, 5)}, true);
        assertEquals(8, turnover.getDatum2D(0), 0);
        assertEquals(15, turnover.getDatum2F(1), 0);
        assertEquals(15, turnover.getDatum2I(1));
    }

    @Test
    public void uniqueKeepsEachValueOnce() {
        assertArrayEquals(new double[] {1, 2, 3}, values(Functions.UNIQUE(series(1, 1, 2, 2, 2, 3), true)), 0);
        assertArrayEquals(new double[] {3, 1, 2}, values(Functions.UNIQUE(series(3, 1, 3, 2, 1), false)), 0);
    }

    @Test
    public void sortAndIndexing() {
        // QSORT gives the permutation that sorts the series: 1 (at 1), 2 (at 3), 3 (at 4), 4 (at 2), 5 (at 0)
        assertArrayEquals(new double[] {1, 3, 4, 2, 0}, values(Functions.QSORT(series(5, 1, 4, 2, 3), 0, (byte) 3, false, 1)), 0);
        assertArrayEquals(new double[] {1, 3, 4, 2, 0}, values(Functions.QSORT(series(5, 1, 4, 2, 3), 0, (byte) 3, true, 1)), 0);
        // INDEXING: the indexes where the condition holds, here a decline from the previous value
        DatumEvaluator.BooleanEvaluator declining = (ds, i, v, trigger) -> i > 0 && ds.getDatum(i) < ds.getDatum(i - 1);
        assertArrayEquals(new double[] {1, 3, 5}, values(Functions.INDEXING(series(5, 4, 6, 3, 3, 2), declining, true)), 0);
        assertArrayEquals(new double[] {1, 3, 5}, values(Functions.INDEXING(series(5, 4, 6, 3, 3, 2), declining, false)), 0);
    }

    @Test
    public void timeLinesAreUnitedAndSynchronized() {
        ObservableDataSet<?> a = DataSets.IntFactory.wrapInts(new int[] {1, 3, 5, 9});
        ObservableDataSet<?> b = DataSets.IntFactory.wrapInts(new int[] {2, 3, 6});
        assertArrayEquals(new double[] {1, 2, 3, 5, 6, 9}, values(TIME_UNION.SINGLETON.execute(null, a, b)), 0);
        // FILLSYNC: the latest value at or before each target time
        ObservableDataSet<?> filled = FILLSYNC.SINGLETON.execute(null, series(7, 8, 9), series(10, 20, 30), series(5, 10, 15, 20, 25, 30, 35));
        assertArrayEquals(new double[] {Functions.UNDEFINED, 7, 7, 8, 8, 9, 9}, values(filled), 0);
        // TIMESYNC2 lines a longer series up with a shorter function result: EMA(3) has no value
        // for the first two bars, so neither has the synchronized series
        double[] close = IndicatorFormulasTest.CLOSE;
        ObservableDataSet<?> synced = TIMESYNC2.SINGLETON.execute(null, Functions.EMA(3, series(close), null, true), series(close));
        assertArrayEquals(new double[] {Functions.UNDEFINED, Functions.UNDEFINED, 12, 11, 13, 15, 14, 16}, values(synced), 0);
    }

    @Test
    public void synchronizedSeriesReadsBackAWrittenValue() {
        double[] close = IndicatorFormulasTest.CLOSE;
        ObservableDataSet<?> synced = TIMESYNC2.SINGLETON.execute(null, Functions.EMA(3, series(close), null, true), series(close));
        synced.setDatum2D(3, 20);
        assertEquals(20, synced.getDatum(3), 0);
    }

    @Test
    public void referencesAndRangeExtremes() {
        ObservableDataSet<?> ds = series(4, 8, 6, 2, 10);
        // REF(ds, i, bias) reads ds[i - bias]
        assertEquals(6, Functions.REF(ds, 3, 1), 0);
        assertEquals(4, Functions.REF(ds, 2, 2), 0);
        // HHV and LLV over [lower, upper)
        ObservableDataSet<?> one = DataSets.IntFactory.wrapInts(new int[] {1});
        ObservableDataSet<?> four = DataSets.IntFactory.wrapInts(new int[] {4});
        assertEquals(8, HHV.SINGLETON.calculate(ds, one, four, false).getDatum(0), 0);
        assertEquals(2, LLV.SINGLETON.calculate(ds, one, four, false).getDatum(0), 0);
    }

    @Test
    public void windowStatistics() {
        ObservableDataSet<?> ds = series(4, 8, 6, 2, 10);
        assertEquals(30, Functions.SUM(ds), 0);
        assertEquals(6, Functions.AVERAGE(ds), 0);
        assertEquals(10, Functions.MAX(ds), 0);
        assertEquals(2, Functions.MIN(ds), 0);
        // [start, end) windows
        assertEquals(8, Functions.MAX(ds, 0, 3), 0);
        assertEquals(2, Functions.MIN(ds, 1, 4), 0);
        assertEquals(18, Functions.SUM(ds, 2, 5), 0); // 6 + 2 + 10
        // minimum, maximum and their indexes
        assertArrayEquals(new double[] {2, 10, 3, 4}, Functions.MIN_MAX(ds), 0);
    }

    @Test
    public void percentChange() {
        assertEquals(10f, DataCalculator.calculateStaticialChange(11f, 10f), 1e-5f);
        assertEquals(-20f, DataCalculator.calculateStaticialChange(8f, 10f), 1e-5f);
    }

    @Test
    public void volumeRatioKeepsTheFractionOfTheVolumePerMinute() {
        // 1000 shares in 300 minutes against 2.5 a minute on average: 1000 / 300 / 2.5
        assertEquals(4 / 3.0, DataCalculator.calculateVolRatio("00005", 1000, 300, 2.5), 1e-9);
    }
}
