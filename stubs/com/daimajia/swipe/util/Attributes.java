// Stand-in for daimajia SwipeLayout (com.daimajia.swipelayout:library), whose AAR is built on the old support
// library and cannot be linked here: how many rows may stay open.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
