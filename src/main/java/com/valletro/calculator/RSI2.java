/*
 * Computes the Relative Strength Index of one source as 100 * up / (up + down) over smoothed
 * average rises and falls. calculateInitialDatum seeds the two averages from the first period. The
 * double, float and int successive variants carry them forward through EMA.SINGLETON and write one
 * RSI per source point from index arity - 1 onward. A six-slot hint array in the context keeps the
 * initial, last and previous-last averages. The start hooks for update, insert and append swap one
 * pair into the initial slots after saving the old seed in memory slots 0 and 1, and the end hooks
 * restore it.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Relative Strength Index (RSI) function.
 *
 *
 */
@FunctionDefinition(symbol = "RSI2", argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL)
class RSI2 extends DerivedSetFunction<RSI2.Context> {

    static final RSI2 SINGLETON = new RSI2();

    static RSI2 getSingleton() {
        return SINGLETON;
    }

    // Up 3 and down 1 give 75.
    final double calculateRSID(double upEMA, double downEMA) {
        return 100 * upEMA / (upEMA + downEMA);
    }

    final float calculateRSIF(float upEMA, float downEMA) {
        return 100f * upEMA / (upEMA + downEMA);
    }

    // Integer division truncates: up 2 and down 1 give 200 / 3 = 66.
    final float calculateRSII(int upEMA, int downEMA) {
        return (upEMA * 100) / (upEMA + downEMA);
    }

    @Override
    public String getSymbol() {
        return "RSI2";
    }

    // Puts back the seed that either swap method saved in memory slots 0 and 1; every end hook
    // calls it.
    void restoreInitialFromMem(Context ct) {
        ct.setDatumHint(Context.INITIAL_UPWARD_EMA, ct.getMemoryValue(0));
        ct.setDatumHint(Context.INIITAL_DOWNWARD_EMA, ct.getMemoryValue(1));
    }

    // Copies the averages left after the last source point into the previous-last slots.
    void saveLastToPrevious(Context ct) {
        ct.setDatumHint(Context.PREVIOUS_LAST_UPWARD_EMA, ct.getDatumHint(Context.LAST_UPWARD_EMA));
        ct.setDatumHint(Context.PREVIOUS_LAST_DOWNWARD_EMA, ct.getDatumHint(Context.LAST_DOWNWARD_EMA));
    }

    // Saves the current seed in memory, then seeds from the averages left after the last source
    // point.
    void swapLastToInitialAndSave(Context ct) {
        ct.setMemoryValue(0, ct.getDatumHint(Context.INITIAL_UPWARD_EMA));
        ct.setMemoryValue(1, ct.getDatumHint(Context.INIITAL_DOWNWARD_EMA));
        ct.setDatumHint(Context.INITIAL_UPWARD_EMA, ct.getDatumHint(Context.LAST_UPWARD_EMA));
        ct.setDatumHint(Context.INIITAL_DOWNWARD_EMA, ct.getDatumHint(Context.LAST_DOWNWARD_EMA));
    }

    // Same as swapLastToInitialAndSave, but seeds from the averages left after the second-to-last
    // source point.
    void swapPreviousLastToInitialAndSave(Context ct) {
        ct.setMemoryValue(0, ct.getDatumHint(Context.INITIAL_UPWARD_EMA));
        ct.setMemoryValue(1, ct.getDatumHint(Context.INIITAL_DOWNWARD_EMA));
        ct.setDatumHint(Context.INITIAL_UPWARD_EMA, ct.getDatumHint(Context.PREVIOUS_LAST_UPWARD_EMA));
        ct.setDatumHint(Context.INIITAL_DOWNWARD_EMA, ct.getDatumHint(Context.PREVIOUS_LAST_DOWNWARD_EMA));
    }

