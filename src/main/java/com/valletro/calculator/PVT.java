/*
 * Builds a running Price Volume Trend from a price source and a volume source into the context's
 * result data set. Three variants handle double, float and int price storage; each walks the
 * sources from index arity minus one to the end. At each step it adds volume times the volume unit
 * times the relative price change to the running total, writes it, and moves on. The context
 * supplies the sources, the result, the arity, the starting total and the fixed volume unit.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Price Volume Trend
 *
 * <p>The PVT is a price and volume based indicator. It is almost identical to the On Balance Volume
 * (OBV) indicator with some mathematical differences.
 * The Price Volume Trend indicator is calculated by the formula:
 *
 * <p>PVT = Previous PVT + {Volume * Volume unit * [(Price - Previous price)/Previous price]}
 *
 * <p>The first source is the price, the second source is the volume.
 */
@FunctionDefinition (
    symbol = "PVT",
    argumentType = {ObservableDataSet.class, ObservableDataSet.class},
    numberOfParameters = 0,
    numberOfSources = 2,
    onDataInsert = FunctionDefinition.SyncMode.FULL
)
class PVT extends DerivedSetFunction<PVT.Context> {

    // Shared instance; per-run state lives in the Context from createContext, not in this object.
    static final PVT SINGLETON = new PVT();

    @Override
    public String getSymbol() {
        return "PVT";
    }

    @Override
    protected double calculateInitialDatum(final PVT.Context oContext) {
        // The running total starts at zero, so the first written value is just the first step's
        // increment.
        return 0.0d;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveD(final PVT.Context oContext) {
        ObservableDataSet<?> oPrice = oContext.getPrice();
        ObservableDataSet<?> oVolume = oContext.getVolume();
        ObservableDataSet<?> oPVT = oContext.getResult();

        int nLength = oPrice.getLength();

        // Source index arity minus one maps to target index 0, so the result is shifted left by
        // arity minus one against the sources.
        int nSourceIndex = oContext.getArity() - 1;
        int nTargetIndex = 0;
        int nLast = nLength - 1;

        double dVolumeUnit = oContext.getVolumeUnit();

        double dPVT = oContext.getInitialDatum();
        // The price one position before the first step seeds the comparison, so the loop needs at
        // least one earlier datum.
        double dLastPrice = oPrice.getDatum2D(nSourceIndex - 1);
        double dCurrentPrice;
        double dProfit;

        while (nSourceIndex <= nLast) {
            dCurrentPrice = oPrice.getDatum2D(nSourceIndex);
            // Relative change, e.g. price 10 to 11 gives 0.1; with volume 5 and unit 1000 the
            // total grows by 500. A previous price of zero yields an infinite or NaN ratio that
            // carries into all later totals.
            dProfit = (dCurrentPrice - dLastPrice) / dLastPrice;
            dPVT += oVolume.getDatum2D(nSourceIndex) * dVolumeUnit * dProfit;

            oPVT.setDatum2D(nTargetIndex, dPVT);
            FunctionUtilities.calculateRange(oPVT, dPVT);

            ++nSourceIndex;
            ++nTargetIndex;
            // Each step's price becomes the next step's baseline, so one pass gives every change.
            dLastPrice = dCurrentPrice;
        }

        return oPVT;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveF(final PVT.Context oContext) {
        ObservableDataSet<?> oPrice = oContext.getPrice();
        ObservableDataSet<?> oVolume = oContext.getVolume();
        ObservableDataSet<?> oPVT = oContext.getResult();

        int nLength = oPrice.getLength();

        int nSourceIndex = oContext.getArity() - 1;
        int nTargetIndex = 0;
        int nLast = nLength - 1;

        // Same loop as the double variant, but summed in float, so rounding may differ for long
        // series.
        float dVolumeUnit = (float) oContext.getVolumeUnit();

        float dPVT = (float) oContext.getInitialDatum();
        float dLastPrice = oPrice.getDatum2F(nSourceIndex - 1);
        float dCurrentPrice;
        float dProfit;

        while (nSourceIndex <= nLast) {
            dCurrentPrice = oPrice.getDatum2F(nSourceIndex);
            dProfit = (dCurrentPrice - dLastPrice) / dLastPrice;
            dPVT += oVolume.getDatum2F(nSourceIndex) * dVolumeUnit * dProfit;

            oPVT.setDatum2F(nTargetIndex, dPVT);
            FunctionUtilities.calculateRange(oPVT, dPVT);

            ++nSourceIndex;
            ++nTargetIndex;
            dLastPrice = dCurrentPrice;
        }

        return oPVT;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveI(final PVT.Context oContext) {
        ObservableDataSet<?> oPrice = oContext.getPrice();
        ObservableDataSet<?> oVolume = oContext.getVolume();
        ObservableDataSet<?> oPVT = oContext.getResult();

        int nLength = oPrice.getLength();

        int nSourceIndex = oContext.getArity() - 1;
        int nTargetIndex = 0;
        int nLast = nLength - 1;

        float dVolumeUnit = (float) oContext.getVolumeUnit();

        float dPVT = (float) oContext.getInitialDatum();
        // Int prices are widened to float here, so the ratio uses floating-point division, not
        // integer division.
        float dLastPrice = oPrice.getDatum2I(nSourceIndex - 1);
        float dCurrentPrice;
        float dProfit;

        while (nSourceIndex <= nLast) {
            dCurrentPrice = oPrice.getDatum2I(nSourceIndex);
            dProfit = (dCurrentPrice - dLastPrice) / dLastPrice;
            dPVT += oVolume.getDatum2F(nSourceIndex) * dVolumeUnit * dProfit;

            oPVT.setDatum2F(nTargetIndex, dPVT);
            FunctionUtilities.calculateRange(oPVT, dPVT);

            ++nSourceIndex;
            ++nTargetIndex;
            dLastPrice = dCurrentPrice;
        }

        return oPVT;
    }

    @Override
    public PVT.Context createContext() {
        return new PVT.Context();
    }

    // Maps source 0 to price and source 1 to volume, and adds the volume multiplier.
    static class Context extends AritySetFunction.Context {

        /**
         * Fixed multiplier applied to every volume datum; it scales all totals equally.
         */
        private final double m_dVolumeUnit = 1000;

        ObservableDataSet<?> getPrice() {
            return super.getSource();
        }

        ObservableDataSet<?> getVolume() {
            return super.getSource(1);
        }

        double getVolumeUnit() {
            return m_dVolumeUnit;
        }

    }

}
