/*
 * Derives a new line from two source lines by interpolating between them with an offset, in one of
 * three modes. configure stores the offset in memory slot 0 and the mode in slot 1. calculate
 * reads both sources' parametric info and cached contexts, writes a horizontal, vertical or
 * point-slope line into the context, revalidates it and passes it to LINE.calculate. Callers reach
 * it either through execute or by building and configuring a context directly.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Defines function to create ratio line chart using two data sets.
 *
 */
@FunctionDefinition(symbol = "RATIOLINE", argumentType = {Number.class, Number.class, ObservableDataSet.class, ObservableDataSet.class}, numberOfParameters = 2, numberOfSources = 2, numberOfMemoryValue = 3, syncOnAllSources = true)
class RATIOLINE extends LINE {

    static RATIOLINE SINGLETON = new RATIOLINE();

    // Uses mode 3 with cutoff -1, so baseValue serves as the interpolation offset between the two
    // start values.
    ObservableDataSet<?> createHorizontalRatioLine(ObservableDataSet<?> sourceData, ObservableDataSet<?> targetData, double baseValue, boolean isExecute) {
        return createRatioLine(sourceData, targetData, baseValue, -1, (byte) 3, isExecute);
    }

    ObservableDataSet<?> createRatioLine(ObservableDataSet<?> sourceData, ObservableDataSet<?> targetData, double offset, double cutoff, byte mode, boolean isExecute) {
        // Parameter order must match configure: offset at index 0, mode at index 1. With isExecute
        // false the line is computed on the calling path from a fresh context instead of through
        // execute.
        Number[] params = new Number[]{offset, mode, cutoff};
        if (isExecute) {
            return (ObservableDataSet<?>) execute(params, sourceData, targetData);
        } else {
            LINE.Context ct = super.createContext();
            configure(ct, params, sourceData, targetData);
            return calculate(ct);
        }
    }

    @Override
    public ObservableDataSet<?> calculate(LINE.Context context) {
        ObservableDataSet<?> src = context.getSource(0);
        ObservableDataSet<?> dest = context.getSource(1);
        double offset = context.getMemoryValue(0);
        byte mode = (byte) context.getMemoryValue(1);
        // Slots 6 and 7 of the info array are taken as start and end domain, and slots 8 and 9 as
        // start and end value; the target line's array is read the same way below.
        double[] sourceInfos = Functions.GETPARAMETERLINEINFO(src, context.getCacheParametricInfo(0));
        double dStartDomain = sourceInfos[6];
        double dEndDomain = sourceInfos[7];
        double dStartValue = sourceInfos[8];
        double dEndValue = sourceInfos[9];
        double[] destInfos = Functions.GETPARAMETERLINEINFO(dest, sourceInfos);
        switch (mode) {
            // Offset 0 keeps the source start value and 1 takes the target's: source 100, target
            // 120 and offset 0.5 give 110.
            case 3:
                // horizontal line between the start values of both lines
                dStartValue = dStartValue + (destInfos[8] - dStartValue) * offset;
                // Widens the domain span by one index: start 10 and end 10 make end 11, while
                // start 20 and end 5 make start 21.
                if (dStartDomain - dEndDomain < 1) {
                    dEndDomain = dEndDomain + 1;
                } else if (dEndDomain - dStartDomain < 1) {
                    dStartDomain = dStartDomain + 1;
                }
                context.setDomainData((int) dStartDomain, (int) dEndDomain);
                context.setValueData(dStartValue, dStartValue);
                context.fillAnchorPoint(0, dStartDomain, dStartValue);
                context.fillAnchorPoint(1, dEndDomain, dStartValue);
                break;

            // Source start domain 10, target 30 and offset 0.25 give 15, and both anchors then sit
            // on that one point.
            case 4:
                // vertical line between the start domains of both lines
                dStartDomain = dStartDomain + (destInfos[6] - dStartDomain) * offset;
                context.setDomainData((int) dStartDomain, (int) dStartDomain);
                context.setValueData(dStartValue, dStartValue);
                context.fillAnchorPoint(0, dStartDomain, dStartValue);
                context.fillAnchorPoint(1, dStartDomain, dStartValue);
                break;

            case 2:
                // line with the slope of the source line
                Context sourceContext = (Context) super.getCachedContext(src, null);
                Context destContext = (Context) super.getCachedContext(dest, null);
                // Each base value is what that line's cached context solves for (0, 0); the new
                // line takes the interpolated base value and the source line's slope.
                double sourceBaseValue = sourceContext.solveValueImpl(0d, 0d);
                double destBaseValue = destContext.solveValueImpl(0d, 0d);
                double sourceSlope = sourceContext.getSlope();
                double destSlope = destContext.getSlope();
                dStartValue = sourceBaseValue + (destBaseValue - sourceBaseValue) * offset;
                context.setPointSlopeForm(0, dStartValue, sourceSlope);
                break;
        }
        // Revalidation runs after whichever mode wrote its data, so LINE.calculate works from the
        // updated points; any other mode value writes nothing and only revalidates.
        context.revalidate();
        return super.calculate(context);
    }

    @Override
    public void configure(LINE.Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureSourceAndParameter(context, parameters, sources);

        Object[] numParams = (Object[]) parameters;
        double offset = getDoubleValue(parameters, 0, 0);
        // The mode comes from parameter 1, with 3, the horizontal case, passed as the last
        // argument.
        byte mode = getByteValue(parameters, 1, (byte) 3);
        context.setMemoryValue(0, offset);
        context.setMemoryValue(1, mode);
    }
}
