/*
 * Holds the name of this package's C2D_MESSAGE permission as a constant.
 */
package com.valletro.dzh;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.valletro.dzh.permission.C2D_MESSAGE";
    }
}
