/*
 * Builds a line by rotating an existing line about its first point by an angle held in memory.
 * calculate reads the first two points of the source's geometry context, moves the second relative
 * to the first and rotates it. It then writes the rounded domain indices and the values into the
 * context, fills both anchors from them and passes the context to LINE.calculate.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Defines function to create rotate line chart based on existing line.
 *
 */
@FunctionDefinition(symbol = "ROTATELINE", argumentType = {Number.class, ObservableDataSet.class}, numberOfParameters = 1, numberOfSources = 1, numberOfMemoryValue = 1)
class ROTATELINE extends LINE {

    static ROTATELINE SINGLETON = new ROTATELINE();

    // Standard 2D rotation: with cosine 0 and sine 1, a quarter turn, (10, 0) becomes (0, 10).
    private static double rotateX(double x, double y, double dRadiaDegreeAngle) {
        double dRadian = FunctionUtilities.toRadian(dRadiaDegreeAngle);
        return x * Math.cos(dRadian) - y * Math.sin(dRadian);
    }

    private static double rotateY(double x, double y, double dRadiaDegreeAngle) {
        double dRadian = FunctionUtilities.toRadian(dRadiaDegreeAngle);
        return x * Math.sin(dRadian) + y * Math.cos(dRadian);
    }

    // With isExecute false the line is computed on the calling path from a fresh context rather
    // than through execute.
    ObservableDataSet<?> calculateRotateLine(ObservableDataSet<?> sourceData, double dRadiaDegreeAngle, boolean isExecute) {
        Number[] params = new Number[]{dRadiaDegreeAngle};
        if (isExecute) {
            return (ObservableDataSet<?>) execute(params, sourceData);
        } else {
            LINE.Context ct = super.createContext();
            configure(ct, params, sourceData);
            return calculate(ct);
        }
    }

    @Override
    public ObservableDataSet<?> calculate(LINE.Context context) {
        GeometryFunction.GeometryContext gc = FunctionUtilities.getContext(context.getSource());
        double dRadiaDegreeAngle = context.getMemoryValue();
        double x1 = gc.getDomainData((byte) 0, 0);
        double x2 = gc.getDomainData((byte) 0, 1);
        double y1 = gc.getValueData((byte) 0, 0);
        double y2 = gc.getValueData((byte) 0, 1);
        // Subtracting the first point makes the rotation pivot on it; without this the second
        // point would turn about the origin.
        x2 = x2 - x1;
        y2 = y2 - y1;

        double dNewX2 = rotateX(x2, y2, dRadiaDegreeAngle);
        double dNewY2 = rotateY(x2, y2, dRadiaDegreeAngle);
        // Written as the other line functions write theirs (RATIOLINE): the transform-indexed
        // setters write nothing when no transform is bound, which left the line without points.
        context.setDomainData((int) Math.round(x1), (int) Math.round(x1 + dNewX2));
        context.setValueData(y1, y1 + dNewY2);
        // Anchors are read back from the context, so they carry the rounded domain indices written
        // above.
        context.fillAnchorPoint(0, context.getDomainIdx(0), context.getData(0));
        context.fillAnchorPoint(1, context.getDomainIdx(1), context.getData(1));
        return super.calculate(context);
    }

    @Override
    public void configure(LINE.Context context, Object parameters, ObservableDataSet<?>... sources) {
        super.configureSourceAndParameter(context, parameters, sources);
        // calculate reads this angle back through getMemoryValue().
        double angle = getDoubleValue(parameters, 0, 0);
        context.setMemoryValue(0, angle);
    }
}
