package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/******************************************************************************
 * Accumulation / Distribution Volume Index
 *
 * ADVOLi = ADVOLi-1 + ((Ci - Li) - (Hi - Ci)) / (Hi - Li) * Vi
 *
 * Source 0 = Open
 * Source 1 = High
 * Source 2 = Low
 * Source 3 = Close
 * Source 4 = Volume
 *
 *      Hi:     ith High
 *      Li:     ith Low
 *      Ci:     ith Close
 *      Vi:     ith Volume
 *
 *****************************************************************************/
@FunctionDefinition(symbol = "ADVOL", numberOfParameters = 0, numberOfSources = 5, argumentType = {ObservableDataSet.class,
ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class},
onDataInsert = FunctionDefinition.SyncMode.FULL)
// end symbol annotation
class ADVOL extends DerivedSetFunction<AritySetFunction.Context> {

    static ADVOL SINGLETON = new ADVOL();

    // open is ignored. A zero range yields 0 instead of dividing by zero. Example: H=10, L=6, C=9,
    // V=100 gives (3 - 1) / 4 * 100 = 50.
    double calculateADVOLD(double open, double high, double low, double close, double vol) {
        double range = high - low;

        return range == 0 ? 0 : (close - low - (high - close)) / range * vol;

    } // double calculateADVOLD(double, double, double, double, double)

    float calculateADVOLF(float open, float high, float low, float close, float vol) {
        float range = high - low;

        // Same formula as calculateADVOLD, in float precision. Float and int sources
        // therefore give the double result for the same data, within float precision.
        return range == 0 ? 0 : (close - low - (high - close)) / range * vol;

    } // float calculateADVOLF(float, float, float, float, float)

    @Override
    protected double calculateInitialDatum(AritySetFunction.Context context) {
        ObservableDataSet<?> open = context.getSource(0);
        ObservableDataSet<?> high = context.getSource(1);
        ObservableDataSet<?> low = context.getSource(2);
        ObservableDataSet<?> close = context.getSource(3);
        ObservableDataSet<?> vol = context.getSource(4);

        // Uses the element at index 0 of each source.
        return calculateADVOLD(open.getDatum(0), high.getDatum(0), low.getDatum(0), close.getDatum(0), vol.getDatum(0));
    } // protected double calculateInitialDatum(Context)

    @Override
    protected ObservableDataSet<?> calculateSuccessiveD(AritySetFunction.Context context) {
        int i;
        int resIdx;

        ObservableDataSet<?> open = context.getSource(0);
        ObservableDataSet<?> high = context.getSource(1);
        ObservableDataSet<?> low = context.getSource(2);
        ObservableDataSet<?> close = context.getSource(3);
        ObservableDataSet<?> vol = context.getSource(4);

        ObservableDataSet result = context.getResult();

        // The length comes from the open source alone, so the other sources must be at least as
        // long.
        int srcSize = open.getLength();
        int lastSrcIdx = srcSize - 1;
        // Accumulation starts from the context's initial datum, not from 0.
        double val = context.getInitialDatum();

        for (i = 0, resIdx = 0; i <= lastSrcIdx; i++, resIdx++) {
            val += calculateADVOLD(open.getDatum2D(i), high.getDatum2D(i), low.getDatum2D(i), close.getDatum2D(i), vol.getDatum2D(i));
            result.setDatum2D(resIdx, val);
            FunctionUtilities.calculateRange(result, val);
        } // for (i, resIdx)

        return result;
    } // protected ObservableDataSet calculateSuccessiveD(Context)

    @Override
    protected ObservableDataSet<?> calculateSuccessiveF(AritySetFunction.Context context) {
        int i;
        int resIdx;

        ObservableDataSet<?> open = context.getSource(0);
        ObservableDataSet<?> high = context.getSource(1);
        ObservableDataSet<?> low = context.getSource(2);
        ObservableDataSet<?> close = context.getSource(3);
        ObservableDataSet<?> vol = context.getSource(4);

        ObservableDataSet result = context.getResult();

        int srcSize = open.getLength();
        int lastSrcIdx = srcSize - 1;
        float val = (float) context.getInitialDatum();

        for (i = 0, resIdx = 0; i <= lastSrcIdx; i++, resIdx++) {
            val += calculateADVOLF(open.getDatum2F(i), high.getDatum2F(i), low.getDatum2F(i), close.getDatum2F(i), vol.getDatum2F(i));

            // The float total is stored as a double, and the range is updated from each running
            // total.
            result.setDatum2D(resIdx, val);
            FunctionUtilities.calculateRange(result, (double) val);
        } // for (i)

        return result;
    } // protected ObservableDataSet calculateSuccessiveF(Context)

    @Override
    protected ObservableDataSet<?> calculateSuccessiveI(AritySetFunction.Context context) {
        int i;
        int resIdx;

        ObservableDataSet<?> open = context.getSource(0);
        ObservableDataSet<?> high = context.getSource(1);
        ObservableDataSet<?> low = context.getSource(2);
        ObservableDataSet<?> close = context.getSource(3);
        ObservableDataSet<?> vol = context.getSource(4);

        ObservableDataSet result = context.getResult();

        int srcSize = open.getLength();
        int lastSrcIdx = srcSize - 1;
        float val = (float) context.getInitialDatum();

        for (i = 0, resIdx = 0; i <= lastSrcIdx; i++, resIdx++) {
            // Int sources are widened to float and go through the float formula.
            val += calculateADVOLF(open.getDatum2I(i), high.getDatum2I(i), low.getDatum2I(i), close.getDatum2I(i), vol.getDatum2I(i));
            result.setDatum2D(resIdx, val);
            FunctionUtilities.calculateRange(result, (double) val);
        } // for (i)

        return result;
    } // protected ObservableDataSet calculateSuccessiveI(Context)

} // class ADVOL