    @Override
    protected double calculateInitialDatum(Context ct) {
        // Rises and falls are summed over the first period of the source and divided by nArity - 1. Because
        // configureArity adds 1, this is the configured period. A zero sum becomes 0.01, which
        // avoids 0/0. Ups of 10 with no downs over period 14 give about 99.9.
        int nArity = ct.getArity();
        ObservableDataSet<?> source = ct.getSource();
        int nSourceDL = source.getLength();
        double dUpward = 0;
        double dDownward = 0;
        // The loop reads indices 0 to nArity - 1 and stops early on a shorter source, while the
        // divisor below stays nArity - 1.
        for (int i = 1; i < nSourceDL && i < nArity; i++) {
            double dMinus1Datum = source.getDatum(i - 1);
            double dCurrentDatum = source.getDatum(i);
            if (dCurrentDatum > dMinus1Datum) {
                dUpward = dUpward + (dCurrentDatum - dMinus1Datum);
            } else if (dCurrentDatum < dMinus1Datum) {
                dDownward = dDownward + (dMinus1Datum - dCurrentDatum);
            }
        }
        if (dUpward == 0) {
            dUpward = 0.01d;
        }
        if (dDownward == 0) {
            dDownward = 0.01d;
        }
        // With period 14, a rise sum of 28 and a fall sum of 14 give averages 2 and 1, so the
        // first RSI is 66.67.
        double dInitialUpwardEMA = dUpward / (double) (nArity - 1);
        double dInitialDownwardEMA = dDownward / (double) (nArity - 1);
        double dRSI = calculateRSID(dInitialUpwardEMA, dInitialDownwardEMA);
        // The averages, not the RSI, seed the successive variants through the initial hint slots.
        ct.setDatumHint(Context.INITIAL_UPWARD_EMA, dInitialUpwardEMA);
        ct.setDatumHint(Context.INIITAL_DOWNWARD_EMA, dInitialDownwardEMA);
        return dRSI;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveD(Context ct) {
        ObservableDataSet<?> source = ct.getSource();
        ObservableDataSet<?> rs = ct.getResult();
        int nSourceDL = source.getLength();
        int nArity = ct.getArity();
        // Result index i holds the RSI for source index i + nArity - 1, and alpha is 1 / (nArity -
        // 1), one over the configured period.
        int idx = nArity - 1;
        int endIdx = nSourceDL - 1;
        int i = 0;
        double dLastUpwardEMA = ct.getDatumHint(Context.INITIAL_UPWARD_EMA);
        double dLastDownwardEMA = ct.getDatumHint(Context.INIITAL_DOWNWARD_EMA);
        double dAlpha = 1f / (float) idx;
        // The previous datum is primed from nArity - 2, so the first step measures the move into
        // idx.
        double dMinus1Datum = source.getDatum2D(nArity - 2);
        while (idx <= endIdx) {
            double dCurrentDatum = source.getDatum2D(idx);
            double dUpward = 0;
            double dDownward = 0;
            if (dCurrentDatum > dMinus1Datum) {
                dUpward = dCurrentDatum - dMinus1Datum;
            } else if (dCurrentDatum < dMinus1Datum) {
                dDownward = dMinus1Datum - dCurrentDatum;
            }
            EMA ema = EMA.SINGLETON;
            // Each step passes the move, the previous average and alpha to EMA; a flat step passes
            // 0 for both averages.
            dLastUpwardEMA = ema.calculateEAD(dUpward, dLastUpwardEMA, dAlpha);
            dLastDownwardEMA = ema.calculateEAD(dDownward, dLastDownwardEMA, dAlpha);
            double dRSI = calculateRSID(dLastUpwardEMA, dLastDownwardEMA);
            rs.setDatum2D(i++, dRSI);
            FunctionUtilities.calculateRange(rs, dRSI);
            // Averages after the second-to-last point go to the previous-last slots, and averages
            // after the last point go to the last slots; the swap methods read these on the next
            // update, insert or append.
            if (idx == nSourceDL - 2) {
                ct.setDatumHint(Context.PREVIOUS_LAST_UPWARD_EMA, dLastUpwardEMA);
                ct.setDatumHint(Context.PREVIOUS_LAST_DOWNWARD_EMA, dLastDownwardEMA);
            } else if (idx == endIdx) {
                ct.setDatumHint(Context.LAST_UPWARD_EMA, dLastUpwardEMA);
                ct.setDatumHint(Context.LAST_DOWNWARD_EMA, dLastDownwardEMA);
            }
            idx++;
            dMinus1Datum = dCurrentDatum;
        }
        return rs;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveF(Context ct) {
        ObservableDataSet<?> source = ct.getSource();
        ObservableDataSet<?> rs = ct.getResult();
        int nSourceDL = source.getLength();
        int nArity = ct.getArity();
        int idx = nArity - 1;
        int endIdx = nSourceDL - 1;
        int i = 0;
        // Seeds are narrowed from the double hint slots to float, and the running averages are
        // widened back to double when stored.
        float dLastUpwardEMA = (float) ct.getDatumHint(Context.INITIAL_UPWARD_EMA);
        float dLastDownwardEMA = (float) ct.getDatumHint(Context.INIITAL_DOWNWARD_EMA);

        float dAlpha = 1f / (float) idx;
        float dMinus1Datum;
        // An exception inside the try ends the loop and prints its trace; the result filled so far
        // is still returned.
        try {
            System.out.println("RSI:" + nArity + " loop for iniital: " + idx + " " + (nArity - 2));
            dMinus1Datum = source.getDatum2F(nArity - 2);

            while (idx <= endIdx) {
                float dCurrentDatum = source.getDatum2F(idx);
                float dUpward = 0f;
                float dDownward = 0f;
                if (dCurrentDatum > dMinus1Datum) {
                    dUpward = dCurrentDatum - dMinus1Datum;
                } else if (dCurrentDatum < dMinus1Datum) {
                    dDownward = dMinus1Datum - dCurrentDatum;
                }
                EMA ema = EMA.SINGLETON;
                dLastUpwardEMA = ema.calculateEAF(dUpward, dLastUpwardEMA, dAlpha);
                dLastDownwardEMA = ema.calculateEAF(dDownward, dLastDownwardEMA, dAlpha);
                float dRSI = calculateRSIF(dLastUpwardEMA, dLastDownwardEMA);
                rs.setDatum2F(i++, dRSI);
                FunctionUtilities.calculateRange(rs, dRSI);
                if (idx == nSourceDL - 2) {
                    ct.setDatumHint(Context.PREVIOUS_LAST_UPWARD_EMA, dLastUpwardEMA);
                    ct.setDatumHint(Context.PREVIOUS_LAST_DOWNWARD_EMA, dLastDownwardEMA);
                } else if (idx == endIdx) {
                    ct.setDatumHint(Context.LAST_UPWARD_EMA, dLastUpwardEMA);
                    ct.setDatumHint(Context.LAST_DOWNWARD_EMA, dLastDownwardEMA);
                }
                idx++;
                dMinus1Datum = dCurrentDatum;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveI(Context ct) {
        ObservableDataSet<?> source = ct.getSource();
        ObservableDataSet<?> rs = ct.getResult();
        int nSourceDL = source.getLength();
        int nArity = ct.getArity();
        // This variant starts at the same index as the D and F variants. Arity 15 reads the
        // current value from 14 and the previous from 13, with alpha 1/14. Input is read as int
        // but computed and stored as float.
        int idx = nArity - 1;
        int endIdx = nSourceDL - 1;
        int i = 0;
        float dLastUpwardEMA = (float) ct.getDatumHint(Context.INITIAL_UPWARD_EMA);
        float dLastDownwardEMA = (float) ct.getDatumHint(Context.INIITAL_DOWNWARD_EMA);
        float dAlpha = 1f / (float) idx;
        // Each int datum is widened to float as it is read, so rises and falls are float
        // differences.
        float dMinus1Datum = source.getDatum2I(nArity - 2);
        while (idx <= endIdx) {
            float dCurrentDatum = source.getDatum2I(idx);
            float dUpward = 0;
            float dDownward = 0;
            if (dCurrentDatum > dMinus1Datum) {
                dUpward = dCurrentDatum - dMinus1Datum;
            } else if (dCurrentDatum < dMinus1Datum) {
                dDownward = dMinus1Datum - dCurrentDatum;
            }
            EMA ema = EMA.SINGLETON;
            dLastUpwardEMA = ema.calculateEAF(dUpward, dLastUpwardEMA, dAlpha);
            dLastDownwardEMA = ema.calculateEAF(dDownward, dLastDownwardEMA, dAlpha);
            float dRSI = calculateRSIF(dLastUpwardEMA, dLastDownwardEMA);
            rs.setDatum2F(i++, dRSI);
            FunctionUtilities.calculateRange(rs, dRSI);
            if (idx == nSourceDL - 2) {
                ct.setDatumHint(Context.PREVIOUS_LAST_UPWARD_EMA, dLastUpwardEMA);
                ct.setDatumHint(Context.PREVIOUS_LAST_DOWNWARD_EMA, dLastDownwardEMA);
            } else if (idx == endIdx) {
                ct.setDatumHint(Context.LAST_UPWARD_EMA, dLastUpwardEMA);
                ct.setDatumHint(Context.LAST_DOWNWARD_EMA, dLastDownwardEMA);
            }
            idx++;
            dMinus1Datum = dCurrentDatum;
        }
        return rs;
    }

    @Override
    protected void configureArity(Context ct, Object parameters, ObservableDataSet<?>... sources) {
        super.configureArity(ct, parameters, sources);
        // Adds 1 so arity counts points rather than moves: a period of 14 becomes arity 15, which
        // gives 14 differences.
        ct.setArity(ct.getArity() + 1);
    }

    /**
     * Defines context of {@code RSI2} function.
     *
     */
    static class Context extends AritySetFunction.Context {

        /**
         * Slots of m_adDatumHint: 0 and 1 hold the previous-last averages, 2 and 3 the last
         * averages, and 4 and 5 the seed the successive variants start from.
         */
        static final int PREVIOUS_LAST_UPWARD_EMA = 0;
        static final int PREVIOUS_LAST_DOWNWARD_EMA = 1;
        static final int LAST_UPWARD_EMA = 2;
        static final int LAST_DOWNWARD_EMA = 3;
        static final int INITIAL_UPWARD_EMA = 4;
        static final int INIITAL_DOWNWARD_EMA = 5;
        /**
         * Six doubles indexed by the constants above; any other index throws
         * ArrayIndexOutOfBoundsException.
         */
        private double m_adDatumHint[];

        Context() {
            super(0, 2);
            m_adDatumHint = new double[6];
        }

        double getDatumHint(int i) {
            return m_adDatumHint[i];
        }

        void setDatumHint(int i, double value) {
            m_adDatumHint[i] = value;
        }
    }

    @Override
    public RSI2.Context createContext() {
        return new RSI2.Context();
    }

    @Override
    public void startUpdate(RSI2.Context context, int index, double value) {
        // An update seeds from the previous-last pair, the averages before the last point, and
        // endUpdate restores the original seed.
        swapPreviousLastToInitialAndSave(context);
    }

    @Override
    public void endUpdate(RSI2.Context context, int index, double value) {
        restoreInitialFromMem(context);
    }

    @Override
    public void startAddData(RSI2.Context context, int index, int value) {
        // An insert seeds from the last pair, and endAddData restores the original seed.
        swapLastToInitialAndSave(context);
    }

    @Override
    public void endAddData(RSI2.Context context, int index, int value) {
        restoreInitialFromMem(context);
    }

    @Override
    public void startAppend(RSI2.Context context, int index, double value) {
        // An append keeps the old last pair as previous-last and also seeds from it; endAppend
        // restores the original seed.
        saveLastToPrevious(context);
        swapLastToInitialAndSave(context);
    }

    @Override
    public void endAppend(RSI2.Context context, int index, double value) {
        restoreInitialFromMem(context);
    }

}
