/*
 * Contract that computes line, band and signal indicator values for a symbol over a look-back
 * value.
 */
package chart;

public interface IndicatorCalculator extends LegacyDataMaster {
    float[] computeLine(CharSequence symbol, float lookBack);

    float[] computeBands(CharSequence symbol, float lookBack);

    float computeSignal(CharSequence symbol, float lookBack, int numberOfBars);
}
