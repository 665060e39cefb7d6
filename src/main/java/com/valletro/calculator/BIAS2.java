/*
 * Computes the same percentage bias as BIAS, (first input - second input) / second input * 100, as
 * a NaryOpSetFunction2. Its annotation asks for FULL sync when data is added or inserted and
 * PARTIAL sync when a datum is added or updated.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * BIAS function set.
 */
@FunctionDefinition(argumentType = {ObservableDataSet.class, ObservableDataSet.class, Number.class},
    mode = FunctionMode.DERIVED,
    numberOfParameters = 1,
    numberOfSources = 2,
    onDataAdd =   FunctionDefinition.SyncMode.FULL,
    onDataInsert =  FunctionDefinition.SyncMode.FULL,
    onDatumAdd =  FunctionDefinition.SyncMode.PARTIAL,
    onDatumUpdate =  FunctionDefinition.SyncMode.PARTIAL,
    symbol = "BIAS2")
public class BIAS2 extends NaryOpSetFunction2<AritySetFunction2.Context>
//====================================================================================================================
{
    @Override
    protected double calDatum(FormulaCalculator p_formulaCalculator, double[] p_dInput, double[] p_dPrev, int i)
    //------------------------------------------------------------------------------------------------------------------
    {
        // Only the first two inputs are read; 105 and 100 give 5.0, and a zero second input gives
        // infinity or NaN.
        return (p_dInput[0] - p_dInput[1])/p_dInput[1] * 100;
    }
}
