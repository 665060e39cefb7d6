/*
 * Batches indicator codes: each call cancels the pending send, adds its code and restarts a 300 ms
 * wait, so one request carries every code added during a burst of calls.
 */
package com.valletro.mwinner.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.valletro.android.dm.model.Request
import com.valletro.mwinner.MainActivity
import app.common.RequestHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IndicatorRequester(
    private val lifecycleOwner: LifecycleOwner,
    private val onResponseListener: RequestHandler
) {

    private var job: Job? = null
    private val codes: ArrayList<Int> = ArrayList()

    fun requestIndicator(activity: MainActivity?, code: Int) {
        job?.cancel()
        codes.add(code)
        job = lifecycleOwner.lifecycleScope.launch {
            delay(300)
            Request().apply {
                addMainFlags(300)
                putExtra("code_list", codes.toIntArray())
                putExtra("language", activity?.getSetting()?.getIntExtra("language", 0) ?: 0)
            }.also {
                activity?.sendRequest(it, onResponseListener)
                // Codes are cleared only here, after a send; a cancelled job leaves them for the
                // next call, and they are cleared even when activity is null and nothing is sent.
                codes.clear()
            }
        }
    }
}
