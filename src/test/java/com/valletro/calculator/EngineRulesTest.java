/*
 * Exercises the calculator's edge cases through Functions, FormulaCalculator, the function
 * singletons and SetFunctionExpr. Series shorter than the period, or empty, give no values, and
 * positions outside the data give Functions.UNDEFINED. SAR must agree between float and double
 * input. Arguments of the wrong count or type are refused, either with an exception or with a null
 * result. Results are read through IndicatorFormulasTest.values, which drops leading undefined
 * positions, so a length of zero means no defined value at all.
 */
package com.valletro.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valletro.bind.DefaultBindingContext;
import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

import org.junit.Test;

/**
 * The rules the formulas rest on: too short or empty series, missing values, and arguments that do
 * not fit a function's definition.
 */
public class EngineRulesTest {

    /**
     * Wraps a clone of the values, so the series never shares the caller's array.
     */
    static ObservableDataSet<?> series(double... values) {
        return DataSets.DoubleArrayFactory.wrapDoubles(values.clone());
    }

    @Test
    public void shortOrEmptySeriesGiveNoValues() {
        // Three values against a period of 5: each period-based function gives no defined value,
        // with either setting of the last flag. That holds for EMADiff with periods 5 and 3 as
        // well.
        ObservableDataSet<?> three = series(1, 2, 3);
        assertEquals(0, IndicatorFormulasTest.values(Functions.SMA(5, three, null, true)).length);
        assertEquals(0, IndicatorFormulasTest.values(Functions.SMA(5, three, null, false)).length);
        assertEquals(0, IndicatorFormulasTest.values(Functions.EMA(5, three, null, true)).length);
        assertEquals(0, IndicatorFormulasTest.values(Functions.RSI(5, three, null, true)).length);
        assertEquals(0, IndicatorFormulasTest.values(Functions.EMADiff(5, 3, three, null, true)).length);
        assertEquals(0, IndicatorFormulasTest.values(Functions.STDDEVS(5, 2, three, null, true)).length);
        assertEquals(0, IndicatorFormulasTest.values(Functions.EMA(3, series(), null, true)).length);
        assertEquals(0, Functions.SUM(series()), 0);
        // On an empty series, SUM is 0, BSEARCH reports -1 for not found, and UNIQUE has length 0.
        assertEquals(-1, Functions.BSEARCH(series(), 3));
        assertEquals(0, Functions.UNIQUE(series(), true).getLength());
    }

    @Test
    public void missingValuesStayUndefined() {
        // REF from index 1 going back two bars would land on index -1.
        FormulaCalculator calculator = Formula.getCalculator((byte) 3);
        ObservableDataSet<?> ds = series(1, 2, 3);
        // two bars back from index 1 lies before the start
        assertEquals(Functions.UNDEFINED, calculator.REF(ds, 1, 2), 0);
        assertEquals(Functions.UNDEFINED, Functions.REFABS(ds, 0, 1), 0);
        // a three-bar average needs three bars
        assertEquals(Functions.UNDEFINED, calculator.AVG(ds, 1, 3), 0);
        // The average over three bars ending at index 2 is (1 + 2 + 3) / 3 = 2. Ending at index 1,
        // only two bars exist.
        assertEquals(2, calculator.AVG(ds, 2, 3), 0);
        // averages over a gap are left out: the first one is (3 + 5) / 2
        double[] sma = IndicatorFormulasTest.values(Functions.SMA(2, series(1, Functions.UNDEFINED, 3, 5), null, true));
        // The SMA(2) windows (1, gap) and (gap, 3) are the ones dropped, so the first defined
        // value is 4.
        assertEquals(4, sma[0], 0);
        // no previous price, no change
        assertEquals(0f, DataCalculator.calculateStaticialChange(11f, 0f), 0f);
    }

    @Test
    public void sarOverDoubleSeriesEqualsTheFloatResult() {
        // The same twelve bars are given once as float series and once as double series. The last
        // SAR value must be nonzero, and the two results must match within 1e-4, which allows for
        // float rounding.
        double[] high = {10, 11, 12, 11.5, 13, 14, 13.5, 12, 11, 10.5, 12.5, 13};
        double[] low = {9, 10, 10.5, 10, 11.5, 12.5, 12, 10.5, 9.5, 9, 10.5, 11.5};
        float[] highF = new float[high.length];
        float[] lowF = new float[low.length];
        for (int i = 0; i < high.length; i++) {
            highF[i] = (float) high[i];
            lowF[i] = (float) low[i];
        }
        double[] fromFloats = IndicatorFormulasTest.values(Functions.SAR(0.02f, 0.2f,
                DataSets.FloatFactory.wrapFloats(highF), DataSets.FloatFactory.wrapFloats(lowF), true));
        double[] fromDoubles = IndicatorFormulasTest.values(Functions.SAR(0.02f, 0.2f, series(high), series(low), true));
        assertTrue(fromFloats.length > 0 && fromFloats[fromFloats.length - 1] != 0);
        assertArrayEquals(fromFloats, fromDoubles, 1e-4);
    }

    @Test
    public void argumentsThatDoNotFitAreRefused() {
        try {
            // EMA2 given only a period and no series, EMA2 given a null period, and EMADiff given
            // one period where it takes two all throw IllegalArgumentException.
            EMA2.SINGLETON.execute(new Object[] {3});
            fail("no source");
        } catch (IllegalArgumentException expected) {
        }
        try {
            EMA2.SINGLETON.execute(null, series(1, 2, 3));
            fail("no period");
        } catch (IllegalArgumentException expected) {
        }
        try {
            EMADiff.SINGLETON.execute(3, series(1, 2, 3));
            fail("one period where two belong");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Wrapping a SetFunction that supplies only calculate makes the SetFunctionExpr
            // constructor throw NullPointerException.
            new SetFunctionExpr(new SetFunction<SetFunction.FuncContext>() {
                @Override
                public ObservableDataSet<?> calculate(SetFunction.FuncContext context) {
                    return null;
                }
            });
            fail("a function without a definition cannot be bound");
        } catch (NullPointerException expected) {
        }
        // a bound formula with a text where the period belongs gives no result
        final IndicatorFormulasTest.Cache cache = new IndicatorFormulasTest.Cache();
        // The context returns the test's cache for the name "SINFO" and passes any other name to
        // the default lookup. The formula is registered under that name with its own binding
        // symbol.
        DefaultBindingContext context = new DefaultBindingContext() {
            @Override
            public <M> M lookup(String name) {
                return "SINFO".equals(name) ? (M) cache : super.lookup(name);
            }
        };
        SetFunctionExpr ema = new SetFunctionExpr(EMA2.SINGLETON);
        context.register("SINFO", ema.getBindingSymbol(), ema);
        ema.setParameter(0, "three");
        ema.setParameter(1, series(1, 2, 3, 4));
        // Besides the null result, the cache map stays empty, so a refused call leaves no entry
        // behind.
        assertNull(ema.get(context));
        assertEquals(0, cache.map.size());
    }
}
