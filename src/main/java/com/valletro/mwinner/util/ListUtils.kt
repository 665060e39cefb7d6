/*
 * Builds a new ArrayList: a copy of list when one is given, otherwise count references to one
 * item, or an empty list when item is null or count is not positive.
 */
package com.valletro.mwinner.util

import androidx.annotation.Keep

@Keep
object ListUtils {

    @JvmStatic
    fun <T> createList(list: List<T>?, item: T?, count: Int): ArrayList<T> {
        if (null != list) {
            return ArrayList(list)
        } else {
            return if (count > 0 && null != item) {
                ArrayList<T>().apply {
                    (0 until count).forEach { _ ->
                        add(item)
                    }
                }
            } else ArrayList<T>()
        }
    }

}
