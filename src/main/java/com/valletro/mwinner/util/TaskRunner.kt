/*
 * Runs lambdas and Runnables on a shared IO coroutine scope, with an optional switch to the main
 * dispatcher for the final step. The SupervisorJob keeps one failed task from cancelling the
 * others, and each method returns its Job so the caller can cancel it.
 */
package com.valletro.mwinner.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TaskRunner {

    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @JvmStatic
    fun <T> asyncTaskAlt(bgJob: () -> T, uiJob: (T) -> Unit): Job {
        return scope.launch {
            // The background result goes unchanged to uiJob on the main thread. If bgJob throws,
            // uiJob never runs.
            val result = bgJob()
            withContext(Dispatchers.Main) {
                uiJob(result)
            }
        }
    }

    @JvmStatic
    fun delayJob(
        useWithContext: Boolean,
        delayMillis: Long,
        runnable: Runnable,
    ): Job {
        return scope.launch {
            delay(delayMillis)
            // When useWithContext is false, the runnable runs on an IO thread.
            if (!useWithContext) {
                runnable.run()
            } else {
                withContext(Dispatchers.Main) {
                    runnable.run()
                }
            }
        }
    }

    @JvmStatic
    fun single(runnable: Runnable): Job {
        return scope.launch(Dispatchers.IO) {
            runnable.run()
        }
    }


    @JvmStatic
    fun runDelayed(useWithContext: Boolean, delayMillis: Long, runnable: Runnable): Job =
        delayJob(useWithContext, delayMillis, runnable)
}
