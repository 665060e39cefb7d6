/*
 * Builds filter strings of integer codes joined by "^" with a leading "^". Each builder starts
 * from its own base set and adds one extra set chosen by marketType: 0, 1, or any other value. The
 * legacy builder uses a different base set and smaller extra sets. Because the codes are held in a
 * HashSet, each value appears once and the output follows hash iteration order, not the order
 * written in the code.
 */
package com.valletro.mwinner.util

object IndexCodes {
    @JvmStatic
    fun buildMarketFilter(marketType: Int): String {
        val tempCodes = hashSetOf(
            0, 1, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 27, 31, 32, 33, 34, 35,
            37, 40, 41, 54, 55, 81, 82, 83, 104, 105, 110, 112, 113, 114, 115, 119, 120, 121,
            122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 133, 134, 135, 136, 151, 154,
            155, 156, 157, 158, 1032, 1088, 1089, 1003, 1004, 1012, 1233, 1002, 1208, 1212,
            1235, 1234, 1190, 1188, 1187, 1209, 1232, 1189,
        )
        when (marketType) {
            0 -> tempCodes.addAll(
                setOf(4, 25, 103, 108, 139, 161, 164)
            )
            1 -> tempCodes.addAll(
                setOf(3, 24, 102, 107, 138, 160, 163)
            )
            else -> tempCodes.addAll(
                setOf(2, 23, 101, 106, 137, 159, 162)
            )
        }
        val joined = tempCodes.toHashSet().joinToString(separator = "^")
        return if (joined.isEmpty()) joined else "^$joined"
    }

    @JvmStatic
    fun buildMarketFilterLegacy(marketType: Int): String {
        // 137 is in this base set and also in the extra set for other market types; the set keeps
        // only one copy.
        val tempCodes = hashSetOf(
            0, 1, 5, 6, 7, 8, 12, 13, 15, 17, 42, 43, 48, 49, 51, 52, 54, 55, 75, 78,
            83, 114, 115, 124, 125, 126, 127, 128, 129, 130, 131, 134, 137, 140, 141, 154,
            155, 156, 157, 158, 1032, 1088, 1089, 1003, 1004, 1012, 1233, 1002, 1208, 1212,
            1235, 1234, 1190, 1188, 1187, 1209, 1232, 1189
        )

        when (marketType) {
            0 -> tempCodes.addAll(
                setOf(4, 139, 161, 164)
            )
            1 -> tempCodes.addAll(
                setOf(3, 138, 160, 163)
            )
            else -> tempCodes.addAll(
                setOf(2, 137, 159, 162)
            )
        }
        val joined = tempCodes.toHashSet().joinToString(separator = "^")
        return if (joined.isEmpty()) joined else "^$joined"
    }

    @JvmStatic
    fun forLanguage(language: Int): String = buildMarketFilter(language)
}
