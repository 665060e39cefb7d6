package com.valletro.mwinner.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A continuation Java code can hand to a suspend function: it runs in no particular context and
 * only has to implement resumeWith.
 */
abstract class DefaultContextContinuation<T> : Continuation<T> {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
