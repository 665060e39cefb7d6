package com.valletro.struc;

/**
 * Fixed set of market constants in declaration order, ending with UNDEFINED.
 */
public enum Market {
    SZ,
    SH,
    CN,
    HK,
    HK_FUTURES,
    US,
    SG,
    FX,
    TW,
    UNDEFINED
}
