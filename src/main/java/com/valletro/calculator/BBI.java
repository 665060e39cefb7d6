/*
 * Averages four sources datum by datum: each variant adds the first four elements of the array it
 * receives and divides by four in double or float arithmetic.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Factory class for creating BBI function set.
 *
 * The calculation for BBI is :
 * BBI = (Source1 + Source2 + Source3 + Source4) / 4
 *
 *
 */
@FunctionDefinition(argumentType = {ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class, ObservableDataSet.class}, mode = FunctionMode.DERIVED, numberOfParameters = 0, numberOfSources = 4, symbol = "BBI")
class BBI extends NaryOpSetFunction<AritySetFunction.Context>
//------------------------------------------------------------------------------------------------------------------
{
    static BBI SINGLETON = new BBI();

    @Override
    protected double calculateDatumD(double[] p_dArray)
    //------------------------------------------------------------------------------------------------------------------
    {
        // For 10, 12, 14 and 16 the result is 52/4 = 13.0.
        return (p_dArray[0] + p_dArray[1] + p_dArray[2] + p_dArray[3])/4.0;
    }

    @Override
    protected float calculateDatumF(float[] p_fArray)
    //------------------------------------------------------------------------------------------------------------------
    {
        // The additions are done in float, so digits beyond float precision are lost before the
        // division.
        return (p_fArray[0] + p_fArray[1] + p_fArray[2] + p_fArray[3])/4.0f;
    }

    // The ints are added in int arithmetic before the float division, so a sum past the int range
    // wraps before it is divided.
    @Override
    protected float calculateDatumI(int[] p_iArray)
    //------------------------------------------------------------------------------------------------------------------
    {
        // The sum is divided as a float, so the sum 1+2+2+2 = 7 gives 1.75.
        return (p_iArray[0] + p_iArray[1] + p_iArray[2] + p_iArray[3])/4.0f;
    }
}
