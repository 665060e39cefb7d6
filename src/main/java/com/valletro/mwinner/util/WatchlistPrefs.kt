/*
 * Stores the watchlist high-low type as a string in a private SharedPreferences file. Each get
 * reads the file again, and each set writes through the KTX edit helper, which applies the change
 * asynchronously.
 */
package com.valletro.mwinner.util

import android.content.Context
import androidx.core.content.edit

class WatchlistPrefs(private val context: Context) {

    companion object {
        const val PREFERENCES_WATCHLIST = "watchlist"

        /**
         * Returned until a value has been saved.
         */
        const val PREF_DEFAULT_HIGH_LOW_TYPE = "ALL1YHIGH"
        const val PREF_KEY_HIGH_LOW_TYPE = "pref_key_high_low_type"
    }

    var highLowType: String
        get() = context.getSharedPreferences(PREFERENCES_WATCHLIST, Context.MODE_PRIVATE)
            .getString(PREF_KEY_HIGH_LOW_TYPE, PREF_DEFAULT_HIGH_LOW_TYPE)!!
        set(value) {
            context.getSharedPreferences(PREFERENCES_WATCHLIST, Context.MODE_PRIVATE)
                .edit {
                    putString(PREF_KEY_HIGH_LOW_TYPE, value)
                }
        }

}
