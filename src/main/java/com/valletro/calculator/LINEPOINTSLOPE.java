/*
 * Defines a line given by a point and a slope. configure stores a formula index in memory slot 0
 * and, optionally, an extended state. calculate reads the point and the slope from sources 0 to 2.
 * It then sets the point-slope form on the context and, when sources 3 and 4 are both present,
 * limits the line to that x range with anchor points before handing off to LINE.calculate. The
 * nested Context rejects hits outside that range and, for index 2, copies edits back into the x
 * and y sources.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(numberOfMemoryValue = 1, 
                    argumentType = {Number.class,ObservableDataSet.class,ObservableDataSet.class,ObservableDataSet.class}, 
                    numberOfParameters = 1, numberOfSources = 1, symbol = "LINEPOINTSLOPE")
class LINEPOINTSLOPE extends LINE {

    // Shared instance returned by getUniqueInstance and handed to every Context that createContext
    // builds.
    static LINEPOINTSLOPE g_uniqueInstance = new LINEPOINTSLOPE();
    
    // Passes a two-number parameter array, index 1 and the given extended state, with all five
    // sources to execute; isDynamic is not read.
    ObservableDataSet<?> createIndexedPointSlopeForm(final ObservableDataSet<?> x, final ObservableDataSet<?> y,
            final ObservableDataSet<?> m,
            final ObservableDataSet<?> start, final ObservableDataSet<?> end, final byte extendedState,
            final boolean isDynamic) {

        return (ObservableDataSet<?>) execute(new Number[] { (byte) 1, extendedState }, x, y, m, start, end);

    }

    ObservableDataSet<?> createSync(final byte extendedState, final ObservableDataSet<?> x, final ObservableDataSet<?> y, final ObservableDataSet<?> m, final ObservableDataSet<?> start, final ObservableDataSet<?> end) {
        // Uses the three-source form only when both bounds are null; if just one is null both are
        // still passed, and calculate then skips the range step.
        if (start == null && end == null) {
            return (ObservableDataSet<?>) execute(extendedState, x, y, m);
        } else {
            return (ObservableDataSet<?>) execute(extendedState, x, y, m, start, end);
        }
    }

    @Override
    public ObservableDataSet<?> calculate(final LINE.Context context) {

        // Memory slot 0 holds parameter 0 as stored by configure, default 0.
        final int formulaIndex = (int) (context.getMemoryValue());

        final ObservableDataSet<?> x = context.getSource(0);
        final ObservableDataSet<?> y = context.getSource(1);
        final ObservableDataSet<?> m = context.getSource(2);
        double startX = 0, startY = 0, slope = 0;

        // Indices 0 and 2 take the first datum of x, y and m directly.
        if (formulaIndex == 0 || formulaIndex == 2) {
            startX = Functions.REF(x, 0, 0);
            startY = Functions.REF(y, 0, 0);
            slope = Functions.REF(m, 0, 0);
        } else {
            // For any other index, y's first datum is an integer k and both coordinates come from
            // x at offsets -2k and -(2k+1); e.g. k = 3 reads offset -6 for the point's x and -7
            // for its y.
            final int start = (int) Functions.REF(y, 0, 0);
            startX = Functions.REF(x, 0, -start * 2);
            startY = Functions.REF(x, 0, -(start * 2 + 1));
            slope = Functions.REF(m, 0, 0);
        }

        context.setPointSlopeForm(startX, startY, slope);

        // The range step needs a fifth source and non-null bounds; otherwise no domain or anchor
        // points are set.
        if(context.getSourceCount() >= 5){
            final ObservableDataSet<?> start = context.getSource(3);
            final ObservableDataSet<?> end = context.getSource(4);
            
            if(start != null && end != null){
                final int[] domain = new int[2];
                final double domainX = Functions.REF(start, 0, 0);
                final double domainY = Functions.REF(end, 0, 0);
                // Domain indices are truncated toward zero (2.7 becomes 2), while the anchor
                // points below keep the untruncated values.
                domain[0] = (int)domainX;
                domain[1] = (int)domainY;
                
                context.setDomainData(domain);
                final double startValueX = domainX;
                // The anchor y values are solved on the line set by setPointSlopeForm above, so
                // this step must come after it.
                final double startValueY = context.solveValue(startValueX, 0);
                final double endValueX = domainY;
                final double endValueY = context.solveValue(endValueX, 0);
                
                context.fillAnchorPoints(startValueX, startValueY, endValueX, endValueY);
            }
        }

        return super.calculate(context);

    }

    @Override
    public GeometryFunction<LINE.Context> getUniqueInstance() {
        return g_uniqueInstance;
    }

    @Override
    public void configure(final LINE.Context context, final Object symbol, final ObservableDataSet<?>... sources) {
        super.configureSourceAndParameter(context, symbol, sources);
        // Parameter 0 is the formula index (default 0); parameter 1 is the extended state, where
        // the default -1 leaves the context's state unchanged.
        final int type = super.getNumericValue(symbol, 0, 0);
        final byte extendedState = (byte)super.getIntValue(symbol, 1, -1);
        context.setMemoryValue(0, type);
        if(extendedState != -1){
            context.setExtendedState(extendedState);
        }
    }
    
    @Override
    public Context createContext() {
        return new Context(getUniqueInstance());
    }
    
    // Context that limits hit testing to the start/end range and keeps the x and y sources in step
    // with edits when the formula index is 2.
    static class Context extends LINE.Context {

        public Context(final GeometryFunction function) {
            super(function);
        }
        
        @Override
        public byte getIntersectingState(double x0, double y0, double x1, double y1, double x2,
                double y2, double eps) {
            
            byte state = super.getIntersectingState(x0, y0, x1, y1, x2, y2, eps);
            
            // Only states 0, 1 and 2 from the base test are range-checked; any other state is
            // returned as is.
            if ((state == 0 || state == 1 || state == 2) && getSourceCount() >= 5) {
                final ObservableDataSet<?> start = getSource(3);
                final ObservableDataSet<?> end = getSource(4);
                
                if(start != null && end != null){
                    final double startY = Functions.REF(start, 0, 0);
                    final double endY = Functions.REF(end, 0, 0);
                    // outside the start/end domain
                    if (!((startY > endY && endY <= x0 && x0 <= startY) 
                    ||  (startY < endY && startY <= x0 && x0 <= endY))){
                        // x0 must lie in the closed range between the bounds, in either order:
                        // bounds 5 and 2 accept 3 but reject 6. Equal bounds match neither branch,
                        // so every x0 is rejected.
                        return -1;
                    }
                }
            }
            return state;
        }

        @Override
        public void rotateOrScale(int type, double deltaX, double deltaY) {
            int formulaIndex = (int) super.getMemoryValue();
            // For index 2, deltaX and deltaY are stored as the first datum of x and y before the
            // base class applies the rotation or scale.
            if(formulaIndex == 2){
                final ObservableDataSet<?> x = getSource(0);
                final ObservableDataSet<?> y = getSource(1);
                x.setDatum(0, deltaX);
                y.setDatum(0, deltaY);
            }
            super.rotateOrScale(type, deltaX, deltaY);
        }

        @Override
        public void setDomainIndex(int index, int domain) {
            super.setDomainIndex(index, domain);
            int formulaIndex = (int) super.getMemoryValue();
            // The base update runs first; only domain slot 0 under index 2 is mirrored into x's
            // first datum.
            if (index == 0 && formulaIndex == 2) {
                final ObservableDataSet<?> x = getSource(0);
                x.setDatum(0, domain);
            }
        }

        @Override
        void setValueData(int domain, double value) {
            // The base context is updated before the source is written.
            super.setValueData(domain, value);
            int formulaIndex = (int) super.getMemoryValue();

            if (domain == 0 && formulaIndex == 2) {
                // Y .... set value
                final ObservableDataSet<?> y = getSource(1);
                y.setDatum(0, value);
            }
        }

    }
}
