package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Formula: OBV is calculated using the following formulae and starts with 0.
 * <ol>
 * <li>If today's close is higher than yesterday's close, OBV = prior OBV +
 * current volume</li>
 * <li>If today's close is lower than yesterday's close, OBV = prior OBV -
 * current volume</li>
 * <li>If today's close is equal to yesterday's close, OBV = prior OBV</li>
 * </ol>
 * The volume is scaled by the volume unit of the context.
 */
@FunctionDefinition(symbol = "OBV", numberOfSources = 2, numberOfParameters = 1, argumentType = {
        Number.class, ObservableDataSet.class, ObservableDataSet.class },
        onDataInsert = FunctionDefinition.SyncMode.FULL)
class OBV extends DerivedSetFunction<OBV.Context> {

    static final OBV SINGLETON = new OBV();

    // Source 0 is the price and source 1 the volume.
    static class Context extends AritySetFunction.Context {

        /**
         * The unit of volume
         * */
        private final double m_dVolumeUnit = 1000.0f;

        ObservableDataSet<?> getPrice() {
            return super.getSource();
        }

        ObservableDataSet<?> getVolume() {
            return super.getSource(1);
        }

        /**
         * Each volume is multiplied by this fixed unit of 1000. A volume of 5 moves OBV by 5000.
         */
        double getVolumeUnit() {
            return this.m_dVolumeUnit;
        }
    }

    @Override
    public String getSymbol() {
        return "OBV";
    }

    // The first step starts from 0: the close at 1 is compared with the close at 0, and the volume
    // at 1 is applied.
    @Override
    protected double calculateInitialDatum(final Context context) {
        final ObservableDataSet<?> pPrice = context.getPrice();
        final ObservableDataSet<?> pVolume = context.getVolume();
        final double dUnit = context.getVolumeUnit();

        final double dLastClose = pPrice.getDatum(0);
        final double dLastVol = pVolume.getDatum(1);
        final double dClose = pPrice.getDatum(1);
        return this.calculateOBVD(0, dClose, dLastClose, dLastVol, dUnit);
    }

