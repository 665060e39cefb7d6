/*
 * Fits a least-squares line y = m*i + c to the source values in the context's domain, where i is
 * the index inside that window, and hands the two end values to LINE as anchor points. configure
 * stores offset, limit and extend state; calculate clamps and orders the window, sums over a
 * duplicated source, and LINE.calculate then writes the parametric result.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Least-squares regression line over the source data within the given domain.
 */
@FunctionDefinition(
        argumentType = {Number.class, Number.class, Number.class, ObservableDataSet.class},
        numberOfParameters = 2,
        numberOfSources = 1,
        symbol = "LINEARREGRESSION"
)
public class LINEARREGRESSION extends LINE {

    static LINEARREGRESSION SINGLETON = new LINEARREGRESSION();

    @Override
    public ObservableDataSet<?> calculate(Context ctx) {
        ObservableDataSet<?> source = ctx.getSource();
        // Clamp the window to the source, with the start at least 0 and the end at most capacity;
        // reversed bounds are swapped so that offset <= limit.
        int offset = Math.max(0, ctx.getDomainIdx(0));
        int limit = Math.min(ctx.getDomainIdx(1), source.getCapacity());
        if (offset > limit) {
            offset ^= limit;
            limit ^= offset;
            offset ^= limit;
        }
        // The narrowed window is set on the duplicate, not on the context's source.
        source = source.duplicate();
        source.setOffsetAndLimit(offset, limit);
        final int length = source.getLength();

        // Sum of the indices 0..n-1; n = 5 gives 4*5/2 = 10.
        final double SUM_X = ((length - 1L) * length >> 1);
        // Sum of squared indices; n = 5 gives 30. The product is taken in long.
        final double SUM_XX = ((length - 1L) * length * (2L * length - 1) / 6);
        final double SUM_Y = Functions.SUM(source);

        source.getOffset();
        double SUM_XY = 0;

        for (int i = 0; i < length; ++i) {
            SUM_XY += source.getDatum(i) * i;
        }

        // Zero when length is 0 or 1; the slope then stays 0 and c is the mean of the values.
        final double DIVISOR = length * SUM_XX - SUM_X * SUM_X;
        final double DIVIDEND_1 = length * SUM_XY - SUM_X * SUM_Y;

        double m = 0;
        double c = 0;

        if (DIVISOR != 0) {
            m = DIVIDEND_1 / DIVISOR;
        }

        c = (SUM_Y - SUM_X * m) / length;

        // End values are taken at indices 0 and length, and become anchors at the absolute offset
        // and limit.
        double start = m * 0 + c;
        double end = m * length + c;

        ctx.setDomainData(offset, limit);
        ctx.setValueData(start, end);
        ctx.fillAnchorPoint(0, offset, start);
        ctx.fillAnchorPoint(1, limit, end);
        ctx.revalidate();
        return super.calculate(ctx);
    }

    @Override
    public void configure(Context definition, Object parameter, ObservableDataSet<?>... sources) {
        super.configureSourceAndParameter(definition, parameter, sources);

        int offset, limit;

        offset = getIntValue(parameter, 0, -1);
        limit = getIntValue(parameter, 1, -1);

        byte[] extendedState = new byte[1];
        extendedState[0] = (byte) getIntValue(parameter, 2, -1);

        definition.setDomainData(new int[]{offset, limit});
        // A missing third parameter (-1) becomes 66, the 'B' state, which LINE.Context bounds
        // between the anchors.
        definition.setExtendedState(extendedState[0] == -1 ? (byte) 66 : extendedState[0]);
    }

}
