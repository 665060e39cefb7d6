package com.valletro.calculator;

/**
 * Hands out the {@code FormulaCalculator} for a data type. The calculator dispatches on the data
 * type of each set itself and keeps no state, so one instance serves every type.
 */
final class Formula
{
    private static final FormulaCalculator g_calculator = new FormulaCalculator();

    private Formula()
    {
    }

    static FormulaCalculator getCalculator( byte dataType )
    {
        return g_calculator;
    }
}
