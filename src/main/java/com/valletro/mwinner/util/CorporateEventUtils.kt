package com.valletro.mwinner.util

import app.adapter.SectionedListAdapter
import com.valletro.android.dm.model.CorporateEvent
import com.valletro.android.network.repo.DateTimeUtils
import com.valletro.mwinner.AppUtils
import org.joda.time.format.DateTimeFormat
import org.joda.time.Days
import org.joda.time.LocalDate
import kotlin.math.abs

object CorporateEventUtils {

    // Adds a section per event date and returns the position of the section nearest to the server date.
    @JvmStatic
    fun findNearestEventIndex(
        adapter: SectionedListAdapter<CorporateEvent, String>,
        items: List<CorporateEvent>
    ): Int {
        val format = DateTimeFormat.forPattern("yyyy-MM-dd")
        val serverTime = DateTimeUtils.toHongKongTime(AppUtils.getServerTime()).toLocalDate()
        val dateMap = mutableMapOf<Int, LocalDate>()
        var previousDateStr = ""
        // Counts the headers added so far, so dateMap keys are positions that include headers. For
        // dates A, A, B the headers land at 0 and 3.
        var extra = 0
        for ((index, item) in items.withIndex()) {
            val date =
                DateTimeUtils.toHongKongTime(item.getLongExtra("event_date", 0))
                    .toLocalDate()
            val dateStr = date.toString(format)
            if (previousDateStr != dateStr) {
                adapter.setItemAt(index, dateStr)
                dateMap[index + extra] = date
                previousDateStr = dateStr
                extra++
            }
        }

        // The map keeps insertion order and minBy keeps the first minimum, so the earlier date
        // wins a tie. Empty items leave the map empty and position 0 is returned.
        return dateMap.map {
            Pair(it.key, Days.daysBetween(serverTime, it.value))
        }.minByOrNull { abs(it.second.days) }?.first ?: 0
    }

}
