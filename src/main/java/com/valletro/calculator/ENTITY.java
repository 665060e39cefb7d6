/*
 * Registers ENTITY as a geometry function with two numeric parameters and no sources. Its
 * calculate returns null instead of a data set, and getSingleton returns one shared instance.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(symbol = "ENTITY", argumentType = {Number.class, Number.class}, numberOfParameters = 2, numberOfSources = 0)
class ENTITY extends GeometryFunction<GeometryFunction.GeometryContext> {

    @Override
    public GeometryFunction getSingleton() {
        return SINGLETON;
    }

    @Override
    public ObservableDataSet<?> calculate(GeometryFunction.GeometryContext context) {
        return null;
    }
    private static ENTITY SINGLETON = new ENTITY();
}
