/*
 * Caches the ETF category list per language as JSON in NetworkCache, so the repo can skip the
 * network until the entry expires. Reads parse the JSON back into CategoryItem objects, and writes
 * set the expiry to the next local midnight.
 */
package com.valletro.android.network.repo.extra

import com.valletro.android.network.repo.NetworkCache
import com.valletro.android.network.repo.toJsonString
import com.google.gson.Gson
import model.CategoryItem
import org.joda.time.LocalDate
import com.google.gson.reflect.TypeToken

class ExtraDataLocalDatasource(
    private val cache: NetworkCache,
    private val gson: Gson
) {

    companion object

    /**
     * Language 0 and 1 have their own keys; any other value, negatives included, shares the last
     * key, the same fallback the remote query uses.
     */
    private fun cacheKey(lang: Int) = when (lang) {
        0 -> "ex_etf_category_en"
        1 -> "ex_etf_category_sc"
        else -> "ex_etf_category_tc"
    }

    private class CategoryListType : TypeToken<List<CategoryItem>>()

    fun getCategories(lang: Int) : List<CategoryItem>? {
        val json = cache[cacheKey(lang)]
        /**
         * An empty string from the cache counts as a miss, which sends the repo to the network.
         */
        if (json.isEmpty()) return null
        return gson.fromJson<List<CategoryItem>>(json, CategoryListType().type)
    }

    fun saveCategories(lang: Int, res: List<CategoryItem>) {
        // Cached entries expire at the start of the next day
        val today = LocalDate.now()
        val tomorrow = today.plusDays(1)
        // A save at 23:59 local time expires one minute later, at the start of the next day in the
        // default time zone.
        val exp = tomorrow.toDateTimeAtStartOfDay().millis
        cache.put(cacheKey(lang), res.toJsonString(), exp)
    }

}
