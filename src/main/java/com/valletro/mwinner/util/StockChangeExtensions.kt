@file:JvmName("StockExtensions")
@file:JvmMultifileClass

package com.valletro.mwinner.util

import com.valletro.android.dm.model.Stock
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Same rules as applyPriceChange, but reads prices already stored as float extras. A missing extra
 * reads as 0 and so counts as unusable.
 */
fun Stock.computeChangeFromLast() {
    val last = getFloatExtra("last", 0f)
    val prevClose = getFloatExtra("prev_close", 0f)

    // Floats pass through toString so BigDecimal gets the short decimal text: 10.1f becomes 10.1,
    // not its binary expansion 10.0999999...
    if (last > 0 && prevClose > 0) {
        // normal C/P scenario
        val changeBD = BigDecimal(last.toString())
            .subtract(BigDecimal(prevClose.toString()))
        putExtra("change", changeBD.toFloat())

        val pctBD = changeBD
            .divide(BigDecimal(prevClose.toString()), 10, RoundingMode.HALF_UP)
            .multiply(BigDecimal(100))
        putExtra("pct_change", pctBD)

    } else if (getBooleanExtra("is_ipo", false)
        && getFloatExtra("ipo_offer_price", 0f) > 0
        && last > 0
    ) {
        // IPO C-no-P scenario
        val offerBD = BigDecimal(getFloatExtra("ipo_offer_price", 0f).toString())
        // With offer price 8 and last 10, change is 2 and pct_change is 25.
        val changeBD = BigDecimal(last.toString()).subtract(offerBD)
        val pctBD = changeBD
            .divide(offerBD, 10, RoundingMode.HALF_UP)
            .multiply(BigDecimal(100))
        putExtra("change", changeBD.toFloat())
        putExtra("pct_change", pctBD.toFloat())

    } else {
        // no valid C/P or offer price
        putExtra("change", Float.NaN)
        putExtra("pct_change", Float.NaN)
    }
}
