/*
 * Checks the server clock, viewed at a fixed UTC+8 offset, against date strings from IPO.GMData
 * and Stock extras. It tells whether a GM start has been reached, whether a listing date lies
 * ahead, or whether a date falls today. Any parse failure yields false, and parseStartTime falls
 * back to a fixed time.
 */
package com.valletro.mwinner.util

import com.valletro.android.dm.model.IPO
import com.valletro.android.dm.model.Stock
import com.valletro.mwinner.AppUtils

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import org.joda.time.format.DateTimeFormat

object GmTimeChecks {
    @JvmStatic
    fun isGmPending(gmData: IPO.GMData): Boolean {
        return try {
            // A fixed offset has no daylight saving, so now and the parsed values share one zone
            // and day comparisons use UTC+8 calendar days.
            val tz = DateTimeZone.forOffsetHours(8)
            val nowDateTime = DateTime(AppUtils.getServerTime()).withZone(tz)
            val formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm").withZone(tz)
            val gmStartDateTime = DateTime.parse(gmData.gmStartTime, formatter)

            !nowDateTime.isBefore(gmStartDateTime)
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isGmEndInFuture(gmData: IPO.GMData): Boolean {
        return try {
            val tz = DateTimeZone.forOffsetHours(8)
            val nowDateTime = DateTime(AppUtils.getServerTime()).withZone(tz)
            val formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm").withZone(tz)
            // listingDate must also carry an HH:mm part; a bare date fails this pattern and yields
            // false.
            val gmEndDateTime = DateTime.parse(gmData.listingDate, formatter)

            gmEndDateTime.isAfter(nowDateTime)
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isGmDate(gmData: IPO.GMData): Boolean {
        return try {
            val tz = DateTimeZone.forOffsetHours(8)
            val nowDateTime = DateTime(AppUtils.getServerTime()).withZone(tz)
            val formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm").withZone(tz)
            val searchResultDateTime = DateTime.parse(gmData.gmStartTime, formatter)

            // Year plus day of year compares only the calendar day and ignores the time, so 00:05
            // and 23:50 of one day both match.
            nowDateTime.year == searchResultDateTime.year && nowDateTime.dayOfYear == searchResultDateTime.dayOfYear
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isSearchResultToday(searchResult: Stock): Boolean {
        val extraSearchResult = searchResult.getStringExtra("gm_field_2")

        return if (extraSearchResult.isNullOrEmpty()) {
            false
        } else {
            try {
                val tz = DateTimeZone.forOffsetHours(8)
                val nowDateTime = DateTime(AppUtils.getServerTime()).withZone(tz)
                val formatter = DateTimeFormat.forPattern("yyyy/MM/dd").withZone(tz)
                // Only the text before the first space is parsed, so a value with a trailing time
                // still fits the date-only pattern.
                val searchResultDateTime = DateTime
                    .parse(
                        extraSearchResult
                            .split(" ")
                            .component1(),
                        formatter
                    )
                nowDateTime.year == searchResultDateTime.year && nowDateTime.dayOfYear == searchResultDateTime.dayOfYear
            } catch (e: Exception) {
                false
            }
        }
    }

    @JvmStatic
    fun parseStartTime(gmData: IPO.GMData): String {
        return try {
            // Index 1 is the text after the first space; with no space it throws and the fallback
            // is returned.
            gmData.gmStartTime.split(" ").get(1)
        } catch (e: Exception) {
            "16:15"
        }
    }
}
