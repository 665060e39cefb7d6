/*
 * Holds one compile-time debug constant, set to false.
 */
package com.valletro.android.dm;

public class Local {
    public static final boolean DEBUG = false;
}