    // Starts at position arity - 1, with the previous close read at arity - 2, so this relies on
    // an arity of at least 2. Each target value is the running total, and target index is position
    // - (arity - 1).
    @Override
    protected ObservableDataSet<?> calculateSuccessiveD(final Context context) {
        final ObservableDataSet<?> pPrice = context.getPrice();
        final ObservableDataSet<?> pVolume = context.getVolume();
        final ObservableDataSet<?> pTarget = context.getResult();
        final int nLookback = context.getArity();
        final int nLimit = pPrice.getLength();
        final double dUnit = context.getVolumeUnit();

        int nPosition = nLookback - 1;
        int nTarget = 0;
        // The total continues from the initial datum instead of from 0.
        double dLastOBV = context.getInitialDatum();

        double dLastClose = pPrice.getDatum2D(nLookback - 2);

        while (nPosition <= nLimit - 1) {
            final double dClose = pPrice.getDatum2D(nPosition);

            dLastOBV = this.calculateOBVD(dLastOBV, dClose, dLastClose,
                    pVolume.getDatum2D(nPosition), dUnit);

            pTarget.setDatum2D(nTarget, dLastOBV);
            FunctionUtilities.calculateRange(pTarget, dLastOBV);

            nPosition++;
            nTarget++;
            // The current close becomes the prior close for the next step.
            dLastClose = dClose;
        }
        return pTarget;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveF(final Context context) {
        final ObservableDataSet<?> pPrice = context.getPrice();
        final ObservableDataSet<?> pVolume = context.getVolume();
        final ObservableDataSet<?> pTarget = context.getResult();
        final int nLookback = context.getArity();
        final int nLimit = pPrice.getLength();
        final float dUnit = (float) context.getVolumeUnit();

        int nPosition = nLookback - 1;
        int nTarget = 0;
        float fLastOBV = (float) context.getInitialDatum();

        float dLastClose = pPrice.getDatum2F(nLookback - 2);
        while (nPosition <= nLimit - 1) {
            final float fClose = pPrice.getDatum2F(nPosition);

            fLastOBV = this.calculateOBVF(fLastOBV, fClose, dLastClose,
                    pVolume.getDatum2F(nPosition), dUnit);

            pTarget.setDatum2F(nTarget, fLastOBV);
            FunctionUtilities.calculateRange(pTarget, fLastOBV);

            nPosition++;
            nTarget++;
            dLastClose = fClose;
        }

        return pTarget;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveI(final Context context) {
        final ObservableDataSet<?> pPrice = context.getPrice();
        final ObservableDataSet<?> pVolume = context.getVolume();
        final ObservableDataSet<?> pTarget = context.getResult();
        final int nLookback = context.getArity();
        final int nLimit = pPrice.getLength();
        final float dUnit = (float) context.getVolumeUnit();

        int nPosition = nLookback - 1;
        int nTarget = 0;
        float fLastOBV = (float) context.getInitialDatum();

        // For the first step, the prior close is read through the float accessor; after that it is
        // the widened int close.
        float dLastClose = pPrice.getDatum2F(nLookback - 2);

        while (nPosition <= nLimit - 1) {
            final float dClose = pPrice.getDatum2I(nPosition);

            fLastOBV = this.calculateOBVF(fLastOBV, dClose, dLastClose,
                    pVolume.getDatum2F(nPosition), dUnit);

            pTarget.setDatum2F(nTarget, fLastOBV);
            FunctionUtilities.calculateRange(pTarget, fLastOBV);

            nPosition++;
            nTarget++;
            dLastClose = dClose;
        }

        return pTarget;
    }

    /***************************************************************************
     * Calculate the OBV with the following formulae:
     * <ol>
     * <li>If today's close is higher than yesterday's close, OBV = Prior OBV +
     * volume</li>
     * <li>If today's close is lower than yesterday's close, OBV = Prior OBV -
     * volume</li>
     * <li>If today's close is equal to yesterday's close, OBV = Prior OBV</li>
     * </ol>
     * 
     * @param dLastOBV
     *            the prior value of obv
     * @param dClose
     *            the close of current point
     * @param dLastClose
     *            the close of prior point
     * @param dVole
     *            the volume of this point
     * @param dUnit
     *            the scale factor of volume data
     **************************************************************************/
    final double calculateOBVD(final double dLastOBV, final double dClose,
            final double dLastClose, final double dVole, final double dUnit) {

        // For example, prior 100, close 11 against 10, volume 2 and unit 1000 give 2100. Equal
        // closes leave OBV unchanged.
        if (dClose > dLastClose) {
            return dLastOBV + dVole * dUnit;
        } else if (dClose < dLastClose) {
            return dLastOBV - dVole * dUnit;
        } else {
            return dLastOBV;
        }
    }

    /***************************************************************************
     * Calculate the OBV with the following formulae:
     * <ol>
     * <li>If today's close is higher than yesterday's close, OBV = Prior OBV +
     * volume</li>
     * <li>If today's close is lower than yesterday's close, OBV = Prior OBV -
     * volume</li>
     * <li>If today's close is equal to yesterday's close, OBV = Prior OBV</li>
     * </ol>
     * 
     * @param fLastOBV
     *            the prior value of obv
     * @param fClose
     *            the close of current point
     * @param fLastClose
     *            the close of prior point
     * @param fVolume
     *            the volume of this point
     * @param fUnit
     *            the scale factor of volume data
     **************************************************************************/
    final float calculateOBVF(final float fLastOBV, final float fClose,
            final float fLastClose, final float fVolume, final float fUnit) {

        if (fClose > fLastClose)
            return fLastOBV + fVolume * fUnit;
        else if (fClose < fLastClose)
            return fLastOBV - fVolume * fUnit;
        else
            return fLastOBV;
    }

    // Each call returns a fresh context.
    @Override
    public Context createContext() {
        return new Context();
    }

}
