package com.valletro.calculator;

/**
 * POLYLINE : A polyline geometry function. It takes one number parameter
 * followed by four object parameters and has no data-set source.
 * */
@FunctionDefinition(symbol = "POLYLINE", argumentType = { Number.class,
	Object.class, Object.class, Object.class, Object.class }, numberOfSources = 0, numberOfParameters = 5, syncData = false)
class POLYLINE extends
	EntityGeometryFunction<GeometryFunction.GeometryContext> {

    // One shared instance, returned by getUniqueInstance. This function has no data-set source.
    static POLYLINE g_uniqueInstance = new POLYLINE();

    @Override
    public GeometryFunction<GeometryContext> getUniqueInstance() {
	return g_uniqueInstance;
    }
}
