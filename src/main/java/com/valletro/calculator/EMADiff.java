/*
 * Computes the difference between a short-period and a long-period exponential average of one
 * source. The two nested subclasses override only calculateDatum, turning it into a ratio or a
 * percentage of the long average. calculateInitialDatum seeds both averages from the first
 * long-period points. Then calculateSuccessiveD, F or I, chosen by data type, run the recurrence
 * and record the averages after the last and second-to-last points in the shared Context. The
 * start hooks move a recorded pair into the initial fields and stash the old seed in memory slots
 * 0 and 1. The end hooks put that seed back, so an incremental pass resumes from stored averages.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.ObjectValues;

@FunctionDefinition(symbol = "EMADiff", argumentType = {Number.class, Number.class, ObservableDataSet.class}, numberOfParameters = 2, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL)
class EMADiff extends DerivedSetFunction<EMADiff.Context> {
 
    // Difference relative to the long average: short 11 and long 10 give 0.1. A long average of 0
    // gives infinity or NaN under double division.
    @FunctionDefinition(symbol = "EMADiffLongRatio", argumentType = {Number.class, Number.class, ObservableDataSet.class}, numberOfParameters = 2, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL)
    static class LongRatio extends EMADiff {

        @Override
        protected double calculateDatum(double dShortPeroidDatum, double dLongPeriodDatum) {
            return (dShortPeroidDatum - dLongPeriodDatum) / dLongPeriodDatum;
        }
        static final EMADiff.LongRatio g_uniqueInstance = new EMADiff.LongRatio();
    }

    // Same ratio scaled by 100: short 11 and long 10 give 10.0.
    @FunctionDefinition(symbol = "EMADiffLongPct", argumentType = {Number.class, Number.class, ObservableDataSet.class}, numberOfParameters = 2, numberOfSources = 1, onDataInsert = FunctionDefinition.SyncMode.FULL)
    static class LongPercentage extends EMADiff {

        @Override
        protected double calculateDatum(double dShortPeroidDatum, double dLongPeriodDatum) {
            return (dShortPeroidDatum - dLongPeriodDatum) / dLongPeriodDatum * 100.0;
        }
        static final EMADiff.LongPercentage g_uniqueInstance = new EMADiff.LongPercentage();
    }

    // Puts back the seed pair that a swap method stashed: slot 0 holds the long average, slot 1
    // the short. Each end hook calls this.
    void restoreInitialFromMem(EMADiff.Context context) {
        context.setLongPeriodInitialDatum(context.getMemoryValue(0));
        context.setShortPeriodInitialDatum(context.getMemoryValue(1));
    }

    // Keeps the pair reached after the last datum as the previous-last pair. startUpdate can then
    // resume from it after an appended datum is updated.
    void saveLastToPrevious(EMADiff.Context context) {
        context.setLongPeriodPreviousLastDatum(context.getLongPeriodLastDatum());
        context.setShortPeriodPreviousLastDatum(context.getShortPeriodLastDatum());
    }

    // Stashes the current seed in memory and makes the last computed pair the starting point. A
    // pass run after this continues the recurrence from the end of the data already processed.
    void swapLastToInitialAndSave(EMADiff.Context context) {
        context.setMemoryValue(0, context.getLongPeriodInitialDatum());
        context.setMemoryValue(1, context.getShortPeriodInitialDatum());
        context.setLongPeriodInitialDatum(context.getLongPeriodLastDatum());
        context.setShortPeriodInitialDatum(context.getShortPeriodLastDatum());
    }

    // Like swapLastToInitialAndSave, but resumes from the pair before the final datum, so the
    // final datum can be recomputed with its new value.
    void swapPreviousLastToInitialAndSave(EMADiff.Context context) {
        context.setMemoryValue(0, context.getLongPeriodInitialDatum());
        context.setMemoryValue(1, context.getShortPeriodInitialDatum());
        context.setLongPeriodInitialDatum(context.getLongPeriodPreviousLastDatum());
        context.setShortPeriodInitialDatum(context.getShortPeriodPreviousLastDatum());
    }

    // Base combination is short minus long, e.g. 11 and 10 give 1.
    protected double calculateDatum(double dShortPeroidDatum, double dLongPeriodDatum) {
        return dShortPeroidDatum - dLongPeriodDatum;
    }

    // Runs EMA2 once per period over the source limited to the long period and takes each result's
    // value at limit - 1. It stores both in the context and returns their combination.
    @Override
    protected double calculateInitialDatum(EMADiff.Context context) {
        EMA2 helper = EMA2.SINGLETON;
        AritySetFunction.Context firstContext = helper.init(context.getLongPeriod(), context.getSource());

        // Limiting the source to the long period makes the seed use only the first longPeriod
        // points.
        firstContext.getSource().setLimit(context.getLongPeriod());

        ObservableDataSet firstEMA = helper.calculate(firstContext);
        firstEMA.setLimit(IDataSet.LAST_DATUM);

        AritySetFunction.Context secondContext = helper.init(context.getShortPeriod(), context.getSource());

        // The short-period run is also limited to the long period, not its own, so both seeds end
        // at the same index where the successive loops start.
        secondContext.getSource().setLimit(context.getLongPeriod());

        ObservableDataSet secondEMA = helper.calculate(secondContext);
        firstEMA.setLimit(IDataSet.LAST_DATUM);

        double longPeriodInitialDatum = firstEMA.getDatum(firstEMA.getLimit() - 1);
        double shortPeriodInitialDatum = secondEMA.getDatum(secondEMA.getLimit() - 1);

        context.setLongPeriodInitialDatum(longPeriodInitialDatum);
        context.setShortPeriodInitialDatum(shortPeriodInitialDatum);
        return this.calculateDatum(shortPeriodInitialDatum, longPeriodInitialDatum);
    }

    @Override
    protected ObservableDataSet<?> calculateSuccessiveD(EMADiff.Context context) {
        ObservableDataSet source = context.getSource();
        ObservableDataSet result = context.getResult();
        int iNumberOfDatum = source.getLength();
        // The loop starts at the index where the seed ends, so result index 0 maps to source index
        // longPeriod - 1. With a long period of 26, source 25 is result 0. If the source has fewer
        // than longPeriod points, nothing is written.
        int j = context.getLongPeriod() - 1;
        int iLastDatumIndex = iNumberOfDatum - 1;
        int iResultIndex = 0;
        // Smoothing factor 2 / (n + 1): period 26 gives 2/27, about 0.074, and period 12 gives
        // 2/13, about 0.154.
        double dLongPeriodAlpha = 2.0D / (double) (context.getLongPeriod() + 1);
        double dShortPeriodAlpha = 2.0D / (double) (context.getShortPeriod() + 1);
        double dLongPeriodInitialDatum = context.getLongPeriodInitialDatum();
        double dShortPeriodInitialDatum = context.getShortPeriodInitialDatum();

        while (j <= iLastDatumIndex) {
            double d = source.getDatum2D(j);

            EMA ema = EMA.SINGLETON;

            // Both averages step forward from the same datum. After the first step these variables
            // hold running averages, not the seed.
            dLongPeriodInitialDatum = ema.calculateEAD(d, dLongPeriodInitialDatum, dLongPeriodAlpha);
            dShortPeriodInitialDatum = ema.calculateEAD(d, dShortPeriodInitialDatum, dShortPeriodAlpha);
            d = this.calculateDatum(dShortPeriodInitialDatum, dLongPeriodInitialDatum);
            result.setDatum2D(iResultIndex, d);
            FunctionUtilities.calculateRange(result, d);
            // Records the pairs after the second-to-last and the last source points for the start
            // hooks. When the loop never reaches length - 2, the previous-last pair keeps its old
            // value.
            if (j == iNumberOfDatum - 2) {
                context.setLongPeriodPreviousLastDatum(dLongPeriodInitialDatum);
                context.setShortPeriodPreviousLastDatum(dShortPeriodInitialDatum);
            } else if (j == iLastDatumIndex) {
                context.setLongPeriodLastDatum(dLongPeriodInitialDatum);
                context.setShortPeriodLastDatum(dShortPeriodInitialDatum);
            }

            ++j;
            ++iResultIndex;
        }

        return result;
    }

    // Same recurrence as calculateSuccessiveD but in float. The context's double seeds are
    // narrowed to float and the recorded pairs are widened back.
    @Override
    protected ObservableDataSet<?> calculateSuccessiveF(EMADiff.Context context) {
        ObservableDataSet source = context.getSource();
        ObservableDataSet result = context.getResult();
        int iNumberOfDatum = source.getLength();
        int iSrcDatumIndex = context.getLongPeriod() - 1;
        int iLastDatumIndex = iNumberOfDatum - 1;
        int iResultIndex = 0;
        float fLongPeriodAlpha = 2.0F / (float) (context.getLongPeriod() + 1);
        float fShortPeriodAlpha = 2.0F / (float) (context.getShortPeriod() + 1);
        float fLongPeriodInitialDatum = (float) context.getLongPeriodInitialDatum();
        float fShortPeriodInitialDatum = (float) context.getShortPeriodInitialDatum();

        while (iSrcDatumIndex <= iLastDatumIndex) {
            float f = source.getDatum2F(iSrcDatumIndex);

            EMA ema = EMA.SINGLETON;

            fLongPeriodInitialDatum = ema.calculateEAF(f, fLongPeriodInitialDatum, fLongPeriodAlpha);
            fShortPeriodInitialDatum = ema.calculateEAF(f, fShortPeriodInitialDatum, fShortPeriodAlpha);
            f = (float) this.calculateDatum((double) fShortPeriodInitialDatum, (double) fLongPeriodInitialDatum);
            result.setDatum2F(iResultIndex, f);
            FunctionUtilities.calculateRange(result, (double) f);
            if (iSrcDatumIndex == iNumberOfDatum - 2) {
                context.setLongPeriodPreviousLastDatum((double) fLongPeriodInitialDatum);
                context.setShortPeriodPreviousLastDatum((double) fShortPeriodInitialDatum);
            } else if (iSrcDatumIndex == iLastDatumIndex) {
                context.setLongPeriodLastDatum((double) fLongPeriodInitialDatum);
                context.setShortPeriodLastDatum((double) fShortPeriodInitialDatum);
            }

            ++iSrcDatumIndex;
            ++iResultIndex;
        }

        return result;
    }

    // Integer source data is read through getDatum2I, but the averages run in float and results
    // are written with setDatum2F.
    @Override
    protected ObservableDataSet<?> calculateSuccessiveI(EMADiff.Context context) {
        ObservableDataSet source = context.getSource();
        ObservableDataSet result = context.getResult();
        int iNumberOfDatum = source.getLength();
        int iSrcDatumIndex = context.getLongPeriod() - 1;
        int iLastDatumIndex = iNumberOfDatum - 1;
        int iResultIndex = 0;
        float fLongPeriodAlpha = 2.0F / (float) (context.getLongPeriod() + 1);
        float fShortPeriodAlpha = 2.0F / (float) (context.getShortPeriod() + 1);
        float fLongPeriodInitialDatum = (float) context.getLongPeriodInitialDatum();
        float fShortPeriodInitialDatum = (float) context.getShortPeriodInitialDatum();

        while (iSrcDatumIndex <= iLastDatumIndex) {
            float iDatum = source.getDatum2I(iSrcDatumIndex);

            EMA ema = EMA.SINGLETON;

            fLongPeriodInitialDatum = ema.calculateEAF(iDatum, fLongPeriodInitialDatum, fLongPeriodAlpha);
            fShortPeriodInitialDatum = ema.calculateEAF(iDatum, fShortPeriodInitialDatum, fShortPeriodAlpha);
            iDatum = (float) this.calculateDatum((double) fShortPeriodInitialDatum, (double) fLongPeriodInitialDatum);
            result.setDatum2F(iResultIndex, iDatum);
            FunctionUtilities.calculateRange(result, (double) iDatum);
            if (iSrcDatumIndex == iNumberOfDatum - 2) {
                context.setLongPeriodPreviousLastDatum((double) fLongPeriodInitialDatum);
                context.setShortPeriodPreviousLastDatum((double) fShortPeriodInitialDatum);
            } else if (iSrcDatumIndex == iLastDatumIndex) {
                context.setLongPeriodLastDatum((double) fLongPeriodInitialDatum);
                context.setShortPeriodLastDatum((double) fShortPeriodInitialDatum);
            }

            ++iSrcDatumIndex;
            ++iResultIndex;
        }

        // Sets the last pair again after the loop. Even when the loop does not run, the last pair
        // becomes the float-narrowed seed.
        context.setLongPeriodLastDatum((double) fLongPeriodInitialDatum);
        context.setShortPeriodLastDatum((double) fShortPeriodInitialDatum);
        return result;
    }

    // The long period comes from the arity set by super.configure. Element 1 of an array parameter
    // sets the short period only when it is a number; otherwise the short period is left as it
    // was. An array shorter than two elements throws ArrayIndexOutOfBoundsException.
    @Override
    public void configure(EMADiff.Context context, Object parameters, ObservableDataSet<?>... varargs) {
        super.configure(context, parameters, varargs);
        if (ObjectValues.isArray(parameters)) {
            Object vIndex = ((Object[]) parameters)[1];

            if (ObjectValues.isNumber(vIndex)) {
                context.m_iShortPeriod = ((Number) vIndex).intValue();
            }
        }

    }

    // Starts with arity 0, and getLongPeriod reads the arity, so the long period is 0 until
    // configure sets it.
    @Override
    public EMADiff.Context createContext() {
        return new EMADiff.Context(0);
    }

    // Each end hook restores the seed stashed by the matching start hook, so
    // calculateInitialDatum's values are back after an incremental pass.
    @Override
    public void endAddData(EMADiff.Context context, int start, int end) {
        this.restoreInitialFromMem(context);
    }

    @Override
    public void endAppend(EMADiff.Context context, int index, double value) {
        this.restoreInitialFromMem(context);
    }

    @Override
    public void endUpdate(EMADiff.Context context, int index, double value) {
        this.restoreInitialFromMem(context);
    }

    // Appends long then short period, e.g. base key K with 26 and 12 gives K_26_12. Functions that
    // differ only in periods therefore get different keys.
    @Override
    public String generateKey(EMADiff.Context context) {
        return (new StringBuilder(super.generateKey(context).toString())).append("_").append(context.getLongPeriod()).append("_").append(context.getShortPeriod()).toString();
    }

    // Adding data continues from the pair after the last existing datum.
    @Override
    public void startAddData(EMADiff.Context context, int start, int end) {
        this.swapLastToInitialAndSave(context);
    }

    // saveLastToPrevious must run before the swap. The pair it keeps is the one in place before
    // the new datum, which a later startUpdate resumes from.
    @Override
    public void startAppend(EMADiff.Context context, int index, double value) {
        super.startAppend(context, index, value);
        this.saveLastToPrevious(context);
        this.swapLastToInitialAndSave(context);
    }

    // An update restarts from the pair before the final datum so that datum is recomputed.
    @Override
    public void startUpdate(EMADiff.Context context, int index, double value) {
        this.swapPreviousLastToInitialAndSave(context);
    }

    static final EMADiff SINGLETON = new EMADiff();

    // Holds the short period and three pairs of averages: initial (seed or resume point), last,
    // and previous-last. The long period is the inherited arity.
    static class Context extends AritySetFunction.Context {

        double getLongPeriodInitialDatum() {
            return this.m_dLongPeriodInitialDatum;
        }

        double getLongPeriodLastDatum() {
            return this.m_dLongPeriodLastDatum;
        }

        double getLongPeriodPreviousLastDatum() {
            return this.m_dLongPeriodPreviousLastDatum;
        }

        int getLongPeriod() {
            return super.getArity();
        }

        double getShortPeriodInitialDatum() {
            return this.m_dShortPeriodInitialDatum;
        }

        double getShortPeriodLastDatum() {
            return this.m_dShortPeriodLastDatum;
        }

        double getShortPeriodPreviousLastDatum() {
            return this.m_dShortPeriodPreviousLastDatum;
        }

        int getShortPeriod() {
            return this.m_iShortPeriod;
        }

        void setLongPeriodInitialDatum(double value) {
            this.m_dLongPeriodInitialDatum = value;
        }

        void setLongPeriodLastDatum(double value) {
            this.m_dLongPeriodLastDatum = value;
        }

        void setLongPeriodPreviousLastDatum(double value) {
            this.m_dLongPeriodPreviousLastDatum = value;
        }

        void setShortPeriodInitialDatum(double value) {
            this.m_dShortPeriodInitialDatum = value;
        }

        void setShortPeriodLastDatum(double value) {
            this.m_dShortPeriodLastDatum = value;
        }

        void setShortPeriodPreviousLastDatum(double value) {
            this.m_dShortPeriodPreviousLastDatum = value;
        }

        Context(int arity) {
            super(arity, 2);
        }
        private double m_dLongPeriodInitialDatum;
        private double m_dLongPeriodLastDatum;
        private double m_dLongPeriodPreviousLastDatum;
        int m_iLongPeriod;
        int m_iShortPeriod;
        private double m_dShortPeriodInitialDatum;
        private double m_dShortPeriodLastDatum;
        private double m_dShortPeriodPreviousLastDatum;
    }
}
