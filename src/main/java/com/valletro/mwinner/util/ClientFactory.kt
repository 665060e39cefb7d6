/*
 * Extension helpers launch a block on a fragment's view lifecycle scope or an activity's lifecycle
 * scope. The block can run after an optional delay, is cancelled with that lifecycle, and any
 * exception it throws is caught and dropped.
 */
package com.valletro.mwinner.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun Fragment.runOnScope(delayMillis: Long = 0, action: () -> Unit) {
    // viewLifecycleOwner is only available while the fragment's view exists.
    viewLifecycleOwner.lifecycleScope.launch {
        if (delayMillis > 0) delay(delayMillis)
        runCatching { action() }
    }
}

fun Fragment.runOnScope(action: () -> Unit) {
    runOnScope(0, action)
}

fun FragmentActivity.runOnScope(delayMillis: Long = 0, action: () -> Unit) {
    lifecycleScope.launch {
        if (delayMillis > 0) delay(delayMillis)
        runCatching { action() }
    }
}

fun FragmentActivity.runOnScope(action: () -> Unit) {
    runOnScope(0, action)
}
