/*
 * Derives one value per index from two source series as three times the first minus twice the
 * second. Adding or inserting data triggers a full recalculation, while adding or updating a
 * single datum triggers a partial one.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

/**
 * <h><b>KDJ_J2</b></h>
 *
 */
@FunctionDefinition(symbol = "KDJ_J2", mode = FunctionMode.DERIVED, numberOfSources = 2, numberOfParameters = 1,
        argumentType = {ObservableDataSet.class, ObservableDataSet.class, Number.class},
        onDataAdd = FunctionDefinition.SyncMode.FULL,
        onDataInsert = FunctionDefinition.SyncMode.FULL,
        onDatumAdd = FunctionDefinition.SyncMode.PARTIAL,
        onDatumUpdate = FunctionDefinition.SyncMode.PARTIAL)
public class KDJ_J2 extends NaryOpSetFunction2<AritySetFunction2.Context> {

    @Override
    protected double calDatum(FormulaCalculator calculator, double[] series, double[] params, int index) {
        // Example: source values 50 and 40 give 150 - 80 = 70; the declared numeric parameter is
        // not read here.
        return series[0] * 3.0d - series[1] * 2.0d;
    }
}
