/*
 * Computes, for each index, how far the first source lies from the second, as a percentage of the
 * second, in double, float and int variants.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * Factory class for creating Bias (BIAS) studies.
 *
 *  
 */
@FunctionDefinition(argumentType = {Number.class, ObservableDataSet.class, ObservableDataSet.class}, mode = FunctionMode.DERIVED,
        numberOfParameters = 1, numberOfSources = 2, symbol = "BIAS")
class BIAS extends BinaryOpSetFunction<AritySetFunction.Context>
//------------------------------------------------------------------------------------------------------------------
{
    static BIAS SINGLETON = new BIAS();

    @Override
    protected double calculateDatumD(double p_dVal1, double p_dVal2)
    //------------------------------------------------------------------------------------------------------------------
    {
        // A first value of 110 and a second of 100 give (110-100)/100*100 = 10.0; 90 and 100 give
        // -10.0.
        return (p_dVal1 - p_dVal2)/p_dVal2*100.0;
    }

    @Override
    protected float calculateDatumF(float p_fVal1, float p_fVal2)
    //------------------------------------------------------------------------------------------------------------------
    {
        return (p_fVal1 - p_fVal2)/p_fVal2*100.0f;
    }

    // The int difference is cast to float before dividing, so 7 and 2 give 5.0/2*100 = 250.0 with
    // no truncation.
    @Override
    protected float calculateDatumI(int p_iVal1, int p_iVal2)
    //------------------------------------------------------------------------------------------------------------------
    {
        // A zero second value yields infinity or NaN, as in the floating variants.
        return (float)(p_iVal1 - p_iVal2)/p_iVal2*100;
    }

    @Override
    public String getSymbol() {
        // Returns null; the symbol text is given only in the annotation.
        return null;
    }
}
