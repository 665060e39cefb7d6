/*
 * Sorts integer period codes into fixed groups and maps each code to one chosen member of its
 * group. Each isGroup method tests a fixed set of codes. resolvePeriodCode checks for zero first,
 * then picks one of two ranges (0 to 35 or 50 to 95), then tests the groups inside that range.
 * getBaseCode always calls it with a selector of 0. Codes outside every group, such as 24 or 80,
 * give -1.
 */
package app.chart.transform;

/**
 * Groups of period codes and the translation of a code to the base code of its group.
 *
 */
public class PeriodCodes {

    public static boolean isGroup67or95(int code) {
        return code == 67 || code == 95;
    }

    public static boolean isZero(int code) {
        return code == 0;
    }

    // Maps a code to one member of its group: second == 0 and second == 1 pick different members, -1 if none applies.
    private static int resolvePeriodCode(int first, int second) {
        // Zero is its own group and comes back unchanged, whatever second is.
        if (isZero(first)) {
            return first;
        }

        // The groups inside each range share no codes, so at most one matches and the order of
        // these checks does not change the result.
        if (isInRange0to35(first)) {
            if (isGroup1to26(first)) {
                if (second == 0) return 26;
                if (second == 1) return 1;
            }
            if (isGroup4to28(first)) {
                if (second == 0) return 28;
                if (second == 1) return 4;
            }
            if (isGroup7to30(first)) {
                if (second == 0) return 30;
                if (second == 1) return 7;
            }
            if (isGroup10to14(first)) {
                if (second == 0) return 14;
                if (second == 1) return 10;
            }
            // This group, and the 21/33/34 and 22/23/35 groups, break the pattern of largest code
            // for 0 and smallest for 1. Here 0 gives 18 and 1 gives 31.
            if (isGroup15to18(first)) {
                if (second == 0) return 18;
                if (second == 1) return 31;
            }
            if (isGroup19to32(first)) {
                if (second == 0) return 32;
                if (second == 1) return 19;
            }
            if (isGroup21to34(first)) {
                if (second == 0) return 34;
                if (second == 1) return 33;
            }
            if (isGroup22to35(first)) {
                if (second == 0) return 23;
                if (second == 1) return 35;
            }
        }
        else if (isInRange50to95(first)) {
            if (isGroup50to90(first)) {
                if (second == 0) return 90;
                if (second == 1) return 50;
            }
            if (isGroup57to91(first)) {
                if (second == 0) return 91;
                if (second == 1) return 57;
            }
            if (isGroup62to92(first)) {
                if (second == 0) return 92;
                if (second == 1) return 62;
            }
            if (isGroup69or94(first)) {
                if (second == 0) return 94;
                if (second == 1) return 69;
            }
            if (isGroup68or93(first)) {
                if (second == 0) return 93;
                if (second == 1) return 68;
            }
            if (isGroup67or95(first)) {
                if (second == 0) return 95;
                if (second == 1) return 67;
            }
        }
        // Reached for codes outside every group, for 36 to 49, for values below 0 or above 95, and
        // for any non-zero code whose second is neither 0 nor 1.
        return -1;
    }

    public static boolean isInRange0to35(int code) {
        return code >= 0 & code <= 35;
    }

    public static boolean isInRange50to95(int code) {
        return code >= 50 & code <= 95;
    }

    public static boolean isGroup1to26(int code) {
        return code == 1 || code == 2 || code == 3 || code == 25 || code == 26;
    }

    public static boolean isGroup4to28(int code) {
        return code == 4 || code == 5 || code == 6 || code == 27 || code == 28;
    }

    public static boolean isGroup7to30(int code) {
        return code == 7 || code == 8 || code == 9 || code == 29 || code == 30;
    }

    public static boolean isGroup10to14(int code) {
        return code == 10 || code == 11 || code == 12 || code == 13 || code == 14;
    }

    public static boolean isGroup15to18(int code) {
        return code == 31 || code == 15 || code == 16 || code == 17 || code == 18;
    }

    public static boolean isGroup19to32(int code) {
        return code == 19 || code == 20 || code == 32;
    }

    public static boolean isGroup21to34(int code) {
        return code == 33 || code == 21 || code == 34;
    }

    public static boolean isGroup22to35(int code) {
        return code == 35 || code == 22 || code == 23;
    }

    public static boolean isGroup50to90(int code) {
        return code == 50 || code == 51 || code == 52 || code == 53 ||
                code == 54 || code == 55 || code == 56 || code == 70 ||
                code == 71 || code == 90;
    }

    public static boolean isGroup57to91(int code) {
        return code == 57 || code == 58 || code == 59 || code == 60 ||
                code == 61 || code == 65 || code == 91;
    }

    public static boolean isGroup62to92(int code) {
        return code == 72 || code == 62 || code == 63 || code == 64 ||
                code == 66 || code == 92;
    }

    public static boolean isGroup69or94(int code) {
        return code == 69 || code == 94;
    }

    public static boolean isGroup68or93(int code) {
        return code == 68 || code == 93;
    }

    /**
     * Translate the given {@code code} to the base code of its group.
     * @param code the code to translate
     * @return the base code of given {@code code}, or -1 if it belongs to no group
     */
    public static int getBaseCode(int code) {
        // Always selects with 0. For example, getBaseCode(2) gives 26, getBaseCode(22) gives 23,
        // getBaseCode(66) gives 92 and getBaseCode(24) gives -1.
        return resolvePeriodCode(code, 0);
    }
}
