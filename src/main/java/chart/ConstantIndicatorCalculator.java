/*
 * Indicator calculator that ignores the symbol and returns fixed results: lookBack repeated for
 * lines and bands, and zero for the signal.
 */
package chart;

public class ConstantIndicatorCalculator implements IndicatorCalculator {
    @Override
    public float[] computeLine(CharSequence symbol, float lookBack) {
        // Always five elements; e.g. lookBack 2.5 gives {2.5, 2.5, 2.5, 2.5, 2.5}.
        return new float[]{lookBack, lookBack, lookBack, lookBack, lookBack};
    }

    @Override
    public float[] computeBands(CharSequence symbol, float lookBack) {
        return new float[]{lookBack, lookBack, lookBack, lookBack, lookBack};
    }

    @Override
    public float computeSignal(CharSequence symbol, float lookBack, int numberOfBars) {
        return 0f;
    }
}
