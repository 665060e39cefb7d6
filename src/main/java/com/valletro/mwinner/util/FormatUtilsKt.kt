/*
 * String and Float helpers that render numbers through a default-locale NumberFormat with set
 * fraction digits, grouping and rounding. formatNumber delegates to formatClamped, which checks
 * the string, counts its existing decimals with countDecimals, and then calls formatQuote with one
 * fixed digit count kept between the minimum and maximum. Non-numeric, NaN or hidden-zero input
 * yields a placeholder instead of a number.
 */
@file:JvmName("FormatUtilsKt")

package com.valletro.mwinner.util

import com.valletro.mwinner.AppConstants
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.regex.Pattern

fun String.countDecimals(): Int =
    if (isNumeric()) {
        // Leading minus signs are accepted; a value with no dot, or in exponent form such as
        // "1.5e3", fails to match and counts as 0 decimals.
        val m = Pattern.compile("-*[\\d]+\\.([\\d]+)").matcher(this)
        if (m.matches()) m.group(1)?.length ?: 0 else 0
    } else 0

fun formatFloat(
    value: Float,
    minFraction: Int,
    maxFraction: Int,
    hideZero: Boolean,
    grouping: Boolean,
    roundDown: Boolean,
    defValue: String
): String {
        return when {
            value.isNaN() -> {
                defValue
            }

            hideZero && value == 0F -> {
                defValue
            }

            else -> {
                // Going through value.toString() keeps the Float's short decimal form, so 0.1F
                // stays 0.1 rather than the long binary expansion that BigDecimal(Float) would
                // give.
                val bigDecimal = BigDecimal(value.toString())
                val format = NumberFormat.getInstance()
                format.maximumFractionDigits = maxFraction
                format.minimumFractionDigits = minFraction
                format.isGroupingUsed = grouping
                format.roundingMode = if (roundDown) RoundingMode.DOWN else RoundingMode.HALF_UP
                format.format(bigDecimal)
            }
        }

}

fun String.formatQuote(minFraction: Int, maxFraction: Int = 3, grouping: Boolean = true, roundDown: Boolean = false): String {
    if (contains("NaN")) {
        return AppConstants.QUOTE_DEFAULT_VALUE
    }

    // Strings BigDecimal cannot parse, such as empty text or "1,000", return the placeholder.
    val bigDecimal = toBigDecimalOrNull() ?: return AppConstants.QUOTE_DEFAULT_VALUE

    val format = NumberFormat.getInstance()
    format.maximumFractionDigits = maxFraction
    format.minimumFractionDigits = minFraction
    format.isGroupingUsed = grouping
    format.roundingMode = if (roundDown) RoundingMode.DOWN else RoundingMode.HALF_UP
    return format.format(bigDecimal)
}

fun String.isNumeric(): Boolean {
    return toDoubleOrNull() != null
}

fun String.formatNumber(minFraction: Int, maxFraction: Int, hideZero: Boolean): String {
    return formatClamped(minFraction, maxFraction, hideZero)
}

fun String.formatClamped(minFraction: Int, maxFraction: Int, hideZero: Boolean, defValue: String = AppConstants.QUOTE_DEFAULT_VALUE): String {
    if (this.isEmpty()) {
        return defValue
    }

    if (!this.isNumeric()) {
        return defValue
    }

    // "0.00" also counts as zero here because the parsed value is compared numerically.
    if (hideZero && this.toDoubleOrNull()?.compareTo(0) == 0) {
        return defValue
    }

    // Example with min 2 and max 4: "1.5" has 1 decimal and pads to "1.50", "1.23456" has 5 and is
    // cut down to "1.2345", and "1.234" keeps three digits. Grouping and rounding down are always
    // on.
    var decimals = countDecimals()
    return when {
        decimals > maxFraction -> {
            this.formatQuote(maxFraction, maxFraction, true, true)
        }

        decimals < minFraction -> {
            // pad decimal space
            this.formatQuote(minFraction, minFraction, true, true)
        }

        else -> {
            this.formatQuote(decimals, decimals, true, true)
        }
    }

}
