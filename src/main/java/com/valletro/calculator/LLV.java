/*
 * Finds the lowest value of a collection through MIN, using datum 0 of a reference source and of a
 * start-index source as integer arguments. calculate either takes the parsing execute path or
 * builds a fresh context holding the three sources and runs execute directly. execute stores the
 * MIN result with type code 3.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(numberOfParameters = 0, 
                    argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, 
                    numberOfSources = 3, 
                    symbol = "LLV")
class LLV extends MIN {

    static LLV SINGLETON = new LLV();
    
    ObservableDataSet<?> calculate(final ObservableDataSet<?> collection, final ObservableDataSet<?> reference, final ObservableDataSet<?> startIndex, final boolean requiresParsing) {
    
        if(requiresParsing){
            // The null parameter list means only the three sources are passed.
            return (ObservableDataSet<?>) super.execute(null, collection, reference, startIndex);
        } else {
            // The context is fresh, so it holds only the three sources set on the next line.
            final AbstractContext<ObservableDataSet<?>>context = super.createContext();
            context.setSource(collection, reference, startIndex);
            return execute(context);
        }
    }
    
    @Override
    public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>>context) {
        final ObservableDataSet<?> collection = context.getSource();
        final ObservableDataSet<?> reference = context.getSource(1);
        final ObservableDataSet<?> startIndex = context.getSource(2);
        // Only datum 0 of the reference and start sources is read, as an int.
        return super.setAndGetResult(context, super.calculate(collection, reference.getDatum2I(0), startIndex.getDatum2I(0)), (byte) 3);
    }
    
}
