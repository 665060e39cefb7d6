/*
 * Runs each Runnable in a coroutine on the owner's lifecycleScope, which is cancelled when that
 * lifecycle is destroyed; post simply calls submit.
 */
package com.valletro.mwinner.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class CoroutinesHelperWithLifecycle(private val lifecycleOwner: LifecycleOwner) {

    fun submit(runnable: Runnable) {
        lifecycleOwner.lifecycleScope.launch {
            runnable.run()
        }
    }

    fun post(runnable: Runnable) = submit(runnable)

}
