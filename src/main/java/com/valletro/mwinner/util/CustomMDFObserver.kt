/*
 * A single shared listener starts a repeating background coroutine when a connection opens and
 * cancels it when the connection closes. The job field is the only state that links the two
 * callbacks.
 */
package com.valletro.mwinner.util

import com.valletro.dataManager.EmptyClientListener
import com.valletro.dataManager.IMDFClient
import com.valletro.mwinner.AppUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.request.StockRequest

/**
 * Sends a heartbeat request every 30 seconds while the client is connected.
 */
object CustomMDFObserver : EmptyClientListener() {

    private var job : Job? = null

    override fun onClose(client: IMDFClient?) {
        job?.cancel()
        AppUtils.logMessage("CustomMDFObserver", "[disconnect]")
    }

    override fun onOpen(client: IMDFClient?) {
        AppUtils.logMessage("CustomMDFObserver", "[connect]")
        job = GlobalScope.launch {
            // The first heartbeat goes out only after a full 30 s wait, not at connect time.
            delay(30 * 1000)
            while (true) {
                AppUtils.logMessage("CustomMDFObserver", "[heartbeat]")
                // With a null client this call does nothing, but the loop keeps ticking until
                // cancelled.
                client?.requestBlock(988, StockRequest())
                delay(30 * 1000)
            }
        }
    }

}
