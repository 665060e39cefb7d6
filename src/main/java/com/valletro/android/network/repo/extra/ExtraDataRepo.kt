/*
 * Serves categories cache-first: a cached list is returned at once, and otherwise the remote
 * source is asked. A successful remote list is saved until the next day. Thrown exceptions and
 * remote failures both become Result.Failed without a throwable.
 */
package com.valletro.android.network.repo.extra

import model.CategoryItem
import app.result.Result

class ExtraDataRepo(
    private val local: ExtraDataLocalDatasource,
    private val remote: ExtraDataRemoteDatasource,
) {
    suspend fun getETFCategory(lang: Int): Result<List<CategoryItem>> {
        val cached = local.getCategories(lang)
        if (cached != null) return Result.Success(cached)

        val res = remote.runCatching { getETFCategory(lang) }
        if (res.isSuccess) {
            return when (val todo = res.getOrThrow()) {
                is Result.Success -> {
                    // Drops null elements, which Gson can produce from JSON nulls, before caching
                    // and returning the list.
                    val list = todo.data.mapNotNull { it as? CategoryItem }
                    local.saveCategories(lang, list)
                    Result.Success(list)
                }
                is Result.Failed -> { Result.Failed() }
            }
        } else {
            return Result.Failed()
        }
    }
}
