/*
 * Reads a value from a parameter that is either a single object or an Object array indexed by
 * position. When the slot is missing or unusable, it falls back to the caller's default; the
 * numeric getters go through getNumber and then narrow the result.
 */
package com.valletro.util;

public class TypeUtilities {

    public static boolean isArray(Object obj) {
        // Only reference arrays match, so an int[] is treated as a single value.
        return obj instanceof Object[];
    }

    public static boolean isNumber(Object obj) {
        return obj instanceof Number;
    }

    public static <T> T getType(Object oParam, int iIdx, T tDef) {
        if (isArray(oParam)) {
            Object[] aParam = (Object[]) oParam;
            try {
                // An index past the end keeps the default. A negative index throws inside the try,
                // so the error is printed and the default is still returned.
                if (iIdx < aParam.length) {
                    T tObj = (T) aParam[iIdx];
                    tDef = tObj;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (oParam != null) {
            T tObj = (T) oParam;
            tDef = tObj;
        }
        return tDef;
    }

    public static Number getNumber(Object oParam, int iIdx, double dDef) {
        if (isArray(oParam)) {
            Object[] aParam = (Object[]) oParam;
            try {
                // A non-Number element throws ClassCastException and falls back to dDef. A null
                // element comes back as null, and the getters below turn that into their default.
                oParam = (iIdx < aParam.length) ?
                    (Number) aParam[iIdx] :
                    (Number) dDef;
            } catch (Throwable t) {
                t.printStackTrace();
                oParam = dDef;
            }
        } else if (oParam instanceof Number) {
            oParam = (Number) oParam;
        } else {
            oParam = dDef;
        }
        return (Number) oParam;
    }

    public static int getInt(Object oParam, int iIdx, int iDef) {
        Number n = getNumber(oParam, iIdx, iDef);
        return n != null ? n.intValue() : iDef;
    }

    public static byte getByte(Object oParam, int iIdx, byte bDef) {
        Number n = getNumber(oParam, iIdx, bDef);
        // Narrowing keeps only the low byte, so an element of 300 yields 44.
        return n != null ? n.byteValue() : bDef;
    }

    public static double getDouble(Object oParam, int iIdx, double dDef) {
        Number n = getNumber(oParam, iIdx, dDef);
        return n != null ? n.doubleValue() : dDef;
    }
}
