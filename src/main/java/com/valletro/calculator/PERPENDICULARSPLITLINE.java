/*
 * Builds a line between two anchors taken from a parameter-line lookup on the source, optionally
 * moving the right end by a ratio held in memory slot 0. configure stores the numeric parameter in
 * that slot. calculate reads the slot, sets the domain, the value data and both anchors on the
 * context, then delegates to LINE's calculate. calculatePerpendiculatorSplitLine either runs
 * through execute or configures a fresh context and calls calculate directly.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "PSPLITLINE", argumentType = { Number.class,
	ObservableDataSet.class }, numberOfSources = 1, numberOfParameters = 1, numberOfMemoryValue = 1)
class PERPENDICULARSPLITLINE extends LINE {

    /**
     * Unique instance of this class
     * */
    static PERPENDICULARSPLITLINE SINGLETON = new PERPENDICULARSPLITLINE();

    ObservableDataSet<?> calculatePerpendiculatorSplitLine(
	    final ObservableDataSet<?> source, final double dOrigin,
	    final boolean bVolatile) {
	final Number[] arguments = new Number[] { dOrigin };

	// The volatile path goes through execute. The other path builds its own context locally.
	if (bVolatile)
	    return (ObservableDataSet<?>) execute(arguments, source);
	else {
	    final Context context = super.createContext();
	    this.configure(context, arguments, source);

	    return calculate(context);
	}
    }

    @Override
    public ObservableDataSet<?> calculate(final Context context) {
	final ObservableDataSet<?> pTarget = context.getSource();
	final double dOrigin = context.getMemoryValue();

	final double[] dParam = context.getCacheParametricInfo(0);
	final byte eLineType = (byte) context.getLineType();

	final double[] dValues = Functions.GETPARAMETERLINEINFO(pTarget,
		dParam);
	// Entries 6 and 7 are used as index positions (truncated to int below), and entries 8 and 9 as
	// values.
	final double dLeftPt = dValues[6];
	final double dRightPt = dValues[7];
	final double dLeft = dValues[8];
	// This is not final because line type 2 rewrites it. With left 10, right 20 and memory 0.5, it
	// becomes (20 − 10) × 0.5 + 10 = 15.
	double dRight = dValues[9];
	// line type 2 places the right value at the memory ratio between left and right
	if (eLineType == 2)
	    dRight = (dRight - dLeft) * dOrigin + dLeft;

	// The int cast truncates, so a position of 12.7 becomes index 12.
	final int nBeginIndex = (int) dLeftPt;
	final int nEndIndex = (int) dRightPt;
	context.setDomainData(new int[] { nBeginIndex, nEndIndex });
	context.setValueData(dLeft, dRight);

	// The anchors repeat the same indexes and values as the domain and value data, so the
	// superclass sees matching endpoints.
	context.fillAnchorPoint(0, nBeginIndex, dLeft);
	context.fillAnchorPoint(1, nEndIndex, dRight);

	return super.calculate(context);
    }

    @Override
    public void configure(final Context context, final Object parameters,
	    final ObservableDataSet<?>... sources) {
	super.configureSourceAndParameter(context, parameters, sources);
	// Memory slot 0 is what calculate later reads through getMemoryValue.
	context.setMemoryValue(0, getDoubleValue(parameters, 0, 0));
    }
}
