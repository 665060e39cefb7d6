package com.valletro.calculator;

/**
 * How a function takes its sources: CALCULATED functions read the sources (or the results of source
 * functions) directly; DERIVED functions read synchronized sets derived from each source.
 */
public enum FunctionMode
{
    CALCULATED, DERIVED
}
