/*
 * Turns JavaScript alert, confirm and prompt calls from a WebView into native dialogs built by
 * AppUtils, and settles the page's pending JsResult from the dialog buttons. Each handler returns
 * false when no WebView is passed, which leaves default handling in place, and returns true
 * otherwise.
 */
package com.valletro.mwinner.util

import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils

class DialogChromeClient : WebChromeClient() {

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        view?.let {
            // A null message shows as empty text, and only the OK button confirms, which releases
            // the page's waiting alert call.
            AppUtils.createAlertDialog(it.context, message ?: "", it.context.getString(R.string.ok)) { _, _ ->
                result?.confirm()
            }.show()
        } ?: return false

        // Returning true claims the call, so this client must complete the JsResult itself.
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        view?.let {
            AppUtils.createConfirmDialog(it.context, message ?: "", it.context.getString(R.string.confirm), { _, _ ->
                result?.confirm()
            }, it.context.getString(R.string.cancel)) { _, _ ->
                result?.cancel()
            }.show()
        } ?: return false

        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        view?.let {
            // A null default becomes empty input, and the entered text becomes the prompt's return
            // value in the page.
            AppUtils.showInputDialog(
                it.context,
                message ?: "",
                defaultValue ?: "",
                it.context.getString(R.string.confirm),
                it.context.getString(R.string.cancel)
            ) { inputString ->
                result?.confirm(inputString)
            }.show()
        } ?: return false

        return true
    }
}
