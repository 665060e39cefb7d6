/*
 * Returns the slope of a line as a one-value numeric result. When source 0 is classed as a
 * geometry-function result, its user object is cast to LINE.Context and asked for its slope.
 * Otherwise the result is Functions.UNDEFINED.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(numberOfMemoryValue = 0, 
                    argumentType = ObservableDataSet.class, 
                    numberOfSources = 1, 
                    numberOfParameters = 0,
                    symbol = "LINESLOPE")
public class LINESLOPE extends AbstractNumericFunction {

    static LINESLOPE g_uniqueInstance = new LINESLOPE();

    
    @Override
    public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> context) {
        final ObservableDataSet<?> lineInfo = context.getSource(0);
        final byte dataType = FunctionUtilities.determineFunctionResultType(lineInfo);
        
        double slope = Functions.UNDEFINED;
        
        // GEOMETRY_FUNCTION marks a source whose user object is a LINE.Context. Any other source yields
        // Functions.UNDEFINED.
        if(dataType == Functions.GEOMETRY_FUNCTION){
            final LINE.Context lineContext = (LINE.Context)lineInfo.getUserObject();
            slope = lineContext.getSlope();
        }
        // Type code 3 is the code that MAX and LSEARCH dispatch to their double paths.
        return super.setAndGetResult(context, slope, (byte) 3);

    }

    @Override
    public AbstractNumericFunction getUniqueInstance() {
        return g_uniqueInstance;
    }
    
}
