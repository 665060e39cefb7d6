/*
 * Runs doWork lazily inside a cold Flow, emitting its one result on each collection.
 */
package com.valletro.android.network.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

abstract class FlowUseCase<in T, out R> {

    operator fun invoke(parameters: T): Flow<R> = flow {
		emit(doWork(parameters))
    }

    abstract suspend fun doWork(input: T): R
}
