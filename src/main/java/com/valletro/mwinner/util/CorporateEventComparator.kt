/*
 * Orders corporate events newest first by their event_date extra, breaking ties by ascending
 * symbol extra, and places null events ahead of any event.
 */
package com.valletro.mwinner.util

import com.valletro.android.dm.model.CorporateEvent

class CorporateEventComparator : Comparator<CorporateEvent> {

    override fun compare(o1: CorporateEvent?, o2: CorporateEvent?): Int {
        when {
            o1 == null && o2 == null -> {
                return 0
            }
            o1 == null -> {
                return -1
            }
            o2 == null -> {
                return 1
            }
            else -> {
                // A missing date reads as 0, so such an event sorts after any event with a
                // positive date.
                val e1 = o1.getLongExtra("event_date", 0)
                val e2 = o2.getLongExtra("event_date", 0)
                when {
                    // The signs are reversed for descending order: dates 200 and 100 return -1,
                    // which puts the later event first.
                    e1 > e2 -> {
                        return -1
                    }
                    e1 < e2 -> {
                        return 1
                    }
                    else -> {
                        val symbol1 = o1.getIntExtra("symbol", 0)
                        val symbol2 = o2.getIntExtra("symbol", 0)
                        return symbol1.compareTo(symbol2)
                    }
                }
            }
        }
    }

}
