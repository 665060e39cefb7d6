/*
 * Wraps the repo lookup in a cold Flow that emits one WatchlistData per collection, running the
 * repo work on Dispatchers.IO. Any failure yields empty groups and items.
 */
package com.valletro.android.network.repo.extra

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import model.WatchlistData
import app.result.Result

class ExtraDataUseCase(private val repo: ExtraDataRepo) {

    fun observeCategories(lang: Int): Flow<WatchlistData> {
        return flow {
            emit(repo.getETFCategory(lang))
        }.map {
            if (it is Result.Success) {
                // Groups and items are parallel lists: a category with codes ["2800"] gives an
                // items entry of ["2800.HK"] at the same index as its name.
                WatchlistData(
                    groups = it.data.map { it.name },
                    items = it.data.map { it.codes.map { "$it.HK" } }
                )
            } else {
                WatchlistData(
                    groups = emptyList(),
                    items = emptyList()
                )
            }
        }.flowOn(Dispatchers.IO)
    }

}
